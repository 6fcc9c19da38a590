/*
 * Shows a saved dream record, either text or voice, which arrives as the "ds" serializable inside
 * the launching intent's "bundle" extra. The answer fields are filled from the record's items,
 * matched by title, and the user can edit them before committing. Pressing commit runs
 * saveDreamRecord on a worker thread, which produces ds1. The handler then checks ds1 with
 * canCommit and either shows a missing-answer dialog or calls commitDreamService. commitRunnable
 * submits the record, and on success the handler opens PaymentActivity with the returned order.
 * The UI thread, the worker threads and the handler all read and write the shared fields ds, ds1,
 * path and di2 to di5.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.ChoiceAnswerDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.DicDialog;
import com.renritor.warmapp.dialog.NeedAnswerDialog;
import com.renritor.warmapp.dialog.PlayDreamVoiceDialog;
import com.renritor.warmapp.entity.ChoiceItem;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.service.PlayDreamVoiceService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 梦的预览
 */
@SuppressLint("HandlerLeak")
public class DreamPreviewActivity3 extends Activity implements View.OnClickListener {

	/**
	 * Holds the activity itself, used for dialogs, toasts, network checks and the service intents,
	 * including from worker threads.
	 */
	private Context context;
	private LinearLayout backLL;
	private Button rightButton;
	private TextView centerTitle;
	/**
	 * editQ5 is bound to the edit_q4 view and carries the answer of the question72 item di5.
	 */
	private EditText editQ1, editQ2, editQ5;
	private TextView textQ4;
	private LinearLayout moodLL;
	private SeekBar emotionSeekBar, jobSeekBar, economicSeekBar;
	private TextView jobProgress, emotionProgress, economicProgress;
	private LinearLayout playLL;
	private ImageView playImage;

	/**
	 * These hold the three seekbar values as decimal strings, read from and written back to di3 as
	 * "emotion,job,economic", for example "3,5,0".
	 */
	private String emotionStr;
	private String jobStr;
	private String economicStr;
	private String moodStr;

	/**
	 * This is the record being previewed; when it is null, onCreate stops early, and onResume and
	 * saveDreamRecord also return without doing anything.
	 */
	private DreamService ds; // 解梦数据实体
	private List<DreamItem> items;
	/**
	 * Items are picked out of ds by title: di2 is question2 (also copied into the record title),
	 * di3 is question61 (the seekbar triple), di4 is question62 (mood) and di5 is question72.
	 */
	private DreamItem di2, di3, di4, di5;
	/**
	 * Set by the handler only when a fetched dictionary's first entry has the choice code "mood";
	 * while it is null or empty, tapping the mood row triggers a refetch.
	 */
	private List<ChoiceItem> moodList;// 情绪词典
	/**
	 * This is the record that is actually submitted: a fresh database copy for drafts, or ds
	 * itself once the record is already submitted.
	 */
	private DreamService ds1;
	/**
	 * Keeps ds1's local audio path before setVoice replaces the content with Base64, so the
	 * handler can put the path back into ds after a commit attempt.
	 */
	private String path;

	/**
	 * These are the message codes for the handler; it also handles a code of 200 in the same way
	 * as having no network.
	 */
	private static final int saveSuccess = 1;
	private static final int commitSuccess = 2;// 提交成功，进入订单生成页面
	private static final int getDicSuccess = 3;
	private static final int commitDreamNoNet = 4; // 提交的时候网络断开


	/**
	 * This progress dialog is shown on commit and dismissed by each handler branch that ends the
	 * commit flow.
	 */
	private CustomProgressDialog p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		p = AppUtils.createDialog(context);
		setContentView(R.layout.dream_preview3);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			ds = (DreamService) bundle.getSerializable("ds");
		}

		// Without a record, no views are bound and no listeners are installed.
		if (ds == null) {
			return;
		}

		// initData sets the seekbar progress before the change listeners exist, so it assigns the
		// label texts and strings itself instead of relying on the listeners.
		initView();
		initData();
		emotionSeekBarSet();
		jobSeekBarSet();
		economicSeekBarSet();
		// 获取情绪词典的内容
		new getDictoaryThread("mood").start();
	}

	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		rightButton = (Button) findViewById(R.id.right_button);
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		rightButton.setText(getResources().getString(R.string.commit));
		rightButton.setOnClickListener(this);
		centerTitle.setText(R.string.dream_preview);

		editQ1 = (EditText) findViewById(R.id.edit_q1);
		editQ2 = (EditText) findViewById(R.id.edit_q2);
		editQ5 = (EditText) findViewById(R.id.edit_q4);
		textQ4 = (TextView) findViewById(R.id.mood_tv);
		moodLL = (LinearLayout) findViewById(R.id.mood_ll);
		moodLL.setOnClickListener(this);
		emotionSeekBar = (SeekBar) findViewById(R.id.emotion_seekbar);
		jobSeekBar = (SeekBar) findViewById(R.id.job_seekbar);
		economicSeekBar = (SeekBar) findViewById(R.id.economic_seekbar);
		emotionProgress = (TextView) findViewById(R.id.emotion_progress);
		jobProgress = (TextView) findViewById(R.id.job_progress);
		economicProgress = (TextView) findViewById(R.id.economic_progress);
		playLL = (LinearLayout) findViewById(R.id.play_ll);
		playImage = (ImageView) findViewById(R.id.play_img);
	}

	private void initData() {
		items = ds.getItems();
		// For voice records the text field is hidden and the play button is shown; a submitted
		// record whose audio is not cached locally is downloaded from BASE_URL plus the content
		// path into the SD-card dreamVoice folder.
		if ("voice".equals(ds.getType())) {
			if(Constant.dreamSubmitted.equals(ds.getState())){
				if(!StringUtils.isNotNull(fileExist())){
					new getDreamVoice(WebImplement.BASE_URL + ds.getContent(),
							FileUtils.getSDPath()+"/"+Constant.warmFile + "/" + Constant.dreamVoice+"/", FileUtils.getFileName(ds.getContent())).start();
				}
			}
			editQ1.setVisibility(View.GONE);
			playLL.setVisibility(View.VISIBLE);
			playImage.setOnClickListener(this);
		} else {
			editQ1.setVisibility(View.VISIBLE);
			editQ1.setText(ds.getContent());
			playLL.setVisibility(View.GONE);
		}
		// Each item is compared against all four titles; if two items share a title, the later one
		// wins.
		if (items != null) {
			for (DreamItem item : items) {
				if (item
						.getTitle()
						.equals(getResources().getString(
								R.string.description_dream_question2))) {
					di2 = item;
					editQ2.setText(item.getContent());
				}
				if (item
						.getTitle()
						.equals(getResources().getString(
								R.string.description_dream_question61))) {
					di3 = item;
					// Missing parts default to "0", so a content of "3,5" gives emotion 3, job 5
					// and economic 0; each part must parse as an integer for setProgress.
					String []strs = di3.getContent().split(",");
					if(strs.length>=1){
						emotionStr = strs[0];
					}else{
						emotionStr ="0";
					}
					if(strs.length>=2){
						jobStr = strs[1];
					}else{
						jobStr ="0";
					}
					if(strs.length>=3){
						economicStr = strs[2];
					}else{
						economicStr ="0";
					}
					
					emotionSeekBar.setProgress(Integer.parseInt(emotionStr));
					jobSeekBar.setProgress(Integer.parseInt(jobStr));
					economicSeekBar
							.setProgress(Integer.parseInt(economicStr));
					emotionProgress.setText(emotionStr);
					jobProgress.setText(jobStr);
					economicProgress.setText(economicStr);

				}
				if (item.getTitle().equals(
								getResources().getString(
										R.string.description_dream_question62))) {
					di4 = item;
					textQ4.setText(di4.getContent());

				}
				if (item
						.getTitle()
						.equals(getResources().getString(
								R.string.description_dream_question72))) {
					di5 = item;
					editQ5.setText(item.getContent());
				}
			}
		}
	}

	/**
	 * 日常情绪反应
	 */
	private void emotionSeekBarSet() {
		// The listener mirrors every progress change into the label and emotionStr, which
		// saveDreamRecord later joins into di3.
		emotionSeekBar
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
						emotionProgress.setText("" + progress);
						emotionStr = "" + progress;
					}
				});
	}

	/**
	 * 工作学习反应
	 */
	private void jobSeekBarSet() {
		// This works like the emotion listener, but keeps jobStr, the second field of di3, in
		// step.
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
				jobProgress.setText("" + progress);
				jobStr = "" + progress;
			}
		});
	}

	/**
	 * 经济心理反应
	 */
	private void economicSeekBarSet() {
		// This works like the emotion listener, but keeps economicStr, the third field of di3, in
		// step.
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
						economicProgress.setText("" + progress);
						economicStr = "" + progress;
					}
				});
	}

	/**
	 * 判断要播放的文件是否存在
	 */
	private String fileExist(){
		// Builds the cache path from the SD path, warmFile, dreamVoice and the file name of ds's
		// content, and returns that name only if the file exists, otherwise null.
		String name = FileUtils.getFileName(ds.getContent());
		if(FileUtils.fileIsExit(FileUtils.getSDPath()+"/"+Constant.warmFile + "/" + Constant.dreamVoice +"/"+ name)){
			return name;
		}
		return null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.mood_ll:
			// When no mood list has arrived yet, a failure toast is shown and the fetch is
			// retried; otherwise the dictionary dialog is given textQ4 and its current text.
			if (moodList == null || moodList.size() == 0) {
				StringUtils.makeText(context, getResources().getString(
						R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("mood").start();
			} else {
				showDicDialog(moodList, textQ4, textQ4.getText().toString()
						.trim());
			}
			break;
		case R.id.right_button:
			// The progress dialog stays up through saving and validation until a handler branch
			// dismisses it.
			p.show();
			new Thread(saveRunnable).start();
			break;

		case R.id.play_img:
			String name = fileExist();
			// Plays the cached local file if it exists, otherwise the remote URL built from
			// BASE_URL and the content path.
			String voicePath = StringUtils.isNotNull(name)? FileUtils.getSDPath()+ "/" + Constant.warmFile + "/" + Constant.dreamVoice + "/" + name:WebImplement.BASE_URL + ds.getContent();
			final PlayDreamVoiceDialog playDialog = new PlayDreamVoiceDialog(context, R.style.shareDialog, voicePath, true);
			playDialog.show();
			// Playback stops on dismiss; a "record" tag opens re-recording with request code 1,
			// and a "finish" tag does nothing.
			playDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					playDialog.stop();
					if("record".equals(playDialog.getTag())){
						goToReRecordingActivity();
					}else if("finish".equals(playDialog.getTag())){
					}
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 comes from goToReRecordingActivity: the old cached audio is deleted
			// and ds is replaced by the record returned from re-recording.
			case 1:
				String name = fileExist();
				if(StringUtils.isNotNull(name)){
					FileUtils.deleteFile(FileUtils.getSDPath()+"/"+Constant.warmFile + "/" + Constant.dreamVoice+"/", name);
				}
				Bundle bundle = data.getBundleExtra("bundle");
				if(bundle!=null){
					ds = (DreamService) bundle.getSerializable("ds");
					if(ds!=null){
						Log.d("DreamPreviewActivity3", ds.getContent());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The handler is created during construction on the main thread, so these branches touch views
	 * and dialogs on the UI thread while worker threads post to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case saveSuccess:
				// canCommit returns 0 for a null record, which gives a failure toast, and 1 when a
				// required answer is missing, which shows NeedAnswerDialog. It returns 2 when an
				// optional answer is missing; ChoiceAnswerDialog is shown and the commit goes
				// ahead only if that dialog reports isOk. It returns 3 for a complete record,
				// which is committed directly while the progress dialog stays up.
				switch (canCommit(ds1)) {
				case 0:
					if (p != null && p.isShowing() && !isFinishing()) {
						p.dismiss();
					}
					StringUtils.makeText(context, getResources().getString(
							R.string.commit_fail));
					break;
				case 1:
					if (p != null && p.isShowing() && !isFinishing()) {
						p.dismiss();
					}
					// 弹出缺失问题答案提示框
					new NeedAnswerDialog(context, R.style.shareDialog, ds1, true)
							.show();
					break;
				case 2:
					if (p != null && p.isShowing() && !isFinishing()) {
						p.dismiss();
					}
					// 弹出可选问题答案提示框
					final ChoiceAnswerDialog choiceAnswerDialog = new ChoiceAnswerDialog(
							context, R.style.shareDialog);
					choiceAnswerDialog.show();
					choiceAnswerDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (choiceAnswerDialog.isOk()) {
										commitDreamService();
									}
								}
							});
					break;
				case 3:
					commitDreamService();
					break;
				default:
					break;
				}
				break;
			case commitSuccess:
				if (p != null && p.isShowing() && !isFinishing()) {
					p.dismiss();
				}
				// A null order means the submission returned nothing; ds's content is then reset
				// to path and an error toast is shown.
				ServiceOrder so = (ServiceOrder) msg.obj;
				if (so != null) {
					new changeVoiceThread(so.getServiceId()).start();
					// ds1 is the same object as ds only for already-submitted records, and only
					// then was ds's own content swapped for Base64 by setVoice.
					if (ds1 == ds && path != null) {
						ds.setContent(path);
					}
					Intent intent = new Intent(context, PaymentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("so", so);
					bundle.putSerializable("ds", ds);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					finish();
					// The creation event is recorded after payment starts, with the record type
					// and the submit state label.
					Map<String,String> map = new HashMap<String,String>();
					if(ds!=null){
						map.put("type", ds.getType());
					}
					map.put("state", "提交");
					map.put("maxItemSeq", "4");
					MobclickAgent.onEvent(context, "dreamCreate",map);
				} else {
					ds.setContent(path);
					StringUtils.makeText(context, getResources().getString(
							R.string.error));
				}

				break;

			case getDicSuccess:
				// The list is accepted only when its first entry carries the "mood" code, so other
				// dictionaries never overwrite moodList.
				List<ChoiceItem> list = (List<ChoiceItem>) msg.obj;
				if (list.size() > 0) {
					ChoiceItem ci = list.get(0);
					if (ci != null) {
						if ("mood".equals(ci.getChoiceCode())) {
							moodList = list;
						}
					}
				}
				break;
			case commitDreamNoNet:
				if (p != null && p.isShowing() && !isFinishing()) {
					p.dismiss();
				}
				// This restores the local audio path that setVoice replaced, so ds is not left
				// holding Base64 content.
				if (path != null) {
					ds.setContent(path);
				}
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			case 200:
				if (p != null && p.isShowing() && !isFinishing()) {
					p.dismiss();
				}
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			}
		}

	};

	/**
	 * 开启播放声音的服务
	 */
	private void startPlayVoiceService() {
		//开启播放声音的服务
        if (ds == null) {
            return;
        }
        Intent intent = new Intent(context,PlayDreamVoiceService.class);
        // The service is started in audition mode unless the record is already submitted.
        if(Constant.dreamSubmitted.equals(ds.getState())){
            intent.putExtra("isAudition",false);
        }else{
            intent.putExtra("isAudition",true);
        }
        context.startService(intent);
	}

	/**
	 * 关闭播放声音的服务
	 */
	private void stopPlayVoiceService() {
		//关闭播放声音的服务
        Intent intent = new Intent(context,PlayDreamVoiceService.class);
        // Called from onDestroy inside a try block, so a failure here does not interrupt teardown.
        context.stopService(intent);
	}

	private void goToReRecordingActivity() {
		Intent intent = new Intent(context, ReRecoringActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ds", ds);
		intent.putExtra("bundle", bundle);
		// Request code 1 is the one that onActivityResult handles to swap in the re-recorded
		// record.
		startActivityForResult(intent, 1);
	}
	/**
	 * 弹出字典选项
	 * 
	 * @param list
	 */
	private void showDicDialog(List<ChoiceItem> list, TextView textView,
			String title) {
		new DicDialog(context, R.style.shareDialog, list, textView, null, title)
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		startPlayVoiceService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving on destroy writes the on-screen edits back into ds, and for drafts into the
		// database, so leaving without committing keeps a draft.
		saveDreamRecord();
		try {
			stopPlayVoiceService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存梦记录
	 */
	private void saveDreamRecord() {
		if (ds == null) {
			return;
		}
		// Voice content is a file path or URL, so only text records take their content from
		// editQ1.
		if(!"voice".equals(ds.getType())){
			ds.setContent(editQ1.getText().toString().trim());
		}
        ds.setTitle(editQ2.getText().toString().trim());
		di2.setContent(editQ2.getText().toString().trim());
		
		// This joins the three seekbar strings, for example emotion 3, job 5 and economic 0 give
		// "3,5,0".
		di3.setContent(emotionStr + "," + jobStr + "," + economicStr);
		// Mood is stored only when it is non-empty and not the no_set placeholder; a missing mood
		// item is created with mast seq 2 and sub seq 1. An id of 0 means the item is not yet in
		// the database, so it is inserted and the new id is kept; otherwise it is updated.
		if(StringUtils.isNotNull(textQ4.getText().toString().trim())&&!getResources().getString(R.string.no_set).equals(textQ4.getText().toString().trim())){
			if (di4 == null) {
				di4 = new DreamItem();
				di4.setDreamId(ds.getId());
				di4.setType(Constant.dreamTypedescription);
				di4.setMastSeq(2);
				di4.setSubSeq(1);
				di4.setTitle(context.getResources().getString(
								R.string.description_dream_question62));
			}
			di4.setContent(textQ4.getText().toString().trim());
			if (di4.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(di4);
				di4.setId(id);
			}else{
				WarmApplication.dbManager.updateDreamItem(di4);
			}
		}
		di5.setContent(editQ5.getText().toString().trim());
		// Drafts get current question 13 and a fresh create time, and the record and its items are
		// persisted. Submitted records only have their item list rebuilt in memory, with di4
		// included when present.
		if(ds!=null&&!Constant.dreamSubmitted.equals(ds.getState())){
			ds.setCurrentQuestion(13);
			ds.setCreateTime(DateUtils.parseString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			WarmApplication.dbManager.updateDreamRecord(ds);
			WarmApplication.dbManager.updateDreamItem(di2);
			WarmApplication.dbManager.updateDreamItem(di3);
			WarmApplication.dbManager.updateDreamItem(di5);
		}else{
			List<DreamItem> list = new ArrayList<DreamItem>();
			list.add(di2);
			list.add(di3);
			if(di4!=null){
				list.add(di4);
			}
			list.add(di5);
			ds.setItems(list);
		}
	}

	/**
	 * 保存
	 */
	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			saveDreamRecord();
			if(ds!=null&&!Constant.dreamSubmitted.equals(ds.getState())){
				// Drafts are reloaded from the database so that the submitted copy reflects what
				// saveDreamRecord just persisted, including a newly inserted di4.
				ds1 = WarmApplication.dbManager.findDreamServiceById(ds.getId());
			}else{
				ds1 = ds;
			}
			handler.sendEmptyMessage(saveSuccess);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving by back records the same creation event as a commit, but with the draft state
		// label.
		Map<String,String> map = new HashMap<String,String>();
		if(ds!=null){
			map.put("type", ds.getType());
		}
		map.put("state", "草稿");
		map.put("maxItemSeq", "4");
		MobclickAgent.onEvent(context, "dreamCreate",map);
	}

	/**
	 * 返回ds的验证状态
	 */
	public int canCommit(final DreamService ds) {

	    // Items are matched by the same four titles used in initData. A record with empty content
	    // or an empty di2 or di5 returns 1. A complete record whose di3 is missing or "0,0,0", or
	    // whose di4 is missing, returns 2; otherwise it returns 3. For example, all text answered
	    // with the seekbars left at 0 gives 2.
	    if (ds == null) {
	        return 0;
	    }
	    boolean isCompletion = true;

	    DreamItem di2 = null, di3 = null, di4=null,di5 = null;

	    if (ds.getItems() != null) {
	        for (DreamItem item : ds.getItems()) {
	            if (item.getTitle().equals(
	                    getResources().getString(
	                            R.string.description_dream_question2))) {
	            	di2 = item;
	            }
	            if (item.getTitle().equals(
	                            getResources().getString(
	                                    R.string.description_dream_question61))) {
	            	di3 = item;
	            }
	            if (item.getTitle().equals(
	            		getResources().getString(
	                                    R.string.description_dream_question62))) {
	            	di4 = item;
	            }
	            if (item.getTitle().equals(
	                    getResources().getString(
	                            R.string.description_dream_question72))) {
	            	di5 = item;
	            }
	        }
	    }

	    if (!StringUtils.isNotNull(ds.getContent())
	            || (di2 == null || !StringUtils
	                    .isNotNull(di2.getContent()))
	            || (di5 == null || !StringUtils
	                    .isNotNull(di5.getContent()))) {
	        isCompletion = false;
	    }

	    if (isCompletion) {
	        // 条件三 是否有缺失的可选项 若有，打开验证弹出框
	        boolean isChoice = true;
	        if (di3 == null
	                || "0,0,0".equals(di3.getContent())) {
	            // 反应程度未设置
	            isChoice = false;
	        }
	        if (isChoice) {
	        	if(di4==null){
	        		isChoice = false;
	        	}
	        }
	        if (isChoice) {
	            return 3;
	        } else {
	            return 2;
	        }
	    } else {
	        // 弹出缺失问题答案提示框
	        return 1;
	    }
	}
    /**
     * 将文件转换成Base64字符串并替换掉原始的音频路径
     */
    private boolean setVoice() {
        // ds1's content must be a local path here. A missing or zero-length file dismisses the
        // progress dialog, shows a toast and returns false; otherwise path keeps the file path and
        // the content becomes the Base64 of the file.
        File file = new File(ds1.getContent());
        if(!file.exists() || (file.exists()&&file.length()==0)){
        	if(p!=null&&p.isShowing()&&!isFinishing()){
        		p.dismiss();
        	}
        	StringUtils.makeText(context, context.getResources().getString(R.string.dream_voice_not_exits));
        	return false;
        }
        try {

            path = ds1.getContent();
            ds1.setContent(FileUtils.encodeBase64File(ds1.getContent()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	/**
	 * Voice content that starts with the SD path is encoded first and submitted only if setVoice
	 * succeeds; other voice content is treated as a remote path and submitted as is, and text
	 * records are submitted directly.
	 */
	private void commitDreamService() {
		if ("voice".equals(ds1.getType())) {
			if (StringUtils.isNotNull(ds1.getContent()) && ds1.getContent().startsWith(FileUtils.getSDPath())){
				if(setVoice()){
					new Thread(commitRunnable).start();
				}
				} else {
					// 已经是网络路径，直接提交
					new Thread(commitRunnable).start();
				}
		} else {
			new Thread(commitRunnable).start();
		}
	}
	
    /**
     * 提交
     */
    Runnable commitRunnable = new Runnable() {

        @Override
        public void run() {
            // With a network connection the record is submitted, and a returned order for a draft
            // also deletes the local draft; commitSuccess is posted even when the order is null.
            // Without a connection, commitDreamNoNet is posted.
            if (NetUtils.checkNetworkConnection(context)) {
                ServiceOrder soi = WarmApplication.webInterface
                        .submitDream(ds1);
                if (soi != null&& ds1!=null&&!Constant.dreamSubmitted.equals(ds1.getState())) {
                    //  删除本地草稿
                    WarmApplication.dbManager.
                            deleteDreamServiceByDreamServiceId(ds1.getId());
                }
                Message msg =new Message();
                msg.what = commitSuccess;
                msg.obj = soi;
                handler.sendMessage(msg);
            } else {
            	handler.sendEmptyMessage(commitDreamNoNet);
            }
        }
    };

	/**
	 * 获取语音
	 */
	class getDreamVoice extends Thread {
		/**
		 * Downloads the audio only when a network connection is available; nothing is reported
		 * back, so fileExist is how a later step finds out whether the file arrived.
		 */
		private String url, path, name;

		public getDreamVoice(String url, String path, String name) {
			super();
			this.url = url;
			this.path = path;
			this.name = name;
		}

		@Override
		public void run() {
			super.run();
			if (NetUtils.checkNetworkConnection(context)) {
				WebClient.downLoadFile(url, path, name);
			}
		}
	}

	/**
	 * 获取词典
	 */
	class getDictoaryThread extends Thread {
		/**
		 * Only a non-null result is posted; failures are silent, and the user can retry by tapping
		 * the mood row.
		 */
		private String code;

		public getDictoaryThread(String code) {
			super();
			this.code = code;
		}

		@Override
		public void run() {
			super.run();
			if (NetUtils.checkNetworkConnection(context)) {
				List<ChoiceItem> list = WarmApplication.webInterface
						.getDectoarys(code);
				if (list != null) {
					Message msg = new Message();
					msg.what = getDicSuccess;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 提交的时候修改声音文件的路径
	 */
	class changeVoiceThread extends Thread {
		/**
		 * Sends the service id of the new order to the server after a successful commit, only when
		 * a network connection is available.
		 */
		private int id;

		public changeVoiceThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			if (NetUtils.checkNetworkConnection(context)) {
				WarmApplication.webInterface.changeDreamVoice(id);
			}
		}

	}
}
