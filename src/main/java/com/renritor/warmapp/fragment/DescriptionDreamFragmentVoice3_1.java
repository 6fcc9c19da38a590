/*
 * The record button toggles on whether recorder is null, so that field doubles as the
 * recording-in-progress flag. While recording, a Handler message that reposts itself raises
 * recordSeconds once a second and updates the label. stopRecord cancels it, finalizes the file,
 * and then either patches the in-memory record (preview with a record) or writes the draft through
 * saveDreamRecord. The next-step button and onDestroy both stop a running recording first, so the
 * last take is kept.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;

import java.io.File;
import java.util.Date;

/**
 * First step of the voice dream description (the voice version of DescriptionDreamFragmentText3_1).
 * The dream is recorded with MediaRecorder into an .amr file under warmFile/dreamVoice; the
 * DreamService content holds that file path and voiceLength the seconds. It is kept as a local
 * draft and the user moves on to step 3_2. With the "isPreview" argument (ReRecoringActivity) the
 * new recording is handed back to the preview screen as the result instead.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class DescriptionDreamFragmentVoice3_1 extends Fragment implements
		View.OnClickListener {
	private Context context;
	private LinearLayout backLL, shareLL;
	private TextView centerTitle, voiceTimeTV;
	private Button recordButton, nextStepButton;
	// Null until the first saved recording when no record was passed in; after the insert it
	// carries the database id, so later saves update that row.
	private DreamService ds;
	private boolean isPreview;
	// Non-null exactly while recording; onClick, next step and onDestroy all test it.
	private MediaRecorder recorder;
	// Each start writes a new file named by the current millisecond, and this field points at the
	// latest one.
	private String recordPath;
	// Counted from handler ticks, not read from the file, so a take of 2.7 s is saved as 2.
	private int recordSeconds;

	// A message code, not a duration; the delay is the separate 1000 ms argument.
	private final int recordTime = 1;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case recordTime:
				recordSeconds++;
				voiceTimeTV.setText(recordSeconds + "\"");
				// Reposting makes the tick repeat; removeMessages in stopRecord is the only thing
				// that ends the loop. After three ticks the label reads 3".
				handler.sendEmptyMessageDelayed(recordTime, 1000);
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
		// A static on DescriptionDreamActivity, rewritten each time this view is created.
		DescriptionDreamActivity.currentQuestion = 1;
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// ds is absent on first entry, and the first recording creates it.
			ds = (DreamService) bundle.getSerializable("ds");
			// getBoolean gives false when the argument is missing, so the normal flow is the
			// default.
			isPreview = bundle.getBoolean("isPreview");
		}
		View view = inflater.inflate(R.layout.description_dream_fragment_voice3_1,
				null, false);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		voiceTimeTV = (TextView) view.findViewById(R.id.voice_time_tv);
		recordButton = (Button) view.findViewById(R.id.record_button);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);
		shareLL.setVisibility(View.GONE);
		backLL.setOnClickListener(this);
		centerTitle.setText(context.getResources().getString(R.string.daydream));
		recordButton.setText(context.getResources().getString(R.string.voice_record_start));
		recordButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		// Reopening a draft restores its saved length label; the length is a string, hence the
		// isNotNull check.
		if (ds != null && StringUtils.isNotNull(ds.getVoiceLength())) {
			voiceTimeTV.setText(ds.getVoiceLength() + "\"");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity)context).finish();
			break;
		case R.id.record_button:
			// Null means idle, so the same button starts a recording and stops it.
			if (recorder == null) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		case R.id.next_step_button:
			// Stopping first saves the running take, so the content check below sees it.
			if (recorder != null) {
				stopRecord();
			}
			// Without a recording the user stays on this step.
			if (ds == null || !StringUtils.isNotNull(ds.getContent())) {
				StringUtils.makeText(context, context.getString(R.string.dream_voice_not_exits));
				break;
			}
			// In preview the updated record goes back as the activity result instead of advancing.
			// When a record was passed in, stopRecord changed it only in memory.
			if (isPreview) {
				Intent data = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("ds", ds);
				data.putExtra("bundle", b);
				((Activity) context).setResult(Activity.RESULT_OK, data);
				((Activity) context).finish();
			} else {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				// The next step gets the same record, already saved with its id, through its
				// arguments.
				DescriptionDreamFragment3_2 df = new DescriptionDreamFragment3_2();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ds", ds);
				df.setArguments(bundle);
				// No back-stack entry is added, so popping the stack does not return to this step.
				transaction.replace(R.id.fragment, df);
				transaction.commit();
			}
			break;
		}
	}

	private void startRecord() {
		File dir = new File(FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.dreamVoice + "/");
		// The result of mkdirs is ignored; a directory that still does not exist shows up as an
		// exception in the try block below.
		dir.mkdirs();
		recordPath = dir.getPath() + "/" + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs source, format, encoder and output file set in this order before
			// prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// No microphone permission, or the microphone is in use.
			e.printStackTrace();
			// Releasing and clearing recorder leaves the button idle after a failed start.
			recorder.release();
			recorder = null;
			StringUtils.makeText(context, context.getString(R.string.error));
			return;
		}
		// Reset only after a successful start, so a failed start leaves the previous length on
		// screen.
		recordSeconds = 0;
		voiceTimeTV.setText(recordSeconds + "\"");
		recordButton.setText(context.getResources().getString(R.string.voice_record_stop));
		// The first tick is a full second away, so the label shows 0" until then.
		handler.sendEmptyMessageDelayed(recordTime, 1000);
	}

	private void stopRecord() {
		// Ticks are cancelled first so recordSeconds is fixed before it is saved.
		handler.removeMessages(recordTime);
		recordButton.setText(context.getResources().getString(R.string.voice_record_start));
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop throws when nothing was recorded, e.g. stopped right after starting.
			e.printStackTrace();
			recorded = false;
		}
		// Release runs whether or not stop succeeded, and clearing recorder returns the button to
		// start.
		recorder.release();
		recorder = null;
		if (!recorded) {
			// The unusable file is deleted and nothing is saved, so the record keeps its earlier
			// recording.
			new File(recordPath).delete();
			return;
		}
		// A preview with no record passed in falls through to saveDreamRecord and creates a new
		// draft.
		if (isPreview && ds != null) {
			// The preview screen saves the record itself.
			ds.setContent(recordPath);
			ds.setVoiceLength(recordSeconds + "");
			ds.setType(Constant.dreamTypeVoice);
		} else {
			// Appending "" turns the count into the stored string, so 5 becomes "5".
			saveDreamRecord(recordPath, recordSeconds + "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving while recording keeps what was recorded so far.
		if (recorder != null) {
			stopRecord();
		}
	}

	/**
	 * Creates the draft on the first call and stores the returned id. Later calls update that row
	 * with the same fields.
	 */
	private void saveDreamRecord(String path, String voiceLength) {
		// Insert path: the id from addDreamRecord is stored so the next call takes the update
		// path.
		if (ds == null) {
			ds = new DreamService();
			ds.setContent(path);
			ds.setVoiceLength(voiceLength);
			ds.setCustomerName(FileUtils.getMessage(
					WarmApplication.spf1, Constant.mUsername));
			ds.setCurrentQuestion(1);
			// createTime is set again on every save, updates included, so it always holds the time
			// of the latest recording.
			ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			ds.setState(Constant.dreamNoSubmit);
			ds.setVersion("3.5");
			ds.setType(Constant.dreamTypeVoice);
			int id = WarmApplication.dbManager.addDreamRecord(ds);
			ds.setId(id);
			return;
		}
		// The update path sets the same fields as the insert path; keep both lists in step when a
		// field is added.
		ds.setContent(path);
		ds.setVoiceLength(voiceLength);
		ds.setCustomerName(FileUtils.getMessage(
				WarmApplication.spf1, Constant.mUsername));
		ds.setCurrentQuestion(1);
		ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		ds.setState(Constant.dreamNoSubmit);
		ds.setVersion("3.5");
		ds.setType(Constant.dreamTypeVoice);
		WarmApplication.dbManager.updateDreamRecord(ds);
	}
}
