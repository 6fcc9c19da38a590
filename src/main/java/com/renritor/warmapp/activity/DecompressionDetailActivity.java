/*
 * Shows one decompression audio item passed in as a serialized extra, and drives its playback and
 * download only through broadcasts, never by direct calls. Play, pause and seek taps send service
 * actions. The inner receiver listens for detail_* playback events and download_progress events,
 * and updates the play button, seek bar, times and progress text. The path field is the shared
 * key: it starts as a remote URL, becomes a local file path once the audio is on the SD card, and
 * is compared with the path in each event so that events for other items are ignored. Download
 * first fetches the remote size on a worker thread, then the handler shows a confirm dialog.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.DownLoadAudioConfirmDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.Decompression;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DecompressionDetailActivity extends Activity implements View.OnClickListener{
	private Context context;
	private CustomProgressDialog progressDialog;
	private LinearLayout backLL,shareLL;
	private TextView centerTitle,current,duration,progressTV,desc;
	private ImageView image,playButton,shareButton;
	private ImageView downLoadButton;
	private SeekBar seekBar;
	private Intent intent;
	private Decompression dp;
	/**
	 * Audio location used both to start playback and as the key matched against broadcasts and
	 * stored preferences; it holds a remote URL or a local file path, see onCreate and the
	 * download_progress branch.
	 */
	private String path;
	private String id;
	private MyReceiver receiver;
	/**
	 * Set only by the receiver: true after a detail_play_audio event for this path, false after
	 * pause, stop or finish; it decides whether the play button sends play or pause.
	 */
	private boolean isPlaying=false;
	/**
	 * Read from the autoPlay extra; when true, onCreate clicks the play button itself once the
	 * views and path are ready.
	 */
	private boolean autoPlay=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		progressDialog=AppUtils.createDialog(context);
		intent=getIntent();
		if(intent!=null){
			autoPlay=intent.getBooleanExtra("autoPlay", false);
			Bundle bundle=intent.getBundleExtra("bundle");
			if(bundle!=null){
				dp=(Decompression) bundle.getSerializable("dp");
			}
		}
		// Registered for the whole life of the activity and removed in onDestroy, so playback and
		// download events keep updating the views even while it is paused.
		if(receiver==null){
			receiver=new MyReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction(Constant.detail_play_prepare);
			filter.addAction(Constant.detail_play_audio);
			filter.addAction(Constant.detail_pause_audio);
			filter.addAction(Constant.detail_stop_audio);
			filter.addAction(Constant.detail_play_finish);
			filter.addAction(Constant.download_progress);
			registerReceiver(receiver, filter);
		}
		setContentView(R.layout.decompression_detail);
		backLL=(LinearLayout) findViewById(R.id.back_ll);
		shareLL=(LinearLayout) findViewById(R.id.share_LL);
		centerTitle=(TextView) findViewById(R.id.center_title);
		image=(ImageView) findViewById(R.id.image);
		current=(TextView) findViewById(R.id.current);
		duration=(TextView) findViewById(R.id.duration);
		seekBar=(SeekBar) findViewById(R.id.seek_bar);
		playButton=(ImageView) findViewById(R.id.play_button);
		downLoadButton=(ImageView)findViewById(R.id.down_load_button);
		progressTV=(TextView) findViewById(R.id.progress_tv);
		shareButton=(ImageView)findViewById(R.id.share_button);
		desc=(TextView)findViewById(R.id.desc);
		backLL.setOnClickListener(this);
		playButton.setOnClickListener(this);
		downLoadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		if(dp!=null){
			// A content value already starting with http is used as is; otherwise it is treated as
			// a relative path and joined to BASE_URL.
			if(dp.getContent()!=null&&dp.getContent().startsWith("http")){
				path=dp.getContent();
			}else{
				path=WebImplement.BASE_URL+dp.getContent();
			}
			id=dp.getId()+"";
			centerTitle.setText(dp.getTitle());
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+dp.getImage(), image);
			desc.setText(dp.getSummary());
		}
		// When the file is already downloaded, the download button is locked in its finished state
		// and path switches to the local copy in the app's audio folder, named by the URL's file
		// name, so playback reads from disk.
		if(FileUtils.audioIsExit(id,path)){
			progressTV.setVisibility(View.GONE);
			downLoadButton.setEnabled(false);
			downLoadButton.setImageResource(R.drawable.audio_download_finish_img);
			path=FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.decompressionAudio+"/"+FileUtils.getFileName(path);
		}
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only user drags are forwarded, because the receiver's own setProgress calls also
				// fire this listener, with fromUser false.
				if(fromUser){
					Intent intent=new Intent();
					intent.setAction(Constant.service_seek_to);
					intent.putExtra("progress", seekBar.getProgress());
					sendBroadcast(intent);
					// Progress is in milliseconds, so wrapping it in a Date and formatting it as
					// mm:ss gives the position, e.g. 95000 becomes 01:35.
					current.setText(DateUtils.parseString(new Date(seekBar.getProgress()),"mm:ss"));
				}
			
			}
		});
		
		// performClick runs the play branch of onClick; since isPlaying starts false, this sends a
		// play request.
		if(autoPlay){
			playButton.performClick();
		}
		
	}
	
	/**
	 * Reports a play event with the item title as a JSON property; any exception is printed and
	 * swallowed, so reporting cannot interrupt the click that called it.
	 */
	private void zhugePlay(String name){
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("音频名称", name);
			AppUtils.zhugeCount("decomperssionListPlay", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void zhugeDownLoad(String name){
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("音频名称", name);
			AppUtils.zhugeCount("reliefAudioDownload", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		case R.id.back_ll:
			finish();
			break;
		case R.id.play_button:
			// Without an item nothing happens. The service chooses what to play from the path and
			// id extras; the serialized item travels with them in the bundle.
			if(dp!=null){
				if(!isPlaying){
					Intent intent=new Intent();
					intent.setAction(Constant.service_play_audio);
					Bundle bundle=new Bundle();
					bundle.putSerializable("dp", dp);
					intent.putExtra("bundle", bundle);
					intent.putExtra("path", path);
					intent.putExtra("id", dp.getId());
					sendBroadcast(intent);
					if(dp!=null){
						Map<String, String> map = new HashMap<String, String>();
						map.put("name",dp.getTitle());
						MobclickAgent.onEvent(context, "decomperssionDetailPlay", map);
						zhugePlay(dp.getTitle());
					}
				}else{
					Intent intent=new Intent();
					intent.setAction(Constant.service_pause_audio);
					sendBroadcast(intent);
				}
			}
			break;
		case R.id.down_load_button:
			// The progress dialog stays up until the handler receives either the size result or
			// code 200 from MyThread.
			progressDialog.show();
			new MyThread(path).start();
			break;
		case R.id.share_button:
			Intent intent=new Intent(context,ShareDialog.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("dp", dp);
			intent.putExtra("bundle", bundle);
			intent.putExtra("shareFlag", 5);
			startActivity(intent);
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
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	/**
	 * Runs on the main thread, so it can update the views directly; each branch handles one
	 * action.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				// While the service prepares audio, play and seek are disabled, so no second
				// request or seek goes out mid-prepare.
				if(Constant.detail_play_prepare.equals(intent.getAction())){
					playButton.setEnabled(false);
					seekBar.setEnabled(false);
					playButton.setImageResource(R.drawable.play_pedding_img);
				}else if(Constant.detail_play_audio.equals(intent.getAction())){
					playButton.setEnabled(true);
					seekBar.setEnabled(true);
					// Controls are re-enabled for any play event, but progress is applied only
					// when the path the service stored as current equals this screen's path.
					String currentPath=FileUtils.getMessage(WarmApplication.spf1, Constant.audioPath);
					if(currentPath.equals(path)){
						isPlaying=true;
						playButton.setImageResource(R.drawable.pause_img1);
						// The max is set before the progress, because setProgress clamps to the
						// current max.
						seekBar.setMax(intent.getIntExtra("duration", 0));
						current.setText(DateUtils.parseString(new Date(intent.getIntExtra("current", 0)),"mm:ss"));
						duration.setText(DateUtils.parseString(new Date(intent.getIntExtra("duration", 0)),"mm:ss"));
						seekBar.setProgress(intent.getIntExtra("current", 0));
					}
				}else if(Constant.detail_pause_audio.equals(intent.getAction())){
					isPlaying=false;
					playButton.setImageResource(R.drawable.play_img1);
				}else if(Constant.detail_stop_audio.equals(intent.getAction())){
					isPlaying=false;
					playButton.setImageResource(R.drawable.play_img1);
					seekBar.setProgress(0);
					current.setText("00:00");
					duration.setText("00:00");
				}else if(Constant.detail_play_finish.equals(intent.getAction())){
					isPlaying=false;
					playButton.setImageResource(R.drawable.play_img1);
					seekBar.setProgress(0);
					current.setText("00:00");
				}else if(Constant.download_progress.equals(intent.getAction())){
					String currentPath=intent.getStringExtra("currentPath");
					String index=intent.getStringExtra("index");
					intent.getStringExtra("id");
					// Pattern 0 rounds the percent to a whole number, e.g. an index of 45.6 shows
					// as 46%.
					DecimalFormat df=new DecimalFormat("0");
					String sdPath=intent.getStringExtra("sdPath");
					String progress=df.format(Float.parseFloat(index));
					if(currentPath.equals(path)){
						progressTV.setVisibility(View.VISIBLE);
						downLoadButton.setVisibility(View.GONE);
						// Completion is recognised only by the exact string 100.0; path then
						// switches to sdPath, so later plays use the downloaded file, and the
						// button is locked as finished.
						if("100.0".equals(index)){
							path=sdPath;
							progressTV.setVisibility(View.GONE);
							downLoadButton.setImageResource(R.drawable.audio_download_finish_img);
							downLoadButton.setVisibility(View.VISIBLE);
							downLoadButton.setEnabled(false);
						}else{
							progressTV.setText(progress+"%");
						}
					}
					
				}
			}
		}
		
	}
	
	/**
	 * The what code for a successful size lookup; the handler ignores every other code except 200.
	 */
	private final int getSizeSuccess=1;
	 
	 /**
	  * Created on the activity's main thread, so the messages from MyThread are handled where the
	  * dialogs and views can be touched.
	  */
	 Handler handler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			 switch(msg.what){
			 case getSizeSuccess:
				 // The size is the Content-Length read by MyThread, which is -1 when the server
				 // sends none.
				 int size = (Integer) msg.obj;
				 if (dp!=null) {
					 DownLoadAudioConfirmDialog dialog = new DownLoadAudioConfirmDialog(
							 context,
							 R.style.shareDialog, FormetFileSize(size),
							 progressTV, downLoadButton,path,id,dp.getTitle());
					 // The dialog is shown only while the activity is not finishing; in that case
					 // the progress dialog is also left alone.
					 if (!isFinishing()) {
						 progressDialog.dismiss();
						 dialog.show();
					 }
				 }
					 break;
				 // 200 is the code MyThread sends when there is no network or the size request fails.
				 case 200:
					if (!isFinishing())
						progressDialog.dismiss();
					StringUtils.makeText(context,context.getResources().getString(R.string.no_net));
					break;
			 }
		}
	 };
	 
		/**
		 * 对文件大小进行处理
		 * 
		 * @param length 未处理的文件长度
		 * 
		 * @return string
		 * */
		public String FormetFileSize(long length) {
			// Picks the largest unit that keeps the value under 1024 and formats it with two
			// decimals, e.g. 1536 gives 1.50K and 5242880 gives 5.00M; the #.00 pattern drops the
			// leading zero, so 0 gives .00B.
			DecimalFormat df=new DecimalFormat("#.00");
			String fileSizeString="";
			if(length<1024){
				fileSizeString=df.format((double)length)+"B";
			}else if(length<1048576){
				fileSizeString=df.format((double)length/1024)+"K";
			}else if(length<1073741824){
				fileSizeString=df.format((double)length/1048576)+"M";
			}else{
				fileSizeString=df.format((double)length/1073741824)+"G";
			}
			return fileSizeString;
		}
		 
		/**
		 * 后台获取文件大小的线程 MyThread
		 */
		class MyThread extends Thread {
			/**
			 * A copy of the path taken at click time; later changes to the activity's path do not
			 * affect this request.
			 */
			private String path;
			public MyThread(String path) {
				this.path = path;
			}
			@Override
			public void run() {
				// 先判断有没有网，其网络连接状态
				if (NetUtils.checkNetworkConnection(context)) {
					try {
						// Opening the connection and reading the length makes the request on this
						// worker thread; any failure, including a malformed path, is reported as
						// code 200.
						URL url = new URL(path);
						URLConnection conn = url.openConnection();
						int size = conn.getContentLength();
						Message msg=new Message();
						msg.what=getSizeSuccess;
						msg.obj=size;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(200);
					}
				} else {
					handler.sendEmptyMessage(200);
				}
			}
		}
		
}
