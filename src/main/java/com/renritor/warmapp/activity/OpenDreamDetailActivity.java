/*
 * Shows one public dream record fetched by its numeric id and lets the user play its voice
 * recording through a background playback service. onCreate starts a worker thread that calls the
 * web interface and stores the result in dr. The Handler then fills in the dream, the interpreter
 * and the rating on the UI thread. For voice dreams, the activity starts PlayDreamVoiceService and
 * talks to it only through broadcasts: it sends play, pause and seek requests, and its receiver
 * updates the play button, seek bar and time labels. isPlaying tracks the last state the service
 * reported, and the play button uses it to pick play or pause.
 */
package com.renritor.warmapp.activity;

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
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.common.WebImplement;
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
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 公开讲梦的详情
 */
public class OpenDreamDetailActivity extends Activity implements View.OnClickListener {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Written by the worker thread in getDreamRunnable and read on the UI thread only after the
	 * handler message arrives. It stays null until then, or if the request returns nothing, so
	 * every reader checks it.
	 */
	private DreamRecord dr;

    private LinearLayout backLL, shareLL; // 左上角返回
    private TextView centerTitle; // 中间title
	/**
	 * Dream id taken from the "id" intent extra. 0 means no id was supplied, and the detail is
	 * then never fetched.
	 */
	private int id;
    private LinearLayout dreamLL;

    private LinearLayout voiceContentLL; // 存放音频的
    private SeekBar seekBar; // 播放进度条
    private TextView currentTimeTV, durationTimeTV; // 当前播放时间，播放时间
    private ImageView playImage; // 播放按钮

    private TextView imContentTV; // 存放IM的
    private TextView titleTV, emotionTV, jobTV, economicTV, moodTV; // 标题，梦中情绪，人物职业，人物经济，梦境心情

    private ImageView providerPhotoIV; // 圆解者头像
    private TextView providerNameTV, providerDescTV; // 圆解者名称，圆解者信息
    private ImageView star1, star2, star3, star4, star5; // 五颗星星
    private TextView commendTV; // 评论

    /**
     * Changed only by MyReceiver from the service's broadcasts, never by the click itself. A play
     * tap therefore does not flip it until the service reports playback.
     */
    private boolean isPlaying = false; // 是否正在播放
    private MyReceiver receiver; // 接受播放录音的广播

    /**
     * 常量成员
     */
    private final int getDreamSuccess = 1;

    // 绘制ui的hanlder
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case getDreamSuccess:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }

                    // A finished fetch with a null record means the request failed. The user gets
                    // the generic error text instead of an empty screen.
                    if (dr != null) {
                        getDreamSuccess();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.error));
                    }

                    break;

                // 无网络
                case 200:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        progressDialog = AppUtils.createDialog(context);
        setContentView(R.layout.open_dream_detail);

        initView();

        // With a missing extra the id is 0, no request starts, the progress dialog is never shown
        // and the layout stays unfilled.
        id = getIntent().getIntExtra("id", 0);

        if (id != 0) {
            progressDialog.show();
            new Thread(getDreamRunnable).start();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        backLL = (LinearLayout) findViewById(R.id.back_ll);
        shareLL = (LinearLayout) findViewById(R.id.share_LL);
        centerTitle = (TextView) findViewById(R.id.center_title);
        backLL.setOnClickListener(this);
        shareLL.setOnClickListener(this);
        centerTitle.setText(context.getResources().getString(R.string.other_dream_center_title));

        dreamLL = (LinearLayout) findViewById(R.id.dream_ll);

        voiceContentLL = (LinearLayout) findViewById(R.id.voice_content_ll);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        currentTimeTV = (TextView) findViewById(R.id.current_time_tv);
        durationTimeTV = (TextView) findViewById(R.id.duration_time_tv);
        playImage = (ImageView) findViewById(R.id.play_img);

        imContentTV = (TextView) findViewById(R.id.im_content_tv);

        titleTV = (TextView) findViewById(R.id.title_tv);
        emotionTV = (TextView) findViewById(R.id.emotion_tv);
        jobTV = (TextView) findViewById(R.id.job_tv);
        economicTV = (TextView) findViewById(R.id.economic_tv);
        moodTV = (TextView) findViewById(R.id.mood_tv);
        playImage.setOnClickListener(this);

        providerPhotoIV = (ImageView) findViewById(R.id.provider_photo_iv);
        providerNameTV = (TextView) findViewById(R.id.provider_name_tv);
        providerDescTV = (TextView) findViewById(R.id.provider_desc_tv);

        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        commendTV = (TextView) findViewById(R.id.commend_tv);
    }

    /**
     * 得到数据
     */
    private void getDreamSuccess() {

        if (dr == null || dr.getDreamService() == null) {
            return;
        }
        DreamService ds = dr.getDreamService();

        setDream(ds);

        setProvider(ds);

        setCommend(ds);
    }

    /**
     * 设置梦的部分
     * @param ds
     */
    private void setDream(DreamService ds) {
        // Only the exact type "voice" gets the audio player. Any other or null type is shown as
        // text, using getContent() as the message body.
        if ("voice".equals(ds.getType())) {
            voiceSet(ds);
        } else {
            imSet(ds);
        }

        titleTV.setText(ds.getTitle());

        // The item at master 2, sub 0 holds comma-separated emotion, job and economic values, in
        // that order. For example "calm,teacher,rich" fills all three labels, while "calm,teacher"
        // leaves economicTV at its layout text.
        DreamItem item = getDreamItem(ds, 2, 0);
        if (item != null && StringUtils.isNotNull(item.getContent())) {
            String array[] = item.getContent().split(",");
            if (array.length >= 1) {
                emotionTV.setText(array[0]);
            }
            if (array.length >= 2) {
                jobTV.setText(array[1]);
            }
            if (array.length >= 3) {
                economicTV.setText(array[2]);
            }
        }

        // The item at master 2, sub 1 is the mood. setBackGroundColor reads the same item again to
        // pick the background.
        DreamItem mood = getDreamItem(ds, 2, 1);
        if (mood != null) {
            moodTV.setText(mood.getContent());
        }

        // 设置背景颜色
        setBackGroundColor(ds);
    }

    /**
     * 设置圆解者的信息
     * @param ds
     */
    private void setProvider(DreamService ds) {
        User u = ds.getProvider();

        if (u == null) {
            return;
        }

        // The photo field is a server-relative path, so it is joined to BASE_URL to form the image
        // URL.
        ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + u.getPhoto(), providerPhotoIV);

        providerNameTV.setText(u.getName());

        // 解答
        if (StringUtils.isNotNull(ds.getInterpretation())) {
            providerDescTV.setText(ds.getInterpretation());
        }
    }

    /**
     * 设置评论
     * @param ds
     */
    private void setCommend(DreamService ds) {

        String level = ds.getCommentLevel();

        // Level "n" for n from 1 to 5 lights the first n stars and shows the rest as empty. Any
        // other value, including null, leaves the stars as the layout drew them.
        if ("1".equals(level)) {
            star1.setImageResource(R.drawable.star_pressed_icon);
            star2.setImageResource(R.drawable.star_icon);
            star3.setImageResource(R.drawable.star_icon);
            star4.setImageResource(R.drawable.star_icon);
            star5.setImageResource(R.drawable.star_icon);
        } else if ("2".equals(level)) {
            star1.setImageResource(R.drawable.star_pressed_icon);
            star2.setImageResource(R.drawable.star_pressed_icon);
            star3.setImageResource(R.drawable.star_icon);
            star4.setImageResource(R.drawable.star_icon);
            star5.setImageResource(R.drawable.star_icon);
        } else if ("3".equals(level)) {
            star1.setImageResource(R.drawable.star_pressed_icon);
            star2.setImageResource(R.drawable.star_pressed_icon);
            star3.setImageResource(R.drawable.star_pressed_icon);
            star4.setImageResource(R.drawable.star_icon);
            star5.setImageResource(R.drawable.star_icon);
        } else if ("4".equals(level)) {
            star1.setImageResource(R.drawable.star_pressed_icon);
            star2.setImageResource(R.drawable.star_pressed_icon);
            star3.setImageResource(R.drawable.star_pressed_icon);
            star4.setImageResource(R.drawable.star_pressed_icon);
            star5.setImageResource(R.drawable.star_icon);
        } else if ("5".equals(level)) {
            star1.setImageResource(R.drawable.star_pressed_icon);
            star2.setImageResource(R.drawable.star_pressed_icon);
            star3.setImageResource(R.drawable.star_pressed_icon);
            star4.setImageResource(R.drawable.star_pressed_icon);
            star5.setImageResource(R.drawable.star_pressed_icon);
        }

        if (StringUtils.isNotNull(ds.getCommentContent())) {
            commendTV.setText(ds.getCommentContent());
        }
    }

    /**
     * 设置背景颜色
     * @param ds
     */
    private void setBackGroundColor(DreamService ds) {
        DreamItem dreamItem = getDreamItem(ds, 2, 1);

        String content = null;
        if (dreamItem != null) {
            content = dreamItem.getContent();
        }

        // The mood text is compared with localized string resources, so the server must send the
        // same wording as the app's current language. No match, or no mood item, falls through to
        // the no-mood background.
        if (context.getResources().getString(R.string.pingdan).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.pingdan_dream_detail_bg);
        } else if (context.getResources().getString(R.string.xiyue).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.xiyue_dream_detail_bg);
        } else if (context.getResources().getString(R.string.kuaile).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.kuaile_dream_detail_bg);
        } else if (context.getResources().getString(R.string.xingfen).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.xingfen_dream_detail_bg);
        } else if (context.getResources().getString(R.string.beishang).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.beishang_dream_detail_bg);
        } else if (context.getResources().getString(R.string.huainian).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.huainian_dream_detail_bg);
        } else if (context.getResources().getString(R.string.jike).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.jike_dream_detail_bg);
        } else if (context.getResources().getString(R.string.kewang).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.kewang_dream_detail_bg);
        } else if (context.getResources().getString(R.string.diluo).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.diluo_dream_detail_bg);
        } else if (context.getResources().getString(R.string.fennu).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.fennu_dream_detail_bg);
        } else if (context.getResources().getString(R.string.shengqi).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.shengqi_dream_detail_bg);
        } else if (context.getResources().getString(R.string.jingqi).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.jingqi_dream_detail_bg);
        } else if (context.getResources().getString(R.string.kongju).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.kongju_dream_detail_bg);
        } else if (context.getResources().getString(R.string.yiyu).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.yiyu_dream_detail_bg);
        } else if (context.getResources().getString(R.string.jiaolv).equals(content)) {
            dreamLL.setBackgroundResource(R.drawable.jiaolv_dream_detail_bg);
        } else {
            dreamLL.setBackgroundResource(R.drawable.no_mood_dream_detail_bg);
        }
    }

    /**
     * 得到dreamItem
     * @param ds
     * @param mast
     * @param sub
     * @return
     */
    private DreamItem getDreamItem(DreamService ds, int mast, int sub) {
        DreamItem dreamItem = null;

        for (DreamItem item : ds.getItems()) {
            if (item.getMastSeq().intValue() == mast && item.getSubSeq().intValue() == sub) {
                dreamItem = item;
            }
        }

        return dreamItem;
    }

    /**
     * 设置文字格式的梦的显示
     */
    private void imSet(DreamService ds) {
        voiceContentLL.setVisibility(View.GONE);
        imContentTV.setVisibility(View.VISIBLE);
        imContentTV.setText(ds.getContent());
    }

    /**
     * 设置音频格式梦的显示
     */
    private void voiceSet(DreamService ds) {
        voiceContentLL.setVisibility(View.VISIBLE);
        imContentTV.setVisibility(View.GONE);

        // Order matters. The receiver is registered before the service starts, so the service's
        // first prepare/play broadcasts are not missed. Registration happens only on this voice
        // path, which is why onDestroy guards the unregister.
        registBrodcast();
        setSeekBar();
        startPlayVoiceService();

        // 文件不存在，就下载下来
        if (!StringUtils.isNotNull(fileExist(ds))) {
            new getDreamVoice(WebImplement.BASE_URL + ds.getContent(), FileUtils.getSDPath() + "/" + Constant.warmFile
                    + "/" + Constant.dreamVoice + "/", FileUtils.getFileName(ds.getContent())).start();
        }
    }

    /**
     * 注册广播
     */
    private void registBrodcast() {

        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_prepare);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_audio);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_pause_audio);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_stop_audio);
        filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_finish);

        context.registerReceiver(receiver, filter);
    }

    /**
     * 设置进度条
     */
    private void setSeekBar() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user send a seek request. Progress set by MyReceiver from
                // service updates has fromUser false, so it does not echo back as a seek.
                if (fromUser) {
                    Intent intent = new Intent();
                    intent.setAction(PlayDreamVoiceService.dream_voice_seek_to);
                    intent.putExtra("progress", bar.getProgress());
                    context.sendBroadcast(intent);

                    // Progress is treated as milliseconds and formatted as minutes:seconds, for
                    // example 75000 gives "01:15".
                    currentTimeTV.setText(DateUtils.parseString(new Date(bar.getProgress()), "mm:ss"));
                }
            }
        });
    }

    /**
     * 播放声音
     */
    private void play(String path) {
        Intent intent = new Intent();
        intent.setAction(PlayDreamVoiceService.dream_voice_play_audio);
        intent.putExtra("path", path);
        context.sendBroadcast(intent);
    }

    /**
     * 暂停
     */
    private void pause() {
        Intent intent = new Intent();
        intent.setAction(PlayDreamVoiceService.dream_voice_pause_audio);
        context.sendBroadcast(intent);
    }

    /**
     * 判断文件是否已经存在
     */
    private String fileExist(DreamService ds) {
        String fileName = FileUtils.getFileName(ds.getContent());
        // 判断文件是否已经存在
        boolean isExist = FileUtils.fileIsExit(FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.dreamVoice
                + "/" + fileName);

        // 存在
        if (isExist) {
            return fileName;
        } else {
            return null;
        }
    }

    /**
     * 下载详情梦的声音
     */
    class getDreamVoice extends Thread {
        private String url, path, name;

        public getDreamVoice(String url, String path, String name) {
            this.url = url;
            this.path = path;
            this.name = name;
        }

        @Override
        public void run() {
            // Without a connection the download is skipped silently. A later play tap then falls
            // back to the remote URL.
            if (NetUtils.checkNetworkConnection(context)) {
                WebClient.downLoadFile(url, path, name);
            }
        }
    }

    /**
     * 开启播放声音的服务
     */
    private void startPlayVoiceService() {
        Intent intent = new Intent(context, PlayDreamVoiceService.class);
        // isAudition false is passed to the service on each start from this screen.
        intent.putExtra("isAudition", false);
        context.startService(intent);
    }

    /**
     * 停止播放声音的服务
     */
    private void stopPlayVoiceService() {
        Intent intent = new Intent(context, PlayDreamVoiceService.class);
        context.stopService(intent);
    }

    /**
     * 接受讲梦声音的类
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {

            // 播放前
            if (PlayDreamVoiceService.detail_dream_voice_play_prepare.equals(intent.getAction())) {

                playImage.setEnabled(false);
                seekBar.setEnabled(false);
                playImage.setImageResource(R.drawable.voice_pedding_img);

            }
            // 播放中
            else if (PlayDreamVoiceService.detail_dream_voice_play_audio.equals(intent.getAction())) {

                playImage.setEnabled(true);
                seekBar.setEnabled(true);
                isPlaying = true;
                playImage.setImageResource(R.drawable.voice_pause_img);
                seekBar.setMax(intent.getIntExtra("duration", 0));
                currentTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("current", 0)), "mm:ss"));
                durationTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("duration", 0)), "mm:ss"));
                seekBar.setProgress(intent.getIntExtra("current", 0));
            }
            // 暂停
            else if (PlayDreamVoiceService.detail_dream_voice_pause_audio.equals(intent.getAction())) {

                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
            }
            // 停止
            else if (PlayDreamVoiceService.detail_dream_voice_stop_audio.equals(intent.getAction())) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
                // Stop clears both labels. Finish, below, keeps the duration label so the user
                // still sees the track length.
                seekBar.setProgress(0);
                currentTimeTV.setText("00:00");
                durationTimeTV.setText("00:00");
            }
            // 播放结束
            else if (PlayDreamVoiceService.detail_dream_voice_play_finish.equals(intent.getAction())) {
                isPlaying = false;
                playImage.setImageResource(R.drawable.voice_play_img);
                seekBar.setProgress(0);
                currentTimeTV.setText("00:00");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;

            case R.id.play_img:
                if (dr == null || dr.getDreamService() == null) {
                    return;
                }

                // Prefers the cached local file. For example, cached "a.amr" becomes SD
                // path/warmFile/dreamVoice/a.amr; otherwise the server URL for the content path is
                // used.
                String path = fileExist(dr.getDreamService());

                if (StringUtils.isNotNull(path)) {
                    path = FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.dreamVoice + "/" + path;
                } else {
                    path = WebImplement.BASE_URL + dr.getDreamService().getContent();
                }
                // 暂停
                if (isPlaying) {
                    pause();
                } else {
                    play(path);
                }
                break;

            case R.id.share_LL:
                if (dr != null) {
                    Intent intent1 = new Intent(context, ShareDialog.class);
                    // The id goes to the share dialog as a string, and shareFlag 3 is the mode
                    // value this screen passes.
                    intent1.putExtra("id", id + "");
                    intent1.putExtra("shareFlag", 3);
                    startActivity(intent1);
                }

                break;
        }
    }

    /**
     * 获取详情的线程
     */
    Runnable getDreamRunnable = new Runnable() {

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                // This runs on a background thread, so the network call does not block the UI. The
                // message is posted whether or not the result is null, and the handler decides
                // between success and error.
                dr = WarmApplication.webInterface.getDreamDetail(id);
                handler.sendEmptyMessage(getDreamSuccess);
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent analytics must see matching onResume/onPause calls to time the page
        // session.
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
        // Runs for text dreams as well, where no receiver was registered. The exception from
        // unregistering is caught so the activity can still be destroyed.
        try {
            stopPlayVoiceService();
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
