/*
 * Shows the fifth question of the dream-description flow as a free-text field and saves the answer
 * when the fragment is destroyed. A worker thread started from onCreateView reloads the passed
 * record and its answer item, then messages the handler. The handler sets loaded and fills the
 * field on the fragment's thread, and onDestroy saves only after that. The back button finishes
 * the activity, while the previous and next buttons swap in the neighbouring steps.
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
import android.view.View.OnClickListener;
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

@SuppressLint("NewApi")
@SuppressWarnings("all")
public class DescriptionDreamFragment2_5 extends Fragment implements
		OnClickListener {

	private final int success = 1;
	private Context context;
	private LinearLayout backLL;
	private TextView centerTitle;
	private LinearLayout shareLL;

	private DreamService ds1; // 传过来的
	private EditText editText;
	private Button lastStepButton;
	private Button nextStepButton;
	/**
	 * Used only to close the keyboard before switching steps.
	 */
	private InputMethodManager imm;
	private DreamItem dreamItem;
	/**
	 * The record reloaded from the database on the worker thread. It stays null until that load
	 * finishes, and it is what gets saved and passed to the other steps; until then they get the
	 * passed-in ds1.
	 */
	private DreamService ds;
	/**
	 * Set by the handler once the load has ended; until then onDestroy skips the save, so leaving
	 * early does not overwrite the stored answer with an empty field.
	 */
	private boolean loaded;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == success) {
				loaded = true;
				if (dreamItem != null) {
					editText.setText(dreamItem.getContent());
					if (dreamItem.getContent() != null) {
						editText.setSelection(dreamItem.getContent().length());
					}
				}
			}
		}
	};

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		DescriptionDreamActivity.currentQuestion = 5;
		View view = inflater.inflate(R.layout.description_dream_fragment2_5,
				null, false);
		imm = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);

		centerTitle = (TextView) view.findViewById(R.id.center_title);
		editText = (EditText) view.findViewById(R.id.edit);
		lastStepButton = (Button) view.findViewById(R.id.last_step_button);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);

		backLL.setOnClickListener(this);

		shareLL.setVisibility(View.GONE);

		centerTitle.setText(context.getResources()
				.getString(R.string.dream_question));

		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);

		Bundle bundle = getArguments();
		if (bundle != null) {
			ds1 = (DreamService) bundle.getSerializable("ds");
		}
		// If no record was passed, no load starts and loaded stays false, so nothing is saved from
		// this screen.
		if (ds1 != null) {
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
			FragmentTransaction ft1 = getFragmentManager().beginTransaction();
			DescriptionDreamFragment2_4 fragment2_4 = new DescriptionDreamFragment2_4();
			Bundle bundle1 = new Bundle();
			// Hands on the reloaded record when present, else the received one.
			bundle1.putSerializable("ds", ds != null ? ds : ds1);
			fragment2_4.setArguments(bundle1);
			ft1.replace(R.id.fragment, fragment2_4);
			// Without a back-stack entry this fragment is destroyed by the replace, which is what
			// triggers its save.
			ft1.commit();
			break;
		case R.id.next_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction ft2 = getFragmentManager().beginTransaction();
			DescriptionDreamFragment2_6 fragment2_6 = new DescriptionDreamFragment2_6();
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("ds", ds != null ? ds : ds1);
			fragment2_6.setArguments(bundle2);
			ft2.replace(R.id.fragment, fragment2_6);
			ft2.commit();
			break;
		default:
			break;
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());

			// Looks up the answer under the pair 4 and 0, the same values saveDreamRecord writes
			// as master and sub sequence; a record id of 0 counts as not stored.
			if (ds != null && ds.getId() != 0) {
				dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(),
						4, 0);
			}
			// Sent even when nothing was found, so loaded becomes true after every finished load
			// and a first visit can still create the answer.
			handler.sendEmptyMessage(success);
		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Trimmed text, so "  a river  " is stored as "a river".
		String content = editText.getText().toString().trim();
		if (loaded) {
			saveDreamRecord(content);
		}
	}

	private void saveDreamRecord(String content) {
		if (ds != null) {
			ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(5);
			if (null == dreamItem) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			dreamItem.setMastSeq(4);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question51));
			dreamItem.setContent(content);
			WarmApplication.dbManager.updateDreamRecord(ds);
			// An id of 0 means the item was never inserted; keeping the returned id makes the next
			// save on this instance an update.
			if (dreamItem.getId() == 0) {
				int dreamItemId = WarmApplication.dbManager
						.addDreamIteam(dreamItem);
				dreamItem.setId(dreamItemId);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}
}
