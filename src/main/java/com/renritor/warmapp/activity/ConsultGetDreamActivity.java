/*
 * Loads one consultation record by the integer id passed in the intent extra "id" and shows the
 * client's request, either as text or as a voice recording with a player. A worker thread fetches
 * the record into dr. It then posts to the main-thread handler, which dismisses the progress
 * dialog and fills the views. For voice records it registers a broadcast receiver, starts
 * PlayDreamVoiceService and downloads the audio if no local copy exists; play, pause and seek then
 * go to the service as broadcasts, and the service reports state back to the receiver. When the
 * record is in the paid state, a button opens a confirmation dialog; confirming runs a second
 * request, and on success the screen is replaced by DreamDetailConsultActivity.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ReplyDreamDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.service.PlayDreamVoiceService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Map;

/**
 * 
 * 
 *	我的回复界面
 *
 */
public class ConsultGetDreamActivity extends Activity implements View.OnClickListener{
	/**
	 * The activity itself, kept so that the worker threads, the receiver and the listeners can
	 * reach resources and send broadcasts.
	 */
	private Context context;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private CustomProgressDialog p;
	
	/**
	 * Stays 0 when the intent has no "id" extra; in that case no request is made.
	 */
	private int dreamId;
	/**
	 * Set only when the loaded record has a customer, so clicks on the photos do nothing until
	 * then.
	 */
	private String customerUserName;
	private TextView customerAliasTV;
	private TextView customerInfoTV;
	private ImageView customerImageIV;
	private TextView noDreamTV;
	
	private ImageView userImageIV;
	private TextView userNameTV;
	private TextView userInfoTV;
	
	private SeekBar seekBar;
	private TextView currentTimeTV;
	private TextView durationTimeTV;
	private ImageView playImage;		    //播放按钮
	/**
	 * Changed only by the broadcast receiver, not by play() or pause(), so a click toggles
	 * according to the last state the service reported.
	 */
	private boolean isPlaying = false;      //是否在播放音频
	
	private TextView answer1TV;	        //求助内容
	private TextView answer2TV;	        //解梦问题
	private TextView answer31TV;	        //描述梦
	private TextView answer32TV;
	private TextView answer33TV;	        //描述梦的选项
	private TextView answer4TV;	        //是否感觉疲惫
	private TextView answer5TV;	        //其他问题
	private LinearLayout imContentLL;	            //相关IM内容
	private RelativeLayout voiceContentRL;	            //相关Voice内容
	
	/**
	 * Written on a worker thread and read on the main thread after the handler message arrives.
	 */
	private DreamRecord dr;
	private Button getDreamButtonBT;					//获取回复
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		p = AppUtils.createDialog(context);
		dreamId = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.consult_get_dream);
		initView();
		// With id 0 the layout keeps its defaults and no progress dialog is shown.
		if(dreamId != 0){
			p.show();
			new Thread(getDreamDetailRunnable).start();
		}
	}
	
	private void initView(){
		backLL = (LinearLayout)findViewById(R.id.back_ll);
		shareLL =  (LinearLayout)findViewById(R.id.share_LL);
		centerTitle = (TextView)findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.consult_get_dream));
		
		customerAliasTV = (TextView)findViewById(R.id.customer_alias_tv);
		customerInfoTV = (TextView)findViewById(R.id.customer_info_tv);	
		customerImageIV = (ImageView)findViewById(R.id.customer_image_iv);
		userImageIV = (ImageView)findViewById(R.id.user_photo_iv);
		userNameTV = (TextView)findViewById(R.id.user_name_tv);
		userInfoTV = (TextView)findViewById(R.id.user_info_tv);
		
		seekBar = (SeekBar)findViewById(R.id.seek_bar);
		currentTimeTV = (TextView)findViewById(R.id.current_time_tv);
		durationTimeTV = (TextView)findViewById(R.id.duration_time_tv);
		playImage = (ImageView)findViewById(R.id.play_img);
		answer1TV = (TextView)findViewById(R.id.answer1_tv);	        //求助内容
		answer2TV = (TextView)findViewById(R.id.answer2_tv);	        //解梦问题
		answer31TV = (TextView)findViewById(R.id.answer31_tv);	        //描述梦
		answer32TV = (TextView)findViewById(R.id.answer32_tv);
		answer33TV = (TextView)findViewById(R.id.answer33_tv);	        //描述梦的选项
		answer4TV = (TextView)findViewById(R.id.answer4_tv);	        //是否感觉疲惫
		answer5TV = (TextView)findViewById(R.id.answer5_tv);	        //其他问题
		imContentLL = (LinearLayout)findViewById(R.id.im_content_ll);	        //相关IM内容
		voiceContentRL = (RelativeLayout)findViewById(R.id.voice_content_rl);	        //相关Voice内容
		getDreamButtonBT = (Button)findViewById(R.id.get_dream_button_bt);
		noDreamTV = (TextView)findViewById(R.id.no_dream_tv);
		customerImageIV.setOnClickListener(this);
		userImageIV.setOnClickListener(this);
		playImage.setOnClickListener(this);
	}
	
	/**
	 * Called from the handler only after dr was checked non-null; fills every section from the
	 * record's DreamService.
	 */
	private void getDreamDetailSuccess(){
		if(dr != null){
			DreamService dreamService = dr.getDreamService();
			if(dreamService != null){
				// The button's listener is attached only here, so the button responds only for
				// records in the paid state; any other state shows the no-dream text instead.
				if(Constant.dreamPaid.equals(dreamService.getState())){
					noDreamTV.setVisibility(View.GONE);
					getDreamButtonBT.setVisibility(View.VISIBLE);
					getDreamButtonBT.setOnClickListener(this);
				}else{
					noDreamTV.setVisibility(View.VISIBLE);
					getDreamButtonBT.setVisibility(View.GONE);
				}
				// Only the exact type "voice" uses the player; any other value, including null,
				// uses the text layout.
				if("voice".equals(dreamService.getType())){
					voiceSet(dreamService);
				}else{
					imSet(dreamService);
				}
				if(dreamService.getItems() != null){
					for(DreamItem db: dreamService.getItems()){
						// Items are matched by master and sub sequence: 1 fills answer2, (2,0)
						// fills the three dream fields, (2,1) fills answer4, and 3 fills answer5.
						// Other pairs are ignored, and a later item with the same key overwrites
						// an earlier one.
						if(db.getMastSeq() == 1){
							if(StringUtils.isNotNull(db.getContent())){
								answer2TV.setText(db.getContent());
							}
						}else if((db.getMastSeq() == 2) && (db.getSubSeq() == 0)){
							if(StringUtils.isNotNull(db.getContent())){
								// Up to three comma-separated parts are used, so "a,b,c,d" fills
								// a, b and c and drops d. String.split drops trailing empty parts,
								// so "a,," gives one part and only answer31 is set.
								String[] answers3 = db.getContent().split(",");
								if(answers3.length >= 1){
									answer31TV.setText(answers3[0]);
								}
								if(answers3.length >= 2){
									answer32TV.setText(answers3[1]);
								}
								if(answers3.length >= 3){
									answer33TV.setText(answers3[2]);
								}
							}
						}else if((db.getMastSeq() == 2) && (db.getSubSeq() == 1)){
							if(StringUtils.isNotNull(db.getContent())){
								answer4TV.setText(db.getContent());
							}
						}else if(db.getMastSeq() == 3){
							if(StringUtils.isNotNull(db.getContent())){
								answer5TV.setText(db.getContent());
							}
						}
					}
				}
				// The same customer fills both the header block and the user block; each photo URL
				// is BASE_URL followed by the stored photo path.
				User user = dreamService.getCustomer();
				if(user != null){
					customerUserName = user.getUsername();
					customerAliasTV.setText(user.getAlias());
					userNameTV.setText(user.getAlias());
					customerInfoTV.setText(AppUtils.getUserSexInfo(context, user));
					userInfoTV.setText(AppUtils.getUserSexInfo(context, user));
					ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + user.getPhoto(), customerImageIV);
					ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + user.getPhoto(), userImageIV);
				}
			}
		}
	}
	
	/**
	 * 设置IM
	 * @param dreamService
	 */
	private void imSet(DreamService dreamService){
		imContentLL.setVisibility(View.VISIBLE);
		voiceContentRL.setVisibility(View.GONE);
		answer1TV.setText(dreamService.getContent());
	}
	/**
	 * 设置VOICE
	 * @param dreamService
	 */
	private void voiceSet(DreamService dreamService){
		// The receiver is registered before the service starts, so it is already in place for any
		// broadcast the service sends.
		registBrodcast();			        //注册广播接收器
		setSeekBar();	//设置进度条改变事件
		startPlayVoiceService();
		imContentLL.setVisibility(View.GONE);
		voiceContentRL.setVisibility(View.VISIBLE);
		// A null name means no cached copy exists. The download writes to the same directory and
		// file name that fileExist checks, so later plays use the local file; until it finishes,
		// play streams from the URL.
		String voiceName = fileExist(dreamService);
		if(!StringUtils.isNotNull(voiceName)){
			new getDreamVoice(WebImplement.BASE_URL + dreamService.getContent(), FileUtils.getSDPath()
					+ "/" + Constant.warmFile + "/"+ Constant.dreamVoice + "/", 
					FileUtils.getFileName(dreamService.getContent())).start();
		}
	}
	 /**
     * 注册广播：监听播放
     */
    private void registBrodcast() {
        // Stays null for text records, since only the voice path reaches this point; onDestroy's
        // try block covers that case.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction(PlayDreamVoiceService.detail_dream_voice_play_prepare);
        intentFilter
                .addAction(PlayDreamVoiceService.detail_dream_voice_play_audio);
        intentFilter
                .addAction(PlayDreamVoiceService.detail_dream_voice_pause_audio);
        intentFilter
                .addAction(PlayDreamVoiceService.detail_dream_voice_stop_audio);
        intentFilter
                .addAction(PlayDreamVoiceService.detail_dream_voice_play_finish);
        // Registered on the activity context, so it has to be unregistered in onDestroy.
        context.registerReceiver(receiver, intentFilter);
    }
    
    /**
     * 播放广播接收器
     *
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps the service's five playback actions onto the icon, the seek bar, the time
            // labels and isPlaying.
            if (PlayDreamVoiceService.detail_dream_voice_play_prepare.equals(intent
                    .getAction())) {
                // Prepare disables both controls and shows a pending icon until a play-audio
                // broadcast enables them again.
                playImage.setEnabled(false);
                seekBar.setEnabled(false);
                playImage.setImageResource(R.drawable.voice_pedding_img);
            } else if (PlayDreamVoiceService.detail_dream_voice_play_audio.equals(intent
                    .getAction())) {
                playImage.setEnabled(true);
                seekBar.setEnabled(true);
                isPlaying = true;
                playImage.setImageResource(R.drawable.voice_pause_img);
                // Max and progress take the same "duration" and "current" values that the labels
                // format as mm:ss, so a dragged position goes back to the service in the service's
                // own unit.
                seekBar.setMax(intent.getIntExtra("duration", 0));
                currentTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("current", 0)), "mm:ss"));
                durationTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("duration", 0)), "mm:ss"));
                seekBar.setProgress(intent.getIntExtra("current", 0));
            } else if (PlayDreamVoiceService.detail_dream_voice_pause_audio.equals(intent
                    .getAction())) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
            } else if (PlayDreamVoiceService.detail_dream_voice_stop_audio.equals(intent
                    .getAction())) {
                // Stop clears both time labels. Finish, below, resets the progress and current
                // time but keeps the duration label.
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
                seekBar.setProgress(0);
                currentTimeTV.setText("00:00");
                durationTimeTV.setText("00:00");
            } else if (PlayDreamVoiceService.detail_dream_voice_play_finish
                    .equals(intent.getAction())) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
                seekBar.setProgress(0);
                currentTimeTV.setText("00:00");
            }
        }

    }
    
    private MyReceiver receiver;
    
    /**
	 * 播放进度条改变事件
	 */
	private void setSeekBar(){
		//播放进度条改变监听
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only drags send a seek; the receiver's own setProgress calls would otherwise
				// echo back to the service as seeks.
				if(fromUser){//判断是否来自用户的拖动
					Intent intent = new Intent();
					//定义Intent请求码
					intent.setAction(PlayDreamVoiceService.dream_voice_seek_to);
					//传递当前seekBar的进度
					intent.putExtra("progress", bar.getProgress());
					//发送广播到服务中
					context.sendBroadcast(intent);
					// The label follows the drag at once, before the service reports its new
					// position.
					currentTimeTV.setText(DateUtils.parseString(new Date(bar.getProgress()), "mm:ss"));
				}
			}
		});
	   }
    /**
	 * 播放音频
	 */
	private void play(String filePath) {
		// The path may be a local file or a remote URL, as chosen in onClick.
		Intent intent = new Intent();
		// 定义Intent请求码
		intent.setAction(PlayDreamVoiceService.dream_voice_play_audio);
		// 传递播放的媒体文件路径名称
		intent.putExtra("path", filePath);
		// 发送广播到seivice
		context.sendBroadcast(intent);

	}
    
    /**
	 * 播放暂停
	 */
	private void pause() {
		Intent intent = new Intent();
		intent.setAction(PlayDreamVoiceService.dream_voice_pause_audio);
		context.sendBroadcast(intent);
	}
	
	//停止广播
	private void stopVoice() {
		// Stops playback through a broadcast; the service itself keeps running, because
		// stopService is not called here.
		Intent intent = new Intent(PlayDreamVoiceService.dream_voice_stop_audio);
		sendBroadcast(intent);
	}
    
	/**
	 * Message codes for the handler; code 200 is the shared no-network message used by both worker
	 * threads.
	 */
	private final int getDreamDetailSuccess = 1;
	private final int getDreamSuccess = 2;
	/**
	 * Runs handleMessage on the thread that created the activity, so views are touched only from
	 * the UI thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getDreamDetailSuccess:
				if (p != null && p.isShowing() && !ConsultGetDreamActivity.this.isFinishing()) {
					p.dismiss();
				}
				if(dr != null){
					getDreamDetailSuccess();
				}else{
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case getDreamSuccess:
				if (p != null && !ConsultGetDreamActivity.this.isFinishing()) {
					p.dismiss();
				}
				Map<String, String> map = (Map<String, String>) msg.obj;
				// A non-empty "code" means the request returned a reply; otherwise a generic error
				// is shown.
				if (StringUtils.isNotNull(map.get("code"))) {
					getDreamSuccess(map);
				} else {
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case 200:
				if (p != null && !ConsultGetDreamActivity.this.isFinishing()) {
					p.dismiss();
				}
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			}
		}
	};

	Runnable getDreamDetailRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// dr is assigned before the message is sent, so the handler sees the result; a
				// failed fetch leaves dr null and shows the error toast.
				dr = WarmApplication.webInterface.getDreamDetail(dreamId);
				handler.sendEmptyMessage(getDreamDetailSuccess);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	Runnable getDreamRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Requests the reply for this record; the result map is handed to getDreamSuccess
				// through the handler.
				Map<String, String> map = WarmApplication.webInterface.getDreamConsult(dreamId);
				Message msg = new Message();
				msg.what = getDreamSuccess;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	 /**
     * 下载梦语音
     *
     */
    class getDreamVoice extends Thread {
        /**
         * Runs the download with no callback; nothing happens when there is no network.
         */
        private String url;
        private String path;
        private String name;

        public getDreamVoice(String url, String path, String name) {
            this.url = url;
            this.path = path;
            this.name = name;
        }

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
            	WebClient.downLoadFile(url, path, name);
            }
        }

    }
    
    private void getDreamSuccess(Map<String, String> map){
    	// On code "200" this screen closes, the "str" message is shown, and the detail screen
    	// opens with the same id. Any other code shows the message and switches to the no-dream
    	// state.
    	if("200".equals(map.get("code"))){
    		finish();
    		StringUtils.makeText(context, map.get("str"));
    		Intent intent = new Intent(context, DreamDetailConsultActivity.class);
			intent.putExtra("id", dreamId);
			startActivity(intent);
    	}else{
    		StringUtils.makeText(context, map.get("str"));
    		noDreamTV.setVisibility(View.VISIBLE);
    		getDreamButtonBT.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 获取语音列表中改文件对应的本地文件名
     */
    private String fileExist(DreamService dreamService) {
        // Returns only the bare file name when the file exists, so callers rebuild the full path
        // from the same parts; it returns null otherwise.
        String fileName = FileUtils.getFileName(dreamService.getContent());
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(FileUtils.getSDPath()).append("/")
                .append(Constant.warmFile).append("/")
                .append(Constant.dreamVoice).append("/")
                .append(fileName);
        if (FileUtils.fileIsExit(strbuf.toString())) {
            return fileName;
        } else {
            return null;
        }
    }
    

    /*
	 * 开启音频播放服务
	 */
	private void startPlayVoiceService(){
		Intent intent = new Intent(context, PlayDreamVoiceService.class);
		// The "isAudition" extra is false for this screen.
		intent.putExtra("isAudition", false);
		context.startService(intent);
	}
	
	/**
	 * 停止播放服务
	 */
	private void stopPlayVoiceService(){
		Intent intent = new Intent(context, PlayDreamVoiceService.class);
		context.stopService(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_ll:
			finish();
			break;
		case R.id.get_dream_button_bt:
			// The choice is read in the dismiss listener, so the request starts only after the
			// dialog closes with isOk() true; the same progress dialog is reused.
			ReplyDreamDialog replyDreamDialog = new ReplyDreamDialog(context, context.getResources().getString(R.string.get_dream_dialog_point), R.style.shareDialog);
			  replyDreamDialog.show();
			  replyDreamDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(replyDreamDialog.isOk()){
						p.show();
						new Thread(getDreamRunnable).start();
					}
				}
			});
			break;
		case R.id.customer_image_iv:
			if(StringUtils.isNotNull(customerUserName)){
				AppUtils.goToHomeActivity(this.context, customerUserName);
			}
			break;
		case R.id.user_photo_iv:
			if(StringUtils.isNotNull(customerUserName)){
				AppUtils.goToHomeActivity(this.context, customerUserName);
			}
			break;
		case R.id.play_img:
			// Does nothing until the detail has loaded.
			if(dr != null && dr.getDreamService() != null){
				String shortFile = fileExist(dr.getDreamService());
				String playPath = "";
				if(StringUtils.isNotNull(shortFile)){
					 playPath = (FileUtils.getSDPath()
			                + "/" + Constant.warmFile + "/"
			                + Constant.dreamVoice + "/" + shortFile);
				}else{
					playPath = (WebImplement.BASE_URL + dr.getDreamService().getContent());
				}
				// With isPlaying false the path is sent to play(), otherwise pause() is sent; the
				// icon changes only when the service broadcasts back.
				if(!isPlaying){
					play(playPath);
				}else{
					pause();
				}
			}else{
				return;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking for the analytics library, paired with the call in onPause.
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
		// Playback is stopped before the receiver is removed; any exception, such as removing a
		// receiver that was never registered, is caught and printed.
		try{
			stopVoice();
			unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
