/*
 * Screen for watching a live broadcast or a replay. onCreate reads the Live from the intent bundle
 * and finishes if it is missing or has neither a video source nor a third-party id. initData sets
 * up the comment list, viewer avatars, three gift slots and a LiveHelper that shares them, then
 * starts background loads whose results reach the views through handler. It then picks
 * TXLivePlayer when a video source exists and the YZB SDK player otherwise. Room broadcasts arrive
 * in MyReceiver, and onDestroy stops whichever player started and leaves the room through
 * LiveLongClickControl.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.LiveCommentAdapter;
import com.renritor.warmapp.adapter.LiveTitleUserPhotoAdapter;
import com.renritor.warmapp.client.control.LiveLongClickControl;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.control.DanmuControl;
import com.renritor.warmapp.control.LiveGiftControl;
import com.renritor.warmapp.dialog.LiveGiftDialog;
import com.renritor.warmapp.entity.LiveComment;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.helper.LiveHelper;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.wight.MarqueeTextView;
import com.telmebex.yzbsdk.IYZBSdk;
import com.telmebex.yzbsdk.YZBSdk;
import com.telmebex.yzbsdk.YZBSdkFactory;
import com.telmebex.yzbsdk.YZBVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.user.User;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * 观看直播或回放：有 videoSource 的用 TXLivePlayer 播放，摄像头直播和按 vid 的回放用易直播播放器观看。
 * 观众加入直播间（与主播端 LiveActivity 同名的房间），收到评论、弹幕、礼物、进出和系统消息，
 * 可以发评论、付费弹幕和礼物，关闭页面时离开直播间。
 */
public class LiveWatchActivity extends Activity implements View.OnClickListener, ITXLivePlayListener {

    private Context context;
    private Live live;
    private TXCloudVideoView txCloudVideoView;
    private TXLivePlayer txLivePlayer;
    private YZBSdk mYzbSdk;
    private ImageView anchorPhoto;
    private TextView timeTV;
    private TextView watchCountTV;
    private ListView commentListView;
    private EditText commentET;
    private LinearLayout closeLL;
    private List<LiveComment> commentList = new ArrayList<>();
    private List<User> userList = new ArrayList<>();
    private LiveCommentAdapter commentAdapter;
    private LiveTitleUserPhotoAdapter userPhotoAdapter;
    private DanmuControl mDanmuControl;
    private LiveLongClickControl clickControl;
    private LiveHelper liveHelper;
    private MyReceiver myReceiver;
    /**
     * Only the prefix; initData appends the live id, and the full name is passed to
     * LiveLongClickControl.
     */
    private String roomName = "LiveCast:";
    /**
     * Makes the catch-up seek happen once per screen, on the first 2004 event, even if that event
     * repeats.
     */
    private boolean isSeek = false;// 是否已跳到开播后的时间
    /**
     * Stays 0 until getTimeRunnable succeeds; getSeekTime then falls back to the device clock.
     */
    private long currentTime;// 服务器当前时间

    /**
     * Message codes for handler; the two background loads each post one of them.
     */
    private final int getCommentSuccess = 1;
    private final int getUserListSuccess = 2;

    public ListView getCommentListView() {
        return commentListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The Live comes wrapped in a Bundle extra named "bundle" rather than directly in the
        // intent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            live = (Live) bundle.getSerializable("live");
        }
        if (live == null) {
            finish();
            return;
        }
        // Without a video source or a third-party id neither player could start, so an error toast
        // is shown and the screen closes before any layout is set.
        if (!StringUtils.isNotNull(live.getVideoSource()) && !StringUtils.isNotNull(live.getThirdpartId())) {
            Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.live_watch);
        // Keeps the screen on while watching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initData();
    }

    private void initView() {
        txCloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        anchorPhoto = (ImageView) findViewById(R.id.anchor_photo);
        timeTV = (TextView) findViewById(R.id.time_tv);
        watchCountTV = (TextView) findViewById(R.id.watch_count_tv);
        commentListView = (ListView) findViewById(R.id.commend_list);
        commentET = (EditText) findViewById(R.id.comment_et);
        closeLL = (LinearLayout) findViewById(R.id.right_ll);
        closeLL.setOnClickListener(this);
        findViewById(R.id.send_tv).setOnClickListener(this);
        findViewById(R.id.danmu_tv).setOnClickListener(this);
        findViewById(R.id.gift_tv).setOnClickListener(this);
        mDanmuControl = new DanmuControl(this);
        // The same DanmuControl is handed to LiveHelper later, so danmaku it adds appear in this
        // view.
        mDanmuControl.setDanmakuView((IDanmakuView) findViewById(R.id.danmakuView));
    }

    private void initData() {
        ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + live.getPhoto(), anchorPhoto);
        watchCountTV.setText(live.getWatchingCount() + getResources().getString(R.string.live_watch_count));
        // Appended once per onCreate, since initData runs once.
        roomName += live.getId();
        myReceiver = new MyReceiver();
        // MyReceiver handles the stop action itself and forwards every other broadcast it receives
        // to LiveHelper.
        LiveHelper.registerReceiver(this, myReceiver, LiveLongClickControl.receivedLiveStop);
        clickControl = new LiveLongClickControl(this, roomName);
        commentAdapter = new LiveCommentAdapter(this, commentList, true);
        commentListView.setAdapter(commentAdapter);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        userPhotoAdapter = new LiveTitleUserPhotoAdapter(userList);
        recyclerView.setAdapter(userPhotoAdapter);

        // LiveHelper gets the same list and adapter objects, so comments, viewers and gifts it
        // adds appear in these views; it also updates the watch count and the marquee text.
        liveHelper = new LiveHelper(context, commentList, commentAdapter, mDanmuControl, 1, userList, userPhotoAdapter,
                giftControl(R.id.gift_fl1, R.id.gift_user_photo1, R.id.gift_tv1, R.id.gift_img1),
                giftControl(R.id.gift_fl2, R.id.gift_user_photo2, R.id.gift_tv2, R.id.gift_img2),
                giftControl(R.id.gift_fl3, R.id.gift_user_photo3, R.id.gift_tv3, R.id.gift_img3),
                watchCountTV, (MarqueeTextView) findViewById(R.id.system_tv), live);
        // Both loads run at the same time on plain threads and post their results to handler, so
        // the views are only touched on the main thread.
        new Thread(getCommentRunnable).start();
        new Thread(getUserListRunnable).start();
        // A video source takes precedence when both a source and a third-party id are present.
        if (StringUtils.isNotNull(live.getVideoSource())) {
            initTXVideo();
        } else {
            initYZB();
        }
    }

    /**
     * Builds one gift slot from its frame, avatar, text and image view ids.
     */
    private LiveGiftControl giftControl(int fl, int userPhoto, int tv, int img) {
        return new LiveGiftControl(this, (FrameLayout) findViewById(fl), (ImageView) findViewById(userPhoto),
                (TextView) findViewById(tv), (ImageView) findViewById(img));
    }

    /**
     * 易直播播放器按 vid 观看（观众没有易直播账号，不带会话）
     */
    private void initYZB() {
        txCloudVideoView.setVisibility(View.GONE);
        mYzbSdk = YZBSdkFactory.getInstance().getYZBSdkInstance(this, "YOUR_YZB_APP_ID");
        mYzbSdk.registerApp("YOUR_YZB_APP_ID", "YOUR_YZB_APP_KEY");
        // The player is initialized and given its error listener and view before onCreate and
        // watchStart; the lifecycle methods below forward onResume, onPause, onStop and onDestroy
        // to it.
        mYzbSdk.initPlayer();
        mYzbSdk.setOnErrorListener(mErrorListener);
        mYzbSdk.setVideoView((YZBVideoView) findViewById(R.id.yzb_video_view));
        mYzbSdk.onCreate();
        // Watching starts by third-party id with a null session; onDestroy stops it with the same
        // id.
        mYzbSdk.watchStart(null, live.getThirdpartId());
    }

    private void initTXVideo() {
        // Server time is fetched only for an ongoing live (live-type label and a real start time),
        // because only then does playback seek ahead.
        if (isLiving()) {
            new Thread(getTimeRunnable).start();// 获取服务器时间
        }
        txLivePlayer = new TXLivePlayer(context);
        txLivePlayer.setPlayListener(this);
        txLivePlayer.setPlayerView(txCloudVideoView);
        // The source is played as an MP4 file even for a live room; the seek in onPlayEvent then
        // jumps to the elapsed broadcast time.
        txLivePlayer.startPlay(live.getVideoSource(), TXLivePlayer.PLAY_TYPE_VOD_MP4);
    }

    /**
     * 易直播播放错误：提示后关闭页面
     */
    private IYZBSdk.OnErrorListener mErrorListener = new IYZBSdk.OnErrorListener() {
        @Override
        public boolean onError(int what) {
            // Code 6 selects the network-retry message and every other code the generic error;
            // returning true marks the error as handled.
            liveHelper.showMessageDialog(context, context.getResources().getString(
                    what == 6 ? R.string.msg_network_bad_check_retry : R.string.error));
            return true;
        }
    };

    private boolean isLiving() {
        return "直播".equals(live.getTypeDescr()) && StringUtils.isNotNull(live.getRealStartTime());
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        if (event == 2004) { //播放视频资源成功
            // If the server time has not arrived by the first success event, getSeekTime uses the
            // device clock instead.
            if (isLiving() && !isSeek) {
                txLivePlayer.seek(getSeekTime());
                isSeek = true;
            }
        } else if (event == 2005) { //当前视频播放时间
            int progress = bundle.getInt("EVT_PLAY_PROGRESS");
            // The progress value is in seconds, converted to milliseconds for parseMinute.
            timeTV.setText(DateUtils.parseMinute(progress * 1000));
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    /**
     * 从开播起已过去的秒数
     */
    private int getSeekTime() {
        if (currentTime == 0) {
            // The device time is cached, so a server time arriving later does not change this
            // value.
            currentTime = System.currentTimeMillis();
        }
        long liveStartTime = DateUtils.parseDate(live.getRealStartTime(), "yyyy-MM-dd HH:mm:ss").getTime();
        // Example: a start of 10:00:00 and a current time of 10:05:30 give 330000 ms, so playback
        // seeks to second 330. A start in the future gives 0.
        long l = currentTime - liveStartTime;
        if (l > 0) {
            return (int) (l / 1000);
        } else {
            return 0;
        }
    }

    //获取服务器端当前时间
    Runnable getTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                String time = WarmApplication.webInterface.getTime();
                if (StringUtils.isNotNull(time)) {
                    currentTime = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss").getTime();
                }
            }
        }
    };

    //获取该直播的评论
    Runnable getCommentRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                List<LiveComment> list = WarmApplication.webInterface.getLiveCommentList(live.getId(), 0, 500);
                if (list != null) {
                    // A null result posts nothing, so the list keeps only what LiveHelper adds.
                    handler.sendMessage(handler.obtainMessage(getCommentSuccess, list));
                }
            }
        }
    };

    //获取直播间最近的观众
    Runnable getUserListRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                // Requests at most 30 recent viewers.
                List<User> list = WarmApplication.webInterface.getLiveUserList(live.getId(), 30);
                if (list != null) {
                    handler.sendMessage(handler.obtainMessage(getUserListSuccess, list));
                }
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case getCommentSuccess:
                    // Inserted at the front, so the loaded history comes before comments that
                    // arrived live during the load.
                    commentList.addAll(0, (List<LiveComment>) msg.obj);
                    commentAdapter.notify(commentList);
                    break;
                case getUserListSuccess:
                    // Merges the loaded viewers with any that arrived live, removes duplicates
                    // with distinctUserList, and refills the same list object, so references held
                    // elsewhere stay valid.
                    List<User> users = liveHelper.getUserList();
                    users.addAll((List<User>) msg.obj);
                    List<User> distinct = liveHelper.distinctUserList(users);
                    users.clear();
                    users.addAll(distinct);
                    userPhotoAdapter.notify(users);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_tv:
                // Requires login and non-empty text; the nickname comes from saved preferences,
                // and the box is cleared only after a send.
                if (AppUtils.isLoginToLogin(context) && StringUtils.isNotNull(commentET.getText().toString())) {
                    liveHelper.sendComment(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName),
                            commentET.getText().toString(), "normal");
                    commentET.setText("");
                }
                break;
            case R.id.danmu_tv:
                if (AppUtils.isLoginToLogin(context) && StringUtils.isNotNull(commentET.getText().toString())) {
                    liveHelper.sendDammuForNuanxinbi(commentET.getText().toString(), live);
                    commentET.setText("");
                }
                break;
            case R.id.gift_tv:
                showGiftDialog();
                break;
            case R.id.right_ll:
                finish();
                break;
        }
    }

    /**
     * 礼物送出成功后再发到直播间
     */
    private void showGiftDialog() {
        // The gift reaches the room only after the dialog closes with isSend true; closing without
        // sending sends nothing.
        final LiveGiftDialog giftDialog = new LiveGiftDialog(context, R.style.shareDialog, live);
        giftDialog.show();
        giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (giftDialog.isSend()) {
                    liveHelper.sendGift(giftDialog.getG());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // mYzbSdk exists only on the YZB path, so each call is guarded.
        if (mDanmuControl != null) mDanmuControl.resume();
        if (mYzbSdk != null) mYzbSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        if (mDanmuControl != null) mDanmuControl.pause();
        if (mYzbSdk != null) mYzbSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mYzbSdk != null) mYzbSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the player that initData started is non-null.
        if (txLivePlayer != null) {
            txLivePlayer.stopPlay(true); // true代表清除最后一帧画面
        }
        if (mYzbSdk != null) {
            mYzbSdk.watchStop(null, live.getThirdpartId());
            mYzbSdk.onDestroy();
        }
        // clickControl is set only when initData ran, which also registered the receiver and
        // created the danmu control. An early finish in onCreate skips this block.
        if (clickControl != null) {//离开直播间
            clickControl.destroy();
            unregisterReceiver(myReceiver);
            mDanmuControl.destroy();
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LiveLongClickControl.receivedLiveStop.equals(intent.getAction())) {//主播结束直播
                // The extra holds JSON whose "content" key carries the text shown in the dialog.
                Map map = (Map) JSON.parse(intent.getStringExtra("content"));
                liveHelper.showMessageDialog(LiveWatchActivity.this, (String) map.get("content"));
            } else {
                liveHelper.addReceived(intent);
            }
        }
    }
}
