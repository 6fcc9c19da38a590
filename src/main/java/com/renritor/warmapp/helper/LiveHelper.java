/*
 * Runs the client side of a live room: it builds message maps for comments, attention notices,
 * barrage and gifts, turns them into JSON with fastjson and sends them as broadcasts through
 * sendMyBroadcast, while updating the comment list, adapters and views it was handed. Incoming
 * broadcasts, registered through registerReceiver, reach addReceived, which picks the comment,
 * viewer-photo, gift, attention or system-message handler by action. Avatar downloads and paid
 * barrage requests run on worker threads that post their results to the handler field, which then
 * adds the danmu or sends the barrage. System notices wait in systemMessageList and scroll one at
 * a time in the marquee view, with systemMessageIsShow preventing overlap.
 */
package com.renritor.warmapp.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.Manifest;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.RechargeActivity;
import com.renritor.warmapp.adapter.LiveCommentAdapter;
import com.renritor.warmapp.adapter.LiveTitleUserPhotoAdapter;
import com.renritor.warmapp.client.control.LiveLongClickControl;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.control.DanmuControl;
import com.renritor.warmapp.control.LiveGiftControl;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.entity.Danmu;
import com.renritor.warmapp.entity.Gift;
import com.renritor.warmapp.entity.LiveComment;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.wight.MarqueeTextView;
import com.pelleria.lib.util.entity.user.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveHelper {
    /**
     * What-codes for the handler: 1 marks an avatar bitmap posted by GetBitMapThread, and 2 marks
     * a server reply posted by SendDanmuThread.
     */
    private final int getDanmuPhotoSuccess = 1;
    private final int sendDanmuForNuanxinbiSuccess = 2;
    private final int getUserListSuccess = 3;

    private List<LiveComment> commentList;
    private LiveCommentAdapter commentAdapter;
    private DanmuControl danmuControl;
    /**
     * Incremented by addGift, and its remainder mod 3 picks which of the three gift controls shows
     * the next gift.
     */
    private int giftCount;
    /**
     * Replaced by a newly built list on every addUserPhoto call, and getUserList returns whichever
     * list is current.
     */
    private List<User> userList;
    private LiveTitleUserPhotoAdapter userPhotoAdapter;
    private LiveGiftControl giftControl1;
    private LiveGiftControl giftControl2;
    private LiveGiftControl giftControl3;
    private TextView watchCountTV;
    private MarqueeTextView systemTV;
    private Context context;
    private String userName;
    /**
     * Queue of system notices in which the head is the one scrolling; it is removed when its
     * marquee finishes.
     */
    private List<String> systemMessageList = new ArrayList<>();
    private Live live;

    /**
     * True while a marquee is running, so addSystemMessage only queues a notice instead of
     * starting a second scroll.
     */
    private boolean systemMessageIsShow = false;

    /**
     * The list, adapters, views and controls are kept by reference, so methods such as addComment
     * change the caller's commentList in place; giftCount is an int copy, so its later increments
     * stay inside this helper.
     */
    public LiveHelper(Context context, List<LiveComment> commentList,
                      LiveCommentAdapter commentAdapter, DanmuControl danmuControl, int giftCount,
                      List<User> userList, LiveTitleUserPhotoAdapter userPhotoAdapter,
                      LiveGiftControl giftControl1, LiveGiftControl giftControl2, LiveGiftControl giftControl3,
                      TextView watchCountTV,MarqueeTextView systemTV,Live live) {
        this.context = context;
        this.commentList = commentList;
        this.commentAdapter = commentAdapter;
        this.danmuControl = danmuControl;
        this.giftCount = giftCount;
        this.userList = userList;
        this.userPhotoAdapter = userPhotoAdapter;
        this.giftControl1 = giftControl1;
        this.giftControl2 = giftControl2;
        this.giftControl3 = giftControl3;
        this.watchCountTV = watchCountTV;
        this.systemTV = systemTV;
        this.live = live;

        // Reads the logged-in username from preferences once; the outgoing map builders use it as
        // creator.
        init();
    }

    private void init() {
        userName = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
    }

    /**
     * Unlike the other builders, this one puts the passed alias under creator instead of the
     * stored username.
     */
    public Map<String, Object> getLiveStopMap(String content, String alias, String commentType) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("creator", alias);
        map.put("commentType",commentType);
        return map;
    }

    public Map<String, Object> getAttentionMap(String content, String alias, String commentType) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("creator", userName);
        map.put("alias", alias);
        map.put("commentType",commentType);
        return map;
    }

    /**
     * Carries a type, so the receiving addCommentOrDanmu treats "normal" as a plain comment, and
     * createTime is given as epoch milliseconds.
     */
    public Map<String, Object> getCommendMap(String content, String alias, String type, String commentType) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("creator", userName);
        map.put("alias", alias);
        map.put("type", type);
        map.put("commentType",commentType);
        map.put("createTime", System.currentTimeMillis());
        return map;
    }

    /**
     * The stored photo path is prefixed with WebImplement.BASE_URL, so GetBitMapThread can open it
     * as a full URL; with no commentType and a non-"normal" type, receivers send it down the danmu
     * path.
     */
    public Map<String, Object> getDanmuMap(String content, String alias, String photo, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("creator", userName);
        map.put("alias", alias);
        map.put("photo", WebImplement.BASE_URL + photo);
        map.put("type", type);
        map.put("createTime", System.currentTimeMillis());
        return map;
    }

    /**
     * 处理用户头像显示
     * @param hasPhoto
     * @param userPhotoList 已有的用户用户头像列表
     * @param map 当前用户的信息
     * @return
     */
    public List<User> liveUserPhotoListSet(boolean hasPhoto, List<User> userPhotoList, Map<String, Object> map) {
        // Builds and returns a new list, but userPhotoList itself can also be shortened. A null
        // username inside the list throws, and addUserPhoto's catch absorbs that.
        List<User> resultList = new ArrayList<>();
        User mUser = new User();
        mUser.setUsername((String) map.get("username"));
        mUser.setPhoto((String) map.get("photo"));

        // A message with a photo adds its user and one without removes the user, as decided by
        // addUserPhoto.
        if(hasPhoto) {
            boolean isNew = false;
            // Caps the list at 30 before the check. Example: 30 users and a newcomer "u" means
            // index 29 is dropped, no name matches, and the result holds "u" first followed by the
            // other 29.
            if (userPhotoList.size() == 30) {
                //去最后一个用户
                userPhotoList.remove(29);
            }
            // The flag becomes true on any username match, and the entrant is put in front only
            // while it stays false, so a user already shown is not duplicated.
            for (User user : userPhotoList) {
                //不是新的用户
                if (user.getUsername().equals(mUser.getUsername())) {
                    isNew = true;
                }
            }
            //是新的用户
            if (!isNew) {
                resultList.add(mUser);
            }
            resultList.addAll(userPhotoList);
        }
        else{
            // Finds the last user whose username matches and removes that entry from the list.
            User tempUser = null;
            for(User user:userPhotoList){
                //不是新的用户
                if (user.getUsername().equals(mUser.getUsername())) {
                    tempUser = user;
                }
            }
            userPhotoList.remove(tempUser);
            resultList.addAll(userPhotoList);
        }

        return resultList;
    }

    /**
     * 发送直播关闭的信息
     *
     */
    public void sendLiveStop(String alias, String content, String commentType) {
        // Only broadcasts the stop notice; no local comment is added, unlike sendAttention and
        // sendComment.
        Map<String, Object> map = getLiveStopMap(content,alias,commentType);
        String message = JSON.toJSONString(map);
        sendMyBroadcast(message, "sendLiveStop");
    }

    /**
     * 发送关注信息
     *
     * @param alias
     * @param content
     */
    public void sendAttention(String alias, String content, String commentType) {
        Map<String, Object> map = getAttentionMap(content, alias,commentType);
        String message = JSON.toJSONString(map);
        sendMyBroadcast(message, "sendAttentionInfo");
        // Besides broadcasting, the sender's own notice is appended locally and the adapter is
        // refreshed.
        commentList.add(new LiveComment(userName, alias, content,commentType));
        commentAdapter.notify(commentList);
    }

    /**
     * 发送评论
     *
     * @param alias
     * @param content
     */
    public void sendComment(String alias, String content, String commentType) {
        // Type "normal" makes receivers show this as a plain comment rather than fetching an
        // avatar for it.
        Map<String, Object> map = getCommendMap(content, alias, "normal",commentType);
        String message = JSON.toJSONString(map);
        sendMyBroadcast(message, "sendComment");
        commentList.add(new LiveComment(userName, alias, content,commentType));
        commentAdapter.notify(commentList);
    }

    /**
     * 发送弹幕
     * @param content
     */
    public void sendDanmu(String content) {

        // The alias is the stored nickname. The broadcast goes out at once, but the local danmu
        // appears only after GetBitMapThread fetches the avatar; with no network, the thread posts
        // nothing and no local danmu is shown.
        Map<String, Object> map = getDanmuMap(content, FileUtils.getMessage(WarmApplication.spf1, Constant.nickName),
                FileUtils.getMessage(WarmApplication.spf1, Constant.photo), "barrage");
        new GetBitMapThread(context, map).start();
        String message = JSON.toJSONString(map);
        sendMyBroadcast(message, "sendDanmu");
    }

    /**
     * 发送弹幕
     * @param content
     * @param live
     */
    public void sendDammuForNuanxinbi(String content,Live live){
        // Posts the barrage to the web interface on SendDanmuThread. Only a reply code of 200
        // leads the handler to call sendDanmu, so the barrage is shown and broadcast only after
        // the server accepts it. The parameter live hides the field of the same name.
        Map<String, Object> map = new HashMap<>();
        map.put("liveId",live.getId());
        map.put("content",content);
        map.put("type","barrage");
        map.put("creator",FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
        SendDanmuThread danmuThread = new SendDanmuThread(context,map);
        danmuThread.start();
    }

    /**
     * 发送礼物
     * @param gift
     */
    public void sendGift(Gift gift) {
        // Fills the gift's creator fields from preferences. The map keys match what addGift reads,
        // so the same map is shown here and on receivers; createTime is a formatted string here,
        // not milliseconds.
        gift.setCreator(FileUtils.getMessage(WarmApplication.spf1,Constant.nickName));
        gift.setCreatorPhoto(FileUtils.getMessage(WarmApplication.spf1,Constant.photo));

        Map<String,Object> map = new HashMap<>();
        map.put("creator",gift.getCreator());
        map.put("creatorPhoto",gift.getCreatorPhoto());
        map.put("giftName",gift.getTitle());
        map.put("photo",gift.getImg());
        map.put("createTime", DateUtils.parseString(new Date(),"yyyy-MM-dd HH:mm:ss"));

        addGift(map);

        String message = JSON.toJSONString(map);
        sendMyBroadcast(message, "sendGift");
    }

    /**
     * 添加评论
     *
     * @param liveComment
     */
    public void addComment(LiveComment liveComment) {
        commentList.add(liveComment);
        commentAdapter.notify(commentList);
    }

    /**
     * 添加弹幕
     *
     * @param map
     * @param bitmap
     */
    public void addDanmu(Map<String, Object> map, Bitmap bitmap) {
        // Uses the alias and content from the payload plus the downloaded or fallback bitmap.
        Danmu danmu = new Danmu(bitmap, (String) map.get("alias"), (String) map.get("content"));
        danmuControl.addDanmu(danmu, 0);
    }

    /**
     * 添加礼物
     *
     * @param map
     */
    public void addGift(Map<String, Object> map) {
        // Each gift also adds a system-type comment thanking the creator by name for the gift.
        final Gift gift = new Gift((String) map.get("photo"),
                (String) map.get("giftName"),
                (String) map.get("creator"),
                (String) map.get("creatorPhoto"));
        LiveComment comment = new LiveComment("", context.getResources().getString(R.string.system_message),
                "感谢" + (String) map.get("creator") + "送出的" + (String) map.get("giftName"),"system");
        addComment(comment);
        // Example with giftCount starting at 0: the first gift makes it 1 and goes to
        // giftControl2, the next goes to giftControl3, and the third goes to giftControl1. A
        // negative starting count gives a negative remainder that no case matches.
        giftCount++;
        //有3个展示礼物showGift的容器 根据 giftCount%3 决定在哪显示
        switch (giftCount % 3) {
            case 0:
                giftControl1.showGift(gift);
                break;
            case 1:
                giftControl2.showGift(gift);
                break;
            case 2:
                giftControl3.showGift(gift);
                break;
        }
    }

    /**
     * 添加关注信心
     * @param map
     */
    public void addAttentionInfo(Map<String,Object> map){
        // A null map, such as one from an intent without a content extra, is ignored.
        if(map != null) {
            LiveComment comment = new LiveComment((String) map.get("creator"),
                    (String) map.get("alias"),
                    (String) map.get("content"),
                    (String) map.get("commentType"));
            addComment(comment);
        }
    }

    /**
     * 添加评论或者弹幕
     * @param map
     */
    public void addCommentOrDanmu(Map<String,Object> map){
        if(map != null){
            // Any type other than "normal", including "barrage" or a missing type, is shown as a
            // danmu once its avatar has been fetched.
            if("normal".equals(map.get("type"))){
                LiveComment liveComment = new LiveComment((String) map.get("creator"), (String) map.get("alias"),
                        (String) map.get("content"),(String) map.get("commentType"));
                addComment(liveComment);
            }else{
                GetBitMapThread getBitMapThread = new GetBitMapThread(context, map);
                getBitMapThread.start();
            }
        }
    }

    /**
     * 添加新用户,没有则移除最后一个
     *
     * @param map
     */
    public void addUserPhoto(Map<String,Object> map) {
        // The outer try covers the casts. A missing or non-integer viewerCount throws, and then
        // the count and photo list stay unchanged.
        try {
            boolean hasPhoto = StringUtils.isNotNull((String) map.get("photo"));
            int viewerCount= (int)map.get("viewerCount");
            String alias= (String)map.get("alias");
            String username = (String)map.get("username");
            // Messages without a username change nothing.
            if(StringUtils.isNotNull(username)) {
                // The inner try keeps a missing ranking from skipping the viewer count and photo
                // update; only the welcome comment is lost.
                try {
                    // The welcome is posted only for users with a photo and an alias whose ranking
                    // is from 1 to 5; a ranking of 0 is excluded.
                    if (hasPhoto && StringUtils.isNotNull(alias) && (int)map.get("nuanPointRanking") != 0 &&(int)map.get("nuanPointRanking") <= 5) {
                        //是否进入消息提醒
                        LiveComment comment = new LiveComment(username,
                                context.getResources().getString(R.string.system_message),
                                "天啦噜，欢迎暖心的" + alias + "进入直播间哦~", "system");
                        addComment(comment);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                //设置直播间人数
                watchCountTV.setText(viewerCount + context.getResources().getString(R.string.live_watch_count));
                // The field now points to the new list, and the adapter is notified with that same
                // list.
                userList = liveUserPhotoListSet(hasPhoto, userList, map);
                userPhotoAdapter.notify(userList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注册直播间收到的消息广播（LiveLongClickControl 发出），再加上调用方自己的 action。
     * 与 LiveLongClickControl 一样，Android 13 起标明不导出，之前要求签名权限
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        // Every registration also listens for the five received-message actions that addReceived
        // handles. The caller's own action is ignored by addReceived, so the caller must handle
        // it.
        IntentFilter filter = new IntentFilter(action);
        filter.addAction(LiveLongClickControl.receivedCommentOrDanmu);
        filter.addAction(LiveLongClickControl.someOneInOrOut);
        filter.addAction(LiveLongClickControl.receivedGift);
        filter.addAction(LiveLongClickControl.receivedAttentionInfo);
        filter.addAction(LiveLongClickControl.receivedSystemNotification);
        // Both branches deliver onReceive on the main thread, which addReceived needs because it
        // updates views directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, Manifest.permission.LIVE_MESSAGE, null);
        }
    }

    /**
     * 把收到的评论、弹幕、进出、礼物、关注和系统消息显示到直播间
     * @param intent registerReceiver 注册的广播
     */
    public void addReceived(Intent intent) {
        // Each action carries its JSON payload in the "content" extra, which is parsed into a Map
        // with fastjson's special-key detection turned off. Actions other than the five listed do
        // nothing after parsing.
        Map map = (Map) JSON.parse(intent.getStringExtra("content"), Feature.DisableSpecialKeyDetect);
        if (LiveLongClickControl.receivedCommentOrDanmu.equals(intent.getAction())) {
            addCommentOrDanmu(map);
        } else if (LiveLongClickControl.someOneInOrOut.equals(intent.getAction())) {
            addUserPhoto(map);
        } else if (LiveLongClickControl.receivedGift.equals(intent.getAction())) {
            addGift(map);
        } else if (LiveLongClickControl.receivedAttentionInfo.equals(intent.getAction())) {
            addAttentionInfo(map);
        } else if (LiveLongClickControl.receivedSystemNotification.equals(intent.getAction())) {
            addSystemMessage((String) map.get("content"));
        }
    }

    /**
     * Puts the payload under "content", the same extra key that addReceived reads.
     */
    public void sendMyBroadcast(String message, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("content", message);
        context.sendBroadcast(intent);
    }

    /**
     * While a marquee is running, the notice only waits in the queue until marqueeFinish takes it
     * up.
     */
    public void addSystemMessage(String message) {
        systemMessageList.add(message);
        //上一次循环结束就开始下次的滚动广播，否则不做操作
        if (!systemMessageIsShow){
            startMarquee(message);
        }
    }

    /**
     * Downloads the avatar named by the payload's photo URL off the main thread, decodes it, and
     * posts the payload and bitmap to the handler. Without a network connection, it posts nothing.
     */
    class GetBitMapThread extends Thread{
        private Context context;
        private Map<String,Object> map;

        public GetBitMapThread(Context context, Map<String,Object> map){
            this.context = context;
            this.map = map;
        }

        @Override
        public void run() {
            if(NetUtils.checkNetworkConnection(context)) {
                Bitmap bitmap = null;
                try {
                    URL url = new URL((String) map.get("photo"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout of 5000 ms is set; reads have no timeout here.
                    conn.setConnectTimeout(5000);
                    //获取到文件的大小
                    conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Reads the body in 1024-byte chunks into memory until the end of the stream,
                    // then decodes the whole array at once.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    byte[] bufferData = bos.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(bufferData, 0, bufferData.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed download or an undecodable body falls back to the default user photo,
                // so a danmu is still shown.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_photo_img);
                }
                // This local map hides the field; this.map is the original payload passed on to
                // addDanmu.
                Map<String, Object> map = new HashMap<>();
                map.put("map", this.map);
                map.put("bitmap", bitmap);

                Message message = new Message();
                message.what = getDanmuPhotoSuccess;
                message.obj = map;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Calls webInterface.sendDanMu on this worker thread and forwards the returned code together
     * with the content to the handler. Without a network connection, nothing is posted and the
     * user gets no feedback.
     */
    class SendDanmuThread extends Thread{
        private Context context;
        private Map<String,Object> map;

        public SendDanmuThread(Context context, Map<String,Object> map){
            this.context = context;
            this.map = map;
        }

        @Override
        public void run(){
            if(NetUtils.checkNetworkConnection(context)) {
                Map<String, Object> result = new HashMap<>();
                // The handler casts this code to int, so sendDanMu's result must be an integer.
                result.put("code", WarmApplication.webInterface.sendDanMu(map));
                result.put("content", map.get("content"));
                Message message = new Message();
                message.what = sendDanmuForNuanxinbiSuccess;
                message.obj = result;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs LiveHelper. That
     * thread must have a Looper, and it should be the main thread, since the cases here touch
     * views and dialogs.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case sendDanmuForNuanxinbiSuccess:
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    // On 200, sendDanmu shows and broadcasts the barrage; any code other than 200
                    // or 601 shows the generic error text.
                    int code = (int)resultMap.get("code");
                    if (code == 200) {
                        sendDanmu((String) resultMap.get("content"));
                    }else if (code == 601){
                        //暖心币不足
                        showNotNuanxinbi();
                    }else{
                        StringUtils.makeText(context, context.getResources().getString(R.string.error));
                    }
                    break;
                case getDanmuPhotoSuccess:
                    // Unpacks the wrapper built by GetBitMapThread: the original payload and the
                    // bitmap.
                    Map<String,Object> map = (Map<String,Object>)msg.obj;
                    Map<String,Object> m = (Map<String,Object>)map.get("map");
                    Bitmap b = (Bitmap)map.get("bitmap");
                    addDanmu(m, b);
                    break;
            }
        }
    };

    /**
     * Whatever closes the dialog, the dismiss listener checks isOk, and only a confirmed dialog
     * opens the recharge screen.
     */
    private void showNotNuanxinbi(){
        final AlertMessageDialog alertMessageDialog = new AlertMessageDialog(context, R.style.shareDialog,
                context.getResources().getString(R.string.live_not_nuanxinbi),
                context.getResources().getString(R.string.live_get_nuanxinbi));
        alertMessageDialog.show();
        alertMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(alertMessageDialog.isOk()){
                    goToRechargeActivity();
                }
            }
        });
    }

    private void goToRechargeActivity(){
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity. The dialog is built on its UI thread, skipped if the
     * activity is finishing, and dismissing it finishes the activity.
     */
    public void showMessageDialog(final Context context,final String message){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(((Activity)context).isFinishing()){
                    return;
                }
                AlertMessageDialog alertMessageDialog = new AlertMessageDialog(context, R.style.shareDialog, message,
                        context.getResources().getString(R.string.ok));
                alertMessageDialog.show();
                alertMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity)context).finish();
                    }
                });
            }
        });
    }

    /**
     * 开始系统通知滚动
     *
     * @param content
     */
    private void startMarquee(final String content) {
        // The flag is set first, so notices arriving during this scroll are only queued. The
        // context must be an Activity, because its WindowManager sizes the marquee.
        systemMessageIsShow = true;
        systemTV.setVisibility(View.VISIBLE);
        systemTV.setText(content);
        systemTV.init(((Activity)context).getWindowManager());
        systemTV.startScroll();
        systemTV.setMarqueeFinishListenner(new MarqueeTextView.FinishListenner(){

            @Override
            public void marqueeFinish() {
                // Removes the first equal string, which is the head that just scrolled. Example:
                // with "a" scrolling and "b" queued, "a" is removed and "b" starts; when the queue
                // empties, the view is hidden and the flag cleared.
                systemMessageList.remove(content);
                if(systemMessageList.size() != 0){
                    startMarquee(systemMessageList.get(0));
                }else{
                    systemMessageIsShow = false;
                    systemTV.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 去掉list里重复的数据
     * @param list
     * @return 已去重过的list
     */
    public List<User> distinctUserList(List<User> list) {
        // Compares every user with the users kept so far, keeping the first occurrence of each
        // username. Users whose username fails StringUtils.isNotNull never count as repeats, so
        // [a, b, a, none, none] becomes [a, b, none, none].
        List<User> result = new ArrayList<>();

        for (User user : list) {
            boolean isRepeat = false;
            for(User u:result){
                if(StringUtils.isNotNull(user.getUsername()) && StringUtils.isNotNull(u.getUsername()) &&
                        user.getUsername().equals(u.getUsername())){
                    isRepeat = true;
                }
            }
            if(isRepeat){
                continue;
            }
            result.add(user);
        }
        return result;
    }

    /**
     * Returns the current list reference, which addUserPhoto replaces on each viewer change.
     */
    public List<User> getUserList(){
        return this.userList;
    }

}
