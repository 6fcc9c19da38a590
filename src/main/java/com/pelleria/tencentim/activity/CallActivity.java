/*
 * Runs a one-to-one voice call screen for a consulting service. It reads the ConsultingService and
 * role flags from the launching intent, fetches login and channel keys on background threads, and
 * then either sends an invitation as caller or shows an answer button as callee. Callbacks from
 * AudioSdk.CallListener move the screen from the unConnect state to the connect state held in
 * stateStr. A peer leaving or dropping offline, most RTC errors, or an incoming phone ring closes
 * the activity. A countdown service started with the expected end time broadcasts the remaining
 * time and a forced end, which the receiver shows or acts on.
 */
package com.pelleria.tencentim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.AppUtils;
import com.pelleria.lib.util.DateUtils;
import com.pelleria.lib.util.NetUtils;
import com.pelleria.lib.util.PermissionUitls;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.R;
import com.pelleria.tencentim.WLOG;
import com.pelleria.tencentim.common.WebImplement;
import com.pelleria.tencentim.dialog.ConfirmMessageDialog;
import com.pelleria.tencentim.dialog.UnconnectCallDialog;
import com.pelleria.tencentim.init.WarmIm;
import com.pelleria.tencentim.init.agorahandler.MediaHandlerMgr;
import com.pelleria.tencentim.sdk.AgoraVoiceSdk;
import com.pelleria.tencentim.sdk.AudioSdk;
import com.pelleria.tencentim.services.CallTimeCountDownService;
import com.pelleria.tencentim.util.LogUtil;

/**
 * Registers itself as the click listener for the answer/hang-up row and the speaker row, so both
 * are routed to onClick.
 */
public class CallActivity extends Activity implements View.OnClickListener {
	private ImageView userPhotoIV;
	private TextView userNameTV, userInfoTV, descrTV, stateTV, limitTimeTV,
			connectStateTV, muteStateTV;
	private LinearLayout connectLL, muteLL;
	private ImageView connectStateIV, muteStateIV;
	private Context context;
	/**
	 * time is the channel-key expiry in seconds, set by getKey. expectEndTimeLong is the expected
	 * end in epoch milliseconds and stays 0 when the service has no expected end time.
	 */
	private long time, expectEndTimeLong;
	/**
	 * stateStr only ever holds one of the two marker strings. onClick and the hang-up dialog
	 * compare it with unConnect to choose between answering or stopping an invite and ending a
	 * live call.
	 */
	private String stateStr, connect = "connect", unConnect = "unConnect";
	/**
	 * True means the speakerphone is on, because onClick passes this flag straight to
	 * setEnableSpeakerphone.
	 */
	private boolean mute = false;
	private TelephonyManager tm;
	private WarmServiceReceiver receiver;
	private Intent intent;
	private MediaPlayer player;
	/**
	 * Chooses uid 1 or 2, which party's profile is shown, and whether server recording and
	 * end-consult requests are made.
	 */
	private boolean isConsultant = false;
	private String username, toUsername;
	/**
	 * Last RTC error code seen. The handler renews the channel key only while this is 109.
	 */
	private int err = 0;
	/**
	 * key is the channel key used both for joining and for renewal. channelName is the service id
	 * as text.
	 */
	private String key = "", channelName = "";
	private static final int GET_VIDEO_KEY_SUCCESS = 32;
	private boolean toSetPerm = false;// 是否设置了麦克风权限
	/** 是否呼叫者 */
	private boolean isCaller = false;

	// recording service
	private String serviceKey;
	private int serviceId;

	/**
	 * Message codes sent by the worker runnables to the handler below.
	 */
	final private int getKeySuccess = 1, getServiceKeySuccess = 2,
			beginConsultSuccess = 3, endConsultSuccess = 4;
	/**
	 * Built on the main thread without an explicit looper, so every case runs on the UI thread
	 * after the posting worker thread finishes its network call.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VIDEO_KEY_SUCCESS:
				String loginKey = (String) msg.obj;
				// Initialises the SDK with the fetched login key and the static uid as it stands
				// when the message is handled.
				audioSdk.initSdk(WarmIm.username, loginKey, ConsultingImActivity.uid);
				break;
			case getKeySuccess:
				// On the first fetch err is still 0, so the key is only stored for joinChannel.
				// After an expired-key error the same fetch path renews the running channel.
				if (StringUtils.isNotNull(key) && err == 109) {
					AgoraVoiceSdk.mRtcEngine.renewChannelKey(key);
				}
				break;
			case getServiceKeySuccess:
				Log.d("devlog", serviceKey);
				if (StringUtils.isNotNull(serviceKey)) {
					new Thread(startRecordServiceRunnable).start();
				}
				break;
			}
		}
	};
	private AudioSdk audioSdk;
	private ConsultingService cs;
	/** 声网获取key开线程 */
	Runnable getKeyRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Requests a channel key bound to this channel, the uid and the expiry seconds in
				// time. The handler then decides whether this is a renewal.
				key = WebImplement.getAgoraKey(channelName, uid, time);
				handler.sendEmptyMessage(getKeySuccess);
			}
		}
	};
	/** 获取录音服务id */
	Runnable getServiceKeyRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				serviceKey = WebImplement
						.getAgoraServiceKey(channelName, uid);
				handler.sendEmptyMessage(getServiceKeySuccess);
			}
		}
	};
	/** 请求声网录音服务器 */
	Runnable starAagoraRecordRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Asks the server side to record this channel using the current key and uid.
				WebImplement.agoraRecord(channelName, key, uid);
			}
		}
	};
	Runnable startRecordServiceRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The SDK return code is only written to the log.
				int a = AgoraVoiceSdk.mRtcEngine.startRecordingService(serviceKey);
				Log.d("devlog", a+".....");
			}
		}
	};
	Runnable stopRecordServiceRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				AgoraVoiceSdk.mRtcEngine.stopRecordingService(serviceKey);
			}
		}
	};
	/** 开始咨询 */
	Runnable beginConsultRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				String str = WebImplement.beginConsult(cs.getId());
				Message msg = new Message();
				msg.what = beginConsultSuccess;
				msg.obj = str;
				handler.sendMessage(msg);
			}
		}
	};
	/** 结束咨询 */
	Runnable endConsultRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				String str = WebImplement.endConsult(cs.getId());
				Message msg = new Message();
				msg.what = endConsultSuccess;
				msg.obj = str;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * 用户ID
	 */
	public static int uid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intent = getIntent();
		// The extras must carry the service under "cs", because the lines below dereference cs
		// before any null check.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			cs = (ConsultingService) bundle.getSerializable("cs");
			isConsultant = bundle.getBoolean("isConsultant");
			isCaller = bundle.getBoolean("isCaller");
			toUsername = bundle.getString("toUsername");
		}
		serviceId = cs.getId();
		username = WarmIm.username;
		WLOG.d("toUsername:" + toUsername);
		WLOG.d("username:" + username);
		WLOG.d("isCaller:" + isCaller);
		setContentView(R.layout.call_activity);
		LogUtil.writeVoiceLog("进入语音页面!!");
		audioSdk = AgoraVoiceSdk.getInstance();
		// Runs before initListener and initData, but the handler can only process the result after
		// onCreate returns on the main thread. As a result, initSdk always sees the listener and
		// uid already set.
		new Thread(getKeyLoginRunnable).start();// 登陆声网账户
		registBrodcast();
		initListener();
		// Must follow initView, since initData writes into the views and goInvite or
		// consultantComeCall change their state.
		initView();
		initData();
		MediaHandlerMgr.serviceId=cs.getId();
		// 检查麦克风权限
		checkVoicePermission();
	}

	/** 初始化视图 */
	private void initView() {
		userPhotoIV = (ImageView) findViewById(R.id.user_photo_iv);
		userNameTV = (TextView) findViewById(R.id.user_name_tv);
		userInfoTV = (TextView) findViewById(R.id.user_info_tv);
		descrTV = (TextView) findViewById(R.id.descr_tv);
		descrTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		stateTV = (TextView) findViewById(R.id.state_tv);
		limitTimeTV = (TextView) findViewById(R.id.limit_time_tv);
		connectLL = (LinearLayout) findViewById(R.id.connect_ll);
		muteLL = (LinearLayout) findViewById(R.id.mute_ll);
		connectStateIV = (ImageView) findViewById(R.id.connect_state_iv);
		connectStateTV = (TextView) findViewById(R.id.connect_state_tv);
		muteStateIV = (ImageView) findViewById(R.id.mute_state_iv);
		muteStateTV = (TextView) findViewById(R.id.mute_state_tv);
		connectLL.setOnClickListener(this);
		muteLL.setOnClickListener(this);
	}

	/** 数据初始化 */
	private void initData() {
		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// 监听电话的接听和挂掉
		tm.listen(new MyPhoneStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);
		stateStr = unConnect;
		// The date is parsed as "yyyy-MM-dd HH:mm:ss". When the string is empty, expectEndTimeLong
		// stays 0, so the countdown service gets 0 and getKey counts from the current time.
		if (StringUtils.isNotNull(cs.getExpectedEndTime())) {
			expectEndTimeLong = DateUtils.parseDate(cs.getExpectedEndTime(),
					"yyyy-MM-dd HH:mm:ss").getTime();
		}
		startProvidingService();// 担保服务
		if (cs != null) {
			// Both sides derive the same channel name from the shared service, for example service
			// id 57 gives "57".
			channelName = cs.getId() + "";// 用服务id当频道名
			if (isConsultant) {
				uid = 1;
				if (cs.getCustomer() != null) {
					ImageLoader.getInstance().displayImage(
							WarmIm.serverBaseUrl + cs.getCustomer().getPhoto(),
							userPhotoIV);
					userNameTV.setText(cs.getCustomer().getAlias());
					descrTV.setText(cs.getCustomer().getDescr());
					userInfoTV.setText(AppUtils.getUserSexInfo(context, cs
							.getCustomer().getSex(),
							cs.getCustomer().getAge(), cs.getCustomer()
									.getUserType()));
				}
			} else {
				uid = 2;
				userInfoTV.setVisibility(View.GONE);
				if (cs.getProvider() != null) {
					ImageLoader.getInstance().displayImage(
							WarmIm.serverBaseUrl + cs.getProvider().getPhoto(),
							userPhotoIV);
				}
				if (cs.getConsultant() != null) {
					userNameTV.setText(cs.getConsultant().getName()
							+ "  咨询师");
					descrTV.setText(cs.getConsultant().getPrinciple());
				}
			}
			// The key is fetched in the background. joinChannel reads the key field at the moment
			// it runs.
			getKey();
			// The caller sends an invitation. The callee shows the answer UI and may start the
			// paid consultation.
			if (isCaller) {
				goInvite();
			} else {
				consultantComeCall();
			}
		}
	}

	/** 注册广播 */
	private void registBrodcast() {
		receiver = new WarmServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.countDownCallTimeEnd);
		filter.addAction(Constant.countDownForceCallTimeNotEnd);
		filter.addAction(Constant.countDownForceCallTimeEnd);
		filter.addAction(Constant.countDownCallTimeNotEnd);
		// Paired with unregisterReceiver in onDestroy.
		context.registerReceiver(receiver, filter);
	}

	/** 初始化监听 */
	private void initListener() {
		// Callbacks that touch views post their work with runOnUiThread. The finish calls are made
		// directly from the callback.
		AgoraVoiceSdk.getInstance().setCallListener(new AudioSdk.CallListener() {
			@Override
			public void onJoinChannel(final int uid) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 收到对方加入频道的通知
						WLOG.d("onJoinChannel:" + uid);
						// For the callee, this event only silences the ringtone; the callee
						// switches to the connected UI in onUserJoined instead. The caller
						// switches here.
						if (!isCaller) {
							// 我是被呼叫的
							stopMusic();
						} else {
							// 我是呼叫者
							stateStr = connect;
							startCallSet();// 设置打通的界面
						}
					}
				});

			}

			@Override
			public void onLeaveChannel() {
				// 收到对方离开的频道通知
				finish();
			}

			@Override
			public void onLostConnection() {
				// sdk断开与 Vendor SD 服务器的连接
				leaveChannel();
			}

			@Override
			public void onUserJoined() {
				WLOG.d("onUserJoined:");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isCaller) {
							stateStr = connect;
							startCallSet();// 设置打通的界面
						}

					}
				});

			}

			@Override
			public void onUserOffline()
			// 用户掉线
			{
				finish();
			}

			@Override
			public void onError(int error) {
				// Storing the code makes the next getKeySuccess message renew the running channel
				// instead of only storing the key.
				if (error == 109) {
					// Key has expired, need to re-fetch a new Key
					err = error;
					getKey();
				} else {
					// other exceptional situation, print diagnostic
					// information
					final int err = error;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									context,
									"通信服务出错!"
											+ "错误码: "
											+ err
											+ " !请您尝试重启程序再次拨打/接听!",
									Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}

			}

			@Override
			public void onMessage(final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StringUtils.makeTextLong(context, msg);
					}
				});

			}

			@Override
			public void onInviteReceivedEnd() {
				// 收到对方停止邀请
				finish();
			}

			@Override
			public void onInviteAccepte() {
				// 收到对方接受邀请
				if (isCaller) {
					// 我是呼叫者，对方接听了
					stopMusic();
					joinChannel();
				}
			}

			@Override
			public void onInviteFailed(final int ecode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,
								"通信出错!邀请失败,错误码:" + ecode,
								Toast.LENGTH_LONG).show();
					}
				});
				// Logs in again by fetching a new login key. The invitation itself is not re-sent.
				new Thread(getKeyLoginRunnable).start();// 登陆声网账户
			}
		});
	}

	/** 开启担保服务 */
	private void startProvidingService() {
		// Passes 0 as the end time when the service has no expected end.
		Intent intent = new Intent(context, CallTimeCountDownService.class);
		intent.putExtra("endTime", expectEndTimeLong);
		startService(intent);
	}

	/** 获取Key */
	private void getKey() {
		// Key expiry in seconds, 15 minutes past the expected end. For an end of 1,000,000 ms this
		// gives (1,000,000 + 900,000) / 1000 = 1900; with no expected end time, the 15 minutes
		// are counted from the current time.
		long base = expectEndTimeLong > 0 ? expectEndTimeLong : System.currentTimeMillis();
		time = (base + 15 * 60 * 1000) / 1000;
		new Thread(getKeyRunnable).start();
	}

	/** Invite ：我呼叫别人 */
	private void goInvite() {
		playMusic();
		stateTV.setVisibility(View.VISIBLE);
		stateTV.setText("连接中\r\n等待对方接听");
		muteLL.setVisibility(View.GONE);
		connectStateIV.setImageResource(R.drawable.call_unconnect_img);
		connectStateTV.setText("挂断");
		// rtm呼叫：Caller 邀请 callee
		AgoraVoiceSdk.agoraAPI.channelInviteUser(channelName, toUsername, 0);
		LogUtil.writeVoiceLog("开始邀请");
		// The last-mile network test runs while the call is waiting. It is stopped by joinChannel,
		// endInvite or onDestroy.
		startTestNet();// 开始测试网络
	}

	/** 停止邀请 */
	private void endInvite() {
		LogUtil.writeVoiceLog("界面点击:弹窗确认停止邀请");
		stopTestNet();// 停止测试网络
		// Cancels the pending invitation before closing, so the callee receives
		// onInviteReceivedEnd.
		AgoraVoiceSdk.agoraAPI.channelInviteEnd(channelName, toUsername, 0);
		finish();
	}

	/** 接听后加入频道 */
	private void joinChannel() {
		LogUtil.writeVoiceLog("调用joinChannel方法");
		stopTestNet();// 停止测试网络
		LogUtil.writeVoiceLog("调用进入频道接口");
		// Joins with the current key, the service-id channel, an empty info string and the role
		// uid.
		AgoraVoiceSdk.mRtcEngine.joinChannel(key, channelName, "", uid);
	}

	/** 退出频道 */
	private void leaveChannel() {
		LogUtil.writeVoiceLog("调用离开频道接口");
		// Recording is stopped only when a service key was fetched.
		if (StringUtils.isNotNull(serviceKey)) {
			new Thread(stopRecordServiceRunnable).start();
		}
		AgoraVoiceSdk.mRtcEngine.leaveChannel();
	}

	/** 设置为 我接听 别人 的界面 */
	private void consultantComeCall() {
		playMusic();
		// The begin-consult request is sent only for a service in the "paid" state; other states
		// skip it.
		if ("paid".equals(cs.getState())) {
			new Thread(beginConsultRunnable).start();
		}
		stateTV.setVisibility(View.VISIBLE);
		stateTV.setText("连接中，请接听");
		muteLL.setVisibility(View.GONE);
		connectStateIV.setImageResource(R.drawable.call_connect_img);
		connectStateTV.setText("接听");
		startTestNet();// 开始测试网络
	}

	/** 开始测试网络 */
	private void startTestNet() {
		LogUtil.writeVoiceLog("调用开始测试网络接口");
		AgoraVoiceSdk.mRtcEngine.enableLastmileTest();
	}

	/** 停止测试网络 */
	private void stopTestNet() {
		LogUtil.writeVoiceLog("调用停止测试网络接口");
		AgoraVoiceSdk.mRtcEngine.disableLastmileTest();
	}

	/** 接受对方的邀请 */
	private void consultantGetCall() {
		// Accepts through signalling. onClick calls joinChannel immediately afterwards without
		// waiting for any reply.
		AgoraVoiceSdk.agoraAPI.channelInviteAccept(channelName, toUsername, 0,
				"");
	}

	/** 启动打通时候的设置 */
	private void startCallSet() {
		connectStateIV.setImageResource(R.drawable.call_unconnect_img);
		connectStateTV.setText("挂断");
		muteLL.setVisibility(View.VISIBLE);
		muteStateIV.setImageResource(R.drawable.call_unmute_img);
		muteStateTV.setText("免提");
		stateTV.setVisibility(View.VISIBLE);
		stateTV.setText("通话中");
		// Starts on the earpiece, which matches the initial mute value of false and the "免提"
		// label.
		AgoraVoiceSdk.mRtcEngine.setEnableSpeakerphone(false);
		if (isConsultant) {
			new Thread(starAagoraRecordRunnable).start();
		}
		if (isConsultant) {
			// 我是咨询师
			cPostChatLog();
		} else {
			// 我是用户
			uPostChatLog();
		}
	}

	/** 咨询师上传聊天日志 */
	private void cPostChatLog() {
		if (cs != null) {
			ChatLog cl = new ChatLog();
			cl.setServiceId(cs.getId());
			Log.d("devlog", "咨询师uid--------->" + uid);
			// The consultant's log runs from the peer to itself, the reverse of uPostChatLog. Both
			// store the uid as the uuid.
			cl.setUuid(uid + "");
			cl.setServiceType("consulting");
			cl.setFromUser(toUsername);
			cl.setToUser(username);
			cl.setType("AgoraVoice");
			cl.setChatType("chat");
			cl.setBodyType("audio");
			new postChatLogThread(cl).start();
		}
	}

	/** 用户上传聊天日志 */
	private void uPostChatLog() {
		if (cs != null) {
			ChatLog cl = new ChatLog();
			cl.setServiceId(cs.getId());
			Log.d("devlog", "用户uid--------->" + uid);
			cl.setUuid(uid + "");
			cl.setServiceType("consulting");
			cl.setFromUser(username);
			cl.setToUser(toUsername);
			cl.setType("AgoraVoice");
			cl.setChatType("chat");
			cl.setBodyType("audio");
			new postChatLogThread(cl).start();
		}
	}

	/** 上传聊天日志线程 */
	class postChatLogThread extends Thread {
		private ChatLog cl;

		public postChatLogThread(ChatLog cl) {
			this.cl = cl;
		}

		@Override
		public void run() {
			// When there is no network the log is not sent and nothing is retried.
			if (NetUtils.checkNetworkConnection(context)) {
				WebImplement.postChatLog(cl);
			}
		}
	}

	private void playMusic() {
		if (player == null) {
			player = new MediaPlayer();
		}
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				WLOG.d("what:" + what + ",extra:" + extra);
				LogUtil.writeVoiceLog("来电声音MediaPlayer报错:" + what + ",extra:" + extra);
				return false;
			}
		});
		player.reset();
		// Replaces player with a new instance prepared from the raw call_sound resource. Looping
		// makes the ring repeat until stopMusic.
		player = MediaPlayer.create(context, R.raw.call_sound);
		player.setLooping(true);
		player.start();
	}

	private void stopMusic() {
		if (player != null) {
			// Stops only a playing player and keeps the instance, which playMusic may reuse.
			if (player.isPlaying()) {
				player.stop();
			}
		}
	}

	/** 停止邀请/挂断 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.connect_ll) {
			// 接听/挂断 按钮
			if (unConnect.equals(stateStr)) {
				// 对方还没接听
				if (!isCaller) {
					LogUtil.writeVoiceLog("界面点击:接听按钮");
					// 接听按钮
					consultantGetCall();
					joinChannel(); // 加入频道
				} else {
					LogUtil.writeVoiceLog("界面点击:挂断按钮:弹出确认界面");
					showUnconnectDialog();
				}
			} else {
				LogUtil.writeVoiceLog("界面点击:停止邀请/挂断:弹出确认界面");
				showUnconnectDialog();
			}
		} else if (id == R.id.mute_ll) {
			// 免提 按钮
			if (mute) {
				LogUtil.writeVoiceLog("界面点击:听筒按钮");
				mute = false;
				AgoraVoiceSdk.mRtcEngine.setEnableSpeakerphone(mute);// 设置是否使用扬声器播放外放
				muteStateIV.setImageResource(R.drawable.call_unmute_img);
				muteStateTV.setText("免提");
			} else {
				LogUtil.writeVoiceLog("界面点击:免提按钮");
				mute = true;
				AgoraVoiceSdk.mRtcEngine.setEnableSpeakerphone(mute);// 设置是否使用扬声器播放外放
				muteStateIV.setImageResource(R.drawable.call_mute_img);
				muteStateTV.setText("听筒");
			}
		}
	}

	/** 显示确定挂断界面 */
	private void showUnconnectDialog() {
		final UnconnectCallDialog dialog = new UnconnectCallDialog(context,
				R.style.shareDialog);
		dialog.show();
		// The listener is attached after show and acts only when the dialog reports isOk. Leaving
		// the channel is left to onDestroy, which runs after finish.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				if (dialog.isOk()) {
					if (unConnect.equals(stateStr)) {
						endInvite();
					} else {
						LogUtil.writeVoiceLog("界面点击:弹窗确认挂断");
						finish();
					}
				}
			}
		});
	}

	@Override
	// 设置完麦克风权限后,相当于重新开始页面
	protected void onResume() {
		super.onResume();
		// toSetPerm is set when the user is sent to the settings page. It is cleared here so the
		// re-check runs once per return.
		if (toSetPerm) {
			toSetPerm = false;
			checkVoicePermission();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Silences the ringtone whenever the activity pauses, for example while the settings page
		// is open.
		stopMusic();
	}

	/** 返回键 */
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; the user must confirm in the hang-up dialog.
		showUnconnectDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.writeVoiceLog("通话页面关闭:onDestroy");
		// Stops the network test, leaves the channel (stopping recording if a service key exists),
		// then removes the receiver registered in onCreate.
		stopTestNet();// 停止测试网络
		leaveChannel();// 离开频道
		unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only cs is replaced. The channel, uid and views keep the values built in onCreate.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			cs = (ConsultingService) bundle.getSerializable("cs");
		}
	}

	/** 监听电话的状态:接听和挂断 */
	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			WLOG.d("state:" + state);
			switch (state) {
			// Idle is ignored and ringing ends the voice call. Off-hook has no case, so it falls
			// through with no effect.
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				finish();
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

	/** 广播接收者 */
	private class WarmServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.countDownCallTimeEnd.equals(intent.getAction())) {
				// 不做处理
			} else if (Constant.countDownForceCallTimeNotEnd.equals(intent.getAction())) {
				// 用于更新显示担保解套剩余时间
				if (isConsultant) {
					long time = intent.getLongExtra("time", 0);
					limitTimeTV.setText("剩余通话时间："
							+ DateUtils.parseHour(time));
				} else {
					limitTimeTV.setText("剩余通话时间："
							+ DateUtils.parseHour(0));
				}
			} else if (Constant.countDownForceCallTimeEnd.equals(intent.getAction())) {
				if (isConsultant) {
					// On a forced end, the consultant also posts end-consult, and both roles close
					// the screen.
					new Thread(endConsultRunnable).start();
				}
				finish();
			} else if (Constant.countDownCallTimeNotEnd.equals(intent.getAction())) {
				// 用于更新显示担保结束剩余时间
				long time = intent.getLongExtra("time", 0);
				limitTimeTV.setText("剩余通话时间："
						+ DateUtils.parseHour(time));
			}
		}
	}

	/** 登陆声网账号线程 */
	private Runnable getKeyLoginRunnable = new Runnable() {
		@Override
		public void run() {
			// The fetched login key travels to the handler as GET_VIDEO_KEY_SUCCESS, and the
			// handler then initialises the SDK.
			if (NetUtils.checkNetworkConnection(CallActivity.this)) {
				String key = WebImplement.getAgoraLoginKey();
				Message msg = new Message();
				msg.what = GET_VIDEO_KEY_SUCCESS;
				msg.obj = key;
				handler.sendMessage(msg);
			}
		}
	};
	/** 去设置麦克风权限页面 */
	private ConfirmMessageDialog confirmDialog;

	// 检查麦克风权限/可用性
	private boolean checkVoicePermission() {
		// Returns true when the microphone is usable. Otherwise it shows the dialog and returns
		// false.
		if (PermissionUitls.checkVoicePermission()) {
			return true;
		} else {
			// 没申请录音权限/麦克风被占用
			if (confirmDialog == null) {
				confirmDialog = new ConfirmMessageDialog(CallActivity.this,
						R.style.shareDialog,
						"无法获取到麦克风/录音权限,或当前麦克风被占用!\n" + "请您检查"
								+ "示例应用"
								+ "麦克风权限并确定当前无其他程序使用麦克风!", "去设置", "取消");
				confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (confirmDialog.isOk()) {
							// 去设置权限页面
							PermissionUitls.toPermissionActivity(CallActivity.this);
							// Tells onResume to check the permission again when the user comes
							// back.
							toSetPerm = true;
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context,
											"不设置麦克风权限,无法使用语音功能~",
											Toast.LENGTH_SHORT).show();
									finish();

								}
							});
						}
					}

				});
			}
			// Shown only if not already visible. It is made non-cancelable so the user has to
			// choose one of the two buttons.
			if (!confirmDialog.isShowing()) {
				confirmDialog.show();
				confirmDialog.setCancelable(false);
			}

		}
		return false;
	}
}
