/*
 * Shows the detail screen for one voice consultation, passed in as a serialized ConsultingService
 * under the "cs" key of the "bundle" extra. onCreate binds the views and then calls initData,
 * which picks the consultant or customer layout from a stored preference flag and converts the
 * time strings to epoch milliseconds. initData also starts a background thread that fetches the
 * voice records; the handler hands the result back to the main thread, where setVoiceList fills
 * the list and starts the playback service. A receiver registered in onCreate and unregistered in
 * onDestroy passes playback broadcasts to changePlayState. onDestroy also stops the two countdown
 * services and the playback service.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ConsultVoiceRecordAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ConfirmMessageDialog;
import com.renritor.warmapp.dialog.FeedBackDialog;
import com.renritor.warmapp.entity.ConsultVoiceRecordItem;
import com.pelleria.tencentim.services.BookTimeCountDownService;
import com.pelleria.tencentim.services.CallTimeCountDownService;
import com.renritor.warmapp.service.PlayConsultVoiceService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.PermissionUitls;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CallDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * State values written into each voice record through setState by changePlayState; finish also
	 * marks every record that is not the one being played.
	 */
	public static String pause = "pause";
	public static String play = "play";
	public static String stop = "stop";
	public static String finish = "finish";
	public static String prepare = "prepare";
	public static boolean toCall = false;
	private boolean isConsultant = false;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private ImageView userPhotoIV;
	private TextView userNameTV;
	private TextView userTitleTV;
	private TextView feedBackTV;
	private TextView tvCallDetailTime;
	private ImageView imgBackground;

	private Context context;
	private ConsultingService cs;
	private ConfirmMessageDialog confirmDialog;

	private View consultContentLayout;
	private TextView cTimeTV2;
	private ImageView cUserPhotoIV2;
	private TextView cUserNameTV2;
	private TextView cUserInfoTV2;
	private LinearLayout noRecordLL;
	private ListView voiceListView;

	private View userContentLayout;
	private TextView uTimeTV2;
	private ImageView uUserPhotoIV2;
	private TextView uUserNameTV2;
	private TextView uConsultInfoTV2;
	private LinearLayout uEndInfoLL;

	private String startTime;
	private String endTime;
	private String expectedStartTime;
	private String expectedEndTime;

	private long startTimeLong;
	private long endTimeLong;
	private long expectedStartTimeLong;
	private long expectedEndTimeLong;

	/**
	 * Starts empty, and the handler only proceeds on getKeySuccess once it holds a non-empty
	 * value.
	 */
	private String key = "";
	private String channelName = "";
	/**
	 * Message codes for the handler below; they must stay distinct from each other and from
	 * beginConsultSuccess, endConsultSuccess and getVoiceListSuccess.
	 */
	private final int getKeySuccess = 1;

	private ConsultVoiceRecordAdapter adapter;
	private List<ConsultVoiceRecordItem> voiceList;
	private final int beginConsultSuccess = 2;
	private final int endConsultSuccess = 4;
	private final int getVoiceListSuccess = 5;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views that the worker thread must not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case getKeySuccess:
					if (StringUtils.isNotNull(key)) {
						agoraLogin();
					}
					break;
				case getVoiceListSuccess:
					setVoiceList();
					break;
			}
		}
	};

	/**
	 * Runs on a worker thread, and only writes voiceList and posts getVoiceListSuccess; with no
	 * network nothing is posted, so the record list and the empty placeholder keep their layout
	 * defaults.
	 */
	Runnable getVoiceListRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				voiceList = WarmApplication.webInterface.getConsultVoiceList(cs);
				handler.sendEmptyMessage(getVoiceListSuccess);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// cs stays null when the bundle is missing; initView and initData then skip all
		// consultation-dependent work.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			cs = (ConsultingService) bundle.getSerializable("cs");
		}
		// The layout must be inflated before initView looks up views, and initView must run before
		// initData shows or hides the two content layouts.
		setContentView(R.layout.call_detail);
		initView();
		initData();
		registBrodcast();
		checkVoicePermission();
	}

	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		userPhotoIV = (ImageView) findViewById(R.id.user_photo_iv);
		userNameTV = (TextView) findViewById(R.id.user_name_tv);
		userTitleTV = (TextView) findViewById(R.id.user_title_tv);
		feedBackTV = (TextView) findViewById(R.id.feed_back_tv);
		imgBackground = (ImageView) findViewById(R.id.imgBackground);

		consultContentLayout = findViewById(R.id.consult_content_layout);

		cTimeTV2 = (TextView) findViewById(R.id.c_time_tv2);
		cUserPhotoIV2 = (ImageView) findViewById(R.id.c_user_photo_iv2);
		cUserNameTV2 = (TextView) findViewById(R.id.c_user_name_tv2);
		cUserInfoTV2 = (TextView) findViewById(R.id.c_user_info_tv2);

		noRecordLL = (LinearLayout) findViewById(R.id.no_record_ll);
		voiceListView = (ListView) findViewById(R.id.voice_list_view);

		userContentLayout = findViewById(R.id.user_content_layout);

		uTimeTV2 = (TextView) findViewById(R.id.u_time_tv2);
		uUserPhotoIV2 = (ImageView) findViewById(R.id.u_user_photo_iv2);
		uUserNameTV2 = (TextView) findViewById(R.id.u_user_name_tv2);
		uConsultInfoTV2 = (TextView) findViewById(R.id.u_consult_info_tv2);
		uEndInfoLL = (LinearLayout) findViewById(R.id.u_end_info_ll);
		tvCallDetailTime = (TextView) findViewById(R.id.tvCallDetailTime);
		backLL.setOnClickListener(this);
		feedBackTV.setOnClickListener(this);
		uUserPhotoIV2.setOnClickListener(this);
		cUserPhotoIV2.setOnClickListener(this);
		userPhotoIV.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.consulting_type_voice));
		if (cs != null) {
			// Expects "yyyy-MM-dd HH:mm:ss" strings of at least 16 characters: substring(0, 16)
			// keeps the date plus "HH:mm" of the start, and substring(11, 16) keeps only "HH:mm"
			// of the end, so a start ending " 14:00:00" and an end ending " 15:00:00" show as the
			// start date followed by "14:00--15:00".
			String time = cs.getExpectedStartTime().substring(0, 16) + "--" + cs.getExpectedEndTime().substring(11, 16);
			tvCallDetailTime.setText(time);
		}
	}

	private void initData() {
		// Only the exact stored text "true" selects the consultant view; a missing or any other
		// value selects the customer view.
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
			isConsultant = true;
		} else {
			isConsultant = false;
		}
		if (cs != null) {
			channelName = cs.getId() + "";
			String price = AppUtils.getConsultInfo(context, cs);
			if (isConsultant) {
				initConsultInfo(price);
			} else {
				initUserInfo();
			}
			startTime = cs.getStartTime();
			endTime = cs.getEndTime();
			expectedStartTime = cs.getExpectedStartTime();
			expectedEndTime = cs.getExpectedEndTime();
			// Expected times that are null or empty leave their long fields at 0; actual start and
			// end times fall back to the expected ones when absent, so endTimeLong equals
			// expectedEndTimeLong until the call has really ended.
			if (StringUtils.isNotNull(expectedStartTime)) {
				expectedStartTimeLong = DateUtils.parseDate(expectedStartTime, "yyyy-MM-dd HH:mm:ss").getTime();
			}
			if (StringUtils.isNotNull(expectedEndTime)) {
				expectedEndTimeLong = DateUtils.parseDate(expectedEndTime, "yyyy-MM-dd HH:mm:ss").getTime();
			}
			if (StringUtils.isNotNull(startTime)) {
				startTimeLong = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss").getTime();
			} else {
				startTimeLong = expectedStartTimeLong;
			}
			if (StringUtils.isNotNull(endTime)) {
				endTimeLong = DateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss").getTime();
			} else {
				endTimeLong = expectedEndTimeLong;
			}
			getVoiceList();
		}
	}

	private void initConsultInfo(final String price) {
		// Keeps the screen on, and only in the consultant view.
		getWindow().addFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		consultContentLayout.setVisibility(View.VISIBLE);
		userContentLayout.setVisibility(View.GONE);
		// The consultant's time field shows the expected end time, not the start time.
		cTimeTV2.setText(DateUtils.getTimestampString(DateUtils.parseDate(cs.getExpectedEndTime(), "yyyy-MM-dd HH:mm:ss")));
		if (cs.getCustomer() != null) {
			// Photo URLs are built by appending the stored photo path to WebImplement.BASE_URL;
			// the same image fills both the header and the content photo.
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + cs.getCustomer().getPhoto(), userPhotoIV);
			userNameTV.setText(cs.getCustomer().getAlias());
			userTitleTV.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + cs.getCustomer().getPhoto(), cUserPhotoIV2);
			cUserNameTV2.setText(cs.getCustomer().getAlias());
			if (StringUtils.isNotNull(AppUtils.getUserSexInfo(context, cs.getCustomer()))) {
				cUserInfoTV2.setText(AppUtils.getUserSexInfo(context, cs.getCustomer()));
			}
		}
	}

	private void initUserInfo() {
		consultContentLayout.setVisibility(View.GONE);
		imgBackground.setImageResource(R.drawable.watermark_yuyin);
		userContentLayout.setVisibility(View.VISIBLE);
		if (cs.getProvider() != null) {
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + cs.getProvider().getPhoto(), userPhotoIV);
			userNameTV.setText(cs.getProvider().getAlias());
			userTitleTV.setVisibility(View.VISIBLE);
			userTitleTV.setText(cs.getProvider().getTitle());
		}
		// For paid consultations the alert appears once per consultation id: the flag is stored
		// under callHaveSendInfo plus the id before the dialog is shown, so later visits skip it.
		if (Constant.consultingPaid.equals(cs.getState())) {
			if (!("true").equals(FileUtils.getMessage(WarmApplication.spf1, Constant.callHaveSendInfo + cs.getId()))) {
				FileUtils.addMessage(WarmApplication.spf1, Constant.callHaveSendInfo + cs.getId(), "true");
				new AlertMessageDialog(context, R.style.shareDialog, context.getResources().getString(R.string.chat_alert_message), context.getResources().getString(R.string.i_know_la)).show();
			}
		}
	}

	private void commendSet() {

	}

	private void notStartSet(long consultTime) {

	}

	private void providedSet() {

	}

	private void providingSet(long consultTime) {

	}

	private void agoraLogin() {

	}

	/**
	 * Assigns the receiver field, which onDestroy checks for null before unregistering.
	 */
	private void registBrodcast() {
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.detail_consult_voice_play_prepare);
		intentFilter.addAction(Constant.detail_consult_voice_play_audio);
		intentFilter.addAction(Constant.detail_consult_voice_pause_audio);
		intentFilter.addAction(Constant.detail_consult_voice_stop_audio);
		intentFilter.addAction(Constant.detail_consult_voice_play_finish);
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Maps each playback action to a state; only the play action carries current and duration, and
	 * the others pass 0, which changePlayState treats as "keep the stored value".
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.detail_consult_voice_play_prepare.equals(intent.getAction())) {
				String path = intent.getStringExtra("path");
				changePlayState(prepare, path, 0, 0);
			} else if (Constant.detail_consult_voice_play_audio.equals(intent.getAction())) {
				String path = intent.getStringExtra("path");
				int current = intent.getIntExtra("current", 0);
				int duration = intent.getIntExtra("duration", 0);
				changePlayState(play, path, current, duration);
			} else if (Constant.detail_consult_voice_pause_audio.equals(intent.getAction())) {
				String path = intent.getStringExtra("path");
				changePlayState(pause, path, 0, 0);
			} else if (Constant.detail_consult_voice_stop_audio.equals(intent.getAction())) {
				String path = intent.getStringExtra("path");
				changePlayState(stop, path, 0, 0);
			} else if (Constant.detail_consult_voice_play_finish.equals(intent.getAction())) {
				String path = intent.getStringExtra("path");
				changePlayState(finish, path, 0, 0);
			}
		}
	}

	/**
	 * A non-empty list starts the playback service and builds a new adapter; a null or empty list
	 * shows the no-record placeholder instead.
	 */
	private void setVoiceList() {
		if (voiceList != null && voiceList.size() > 0) {
			startPlayVoiceService();
			noRecordLL.setVisibility(View.GONE);
			voiceListView.setVisibility(View.VISIBLE);
			adapter = new ConsultVoiceRecordAdapter(context, voiceList);
			voiceListView.setAdapter(adapter);
		} else {
			noRecordLL.setVisibility(View.VISIBLE);
			voiceListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when the voice permission check passes; otherwise it builds the confirmation
	 * dialog once, reuses it on later calls and shows it only if it is not already showing.
	 */
	private boolean checkVoicePermission() {
		if (PermissionUitls.checkVoicePermission()) {
			return true;
		} else {
			if (confirmDialog == null) {
				confirmDialog = new ConfirmMessageDialog(this, R.style.shareDialog, "无法获取到麦克风/录音权限,或当前麦克风被占用!\n请您检查晴和应用麦克风权限并确定当前无其他程序使用麦克风!", "去设置", "取消");
				confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// isOk tells whether the confirm button closed the dialog; confirm opens
						// the permission settings screen, and any other dismissal shows a toast.
						if (confirmDialog.isOk()) {
							PermissionUitls.toPermissionActivity(CallDetailActivity.this);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "不设置麦克风权限,无法使用语音功能~", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
			if (!confirmDialog.isShowing()) {
				confirmDialog.show();
				// Made non-cancelable so that only the dialog's own buttons can close it.
				confirmDialog.setCancelable(false);
			}
			return false;
		}
	}

	private void getVoiceList() {
		new Thread(getVoiceListRunnable).start();
	}

	/**
	 * Every record whose path matches gets the new state and every other record is reset to
	 * finish, so only the playing item shows progress. For example, a play event for record B with
	 * current 3000 and duration 10000 sets B to play with those values and sets A and C to finish.
	 * Zero values leave B's stored position and length as they were.
	 */
	private void changePlayState(String state, String path, int current, int duration) {
		for (ConsultVoiceRecordItem item : voiceList) {
			if (path.equals(item.getPath())) {
				item.setState(state);
				if (current != 0) {
					item.setCurrent(current);
				}
				if (duration != 0) {
					item.setDuration(duration);
				}
			} else {
				item.setState(finish);
			}
		}
		// Gives the adapter the updated list so the rows redraw with their new states.
		adapter.notify(voiceList);
	}

	private void startNotStartService() {
		Intent bookIntent = new Intent(context, BookTimeCountDownService.class);
		bookIntent.putExtra("startTime", expectedStartTimeLong);
		startService(bookIntent);
	}

	/**
	 * Stopping through an explicit intent has no effect when the service is not running, which
	 * lets onDestroy stop all three services unconditionally.
	 */
	private void stopNotStartService() {
		Intent stopIntent = new Intent(context, BookTimeCountDownService.class);
		stopService(stopIntent);
	}

	private void startProvidingService() {
		Intent callIntent = new Intent(context, CallTimeCountDownService.class);
		callIntent.putExtra("endTime", expectedEndTimeLong);
		startService(callIntent);
	}

	private void stopProvidingService() {
		Intent callIntent = new Intent(context, CallTimeCountDownService.class);
		stopService(callIntent);
	}

	private void startPlayVoiceService() {
		Intent playIntent = new Intent(context, PlayConsultVoiceService.class);
		startService(playIntent);
	}

	private void stopPlayVoiceService() {
		Intent playIntent = new Intent(context, PlayConsultVoiceService.class);
		stopService(playIntent);
	}

	@Override
	public void onClick(View view) {
		// Both secondary photos open the customer's home page; the header photo opens the
		// customer's page for a consultant and the provider's page for a customer.
		switch (view.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.feed_back_tv:
				new FeedBackDialog(context, R.style.shareDialog).show();
				break;
			case R.id.u_user_photo_iv2:
				AppUtils.goToHomeActivity(context, cs.getCustomerName());
				break;
			case R.id.c_user_photo_iv2:
				AppUtils.goToHomeActivity(context, cs.getCustomerName());
				break;
			case R.id.user_photo_iv:
				if (isConsultant) {
					AppUtils.goToHomeActivity(context, cs.getCustomerName());
				} else {
					AppUtils.goToHomeActivity(context, cs.getProviderName());
				}
				break;
		}
	}

	private MyReceiver receiver;

	/**
	 * The analytics agent's onResume and onPause calls are paired to time how long the page is in
	 * the foreground.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	protected void onDestroy() {
		super.onDestroy();
		stopNotStartService();
		stopProvidingService();
		stopPlayVoiceService();
		if (receiver != null) {
			// Unregistering here balances the registration in registBrodcast, so no broadcast
			// reaches this activity after it is destroyed.
			context.unregisterReceiver(receiver);
		}
	}
}
