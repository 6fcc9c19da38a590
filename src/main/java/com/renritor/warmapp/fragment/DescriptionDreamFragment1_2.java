/*
 * Collects the answer to the second question of a stepwise dream description and stores it as one
 * item of a dream record. onCreateView takes the record passed under "ds" and starts a background
 * thread. That thread reloads the record and its stored answer from WarmApplication.dbManager,
 * then signals the handler, which fills the text box and sets loaded. The step buttons replace
 * this fragment with the previous or next step and pass the reloaded record along. onDestroy
 * writes the typed text back through saveDreamRecord, but only once loading has finished.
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
public class DescriptionDreamFragment1_2 extends Fragment implements
		View.OnClickListener {
	private Context context;
	private String tag = "DescriptionDreamFragment2";
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private EditText editText;
	private Button lastStepButton;
	private Button nextStepButton;
	private InputMethodManager imm;
	// Copy of the record reloaded from the database on the background thread. The record as passed
	// in by the previous step is kept separately in ds1. Null until that load finishes, and it
	// stays null when no "ds" argument arrives.
	private DreamService ds;
	private DreamService ds1;
	// Stored answer for this step. Null until the load finds a row; saveDreamRecord creates one
	// when it is still null.
	private DreamItem dreamItem;
	// Set only by the handler. Until then, clicks other than back are ignored and onDestroy saves
	// nothing, so an unfinished load can never overwrite the stored answer with an empty field.
	private boolean loaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		// Publishes the current step number on the activity's static field; each step fragment
		// writes its own number here when its view is built.
		DescriptionDreamActivity.currentQuestion = 2;
		View view = inflater.inflate(R.layout.description_dream_fragment1_2,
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
		// Without a "ds" argument no load starts. ds then stays null and loaded stays false, so
		// nothing is saved, and both step buttons pass a null "ds" onward.
		if (ds1 != null) {
			new Thread(runnable).start();
		}
		return view;
	}

	// Created on the thread that constructs the fragment, so the widget updates below run there
	// rather than on the loader thread. The cursor is moved to the end of the restored text.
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
			// Rereads by id, so edits saved by other steps since the argument was bundled are
			// picked up. The item key (dreamId, 1, 0) matches the mastSeq 1 and subSeq 0 that
			// saveDreamRecord writes.
			ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			if (ds != null && ds.getId() != 0) {
				dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(),
						1, 0);
			}
			// Sent even when nothing was found, so loaded still becomes true and an empty answer
			// can be saved as a new item.
			handler.sendEmptyMessage(success);
		}
	};

	@Override
	public void onClick(View v) {
		// Blocks navigation while the load is pending, because ds is still null then and would be
		// passed on as null.
		if (ds1 != null && !loaded && v.getId() != R.id.back_ll) {
			return;
		}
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
			DescriptionDreamFragment1_1 dd = new DescriptionDreamFragment1_1();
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
			// Moving forward requires non-blank text after trimming; otherwise a toast-style
			// message is shown and the fragment stays.
			if (StringUtils.isNotNull(s)) {
				DescriptionDreamFragment1_3 dd1 = new DescriptionDreamFragment1_3();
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
		super.onDestroy();
		String s = editText.getText().toString().trim();
		// A replace transaction destroys this fragment, so this save runs on both step changes and
		// on leaving the activity.
		if (loaded) {
			saveDreamRecord(s);
		}
	}

	private void saveDreamRecord(String s) {
		if (ds != null) {
			// Each save refreshes the record's create time as text in this pattern.
			ds.setCreateTime(DateUtils.parseString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(2);
			// The answer to this step also becomes the record's title.
			ds.setTitle(s);

			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// Question 2 is stored as mastSeq 1, subSeq 0, which is the same key the loader
			// queries.
			dreamItem.setMastSeq(1);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question2));
			dreamItem.setContent(s);
			WarmApplication.dbManager.updateDreamRecord(ds);
			// An id of 0 means the item was never inserted. The id returned by the insert is kept,
			// so a later save on the same instance updates that row instead of adding a second
			// one.
			if (dreamItem.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);

			}
		}
	}
}
