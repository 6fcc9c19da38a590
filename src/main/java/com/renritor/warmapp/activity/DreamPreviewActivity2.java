/*
 * Lets the user review and edit the answers of a dream service record, then submit it for payment.
 * onCreate takes the DreamService from the intent bundle and matches its items by title against
 * string resources to fill six text fields and three seek bars. The commit button starts
 * saveRunnable on a worker thread, which writes the edits back and posts saveSuccess. The handler
 * then asks canCommit whether to show an error, require answers, offer to skip optional ones, or
 * start commitRunnable. A returned ServiceOrder opens PaymentActivity, and onDestroy saves the
 * edits again.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.ChoiceAnswerDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.NeedAnswerDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DreamPreviewActivity2 extends Activity implements View.OnClickListener {
	private Button rightButton;
	private LinearLayout backLL;
	private TextView centerTitle;
	/**
	 * Shown on commit and dismissed by the handler on every outcome; for result 3 it stays up
	 * until commitSuccess or 200 arrives.
	 */
	private CustomProgressDialog p;
	private Context context;

	private EditText editQ1;
	private EditText editQ2;
	private EditText editQ3;
	private EditText editQ4;
	private EditText editQ5;
	private EditText editQ7;
	private SeekBar emotionSeekBar;
	private SeekBar jobSeekBar;
	private SeekBar economicSeekBar;
	private TextView emotionProgress;
	private TextView jobProgress;
	private TextView economicProgress;

	private List<DreamItem> items;
	/**
	 * Items found by title in onCreate; saveDreamRecord writes to all six, so it relies on each
	 * one having been matched there.
	 */
	private DreamItem di2;
	private DreamItem di3;
	private DreamItem di4;
	private DreamItem di5;
	private DreamItem di6;
	private DreamItem di7;
	/**
	 * ds is the record passed in; ds1 is what gets checked and submitted, reloaded from the local
	 * database for unsubmitted records and ds itself otherwise.
	 */
	private DreamService ds;
	private DreamService ds1;

	/**
	 * Seek bar values kept as strings and joined as "emotion,job,economic" into di6.
	 */
	private String emotionStr;
	private String jobStr;
	private String economicStr;

	private final int saveSuccess = 1;
	private final int commitSuccess = 2;
	
	/**
	 * Runs on the main thread, so dialogs, toasts and starting PaymentActivity happen here after
	 * the worker threads finish; message 200 means no network.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case saveSuccess:
				// canCommit returns 0 for a null record, 1 when required answers are missing, 2
				// when only optional ones are missing, 3 when all are present.
				int result = canCommit(ds1);
				if (result == 0) {
					p.dismiss();
					StringUtils.makeText(context, getResources().getString(R.string.commit_fail));
				} else if (result == 1) {
					p.dismiss();
					new NeedAnswerDialog(context, R.style.shareDialog, ds1, true).show();
				} else if (result == 2) {
					p.dismiss();
					final ChoiceAnswerDialog choiceAnswerDialog =  new ChoiceAnswerDialog(context, R.style.shareDialog);
					choiceAnswerDialog.show();
					choiceAnswerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Confirming submits with the optional answers left empty. Declining
							// keeps the user on this screen to fill them in.
							if(choiceAnswerDialog.isOk())
								new Thread(commitRunnable).start();
						}
					});
				} else if (result == 3) {
					// The progress dialog is left showing because commitRunnable continues the
					// work and its message dismisses it.
					new Thread(commitRunnable).start();
				}
				break;
			case commitSuccess:
				p.dismiss();
				// A null order means the web submission returned nothing, so the user only sees an
				// error and stays here.
				ServiceOrder so = (ServiceOrder) msg.obj;
				if (so != null) {
					Intent intent = new Intent(context, PaymentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("so", so);
					bundle.putSerializable("ds", ds);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					DreamPreviewActivity2.this.finish();
					// Logged after finish so the event marks a completed submission.
					Map<String, String> params = new HashMap<String, String>();
					params.put("state", "提交");
					params.put("maxItemSeq", "10");
					MobclickAgent.onEvent(context, "dreamCreate", params);
				} else {
					StringUtils.makeText(context, getResources().getString(R.string.error));
				}
				break;
			case 200:
				p.dismiss();
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		p = AppUtils.createDialog(context);
		this.setContentView(R.layout.dream_preview2);
		// The record arrives under the key "ds" inside the extra named "bundle".
		Bundle ibundle = getIntent().getBundleExtra("bundle");
		if (ibundle != null)
			ds = (DreamService) ibundle.getSerializable("ds");

		backLL = (LinearLayout) findViewById(R.id.back_ll);
		rightButton = (Button) findViewById(R.id.right_button);
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		rightButton.setText(getResources().getString(R.string.commit));
		rightButton.setOnClickListener(this);
		centerTitle.setText(R.string.dream_preview);

		editQ1 = (EditText) findViewById(R.id.edit_q1);
		editQ2 = (EditText) findViewById(R.id.edit_q2);
		editQ3 = (EditText) findViewById(R.id.edit_q3);
		editQ4 = (EditText) findViewById(R.id.edit_q4);
		editQ5 = (EditText) findViewById(R.id.edit_q5);
		editQ7 = (EditText) findViewById(R.id.edit_q7);

		emotionSeekBar = (SeekBar) findViewById(R.id.emotion_seekbar);
		jobSeekBar = (SeekBar) findViewById(R.id.job_seekbar);
		economicSeekBar = (SeekBar) findViewById(R.id.economic_seekbar);
		emotionProgress = (TextView) findViewById(R.id.emotion_progress);
		jobProgress = (TextView) findViewById(R.id.job_progress);
		economicProgress = (TextView) findViewById(R.id.economic_progress);

		items = ds.getItems();

		editQ1.setText(ds.getContent());
		if (items != null) {
			// Each item is tested against every title; if two items share a title, the later one
			// wins.
			for (DreamItem di : items) {
				if (di.getTitle().equals(
						getResources()
								.getString(R.string.description_dream_question2))){
					this.di2 = di;
					editQ2.setText(di.getContent());
				}
				if (di.getTitle().equals(
						getResources()
								.getString(R.string.description_dream_question3))){
					this.di3 = di;
					editQ3.setText(di.getContent());
				}
				if (di.getTitle().equals(
						getResources()
								.getString(R.string.description_dream_question4))){
					this.di4 = di;
					editQ4.setText(di.getContent());
				}
				if (di.getTitle().equals(
						getResources()
								.getString(R.string.description_dream_question51))){
					this.di5 = di;
					editQ5.setText(di.getContent());
				}
				if (di.getTitle().equals(
						getResources()
								.getString(R.string.description_dream_question61))) {
					this.di6 = di;
					// Java's split drops trailing empty pieces, so "7,," gives ["7"] and job and
					// economic fall back to "0"; "7,5" gives emotion 7, job 5, economic "0"; an
					// empty string gives [""], and emotion becomes "0" because the first piece is
					// empty.
					String result[] = di6.getContent().split(",");
					if (result.length >= 1 && result[0].length() > 0) {
						emotionStr = result[0];
					} else {
						emotionStr = "0";
					}
					if (result.length >= 2) {
						jobStr = result[1];
					} else {
						jobStr = "0";
					}
					if (result.length >= 3) {
						economicStr = result[2];
					} else {
						economicStr = "0";
					}
					// The listeners are attached only after this point, so these setProgress calls
					// do not fire them; that is why the strings are assigned directly above.
					emotionSeekBar.setProgress(Integer.parseInt(emotionStr));
					jobSeekBar.setProgress(Integer.parseInt(jobStr));
					economicSeekBar.setProgress(Integer.parseInt(economicStr));
					emotionProgress.setText(emotionStr);
					jobProgress.setText(jobStr);
					economicProgress.setText(economicStr);
				}
				if (di.getTitle().equals(
						getResources()
								.getString(R.string.description_dream_question71))){
					this.di7 = di;
					editQ7.setText(di.getContent());
				}
			}
		}

		// Each listener keeps its label and string in step with its bar, so saveDreamRecord stores
		// the latest positions.
		emotionSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						emotionProgress.setText(progress + "");
						emotionStr = progress + "";
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		jobSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				jobProgress.setText(progress + "");
				jobStr = progress + "";
			}
		});
		economicSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						economicProgress.setText(progress + "");
						economicStr = progress + "";
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			DreamPreviewActivity2.this.finish();
			break;
		case R.id.right_button:
			// The dialog is shown before the thread starts, and the handler dismisses it when the
			// result comes back.
			p.show();
			new Thread(saveRunnable).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the current edits whenever the screen is destroyed, including after back or a
		// finished commit, so leaving keeps the draft.
		saveDreamRecord();
	}

	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			// Saving first means the database copy read below already holds the user's latest
			// edits.
			saveDreamRecord();
			// Only unsubmitted records have a local row; a submitted one is checked and sent as it
			// is held in memory.
			if (ds != null && !Constant.dreamSubmitted.equals(ds.getState())) {
				ds1 = WarmApplication.dbManager.findDreamServiceById(ds.getId());
			} else {
				ds1 = ds;
			}
			handler.sendEmptyMessage(saveSuccess);
		}
	};

	Runnable commitRunnable = new Runnable() {

		@Override
		public void run() {
			// Without a connection nothing is sent and message 200 shows the no-network toast.
			if (NetUtils.checkNetworkConnection(context)) {
				ServiceOrder so = WarmApplication.webInterface.submitDream(ds1);
				if (so != null) {// 删除本地记录
					// A submitted record has no local row to delete, so only drafts are removed
					// once the server accepts them.
					if (ds1 != null && !Constant.dreamSubmitted.equals(ds1.getState())) {
						WarmApplication.dbManager
								.deleteDreamServiceByDreamServiceId(ds1.getId());
					}
				}
				Message msg = new Message();
				msg.what = commitSuccess;
				msg.obj = so;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	private void saveDreamRecord() {
		ds.setContent(editQ1.getText().toString().trim());
		// The record's title is taken from the answer to question 2.
		ds.setTitle(editQ2.getText().toString().trim());
		di2.setContent(editQ2.getText().toString().trim());
		di3.setContent(editQ3.getText().toString().trim());
		di4.setContent(editQ4.getText().toString().trim());
		di5.setContent(editQ5.getText().toString().trim());
		// Produces the same comma format that onCreate splits, so a saved draft reloads its bar
		// positions.
		di6.setContent(emotionStr+","+jobStr+","+economicStr);
		di7.setContent(editQ7.getText().toString().trim());
		if (ds != null && !Constant.dreamSubmitted.equals(ds.getState())) {
			ds.setCurrentQuestion(12);// 预览
			// The create time is refreshed on every save of a draft.
			ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			WarmApplication.dbManager.updateDreamRecord(ds);
			WarmApplication.dbManager.updateDreamItem(di2);
			WarmApplication.dbManager.updateDreamItem(di3);
			WarmApplication.dbManager.updateDreamItem(di4);
			WarmApplication.dbManager.updateDreamItem(di5);
			WarmApplication.dbManager.updateDreamItem(di6);
			WarmApplication.dbManager.updateDreamItem(di7);
		} else {// 用户点击已提审记录的回顾
			List<DreamItem> items = new ArrayList<DreamItem>();
			items.add(di2);
			items.add(di3);
			items.add(di4);
			items.add(di5);
			items.add(di6);
			items.add(di7);
			ds.setItems(items);

		}
	}

	/**
	 * 当返回0时 代表错误，返回1时代表必须补充，返回2 代表选做 ，返回3 代表直接提交
	 */
	public int canCommit(DreamService ds) {
		// Items are matched by title again because ds1 may be a fresh copy from the database.
		// Content and the answers to questions 2, 3 and 7 are required; the answers to 4, 5 and 6
		// are optional. For example, if everything is answered except question 5, the result is 2
		// and the user may choose to submit anyway.
		if(ds != null){
			DreamItem di2 = null;
			DreamItem di3 = null;
			DreamItem di4 = null;
			DreamItem di5 = null;
			DreamItem di6 = null;
			DreamItem di7 = null;
			if(ds.getItems()!=null){
				for (DreamItem di : ds.getItems()) {
					if (di.getTitle().equals(
							getResources()
									.getString(R.string.description_dream_question2)))
						di2 = di;
					if (di.getTitle().equals(
							getResources()
									.getString(R.string.description_dream_question3)))
						di3 = di;
					if (di.getTitle().equals(
							getResources()
									.getString(R.string.description_dream_question4)))
						di4 = di;
					if (di.getTitle().equals(
							getResources()
									.getString(R.string.description_dream_question51)))
						di5 = di;
					if (di.getTitle().equals(
							getResources()
									.getString(R.string.description_dream_question61)))
						di6 = di;
					if (di.getTitle().equals(
							getResources()
									.getString(R.string.description_dream_question71)))
						di7 = di;
				}
			}
			// Any missing or empty required answer gives 1, whatever the optional ones hold.
			if(StringUtils.isNotNull(ds.getContent())&&
				di2 != null && StringUtils.isNotNull(di2.getContent())&&
				di3 != null && StringUtils.isNotNull(di3.getContent())&&
				di7 != null && StringUtils.isNotNull(di7.getContent())){
				if(di4 != null && StringUtils.isNotNull(di4.getContent()) &&
						di5 != null && StringUtils.isNotNull(di5.getContent()) && 
						di6 != null && StringUtils.isNotNull(di6.getContent())){
					return 3;
				}else{
					return 2;
				}
			}else{
				return 1;
			}
		}else{
			return 0;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The parent call finishes the activity, so onDestroy still saves the draft before the
		// draft event is logged.
		super.onBackPressed();

		Map<String, String> params = new HashMap<String, String>();
		params.put("state", "草稿");
		params.put("maxItemSeq", "10");
		MobclickAgent.onEvent(context, "dreamCreate", params);
	}

}
