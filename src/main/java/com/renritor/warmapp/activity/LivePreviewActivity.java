/*
 * Shows a preview page for one live broadcast passed in the launching Intent, and lets the viewer
 * follow the host, subscribe, share, buy a paid broadcast or, as the owner, start broadcasting.
 * Background Runnables make the web calls and report through message codes posted to the
 * main-thread Handler, which is the only place views are changed. INFO_UPDATE fills the page from
 * the live object, then starts a one-second Timer that counts down to the start time and enables
 * the start button in the last 15 minutes. Buying goes through PaymentActivity; a successful
 * result refetches the preview, which may forward straight into the broadcast.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.LiveHomeAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播预告界面
 */
public class LivePreviewActivity extends Activity{

	private ImageView imgLivePreview;

	private TextView tvLivePreviewInfo;

	private TextView tvLiveStartTime;

	private RelativeLayout rlLiveInfo;

	private ImageView imgLiveInfoHead;

	private TextView tvLiveInfoName;

	private TextView tvLiveInfoLevel;

	private TextView tvLivePreviewIntroduction;

	private TextView tvLiveInfoFollow;

	private TextView tvLiveCountdown;

	private TextView tvPreviewStartLive;

	private LinearLayout back_ll;

	private TextView center_title;

	private LinearLayout share_LL;
	
	private LinearLayout llNoData;
	
	private TextView tvNoData;
	
	private Button btnReload;
	
	private LinearLayout llSubscribeLayout;
	
	private TextView tvPreviewSubscribe;
	
	private TextView tvPreviewShare;
	
	/**
	 * Set from the Intent in onCreate and replaced as a whole by each successful preview refetch;
	 * nearly every view and request reads from it.
	 */
	private Live live;

	/**
	 * Whether the start button is currently enabled, so the countdown tick only restyles it when
	 * the 15-minute threshold is crossed.
	 */
	private boolean isStartLive = false;

	/**
	 * Owners get the start button and no follow, fee or status views; other viewers get the
	 * opposite.
	 */
	private boolean isOwner = false;
	
	/**
	 * The start and end times from the server must match this pattern or the countdown is skipped.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Host profile fetched in the background; the Handler reads it only after GET_USER_SUCCESS,
	 * that is only when it is non-null.
	 */
	private User user;
	
	private TextView tvFeeLivePrice;
	
	private TextView tvFeeLiveSalePrice;

	private Button btnLiveFeeBought;

	private Button btnLiveFeeBuy;

	private ImageView imgSure;

	private RelativeLayout imgSureLayout;

	/**
	 * Buying is refused until this is true; it starts true only when the broadcast is already
	 * bought with days remaining.
	 */
	private boolean isSureAgreement = false;

	private TextView tvAgreement;

	//只能见过购买查看预告

	private TextView tvOnlyBuy;

	//直播已开始

	private TextView tvLiveAlreadyStart;
	
	private TextView tvLiveVailDay;

	private RelativeLayout rlLiveFeeBuyLayout;

	private RelativeLayout layoutLiveFeeBuyFell;

	private RelativeLayout rlSureLayout;

	private RelativeLayout rlTextCountdown;
	
	/**
	 * Created once by initCountdown and cancelled when the countdown goes negative or the activity
	 * is destroyed.
	 */
	private Timer timer;
	
	private TimerTask tt;
	
	/**
	 * Seconds left until the start time; the timer thread decrements it and the Handler reads it
	 * on each TIME_UPDATE.
	 */
	private int downSecond = 0;

	// 设置时间
	private static final int TIME_UPDATE = 1;
	//直播信息更新
	private static final int INFO_UPDATE = 2;
	//接口返回值为null
	private static final int NO_DATE_RESULT = 3;
	//获取用户信息成功
	private static final int GET_USER_SUCCESS = 4;
	//预约成功
	private static final int SUBSCRIBE_SUCCESS = 5;
	//预约失败
	private static final int SUBSCRIBE_FAIL = 6;
	//获取数据失败
	private static final int NO_NET_FAIL = 7;
	//获取预约状态成功
	private static final int GET_SUBSCRIBE_SUCCESS=8;
	//获取直播订单成功
	private static final int GET_ORDER_SUCCESS = 9;
	//无网络
	private static final int TIME_OUT = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_preview);
		// The live extra must be present: initView and the subscribe-status request both
		// dereference it.
		live = (Live)getIntent().getSerializableExtra("live");
		isOwner = getIntent().getBooleanExtra("isOwner", false);
		initView();
		// Subscription state is fetched for every viewer, including the owner, and arrives as
		// GET_SUBSCRIBE_SUCCESS.
		new Thread(getSubscribeStatusRunnable).start();
	}
	

	private void initView() {
		 imgLivePreview = (ImageView)findViewById(R.id.imgLivePreview);

		 tvLivePreviewInfo = (TextView)findViewById(R.id.tvLivePreviewInfo);

		 tvLiveStartTime = (TextView)findViewById(R.id.tvLiveStartTime);

		 rlLiveInfo = (RelativeLayout)findViewById(R.id.rlLiveInfo);

		 imgLiveInfoHead = (ImageView)findViewById(R.id.imgLiveInfoHead);

		 tvLiveInfoName = (TextView)findViewById(R.id.tvLiveInfoName);

		 tvLiveInfoLevel = (TextView)findViewById(R.id.tvLiveInfoLevel);

		 tvLivePreviewIntroduction = (TextView)findViewById(R.id.tvLivePreviewIntroduction);

		 // Lets a long description scroll inside its fixed-height TextView.
		 tvLivePreviewIntroduction.setMovementMethod(ScrollingMovementMethod.getInstance());

		 tvLiveInfoFollow = (TextView)findViewById(R.id.tvLiveInfoFollow);

		 tvLiveCountdown = (TextView)findViewById(R.id.tvLiveCountdown);

		 tvPreviewStartLive = (TextView)findViewById(R.id.tvPreviewStartLive);

		 back_ll = (LinearLayout)findViewById(R.id.back_ll);

		 center_title = (TextView)findViewById(R.id.center_title);

		 share_LL = (LinearLayout)findViewById(R.id.share_LL);

		 llNoData = (LinearLayout)findViewById(R.id.llNoData);

		 tvNoData = (TextView)findViewById(R.id.tvNoData);

		 btnReload = (Button)findViewById(R.id.btnReload);

		 llSubscribeLayout = (LinearLayout)findViewById(R.id.llSubscribeLayout);

		 tvPreviewSubscribe = (TextView)findViewById(R.id.tvPreviewSubscribe);

		 tvPreviewShare = (TextView)findViewById(R.id.tvPreviewShare);

		 tvFeeLivePrice = (TextView)findViewById(R.id.tvFeeLivePrice);

		 tvFeeLiveSalePrice = (TextView)findViewById(R.id.tvFeeLiveSalePrice);

		 btnLiveFeeBought = (Button)findViewById(R.id.btnLiveFeeBought);

		 btnLiveFeeBuy = (Button)findViewById(R.id.btnLiveFeeBuy);

		 imgSure = (ImageView)findViewById(R.id.imgSure);

		 imgSureLayout = (RelativeLayout)findViewById(R.id.imgSureLayout);

		 tvAgreement = (TextView)findViewById(R.id.tvAgreement);

		 tvOnlyBuy = (TextView)findViewById(R.id.tvOnlyBuy);

		 tvLiveAlreadyStart = (TextView)findViewById(R.id.tvLiveAlreadyStart);
		
		 tvLiveVailDay = (TextView)findViewById(R.id.tvLiveVailDay);

		 rlLiveFeeBuyLayout = (RelativeLayout)findViewById(R.id.rlLiveFeeBuyLayout);

		 layoutLiveFeeBuyFell = (RelativeLayout)findViewById(R.id.layoutLiveFeeBuyFell);

		 rlSureLayout = (RelativeLayout)findViewById(R.id.rlSureLayout);

		 rlTextCountdown = (RelativeLayout)findViewById(R.id.rlTextCountdown);

		share_LL.setOnClickListener(myClick);
		
		back_ll.setOnClickListener(myClick);
		
		tvPreviewStartLive.setOnClickListener(myClick);
		
		rlLiveInfo.setOnClickListener(myClick);
		
		tvLiveInfoFollow.setOnClickListener(myClick);
		
		btnReload.setOnClickListener(myClick);
		
		tvPreviewSubscribe.setOnClickListener(myClick);

		tvPreviewShare.setOnClickListener(myClick);
		
		btnLiveFeeBuy.setOnClickListener(myClick);

		btnLiveFeeBought.setOnClickListener(myClick);

		imgSureLayout.setOnClickListener(myClick);

		tvAgreement.setOnClickListener(myClick);
		// Must run after all views are bound, because it can post INFO_UPDATE at once.
		getLiveInfo();
	}

	/**
	 * 初始化收费相关信息
	 */
	private void initFeeView(){
		// Non-owners see the price block only for paid broadcasts (isFee 1), followed by a status
		// label chosen from the type and status.
		if(!isOwner) {
			if (live.getIsFee() == 1) {
				tvFeeLivePrice.setText(getResources().getString(R.string.live_fee_price) + live.getPrice());
				// The original price is struck through so the sale price below it reads as the
				// price actually charged.
				tvFeeLivePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tvFeeLiveSalePrice.setText(getResources().getString(R.string.live_fee_sale_price) + live.getSalePrice());
				rlSureLayout.setVisibility(View.VISIBLE);
				tvLiveVailDay.setText(live.getValidDays()+"天");
				// Counts as bought only with hasBuy 1 and more than zero remaining days; a null or
				// zero remaining count shows the buy button again.
				if (live.getHasBuy()==1&&live.getRemainingDays()!=null&&live.getRemainingDays()>0) {
					imgSure.setImageResource(R.drawable.explain_dream_no_point_selected);
					btnLiveFeeBought.setVisibility(View.VISIBLE);
					btnLiveFeeBuy.setVisibility(View.GONE);
					isSureAgreement = true;
					tvOnlyBuy.setVisibility(View.GONE);
				} else {
					imgSure.setImageResource(R.drawable.explain_dream_no_point_nomal);
					btnLiveFeeBought.setVisibility(View.GONE);
					btnLiveFeeBuy.setVisibility(View.VISIBLE);
					isSureAgreement = false;
					tvOnlyBuy.setVisibility(View.VISIBLE);
				}
			} else {
				tvOnlyBuy.setVisibility(View.GONE);
				tvLiveAlreadyStart.setVisibility(View.GONE);
				rlLiveFeeBuyLayout.setVisibility(View.GONE);
				layoutLiveFeeBuyFell.setVisibility(View.GONE);
			}

			// Type live with status 1 shows the started label, any other live status hides it, and
			// every non-live type is labelled as playback.
			if (live.getType().equals("live")) {
				if(live.getStatus().equals("1")){
					WLOG.d("直播中");
					tvLiveAlreadyStart.setText(getResources().getString(R.string.live_status_started));
					tvLiveAlreadyStart.setVisibility(View.VISIBLE);
				} else{
					WLOG.d("预告");
					tvLiveAlreadyStart.setText("");
					tvLiveAlreadyStart.setVisibility(View.GONE);
				}
			}else{
				WLOG.d("回放");
				tvLiveAlreadyStart.setVisibility(View.VISIBLE);
				tvLiveAlreadyStart.setText(getResources().getString(R.string.live_status_playback));
			}
		}else{
			// Owners get no fee or status views at all.
			tvOnlyBuy.setVisibility(View.GONE);
			tvLiveAlreadyStart.setVisibility(View.GONE);
			rlLiveFeeBuyLayout.setVisibility(View.GONE);
			layoutLiveFeeBuyFell.setVisibility(View.GONE);
		}

	
	}
	
	/**
	 * 获取直播信息
	 */
	private void getLiveInfo(){		
		// Non-owners need the host profile so the follow button can show the current follow state.
		if (!isOwner) {			
			new Thread(getOtherInfoRunnable).start();					
		}
		
		// A live object that already carries a name is shown as is; one without a name is fetched
		// in full first.
		if (live.getName() != null && !live.getName().equals("")) {
			// 直播信息不为空直接直接显示
			handler.sendEmptyMessage(INFO_UPDATE);
		} else {
			new Thread(getLivePreciewInfoRunnable).start();
		}
		if (isOwner) {
			tvPreviewStartLive.setVisibility(View.VISIBLE);
			tvLiveInfoFollow.setVisibility(View.GONE);
		} else {
			tvPreviewStartLive.setVisibility(View.GONE);
		}
	
	}




	/**
	 * 分享
	 */
	private void showShareDialog(){
		Intent intent = new Intent(LivePreviewActivity.this, ShareDialog.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("live", live);
		intent.putExtra("bundle", bundle); //分享直播传递数据
		// Tells ShareDialog that the bundle holds a live broadcast.
		intent.putExtra("shareFlag", 9);
		startActivity(intent);
	}
	
	/**
	 * When not logged in, opens the login screen and returns false, so the caller drops the action
	 * and the user has to tap again after logging in.
	 */
	private boolean isLogin(){
		boolean isLogin = false;
		if(AppUtils.isLogin()){
			isLogin = true;
		}else{
			startActivity(new Intent(this, LoginActivity.class));
		}
		return isLogin;
	}
	
	private void initCountdown(long endTime){
		// Example: a start time 600 seconds ahead gives 600; the first tick runs at once, so the
		// first text shown is 00:09:59.
		downSecond = (int) ((endTime - System.currentTimeMillis())/1000);
		// Only the first call creates the timer; later calls just move downSecond, and the running
		// task keeps decrementing it.
		if (timer == null) {
			timer = new Timer();
			tt = new TimerTask() {	 
			    @Override
			    public void run() {
			    	--downSecond;
					handler.sendEmptyMessage(TIME_UPDATE);		    	
			    }
			};	
			// The task runs on the timer's own thread, so it only posts TIME_UPDATE and leaves the
			// view updates to the Handler.
			timer.schedule(tt, 0, 1000);
		}
	}

	
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener myClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_LL:
				showShareDialog();
				break;
			case R.id.back_ll:
				finish();
				break;
			// Hands the live object to LiveActivity and closes this preview, so Back does not
			// return here.
			case R.id.tvPreviewStartLive:
				Intent intent=new Intent(LivePreviewActivity.this,LiveActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("live", live);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();
				break;
			case R.id.rlLiveInfo:
				AppUtils.goToHomeActivity(LivePreviewActivity.this, live.getUsername());
				break;
			case R.id.tvLiveInfoFollow:
				// Follow only calls the server; the button text changes after the profile is
				// fetched again.
				if (isLogin()) {					
					new Thread(followCurrentUserRunnable).start();					
				}
				break;
			case R.id.btnLiveFeeBuy:
				if(isLogin()){
					// The agreement must be ticked before an order is requested; the order then
					// comes back as GET_ORDER_SUCCESS.
					if (isSureAgreement) {
						new Thread(getLiveOrder).start();
					}else {
						Toast.makeText(LivePreviewActivity.this, "请您阅读并许可直播相关协议!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Toggles the agreement flag and swaps the checkbox image to match.
			case R.id.imgSureLayout:
				if(isSureAgreement){
					imgSure.setImageResource(R.drawable.explain_dream_no_point_nomal);
					isSureAgreement = !isSureAgreement;
				}else{
					imgSure.setImageResource(R.drawable.explain_dream_no_point_selected);
					isSureAgreement = !isSureAgreement;
				}
				break;
			case R.id.tvPreviewShare:
				showShareDialog();
				break;
			// Reload re-runs the full preview request that the no-data panel reports on.
			case R.id.btnReload:
				new Thread(getLivePreciewInfoRunnable).start();
				break;
			case R.id.tvPreviewSubscribe:
				if (isLogin()) {
					new Thread(subscribeRunnable).start();
				}
				break;
			// Opens the paid-broadcast agreement in a web view.
			case R.id.tvAgreement:
				Intent serviceintent = new Intent(LivePreviewActivity.this, WebviewActivity.class);
				serviceintent.putExtra("url", Constant.feeLiveAgreement);
				serviceintent.putExtra("title", "直播协议");
				startActivity(serviceintent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts; an OK result, such as a completed payment, refetches the
		// preview so the new purchase state takes effect.
		if (resultCode == RESULT_OK) {
			new Thread(getLivePreciewInfoRunnable).start();
		}
	}

	/**
	 * Created on the main thread with the activity, so every message below runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
		switch (msg.what) {
		// TIME_OUT and NO_DATE_RESULT show the full-page no-data panel with its reload button;
		// NO_NET_FAIL and SUBSCRIBE_FAIL only show a toast.
		case TIME_OUT:
			llNoData.setVisibility(View.VISIBLE);
			tvNoData.setText(getString(R.string.no_net));
			break;

		case NO_DATE_RESULT:
			llNoData.setVisibility(View.VISIBLE);
			tvNoData.setText(getString(R.string.error));
			break;
			
		case INFO_UPDATE:
			// Hides the no-data panel left by an earlier failed load.
			llNoData.setVisibility(View.GONE);
			
			tvLivePreviewIntroduction.setText(live.getDescr());			
			// Image fields are relative paths, so the base URL is put in front of them.
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+live.getImage(), imgLivePreview);
			
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+live.getPhoto(), imgLiveInfoHead);
			tvLiveInfoName.setText(live.getName());
			
			tvLiveInfoLevel.setText(live.getLevelTitle());
			// Experts (isExpert 1) get no level label.
			if(live.getIsExpert() == 1){
				tvLiveInfoLevel.setVisibility(View.GONE);
			}else {
				tvLiveInfoLevel.setVisibility(View.VISIBLE);
			}

			tvLivePreviewInfo.setText(live.getTitle());
			// A parse failure skips only the time and countdown part; the fee view below still
			// updates.
			try {
				Date startDate = sdf.parse(live.getLiveStartTime());
				Date endDate = sdf.parse(live.getLiveEndTime());
				tvLiveStartTime.setText(live.getLiveStartTime());
				if(live.getType().equals("playback")){
					rlTextCountdown.setVisibility(View.GONE);
				}else {
					// The broadcast counts as over only if its end time has passed and its status
					// is not 1; otherwise the countdown runs, and a negative count is hidden on
					// the first tick.
					if ((endDate.getTime() < System.currentTimeMillis()) && (!live.getStatus().equals("1"))) {
						tvLiveCountdown.setText(LivePreviewActivity.this.getResources().getString(R.string.preview_live_over));
						// setBackgroundResource can replace the view padding with the drawable's
						// padding, so the padding is saved first and set back after.
						int[] paddings = {tvPreviewStartLive.getPaddingLeft(), tvPreviewStartLive.getPaddingTop(), tvPreviewStartLive.getPaddingRight(), tvPreviewStartLive.getPaddingBottom()};
						tvPreviewStartLive.setBackgroundResource(R.drawable.btn_disable_border);
						tvPreviewStartLive.setEnabled(false);
						tvPreviewStartLive.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
					} else {
						initCountdown(startDate.getTime());
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Runs last so the fee and status views reflect the live object just shown.
			initFeeView();
			break;
			
		// Each tick redraws the time and checks whether the start button crosses the 15-minute
		// threshold.
		case TIME_UPDATE:
			tvLiveCountdown.setText(getCountdown(downSecond));
			// Once the start time has passed, the timer stops and the countdown row is hidden.
			if (downSecond < 0) {
				timer.cancel();
				rlTextCountdown.setVisibility(View.GONE);
			}
			// Above 900 seconds the start button is disabled; at 900 or fewer it is enabled.
			// Example: with 20 minutes left it turns on after 300 ticks.
			if(downSecond > 15*60){
				if(isStartLive){
					isStartLive = false;
					int[] paddings = {tvPreviewStartLive.getPaddingLeft(), tvPreviewStartLive.getPaddingTop(), tvPreviewStartLive.getPaddingRight(), tvPreviewStartLive.getPaddingBottom()};
					tvPreviewStartLive.setBackgroundResource(R.drawable.btn_disable_border);					
					tvPreviewStartLive.setEnabled(false);
					tvPreviewStartLive.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
				}
			} else {			
				if(!isStartLive){	
					isStartLive = true;
					int[] paddings = {tvPreviewStartLive.getPaddingLeft(), tvPreviewStartLive.getPaddingTop(), tvPreviewStartLive.getPaddingRight(), tvPreviewStartLive.getPaddingBottom()};
					tvPreviewStartLive.setBackgroundResource(R.drawable.recharge_first_border);					
					tvPreviewStartLive.setEnabled(true);
					tvPreviewStartLive.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);				
				}	
			}
			break;
			
		// Sets the follow button text to its cancel or follow label from the fetched profile.
		case GET_USER_SUCCESS:
			if (!isOwner) {
				if (user.isFollowedByCurrent()) {
					tvLiveInfoFollow.setText(getResources().getString(R.string.attention_cancel));
				}else{
					tvLiveInfoFollow.setText(getResources().getString(R.string.attention1));
				}
			}
			break;
		case SUBSCRIBE_SUCCESS:
			// The server's reply text is shown as the toast, and the status is fetched again so
			// the subscribe button matches.
			String subScribeResult=(String) msg.obj;
			new Thread(getSubscribeStatusRunnable).start();
			Toast.makeText(LivePreviewActivity.this, subScribeResult, Toast.LENGTH_SHORT).show();
			break;
		case SUBSCRIBE_FAIL:
			Toast.makeText(LivePreviewActivity.this, getResources().getString(R.string.request_fail_result_null), Toast.LENGTH_SHORT).show();
			break;
		case NO_NET_FAIL:
			Toast.makeText(LivePreviewActivity.this, getResources().getString(R.string.preview_no_net), Toast.LENGTH_SHORT).show();
			break;
		case GET_SUBSCRIBE_SUCCESS:
			String subscribeStatus=(String) msg.obj;
			// yes shows the filled button with the preview_no_subscribe text; no shows the
			// outlined subscribe button; any other reply leaves the button unchanged.
			if(subscribeStatus.equals("yes")){
				int[] paddings = {tvPreviewSubscribe.getPaddingLeft(), tvPreviewSubscribe.getPaddingTop(), tvPreviewSubscribe.getPaddingRight(), tvPreviewSubscribe.getPaddingBottom()};
				tvPreviewSubscribe.setText(getResources().getString(R.string.preview_no_subscribe));
				tvPreviewSubscribe.setBackgroundResource(R.drawable.btn_main_green_border);
				tvPreviewSubscribe.setTextColor(getResources().getColor(R.color.white));
				tvPreviewSubscribe.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
			}else if(subscribeStatus.equals("no")){
				int[] paddings = {tvPreviewSubscribe.getPaddingLeft(), tvPreviewSubscribe.getPaddingTop(), tvPreviewSubscribe.getPaddingRight(), tvPreviewSubscribe.getPaddingBottom()};
				tvPreviewSubscribe.setText(getResources().getString(R.string.preview_subscribe));
				tvPreviewSubscribe.setBackgroundResource(R.drawable.recharge_border);
				tvPreviewSubscribe.setTextColor(getResources().getColor(R.color.live_preview_text));
				tvPreviewSubscribe.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
			}

			break;
		// Opens payment with the order, the live object and status 5, using request code 1.
		case GET_ORDER_SUCCESS:
			ServiceOrder so = (ServiceOrder)msg.obj;
			Intent intent = new Intent(LivePreviewActivity.this, PaymentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("so", so);
			bundle.putSerializable("live",  live);
			bundle.putSerializable("status", 5);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		}
	};

	
	/**
	 * A null profile is reported the same way as no network.
	 */
	private Runnable getOtherInfoRunnable = new Runnable() {		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(LivePreviewActivity.this)) {
				user = WarmApplication.webInterface.getOtherInfo(live.getUsername());
				if (user != null) {
					handler.sendEmptyMessage(GET_USER_SUCCESS);
				}else{
					handler.sendEmptyMessage(NO_NET_FAIL);
				}
			} else {
				handler.sendEmptyMessage(NO_NET_FAIL);
			}
		}
	};
	
	private Runnable followCurrentUserRunnable = new Runnable() {		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(LivePreviewActivity.this)) {
				// The follow call's return value is not used; refetching the profile is what
				// updates the follow button.
				WarmApplication.webInterface.attention(live.getUsername());	
				new Thread(getOtherInfoRunnable).start();
			} else {
				handler.sendEmptyMessage(NO_NET_FAIL);
			}
		}
	};
	
	private Runnable subscribeRunnable = new Runnable() {		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(LivePreviewActivity.this)) {
				// The subscriber is the stored logged-in username; the host and the live id name
				// the broadcast.
				String username = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
				String result = WarmApplication.webInterface.subscribe(username,live.getUsername(),live.getId()+"");
				if (result!=null) {
					Message msg = new Message();
					msg.what = SUBSCRIBE_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(SUBSCRIBE_FAIL);
				}
			} else {
				handler.sendEmptyMessage(NO_NET_FAIL);
			}
		}
	};
	private Runnable getSubscribeStatusRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(LivePreviewActivity.this)) {
				// Failure here posts SUBSCRIBE_FAIL, so it shows the same toast as a failed
				// subscribe.
				String result = WarmApplication.webInterface.getSubscribeStatus(""+live.getId());
				if(result!=null){
					Message msg = new Message();
					msg.obj = result;
					msg.what = GET_SUBSCRIBE_SUCCESS;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(SUBSCRIBE_FAIL);
				}
			}else{
				handler.sendEmptyMessage(NO_NET_FAIL);
			}
		}
	};
	
	private Runnable getLivePreciewInfoRunnable = new Runnable() {		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(LivePreviewActivity.this)) {
				// A non-null reply replaces the whole live object. A null reply keeps the current
				// one and posts NO_DATE_RESULT.
				Live result = WarmApplication.webInterface.getLivePreview(live.getId());
				if (result!=null) {
					live = result;
					// An unstarted live broadcast (type live, status 0) is only displayed;
					// anything else is also displayed, and then opened directly if the viewer has
					// access.
					if (live.getType().equals("live") && live.getStatus().equals("0")) {
						handler.sendEmptyMessage(INFO_UPDATE);
					}else{
						handler.sendEmptyMessage(INFO_UPDATE);
						// Access means hasBuy 1 or more than zero remaining days; the activity
						// then closes itself after starting the broadcast screen.
						if (live.getHasBuy()==1||(live.getRemainingDays()!=null&&live.getRemainingDays()>0)) {
							LiveHomeAdapter.goToLiveActivity(LivePreviewActivity.this, live);
							finish();
						}
					}
					
				} else {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
			} else {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

	private Runnable getLiveOrder = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(LivePreviewActivity.this)) {
				// The order is requested for the sale price, not the struck-through original
				// price.
				ServiceOrder serviceOrder = WarmApplication.webInterface.getFeeLiveOrder(live.getId(),live.getSalePrice());
				if (serviceOrder != null) {
					Message msg = new Message();
					msg.obj = serviceOrder;
					msg.what = GET_ORDER_SUCCESS;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(SUBSCRIBE_FAIL);
				}
			} else {
				handler.sendEmptyMessage(NO_NET_FAIL);
			}
		}
	};
	
	/**
	 * Example: 3725 gives hour 1, minute (3725-3600)/60 = 2 and second 5, formatted as 01:02:05.
	 */
	private String getCountdown(long downSecond){

		String countdown = "00:00:00";
		// Integer division truncates toward zero, so small negative counts give 0 hours and 0
		// minutes, with only the seconds negative.
		long hour = downSecond / (60 * 60);
		long minute = (downSecond - hour * 60 * 60) / 60;
		long second = downSecond % 60;
		String str_hour, str_minute, str_second;
		// Each negative part is shown as 00, so -5 seconds renders as 00:00:00; hours above 99
		// print with more than two digits.
		if (hour < 0) {
			str_hour = "00";
		} else {
			str_hour = hour > 9 ? "" + hour : "0" + hour;
		}
		if (minute < 0) {
			str_minute = "00";
		} else {
			str_minute = minute > 9 ? "" + minute : "0" + minute;
		}
		if (second < 0) {
			str_second = "00";
		} else {
			str_second = second > 9 ? "" + second : "0" + second;
		}
		countdown = str_hour + ":" + str_minute + ":" + str_second;
		
		return countdown;
	}
	

	/**
	 * Resume and pause are reported to the analytics agent in pairs so it can measure time spent
	 * on this page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks that would otherwise keep posting TIME_UPDATE after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
