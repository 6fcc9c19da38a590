/*
 * Runs the launch screen: on the first start after an install or upgrade it records new-version
 * flags and hands off to GuideActivity, and otherwise it plays a zoom animation while a worker
 * thread logs in. Worker threads never touch views; they post integer codes to a main-thread
 * Handler, which shows error dialogs or starts IndexActiviy. Opening the index needs two things, a
 * finished login (loginDone) and a settled storage-permission request (filePermission), and
 * whichever comes second starts the delayed hand-off. Pending log files and chat logs are uploaded
 * in the background along the way.
 */
package com.renritor.warmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.NoNetDialog;
import com.renritor.warmapp.dialog.OutLoginDialog;
import com.renritor.warmapp.dialog.UserDeletedDialog;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * The lint suppression covers checkSelfPermission and requestPermissions, which onCreate only
 * calls when SDK_INT is at least 23.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy; worker threads hand it to NetUtils and
     * SystemUtils.
     */
    private Context context;
    private ImageView welcomeImage;
    private String userName;
    private String passWord;
    private File logFile;
    /**
     * Written by a worker thread and read on the main thread in turnToIndex once the login message
     * arrives; "true" means success, and any other value is a server reply compared with known
     * failure texts.
     */
    private String isLogin;
    private Dialog noNetDialog;
    private boolean userNameWrong = false;//用户名错误，要求用户重新登录
    /**
     * Read from the launching intent and passed on unchanged to IndexActiviy.
     */
    private boolean isNewVersion;

    /**
     * True once the storage request is settled, granted or not, or when no runtime request is
     * needed; goIndexAct does nothing while it is false.
     */
    private boolean filePermission = false;
    /**
     * Set only after a successful login of a user who is not deleted, so a late permission result
     * knows it must start the hand-off itself.
     */
    private boolean loginDone = false;
    /**
     * Request code that routes the storage permission result to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int WRITE_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.main_layout);
        Intent intent = getIntent();
        if (intent != null) {
            isNewVersion = intent.getBooleanExtra("isNewVersion", false);
        }
        welcomeImage = (ImageView) findViewById(R.id.welcome_img);
        // Credentials are loaded before init, because init uses them to choose which login
        // runnable to start.
        userName = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
        passWord = FileUtils.getMessage(WarmApplication.spf1, Constant.mPassword);
        // The login thread starts before the permission check below, so login can finish while the
        // permission dialog is still open; the two flags handle both orders.
        init();
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String str : mPermissionList) {
                int i = checkSelfPermission(str);
                if (i != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives asynchronously in onRequestPermissionsResult, and
                    // filePermission stays false until then.
                    requestPermissions(mPermissionList, WRITE_FILE);
                } else {
                    filePermission = true;
                }
            }
        } else {
            filePermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_FILE:
                // Set even when the permission is denied, so a denial shows only a warning toast
                // and never blocks leaving the screen.
                filePermission = true;
                if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(MainActivity.this,"禁用文件读写权限可能会导致未知错误请在系统中开启",Toast.LENGTH_LONG).show();
                }
                // If login already finished, its goIndexAct call returned without starting a
                // thread because filePermission was false; this call resumes the hand-off after a
                // 2000 ms wait.
                if (loginDone)
                    goIndexAct(2000);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Uploads any pending log first, then branches on whether the stored last version name equals
     * the running version.
     */
    private void init() {
        upLoadLog();
        if (FileUtils.getMessage(WarmApplication.spf1, Constant.lastVersionName).equals(SystemUtils.getAppVersionName())) {
            new Thread(startWelcomeAnimationRunnable).start();
            // Both stored values are needed to log in with them; otherwise getUserRunnable asks
            // the server for a user.
            if (StringUtils.isNotNull(userName) && StringUtils.isNotNull(passWord)) {
                new Thread(loginRunnable).start();
            } else {
                new Thread(getUserRunnable).start();
            }
        } else {
            // A version mismatch means this version is starting for the first time, so the
            // one-time flags are stored as the string "true" and the guide screen replaces this
            // one.
            FileUtils.addMessage(WarmApplication.spf1, Constant.sendGuideMessage, "true");
            FileUtils.addMessage(WarmApplication.spf1, Constant.homeNeedFinish, "true");
            FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
            FileUtils.addMessage(WarmApplication.spf1, Constant.needPostChanner, "true");
            startActivity(new Intent(context, GuideActivity.class));
            finish();
        }

    }

    /**
     * 开启页启动动画
     */
    private void welcomeAnimation(ImageView imageview) {
        // Scales from 1.0 to 1.3 on both axes around the image centre, for example a 200 px wide
        // image grows to 260 px, over 3000 ms; fillAfter keeps the final enlarged size.
        ScaleAnimation sa = new ScaleAnimation(1, 1.3f, 1, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(3000);
        sa.setFillAfter(true);
        imageview.setAnimation(sa);
    }

    private Runnable startWelcomeAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            // The thread only posts a message, so the animation itself is applied on the main
            // thread by the handler.
            handler.sendEmptyMessage(welcomeAnimation);
        }
    };

    /**
     * Turns the login result in isLogin into one outcome: open the index, show the deleted-user
     * dialog, retry with a server-supplied user, or show an error dialog that closes the screen.
     */
    private void turnToIndex(boolean isNewVersion) {
        Log.d("zhl", FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername) + "");
        if ("true".equals(isLogin)) {
            if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.needPostChanner))) {
                // The flag is cleared before posting, so the channel report goes out once per new
                // version.
                FileUtils.addMessage(WarmApplication.spf1, Constant.needPostChanner, "");
                postChannel();
            }
            // A deleted account never reaches the index; the dialog closes the screen when
            // dismissed, and isFinishing keeps it from showing on a screen that is already
            // closing.
            if (Constant.userStateDeleted.equals(FileUtils.getMessage(WarmApplication.spf1, Constant.userState))) {
                Dialog dialog = new UserDeletedDialog(context, R.style.shareDialog, context.getResources().getString(R.string.user_deleted), Constant.userStateDeleted, true);
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                if (!isFinishing())
                    dialog.show();

            } else {
                loginDone = true;
                goIndexAct(0);
            }
        } else {
            if (Constant.userNameWrong.equals(isLogin) || "用户名与认证信息不匹配，无法登录".equals(isLogin)) {
                // Stored credentials are cleared and login restarts through getUserRunnable; the
                // flag is later passed to the index as the "userNameWrong" extra.
                userNameWrong = true;
                OutLoginDialog.clearUserInfo();
                new Thread(getUserRunnable).start();
            } else {
                // Any other failure text hides the splash image and shows the generic error
                // dialog, which ends the screen on dismiss.
                welcomeImage.setVisibility(View.GONE);
                if (context != null) {
                    noNetDialog = new NoNetDialog(context, R.style.shareDialog, getResources().getString(R.string.error));
                    noNetDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    noNetDialog.show();
                }
            }
        }
    }

    /**
     * Message codes posted by the worker threads and dispatched in handleMessage.
     */
    private final int login = 1;
    private final int nonet = 2;
    private final int error = 3;
    private final int logUploadSuccess = 4;
    private final int welcomeAnimation = 5;
    private final int toIndex = 6;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy only the log upload result is still handled; it touches no view.
            if (context == null && msg.what != logUploadSuccess)
                return;
            switch (msg.what) {
                case login:
                    Log.d("zhl", "易直播username：" + FileUtils.getMessage(WarmApplication.spf1, Constant.YZBUserName));
                    // Chat log uploads start on every login result, whether it succeeded or not,
                    // before the result is examined.
                    upLoadChatLog();
                    turnToIndex(isNewVersion);
                    break;
                case nonet:
                    welcomeImage.setVisibility(View.GONE);
                    noNetDialog = new NoNetDialog(context, R.style.shareDialog, getResources().getString(R.string.no_net));
                    noNetDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    noNetDialog.show();
                    break;
                case error:
                    if (context != null) {
                        noNetDialog = new NoNetDialog(context, R.style.shareDialog, getResources().getString(R.string.error));
                        noNetDialog.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        noNetDialog.show();
                    }
                    break;
                case logUploadSuccess:
                    // Runs only after a confirmed upload, so the local file is deleted and the
                    // stored name cleared; a failed upload leaves both for the next launch.
                    FileUtils.deleteFile(FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.logFile + "/", FileUtils.getMessage(WarmApplication.spf1, Constant.logName));
                    FileUtils.addMessage(WarmApplication.spf1, Constant.logName, "");
                    break;
                case welcomeAnimation:
                    welcomeAnimation(welcomeImage);
                    break;
                case toIndex:
                    // The end of a successful launch: it forwards both flags to the index and
                    // closes this screen.
                    Intent intent = new Intent(MainActivity.this, IndexActiviy.class);
                    intent.putExtra("userNameWrong", userNameWrong);
                    intent.putExtra("isNewVersion", isNewVersion);
                    startActivity(intent);
                    MainActivity.this.finish();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Returns without effect while the permission is pending; onRequestPermissionsResult calls it
     * again later.
     */
    private void goIndexAct(long time) {
        if (filePermission)
            new ToIndexThread(time).start();
    }

    class ToIndexThread extends Thread {
        private long time;

        public ToIndexThread(long time) {
            this.time = time;
        }

        @Override
        public void run() {
            try {
                // An interrupted sleep is only logged, and the navigation message is still sent.
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(toIndex);
        }

    }

    private Runnable getUserRunnable = new Runnable() {

        @Override
        public void run() {
            // Fetches a user from the server, logs in with it and stores its credentials so later
            // launches can use loginRunnable.
            if (NetUtils.checkNetworkConnection(context)) {
                Long start = System.currentTimeMillis();
                User mUser = WarmApplication.webInterface.getUser();
                if (mUser != null) {
                    isLogin = WarmApplication.webInterface.login(mUser.getUsername(), mUser.getPassword());
                    if ("true".equals(isLogin)) {
                        postChannel();
                        WarmApplication.webInterface.getUserInfo();
                        FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, mUser.getUsername());
                        FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, mUser.getPassword());
                        Long end = System.currentTimeMillis();
                        Long time = end - start;
                        // Holds the splash for at least 3000 ms in total, for example a 1200 ms
                        // login sleeps another 1800 ms; a failed login skips this wait.
                        if (time < 3000) {
                            try {
                                Thread.sleep(3000 - time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handler.sendEmptyMessage(login);
                    } else {
                        // A failed login is still sent as the login code, and turnToIndex sorts
                        // the outcome from isLogin.
                        handler.sendEmptyMessage(login);
                    }
                } else {
                    // A null user is reported as a generic error instead of a login attempt.
                    handler.sendEmptyMessage(error);
                }
            } else {
                handler.sendEmptyMessage(nonet);
            }
        }
    };
    private Runnable loginRunnable = new Runnable() {

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                Long start = System.currentTimeMillis();
                // A stored third-party id takes precedence over username and password and is sent
                // with a null password.
                if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.thirdId))) {
                    isLogin = WarmApplication.webInterface.login(FileUtils.getMessage(WarmApplication.spf1, Constant.thirdId), null);
                } else {
                    isLogin = WarmApplication.webInterface.login(userName, passWord);
                }
                if ("true".equals(isLogin)) {
                    WarmApplication.webInterface.getUserInfo();
                }
                Long end = System.currentTimeMillis();
                Long time = end - start;
                // Unlike getUserRunnable, this waits for the 3000 ms minimum whether login
                // succeeded or failed.
                if (time < 3000) {
                    try {
                        Thread.sleep(3000 - time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(login);
            } else {
                handler.sendEmptyMessage(nonet);
            }
        }
    };
    /**
     * Callback for the push library's tag and alias result; it only logs code 0 as success, 6002
     * as a timeout, and anything else as a failure code.
     */
    public static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.d("zhl", "Set tag and alias success");
                    break;
                case 6002:
                    Log.d("zhl", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    break;
                default:
                    Log.d("zhl", "Failed with errorCode = " + code);
                    break;
            }
        }
    };

    /**
     * Gathers the device description, for example manufacturer "X" and model "Y" give "X-Y" and
     * release 9 gives "ANDROID9", then sends it on a separate thread because it can be called from
     * the main thread.
     */
    private void postChannel() {
        String device = Build.MANUFACTURER + "-" + Build.MODEL;
        String osVersion = "ANDROID" + Build.VERSION.RELEASE;
        String versionName = SystemUtils.getAppVersionName();
        String channel = SystemUtils.getChannel(context);
        new PostChannelThread(device, osVersion, versionName, channel).start();

    }

    class PostChannelThread extends Thread {
        private String device;
        private String version;
        private String os;
        private String channel;

        /**
         * The parameter order is device, os, version, channel, which matches how postChannel
         * passes its values.
         */
        public PostChannelThread(String device, String os, String version, String channel) {
            this.device = device;
            this.os = os;
            this.version = version;
            this.channel = channel;
        }

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                WarmApplication.webInterface.postChannel(device, os, version, channel);
            }
        }

    }

    private void upLoadLog() {
        // The path combines the storage root, the app and log folders and the stored log name; an
        // upload starts only if that file exists and the network is up.
        logFile = new File(FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.logFile + "/" + FileUtils.getMessage(WarmApplication.spf1, Constant.logName));
        if (logFile != null) {
            if (logFile.exists()) {
                if (NetUtils.checkNetworkConnection(context)) {
                    new Thread(uploadLogRunnable).start();
                }
            }
        }

    }

    private Runnable uploadLogRunnable = new Runnable() {

        @Override
        public void run() {
            // Nothing is posted on failure, so the file and its stored name stay for a later
            // attempt.
            if (WarmApplication.webInterface.uploadLog(logFile)) {
                handler.sendEmptyMessage(logUploadSuccess);
            }

        }
    };

    /**
     * Each file in the chat log folder is expected to be named with a numeric id before the first
     * underscore; for example "42_a.txt" is posted with id 42 on its own thread.
     */
    private void upLoadChatLog() {
        String path = FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.chatLog + "/";
        List<String> list = FileUtils.getFiles(path, 0);
        if (list != null) {
            for (String str : list) {
                String[] aa = str.split("_");
                try {
                    // Names without an underscore are skipped, and a non-numeric prefix throws
                    // NumberFormatException, which is caught so that only that file is skipped.
                    if (aa.length > 1) {
                        long id = Long.parseLong(aa[0]);
                        File file = new File(path + str);
                        if (file.exists())
                            new postChatLogThread(id, file).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    class postChatLogThread extends Thread {
        private long id;
        private File file;

        public postChatLogThread(long id, File file) {
            this.id = id;
            this.file = file;
        }

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                if (WarmApplication.webInterface.postChatLog(id, file)) {
                    // The file is deleted only after the server accepts it, so failed posts are
                    // retried on the next login.
                    file.delete();
                }
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics libraries are told about each resume and pause so they can track
        // this screen's visible time.
        JPushInterface.onResume(context);
        MobclickAgent.onResume(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(context);
        MobclickAgent.onPause(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy; the handler then skips every later message but the log upload result.
        context = null;
        MainActivity.this.finish();
    }
}
