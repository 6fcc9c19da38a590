/*
 * Wraps a TXLivePlayer bound to a TXCloudVideoView and overlays a cover image, info text, a
 * controller panel and start and reset buttons. initVieo stores the URL and cover before the first
 * play. startVideo either starts the MP4 from the beginning or resumes, depending on isPause, and
 * tapping the video pauses. The disconnect and end player events show the stopped overlay. isStart
 * gates both initVieo and pauseVideo, and onDestroy releases the player.
 */
package com.renritor.warmapp.wight;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVideoControllerView extends LinearLayout implements ITXLivePlayListener {

	private Context context;
	private TXLivePlayer videoPlayer;
	private TXCloudVideoView txVideoView;
	private String vodUrl;
	//是否暂停
	private boolean isPause = false;
	//是否点击播放，判断是否初始化视频信息
	private boolean isStart = false;
	private TextView tvVideoInfo;
	private RelativeLayout rlVideoController;
	private ImageView imgCoverView;
	private RelativeLayout rlVideoReset;
	private RelativeLayout rlVideoStart;

	public TXVideoControllerView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TXVideoControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public TXVideoControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * True from the first pause until the reset button clears it.
	 */
	public boolean getPlearStatus(){
		return isPause;
	}
	/**
	 * Every constructor calls this, so the player is bound to txVideoView as soon as the view
	 * exists.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_tx_video_conrtoller, this);
		txVideoView = (TXCloudVideoView) findViewById(R.id.txVideoView);
		txVideoView.setVisibility(View.VISIBLE);
		videoPlayer = new TXLivePlayer(context);
		videoPlayer.setPlayerView(txVideoView);
		tvVideoInfo = (TextView) findViewById(R.id.tvVideoInfo);
		imgCoverView = (ImageView) findViewById(R.id.imgCoverView);
		rlVideoController = (RelativeLayout) findViewById(R.id.rlVideoController);
		rlVideoReset = (RelativeLayout) findViewById(R.id.rlVideoReset);
		rlVideoStart = (RelativeLayout) findViewById(R.id.rlVideoStart);
		rlVideoReset.setOnClickListener(myClick);
		txVideoView.setOnClickListener(myClick);
		rlVideoStart.setOnClickListener(myClick);
	}
	/**
	 * Reset clears isPause, so startVideo plays again from the start. The start button keeps the
	 * flag, so after a pause it resumes.
	 */
	private View.OnClickListener myClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.rlVideoReset:
					isPause = false;
					startVideo();
					break;
				case R.id.rlVideoStart:
					startVideo();
					break;
				case R.id.txVideoView:
					pauseVideo();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * context is cast to Activity, so the view must live in one, and the call is ignored once
	 * playback has started. The cover is loaded from BASE_URL plus cover. When
	 * StringUtils.isNotNull(cover) holds, it is requested again with the bare cover string on the
	 * same view.
	 */
	public void initVieo(String url, String cover) {
		if (context == null || ((Activity) context).isFinishing()) return;
		if (videoPlayer != null &&!isStart) {
			vodUrl = url;
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + cover, imgCoverView);
			videoPlayer.setPlayListener(this);
			if (StringUtils.isNotNull(cover)) {
				ImageLoader.getInstance().displayImage(cover, imgCoverView);
			}
			if (!isPause) {
				rlVideoController.setVisibility(View.VISIBLE);
				rlVideoReset.setVisibility(View.GONE);
			} else {
				txVideoView.setVisibility(View.VISIBLE);
				rlVideoController.setVisibility(View.VISIBLE);
				rlVideoStart.setVisibility(View.VISIBLE);
				tvVideoInfo.setVisibility(View.VISIBLE);
				rlVideoReset.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * isPause is not cleared here, so after a pause every later start tap calls resume until reset
	 * clears it.
	 */
	public void startVideo(){
		if (context == null || ((Activity) context).isFinishing()) return;
		if(videoPlayer!=null){
			isStart = true;
			if (!isPause) videoPlayer.startPlay(vodUrl, TXLivePlayer.PLAY_TYPE_VOD_MP4);
			else videoPlayer.resume();
			txVideoView.setVisibility(View.VISIBLE);
			rlVideoStart.setVisibility(View.VISIBLE);
			imgCoverView.setVisibility(View.GONE);
			rlVideoController.setVisibility(View.GONE);
			tvVideoInfo.setVisibility(View.GONE);
			rlVideoReset.setVisibility(View.GONE);
		}
	}
	/**
	 * Does nothing before the first startVideo.
	 */
	public void pauseVideo(){
		if (isStart&&videoPlayer!=null) {
			isPause = true;
			videoPlayer.pause();
			txVideoView.setVisibility(View.VISIBLE);
			rlVideoController.setVisibility(View.VISIBLE);
			rlVideoStart.setVisibility(View.VISIBLE);
			tvVideoInfo.setVisibility(View.VISIBLE);
			rlVideoReset.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Changes only the overlay: playback is not stopped and isPause is kept, so the visible reset
	 * button is the way back to startPlay.
	 */
	public void videoStop(){
		if (videoPlayer != null) {
			txVideoView.setVisibility(View.VISIBLE);
			rlVideoController.setVisibility(View.VISIBLE);
			tvVideoInfo.setVisibility(View.VISIBLE);
			rlVideoStart.setVisibility(View.GONE);
			rlVideoReset.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Nulling the player makes later calls skip their player work through their null checks.
	 */
	public void onDestroy() {
		txVideoView.onDestroy();
		if (videoPlayer != null) {
			videoPlayer.stopPlay(true);
			videoPlayer = null;
		}
	}


	//**************TXLivePlayer接口回调*****************//
	@Override
	public void onPlayEvent(int event, Bundle param) {
		// Only the disconnect and end events change the view, both through videoStop.
		switch (event) {
			//网络断开
			case -2301:
				videoStop();
				break;
			//视频播放结束
			case 2006:
				videoStop();
				break;
			//视频开始播放
			case 2004:
				break;
			//视频播放进度
			case 2005:
				int progress = param.getInt("EVT_PLAY_PROGRESS");
				int duration = param.getInt("EVT_PLAY_DURATION");
				break;
		}
	}

	@Override
	public void onNetStatus(Bundle bundle) {

	}
}
