package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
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

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.LiveCommentAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.LiveComment;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看直播或回放：用 TXLivePlayer 播放 live.getVideoSource()，下方显示该直播的评论。
 * 直播中的（typeDescr 为“直播”且有 realStartTime）与主播端 LiveActivity 一样，从开播到服务器当前时间处开始播。
 */
public class LiveWatchActivity extends Activity implements View.OnClickListener, ITXLivePlayListener {

    private Context context;
    private Live live;
    private TXCloudVideoView txCloudVideoView;
    private TXLivePlayer txLivePlayer;
    private ImageView anchorPhoto;
    private TextView timeTV;
    private TextView watchCountTV;
    private ListView commentListView;
    private LinearLayout closeLL;
    private List<LiveComment> commentList = new ArrayList<>();
    private LiveCommentAdapter commentAdapter;
    private boolean isSeek = false;// 是否已跳到开播后的时间
    private long currentTime;// 服务器当前时间

    private final int getCommentSuccess = 1;

    public ListView getCommentListView() {
        return commentListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            live = (Live) bundle.getSerializable("live");
        }
        if (live == null) {
            finish();
            return;
        }
        String videoSource = live.getVideoSource();
        if (!StringUtils.isNotNull(videoSource)) {
            Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.live_watch);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        txCloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        anchorPhoto = (ImageView) findViewById(R.id.anchor_photo);
        timeTV = (TextView) findViewById(R.id.time_tv);
        watchCountTV = (TextView) findViewById(R.id.watch_count_tv);
        commentListView = (ListView) findViewById(R.id.commend_list);
        closeLL = (LinearLayout) findViewById(R.id.right_ll);
        closeLL.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + live.getPhoto(), anchorPhoto);
        watchCountTV.setText(live.getWatchingCount() + getResources().getString(R.string.live_watch_count));
        commentAdapter = new LiveCommentAdapter(this, commentList, true);
        commentListView.setAdapter(commentAdapter);
        new Thread(getCommentRunnable).start();

        if (isLiving()) {
            new Thread(getTimeRunnable).start();// 获取服务器时间
        }
        txLivePlayer = new TXLivePlayer(context);
        txLivePlayer.setPlayListener(this);
        txLivePlayer.setPlayerView(txCloudVideoView);
        txLivePlayer.startPlay(videoSource, TXLivePlayer.PLAY_TYPE_VOD_MP4);
    }

    private boolean isLiving() {
        return "直播".equals(live.getTypeDescr()) && StringUtils.isNotNull(live.getRealStartTime());
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        if (event == 2004) { //播放视频资源成功
            if (isLiving() && !isSeek) {
                txLivePlayer.seek(getSeekTime());
                isSeek = true;
            }
        } else if (event == 2005) { //当前视频播放时间
            int progress = bundle.getInt("EVT_PLAY_PROGRESS");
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
            currentTime = System.currentTimeMillis();
        }
        long liveStartTime = DateUtils.parseDate(live.getRealStartTime(), "yyyy-MM-dd HH:mm:ss").getTime();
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
                    Message msg = new Message();
                    msg.what = getCommentSuccess;
                    msg.obj = list;
                    handler.sendMessage(msg);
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
                    commentList.clear();
                    commentList.addAll((List<LiveComment>) msg.obj);
                    commentAdapter.notify(commentList);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_ll:
                finish();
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
        if (txLivePlayer != null) {
            txLivePlayer.stopPlay(true); // true代表清除最后一帧画面
        }
    }
}
