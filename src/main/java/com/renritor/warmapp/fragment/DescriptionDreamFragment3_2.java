/*
 * Runs question 2 of the dream description flow. It loads the stored record and the saved answer
 * for this question on a worker thread, then fills the text box through handler. The typed answer
 * is saved only in onDestroy, and it is also stored as the record's title. The last-step and
 * next-step buttons replace this fragment without a back stack entry, which destroys it and so
 * triggers that save. The next step is allowed only when the text is not blank.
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
public class DescriptionDreamFragment3_2 extends Fragment implements
		View.OnClickListener {

	private LinearLayout backLL;
	private TextView centerTitle;
	private LinearLayout shareLL;

	private Context context;

	private Button lastStepButton;
	private Button nextStepButton;

	private EditText editText;

	// The record passed in under "ds"; its id is the database lookup key.
	private DreamService initialDreamService;
	// The stored record set by the load runnable. Saves happen only once it is non-null.
	private DreamService dreamService;
	// Saved answer row for this question. An id of 0 means it has not been inserted yet.
	private DreamItem dreamItem;

	private InputMethodManager imm;

	private final int success = 1;

	// Applies the loaded answer to the text box on the thread that built the fragment, because the
	// load runs on a worker thread.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				if (dreamItem != null) {
					editText.setText(dreamItem.getContent());
					if (dreamItem.getContent() != null) {
						// Moves the cursor after the restored text.
						editText.setSelection(dreamItem.getContent().length());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Static marker read elsewhere to know which question is on screen.
		DescriptionDreamActivity.currentQuestion = 2;
		View view = inflater.inflate(R.layout.description_dream_fragment3_2,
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
		// This screen has no share action, so the share area is hidden.
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(
				R.string.dream_question));
		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);

		Bundle bundle = getArguments();
		if (bundle != null) {
			initialDreamService = (DreamService) bundle
					.getSerializable("ds");
		}
		// With no "ds" argument nothing is loaded, and the later onDestroy save does nothing.
		if (initialDreamService != null) {
			new Thread(runnable).start();
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity) context).finish();
			break;
		case R.id.last_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			Fragment fragment;
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Reads the loaded record's type, or the passed-in record's while none is loaded. "voice"
			// returns to the voice entry screen; anything else returns to the text one.
			DreamService ds = dreamService != null ? dreamService : initialDreamService;
			if (ds != null && "voice".equals(ds.getType())) {
				fragment = new DescriptionDreamFragmentVoice3_1();
			} else {
				fragment = new DescriptionDreamFragmentText3_1();
			}
			Bundle bundle = new Bundle();
			// Passes the same record on, so the previous screen can load by the same id.
			bundle.putSerializable("ds", ds);
			fragment.setArguments(bundle);
			transaction.replace(R.id.fragment, fragment);
			transaction.commit();
			break;
		case R.id.next_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transaction2 = getFragmentManager()
					.beginTransaction();
			// A blank answer keeps the user here and shows a message.
			if (StringUtils.isNotNull(editText.getText().toString().trim())) {
				DescriptionDreamFragment3_3 fragment3_3 = new DescriptionDreamFragment3_3();

				Bundle nextBundle = new Bundle();
				nextBundle.putSerializable("ds",
						dreamService != null ? dreamService : initialDreamService);
				fragment3_3.setArguments(nextBundle);

				transaction2.replace(R.id.fragment, fragment3_3);
				transaction2.commit();
			} else {
				StringUtils.makeText(context, context
						.getString(R.string.description_dream_no_content));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This is the only save point; it runs on the main thread when the fragment is replaced or
		// the activity ends.
		saveDreamRecord(editText.getText().toString().trim());
	}

	private void saveDreamRecord(String content) {
		if (dreamService != null) {
			dreamService.setCreateTime(DateUtils.parseString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			dreamService.setCurrentQuestion(2);
			// The answer to question 2 also becomes the record title.
			dreamService.setTitle(content);
			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(dreamService.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// mastSeq 1 and subSeq 0 match the findDreamItem(..., 1, 0) lookup in the load
			// runnable, so later loads find this row again.
			dreamItem.setMastSeq(1);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question2));
			dreamItem.setContent(content);

			WarmApplication.dbManager.updateDreamRecord(dreamService);
			// A new row is inserted and its id is kept, so later saves update the row instead of
			// inserting duplicates.
			if (dreamItem.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}

	/**
	 * 查询最新的梦境记录并读取本题已保存的内容
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dreamService = WarmApplication.dbManager
					.findDreamServiceById(initialDreamService.getId());
			// An id of 0 is treated as no usable record, so no answer lookup is done.
			if (dreamService != null && dreamService.getId() != 0) {
				// 更新数据显示
				dreamItem = WarmApplication.dbManager.findDreamItem(
						dreamService.getId(), 1, 0);
			}
			// Sent even when nothing was found; the handler then leaves the text box empty.
			handler.sendEmptyMessage(success);
		}
	};

}
