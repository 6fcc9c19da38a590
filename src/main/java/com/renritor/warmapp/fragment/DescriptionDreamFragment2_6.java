/*
 * Shows the sixth question of the dream-description flow as three seek bars and stores their
 * values as one comma-joined answer when the fragment is destroyed. Each bar's listener keeps a
 * string copy of its value, and its label, in step with the bar. onCreateView sets all three
 * copies to "0", then starts a worker thread that reloads the passed record and its answer item.
 * The handler splits the stored answer back onto the bars and sets loaded, and onDestroy saves
 * only after that. The previous and next buttons swap in the neighbouring steps, which destroys
 * this fragment and triggers the save.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
public class DescriptionDreamFragment2_6 extends Fragment implements
		OnClickListener {

	private final int success = 1;
	private Context context;
	private LinearLayout backLL;
	private TextView centerTitle;
	private LinearLayout shareLL;
	private SeekBar emotionSeekBar;
	private SeekBar jobSeekBar;
	private SeekBar economicSeekBar;
	private TextView emotionProgress;
	private TextView jobProgress;
	private TextView economicProgress;

	private DreamService ds1; // 传过来的
	private Button lastStepButton;
	private Button nextStepButton;
	private DreamItem dreamItem;
	/**
	 * The record reloaded by the worker thread; while it is null, navigation passes ds1 and
	 * nothing is saved.
	 */
	private DreamService ds;
	private boolean loaded;
	/**
	 * Current bar values as text, joined on save; the handler also fills them from the stored
	 * answer.
	 */
	private String emotionStr;
	private String jobStr;
	private String economicStr;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == success) {
				loaded = true;
				if (dreamItem != null) {
					String content = dreamItem.getContent();
					if (content != null) {
						// Java's split drops trailing empty parts, so "3,7," gives two parts; a
						// missing part keeps its earlier value, so "3,7" leaves economic at the
						// "0" set in onCreateView.
						String[] stringArray = content.split(",");
						if (stringArray.length >= 1) {
							emotionStr = stringArray[0];
						}
						if (stringArray.length >= 2) {
							jobStr = stringArray[1];
						}
						if (stringArray.length >= 3) {
							economicStr = stringArray[2];
						}
					}
					// A part that is not a whole number, such as "" from "3,,5", makes parseInt
					// throw NumberFormatException here.
					emotionSeekBar.setProgress(Integer.parseInt(emotionStr));
					jobSeekBar.setProgress(Integer.parseInt(jobStr));
					economicSeekBar
							.setProgress(Integer.parseInt(economicStr));

					emotionProgress.setText(emotionStr);
					jobProgress.setText(jobStr);
					economicProgress.setText(economicStr);
				}
			}
		}
	};

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		DescriptionDreamActivity.currentQuestion = 6;
		View view = inflater.inflate(R.layout.description_dream_fragment2_6,
				null, false);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);

		centerTitle = (TextView) view.findViewById(R.id.center_title);
		emotionSeekBar = (SeekBar) view.findViewById(R.id.emotion_seekbar);
		jobSeekBar = (SeekBar) view.findViewById(R.id.job_seekbar);
		economicSeekBar = (SeekBar) view.findViewById(R.id.economic_seekbar);

		emotionProgress = (TextView) view.findViewById(R.id.emotion_progress);
		jobProgress = (TextView) view.findViewById(R.id.job_progress);
		economicProgress = (TextView) view.findViewById(R.id.economic_progress);

		lastStepButton = (Button) view.findViewById(R.id.last_step_button);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);

		backLL.setOnClickListener(this);

		shareLL.setVisibility(View.GONE);

		centerTitle.setText(context.getResources()
				.getString(R.string.dream_question));

		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);

		// Set before the listeners and the load, so the handler falls back to 0 for any value the
		// stored answer lacks and an untouched bar saves as 0.
		emotionStr = "0";
		jobStr = "0";
		economicStr = "0";

		emotionSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Keeps the label and the saved string equal to the bar; it runs for setProgress
				// calls from the handler as well as for drags, with fromUser telling them apart.
				emotionProgress.setText("" + progress);
				emotionStr = "" + progress;
			}
		});

		jobSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				jobProgress.setText("" + progress);
				jobStr = "" + progress;
			}
		});

		economicSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						economicProgress.setText("" + progress);
						economicStr = "" + progress;
					}
				});

		Bundle bundle = getArguments();
		if (bundle != null) {
			ds1 = (DreamService) bundle.getSerializable("ds");
		}
		// No passed record means no load, so loaded stays false and nothing is saved.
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
			FragmentTransaction ft1 = getFragmentManager().beginTransaction();
			DescriptionDreamFragment2_5 fragment2_5 = new DescriptionDreamFragment2_5();
			Bundle bundle1 = new Bundle();
			// Passes the reloaded record once present, otherwise the received one.
			bundle1.putSerializable("ds", ds != null ? ds : ds1);
			fragment2_5.setArguments(bundle1);
			ft1.replace(R.id.fragment, fragment2_5);
			// Replacing without a back-stack entry destroys this fragment, running the save in
			// onDestroy.
			ft1.commit();
			break;
		case R.id.next_step_button:
			FragmentTransaction ft2 = getFragmentManager().beginTransaction();
			DescriptionDreamFragment2_7 fragment2_7 = new DescriptionDreamFragment2_7();
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("ds", ds != null ? ds : ds1);
			fragment2_7.setArguments(bundle2);
			ft2.replace(R.id.fragment, fragment2_7);
			ft2.commit();
			break;
		default:
			break;
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Runs off the UI thread; the answer is looked up under 5 and 0, the same pair
			// saveDreamRecord writes as master and sub sequence, and only for a record whose id is
			// not 0.
			ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());

			if (ds != null && ds.getId() != 0) {
				dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(),
						5, 0);
			}
			// Sent whether or not anything was found, so loaded is set after every finished load.
			handler.sendEmptyMessage(success);
		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Joined in the order the handler splits them, so bars at 3, 7 and 0 save as "3,7,0".
		// Changing the order or the separator breaks reloading of answers already saved. Nothing is
		// saved before the stored answer has loaded.
		if (loaded) {
			saveDreamRecord(emotionStr + "," + jobStr + "," + economicStr);
		}
	}

	private void saveDreamRecord(String content) {
		if (ds != null) {
			// The record's time and question number are refreshed on every save, even when the bar
			// values are unchanged.
			ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(6);
			if (null == dreamItem) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			dreamItem.setMastSeq(5);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question61));
			dreamItem.setContent(content);
			WarmApplication.dbManager.updateDreamRecord(ds);
			// Id 0 means never inserted; storing the returned id turns the next save on this
			// instance into an update.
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
