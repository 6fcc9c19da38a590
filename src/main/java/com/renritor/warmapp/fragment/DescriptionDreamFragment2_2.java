/*
 * Second step of the dream description, where the user answers a question. The answer is saved
 * both as the DreamService title and as a DreamItem with master sequence 1 and sub-sequence 0. The
 * incoming ds1 only supplies an id: a background thread reloads the row and its item, then posts a
 * message to the handler. The handler marks the fragment loaded and fills the text box. onDestroy
 * saves only after that load, so a fragment destroyed before the reload finishes writes nothing.
 * Back goes to DescriptionDreamFragment2_1 and Next to DescriptionDreamFragment2_3, both passing
 * the same row.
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
public class DescriptionDreamFragment2_2 extends Fragment implements
		View.OnClickListener {

	private String tag = "DescriptionDreamFragment2";
	private Context context;

	private InputMethodManager imm;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private EditText editText;
	private Button lastStepButton;
	private Button nextStepButton;
	private DreamService ds;
	// ds1 supplies the id and is handed on until ds has loaded. ds is reloaded from the database in
	// the background, so saves act on the stored row.
	private DreamService ds1;
	private DreamItem dreamItem;
	// Set only in handleMessage. It gates saving so that the row is written only after ds and
	// dreamItem have been read back.
	private boolean loaded;

	// The what value that the runnable sends and that handleMessage matches.
	private final int success = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();

		DescriptionDreamActivity.currentQuestion = 2;

		View view = inflater.inflate(R.layout.description_dream_fragment2_2,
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
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);

		Bundle arg = this.getArguments();
		if (arg != null) {
			ds1 = (DreamService) arg.getSerializable("ds");
		}

		if (ds1 != null) {
			Thread thread = new Thread(runnable);
			thread.start();
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity)context).finish();
			break;
		case R.id.last_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transaction1 = getFragmentManager().beginTransaction();

			DescriptionDreamFragment2_1 fragment1 = new DescriptionDreamFragment2_1();
			Bundle args1 = new Bundle();
			// DescriptionDreamFragment2_1 gets no "isShow" argument here, so its notice dialog
			// stays hidden when stepping back.
			args1.putSerializable("ds", ds != null ? ds : ds1);
			fragment1.setArguments(args1);

			transaction1.replace(R.id.fragment, fragment1);
			transaction1.commit();
			break;
		case R.id.next_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			String content = editText.getText().toString().trim();
			// Empty text shows a message and stays on this step. The answer is not written here
			// but in onDestroy, once this fragment is replaced.
			if (StringUtils.isNotNull(content)) {

				DescriptionDreamFragment2_3 fragment = new DescriptionDreamFragment2_3();
				Bundle args = new Bundle();
				args.putSerializable("ds", ds != null ? ds : ds1);
				fragment.setArguments(args);

				transaction.replace(R.id.fragment, fragment);
				transaction.commit();
			} else {
				StringUtils.makeText(context,
						context.getString(R.string.description_dream_no_content));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		String content = editText.getText().toString().trim();

		// Unlike step one, empty text is saved too, which overwrites a stored answer with an empty
		// string.
		if (loaded) {
			saveDreamRecord(content);
		}
	}

	private void saveDreamRecord(String content) {
		if (ds != null) {
			ds.setCreateTime(DateUtils.parseString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(2);
			ds.setTitle(content);

			// Reuses the item loaded by the runnable when there is one, so that row keeps its id.
			// Otherwise a new item is built; with id 0 it is inserted below and given the returned
			// key.
			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// Step two is stored under master sequence 1 and sub-sequence 0, the same pair the
			// runnable queries, so returning to this step finds the saved answer.
			dreamItem.setMastSeq(1);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(R.string.description_dream_question2));
			dreamItem.setContent(content);
			WarmApplication.dbManager.updateDreamRecord(ds);
			if (dreamItem.getId() == 0) {
				int pk_id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(pk_id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread and writes ds and dreamItem. handleMessage and onDestroy
			// use these fields only after the message below arrives.
			ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			if (ds != null) {
				if (ds.getId() != 0) {
					dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(), 1,
							0);
				}
			}
			handler.sendEmptyMessage(success);
		}
	};

	// Created with no looper argument, so messages are handled on the looper of the thread that
	// constructs the fragment.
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
			default:
				break;
			}
		}

	};

}
