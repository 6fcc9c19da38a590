/*
 * Collects the answer to the third question of a stepwise dream description, stored as the dream
 * record's item with mastSeq 2. The record passed under "ds" is used at once. A background thread
 * reloads it and its stored answer, and returns both to the handler in one message. The handler
 * then replaces the fields, fills the text box and sets restored. Step buttons swap in the
 * previous or next step fragment with the current record. onDestroy saves the text when it is
 * non-blank or once restoring has finished.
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
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class DescriptionDreamFragment1_3 extends Fragment implements
		View.OnClickListener {
	private Context context;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private EditText editText;
	private Button lastStepButton;
	private Button nextStepButton;
	private InputMethodManager imm;
	private DreamService ds;
	private DreamService ds1;
	private DreamItem dreamItem;
	// Set by the handler once the database copy and stored answer have arrived; it lets onDestroy
	// save even a blank field.
	private boolean restored;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		DescriptionDreamActivity.currentQuestion = 3;

		View view = inflater.inflate(R.layout.description_dream_fragment1_3,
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
		if (ds1 != null) {
			// Uses the passed record right away, so saves and navigation have a record before the
			// reload finishes.
			ds = ds1;
			new Thread(runnable).start();
		}
		return view;
	}

	// Runs on the thread that created the fragment. All field writes from the load happen here,
	// not on the loader thread.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				restored = true;
				Object[] result = (Object[]) msg.obj;
				// Replaces the passed record with the database copy. If the lookup found nothing,
				// ds becomes null, and later saves are then skipped.
				ds = (DreamService) result[0];
				dreamItem = (DreamItem) result[1];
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
			// Results go into locals and travel in the message, so the loader thread never writes
			// the fragment's fields.
			DreamService loaded = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			DreamItem item = null;
			if (loaded != null && loaded.getId() != 0) {
				// Key (dreamId, 2, 0) is the mastSeq and subSeq that saveDreamRecord writes for
				// this step.
				item = WarmApplication.dbManager.findDreamItem(loaded.getId(),
						2, 0);
			}
			handler.obtainMessage(success, new Object[] { loaded, item })
					.sendToTarget();
		}
	};

	@Override
	public void onClick(View v) {
		// Clicks are not held back during the load; navigation passes ds, which at that point is
		// the passed-in record.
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
			DescriptionDreamFragment1_2 dd = new DescriptionDreamFragment1_2();
			Bundle b1 = new Bundle();
			b1.putSerializable("ds", ds);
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
			String s = editText.getText().toString().trim();
			// Going forward needs non-blank trimmed text; otherwise a message is shown and the
			// fragment stays.
			if (StringUtils.isNotNull(s)) {
				DescriptionDreamFragment1_4 dd1 = new DescriptionDreamFragment1_4();
				Bundle b = new Bundle();
				b.putSerializable("ds", ds);
				dd1.setArguments(b);
				transaction.replace(R.id.fragment, dd1);
				transaction.commit();
			} else {
				StringUtils.makeText(context,
						context.getString(R.string.description_dream_no_content));
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Also runs when a step button replaces this fragment, so every step change saves the
		// current text. Before the stored answer has loaded, a blank field is not saved over it.
		super.onDestroy();
		String s = editText.getText().toString().trim();
		if (restored || StringUtils.isNotNull(s)) {
			saveDreamRecord(s);
		}
	}

	private void saveDreamRecord(String s) {
		if (ds != null) {
			ds.setCreateTime(DateUtils.parseString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(3);

			// Covers a save that runs before the handler has delivered the stored item. For
			// example, the user types and leaves while the load is pending, ds id is 7, and a row
			// (7, 2, 0) already exists. That row is fetched here synchronously and updated, so no
			// second row is inserted.
			if (dreamItem == null && ds.getId() != 0) {
				dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(),
						2, 0);
			}
			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// Question 3 is stored under mastSeq 2, subSeq 0.
			dreamItem.setMastSeq(2);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question3));
			dreamItem.setContent(s);
			WarmApplication.dbManager.updateDreamRecord(ds);
			// Id 0 marks an item not yet inserted. The returned id is stored, so repeat saves
			// update the same row.
			if (dreamItem.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}
}
