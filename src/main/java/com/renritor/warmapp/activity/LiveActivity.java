/*
 * Runs a live-broadcast room. If the Live has a video source, the screen plays that stream with
 * the Tencent player. Otherwise it pushes the camera through the YZB SDK, after logging in or
 * after registering through a dialog. Worker threads call the web interface and post their results
 * to the single Handler, which does the UI work and closes the screen. A broadcast receiver
 * updates the time label for "getTime" actions and passes every other intent to LiveHelper.
 * onCreate builds the views before initData, because the controls and adapters created there are
 * bound to those views; onDestroy releases the SDK, the player, the time service and the receiver.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.LiveCommentAdapter;
import com.renritor.warmapp.adapter.LiveTitleUserPhotoAdapter;
import com.renritor.warmapp.client.control.LiveLongClickControl;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.control.DanmuControl;
import com.renritor.warmapp.control.LiveGiftControl;
import com.renritor.warmapp.control.LiveNuanXinQiangControl;
import com.renritor.warmapp.dialog.ConfirmMessageDialog;
import com.renritor.warmapp.dialog.LiveUserDialog;
import com.renritor.warmapp.dialog.YZBRegistDialog;
import com.renritor.warmapp.entity.LiveComment;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.helper.LiveHelper;
import com.renritor.warmapp.listener.MyItemClickListener;
import com.renritor.warmapp.service.GetLiveTimeService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.wight.MarqueeTextView;
import com.renritor.warmapp.wight.TouchLayout;
import com.telmebex.yzbsdk.IYZBSdk;
import com.telmebex.yzbsdk.YZBCameraPreview;
import com.telmebex.yzbsdk.YZBSdk;
import com.telmebex.yzbsdk.YZBSdkFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.user.User;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

public class LiveActivity extends Activity implements View.OnClickListener,MyItemClickListener,ITXLivePlayListener{

    /**
     * Message codes 4 and 5 share one Handler with getUserInfoSuccess (2), YZBRegistSuccess (3)
     * and the bare 200 used for no network, so every what value must stay distinct.
     */
    private static final int END_LIVE_SUCCESS = 4;
    private static final int END_LIVE_FAIL = 5;
    /**
     * Intent action used both to register MyReceiver and to tell elapsed-time broadcasts apart
     * from the ones forwarded to LiveHelper.
     */
    public static final String getTime = "getTime";
    private Context context;
    private Live live;
    private YZBCameraPreview cameraPreview;
    private TXCloudVideoView txCloudVideoView;
    private TXLivePlayer txLivePlayer;
    private ImageView anchorPhoto;
    private TextView redPoint;
    private TextView nuanxinqiangTV;
    private TextView timeTV;
    private TextView watchCountTV;
    private ListView commentListView;
    private TextView liveIntroduceTV;
    private TextView attentionTV;
    private RecyclerView recyclerView;
    private List<User> userList = new ArrayList<>();
    /**
     * Passed by value to LiveHelper when it is built, so later changes to this field do not reach
     * the helper.
     */
    private int giftCount =1;//送礼数量，1个
    private List<LiveComment> commentList = new ArrayList<>();
    private FrameLayout giftFL1,giftFL2,giftFL3;
    private TextView giftTV1,giftTV2,giftTV3;
    private ImageView giftUserPhoto1,giftUserPhoto2,giftUserPhoto3;
    private ImageView giftImage1,giftImage2,giftImage3;
    private IDanmakuView mDanmakuView;
    private LiveCommentAdapter commentAdapter;
    private LiveGiftControl giftControl1;
    private LiveGiftControl giftControl2;
    private LiveGiftControl giftControl3;
    private LiveNuanXinQiangControl nuanXinQiangControl;
    private LinearLayout closeLL;
    private LinearLayoutManager linearLayoutManager; //水平RecyclerView
    private LiveTitleUserPhotoAdapter userPhotoAdapter; //用户照片
    private RelativeLayout titleBottomRL;
    private YZBSdk mYzbSdk;
    private MyReceiver myReceiver;
    /**
     * Prefix only; initData appends the live id before LiveLongClickControl receives it, for
     * example id 42 gives "LiveCast:42".
     */
    private String roomName ="LiveCast:";
    private ImageView changeCameraImage;
    /**
     * YZB stream id, read in startLiveSuccess; liveStop sends nothing while this or sessionID is
     * empty.
     */
    private String vid;
    private String sessionID;
    /**
     * Stays 0 until getSeekTime parses the real start time.
     */
    private long liveStartTime;
    private DanmuControl mDanmuControl;
    private LiveLongClickControl clickControl;
    private LiveHelper liveHelper;
    private TouchLayout rlTouchLayout;
    private RelativeLayout messageRL;
    private MarqueeTextView systemTV;
    private boolean isSeek = false;// 是否设置了再哪个时间开始播放
    /**
     * Server time in epoch milliseconds, written by getTimeRunnable on a worker thread; 0 means it
     * has not arrived yet and getSeekTime falls back to the device clock.
     */
    private long currentTime;//当前时间

    /**
     * Exposes the comment list to outside code, such as helpers that scroll or measure it.
     */
    public ListView getCommentListView() {
        return commentListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The Live arrives serialized under "live" inside the "bundle" extra; without it the
        // method returns before any layout or stream setup.
        live = (Live) getIntent().getBundleExtra("bundle").getSerializable("live");
        if(live==null)return;
        setContentView(R.layout.live);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        cameraPreview = (YZBCameraPreview) findViewById(R.id.camera_preview);
        txCloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        titleBottomRL = (RelativeLayout) findViewById(R.id.title_bottom_rl);
        anchorPhoto = (ImageView) findViewById(R.id.anchor_photo);
        redPoint = (TextView) findViewById(R.id.red_point);
        timeTV = (TextView) findViewById(R.id.time_tv);
        watchCountTV = (TextView) findViewById(R.id.watch_count_tv);
        systemTV = (MarqueeTextView) findViewById(R.id.system_tv);;
        nuanxinqiangTV = (TextView) findViewById(R.id.nuanxinqiang_tv);
        liveIntroduceTV = (TextView) findViewById(R.id.live_introduce_tv);
        recyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
        attentionTV = (TextView) findViewById(R.id.attention_tv);
        nuanxinqiangTV.setOnClickListener(this);
        liveIntroduceTV = (TextView) findViewById(R.id.live_introduce_tv);
        closeLL = (LinearLayout) findViewById(R.id.right_ll);
        liveIntroduceTV.setVisibility(View.GONE);
        attentionTV.setVisibility(View.GONE);
        redPoint.setVisibility(View.VISIBLE);
        timeTV.setVisibility(View.VISIBLE);
        closeLL.setOnClickListener(this);
        mDanmakuView = (IDanmakuView) findViewById(R.id.danmakuView);
        mDanmuControl = new DanmuControl(this);
        mDanmuControl.setDanmakuView(mDanmakuView);
        giftFL1 = (FrameLayout) findViewById(R.id.gift_fl1);
        giftFL2 = (FrameLayout) findViewById(R.id.gift_fl2);
        giftFL3 = (FrameLayout) findViewById(R.id.gift_fl3);
        giftTV1 = (TextView) findViewById(R.id.gift_tv1);
        giftTV2 = (TextView) findViewById(R.id.gift_tv2);
        giftTV3 = (TextView) findViewById(R.id.gift_tv3);
        giftUserPhoto1 = (ImageView) findViewById(R.id.gift_user_photo1);
        giftUserPhoto2 = (ImageView) findViewById(R.id.gift_user_photo2);
        giftUserPhoto3 = (ImageView) findViewById(R.id.gift_user_photo3);
        giftImage1 = (ImageView) findViewById(R.id.gift_img1);
        giftImage2 = (ImageView) findViewById(R.id.gift_img2);
        giftImage3 = (ImageView) findViewById(R.id.gift_img3);
        commentListView = (ListView) findViewById(R.id.commend_list);
        changeCameraImage = (ImageView) findViewById(R.id.change_camera_img);
        changeCameraImage.setOnClickListener(this);
        rlTouchLayout = (TouchLayout) findViewById(R.id.rlTouchLayout);
        messageRL = (RelativeLayout) findViewById(R.id.message_rl);
        // The message panel is set to the full screen width, and that width is passed to the touch
        // layout together with the panel it moves.
        WindowManager wm = this.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int x = size.x;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageRL.getLayoutParams();
        layoutParams.width= x;
        messageRL.setLayoutParams(layoutParams);
        List<View> views = new ArrayList<>();
        views.add(messageRL);
        rlTouchLayout.setOnTouchMoveLayout(views,x);
    }

    private void initData() {
        // Keeps the display on for as long as this window shows the stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+live.getPhoto(),anchorPhoto);
        // The room name must be complete before LiveLongClickControl is built on the next lines,
        // because the control receives the string once.
        roomName+= live.getId();
        registBrodcast();
        clickControl = new LiveLongClickControl(this, roomName);
        commentAdapter = new LiveCommentAdapter(this,commentList,false);
        commentListView.setAdapter(commentAdapter);
        giftControl1 = new LiveGiftControl(this,giftFL1,giftUserPhoto1,giftTV1,giftImage1);
        giftControl2 = new LiveGiftControl(this,giftFL2,giftUserPhoto2,giftTV2,giftImage2);
        giftControl3 = new LiveGiftControl(this,giftFL3,giftUserPhoto3,giftTV3,giftImage3);
        nuanXinQiangControl = new LiveNuanXinQiangControl(context,titleBottomRL,live.getUsername());

        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        userPhotoAdapter = new LiveTitleUserPhotoAdapter(userList);
        userPhotoAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(userPhotoAdapter);

        // The helper shares commentList and userList with their adapters, so incoming comments and
        // viewers added through it appear in the list and the photo strip. onItemClick reads users
        // back from the helper.
        liveHelper = new LiveHelper(context, commentList, commentAdapter, mDanmuControl, giftCount, userList, userPhotoAdapter,
                giftControl1, giftControl2, giftControl3, watchCountTV,systemTV,live);
        // A non-empty video source means watching or replaying an existing stream; an empty one
        // means this device is the broadcaster.
        if(StringUtils.isNotNull(live.getVideoSource())){
            initTXVideo();
        }else{
            initYZB();
        }
    }

    private void registBrodcast() {
        myReceiver = new MyReceiver();
        // Registration goes through LiveHelper for the getTime action; onDestroy unregisters the
        // same receiver object.
        LiveHelper.registerReceiver(context,myReceiver,getTime);
    }


    /**
     * 点击用户照片，查看用户信息
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the helper's user list, which is the same list the photo adapter
        // draws. The profile is fetched off the UI thread and shown through the Handler.
        User user = liveHelper.getUserList().get(position);
        if(user!=null){
            new GetOtherInfoThread(context,user.getUsername()).start();
        }
    }

    /**
     * 初始化易直播
     */
    private void initYZB() {
        changeCameraImage.setVisibility(View.VISIBLE);
        cameraPreview.setVisibility(View.VISIBLE);
        txCloudVideoView.setVisibility(View.GONE);
        // Stored YZB credentials; if either one is empty, loginYZB opens the registration dialog
        // instead of logging in.
        YZBuserName = FileUtils.getMessage(WarmApplication.spf1, Constant.YZBUserName);
        YZBPwd = FileUtils.getMessage(WarmApplication.spf1,Constant.YZBPwd);
        mYzbSdk = YZBSdkFactory.getInstance().getYZBSdkInstance(this,"YOUR_YZB_APP_ID");
        mYzbSdk.registerApp("YOUR_YZB_APP_ID", "YOUR_YZB_APP_KEY");
        // The streamer is set up, the listeners are attached and the preview view is bound before
        // the SDK's onCreate; the login then starts the stream.
        mYzbSdk.initStreamer();
        mYzbSdk.setOnErrorListener(mErrorListener);
        mYzbSdk.setOnInfoListener(mInfoListener);
        mYzbSdk.setCameraPreview(cameraPreview);
        mYzbSdk.onCreate();
        mYzbSdk.setTitle(live.getTitle());
        loginYZB(YZBuserName,YZBPwd);
    }

    /**
     * 初始化腾讯视频
     */
    private void initTXVideo() {
        // The server clock is fetched in parallel with player start-up; if it has not arrived when
        // playback succeeds, getSeekTime uses the device time.
        new Thread(getTimeRunnable).start();//获取服务器时间
        String videoSource = live.getVideoSource();
        changeCameraImage.setVisibility(View.GONE);
        cameraPreview.setVisibility(View.GONE);
        txCloudVideoView.setVisibility(View.VISIBLE);

        txLivePlayer = new TXLivePlayer(context);
        txLivePlayer.setPlayListener(this);
        txLivePlayer.setPlayerView(txCloudVideoView);
        txLivePlayer.startPlay(videoSource , 4);
        txLivePlayer.setRenderMode(1);
        // Rotates the rendered picture by 270 degrees in the player view.
        txLivePlayer.setRenderRotation(270);
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // On success, a live with a recorded real start time is joined at the offset already
        // elapsed. isSeek limits this to the first success event. A live without a start time is
        // reported to the server as started.
        if (event == 2004) { //播放视频资源成功
            if(StringUtils.isNotNull(live.getRealStartTime())){
                if(isSeek == false){
                    txLivePlayer.seek(getSeekTime());
                    isSeek= true;
                }
            }else{
                startLiveSuccess();
            }
        } else if (event ==2005) { //当前视频播放时间
            int progress = bundle.getInt("EVT_PLAY_PROGRESS");
            // The progress value is multiplied by 1000 before formatting, so it is treated as
            // seconds; for example, 75 becomes 75000 ms.
            timeTV.setText(DateUtils.parseMinute(progress*1000));
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    /**
     * 获取从哪个时间开始播放
     */
    private int getSeekTime(){
        // Falls back to the device clock only when the server time has not been fetched yet.
        if(currentTime==0){
            currentTime = System.currentTimeMillis();;
        }
        if(StringUtils.isNotNull(live.getRealStartTime())){
            liveStartTime = DateUtils.parseDate(live.getRealStartTime(),"yyyy-MM-dd HH:mm:ss").getTime();
        }
        // Example: a start of 10:00:00 and a current time of 10:05:30 give 330000 ms, so the seek
        // is 330 seconds. A start later than the current time returns 0 instead of a negative
        // offset.
        long l = currentTime-liveStartTime;
        if(l>0){
            return (int)(l/1000);
        }else{
            return 0;
        }
    }


    /**
     * 登录易直播
     */
    private void loginYZB(String userName, String password) {
        // Both credentials must be non-empty to log in; otherwise the user is asked to register.
        // showRegistDialog calls back into this method once it has valid values.
        if (StringUtils.isNotNull(userName)&&StringUtils.isNotNull(password)) {
            mYzbSdk.userLogin(userName,password,new YZBSdk.ApiRequestCallBack<String>(){
                @Override
                public void onSuccess(final String sessionId) {
                    // The callback can run after the SDK has been released, so the session id is
                    // stored and the stream started only while mYzbSdk is still set.
                    if (mYzbSdk != null) {
                        sessionID = sessionId;
                        mYzbSdk.liveStart(sessionId);
                        // GetLiveTimeService starts only after a successful YZB login; onDestroy
                        // stops it whichever path was taken.
                        startTimeService();
                    }
                }
                @Override
                public void onError(String message) {
                    Log.d("zhl","易直播登录失败：" + message);
                    // The SDK callbacks may come on a worker thread, so the toast goes through the
                    // UI-thread helper.
                    AppUtils.showToastOnUiThread(context, "易直播登录失败：" + message);
                }
                @Override
                public void onFailure(String message) {
                    Log.d("zhl", "易直播登录失败：" + message);
                    AppUtils.showToastOnUiThread(context, "易直播登录失败：" + message);
                }
            });
        }else{
            showRegistDialog();
        }
    }




    /**
     * 显示注册易直播用户弹窗
     */
    private void showRegistDialog(){
        // Pre-filled with the app's own username read from spf1.
        final YZBRegistDialog registDialog = new YZBRegistDialog(context,R.style.shareDialog,FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
        registDialog.show();
        registDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog's results are read on dismiss. All three values must be present to
                // save the credentials, log in again and record the registration on the server;
                // any empty value closes the screen.
                YZBuserName = registDialog.getYzbUserName();
                YZBPwd = registDialog.getYzbPWD();
                sessionID = registDialog.getSessionId();
                if(StringUtils.isNotNull(YZBPwd)&&StringUtils.isNotNull(sessionID)&&StringUtils.isNotNull(YZBuserName)) {
                    FileUtils.addMessage(WarmApplication.spf1, Constant.YZBUserName, YZBuserName);
                    FileUtils.addMessage(WarmApplication.spf1, Constant.YZBPwd, YZBPwd);
                    // The listeners are attached again before the second login so that errors and
                    // info from the new session are still handled.
                    mYzbSdk.setOnErrorListener(mErrorListener);
                    mYzbSdk.setOnInfoListener(mInfoListener);
                    loginYZB(YZBuserName, YZBPwd);
                    new Thread(YZBRegistRunnable).start();
                }else{
                    finish();
                }
            }
        });
    }

    private String YZBuserName;
    private String YZBPwd;
    Runnable YZBRegistRunnable = new Runnable() {
        @Override
        public void run() {
            if(NetUtils.checkNetworkConnection(context)){
                // Reports the new YZB account against the app username; the raw result string is
                // passed to the Handler, which saves the outcome. With no network nothing is sent.
                String result =  WarmApplication.webInterface.registYZB(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername), YZBuserName, YZBPwd);
                Message message = new Message();
                message.what = YZBRegistSuccess;
                message.obj = result;
                handler.sendMessage(message);
            }
        }
    };


    private final int getUserInfoSuccess=2;
    private final int YZBRegistSuccess=3;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case getUserInfoSuccess:
                    // The comment adapter is refreshed before the profile dialog opens for the
                    // user fetched by GetOtherInfoThread.
                    commentAdapter.notify(commentList);
                    User user = (User) msg.obj;
                    showUserDialog(user);
                    break;
                // Code 200 is posted by worker threads when no network connection is available.
                case 200:
                    Toast.makeText(context, "当前无网络连接,请您检查网络并重试!!", Toast.LENGTH_SHORT).show();
                    break;
                case YZBRegistSuccess://保存易直播注册结果
                    String result = (String) msg.obj;
                    // Only the exact string "true" counts as success and clears the YZBRegistFail
                    // flag; any other result, including null, stores "true" there.
                    if("true".equals(result)){
                        FileUtils.addMessage(WarmApplication.spf1,Constant.YZBRegistFail,"");
                    }else{
                        FileUtils.addMessage(WarmApplication.spf1,Constant.YZBRegistFail,"true");
                    }
                    break;
                case END_LIVE_SUCCESS:
                    // The activity closes only after the server has confirmed that the live ended.
                    finish();
                    break;
                case END_LIVE_FAIL:
                    Toast.makeText(context, "直播结束失败,请您稍后重试!!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 易直播错误监听
     */
    private IYZBSdk.OnErrorListener mErrorListener = new IYZBSdk.OnErrorListener()
    {
        @Override
        public boolean onError(int what) {
            Log.d("zhl","直播错误------->"+what);
            // Each handled code either shows a message dialog, shows a toast, reopens registration
            // or closes the screen; codes not listed are ignored.
            switch (what) {
                case 6:
                    liveHelper.showMessageDialog(context,context.getResources().getString(R.string.msg_network_bad_check_retry));
                    break;
                case 7:
                     // This code sends the user back to the registration dialog, which on success
                     // logs in again.
                     showRegistDialog();
                    break;
                case 8:
                    AppUtils.showToastOnUiThread(context,context.getResources().getString(R.string.msg_appkey_invalid));
                    break;
                case 103:
                    liveHelper.showMessageDialog(context,context.getResources().getString(R.string.msg_network_bad_check_retry));
                    break;
                case 104:
                    liveHelper.showMessageDialog(context,context.getResources().getString(R.string.title_version_not_supported));
                    break;
                case 105:
                    liveHelper.showMessageDialog(context,context.getResources().getString(R.string.title_call_camera_error));
                    break;
                case 106:
                    liveHelper.showMessageDialog(context,context.getResources().getString(R.string.title_audio_record_error));
                    break;
                case 107:
                    finish();
                    break;
                case 108:
                    AppUtils.showToastOnUiThread(context,context.getResources().getString(R.string.video_stopped_by_server_dialog));
                    // After the toast, the broadcast screen closes.
                    finish();
                    break;
                case 109:
                    AppUtils.showToastOnUiThread(context,context.getResources().getString(R.string.msg_invalid_title));
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * 易直播信息监听
     */
    private IYZBSdk.OnInfoListener mInfoListener = new IYZBSdk.OnInfoListener()
    {
        @Override
        public boolean onInfo(int what) {
            Log.d("zhl","info错误---------->"+what);
            switch (what) {
                // Besides the local toast, a system comment tells viewers that the anchor has left
                // or, in case 103, has come back.
                case 102: // un connected network
                    AppUtils.showToastOnUiThread(context,context.getResources().getString(R.string.msg_network_bad_check_retry));
                    liveHelper.sendComment(context.getResources().getString(R.string.system_message), context.getResources().getString(R.string.live_anchor_leave),"system");
                    break;
                case 103: // connected to network
                    AppUtils.showToastOnUiThread(context,context.getResources().getString(R.string.network_ok_message));
                    liveHelper.sendComment(context.getResources().getString(R.string.system_message), context.getResources().getString(R.string.live_anchor_back),"system");
                    break;
                case 106: //直播开始成功
                    // The YZB stream has started, so the server is told and the vid is recorded.
                    startLiveSuccess();
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    /**
     * 直播开始成功
     */
    private void startLiveSuccess() {
        // mYzbSdk is null on the Tencent player path, so there no vid is read and thirdpartId
        // stays unchanged.
        if(mYzbSdk!=null){
            vid = mYzbSdk.getVid();
            live.setThirdpartId(vid);
            Log.d("zhl","vid---------->"+vid);
        }
        // Status "1" marks the live as broadcasting before it is sent to the server on a worker
        // thread.
        live.setStatus("1");//1:直播
        new Thread(liveStartRunnable).start();
    }


    Runnable liveStartRunnable = new Runnable() {
        @Override
        public void run() {
            if(NetUtils.checkNetworkConnection(context)){
                //通知服务器直播开始
                WarmApplication.webInterface.liveStart(live);
            }
        }
    };

    Runnable liveEndRunnable = new Runnable() {
        @Override
        public void run() {

            if(NetUtils.checkNetworkConnection(context)){
                // A null reply from liveEnd counts as failure and leaves the screen open with a
                // toast; any non-null string finishes the activity.
                String live_new = WarmApplication.webInterface.liveEnd(live);
                if(live_new!=null){
                    handler.sendEmptyMessage(END_LIVE_SUCCESS);
                }else{
                    handler.sendEmptyMessage(END_LIVE_FAIL);
                }
            }else{
                handler.sendEmptyMessage(200);
            }
        }
    };


    //获取服务器端当前时间
    Runnable getTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if(NetUtils.checkNetworkConnection(WarmApplication.applicationContext)){
               String time =  WarmApplication.webInterface.getTime();
                if(StringUtils.isNotNull(time)){
                    // Parsed with the same pattern as the live's real start time, so getSeekTime
                    // subtracts values measured in the same way.
                    currentTime =DateUtils.parseDate(time,"yyyy-MM-dd HH:mm:ss").getTime();
                }
            }
        }
    };




    //当用户信息获取到的时候，显示用户信息
    private void showUserDialog(User user) {
        new LiveUserDialog(this,R.style.shareDialog,user).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nuanxinqiang_tv:
                nuanXinQiangControl.show();
                break;
            case R.id.change_camera_img:
                // Switching camera applies only to the YZB broadcaster; the button is hidden on
                // the player path.
                if(mYzbSdk!=null) mYzbSdk.switchCamera();
                break;
            case R.id.right_ll:
                showCloseDialog();
                break;
        }

    }

    private void startTimeService() {
        Intent intent = new Intent(context, GetLiveTimeService.class);
        startService(intent);
    }
    private void stopTimeService() {
        Intent intent = new Intent(context, GetLiveTimeService.class);
        stopService(intent);
    }
    private void liveStop() {
        // Stopping needs both the session from login and the vid from a started stream; before
        // that there is nothing to stop.
        if(mYzbSdk!=null&& StringUtils.isNotNull(vid)&& StringUtils.isNotNull(sessionID)) {
            mYzbSdk.liveStop(sessionID,vid);
        }
    }

    private void  showCloseDialog() {
        final ConfirmMessageDialog confirmMessageDialog = new ConfirmMessageDialog(context, R.style.shareDialog, context.getResources().getString(R.string.live_finish_dialog_content), context.getResources().getString(R.string.live_finish_dialog_button), context.getResources().getString(R.string.cancle));
        confirmMessageDialog.show();
        confirmMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a confirmed dialog ends the live. The broadcaster sends a system stop
                // comment, while a viewer stops playback. The live is then marked "0" and
                // "playback" and sent to the server, which finishes the screen on success.
                if(confirmMessageDialog.isOk()) {
                    if(mYzbSdk!=null){
                        liveHelper.sendLiveStop(context.getResources().getString(R.string.system_message), context.getResources().getString(R.string.live_anchor_finish),"system");
                    }
                    if(txLivePlayer!=null){
                        txLivePlayer.stopPlay(true); // true代表清除最后一帧画面
                    }
                    live.setStatus("0");
                    live.setType("playback");
                    new Thread(liveEndRunnable).start();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        // Danmaku playback follows the activity lifecycle: paused here, resumed in onResume and
        // destroyed in onDestroy.
        mDanmuControl.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        mDanmuControl.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDanmuControl.destroy();//销毁时调用
        // The stream is stopped first, while the SDK instance is still set up, and only then is
        // the SDK's onDestroy called.
        liveStop();//停止直播
        if(mYzbSdk!=null){
            mYzbSdk.onDestroy();
        }
        if(txLivePlayer!=null){
            txLivePlayer.stopPlay(true);
        }
        stopTimeService();
        clickControl.destroy();
        // Matches the registration made in registBrodcast through LiveHelper.
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onBackPressed() {//返回键，点击退出
        // The back key goes through the confirm dialog instead of closing the screen at once.
        showCloseDialog();
    }

    /**
     * Fetches another user's profile off the UI thread and posts it, or the no-network code, to
     * the shared Handler.
     */
    class GetOtherInfoThread extends Thread {
        private Context context;
        private String userName;

        public GetOtherInfoThread(Context context, String userName){
            this.context = context;
            this.userName = userName;
        }

        @Override
        public void run() {
            if(NetUtils.checkNetworkConnection(context)){
                User user = WarmApplication.webInterface.getOtherInfo(userName);
                Message msg = new Message();
                msg.obj = user;
                msg.what = getUserInfoSuccess;
                handler.sendMessage(msg);
            }else{
                handler.sendEmptyMessage(200);
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                if(getTime.equals(intent.getAction())){
                    // A missing time extra defaults to 0 before it is formatted as hours.
                    long time = intent.getLongExtra("time", 0);
                    timeTV.setText(DateUtils.parseHour(time));
                }else{
                    // Every intent that is not a time update, such as comments or gifts, is
                    // handled by LiveHelper.
                    liveHelper.addReceived(intent);
                }
            }
        }
    }
}
