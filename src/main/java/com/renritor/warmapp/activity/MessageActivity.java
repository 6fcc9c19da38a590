/*
 * Shows the user's message list and opens the screen that matches each message's type when a row
 * is tapped. Pulling down (or a refresh broadcast) reloads page 1 and pulling up appends the next
 * page; onRefresh and onLoad fetch into listPL and mark those messages read, and onRefreshView and
 * onLoadView then copy listPL into the adapter's list or show a placeholder or toast. Most message
 * types need detail data first, so the click handler starts a worker thread. The thread posts the
 * fetched record to handler with a what code chosen from the message type, and handler starts the
 * target activity. Code 200 always means there was no network, and the receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.LiveHomeAdapter;
import com.renritor.warmapp.adapter.MessageAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.Message;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 消息中心
 */
@SuppressLint("NewApi")
public class MessageActivity extends Activity implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener {
    // 布局资源
    private LinearLayout back_ll, noDateLL, share_LL;

    private TextView center_title;

    private ListView listView;

    private PullToRefreshListView pullListView;

    /**
     * Backing list handed to MessageAdapter in onCreate; refresh clears and refills this same
     * object and load appends to it, so it must never be replaced by another list or the adapter
     * would stop seeing changes.
     */
    private List<Message> list = new ArrayList<Message>();

    /**
     * Latest page fetched by onRefresh or onLoad and read afterwards by onRefreshView or
     * onLoadView; null means the request failed or was not made, an empty list means the server
     * had no messages for that page.
     */
    private List<Message> listPL;

    private MessageAdapter adapter;

    private CustomProgressDialog progressDialog;

    private Button reLoadButton;

    private TextView noDateText;

    // 当前页
    private int currentPage = 1;

    /**
     * Page size sent with every request, so page 3 asks the server for the messages after the
     * first 40.
     */
    private int count = 20; // 每页加载消息数目

    /**
     * Registered in onCreate for the refresh action and unregistered in onDestroy; kept in a field
     * so the same instance can be unregistered.
     */
    private MyReceiver receiver;

    // 当前用户是否为顾问
    private boolean isConsultant;

    // 梦想被回复
    private final static int getDreamDetailSuccessDreamReplyed = 1;

    // 获取梦想
    private final static int getDreamDetailSuccessGetDream = 2;

    // 梦想被评论
    private final static int getDreamDetailSuccessDreamComment = 3;

    // 咨询被评论
    private final static int getConsultDetailSuccessConsultComment = 4;

    /**
     * Used for replied consultations and also for the waiting, paid and service-start message
     * types, because the click handler passes messageConsultingReplied for all four.
     */
    private final static int getConsultDetailSuccessConsultReplaied = 8;

    // 咨询已关闭
    private final static int getConsultDetailSuccessConsultClosed = 5;

    // 待评论的咨询
    private final static int getConsultDetailSuccessCommentConsult = 6;

    // 待总结的咨询
    private final static int getConsultDetailSuccessSummaryConsult = 7;

    // 获取评价详情
    private final static int getEvaluateDetailSuccess = 9;


    /**
     * Sent only when a live preview came back non-null; the null case uses getLiveDataError
     * instead, and these codes must stay distinct from each other and from the no-network code
     * 200.
     */
    private final static int getLiveDetailSuccess = 10;

    // 直播已失效
    private final static int getLiveDataError = 17;

    /**
     * Setup order matters: views are bound first, the adapter is attached to the shared list
     * before the first refresh, the click listener needs listView to be assigned, and the receiver
     * is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message);
        // Created here so that both the reload button and onRefreshView have a dialog to show and
        // dismiss.
        progressDialog = AppUtils.createDialog(this);

        pullListView = (PullToRefreshListView) findViewById(R.id.collect_list_view);
        noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
        noDateText = (TextView) findViewById(R.id.no_date_text);
        reLoadButton = (Button) findViewById(R.id.reLoad_button);
        share_LL = (LinearLayout) findViewById(R.id.share_LL);
        center_title = (TextView) findViewById(R.id.center_title);
        back_ll = (LinearLayout) findViewById(R.id.back_ll);

        share_LL.setVisibility(View.GONE);
        center_title.setText(getResources().getString(R.string.center_title_message));

        back_ll.setOnClickListener(this);
        pullListView.setOnRefreshListener(this);

        listView = pullListView.getRefreshableView();
        adapter = new MessageAdapter(this, list);
        listView.setAdapter(adapter);
        // Starts the first load of page 1 without a user pull, in the same way the reload button
        // does.
        pullListView.setRefreshing(false);
        reLoadButton.setOnClickListener(this);

        listItemClick();

        // Read once at creation; the boolean decides later whether a closed consultation opens the
        // summary screen or the evaluation path.
        if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) { // 用户为顾问时
            isConsultant = true;
        }

        // 注册刷新消息列表的广播
        receiver = new MyReceiver();
        // Only the message-list refresh action is delivered to MyReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.reFrashMessageList);
        registerReceiver(receiver, filter);
    }

    /**
     * Routes a tapped message by its type: some types open an activity directly, while dream,
     * consultation and live types first fetch details on a worker thread whose result reaches
     * handler.
     */
    private void listItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a Message or without a type are ignored by the null check below.
                Message message = (Message) parent.getItemAtPosition(position);
                if (message != null && message.getMessageType() != null) {

                    // 清除该消息的提示标记
                    if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
                            "consultingMessageNeedPoint" + message.getInstanceId()))) {
                        FileUtils.addMessage(WarmApplication.spf1,
                                "consultingMessageNeedPoint" + message.getInstanceId(), "");
                    }

                    // Forum replies, thanks and posts all open the forum detail; the post id is
                    // turned into a string by concatenation with "".
                    if (message.getMessageType().equals(Constant.messageNewReply)
                            || message.getMessageType().equals(Constant.messageNewThanks)
                            || Constant.messageBBSPost.equals(message.getMessageType())) { // 新的回复和谢谢
                        // 跳转至论坛详情
                        Intent intent = new Intent(MessageActivity.this, ForumDetailActivity.class);
                        intent.putExtra("postId", "" + message.getExtras().getPostId());
                        startActivity(intent);
                    } else if (message.getMessageType().equals(Constant.messageDreamReplied)) { // 梦想被回复
                        if (message.getExtras() != null) {
                            new getDreamThread(message.getExtras().getDreamServiceId(),
                                    Constant.messageDreamReplied).start();
                        }
                    } else if (message.getMessageType().equals(Constant.messageBeFollowed)) { // 被关注
                        if (message.getExtras() != null) {
                            Intent intent = new Intent(MessageActivity.this, HomeActivity.class);
                            intent.putExtra("userName", message.getExtras().getBeFollowedUserName());
                            startActivity(intent);
                        }
                    } else if (Constant.messageDreamWaiting.equals(message.getMessageType())) {
                        new getDreamThread(message.getInstanceId(), Constant.messageDreamWaiting)
                                .start();
                    } else if (message.getMessageType().equals(Constant.messageSlide)) {
                        // No activity is started here; the slider is reached only through the
                        // broadcast.
                        Intent intent = new Intent(Constant.turnToSlider);
                        sendBroadcast(intent);
                    } else if (message.getMessageType().equals(Constant.messageCouponGet) || message.getMessageType().equals(Constant.messageCouponExpired)
                            || message.getMessageType().equals(Constant.messageCouponExpiring)) {
                        Intent intent = new Intent(MessageActivity.this, MyCouponActivity.class);
                        startActivity(intent);
                    } else if (Constant.messageConsultingClosed.equals(message.getMessageType())) { // 咨询结束
                        new getConsultThread(message.getInstanceId(),
                                Constant.messageConsultingClosed).start();
                    } else if (Constant.messageConsultingReplied.equals(message.getMessageType())) { // 咨询被回复
                        new getConsultThread(message.getInstanceId(),
                                Constant.messageConsultingReplied).start();
                    } else if (Constant.messageConsultingWaiting.equals(message.getMessageType())) { // 咨询等待回复
                        // Waiting consultations reuse the replied type, so handler treats them
                        // exactly like a reply.
                        new getConsultThread(message.getInstanceId(),
                                Constant.messageConsultingReplied).start();
                    } else if (Constant.messageToCommentConsulting.equals(message.getMessageType())) {
                        new getConsultThread(message.getInstanceId(),
                                Constant.messageToCommentConsulting).start();
                    } else if (Constant.messageDreamCommented.equals(message.getMessageType())) {
                        new getDreamThread(message.getInstanceId(),
                                Constant.messageDreamCommented).start();
                    } else if (Constant.messageConsultingCommented.equals(message.getMessageType())) {
                        new getConsultThread(message.getInstanceId(),
                                Constant.messageConsultingCommented).start();
                    } else if (Constant.messageHTML.equals(message.getMessageType())) { // 加载html页面
                        if (message.getExtras() != null) {
                            Intent intent = new Intent(MessageActivity.this,
                                    WebviewActivity.class);
                            intent.putExtra("title", message.getExtras().getTitle());
                            intent.putExtra("url", WebImplement.BASE_URL
                                    + message.getExtras().getHtlmDetail());
                            startActivity(intent);
                        }
                    }else if (Constant.messageServicePaid.equals(message.getMessageType())) { // 服务支付完成，跳转至详情
                       // Paid services also reuse the replied type and go down the same path as a
                       // reply.
                       new getConsultThread(message.getInstanceId(),
                                Constant.messageConsultingReplied).start();
                    }else if(Constant.messageToSummaryConsulting.equals(message.getMessageType())){ //写总结
                        new getConsultThread(message.getInstanceId(),
                                Constant.messageToSummaryConsulting).start();
                    }else if(Constant.messageServiceToBeStart.equals(message.getMessageType())){ //服务开始提醒
                      new getConsultThread(message.getInstanceId(),
                                Constant.messageConsultingReplied).start();
                    }else if(Constant.messageDreamCommentedToConsulting.equals(message.getMessageType())){ //跳转至顾问主页
                        // Opens the home screen of the extras' provider user name directly, with
                        // no fetch first.
                        AppUtils.goToHomeActivity(MessageActivity.this,message.getExtras().getProviderUserName());
                    }else if (Constant.messageLiveSubscribe.equals(message.getMessageType())) { //直播预约
                    	// All three live types fetch the same preview, and an instance id of 0 is
                    	// skipped so no request is made.
                    	if(!(message.getInstanceId() == 0)){
                    		new GetLiveDetailThread(message.getInstanceId()).start();
                    	}
                    }else if (Constant.messageLiveUserStart.equals(message.getMessageType())) { //直播开始(预约用户)
                    	if(!(message.getInstanceId() == 0)){
                    		new GetLiveDetailThread(message.getInstanceId()).start();
                    	}
                    }else if (Constant.messageLiveHostStart.equals(message.getMessageType())) { //直播开始(主持)
                    	if(!(message.getInstanceId() == 0)){
                    		new GetLiveDetailThread(message.getInstanceId()).start();
                    	}
                    }
                }

            }
        });
    }

    /**
     * Pairs with onPause so the analytics agent can track this screen's visible time.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Back closes the screen; reload shows the progress dialog and starts a refresh, and
     * onRefreshView dismisses the dialog afterwards.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;

            case R.id.reLoad_button:
                progressDialog.show();
                pullListView.setRefreshing(false);
                break;
        }
    }

    /**
     * Unregistering here balances the registerReceiver call in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Always restarts from page 1. It returns true only when the network is up and the list
     * request gave a non-null result, and leaves that result in listPL for onRefreshView.
     */
    @Override
    public boolean onRefresh() {
        boolean isRefreshSuccess = false;

        if (NetUtils.checkNetworkConnection(MessageActivity.this)) {
            currentPage = 1;
            listPL = WarmApplication.webInterface.getMessageList(currentPage, count);
            if (listPL != null) {
                isRefreshSuccess = true;

                // 设置为已读
                if (listPL.size() > 0) {
                    List<String> messageIds = new ArrayList<String>();
                    for (Message message : listPL) {
                        messageIds.add(message.getId());
                    }

                    // Only the ids of the page just fetched are marked read; an empty page skips
                    // the call entirely.
                    WarmApplication.webInterface.setReaded(messageIds);
                }
            }
        }

        return isRefreshSuccess;
    }

    /**
     * Network state is checked again here, so the outcome depends on listPL and the current
     * connection rather than on isSuccess.
     */
    @Override
    public void onRefreshView(boolean isSuccess) {

        progressDialog.dismiss();

        // 设置有无网络的提示
        if (NetUtils.checkNetworkConnection(MessageActivity.this)) {
            // Notifications are cleared only when tab 4 is current and IndexActiviy is in the
            // foreground.
            if (IndexActiviy.currentTab == 4
                    && SystemUtils.isForeground(WarmApplication.applicationContext,
                    "com.renritor.warmapp.activity.IndexActiviy")) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
            }
            // A null result shows the error text and an empty one shows the no-message text, and
            // both hide the list; otherwise the list content is replaced with page 1.
            if (listPL == null) {
                noDateLL.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                noDateText.setText(getResources().getString(R.string.error));
            } else if (listPL.size() == 0) {
                noDateLL.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                noDateText.setText(getResources().getString(R.string.no_message));
            } else {
                noDateLL.setVisibility(View.GONE);
                pullListView.setVisibility(View.VISIBLE);
                list.clear();
                list.addAll(listPL);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Offline with nothing loaded shows the no-network placeholder; offline with messages
            // already shown keeps them and only shows a toast.
            if (list.size() == 0) {
                noDateLL.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                noDateText.setText(getResources().getString(R.string.no_net));
            } else {
                StringUtils.makeText(MessageActivity.this,
                        getResources().getString(R.string.no_net));
            }
        }
    }

    /**
     * Advances the page before fetching and rolls it back only on a null result, so a failed fetch
     * of page 4 leaves currentPage at 3, while an empty page 4 leaves it at 4.
     */
    @Override
    public boolean onLoad() {
        boolean isLoadSuccess = false;

        if (NetUtils.checkNetworkConnection(this)) {

            currentPage++;
            listPL = WarmApplication.webInterface.getMessageList(currentPage, count);
            if (listPL == null) {
                currentPage--;
            }

            if (listPL != null) {
                isLoadSuccess = true;

                // 设置为已读
                if (listPL.size() > 0) {
                    List<String> messageIds = new ArrayList<String>();
                    for (Message message : listPL) {
                        messageIds.add(message.getId());
                    }

                    WarmApplication.webInterface.setReaded(messageIds);
                }
            }
        }

        return isLoadSuccess;
    }

    /**
     * Appends only a non-empty page; a null page shows an error toast and an empty one shows a
     * no-more-data toast, and the adapter is updated through its own notify(list) method.
     */
    @Override
    public void onLoadView(boolean isSuccess) {

        if (NetUtils.checkNetworkConnection(MessageActivity.this)) { // 如果有网络
            if (listPL == null) {
                StringUtils.makeText(MessageActivity.this,
                        getResources().getString(R.string.error));
            } else if (listPL.size() == 0) {
                StringUtils.makeText(MessageActivity.this,
                        getResources().getString(R.string.no_more_data));
            } else {
                list.addAll(listPL);
                adapter.notify(list);
            }
        } else { // 如果没有网络
            StringUtils.makeText(MessageActivity.this, getResources().getString(R.string.no_net));
        }
    }

    /**
     * 获取梦想详情的子线程
     */
    class getDreamThread extends Thread {

        /**
         * Either a dream service id or a message instance id, depending on which click branch
         * created the thread.
         */
        private int id;

        private String messageType;

        public getDreamThread(int id, String messageType) {
            this.id = id;
            this.messageType = messageType;
        }

        /**
         * The record is posted even when it is null, and each handler case does its own null
         * check; when offline only the no-network code 200 is sent.
         */
        public void run() {
            if (NetUtils.checkNetworkConnection(MessageActivity.this)) {
                DreamRecord dreamRecord = WarmApplication.webInterface.getDreamDetail(id);
                android.os.Message msg = new android.os.Message();
                // Maps the three dream message types to their what codes; any other type would
                // leave what at 0, which handler does not handle.
                if (Constant.messageDreamReplied.equals(messageType)) {
                    msg.what = getDreamDetailSuccessDreamReplyed;
                } else if (Constant.messageDreamCommented.equals(messageType)) {
                    msg.what = getDreamDetailSuccessDreamComment;
                } else if (Constant.messageDreamWaiting.equals(messageType)) {
                    msg.what = getDreamDetailSuccessGetDream;
                }

                msg.obj = dreamRecord;
                handler.sendMessage(msg);
            } else { // 如果没有网络则发送消息
                handler.sendEmptyMessage(200);
            }
        }
    }

    /**
     * Fetches the evaluation of a consulting service and posts it together with the service, so
     * handler can open the evaluation screen.
     */
    class getEvaluateThread extends Thread {

        private ConsultingService service;

        private String serviceType;

        public getEvaluateThread(ConsultingService service, String serviceType) {
            this.service = service;
            this.serviceType = serviceType;
        }

        /**
         * A null service sends no message at all, so nothing visible happens in that case.
         */
        public void run() {
            if (NetUtils.checkNetworkConnection(MessageActivity.this)) {
                if (service != null) {
                    ServiceComment serviceComment = WarmApplication.webInterface.getEvaluateDetail(
                            service.getId(), serviceType);

                    android.os.Message msg = new android.os.Message();

                    // Message.obj holds a single object, so the service and its comment travel
                    // together in a map under the keys "cs" and "sc", which handler reads back.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cs", service);
                    map.put("sc", serviceComment);

                    msg.obj = map;
                    msg.what = getEvaluateDetailSuccess;
                    handler.sendMessage(msg);
                }
            } else { // 如果没有网络则发送消息
                handler.sendEmptyMessage(200);
            }
        }
    }

    /**
     * 获取咨询详情的子线程
     */
    class getConsultThread extends Thread {

        /**
         * Consultation ids are longs, while the dream and live threads use int ids.
         */
        private long id;

        private String messageType;

        public getConsultThread(long id, String messageType) {
            this.id = id;
            this.messageType = messageType;
        }

        /**
         * Picks the what code from the type, posts the record even when it is null, and sends 200
         * when offline.
         */
        public void run() {
            if (NetUtils.checkNetworkConnection(MessageActivity.this)) {
                ConsultingRecord consultingRecord = WarmApplication.webInterface
                        .getConsultingRecordDetail(id);
                android.os.Message msg = new android.os.Message();
                if (Constant.messageConsultingCommented.equals(messageType)) {
                    msg.what = getConsultDetailSuccessConsultComment;
                } else if (Constant.messageConsultingReplied.equals(messageType)) {
                    msg.what = getConsultDetailSuccessConsultReplaied;
                } else if (Constant.messageConsultingClosed.equals(messageType)) {
                    msg.what = getConsultDetailSuccessConsultClosed;
                } else if (Constant.messageToCommentConsulting.equals(messageType)) { // 待评价咨询
                    msg.what = getConsultDetailSuccessCommentConsult;
                } else if(Constant.messageToSummaryConsulting.equals(messageType)){ //待总结咨询
                    msg.what = getConsultDetailSuccessSummaryConsult;
                }
                msg.obj = consultingRecord;
                handler.sendMessage(msg);
            } else { // 如果没有网络则发送消息
                handler.sendEmptyMessage(200);
            }
        }
    }


    /**
     * 获取直播详情的子线程
     */
    class GetLiveDetailThread extends Thread {

        /**
         * Message instance id of the live item; the click handler never passes 0.
         */
        private int id;

        public GetLiveDetailThread(int id) {
            this.id = id;
        }

        /**
         * Unlike the other threads, a null result is reported as getLiveDataError rather than
         * posted as a null object.
         */
        public void run() {
            if (NetUtils.checkNetworkConnection(MessageActivity.this)) {
            	Live live = WarmApplication.webInterface.getLivePreview(id);
            	
            	if (live != null) {
            		android.os.Message msg = new android.os.Message();
            		msg.what = getLiveDetailSuccess;
            		msg.obj = live;
            		handler.sendMessage(msg);
            	} else {
            		handler.sendEmptyMessage(getLiveDataError);
            	}
            } else { // 如果没有网络则发送消息
                handler.sendEmptyMessage(200);
            }
        }
    }

    /**
     * Constructed with the activity, so it uses the looper of the main thread, and the
     * startActivity and Toast calls in handleMessage run there rather than on the worker threads.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) { // 处理子线程发回的数据
            switch (msg.what) {
                // The dream service's version string chooses the detail screen: "3.3" opens
                // DreamDetailActivity2, "3.5" opens DreamDetailActivity3, and any other value
                // opens DreamDetailActivity.
                case getDreamDetailSuccessDreamReplyed:
                    DreamRecord dreamRecord = (DreamRecord) msg.obj;
                    if (dreamRecord != null && dreamRecord.getDreamService() != null) {
                        Intent intent;
                        if (dreamRecord.getDreamService() != null
                                && "3.3".equals(dreamRecord.getDreamService().getVersion())) {
                            intent = new Intent(MessageActivity.this, DreamDetailActivity2.class);
                        } else if (dreamRecord.getDreamService() != null
                                && "3.5".equals(dreamRecord.getDreamService().getVersion())) {
                            intent = new Intent(MessageActivity.this, DreamDetailActivity3.class);
                        } else {
                            intent = new Intent(MessageActivity.this, DreamDetailActivity.class);
                        }
                        intent.putExtra("id", dreamRecord.getDreamService().getId());
                        startActivity(intent);
                    }
                    break;

                case getDreamDetailSuccessGetDream:
                    DreamRecord dreamRecord1 = (DreamRecord) msg.obj;
                    if (dreamRecord1 != null && dreamRecord1.getDreamService() != null) {
                        // The stored user name is compared with the dream's provider name to
                        // choose between the provider's view and the view for taking the dream.
                        if (FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(
                                dreamRecord1.getDreamService().getProviderName())) { // 如果服务提供者是自己，跳转到顾问接梦想界面
                            Intent intent = new Intent(MessageActivity.this,
                                    DreamDetailConsultActivity.class);
                            intent.putExtra("id", dreamRecord1.getDreamService().getId());
                            startActivity(intent);
                        } else { // 如果服务提供者不是自己，跳转到接梦想界面
                            Intent intent = new Intent(MessageActivity.this,
                                    ConsultGetDreamActivity.class);
                            intent.putExtra("id", dreamRecord1.getDreamService().getId());
                            startActivity(intent);
                        }
                    }
                    break;

                case getDreamDetailSuccessDreamComment:
                    DreamRecord dreamRecord2 = (DreamRecord) msg.obj;
                    if (dreamRecord2 != null) {
                        // The dream service is passed as a Serializable in a bundle under "ds",
                        // with serviceType "dream" telling the evaluation screen which kind it
                        // holds.
                        Intent intent = new Intent(MessageActivity.this,
                                EvaluateDetailActivity.class);
                        intent.putExtra("serviceType", "dream");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ds", dreamRecord2.getDreamService());
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                    break;
                case getEvaluateDetailSuccess:
                    // Arrives from getEvaluateThread; the service is wrapped in a new
                    // ConsultingRecord and opened in "evaluate" mode, whether or not a comment
                    // came back.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    ConsultingService cs = (ConsultingService) map.get("cs");
                    ServiceComment sc = (ServiceComment) map.get("sc");
                    if (cs != null) {
                        ConsultingRecord consultingRecord = new ConsultingRecord();
                        consultingRecord.setService(cs);

                        if (sc != null) { // 如果已经评价
                            ConsultingRecordListActivity.goToTencentImActivity(
                                    consultingRecord.getService(), MessageActivity.this,
                                    isConsultant, "evaluate");
                        } else {
                            ConsultingRecordListActivity.goToTencentImActivity(
                                    consultingRecord.getService(), MessageActivity.this,
                                    isConsultant, "evaluate");
                        }
                    }

                    break;
                // Opens the summary screen with the whole record in a bundle under "cr".
                case getConsultDetailSuccessSummaryConsult: //待总结咨询
                    ConsultingRecord consultingRecord5 = (ConsultingRecord) msg.obj;
                    if(consultingRecord5 != null){
                        Intent intent = new Intent(MessageActivity.this,ConsultantEvaluateAcitivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cr",consultingRecord5);
                        intent.putExtra("bundle",bundle);
                        startActivity(intent);
                    }
                    break;

                // Needs a second fetch: the evaluation thread starts here, and its result comes
                // back later as getEvaluateDetailSuccess.
                case getConsultDetailSuccessCommentConsult: // 接到评价提醒，待评价咨询
                    ConsultingRecord consultingRecord2 = (ConsultingRecord) msg.obj;
                    if (consultingRecord2 != null && consultingRecord2.getService() != null)
                        new getEvaluateThread(consultingRecord2.getService(),
                                "consulting").start(); // 获取评价详情;
                    break;
                case getConsultDetailSuccessConsultClosed:
                    final ConsultingRecord consultingRecord1 = (ConsultingRecord) msg.obj;
                    // Consultants go to the summary screen with the record; other users take the
                    // same evaluation fetch as a to-comment message.
                    if (isConsultant) { // 如果是顾问还能写总结
                        if(consultingRecord1!=null&&consultingRecord1.getService()!=null) {
                            Intent intent = new Intent(MessageActivity.this, ConsultantEvaluateAcitivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cr",consultingRecord1);
                            intent.putExtra("bundle",bundle);
                            startActivity(intent);
                        }
                    } else {
                        if (consultingRecord1 != null && consultingRecord1.getService() != null) {
                            ConsultingService cs1 = consultingRecord1.getService();
                            new getEvaluateThread(cs1, "consulting").start();
                        }
                    }
                    break;
                case getConsultDetailSuccessConsultReplaied: // 接到回复/支付/服务开始
                    final ConsultingRecord consultingRecord3 = (ConsultingRecord) msg.obj;
                    // Cancelled services and voice or im types open nothing; f2f opens a web page,
                    // and mix opens the chat screen.
                    if (consultingRecord3 != null && consultingRecord3.getService() != null) {
                        if (!Constant.consultingCancel.equals(consultingRecord3.getService()
                                .getState())) {
                            if (!"voice".equals(consultingRecord3.getService().getType()) &&
                                    !"im".equals(consultingRecord3.getService().getType())) { // 语音和im咨询不跳转
                                if ("f2f".equals(consultingRecord3.getService().getType())) { // 跳转到webview
                                    Intent intent = new Intent(MessageActivity.this,
                                            WebviewActivity.class);
                                    // This local string hides the boolean field and is built from
                                    // the stored preference, so the URL carries "true" or "false".
                                    String isConsultant  = "false";
                                    if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
                                        isConsultant = "true";
                                    }
                                    // For example, service id 15 with a consultant user gives
                                    // f2fDetail + "15&isConsultant=true".
                                    intent.putExtra("url", Constant.f2fDetail + consultingRecord3.getService().getId() + "&isConsultant="+ isConsultant);
                                    intent.putExtra("title", "面对面咨询");
                                    startActivity(intent);
                                }else if ("mix".equals(consultingRecord3.getService().getType())){ //如果是mix
                                    ConsultingRecordListActivity.goToTencentImActivity(consultingRecord3.getService(),MessageActivity.this,isConsultant);
                                }
                            }
                        }
                    }
                    break;
                // Opens the chat screen in "evaluate" mode with the record's service, which is
                // passed even when it is null.
                case getConsultDetailSuccessConsultComment: //评价已经完成，查看评价详情
                    ConsultingRecord consultingRecord6 = (ConsultingRecord) msg.obj;
                    if (consultingRecord6 != null) {
                        ConsultingService cs1 = consultingRecord6.getService();
                        ConsultingRecordListActivity.goToTencentImActivity(cs1, MessageActivity.this, isConsultant, "evaluate");
                    }
                    break;
                case getLiveDetailSuccess:	
                	Live live = (Live) msg.obj;
                	// The live preview is handed to the adapter's shared handler, which decides
                	// what to open.
                	getLiveDetailSuccess(live);
                	break;
                case getLiveDataError:
                	Toast.makeText(MessageActivity.this, "您订阅的节目已失效,可能已被删除,请您稍后再试!", Toast.LENGTH_SHORT).show();
                	break;
                // Posted by every worker thread when the network check fails.
                case 200: // 没有网络的错误处理
                    StringUtils.makeText(MessageActivity.this,
                            getResources().getString(R.string.no_net));
                    break;
            }
        }

    };

    /**
     * Delegates to the static method of LiveHomeAdapter, so this screen and the live list handle a
     * preview in the same way.
     */
    private void getLiveDetailSuccess(Live live) {
    	LiveHomeAdapter.getLivePreviewSuccess(MessageActivity.this, live);
	}

	/**
	 * Reloads page 1 on the refresh broadcast, but only while the list itself is visible; with the
	 * empty placeholder showing, the broadcast is ignored.
	 */
	private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constant.reFrashMessageList)){
                if(pullListView!=null && pullListView.getVisibility() == View.VISIBLE && listView!=null){
                    // stackFromBottom always ends as false; changing the value twice makes the
                    // list lay itself out again before the refresh.
                    if(!listView.isStackFromBottom()){
                        listView.setStackFromBottom(true);
                    }
                    listView.setStackFromBottom(false);
                    // Sets the list mode and then starts a refresh, which runs onRefresh and
                    // onRefreshView just like a manual pull.
                    pullListView.setCurrentMode(1);
                    pullListView.setRefreshing(false);
                }
            }

        }
    }
}
