/*
 * Shows a gift banner: showGift fills in the gift image, sender photo and thanks text, then slides
 * the banner in. When that animation ends, a second animation plays on the gift image and hiding
 * is scheduled 2000 ms later. The timer task runs off the UI thread, so it only posts a message,
 * and the handler sets the banner to GONE on its own thread.
 */
package com.renritor.warmapp.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.Gift;
import com.renritor.warmapp.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播礼物控制类
 */
public class LiveGiftControl {

	private Context context;

	private FrameLayout giftFL;
	private TextView giftTV;
	private ImageView userPhoto;
	private ImageView giftImage;

	private final int hideGiftFL = 1;
	private HideGiftFLTask hideGiftFLTask;

	public LiveGiftControl(Context context, FrameLayout giftFL,
			ImageView userPhoto, TextView giftTV, ImageView giftImage) {
		this.context = context;
		this.giftFL = giftFL;
		this.giftTV = giftTV;
		this.userPhoto = userPhoto;
		this.giftImage = giftImage;
	}

	/**
	 * Created during field initialisation, so it uses the Looper of the thread that constructs
	 * this object; that thread must have one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case hideGiftFL:
				giftFL.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	public void showGift(Gift gift) {

		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();

		// Image paths from Gift are relative and are joined to WebImplement.BASE_URL.
		ImageLoader.getInstance().displayImage(
				WebImplement.BASE_URL + gift.getImg(), giftImage);
		ImageLoader.getInstance().displayImage(
				WebImplement.BASE_URL + gift.getCreatorPhoto(), userPhoto);
		giftTV.setText("感谢" + gift.getCreator() + "送出的一个"
				+ gift.getTitle());

		Animation giftFLIn = AnimationUtils.loadAnimation(context,
				R.anim.live_gift_in);
		giftFL.startAnimation(giftFLIn);
		giftFL.setVisibility(View.VISIBLE);

		final Animation giftShowAnimation = AnimationUtils.loadAnimation(
				context, R.anim.live_gift);
		giftFLIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				giftImage.startAnimation(giftShowAnimation);
				// 定时任务,2秒后隐藏整体布局
				Timer timer11 = new Timer();
				// The field holds only the latest hide task, and the previous one goes to
				// AppUtils.releaseTask before being replaced. Each end of the in-animation also
				// creates a new Timer.
				AppUtils.releaseTask(hideGiftFLTask);
				hideGiftFLTask = new HideGiftFLTask();
				timer11.schedule(hideGiftFLTask, 2000);
			}
		});
	}

	class HideGiftFLTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(hideGiftFL);
		}
	}

}
