/*
 * Shows one dream-interpretation record fetched by id. onCreate reads the extras and starts a
 * background thread; the thread stores the result in dr and posts a message to handler, and
 * handler calls getDreamSuccess on the main thread to fill the views. The record's state chooses
 * between a deleted notice, a waiting-for-reply panel, or the provider's reply with an optional
 * evaluate button. Voice records register MyReceiver, start PlayDreamVoiceService and cache the
 * audio file on external storage. Play, pause and seek requests go to the service as broadcasts,
 * and the service's broadcasts drive isPlaying, the play icon and the seek bar.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ShareDialog;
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
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 解梦页面
 *
 */
public class DreamDetailActivity3 extends Activity implements OnClickListener {
    private LinearLayout backLL, shareLL;// 返回布局，分享布局
    private TextView centerTitle;// 中间标题
    /**
     * Record id from the launching intent; 0 means it was absent, and then no fetch is started.
     */
    private int id;// 解梦id
    private Context context;// 上下文
    /**
     * Written by the fetch thread in runnable and read on the main thread only after handler gets
     * its message; null until then, so the click handlers check it.
     */
    private DreamRecord dr;// 解梦对象
    private CustomProgressDialog progressDialog;// 进度条对话框
    /**
     * Message code for a finished fetch; 200 is used for the no-network case.
     */
    private final int success = 1;//成功
    private ImageView providerImage1, providerImage2, playImage, closeImage;// 高端用户头像，播放图片,关闭
    private TextView providerName1, providerName2, providerTitle1, providerTitle2, customerInfo, answer1, answer2, answer31, answer32, answer33, answer34, answer4, replyContent;// 高端用户名称，职称，用户信息(性别，年龄)，A1，A2，A3，A4，回复内容
    private LinearLayout voiceContentLL, providerRL, evaluateLL, moodLL,replyLL;// 语音内容布局，高级用户布局，评价布局,心情布局，回复布局
    private SeekBar seekBar;// 每个语音控制滚动条
    private TextView currentTimeTV, durationTimeTV;// 当前播放时间，总时长
    /**
     * Set only from MyReceiver's broadcasts, not by play or pause, so a second tap before the
     * service answers sends play again.
     */
    private boolean isPlaying = false;// 语音是否播放
    private Intent intent;// 意图
    private Button evaluateButton;// 评价
    private MyReceiver receiver;// 接收者
    private FrameLayout noReplyFL;//未回复
    /**
     * When true the page shows another user's dream: the title changes, the evaluate panel stays
     * hidden and the A4 answer is replaced by a fixed notice.
     */
    private boolean isEvaluate;// 是否查看他人的梦

    /**
     * The content view is set before initView so its findViewById calls resolve; the progress
     * dialog shown here is dismissed by handler for both result codes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        progressDialog = AppUtils.createDialog(context);
        setContentView(R.layout.dream_detail3);
        intent = getIntent();
        id = intent.getIntExtra("id", 0);
        isEvaluate = intent.getBooleanExtra("isEvaluate", false);
        initView();//初始化界面
        if (id != 0) {
            progressDialog.show();
            new Thread(runnable).start();//获取梦详细信息
        }
    }

    /**
     * Binds each view once; close_img and evaluate_button get their click listener later in
     * getDreamSuccess, only when their panel is shown.
     */
    private void initView() {
        // 返回按钮
        backLL = (LinearLayout) findViewById(R.id.back_ll);
        // 分享按钮
        shareLL = (LinearLayout) findViewById(R.id.share_LL);
        // 中间标题
        centerTitle = (TextView) findViewById(R.id.center_title);
        // 返回监听事件
        backLL.setOnClickListener(this);
        // 高端用户头像
        providerImage1 = (ImageView) findViewById(R.id.provider_img1);
        providerImage2 = (ImageView) findViewById(R.id.provider_img2);
        // 高端用户名称
        providerName1 = (TextView) findViewById(R.id.provider_name1);
        providerName2 = (TextView) findViewById(R.id.provider_name2);
        // 高端用户职称
        providerTitle1 = (TextView) findViewById(R.id.provider_title1);
        providerTitle2 = (TextView) findViewById(R.id.provider_title2);
        // 评价布局
        evaluateLL = (LinearLayout) findViewById(R.id.evaluate_ll);
        // 评价按钮
        evaluateButton = (Button) findViewById(R.id.evaluate_button);
        // 关闭按钮
        closeImage = (ImageView) findViewById(R.id.close_img);
        // 用户信息
        customerInfo = (TextView) findViewById(R.id.customer_info);
        // 回复A1
        answer1 = (TextView) findViewById(R.id.answer1);
        // 回复A2
        answer2 = (TextView) findViewById(R.id.answer2);
        // 情绪A3
        answer31 = (TextView) findViewById(R.id.emotion_progress);
        answer32 = (TextView) findViewById(R.id.job_progress);
        answer33 = (TextView) findViewById(R.id.economic_progress);
        answer34 = (TextView) findViewById(R.id.mood_tv);
        // 目标A4
        answer4 = (TextView) findViewById(R.id.answer4);
        // 心情布局
        moodLL = (LinearLayout) findViewById(R.id.mood_ll);
        // 回复布局
        replyLL =(LinearLayout)findViewById(R.id.reply_ll);
        // 回复内容
        replyContent = (TextView)findViewById(R.id.reply_content);
        // 大神布局
        providerRL = (LinearLayout) findViewById(R.id.provider_rl);
        // 未回复布局
        noReplyFL = (FrameLayout)findViewById(R.id.no_reply_fl);
        // 语音内容布局
        voiceContentLL = (LinearLayout) findViewById(R.id.voice_content_ll);
        // 滚动条
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // 时间
        currentTimeTV = (TextView) findViewById(R.id.current_time_tv);
        durationTimeTV = (TextView) findViewById(R.id.duration_time_tv);
        // 播放按钮
        playImage = (ImageView) findViewById(R.id.play_img);
        // 监听事件
        shareLL.setOnClickListener(this);
        // 大神头像
        providerImage1.setOnClickListener(this);
        providerImage2.setOnClickListener(this);
        // 播放按钮
        playImage.setOnClickListener(this);
        // The title depends only on isEvaluate, which onCreate reads from the intent before
        // calling this method.
        if (isEvaluate) {
            centerTitle.setText(getResources().getString(R.string.other_dream));
        } else {
            centerTitle.setText(getResources().getString(R.string.my_dream));
        }
    }

    // 获取解梦记录成功
    private void getDreamSuccess() {
        // Returns before any view changes when the fetch gave nothing usable, so the page keeps
        // its layout defaults.
        if (null == dr || null == dr.getDreamService()) {
            return;
        }
        // 用户删除梦
        if (dr.getDreamService().getState().equals(Constant.dreamDeleted)) {
            // The dialog is shown only while the activity is still alive; dismissing it closes the
            // page.
            if (!isFinishing()) {
                Dialog dialog = new AlertMessageDialog(context, R.style.shareDialog,
                        context.getResources().getString(R.string.dream_not_exits),null);
                dialog.show();
                dialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        finish();
                    }
                });
            }
        } else if (dr.getDreamService().getState().equals(Constant.dreamPaid) || dr.getDreamService().getState().equals(Constant.dreamLocked)) {
            // Paid or locked records have no reply yet: the provider and reply areas are hidden
            // and the no-reply overlay is shown, which close_img can hide again.
            providerRL.setVisibility(View.GONE);
            noReplyFL.setVisibility(View.VISIBLE);
            closeImage.setOnClickListener((OnClickListener)context);
            replyLL.setVisibility(View.GONE);
        } else {
            providerRL.setVisibility(View.VISIBLE);
            // Both provider image, name and title copies get the same values; without a provider
            // they stay unfilled, but the reply panel is still made visible.
            if (dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + dr.getDreamService().getProvider().getPhoto(), providerImage1);
                ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + dr.getDreamService().getProvider().getPhoto(), providerImage2);
                providerName1.setText(dr.getDreamService().getProvider().getAlias());
                providerName2.setText(dr.getDreamService().getProvider().getAlias());
                providerTitle1.setText(dr.getDreamService().getProvider().getTitle());
                providerTitle2.setText(dr.getDreamService().getProvider().getTitle());
                replyContent.setText(dr.getDreamService().getInterpretation());
            }
            noReplyFL.setVisibility(View.GONE);
            replyLL.setVisibility(View.VISIBLE);
            // The evaluate panel shows only for the owner's own dream that is not already
            // commented; onActivityResult hides it after the evaluate screen returns data.
            if (dr.getDreamService().getState().equals(Constant.dreamCommented)){
                evaluateLL.setVisibility(View.GONE);
            }else if (isEvaluate) {
                evaluateLL.setVisibility(View.GONE);
            } else {
                evaluateLL.setVisibility(View.VISIBLE);
                evaluateButton.setOnClickListener((OnClickListener)context);
            }
        }
        // Any sex value other than exactly M maps to the women string; a null sex or missing
        // customer leaves it empty.
        String sex = "";
        if (dr.getDreamService() != null && dr.getDreamService().getCustomer() != null && null != dr.getDreamService().getCustomer().getSex()) {
            if (dr.getDreamService().getCustomer().getSex().equals("M")) {
                sex = context.getResources().getString(R.string.man);
            } else {
                sex = context.getResources().getString(R.string.women);
            }
        }
        // Example: sex M, age 30 and user type T give the dream_owner text, then the man text,
        // then ",30,T"; without a user type the last part is dropped, and with no customer the
        // label is left unchanged.
        if (dr.getDreamService() != null && dr.getDreamService().getCustomer() != null && StringUtils.isNotNull(dr.getDreamService().getCustomer().getUserType())) {
            customerInfo.setText(context.getResources()
                    .getString(R.string.dream_owner)
                    + sex
                    + ","
                    + dr.getDreamService().getCustomer().getAge()
                    + ","
                    + dr.getDreamService().getCustomer().getUserType());
        } else if (dr.getDreamService().getCustomer() != null) {
            customerInfo.setText(context.getResources().getString(R.string.dream_owner)
                    + sex
                    + ","
                    + dr.getDreamService().getCustomer().getAge());
        }
        // Only the exact type voice uses the audio player; every other type shows the text content
        // in answer1.
        if ("voice".equals(dr.getDreamService().getType())) {
            voiceSet(dr.getDreamService());
        } else {
            imSet();
        }
        // Items are matched on the master/sub sequence pair: 1 fills A2, 2/0 the three progress
        // values, 2/1 the mood text and 3 the goal; other pairs are ignored. getItems and the
        // sequence numbers must be non-null here.
        for (DreamItem item : dr.getDreamService().getItems()) {
            if (item.getMastSeq().intValue() == 1) {
                answer2.setText(item.getContent());
            } else if (item.getMastSeq().intValue() == 2 && item.getSubSeq().intValue() == 0) {
                if (StringUtils.isNotNull(item.getContent())) {
                    // Example: content "a,b" sets answer31 to a and answer32 to b, leaving
                    // answer33 at its layout text; values after the third are ignored.
                    String[] contentStr = item.getContent().split(",");
                    if (contentStr.length >= 1) {
                        answer31.setText(contentStr[0]);
                    }
                    if (contentStr.length >= 2) {
                        answer32.setText(contentStr[1]);
                    }
                    if (contentStr.length >= 3) {
                        answer33.setText(contentStr[2]);
                    }
                }
            } else if (item.getMastSeq().intValue() == 2 && item.getSubSeq().intValue() == 1) {
                answer34.setText(item.getContent());
            } else if (item.getMastSeq().intValue() == 3) {
                // For another user's dream the goal is replaced by the fixed notice whatever the
                // item holds; for the owner, empty content leaves the old text.
                if (isEvaluate) {
                    answer4.setText(context.getResources().getString(R.string.dream_content_no_visibile1));
                } else {
                    if (StringUtils.isNotNull(item.getContent())) {
                        answer4.setText(item.getContent());
                    }
                }
            }
        }
    }

    // im解梦
    private void imSet() {
        // Text records hide the voice controls and show the record's content in their place.
        voiceContentLL.setVisibility(View.GONE);
        answer1.setVisibility(View.VISIBLE);
        answer1.setText(dr.getDreamService().getContent());
    }

    // voice解梦
    private void voiceSet(DreamService ds) {
        // The receiver is registered before the service starts so the service's first broadcasts
        // reach it; this is the only place receiver is assigned.
        voiceContentLL.setVisibility(View.VISIBLE);
        answer1.setVisibility(View.GONE);
        //注册广播
        registBrodcast();
        //设置播放进度监听事件
        setSeekBar();
        //开启播放服务
        startPlayVoiceService();
        // The download runs only when no cached copy exists and saves into the same folder
        // fileExist checks, under the file name taken from the content path; until it finishes,
        // play uses the remote URL.
        if (!StringUtils.isNotNull(fileExist(ds))) {
            //下载声音
            new getDreamVoice(WebImplement.BASE_URL + ds.getContent(), FileUtils.getSDPath() + "/" + Constant.warmFile
                    + "/" + Constant.dreamVoice + "/", FileUtils.getFileName(ds.getContent())).start();
        }
    }

    // 注册广播
    private void registBrodcast() {
        // Listens for the five status actions from the service: prepare, play, pause, stop and
        // finish.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_prepare);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_audio);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_pause_audio);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_stop_audio);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_finish);
        context.registerReceiver(receiver, filter);
    }

    //设置播放进度监听事件
    private void setSeekBar() {
        // Only user drags are forwarded; progress set by MyReceiver has fromUser false and sends
        // nothing back, so the service's updates do not echo back to it as seeks.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Intent intent = new Intent();
                    intent.setAction(PlayDreamVoiceService.dream_voice_seek_to);
                    // Progress is in the same unit as the duration the service reported through
                    // setMax, and the time label is updated locally at once rather than waiting
                    // for the service.
                    intent.putExtra("progress", seekBar.getProgress());
                    context.sendBroadcast(intent);
                    currentTimeTV.setText(DateUtils.parseString(new Date(seekBar.getProgress()), "mm:ss"));
                }
            }
        });
    }

    // 开始播放
    private void play(String path) {
        // Requests playback by broadcast; the service answers with prepare and play actions that
        // MyReceiver turns into UI changes.
        Intent intent = new Intent();
        intent.setAction(PlayDreamVoiceService.dream_voice_play_audio);
        intent.putExtra("path", path);
        context.sendBroadcast(intent);

    }

    // 暂停播放
    private void pause() {
        // The pause request carries no path; it is the service's pause broadcast that clears
        // isPlaying.
        Intent intent = new Intent();
        intent.setAction(PlayDreamVoiceService.dream_voice_pause_audio);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the bare file name when the cached voice file exists in the app's voice folder,
     * otherwise null; onClick and voiceSet rely on that null to pick the remote URL or start a
     * download.
     */
    private String fileExist(DreamService ds) {
        String sourceName = FileUtils.getFileName(ds.getContent());
        if (FileUtils.fileIsExit(FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.dreamVoice + "/"
                + sourceName)) {
            return sourceName;
        }
        return null;
    }

    // 开始播放服务
    private void startPlayVoiceService() {
        // The service is started rather than bound, so it keeps running until stopPlayVoiceService
        // is called from onDestroy.
        Intent intent = new Intent(context, PlayDreamVoiceService.class);
        intent.putExtra("isAudition", false);
        context.startService(intent);
    }

    // 停止播放服务
    private void stopPlayVoiceService() {
        Intent intent = new Intent(context, PlayDreamVoiceService.class);
        context.stopService(intent);
    }

    @Override
    public void onClick(View v) {
        // path is only used by the play case.
        String path = "";
        switch (v.getId()) {
            case R.id.play_img:
                if (dr == null || dr.getDreamService() == null) {
                    return;
                }
                // The local copy is preferred; otherwise the same content path is streamed from
                // the server base URL.
                String fileName = fileExist(dr.getDreamService());
                if (StringUtils.isNotNull(fileName)) {
                    path = FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.dreamVoice + "/"
                            + fileName;
                } else {
                    path = WebImplement.BASE_URL + dr.getDreamService().getContent();
                }
                // Each tap toggles according to isPlaying, which follows the service's last
                // broadcast.
                if (!isPlaying) {
                    play(path);
                } else {
                    pause();
                }
                break;
            case R.id.back_ll:
                finish();
                break;
            case R.id.share_LL:// 分享
                if (dr != null) {
                    Intent intent = new Intent(context, ShareDialog.class);
                    // Sharing waits until the record has loaded, and the id is passed as a string
                    // extra.
                    intent.putExtra("id", "" + id);
                    intent.putExtra("shareFlag", 3);
                    startActivity(intent);
                }
                break;
            case R.id.provider_img1:
                if (dr != null && dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                    AppUtils.goToHomeActivity(context, dr.getDreamService().getProvider().getUsername());
                }
                break;
            case R.id.provider_img2:
                if (dr != null && dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                    AppUtils.goToHomeActivity(context, dr.getDreamService().getProvider().getUsername());
                }
                break;
            case R.id.close_img:
                noReplyFL.setVisibility(View.GONE);
                break;
            case R.id.evaluate_button://评价
                // Request code 1 is the one onActivityResult checks; the record travels as a
                // Serializable inside a bundle.
                Intent intent = new Intent(context,EvaluateActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("dr",dr);
                intent.putExtra("bundle",b);
                intent.putExtra("serviceType","dream");
                ((Activity)context).startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Created while the activity is constructed, so its messages run on the main thread, where
     * view updates are allowed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case success:
                    // Dismissal checks isFinishing so a result arriving after the page has closed
                    // does not touch a window that is gone.
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // A null dr after a network fetch means the request returned nothing, and only
                    // an error toast is shown.
                    if (dr != null) {
                        getDreamSuccess();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.error));
                    }
                    break;
                case 200:// 无网络
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
                    break;
            }
        }
    };
    // 获取一条梦记录
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // With no connection no request is made and code 200 reports it; otherwise success is
            // sent even when getDreamDetail returns null.
            if (NetUtils.checkNetworkConnection(context)) {
                dr = WarmApplication.webInterface.getDreamDetail(id);
                handler.sendEmptyMessage(success);
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    // 获取声音
    class getDreamVoice extends Thread {
        /**
         * Remote URL, target folder and file name for one voice download.
         */
        private String url, path, name;

        public getDreamVoice(String url, String path, String name) {
            this.url = url;
            this.path = path;
            this.name = name;
        }

        @Override
        public void run() {
            // Without a connection the download is skipped with no message, and play keeps using
            // the remote URL.
            if (NetUtils.checkNetworkConnection(context)) {
                WebClient.downLoadFile(url, path, name);
            }
        }
    }

    // 接收者
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Prepare disables both controls and shows the pending icon until the play broadcast
            // enables them again.
            if (PlayDreamVoiceService.detail_dream_voice_play_prepare.equals(intent.getAction())) {
                playImage.setEnabled(false);
                seekBar.setEnabled(false);
                playImage.setImageResource(R.drawable.voice_pedding_img);
            } else if (PlayDreamVoiceService.detail_dream_voice_play_audio.equals(intent.getAction())) {
                playImage.setEnabled(true);
                seekBar.setEnabled(true);
                isPlaying = true;
                playImage.setImageResource(R.drawable.voice_pause_img);
                // Duration and current position arrive as int extras that default to 0; max is set
                // before progress so the position is not clamped to an older max.
                seekBar.setMax(intent.getIntExtra("duration", 0));
                currentTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("current", 0)), "mm:ss"));
                durationTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("duration", 0)), "mm:ss"));
                seekBar.setProgress(intent.getIntExtra("current", 0));
            } else if (PlayDreamVoiceService.detail_dream_voice_pause_audio.equals(intent.getAction())) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
            } else if (PlayDreamVoiceService.detail_dream_voice_stop_audio.equals(intent.getAction())) {
                // Stop resets both time labels, while finish below keeps the duration label.
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
                seekBar.setProgress(0);
                currentTimeTV.setText("00:00");
                durationTimeTV.setText("00:00");
            } else if (PlayDreamVoiceService.detail_dream_voice_play_finish.equals(intent.getAction())) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
                seekBar.setProgress(0);
                currentTimeTV.setText("00:00");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session call, paired with the one in onPause.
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
        // stopPlayVoiceService runs first; for text records receiver is null and unregistering
        // throws, which the catch absorbs.
        try {
            stopPlayVoiceService();
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result data from the evaluate screen hides the evaluate panel, whatever the
        // resultCode.
        if (requestCode == 1 && data != null) {
            evaluateLL.setVisibility(View.GONE);
        }
    }
}
