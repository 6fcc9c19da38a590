/*
 * Collects the answer to the fourth question of a stepwise dream description, stored as the
 * record's item with mastSeq 3. The record passed under "ds" starts a background reload of itself
 * and its stored answer. The handler then fills the text box and sets loaded. Both step buttons
 * swap fragments without checking the text, passing the reloaded record or, failing that, the one
 * received. onDestroy saves the text only after loading has finished.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.DateUtils;

import java.util.Date;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class DescriptionDreamFragment1_4 extends Fragment implements
		View.OnClickListener {
	private Context context;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private EditText editText;
	private Button lastStepButton;
	private Button nextStepButton;
	// Database copy of the record, assigned on the loader thread. It is null until that happens,
	// and stays null if the lookup finds nothing.
	private DreamService ds;
	private DreamService ds1;
	private DreamItem dreamItem;
	// Becomes true only in the handler; saveDreamRecord is not called before that.
	private boolean loaded;
	private InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		DescriptionDreamActivity.currentQuestion = 4;

		View view = inflater.inflate(R.layout.description_dream_fragment1_4,
				null, false);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		editText = (EditText) view.findViewById(R.id.edit);
		lastStepButton = (Button) view.findViewById(R.id.last_step_button);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(
				R.string.dream_question));
		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		Bundle b = getArguments();
		if (b != null) {
			ds1 = (DreamService) b.getSerializable("ds");
		}
		// With no "ds" argument no load runs, loaded stays false and nothing is ever saved from
		// this step.
		if (ds1 != null) {
			new Thread(runnable).start();
		}
		return view;
	}

	// Bound to the thread that creates the fragment. It reads dreamItem, which the loader wrote
	// before sending the message, and puts the cursor at the end of the text.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				loaded = true;
				if (dreamItem != null) {
					editText.setText(dreamItem.getContent());
					if (dreamItem.getContent() != null) {
						editText.setSelection(dreamItem.getContent().length());
					}
				}
				break;
			}
		}

		;
	};
	private final int success = 1;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The loader writes ds and dreamItem directly; the handler reads them only after this
			// thread's message arrives.
			ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			if (ds != null && ds.getId() != 0) {
				// Key (dreamId, 3, 0) matches the mastSeq 3 and subSeq 0 written by
				// saveDreamRecord.
				dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(),
						3, 0);
			}
			// Sent even when nothing was found, so loaded becomes true and a first answer can be
			// inserted.
			handler.sendEmptyMessage(success);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上页
		case R.id.back_ll:
			((Activity) context).finish();
			break;
		// 上一步
		case R.id.last_step_button:
			if (imm != null)
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			FragmentTransaction transaction1 = getFragmentManager()
					.beginTransaction();
			DescriptionDreamFragment1_3 dd = new DescriptionDreamFragment1_3();
			Bundle b1 = new Bundle();
			// Falls back to the passed record when the reload has not finished or found nothing,
			// so the previous step still receives a record.
			b1.putSerializable("ds", ds != null ? ds : ds1);
			dd.setArguments(b1);
			transaction1.replace(R.id.fragment, dd);
			transaction1.commit();
			break;
		// 下一步
		case R.id.next_step_button:
			if (imm != null)
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Unlike the previous steps, moving forward is allowed with an empty field.
			DescriptionDreamFragment1_5 dd1 = new DescriptionDreamFragment1_5();
			Bundle b = new Bundle();
			b.putSerializable("ds", ds != null ? ds : ds1);
			dd1.setArguments(b);
			transaction.replace(R.id.fragment, dd1);
			transaction.commit();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Fires on replacement as well as on leaving, so an empty answer is still saved as an
		// empty item. Before the stored answer has loaded, nothing is saved over it.
		super.onDestroy();
		String s = editText.getText().toString().trim();
		if (loaded) {
			saveDreamRecord(s);
		}
	}

	// Runs only when loaded is true; it does nothing if the reload produced no record.
	private void saveDreamRecord(String s) {
		if (ds != null) {
			ds.setCreateTime(DateUtils.parseString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			// Records this step number on the dream record before it is written.
			ds.setCurrentQuestion(4);

			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// Question 4 is stored under mastSeq 3, subSeq 0, one less than the step number.
			dreamItem.setMastSeq(3);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question4));
			dreamItem.setContent(s);
			WarmApplication.dbManager.updateDreamRecord(ds);
			// An id of 0 means not yet inserted. Keeping the returned id makes later saves on this
			// instance update that row.
			if (dreamItem.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}

}
