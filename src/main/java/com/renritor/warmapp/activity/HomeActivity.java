/*
 * Shows the profile page of the user named by the "userName" intent extra, in one of three
 * layouts: plain user, consultant or expert. onResume starts a background fetch of the user. For a
 * consultant, the handler then starts a second fetch for consultant data and the live list, and
 * builds the list header from views bound once in onCreate: service cards, label chips, intro
 * video and a live-history grid. Below the header, a pull-to-refresh list shows evaluations or
 * forum posts depending on the selected tab. Fetch methods store each result in a field ending in
 * 1, and a later handler message merges it into the adapter. Worker threads reach the UI only
 * through handler messages; code 200 means no network and code 100 means an error.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ConsultantLabelGridAdapter;
import com.renritor.warmapp.adapter.HomeListAdatper;
import com.renritor.warmapp.adapter.LiveHomeAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ConsultantLabelDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.IMConsultingNeedKnowDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.ConsultingSummary;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.entity.ServicePrice;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.entity.httpEntity.TXVideoDetail;
import com.renritor.warmapp.entity.httpEntity.TXVideoFile;
import com.renritor.warmapp.entity.httpEntity.TXVideoInfo;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.wight.CircularImage;
import com.renritor.warmapp.wight.ListTitleButton;
import com.renritor.warmapp.wight.TXVideoControllerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咨询师详情(其他) 根据Status(个人(1)、咨询师(2)、专家(3)状态初始化不同的值)
 */
public class HomeActivity extends Activity implements OnClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * These three values are what activityStatus takes once profile data arrives. loadHeadLayout
     * builds the same header for 1 and 2 and a card-style header for 3. The initial -1 makes it
     * show a toast and finish the activity.
     */
    public static final int ACTIVITY_STATUS_USER = 1; //个人

    public static final int ACTIVITY_STATUS_CONSULTANT = 2; //咨询师

    public static final int ACTIVITY_STATUS_EXPERT = 3; //专家

    /**
     * Selected list tab: 0 shows evaluations, 1 shows forum posts. initTitleButton sets it, and
     * onRefresh, onLoad and the GET_OTHER_SUCCESS reload all branch on it.
     */
    private int currentTab = 0;
    /**
     * Copied from AppUtils.isLogin on every onResume. It decides whether the follow button and the
     * share popup are offered.
     */
    private boolean isLogin = false;
    /**
     * True while the synopsis text is expanded past six lines. The down_ll click toggles it, and
     * the layout listener in initUserInfo sets it back to false.
     */
    private boolean isDown = false;
    /**
     * Paging state for the ConsultingSummary list shown to users. Pages start at 1 and hold 20
     * entries. Loading more is allowed only after a page came back full, for example 20 of 20 but
     * not 13 of 20.
     */
    private boolean userCanLoadMoreEvaluate = false;
    private int userCurrentPageEvaluate = 1;
    private int userEvaluateCount = 20;

    private LinearLayout backLL;

    private ImageView shareImg;
    private TextView shareTV;
    private LinearLayout shareLL;

    /**
     * infoLayout and the three area views below it are re-parented into headLayout by
     * loadHeadLayout. The tab methods then show one of userInfoLayout, consultantInfoLayout or
     * forumLayout at a time.
     */
    private LinearLayout infoLayout;//用户基本信息页区域

    private View userInfoLayout;//动梦基本信息页区域
    private View consultantInfoLayout;//咨询师信息页区域
    private View forumLayout;//我的论坛页区域
    /**
     * Set only from the GET_OTHER_SUCCESS message. The click handlers treat null as "not loaded
     * yet" and refetch instead of opening the photo.
     */
    private User ui;//用户信息对象，包含了用户及咨询师信息
    private TextView nickNameText;
    private TextView tvOrganizationName;
    private TextView attentionTV;//关注
    private ImageView image;
    private ImageView sexImage;
    private ImageView imgHomeHeadMoreLabel;//更多标签
    private LinearLayout llHomeHeadLabel;//标签

    private TextView centerTitle;
    private Button rightButton;
    private ImageView imgExpertAccreditation;//专家认证
    /**
     * Stays -1 until GET_OTHER_SUCCESS or GET_CONSULTANT_SUCCESS decides the role. The scroll
     * listener and loadHeadLayout both read it.
     */
    private int activityStatus = -1;//当前用户形象

    //咨询师
    private TextView principleTV;//从业原则
    private TextView primaryFieldTV;//擅长领域
    private TextView certificationLevelTV;//认证级别
    private TextView specialtyTV;//专业
    private TextView descrTV;//自我介绍
    private TextView tvExpertName;//专家名字
    private TextView tvSpecialtyExpert;//专家擅长领域
    private TextView tvExpertOrganizationName;//专家机构名称

    //设置一个下拉
    private LinearLayout downLL;
    private TextView downText;
    private ImageView imgExpertPhoneGaussian;//专家高斯主页背景
    private ImageView downImage;
    private CircularImage imgExpertImage;//专家主页头像
    private TextView tvConsultantPrincipleCard;//专家简介
    //用户信息
    private TextView synopsisText;//标语
    private TextView sexText;//性别
    private TextView ageText;//年龄
    private TextView modelText;//身份
    private TextView userInfoNullText;//用户信息空
    private LinearLayout userEvaluateLL;//用户评价
    private LinearLayout userEvaluateNoDateLL;//用户暂无评价
    private TextView userEvaluateNoDateText;//设置当前页面在没有时的提示
    //评价暂无数据
    private LinearLayout evaluateNoDateLL;
    private TextView evaluateNoDateText;

    //设置咨询师一个下拉
    private LinearLayout consultantInfoMoreLL;
    private LinearLayout consultantDownLL;
    private TextView consultantDownText;
    private ImageView consultantDownImg;
    /**
     * Whether the extra consultant info row is expanded. Each consultant_down_ll click flips it.
     */
    private boolean consultantIsDown = false;

    /**
     * Paging state for the ServiceComment evaluations. count (20) is also the page size of the
     * forum list, so a full forum page is likewise 20 posts.
     */
    private boolean canLoadMoreEvaluate = false;
    private int currentPageEvaluate = 1;
    private int count = 20;
    //我的论坛
    private LinearLayout forumNoDateLL;//论坛暂无数据
    private TextView forumNoDateText;//设置当前页面在没有时的提示、

    /**
     * Each of these four flags is true when the logged-in user, matched by the stored username,
     * has an undeleted ongoing service of that type with this consultant. GET_CONSULTANT_SUCCESS
     * and clickGetConsultantSuccess set them; onResume clears the im and voice ones.
     */
    private boolean imIsCurrentUser = false;//个人是否存在当前用户发送的订单
    private boolean voiceIsCurrentUser = false;//个人是否存在当前用户发送的订单
    private boolean liveIsCurrentUser = false;//个人是否存在当前用户发送的订单
    private boolean mixIsCurrentUser = false;//个人是否存在当前用户发送的订单

    //关注
    private boolean isFlowed = false;
    private boolean canLoadMoreForum = false;

    private ListTitleButton ltbListSelect;//集成Title控件
    /**
     * Each state holds the getState value of the matching ongoing service. It is compared against
     * Constant.consultingSubmitted, consultingPaid and consultingProviding to choose button text
     * and click flow.
     */
    private String imServiceState;//已购买、正在咨询、咨询完成
    private String voiceServiceState;//已购买、正在咨询、咨询完成
    private String mixServiceState;//已购买、正在咨询、咨询完成
    /**
     * Set to "mix" by mixConsultingClick before the consultant refetch. The click-result handler
     * case, GET_ORDER_SUCCESS and goToBookTime all branch on it.
     */
    private String currentServiceType;//当前点击的服务的类型

    /**
     * The pull-to-refresh wrapper drives onRefresh and onLoad. refreshList is the ListView inside
     * it, which carries headLayout as its header and the adapter below.
     */
    private PullToRefreshListView prlHomeRefreshList;//刷新
    private ListView refreshList;
    /**
     * Worker threads assign cu before posting GET_CONSULTANT_SUCCESS or clickGetConsultantSuccess.
     * The handler reads it only after that message arrives.
     */
    private ConsultantUser cu;
    private HomeListAdatper adapter;
    /**
     * Filled from the "mix" price entry in GET_CONSULTANT_SUCCESS. goToBookTime forwards them as
     * imIsVoluntary and imPrice; the value is 1 only when a voluntary sale with remaining count
     * applies.
     */
    private int consultingIsVoluntary = 0;
    private String consultingPrice;
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Each pair works the same way: the field ending in 1 holds the last page fetched, and the
     * plain list accumulates pages and is what the adapter shows. A refresh clears and refills the
     * plain list; a load appends to it.
     */
    private List<ConsultingSummary> userEvaluateList1;
    private List<ConsultingSummary> userEvaluateList = new ArrayList<ConsultingSummary>();
    private List<ServiceComment> evaluateList1;
    private List<ServiceComment> evaluateList = new ArrayList<ServiceComment>();
    private List<ForumDetail> forumList1;
    private List<ForumDetail> forumList = new ArrayList<ForumDetail>();

    /**
     * The matching ongoing service found for the logged-in user, if any. Payment and chat flows
     * attach the consultant user and consultant to it before handing it on.
     */
    private ConsultingService imCService;
    private ConsultingService voiceCService;
    private ConsultingService mixCService;

    /**
     * True when any of the profile's role names equals "consultant". changeTab uses it to choose
     * between the consultant comment list and the user summary list on tab 0.
     */
    private boolean isConsultant;
    private String userName;
    //咨询师的头部信息
    private LinearLayout headLayout;

    //第一区域View
    private LinearLayout headImageLayout;//资源首页、账户信息
    /**
     * headImageLayoutParent is emptied in initHeadLayoutView after its lookups. The section views
     * here are later added to headLayout directly.
     */
    private LinearLayout headImageLayoutParent;//整个View
    private RelativeLayout consultantCardLayout;//资源首页、账户信息
    private LinearLayout llConsultServer;//滑动布局
    private LinearLayout llConsult;//咨询布局

    /**
     * Hidden until a playable URL is known. It is paused when scrolled past its middle or on
     * onPause, and destroyed in onDestroy.
     */
    private TXVideoControllerView tvvVideoController;//视频

    //专家信息View
    private LinearLayout expertInfo;
    //最近直播
    private RelativeLayout rlHomeLiveHistoryLayout;
    //查看更多直播历史
    private TextView tvLoadLiveHistory;
    //直播历史grid
    private GridView gvLiveHistoryGrid;


    //记录item各自的高度
    class ItemRecod {
        /**
         * Size and offset of one list row, stored by adapter position when that row is first
         * visible. The scroll listener sums these to estimate how far the list has scrolled.
         */
        int height = 0;
        int top = 0;
    }

    /**
     * Recomputed on every layout pass as the controller's top plus half its height. Once the
     * scroll offset exceeds it, the video is paused.
     */
    private int videoViewTop = 0;//设置VideoView离屏幕顶部的距离
    /**
     * The tab bar's offset inside the header: the header sticky container's top plus the bar's top
     * within it. Past this scroll offset, the fixed copy replaces the header copy.
     */
    private int stickyViewTop = 0;//设置stickView距离屏幕顶部的距离
    private int currentHeight = 0;//当前滚动距离
    /**
     * Two copies of the tab bar. stickyView sits in the activity layout, stickyViewHead scrolls
     * with the header, and the scroll listener keeps only one of them visible outside expert mode.
     */
    private LinearLayout stickyView;
    private LinearLayout stickyViewHead;
    private ListTitleButton ltbListSelectHead;

    /**
     * 刷新我的评价等各项成功
     */
    private static final int REFRESH_EVALUATE_SUCCESS = 22;
    /**
     * 瀑布加载我的评价各项成功
     */
    private static final int LOAD_EVALUATE_SUCCESS = 23;
    /**
     * 刷新我的论坛各项成功
     */
    private static final int REFRESH_FORUM_SUCCESS = 24;
    /**
     * 瀑布加载我的论坛各项成功
     */
    private static final int LOAD_FORUM_SUCCESS = 25;
    /**
     * 刷新用户评价成功
     */
    private static final int REFRESH_USER_FORUM_SUCCESS = 27;
    /**
     * Carries the live list in msg.obj. It is posted just before GET_CONSULTANT_SUCCESS, so the
     * grid is filled first.
     */
    private static final int UPDATE_USER_LIVE = 21;
    /**
     * 瀑布加载用户评价成功
     */
    private static final int LOAD_USER_FORUM_SUCCESS = 28;
    /**
     * 初始化头部view成功
     */
    private static final int INIT_LIST_HEADVIEW = 26;
    /**
     * 获得专家信息成功
     */
    private static final int GET_EXPERT_DETAIL_SUCCESS = 29;
    /**
     * 获得视频详情信息成功
     */
    private static final int GET_TX_VIDEO_INFO_SUCCESS = 30;
    /**
     * Reply to GetUserInfoThread. msg.obj holds the customer whose chat is opened next.
     */
    private static final int GET_IM_USERINFO_SUCCESS = 40;

    /**
     * These instance codes share msg.what with the static codes above and with the literal 100
     * (error) and 200 (no network) that worker threads send. Any new code must differ from all of
     * them.
     */
    private final int getDreamDetailSuccess = 3;
    private final int reFreshSuccessForum = 4;
    private final int loadMoreSuccessForum = 5;
    private final int GET_CONSULTANT_SUCCESS = 6;
    private final int clickGetConsultantSuccess = 9;
    private final int GET_ORDER_SUCCESS = 10;
    private final int fail = 11;
    private final int GET_OTHER_SUCCESS = 12;

    /**
     * Created with the no-argument constructor while the activity is constructed, so it binds to
     * the main looper and every case below runs on the UI thread. Results come either in msg.obj
     * or in fields the sender wrote before posting.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replaces the forum list with the first page. On an empty page it shows the
                // no-data row and gives the adapter a fresh empty list, while forumList itself is
                // left as it was.
                case REFRESH_FORUM_SUCCESS:
                    if (forumList1 != null) {
                        if (forumList1.size() == 0) {
                            canLoadMoreForum = false;
                            forumNoDateLL.setVisibility(View.VISIBLE);
                            adapter.setListForumDetail(new ArrayList<ForumDetail>(), activityStatus);
                            forumNoDateText.setText(context.getResources().getString(R.string.forum_list_null));
                        } else {
                            forumNoDateLL.setVisibility(View.GONE);
                            forumList.clear();
                            forumList.addAll(forumList1);
                            adapter.setListForumDetail(forumList, activityStatus);
                            // The item listener is replaced on every page. getItemAtPosition
                            // returns null for the header row, because headLayout was added
                            // without data, and the null check skips it.
                            refreshList.setOnItemClickListener(new ListView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ForumDetail forumDetail = ((ForumDetail) parent.getItemAtPosition(position));
                                    if (forumDetail != null) {
                                        Intent intent = new Intent(context, ForumDetailActivity.class);
                                        intent.putExtra("postId", forumDetail.getPostId());
                                        startActivity(intent);
                                    }
                                }
                            });
                            // More pages are assumed only when the server filled the page. With
                            // count 20, a page of 20 allows another load and a page of 7 stops
                            // further loads.
                            if (forumList1.size() == count) {
                                canLoadMoreForum = true;
                            } else {
                                canLoadMoreForum = false;
                            }
                        }
                    }
                    break;
                // Appends a further forum page. The flag is set to true first, so if forumList1 is
                // null the list stays loadable; an empty page turns loading off.
                case LOAD_FORUM_SUCCESS:
                    canLoadMoreForum = true;
                    if (forumList1 != null) {
                        if (forumList1.size() == 0) {
                            canLoadMoreForum = false;
                        } else {
                            forumList.addAll(forumList1);
                            adapter.setListForumDetail(forumList, activityStatus);
                            refreshList.setOnItemClickListener(new ListView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ForumDetail forumDetail = ((ForumDetail) parent.getItemAtPosition(position));
                                    if (forumDetail != null) {
                                        Intent intent = new Intent(context, ForumDetailActivity.class);
                                        intent.putExtra("postId", forumDetail.getPostId());
                                        startActivity(intent);
                                    }
                                }
                            });
                            if (forumList1.size() == count) {
                                canLoadMoreForum = true;
                            } else {
                                canLoadMoreForum = false;
                            }
                        }
                    }
                    break;
                // Same refresh pattern as the forum case, but for ServiceComment evaluations, with
                // its own no-data row and text.
                case REFRESH_EVALUATE_SUCCESS:
                    if (evaluateList1 != null) {
                        if (evaluateList1.size() == 0) {
                            canLoadMoreEvaluate = false;
                            evaluateNoDateLL.setVisibility(View.VISIBLE);
                            adapter.setListServerComment(new ArrayList<ServiceComment>(), activityStatus);
                            evaluateNoDateText.setText(context.getResources().getString(R.string.no_explain_dream_evaluate));
                        } else {
                            evaluateNoDateLL.setVisibility(View.GONE);
                            evaluateList.clear();
                            evaluateList.addAll(evaluateList1);
                            adapter.setListServerComment(evaluateList, activityStatus);
                            refreshList.setOnItemClickListener(new ListView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ServiceComment serviceComment = ((ServiceComment) parent.getItemAtPosition(position));
                                    // A "dream" comment fetches the dream record on a new thread,
                                    // and the result comes back as getDreamDetailSuccess. A
                                    // "consulting" comment only shows an explanatory dialog.
                                    if (serviceComment != null && "dream".equals(serviceComment.getServiceType())) {
                                        new DreamDetailThread(serviceComment.getServiceId()).start();
                                    } else if (serviceComment != null && "consulting".equals(serviceComment.getServiceType())) {
                                        AlertMessageDialog alertMessageDialog = new AlertMessageDialog(context, R.style.shareDialog, getResources().getString(R.string.consulting_evaluate_detail_point), null);
                                        alertMessageDialog.show();
                                    }
                                }
                            });
                            if (evaluateList1.size() == count) {
                                canLoadMoreEvaluate = true;
                            } else {
                                canLoadMoreEvaluate = false;
                            }
                        }
                    }
                    break;
                // Appends further evaluation pages, using the same flag rules as
                // LOAD_FORUM_SUCCESS.
                case LOAD_EVALUATE_SUCCESS:
                    canLoadMoreEvaluate = true;
                    if (evaluateList1 != null) {
                        if (evaluateList1.size() == 0) {
                            canLoadMoreEvaluate = false;
                        } else {
                            evaluateList.addAll(evaluateList1);
                            adapter.setListServerComment(evaluateList, activityStatus);
                            refreshList.setOnItemClickListener(new ListView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ServiceComment serviceComment = ((ServiceComment) parent.getItemAtPosition(position));
                                    if (serviceComment != null && "dream".equals(serviceComment.getServiceType())) {
                                        new DreamDetailThread(serviceComment.getServiceId()).start();
                                    } else if (serviceComment != null && "consulting".equals(serviceComment.getServiceType())) {
                                        AlertMessageDialog alertMessageDialog = new AlertMessageDialog(context, R.style.shareDialog, getResources().getString(R.string.consulting_evaluate_detail_point), null);
                                        alertMessageDialog.show();
                                    }
                                }
                            });
                            if (evaluateList1.size() == count) {
                                canLoadMoreEvaluate = true;
                            } else {
                                canLoadMoreEvaluate = false;
                            }
                        }
                    }
                    break;
                // Adds the service cards to llConsultServer in the map's insertion order. It hides
                // the divider of the last one only: with three cards, index 2 loses its line. An
                // empty map changes nothing, including the refreshing state.
                case INIT_LIST_HEADVIEW:
                    if (serviceMap != null && serviceMap.size() != 0) {
                        llConsultServer.removeAllViews();
                        llConsult.setVisibility(View.VISIBLE);
                        int index = 0;
                        for (ConsultingServiceLayout serviceLayout : serviceMap.values()) {
                            llConsultServer.addView(serviceLayout.layout);
                            //最后一项不显示分隔条
                            if (index == serviceMap.size() - 1 && serviceLayout.viewConsultServerLine != null) {
                                serviceLayout.viewConsultServerLine.setVisibility(View.GONE);
                            }
                            index++;
                        }
                        prlHomeRefreshList.setRefreshing(false);
                    }
                    break;
                // First page of the ConsultingSummary list shown to plain users. The instanceof
                // test turns the header, and any item that is not a ServiceComment, into null, so
                // neither branch of the listener runs for it.
                case REFRESH_USER_FORUM_SUCCESS:
                    if (userEvaluateList1 != null) {
                        if (userEvaluateList1.size() == 0) {
                            userCanLoadMoreEvaluate = false;
                            userEvaluateNoDateLL.setVisibility(View.VISIBLE);
                            adapter.setListConsultingSummary(new ArrayList<ConsultingSummary>(), activityStatus);
                            userEvaluateNoDateText.setText(context.getResources().getString(R.string.no_explain_dream_evaluate));
                        } else {
                            userEvaluateNoDateLL.setVisibility(View.GONE);
                            userEvaluateList.clear();
                            userEvaluateList.addAll(userEvaluateList1);
                            adapter.setListConsultingSummary(userEvaluateList, activityStatus);
                            refreshList.setOnItemClickListener(new ListView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Object item = parent.getItemAtPosition(position);
                                    ServiceComment serviceComment = item instanceof ServiceComment ? (ServiceComment) item : null;
                                    if (serviceComment != null && "dream".equals(serviceComment.getServiceType())) {
                                        new DreamDetailThread(serviceComment.getServiceId()).start();
                                    } else if (serviceComment != null && "consulting".equals(serviceComment.getServiceType())) {
                                        AlertMessageDialog alertMessageDialog = new AlertMessageDialog(context, R.style.shareDialog, getResources().getString(R.string.consulting_evaluate_detail_point), null);
                                        alertMessageDialog.show();
                                    }
                                }
                            });
                            // A full page of userEvaluateCount (20) entries enables loading more;
                            // anything shorter stops it.
                            if (userEvaluateList1.size() == userEvaluateCount) {
                                userCanLoadMoreEvaluate = true;
                            } else {
                                userCanLoadMoreEvaluate = false;
                            }
                        }
                    }
                    break;
                // Appends another summary page under the same rules as the other load cases.
                case LOAD_USER_FORUM_SUCCESS:
                    userCanLoadMoreEvaluate = true;
                    if (userEvaluateList1 != null) {
                        if (userEvaluateList1.size() == 0) {
                            userCanLoadMoreEvaluate = false;
                        } else {
                            userEvaluateList.addAll(userEvaluateList1);
                            adapter.setListConsultingSummary(userEvaluateList, activityStatus);
                            refreshList.setOnItemClickListener(new ListView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Object item = parent.getItemAtPosition(position);
                                    ServiceComment serviceComment = item instanceof ServiceComment ? (ServiceComment) item : null;
                                    if (serviceComment != null && "dream".equals(serviceComment.getServiceType())) {
                                        new DreamDetailThread(serviceComment.getServiceId()).start();
                                    } else if (serviceComment != null && "consulting".equals(serviceComment.getServiceType())) {
                                        AlertMessageDialog alertMessageDialog = new AlertMessageDialog(context, R.style.shareDialog, getResources().getString(R.string.consulting_evaluate_detail_point), null);
                                        alertMessageDialog.show();
                                    }
                                }
                            });
                            if (userEvaluateList1.size() == userEvaluateCount) {
                                userCanLoadMoreEvaluate = true;
                            } else {
                                userCanLoadMoreEvaluate = false;
                            }
                        }
                    }

                    break;
                // Handles the profile fetched by getOtherInfoRunnable, which may be null. The
                // dialog is dismissed only while it is showing and the activity is not finishing.
                // A consultant triggers a second fetch, and the header is built when that returns;
                // a plain user gets the header at once. changeTab then runs immediately in both
                // cases.
                case GET_OTHER_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing() && !HomeActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    ui = (User) msg.obj;
                    if (ui != null) {
                        if (ui.isFollowedByCurrent()) {
                            isFlowed = true;
                        } else {
                            isFlowed = false;
                        }
                        // context is this activity, so the cast succeeds, and clicks on the button
                        // and photo reach onClick below.
                        rightButton.setOnClickListener((OnClickListener) context);
                        image.setOnClickListener((OnClickListener) context);
                        ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + ui.getPhoto(), image);
                        if (StringUtils.isNotNull(ui.getSex())) {
                            // Any sex value other than "M" gets the women icon. An empty value
                            // hides the icon instead.
                            if (ui.getSex().equals("M")) {
                                sexImage.setImageResource(R.drawable.man_img);
                            } else {
                                sexImage.setImageResource(R.drawable.women_img);
                            }
                        } else {
                            sexImage.setVisibility(View.GONE);
                        }
                        nickNameText.setText(ui.getAlias());
                        List<String> role = ui.getRoleNames();
                        // Reset before scanning, so a reload reflects the latest role list. One
                        // matching "consultant" entry is enough.
                        isConsultant = false;
                        if (role != null) {
                            for (String s : role) {
                                if (s.equals("consultant")) {
                                    isConsultant = true;
                                }
                            }
                        }
                        if (isConsultant) {
                            new Thread(getConsultantRunnable).start();
                            //判断是否是咨询师，是则获得咨询师信息，否则按个人加载头部
                        } else {
                            activityStatus = ACTIVITY_STATUS_USER;
                            loadHeadLayout();
                        }
                        changeTab(currentTab);
                    } else {
                        StringUtils.makeText(context, getResources().getString(R.string.error));
                    }
                    break;
                // Runs after getConsultantRunnable has stored cu. Expert mode needs isExpert 1 and
                // expert level 5 or 10. isExpert 1 with another level, for example 3, stays a
                // consultant but still shows the expert badge and hides the sex icon.
                case GET_CONSULTANT_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing() && !HomeActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    //判断个人信息区域和咨询师区域的显示与隐藏，专家等级5、10为认证专家
                    if (cu != null && cu.getUser() != null) {
                        // A new map for each load, so cards from an earlier onResume are not shown
                        // again. addConsultingServiceItem fills this map.
                        serviceMap = new LinkedHashMap<String, ConsultingServiceLayout>();
                        if (cu.getConsultant() != null) {
                            if (cu.getConsultant().getIsExpert() == 1) {
                                sexImage.setVisibility(View.GONE);
                                imgExpertAccreditation.setVisibility(View.VISIBLE);
                                if (cu.getConsultant().getExpertLevel() == 10 || cu.getConsultant().getExpertLevel() == 5) {
                                    activityStatus = ACTIVITY_STATUS_EXPERT;
                                } else {
                                    activityStatus = ACTIVITY_STATUS_CONSULTANT;
                                }
                            } else {
                                activityStatus = ACTIVITY_STATUS_CONSULTANT;
                            }
                            switch (activityStatus) {
                                case ACTIVITY_STATUS_CONSULTANT:
                                    StringUtils.isNotNullSetText(cu.getConsultant().getPrinciple(), principleTV);
                                    StringUtils.isNotNullSetText(cu.getConsultant().getPrimaryField(), primaryFieldTV);
                                    StringUtils.isNotNullSetTextSetVisibility(cu.getConsultant().getCertificationLevel(), certificationLevelTV);
                                    StringUtils.isNotNullSetTextSetVisibility(cu.getUser().getDescr(), descrTV);
                                    StringUtils.isNotNullSetText(cu.getConsultant().getSpecialty(), specialtyTV);
                                    // The call with null feeds the dialog of all labels, and the
                                    // call with 3 fills the inline row. The more icon appears only
                                    // when the first list has more than 3 entries.
                                    final List<ConsultantLabel> labelAdapterList = ConsultantLabelGridAdapter.getConsultantLabelsByConsultant(cu.getConsultant(), null);
                                    final List<ConsultantLabel> labelList = ConsultantLabelGridAdapter.getConsultantLabelsByConsultant(cu.getConsultant(), 3);
                                    if (labelList != null) {
                                        llHomeHeadLabel.setVisibility(View.VISIBLE);
                                        llHomeHeadLabel.removeAllViews();
                                        for (ConsultantLabel consultantLabel : labelList) {
                                            TextView textView = null;
                                            // A lone chip gets no right margin; with two or more
                                            // chips, each one gets 15dp.
                                            if (labelList.size() == 1) {
                                                textView = getLabelTextView(consultantLabel.getText(), AppUtils.dp2px(HomeActivity.this, 0));
                                            } else {
                                                textView = getLabelTextView(consultantLabel.getText(), AppUtils.dp2px(HomeActivity.this, 15));
                                            }
                                            // Each chip is tinted with its label's own color and
                                            // has corner radius 15.
                                            AppUtils.setViewBackgroundRadiiAndColor(context, textView, 15, consultantLabel.getColor(), null);
                                            llHomeHeadLabel.addView(textView);
                                        }
                                    }
                                    // When labels overflow the row, both the icon and the row open
                                    // the full-label dialog. Otherwise both are made unclickable,
                                    // so a reload clears the earlier state.
                                    if (labelAdapterList != null && labelAdapterList.size() > 3) {
                                        imgHomeHeadMoreLabel.setVisibility(View.VISIBLE);
                                        imgHomeHeadMoreLabel.setClickable(true);
                                        imgHomeHeadMoreLabel.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new ConsultantLabelDialog(context, R.style.shareDialog, labelAdapterList, "老师获得的称号").show();
                                            }
                                        });
                                        llHomeHeadLabel.setClickable(true);
                                        llHomeHeadLabel.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new ConsultantLabelDialog(context, R.style.shareDialog, labelAdapterList, "老师获得的称号").show();
                                            }
                                        });
                                    } else {
                                        imgHomeHeadMoreLabel.setVisibility(View.GONE);
                                        imgHomeHeadMoreLabel.setClickable(false);
                                        llHomeHeadLabel.setClickable(false);
                                    }
                                    break;
                                // The expert card shows the photo sharp in imgExpertImage and
                                // blurred in the background view. The blur runs only once the
                                // image has finished loading.
                                case ACTIVITY_STATUS_EXPERT:
                                    expertInfo.setVisibility(View.VISIBLE);
                                    prlHomeRefreshList.setMode(1);
                                    // When isNotNullSetText reports that nothing was set, the card
                                    // text is set to empty.
                                    if (!StringUtils.isNotNullSetText(cu.getUser().getDescr(), tvConsultantPrincipleCard)) {
                                        tvConsultantPrincipleCard.setText("");
                                    }
                                    StringUtils.isNotNullSetTextSetVisibility(cu.getConsultant().getCertificationLevel(), certificationLevelTV);
                                    StringUtils.isNotNullSetText(cu.getConsultant().getSpecialty(), tvSpecialtyExpert);
                                    ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + ui.getPhoto(), imgExpertImage, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            imgExpertPhoneGaussian.setImageBitmap(blurBitmap(loadedImage));
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                    imgExpertImage.setOnClickListener(HomeActivity.this);
                                    StringUtils.isNotNullSetText(ui.getAlias(), tvExpertName);
                                    StringUtils.isNotNullSetTextSetVisibility(cu.getConsultant().getOrganization(), tvExpertOrganizationName);
                                    break;
                            }
                            // Only price entries whose code starts with "ConsultingService" become
                            // cards. Entries with comm mode "voice" or "im" are skipped, "f2f"
                            // gives a booking card and "mix" gives the online card.
                            if (cu.getServicePrice() != null) {
                                for (final ServicePrice sp : cu.getServicePrice()) {
                                    if (StringUtils.isNotNull(sp.getServiceCode()) && sp.getServiceCode().startsWith("ConsultingService")) {
                                        if (!"voice".equals(sp.getCommMode()) && !"im".equals(sp.getCommMode())) {//面对面咨询赋值
                                            if ("f2f".equals(sp.getCommMode())) {
                                                // The f2f price is shown per hour as given. The site
                                                // goes in the sale-price slot, and addressTitle is
                                                // passed empty, so the separate address row stays
                                                // hidden.
                                                String strContext = getResources().getString(R.string.consultant_price2) + getResources().getString(R.string.amount_code) + sp.getPrice() + "元/小时";
                                                ConsultingServiceLayout f2fLayout = addConsultingServiceItem(R.drawable.mianduimian_zhuyetubiao, sp.getServiceTitle(), sp.getServiceSlogan(), strContext, "地点:" + sp.getSite(), "我要预约", "", new ConsultingServiceItemClick() {
                                                    @Override
                                                    public void onButtonClick() {
                                                        f2fClick(sp.getPrice());
                                                    }
                                                });
                                                f2fLayout.tvConsultServerPrice.setTextColor(getResources().getColor(R.color.main_color));
                                                f2fLayout.tvConsultServerSalerice.setTextColor(getResources().getColor(R.color.consultant_price));
                                            } else if ("mix".equals(sp.getCommMode())) {
                                                // The mix price is per minute and shown per hour.
                                                // For example, a price of "1.5" becomes 1.5 × 60 =
                                                // 90.0 per hour.
                                                BigDecimal b = new BigDecimal(sp.getPrice());
                                                BigDecimal mix = b.multiply(new BigDecimal(60));
                                                String strImMyPrice = getResources().getString(R.string.consultant_price1) + getResources().getString(R.string.amount_code) + mix.toString() + "元/小时";
                                                ConsultingServiceLayout consultingServiceLayout = addConsultingServiceItem(R.drawable.consultant_picture_img, sp.getServiceTitle(), sp.getServiceSlogan(), strImMyPrice, "", getResources().getString(R.string.begin_consulting), "", new ConsultingServiceItemClick() {
                                                    @Override
                                                    public void onButtonClick() {
                                                        mixConsultingClick();
                                                    }
                                                });
                                                // A voluntary price with remaining count strikes
                                                // through the normal price and shows the sale price
                                                // times 60. Otherwise the paint flags are cleared,
                                                // the sale line is hidden and the per-minute price
                                                // is shown. consultingPrice takes the sale price
                                                // either way.
                                                if (sp.getIsVoluntary() == 1 && sp.getAvailableVolCount() != 0) {
                                                    consultingServiceLayout.tvConsultServerPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                                    // This second call replaces the flags from the line
                                                    // above, leaving strike-through together with
                                                    // anti-aliasing.
                                                    consultingServiceLayout.tvConsultServerPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                                    BigDecimal salrMix = (new BigDecimal(sp.getSalePrice()).multiply(new BigDecimal(60)));
                                                    consultingServiceLayout.tvConsultServerSalerice.setText(getResources().getString(R.string.consultant_today) + getResources().getString(R.string.amount_code) + salrMix.toString() + "元/小时");
                                                    consultingIsVoluntary = 1;
                                                } else {
                                                    consultingServiceLayout.tvConsultServerPrice.getPaint().setFlags(0);
                                                    consultingServiceLayout.tvConsultServerSalerice.setVisibility(View.GONE);
                                                    consultingServiceLayout.tvConsultServerPrice.setText(getResources().getString(R.string.consultant_price2) + getResources().getString(R.string.amount_code) + sp.getPrice() + getResources().getString(R.string.yuan_mei_fenzhong));
                                                    consultingIsVoluntary = 0;
                                                }
                                                consultingPrice = sp.getSalePrice();
                                            }
                                        }
                                    }
                                }
                                // A non-empty store URL adds a card that opens the URL in
                                // WebviewActivity.
                                if (StringUtils.isNotNull(cu.getConsultant().getNuanStore())) {
                                    addConsultingServiceItem(R.drawable.nuandian_zixunshizhuye, "暖店", "讲真!", "这里有大咖最想向你介绍的内容", "", "进店看看", "", new ConsultingServiceItemClick() {
                                        @Override
                                        public void onButtonClick() {
                                            zhuge("homeClickWarmShop");
                                            Intent intent = new Intent(context, WebviewActivity.class);
                                            intent.putExtra("url", cu.getConsultant().getNuanStore());
                                            intent.putExtra("title", "暖店");
                                            startActivity(intent);
                                        }
                                    });
                                }
                                if (StringUtils.isNotNull(cu.getConsultant().getVideoIntro())) {
                                    String videoUrl = cu.getConsultant().getVideoIntro();
                                    if (videoUrl.contains("qcloud://")) {
                                        String pp = videoUrl.substring(videoUrl.indexOf("qcloud://") + "qcloud://".length());
                                        new GetTXVideoInfoThread(pp).start();
                                    } else if (videoUrl.contains("http:") || videoUrl.contains("https:")) {
                                        // 这是一个外部链接，直接传给控制器
                                        tvvVideoController.initVieo(videoUrl, "");
                                        tvvVideoController.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                            // Scans the ongoing services for undeleted ones whose customer is the
                            // stored username, one per type; a later match of the same type
                            // overwrites an earlier one. The cards are then found by their titles,
                            // so only cards titled exactly "语音咨询", "图文咨询" or "线上咨询" get their
                            // button text changed.
                            if (cu != null && cu.getOngoingService() != null) {
                                for (ConsultingService cs : cu.getOngoingService()) {
                                    if (cs.getIsDeleted() != 1 && FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(cs.getCustomerName()) && "voice".equals(cs.getType())) {
                                        voiceCService = cs;
                                        voiceIsCurrentUser = true;
                                        voiceServiceState = cs.getState();
                                    }
                                    if (cs.getIsDeleted() != 1 && FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(cs.getCustomerName()) && "im".equals(cs.getType())) {
                                        imCService = cs;
                                        imIsCurrentUser = true;
                                        imServiceState = cs.getState();
                                    }
                                    if (cs.getIsDeleted() != 1 && FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(cs.getCustomerName()) && "mix".equals(cs.getType())) {
                                        mixCService = cs;
                                        mixIsCurrentUser = true;
                                        mixServiceState = cs.getState();
                                    }
                                }
                                ConsultingServiceLayout layout = serviceMap.get("语音咨询");
                                if (layout != null) {
                                    if (voiceIsCurrentUser == true) {
                                        // A paid or in-progress service shows the continue label;
                                        // any other state, or no matching service, shows the start
                                        // label.
                                        if (Constant.consultingPaid.equals(voiceServiceState) || Constant.consultingProviding.equals(voiceServiceState)) {
                                            layout.btnConsultant.setText(getResources().getString(R.string.go_call));//去通话
                                        } else {
                                            layout.btnConsultant.setText(getResources().getString(R.string.begin_consulting));
                                        }
                                    } else {
                                        layout.btnConsultant.setText(getResources().getString(R.string.begin_consulting));
                                    }
                                }
                                layout = serviceMap.get("图文咨询");
                                if (layout != null) {
                                    if (imIsCurrentUser) {
                                        if (Constant.consultingPaid.equals(imServiceState) || Constant.consultingProviding.equals(imServiceState)) {
                                            layout.btnConsultant.setText(getResources().getString(R.string.go_on_consulting));//继续咨询
                                        } else {
                                            layout.btnConsultant.setText(getResources().getString(R.string.begin_consulting));
                                        }
                                    } else {
                                        layout.btnConsultant.setText(getResources().getString(R.string.begin_consulting));
                                    }
                                }
                                layout = serviceMap.get("线上咨询");
                                if (layout != null) {
                                    if (mixIsCurrentUser) {
                                        if (Constant.consultingPaid.equals(mixServiceState) || Constant.consultingProviding.equals(mixServiceState)) {
                                            layout.btnConsultant.setText(getResources().getString(R.string.go_on_consulting));//继续咨询
                                        } else {
                                            layout.btnConsultant.setText(getResources().getString(R.string.begin_consulting));
                                        }
                                    } else {
                                        layout.btnConsultant.setText(getResources().getString(R.string.begin_consulting));
                                    }
                                }
                            }
                        } else {
                            // Without consultant data, the certification line and both expand rows
                            // are hidden.
                            certificationLevelTV.setVisibility(View.GONE);
                            consultantInfoMoreLL.setVisibility(View.GONE);
                            consultantDownLL.setVisibility(View.GONE);
                        }
                        // Posted, not run inline, so the cards are attached after loadHeadLayout
                        // below has placed llConsult in the header.
                        handler.sendEmptyMessage(INIT_LIST_HEADVIEW);
                    } else {
                        StringUtils.makeText(context, getResources().getString(R.string.error));
                    }
                    // Runs even when cu or its user is null. On a first load activityStatus is
                    // then still -1, and loadHeadLayout shows its toast and finishes the activity.
                    loadHeadLayout();
                    break;
                // Reply to the refetch started by mixConsultingClick. It clears all service state,
                // then rescans only "mix" services. A submitted order goes to payment, a paid or
                // in-progress one opens the chat, and anything else shows the notice dialog before
                // booking.
                case clickGetConsultantSuccess:
                    if (progressDialog != null && progressDialog.isShowing() && !HomeActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    imCService = null;
                    voiceCService = null;
                    mixCService = null;
                    imIsCurrentUser = false;
                    voiceIsCurrentUser = false;
                    mixIsCurrentUser = false;
                    imServiceState = null;
                    voiceServiceState = null;
                    if ("mix".equals(currentServiceType)) {
                        if (cu != null && cu.getOngoingService() != null) {
                            for (ConsultingService cs : cu.getOngoingService()) {
                                if (cs.getIsDeleted() != 1 && FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(cs.getCustomerName()) && "mix".equals(cs.getType())) {
                                    mixCService = cs;
                                    mixIsCurrentUser = true;
                                    mixServiceState = cs.getState();
                                }
                            }
                        }
                        if (mixIsCurrentUser && mixCService != null) {
                            if (Constant.consultingSubmitted.equals(mixServiceState)) {
                                // The dialog stays up until GET_ORDER_SUCCESS, 100 or 200
                                // dismisses it.
                                progressDialog.show();
                                new getOrderThread(mixCService.getOrderId()).start();
                            } else if (Constant.consultingPaid.equals(mixServiceState) || Constant.consultingProviding.equals(mixServiceState)) {
                                new GetUserInfoThread(mixCService.getCustomerName()).start();
                            } else {
                                showConsultingNeedKnow();
                            }
                        } else {
                            showConsultingNeedKnow();
                        }
                    }
                    break;
                // Builds the payment screen from the fetched order and the service matching
                // currentServiceType, with voice, mix or otherwise im. The chosen service gets
                // cu's user and consultant attached first. The "status" extra is 6.
                case GET_ORDER_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing() && !HomeActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    ServiceOrder so = (ServiceOrder) msg.obj;
                    Intent intent = new Intent(context, PaymentActivity.class);
                    Bundle bundle = new Bundle();
                    if ("voice".equals(currentServiceType)) {
                        voiceCService.setProvider(cu.getUser());
                        voiceCService.setConsultant(cu.getConsultant());
                        bundle.putSerializable("cs", voiceCService);
                    } else if ("mix".equals(currentServiceType)) {
                        mixCService.setProvider(cu.getUser());
                        mixCService.setConsultant(cu.getConsultant());
                        bundle.putSerializable("cs", mixCService);
                    } else {
                        imCService.setProvider(cu.getUser());
                        imCService.setConsultant(cu.getConsultant());
                        bundle.putSerializable("cs", imCService);
                    }
                    bundle.putSerializable("so", so);
                    bundle.putSerializable("status", 6);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    break;
                case fail:
                    if (progressDialog != null && progressDialog.isShowing() && !HomeActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    StringUtils.makeText(context, getResources().getString(R.string.error));
                    break;
                // Completes the chat hand-off. The fetched user becomes the customer and cu
                // supplies the provider and consultant before goToTencentImActivity is called.
                case GET_IM_USERINFO_SUCCESS:
                    User user = (User) msg.obj;
                    mixCService.setCustomer(user);
                    mixCService.setProvider(cu.getUser());
                    mixCService.setConsultant(cu.getConsultant());
                    ConsultingRecordListActivity.goToTencentImActivity(mixCService, HomeActivity.this, false);
                    break;
                // Chooses the detail screen by the dream service's version: "3.3" opens
                // DreamDetailActivity2, "3.5" opens DreamDetailActivity3, and any other or missing
                // version opens DreamDetailActivity. The id is added there only when a service
                // exists. A null record shows an error.
                case getDreamDetailSuccess:
                    DreamRecord record = (DreamRecord) msg.obj;
                    if (record != null) {
                        if (record.getDreamService() != null && record.getDreamService().getVersion() != null && record.getDreamService().getVersion().equals("3.3")) {
                            intent = new Intent(context, DreamDetailActivity2.class);
                            intent.putExtra("id", record.getDreamService().getId());
                            intent.putExtra("isEvaluate", true);
                            startActivity(intent);
                        } else if (record.getDreamService() != null && record.getDreamService().getVersion() != null && record.getDreamService().getVersion().equals("3.5")) {
                            intent = new Intent(context, DreamDetailActivity3.class);
                            intent.putExtra("id", record.getDreamService().getId());
                            intent.putExtra("isEvaluate", true);
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, DreamDetailActivity.class);
                            if (record.getDreamService() != null) {
                                intent.putExtra("id", record.getDreamService().getId());
                            }
                            intent.putExtra("isEvaluate", true);
                            startActivity(intent);
                        }
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.error));
                    }
                    break;
                // Worker threads send 200 when there is no network and 100 for a failed request.
                // Both dismiss the progress dialog before the toast.
                case 200://无网络
                    if (progressDialog != null && progressDialog.isShowing() && !HomeActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    StringUtils.makeText(context, getResources().getString(R.string.no_net));
                    break;
                case 100://出错
                    if (progressDialog != null && progressDialog.isShowing() && !HomeActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    StringUtils.makeText(context, getResources().getString(R.string.error));
                    break;
                // Keeps at most the first two live entries by clearing the rest of the list in
                // place; five entries become two. The history section appears only when at least
                // one entry remains.
                case UPDATE_USER_LIVE:
                    List<Live> liveList = (List<Live>) msg.obj;
                    if (liveList != null && liveList.size() != 0) {
                        if (liveList.size() > 2) {
                            liveList.subList(2, liveList.size()).clear();
                        }
                        LiveHomeAdapter liveHomeAdapter = new LiveHomeAdapter(HomeActivity.this, liveList, 3);
                        gvLiveHistoryGrid.setAdapter(liveHomeAdapter);
                        rlHomeLiveHistoryLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Picks a play URL from the first file's map, trying the keys "20", "10", "30",
                // "1" and "0" in that order. With only "10" and "30" present, "10" wins. No URL
                // means the video stays hidden.
                case GET_TX_VIDEO_INFO_SUCCESS:
                    TXVideoInfo txVideoInfo = (TXVideoInfo) msg.obj;
                    TXVideoDetail detail = null;
                    String url = "";
                    if (txVideoInfo.getFileSet().get(0).getPlaySet() != null) {
                        Map<String, TXVideoDetail> map;
                        if (txVideoInfo.getFileSet().get(0).getMap() != null) {
                            map = txVideoInfo.getFileSet().get(0).getMap();
                            if (map.containsKey("20")) {
                                detail = map.get("20");
                            } else if (map.containsKey("10")) {
                                detail = map.get("10");
                            } else if (map.containsKey("30")) {
                                detail = map.get("30");
                            } else if (map.containsKey("1")) {
                                detail = map.get("1");
                            } else if (map.containsKey("0")) {
                                detail = map.get("0");
                            }
                            if (detail != null) {
                                url = detail.getUrl();
                            }
                        }
                        if (StringUtils.isNotNull(url)) {
                            String imageUrl = txVideoInfo.getFileSet().get(0).getImageUrl();
                            tvvVideoController.initVieo(url, imageUrl);
                            tvvVideoController.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Fetches the profile for userName. It posts GET_OTHER_SUCCESS even when the result is null,
     * and the handler then shows the error toast.
     */
    private Runnable getOtherInfoRunnable = new Runnable() {

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                User user = WarmApplication.webInterface.getOtherInfo(userName);
                Message msg = new Message();
                msg.what = GET_OTHER_SUCCESS;
                msg.obj = user;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };
    /**
     * Sends the follow toggle without reporting back. The UI was already changed in onClick, and
     * with no network nothing is sent.
     */
    private Runnable attentionRunnable = new Runnable() {

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                WarmApplication.webInterface.attention(userName);
            }
        }
    };
    /**
     * Stores cu before posting. Both messages go to the same looper in order, so the live grid is
     * filled before the consultant header is built.
     */
    private Runnable getConsultantRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                cu = WarmApplication.webInterface.getConsultantByUserName(userName);
                List<Live> liveList = WarmApplication.webInterface.getLiveList(userName, 1, 1);
                Message message = new Message();
                message.what = UPDATE_USER_LIVE;
                message.obj = liveList;
                handler.sendMessage(message);
                handler.sendEmptyMessage(GET_CONSULTANT_SUCCESS);
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };
    /**
     * Refreshes cu just before the mix consulting flow, so the ongoing-service scan sees current
     * data.
     */
    private Runnable clickGetConsultantRunnable = new Runnable() {

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                cu = WarmApplication.webInterface.getConsultantByUserName(userName);
                handler.sendEmptyMessage(clickGetConsultantSuccess);
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    /**
     * The video controller is released here because it outlives onPause, which only pauses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁视频
        tvvVideoController.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        progressDialog = AppUtils.createDialog(context);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.home);
        LinearLayout headerView = (LinearLayout) FrameLayout.inflate(this, R.layout.layout_home_head, null);
        Intent intent = getIntent();
        if (intent != null) {
            userName = intent.getStringExtra("userName");
        }
        prlHomeRefreshList = (PullToRefreshListView) findViewById(R.id.prlHomeRefreshList);
        refreshList = prlHomeRefreshList.getRefreshableView();//绑定布局
        initConsultantHeadView(headerView);
        initList();
        initView();
    }

    /**
     * The lookups run before headerView is emptied, because views removed from it can no longer be
     * found through it. Removing them also frees the sections of a parent, which addView in
     * loadHeadLayout requires. headLayout gets AbsListView params because it becomes a ListView
     * header.
     */
    private void initConsultantHeadView(LinearLayout headerView) {
        initHeadLayoutView(headerView);
        headLayout = (LinearLayout) headerView.findViewById(R.id.llHeadLayout);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLayout.setLayoutParams(params);
        headerView.removeAllViews();
    }

    /**
     * Binds every header section from the inflated headerView, then detaches the children of
     * headImageLayoutParent after all lookups are done.
     */
    private void initHeadLayoutView(LinearLayout headerView) {

        headImageLayoutParent = (LinearLayout) headerView.findViewById(R.id.headImageLayoutParent);
        headImageLayout = (LinearLayout) headerView.findViewById(R.id.headImageLayout);
        initHeadImageView(headImageLayout);
        consultantCardLayout = (RelativeLayout) headerView.findViewById(R.id.consultantCardLayout);
        initExpertHeadImageView(consultantCardLayout);
        llConsult = (LinearLayout) headerView.findViewById(R.id.llConsult);
        initConsultantServer(llConsult);
        tvvVideoController = (TXVideoControllerView) headerView.findViewById(R.id.tvvVideoController);
        infoLayout = (LinearLayout) headerView.findViewById(R.id.infoLayout);

        expertInfo = (LinearLayout) headerView.findViewById(R.id.expertInfo);//赋值
        initExpertInfo(expertInfo);
        rlHomeLiveHistoryLayout = (RelativeLayout) headerView.findViewById(R.id.rlHomeLiveHistoryLayout);
        initLiveHistoryView(rlHomeLiveHistoryLayout);

        initStickyView(headerView);
        initInfoLayoutConsultant(headerView);
        headImageLayoutParent.removeAllViews();
    }

    /**
     * Binds the expert card views; the expert branch of GET_CONSULTANT_SUCCESS fills them.
     */
    private void initExpertHeadImageView(RelativeLayout headLayout) {

        imgExpertPhoneGaussian = ((ImageView) headLayout.findViewById(R.id.imgExpertPhoneGaussian));
        imgExpertImage = ((CircularImage) headLayout.findViewById(R.id.imgExpertImage));//图标
        tvExpertName = ((TextView) headLayout.findViewById(R.id.tvExpertName));
        tvExpertOrganizationName = ((TextView) headLayout.findViewById(R.id.tvExpertOrganizationName));
        tvConsultantPrincipleCard = ((TextView) headLayout.findViewById(R.id.tvConsultantPrincipleCard));
    }

    /**
     * Binds the photo, sex icon, name and label row of the user and consultant header.
     * GET_OTHER_SUCCESS and GET_CONSULTANT_SUCCESS fill them.
     */
    private void initHeadImageView(LinearLayout headLayout) {
        image = ((ImageView) headLayout.findViewById(R.id.image));//图标
        sexImage = ((ImageView) headLayout.findViewById(R.id.sex_img));//小标记
        nickNameText = ((TextView) headLayout.findViewById(R.id.nick_name_text));//自己定的抬头名字
        tvOrganizationName = ((TextView) headLayout.findViewById(R.id.tvOrganizationName));
        imgHomeHeadMoreLabel = ((ImageView) headLayout.findViewById(R.id.imgHomeHeadMoreLabel));
        llHomeHeadLabel = ((LinearLayout) headLayout.findViewById(R.id.llHomeHeadLabels));
        imgExpertAccreditation = ((ImageView) headLayout.findViewById(R.id.imgExpertAccreditation));

    }

    private void initConsultantServer(View headLayout) {
        llConsultServer = (LinearLayout) headLayout.findViewById(R.id.llConsultServer);
    }

    /**
     * The history link opens LiveHistoryActivity through onClick; the grid is filled by
     * UPDATE_USER_LIVE.
     */
    private void initLiveHistoryView(View liveHisoryTextView) {
        tvLoadLiveHistory = (TextView) liveHisoryTextView.findViewById(R.id.tvLoadLiveHistory);
        gvLiveHistoryGrid = (GridView) liveHisoryTextView.findViewById(R.id.gvLiveHistoryGrid);

    }

    /**
     * One tab bar is looked up in the activity layout and one in the header; initTitleButton keeps
     * their selections in step.
     */
    private void initStickyView(View headerView) {
        stickyView = (LinearLayout) findViewById(R.id.stickyView);//设置的Title
        stickyViewHead = (LinearLayout) headerView.findViewById(R.id.stickyView);
        ltbListSelect = (ListTitleButton) findViewById(R.id.ltbListSelect);//设置的Title
        ltbListSelectHead = (ListTitleButton) headerView.findViewById(R.id.ltbListSelectHead);
        initTitleButton();
    }

    /*
    * 在此根据不同状态记载不同布局
    * */
    private void loadHeadLayout() {
        headLayout.removeAllViews();
        switch (activityStatus) {
            case ACTIVITY_STATUS_USER://个人状态下的加载
            case ACTIVITY_STATUS_CONSULTANT://咨询师状态下的加载
                headLayout.addView(headImageLayout);
                headLayout.addView(llConsult);
                headLayout.addView(tvvVideoController);
                headLayout.addView(rlHomeLiveHistoryLayout);
                headLayout.addView(stickyViewHead);
                headLayout.addView(infoLayout);
                break;
            case -1:
                Toast.makeText(context, "页面出现错误,请您尝试重新进入,若无效请联系程序管理员或开发者!", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case ACTIVITY_STATUS_EXPERT://老师状态下的加载
                headLayout.addView(consultantCardLayout);
                headLayout.addView(llConsult);
                headLayout.addView(tvvVideoController);
                headLayout.addView(expertInfo);
                headLayout.addView(rlHomeLiveHistoryLayout);
                stickyView.setVisibility(View.GONE);
                prlHomeRefreshList.setCurrentMode(1);
                break;
        }
    }

    /**
     * certificationLevelTV is looked up again in initInfoLayoutConsultant, which runs after this
     * method, so that later assignment is the one kept.
     */
    private void initExpertInfo(View header) {
        tvSpecialtyExpert = ((TextView) header.findViewById(R.id.specialty_tv));
        certificationLevelTV = ((TextView) header.findViewById(R.id.certification_level_tv));

    }

    /**
     * Binds the user info, evaluation, consultant and forum areas inside infoLayout. The tab
     * methods and the handler cases toggle them.
     */
    private void initInfoLayoutConsultant(View header) {
        userInfoLayout = header.findViewById(R.id.user_info);
        consultantInfoLayout = header.findViewById(R.id.consultant_info);
        forumLayout = header.findViewById(R.id.my_forum);
        //用户基本信息页view
        synopsisText = ((TextView) header.findViewById(R.id.synopsis_text));
        downLL = ((LinearLayout) header.findViewById(R.id.down_ll));
        downText = ((TextView) header.findViewById(R.id.down_text));
        downImage = ((ImageView) header.findViewById(R.id.down_img));
        sexText = ((TextView) header.findViewById(R.id.sex_text));
        ageText = ((TextView) header.findViewById(R.id.age_text));
        modelText = ((TextView) header.findViewById(R.id.model_text));
        userInfoNullText = ((TextView) header.findViewById(R.id.user_info_null_text));
        //用户评价信息
        userEvaluateLL = ((LinearLayout) header.findViewById(R.id.user_evaluate_ll));
        userEvaluateNoDateLL = ((LinearLayout) header.findViewById(R.id.user_evaluate_no_data_ll));
        userEvaluateNoDateText = ((TextView) header.findViewById(R.id.user_evaluate_no_date_text));
        //我的评价无数据的显示
        evaluateNoDateLL = ((LinearLayout) header.findViewById(R.id.evaluate_no_data_ll));
        evaluateNoDateText = ((TextView) header.findViewById(R.id.evaluate_no_date_text));
        //从业原则
        principleTV = ((TextView) header.findViewById(R.id.principle_tv));
        primaryFieldTV = ((TextView) header.findViewById(R.id.primary_field_tv));
        certificationLevelTV = ((TextView) header.findViewById(R.id.certification_level_tv));
        specialtyTV = ((TextView) header.findViewById(R.id.specialty_tv));
        //自我介绍
        consultantInfoMoreLL = ((LinearLayout) header.findViewById(R.id.consultant_info_more_ll));
        consultantDownLL = ((LinearLayout) header.findViewById(R.id.consultant_down_ll));
        consultantDownText = ((TextView) header.findViewById(R.id.consultant_down_text));
        consultantDownImg = ((ImageView) header.findViewById(R.id.consultant_down_img));
        descrTV = ((TextView) header.findViewById(R.id.descr_tv));
        //我的论坛
        forumNoDateLL = ((LinearLayout) header.findViewById(R.id.forum_no_data_ll));
        forumNoDateText = ((TextView) header.findViewById(R.id.fourm_no_date_text));
    }

    /**
     * Wires the title bar actions, then attaches the adapter and the header to the list. It
     * registers this activity as the refresh listener, so pulls reach onRefresh and onLoad.
     */
    private void initView() {
        backLL = (LinearLayout) findViewById(R.id.back_ll);

        shareImg = (ImageView) findViewById(R.id.share_img);
        shareLL = (LinearLayout) findViewById(R.id.share_LL);

        centerTitle = (TextView) findViewById(R.id.center_title);
        rightButton = (Button) findViewById(R.id.right_button);

        backLL.setOnClickListener(this);
        shareLL.setOnClickListener(this);
        tvLoadLiveHistory.setOnClickListener(this);
        centerTitle.setText(getResources().getString(R.string.home_page));

        adapter = new HomeListAdatper(this);
        refreshList.setAdapter(adapter);//设置适配器
        refreshList.addHeaderView(headLayout);
        prlHomeRefreshList.setOnRefreshListener(this);
    }

    /**
     * Only fetches: the page is reset to 1 and the result is stored in a field ending in 1.
     * onRefreshView posts the message that shows it. On tab 0, the visible user evaluation area
     * picks the summary list over the comment list. The forum tab returns false.
     */
    @Override
    public boolean onRefresh() {
        boolean isUp = true;
        if (currentTab == 0) {//我的评价
            if (userEvaluateLL.getVisibility() == View.VISIBLE) {//用户评价
                userCurrentPageEvaluate = 1;
                getUserEvaluate();
            } else {
                currentPageEvaluate = 1;
                getEvaluater();
            }
        } else {//我的论坛
            getForum();
            isUp = false;//记录我的论坛不向上推
        }
        return isUp;

    }

    /**
     * Second half of a refresh. It posts the message for whatever onRefresh stored, so it must run
     * after that fetch.
     */
    @Override
    public void onRefreshView(boolean isEvaluate) {
        if (isEvaluate) {
            if (userEvaluateLL.getVisibility() == View.VISIBLE) {
                userEvaluateView();
            } else {
                evaluateView();
            }
        } else {
            forumView(false);
        }
    }

    /**
     * Turns loading off and advances the page before fetching, for example from page 1 to 2. The
     * LOAD handler case turns loading back on when the page is non-empty. Forum paging uses the
     * last post's time instead of a page number.
     */
    @Override
    public boolean onLoad() {
        boolean isUp = true;
        if (currentTab == 0) {
            if (userEvaluateLL.getVisibility() == View.VISIBLE) {
                userCanLoadMoreEvaluate = false;
                userCurrentPageEvaluate++;
                getUserEvaluate();
            } else {
                canLoadMoreEvaluate = false;
                currentPageEvaluate++;
                getEvaluater();
            }
        } else {
            getForumLoad();
            isUp = false;
        }
        return isUp;
    }

    /**
     * Second half of a load; the matching LOAD message appends the stored page.
     */
    @Override
    public void onLoadView(boolean isEvaluate) {
        if (isEvaluate) {
            if (userEvaluateLL.getVisibility() == View.VISIBLE) {
                userEvaluateView();
            } else {
                evaluateView();
            }
        } else {
            forumView(true);
        }
    }

    /**
     * The layout listener refreshes the two thresholds after every layout pass, since header
     * sections appear only after data arrives. The scroll listener compares its own scroll
     * estimate against them.
     */
    private void initList() {

//        初始化状态栏的距离顶部的距离
        refreshList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WLOG.d("stickyViewTop:" + stickyViewTop);
                stickyViewTop = stickyViewHead.getTop() + ltbListSelectHead.getTop();
                videoViewTop = tvvVideoController.getTop() + tvvVideoController.getHeight() / 2;

            }
        });

        refreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // Records the first visible row's height and top under its position. getScrollY
                // adds the stored heights of earlier rows and subtracts the first row's top. For
                // example, rows 0 and 1 of 600 and 100 with row 2 at top -30 give 730. Rows never
                // seen count as 0.
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }
                    itemRecod.height = firstView.getHeight();
                    itemRecod.top = firstView.getTop();
                    recordSp.append(mCurrentfirstVisibleItem, itemRecod);
                    int h = getScrollY();//滚动距离
                    if (h > videoViewTop) {
                        tvvVideoController.pauseVideo();
                    }
                    // Outside expert mode, the fixed bar replaces the scrolling one once the
                    // scroll passes stickyViewTop, and the scrolling one comes back above it.
                    if (activityStatus != ACTIVITY_STATUS_EXPERT) {
                        if (h > stickyViewTop) {
                            stickyViewHead.setVisibility(View.INVISIBLE);
                            stickyView.setVisibility(View.VISIBLE);
                        } else {
                            stickyViewHead.setVisibility(View.VISIBLE);
                            stickyView.setVisibility(View.GONE);
                        }
                    }
                    currentHeight = h;
                }
            }

            /**
             * 计算高度
             *
             * @return
             */
            private int getScrollY() {
                int height = 0;
                ItemRecod itemRecod = null;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }
        });
    }

    /**
     * Only the fixed bar's listener changes currentTab and calls changeTab; it also mirrors the
     * index into the header bar without firing that bar's listener. The header bar just passes its
     * click on to ltbListSelect.setSelectButton.
     */
    private void initTitleButton() {
        ltbListSelect.setOnButtonSelectListener(new ListTitleButton.OnButtonSelectListener() {
            @Override
            public void onClick(int clickItem) {
                currentTab = clickItem;
                changeTab(clickItem);
                ltbListSelectHead.setSelectButtonDontListener(clickItem);//同步数值
            }
        });
        ltbListSelectHead.setOnButtonSelectListener(new ListTitleButton.OnButtonSelectListener() {
            @Override
            public void onClick(int clickItem) {
                ltbListSelect.setSelectButton(clickItem);
            }
        });
    }

    /**
     * Tab 0 view for a plain user. A logged-in viewer gets the follow button styled by isFlowed.
     * The summary list is shown only when the stored isConsultant value for the viewer is "true".
     */
    private void initUserInfo() {
        if (isLogin) {
            shareLL.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            if (isFlowed) {
                rightButton.setText(getResources().getString(R.string.attentioned));
                rightButton.setBackgroundResource(R.drawable.attention_button_yes);
                rightButton.setTextColor(context.getResources().getColor(R.color.main_color));
            } else {
                rightButton.setText(getResources().getString(R.string.attention));
                rightButton.setBackgroundResource(R.drawable.attention_button_no);
                rightButton.setTextColor(context.getResources().getColor(R.color.white));
            }
        } else {
            shareLL.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        userInfoLayout.setVisibility(View.VISIBLE);
        consultantInfoLayout.setVisibility(View.GONE);
        forumLayout.setVisibility(View.GONE);
        if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
            userEvaluateLL.setVisibility(View.VISIBLE);
            if (userEvaluateList.size() == 0) {
                prlHomeRefreshList.setCurrentMode(1);
                prlHomeRefreshList.setRefreshing(false);//解除刷新状态
            }
        } else {
            userEvaluateLL.setVisibility(View.GONE);
        }
        if (ui != null) {
            if (StringUtils.isNotNull(ui.getDescr())) {
                synopsisText.setText(ui.getDescr());
                synopsisText.setMaxLines(6);
                synopsisText.setEllipsize(TextUtils.TruncateAt.END);
                downLL.setVisibility(View.GONE);
                // The listener waits until the text has been laid out. For example, nine lines of
                // text with a six-line limit give a last line with an ellipsis, which reveals the
                // expand row.
                synopsisText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Layout l = synopsisText.getLayout();
                        if (l != null) {
                            int lines = l.getLineCount();
                            if (lines > 0) {
                                if (l.getEllipsisCount(lines - 1) > 0) {
                                    downLL.setVisibility(View.VISIBLE);
                                    downText.setText(context.getResources().getString(R.string.user_info_down));
                                    downImage.setImageResource(R.drawable.user_info_down_img);
                                    isDown = false;
                                }
                            }
                        }
                    }
                });
            } else {
                synopsisText.setText(context.getResources().getString(R.string.other_user_info_null1));
            }
            // When sex, age and user type are all empty, one placeholder text replaces the three
            // fields. Otherwise each field is shown only if it has a value.
            if (!StringUtils.isNotNull(ui.getSex()) && !StringUtils.isNotNull(ui.getAge()) && !StringUtils.isNotNull(ui.getUserType())) {
                sexText.setVisibility(View.GONE);
                ageText.setVisibility(View.GONE);
                modelText.setVisibility(View.GONE);
                userInfoNullText.setVisibility(View.VISIBLE);
                userInfoNullText.setText(context.getResources().getString(R.string.other_user_info_null2));
            } else {
                userInfoNullText.setVisibility(View.GONE);
                if (StringUtils.isNotNull(ui.getSex())) {
                    sexText.setVisibility(View.VISIBLE);
                    if ("M".equals(ui.getSex())) {
                        sexText.setText(context.getResources().getString(R.string.man));
                    } else {
                        sexText.setText(context.getResources().getString(R.string.women));
                    }
                }
                if (StringUtils.isNotNull(ui.getAge())) {
                    ageText.setVisibility(View.VISIBLE);
                    ageText.setText(ui.getAge());
                }
                if (StringUtils.isNotNull(ui.getUserType())) {
                    modelText.setVisibility(View.VISIBLE);
                    modelText.setText(ui.getUserType());
                }
            }
        }
        downLL.setOnClickListener(this);
    }


    /**
     * Tab 0 view for consultants and experts. Sharing is always offered, with the more icon for
     * logged-in viewers who also get the follow action in the popup, and the header follow button
     * is hidden.
     */
    private void initConsultant() {
        if (isLogin) {
            shareLL.setVisibility(View.VISIBLE);
            shareImg.setImageResource(R.drawable.more_img);
            rightButton.setVisibility(View.GONE);
        } else {
            shareLL.setVisibility(View.VISIBLE);
            shareImg.setImageResource(R.drawable.share_img);
            rightButton.setVisibility(View.GONE);
        }
        userInfoLayout.setVisibility(View.GONE);
        consultantInfoLayout.setVisibility(View.VISIBLE);
        forumLayout.setVisibility(View.GONE);
        consultantDownLL.setOnClickListener(this);
        prlHomeRefreshList.setCurrentMode(1);
        prlHomeRefreshList.setRefreshing(false);//解除刷新状态
    }

    /**
     * Forum tab: shows only the forum area and stops any refreshing state.
     */
    private void initMyForum() {
        userInfoLayout.setVisibility(View.GONE);//个人信息区域隐藏
        consultantInfoLayout.setVisibility(View.GONE);//咨询师区域隐藏
        forumLayout.setVisibility(View.VISIBLE);//个人论坛显示
        prlHomeRefreshList.setCurrentMode(1);
        prlHomeRefreshList.setRefreshing(false);//解除刷新状态
    }

    /**
     * Reloads the profile on every resume, so returning from payment or chat refreshes the header
     * and service state. The dialog is dismissed by GET_OTHER_SUCCESS or by code 200.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计,进入本页面
        MobclickAgent.onResume(context);
        isLogin = AppUtils.isLogin();
        imServiceState = "";
        voiceServiceState = "";
        imIsCurrentUser = false;
        voiceIsCurrentUser = false;
        progressDialog.show();
        new Thread(getOtherInfoRunnable).start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        tvvVideoController.pauseVideo();
    }

    /**
     * The follow toggles in the popup and the header first require a nickname. Without one they
     * open NickNameActivity and change nothing; otherwise they flip isFlowed locally and send the
     * request. Photo clicks refetch the profile when ui is still null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attention_tv://关注
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {    //判断有无昵称
                    startActivity(new Intent(context, NickNameActivity.class));
                } else {
                    if (!isFlowed) {
                        isFlowed = true;
                        attentionTV.setText(getResources().getString(R.string.attentioned));
                        attentionTV.setTextColor(context.getResources().getColor(R.color.main_blue));
                        StringUtils.makeText(context, getResources().getString(R.string.attention_ok));
                    } else {
                        isFlowed = false;
                        attentionTV.setText(getResources().getString(R.string.attention));
                        attentionTV.setTextColor(context.getResources().getColor(R.color.main_color));
                        StringUtils.makeText(context, getResources().getString(R.string.attention_cancel));
                    }
                    //关注
                    new Thread(attentionRunnable).start();
                }

                break;
            case R.id.back_ll:
                finish();
                break;
            case R.id.consultant_down_ll:
                if (!consultantIsDown) {
                    consultantIsDown = true;
                    consultantInfoMoreLL.setVisibility(View.VISIBLE);
                    consultantDownText.setText(context.getResources().getString(R.string.user_info_up));
                    consultantDownImg.setImageResource(R.drawable.user_info_up_img);
                } else {
                    consultantIsDown = false;
                    consultantInfoMoreLL.setVisibility(View.GONE);
                    consultantDownText.setText(context.getResources().getString(R.string.user_info_down));
                    consultantDownImg.setImageResource(R.drawable.user_info_down_img);
                }

                break;
            case R.id.down_ll:
                if (!isDown) {
                    isDown = true;
                    synopsisText.setMaxLines(100);
                    synopsisText.setEllipsize(null);
                    downText.setText(context.getResources().getString(R.string.user_info_up));
                    downImage.setImageResource(R.drawable.user_info_up_img);
                } else {
                    isDown = false;
                    synopsisText.setMaxLines(6);
                    synopsisText.setEllipsize(TextUtils.TruncateAt.END);
                    downText.setText(context.getResources().getString(R.string.user_info_down));
                    downImage.setImageResource(R.drawable.user_info_down_img);
                }
                break;
            case R.id.image:
                if (ui != null) {
                    Intent intent = new Intent(context, ChangePhotoActivity2.class);
                    intent.putExtra("photo", ui.getPhoto());
                    intent.putExtra("nickName", ui.getAlias());
                    startActivity(intent);
                } else {
                    progressDialog.show();
                    new Thread(getOtherInfoRunnable).start();
                }
                break;
            case R.id.imgExpertImage://如果是专家，直接跳转到照片放大
                if (ui != null) {
                    Intent intent = new Intent(context, ChangePhotoActivity2.class);
                    intent.putExtra("photo", ui.getPhoto());
                    intent.putExtra("nickName", ui.getAlias());
                    startActivity(intent);
                } else {
                    progressDialog.show();
                    new Thread(getOtherInfoRunnable).start();
                }
                break;
            case R.id.right_button:
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {//判断是否有昵称
                    startActivity(new Intent(context, NickNameActivity.class));
                } else {
                    if (!isFlowed) {
                        isFlowed = true;
                        rightButton.setText(getResources().getString(R.string.attentioned));
                        rightButton.setBackgroundResource(R.drawable.attention_button_yes);
                        rightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        StringUtils.makeText(context, getResources().getString(R.string.attention_ok));
                    } else {
                        isFlowed = false;
                        rightButton.setText(getResources().getString(R.string.attention));
                        rightButton.setBackgroundResource(R.drawable.attention_button_no);
                        rightButton.setTextColor(context.getResources().getColor(R.color.white));
                        StringUtils.makeText(context, getResources().getString(R.string.attention_cancel));
                    }
                    new Thread(attentionRunnable).start();
                }
                break;
            case R.id.share_LL:
                if (isLogin) {//登陆状态下
                    showPopUpWindow();
                } else {//未登录
                    shareCurrent();
                }
                break;
            case R.id.share_tv:
                shareCurrent();
                break;
            case R.id.tvLoadLiveHistory://历史直播
                Intent intent = new Intent(this, LiveHistoryActivity.class);
                intent.putExtra("userName", userName + "");
                startActivity(intent);
                break;


        }
    }

    private PopupWindow pop;

    /**
     * Opens LoginActivity and returns false when the viewer is not logged in. The local variable
     * shadows the field of the same name.
     */
    private boolean isLogin() {
        boolean isLogin = true;
        if (AppUtils.isLogin()) {
            isLogin = true;
        } else {
            startActivity(new Intent(context, LoginActivity.class));
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * Stops after opening the login screen when the viewer is logged out. Otherwise it passes cu
     * and the f2f price to F2fActivity.
     */
    private void f2fClick(String price) {
        if (!isLogin()) {
            return;
        }
        zhuge("f2fConsultClick");
        Intent intent = new Intent(this, F2fActivity.class);
        intent.putExtra("user", cu);
        intent.putExtra("price", price);
        startActivity(intent);
    }

    /**
     * The checks run in order. Without a registered name the viewer goes to login. A missing
     * nickname, sex or age opens NickNameActivity, prefilled with the nickname when one exists.
     * Only a complete profile starts the consultant refetch.
     */
    private void mixConsultingClick() {
        zhuge("mixConsultingClick");
        if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {    //判断是否注册
            startActivity(new Intent(context, LoginActivity.class));
        } else {
            if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName)) ||
                    !StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.sex)) ||  //判断有没有昵称，性别，年龄
                    !StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.age))) {
                Intent intent = new Intent(context, NickNameActivity.class);
                if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent.putExtra("nickName", FileUtils.getMessage(WarmApplication.spf1, Constant.nickName));
                }
                startActivity(intent);
            } else {
                //设置当前的服务类型
                this.currentServiceType = "mix";
                progressDialog.show();
                new Thread(clickGetConsultantRunnable).start();
            }
        }
    }

    /**
     * Sends an event with the consultant's name. Any exception, including a null cu, is caught and
     * printed.
     */
    private void zhuge(String eventName) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("咨询师名称", cu.getConsultant().getName());
            AppUtils.zhugeCount(eventName, jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void consultingClick() {

    }

    @Deprecated
    private void goToCallDetail(ConsultingService service) {

    }

    @Deprecated
    private void goToChatActivity() {

    }

    private void voiceConsultingClick() {

    }

    /**
     * Does nothing until consultant data has loaded. ShareDialog is started as an activity with
     * share flag 7.
     */
    private void shareCurrent() {
        if (cu == null) {
            return;
        }
        Intent intent = new Intent(context, ShareDialog.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cu", cu);
        intent.putExtra("bundle", bundle);
        intent.putExtra("shareFlag", 7);
        startActivity(intent);
    }

    /**
     * Builds the popup once and reuses it. The width is 110dp converted with the screen DPI, so
     * 480 DPI gives 330 px. The transparent background lets touches outside dismiss it. The follow
     * label is refreshed before each show.
     */
    private void showPopUpWindow() {
        if (pop == null) {
            // dpi / 160 * width
            int width = (int) ((SystemUtils.getDPI(context) * 110) / 160);
            View popView = LayoutInflater.from(context).inflate(R.layout.consult_share_pop, null);
            pop = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            attentionTV = (TextView) popView.findViewById(R.id.attention_tv);
            shareTV = (TextView) popView.findViewById(R.id.share_tv);
            attentionTV.setOnClickListener(this);
            shareTV.setOnClickListener(this);
        }
        flowedView();
        pop.showAsDropDown(shareLL);
    }

    /**
     * Syncs the popup's follow label with isFlowed.
     */
    private void flowedView() {
        if (isFlowed) {
            attentionTV.setText(getResources().getString(R.string.attentioned));
            attentionTV.setTextColor(context.getResources().getColor(R.color.main_blue));
        } else {
            attentionTV.setText(getResources().getString(R.string.attention));
            attentionTV.setTextColor(context.getResources().getColor(R.color.main_color));
        }
    }

    /**
     * Hands cu, the mix price and the voluntary flag to BookServiceActivity. Any type other than
     * "voice" or "mix", including null, is sent as "im".
     */
    private void goToBookTime(ConsultantUser cu, String type) {
        Intent intent = new Intent(context, BookServiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cu", cu);
        intent.putExtra("bundle", bundle);
        intent.putExtra("imPrice", consultingPrice);
        intent.putExtra("imIsVoluntary", consultingIsVoluntary);
        if ("voice".equals(type)) {
            intent.putExtra("serviceType", "voice");
        } else if ("mix".equals(type)) {
            intent.putExtra("serviceType", "mix");
        } else {
            intent.putExtra("serviceType", "im");
        }
        startActivity(intent);
    }

    /**
     * Creates a per-user flag row with value 0 when none exists. While it is 0, the notice dialog
     * is shown and booking follows only if the dialog ends with isOk. Any other value goes
     * straight to booking.
     */
    private void showConsultingNeedKnow() {
        UserFlag userFlag = WarmApplication.dbManager.findUserFlagByUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
        if (userFlag == null) {
            userFlag = new UserFlag();
            userFlag.setUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
            userFlag.setConsultingNeedKnow(0);
            WarmApplication.dbManager.addUserFlag(userFlag);
        }
        if (userFlag != null && userFlag.getConsultingNeedKnow() == 0) {
            final IMConsultingNeedKnowDialog dialog = new IMConsultingNeedKnowDialog(context, R.style.shareDialog, true);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog.isOk()) {
                        goToBookTime(cu, currentServiceType);
                    }
                }
            });
        } else {
            goToBookTime(cu, currentServiceType);
        }
    }

    /**
     * Points the adapter at the accumulated list for the tab, then shows that tab's area. Tab 0
     * depends on isConsultant, so it must run after the role scan.
     */
    private void changeTab(int tab) {
        switch (tab) {
            case 0:
                if (isConsultant) {
                    adapter.setListServerComment(evaluateList, activityStatus);
                    initConsultant();
                } else {
                    adapter.setListConsultingSummary(userEvaluateList, activityStatus);
                    initUserInfo();
                }
                break;
            case 1:
                adapter.setListForumDetail(forumList, activityStatus);
                initMyForum();
                break;
        }
    }

    /**
     * Fetches only while the user evaluation area is visible or the user info area is hidden.
     * Otherwise evaluateList1 keeps its last value.
     */
    private void getEvaluater() {
        if (userEvaluateLL.getVisibility() == View.VISIBLE || userInfoLayout.getVisibility() == View.GONE) {
            if (NetUtils.checkNetworkConnection(context)) {
                evaluateList1 = WarmApplication.webInterface.getDreamEvaluate(userName, currentPageEvaluate, count);
            } else {
                handler.sendEmptyMessage(fail);
            }
        }
    }

    /**
     * Uses the same guard as getEvaluater. Page 1 posts a refresh and a later page posts a load; a
     * null result posts fail.
     */
    private void evaluateView() {
        if (userEvaluateLL.getVisibility() == View.VISIBLE || userInfoLayout.getVisibility() == View.GONE) {
            if (evaluateList1 != null) {
                if (currentPageEvaluate == 1) {
                    handler.sendEmptyMessage(REFRESH_EVALUATE_SUCCESS);
                } else {
                    handler.sendEmptyMessage(LOAD_EVALUATE_SUCCESS);
                }
            } else {
                handler.sendEmptyMessage(fail);
            }
        }
    }

    /**
     * Page 1 of the summaries replaces the list and later pages append; a null result shows the
     * error.
     */
    private void userEvaluateView() {
        if (userEvaluateList1 != null) {
            if (userCurrentPageEvaluate == 1) {
                handler.sendEmptyMessage(REFRESH_USER_FORUM_SUCCESS);
            } else {
                handler.sendEmptyMessage(LOAD_USER_FORUM_SUCCESS);
            }
        } else {
            handler.sendEmptyMessage(fail);
        }
    }

    /**
     * Stores the page in userEvaluateList1 for userEvaluateView to post.
     */
    private void getUserEvaluate() {
        if (NetUtils.checkNetworkConnection(context)) {
            userEvaluateList1 = WarmApplication.webInterface.getSummaryList(userName, userCurrentPageEvaluate, userEvaluateCount);
        } else {
            handler.sendEmptyMessage(fail);
        }
    }

    /**
     * Chooses the refresh or load message for the stored forum page; a null page posts fail.
     */
    private void forumView(boolean isLoad) {
        if (!isLoad) {
            if (forumList1 != null) {
                handler.sendEmptyMessage(REFRESH_FORUM_SUCCESS);
            } else {
                handler.sendEmptyMessage(fail);
            }
        } else {
            if (forumList1 != null) {
                handler.sendEmptyMessage(LOAD_FORUM_SUCCESS);
            } else {
                handler.sendEmptyMessage(fail);
            }
        }
    }

    /**
     * The first page uses the current time, formatted "yyyy-MM-dd HH:mm:ss", as its cursor. No
     * network posts 200.
     */
    private void getForum() {
        if (NetUtils.checkNetworkConnection(context)) {
            forumList1 = WarmApplication.webInterface.getMyForumList(userName, DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"), count);
        } else {
            handler.sendEmptyMessage(200);
        }
    }

    /**
     * Later pages use the createTime of the last loaded post as the cursor. With no posts loaded
     * it returns without fetching.
     */
    private void getForumLoad() {
        if (NetUtils.checkNetworkConnection(context)) {
            int size = forumList.size();
            if (size < 1) {
                return;
            }
            forumList1 = WarmApplication.webInterface.getMyForumList(userName, forumList.get(size - 1).getCreateTime(), count);
        } else {
            handler.sendEmptyMessage(fail);
        }
    }

    /**
     * Cards keyed by service title, in insertion order, which INIT_LIST_HEADVIEW keeps when adding
     * them. A second card with the same title replaces the first.
     */
    private Map<String, ConsultingServiceLayout> serviceMap = new LinkedHashMap<String, ConsultingServiceLayout>();

    /**
     * Inflates one service card. The address row is shown only for a non-empty addressTitle. The
     * action button is hidden when the stored isConsultant value for the viewer is "true", and
     * otherwise calls callback. The card is registered in serviceMap under its name.
     */
    private ConsultingServiceLayout addConsultingServiceItem(int logo, String name, String slogan, String price, String salePrice, String btnConsultantTitle, String addressTitle, final ConsultingServiceItemClick callback) {
        LinearLayout addView = (LinearLayout) FrameLayout.inflate(this, R.layout.item_consult_server, null);
        final ConsultingServiceLayout consultingServiceLayout = new ConsultingServiceLayout(addView);
        //面对面咨询，如果有面对面咨询地址属性，展示数据出来；否则隐藏数据
        if (StringUtils.isNotNull(addressTitle)) {
            consultingServiceLayout.tvF2fPosition.setText("面询地点:" + addressTitle);
            consultingServiceLayout.tvF2fPosition.setVisibility(View.VISIBLE);
        } else {
            consultingServiceLayout.tvF2fPosition.setText("");
            consultingServiceLayout.tvF2fPosition.setVisibility(View.GONE);
        }
        consultingServiceLayout.click = callback;
        consultingServiceLayout.imgConsultIcon.setImageResource(logo);
        consultingServiceLayout.tvConsultServerName.setText(name);
        consultingServiceLayout.tvConsultServerSlogan.setText(slogan);
        consultingServiceLayout.tvConsultServerPrice.setText(price);
        consultingServiceLayout.tvConsultServerSalerice.setText(salePrice);
        if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
            consultingServiceLayout.btnConsultant.setVisibility(View.GONE);
        } else {
            consultingServiceLayout.btnConsultant.setVisibility(View.VISIBLE);
            consultingServiceLayout.btnConsultant.setText(btnConsultantTitle);
            consultingServiceLayout.btnConsultant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onButtonClick();
                }
            });
        }

        serviceMap.put(name, consultingServiceLayout);
        return consultingServiceLayout;
    }

    /**
     * Holds the views of one inflated service card so that later steps can change its button text
     * and price styling.
     */
    private class ConsultingServiceLayout {

        public ConsultingServiceItemClick click;
        private LinearLayout layout;
        private ImageView imgConsultIcon;
        private TextView tvConsultServerName;
        private TextView tvConsultServerSlogan;
        private TextView tvConsultServerPrice;
        private TextView tvConsultServerSalerice;
        private TextView btnConsultant;
        private TextView viewConsultServerLine;
        private TextView tvF2fPosition;


        public ConsultingServiceLayout(LinearLayout layout) {
            this.layout = layout;
            imgConsultIcon = (ImageView) layout.findViewById(R.id.imgConsultIcon);
            tvConsultServerName = (TextView) layout.findViewById(R.id.tvConsultServerName);
            tvConsultServerSlogan = (TextView) layout.findViewById(R.id.tvConsultServerSlogan);
            tvConsultServerPrice = (TextView) layout.findViewById(R.id.tvConsultServerPrice);
            tvConsultServerSalerice = (TextView) layout.findViewById(R.id.tvConsultServerSalerice);
            btnConsultant = (TextView) layout.findViewById(R.id.btnConsultant);
            viewConsultServerLine = (TextView) layout.findViewById(R.id.viewConsultServerLine);
            tvF2fPosition = (TextView) layout.findViewById(R.id.tvF2fPosition);

        }
    }

    private abstract class ConsultingServiceItemClick {
        public abstract void onButtonClick();
    }

    // 模糊图片 radius的范围【0-25】
    public Bitmap blurBitmap(Bitmap bitmap) {
        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(getApplicationContext());
        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //Create the in/out Allocations with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output bitmap has the input's size and ARGB_8888 format, matching the U8_4 element
        // the script uses. The radius of 20 is inside the 0 to 25 range the intrinsic blur
        // accepts.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        //Set the radius of the blur
        blurScript.setRadius(20.f);
        //Perform the Renderscript
        blurScript.setInput(allIn);
        // forEach writes the blurred pixels into allOut, and copyTo moves them into outBitmap. The
        // RenderScript context is destroyed afterwards, so each call creates a new one.
        blurScript.forEach(allOut);
        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);
        //Don't forget to destroy Renderscript
        rs.destroy();
        return outBitmap;
    }

    /**
     * Fetches the service order by id for the payment step. A null order posts 100 and no network
     * posts 200.
     */
    class getOrderThread extends Thread {

        private long id = -1;

        public getOrderThread(long id) {
            this.id = id;
        }

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                ServiceOrder so = WarmApplication.webInterface.getServiceOrder(id);
                if (so != null) {
                    Message msg = new Message();
                    msg.obj = so;
                    msg.what = GET_ORDER_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(100);
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        }

    }

    /**
     * 获得腾讯云视频信息（链接详情）
     */
    private class GetTXVideoInfoThread extends Thread {
        private String videoId;

        /**
         * Resolves a video id in two requests: first the file set, then the play set for the first
         * file's id. initVideoMap builds the key-to-detail map that GET_TX_VIDEO_INFO_SUCCESS
         * reads.
         */
        public GetTXVideoInfoThread(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                TXVideoInfo txVideoInfo = WarmApplication.webInterface.getTXVideoFileName(videoId);
                //一：获得视频文件
                if (txVideoInfo != null && txVideoInfo.getCode() == 0 && txVideoInfo.getFileSet() != null && txVideoInfo.getFileSet().size() != 0) {
                    //二：根据文件id获得播放信息

                    String fileId = txVideoInfo.getFileSet().get(0).getFileId();
                    if (StringUtils.isNotNull(fileId)) {
                        TXVideoFile vodInfo = WarmApplication.webInterface.getTXVideoInfo(fileId);
                        // When vodInfo is null an error message is posted, yet the status check
                        // below still runs on the same file entry.
                        if (vodInfo != null) {
                            txVideoInfo.getFileSet().get(0).setPlaySet(vodInfo.getPlaySet());
                            //三：存储相关的map地址
                            txVideoInfo.getFileSet().get(0).initVideoMap();
                        } else {
                            handler.sendEmptyMessage(100);
                        }
                        //四：发送信息给视频播放界面
                        if (txVideoInfo.getFileSet() != null && txVideoInfo.getFileSet().size() != 0) {
                            // Success is posted only for a first file whose status is 2. Any other
                            // status posts nothing.
                            if (txVideoInfo.getFileSet().get(0).getStatus() == 2) {
                                Message msg = new Message();
                                msg.obj = txVideoInfo;
                                msg.what = GET_TX_VIDEO_INFO_SUCCESS;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(100);

                        }
                    } else {
                        handler.sendEmptyMessage(100);
                    }

                } else {
                    handler.sendEmptyMessage(100);
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    }

    class DreamDetailThread extends Thread {
        private int id;

        /**
         * Fetches one dream record by id. It posts getDreamDetailSuccess even with a null result,
         * and the handler then shows an error.
         */
        public DreamDetailThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            if (NetUtils.checkNetworkConnection(context)) {
                DreamRecord dreamRecord = WarmApplication.webInterface.getDreamDetail(id);
                Message msg = new Message();
                msg.what = getDreamDetailSuccess;
                msg.obj = dreamRecord;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(200);
            }
        }

    }

    /**
     * Builds one label chip: white 11sp text, 12dp horizontal and 1.5dp vertical padding, and the
     * given right margin in pixels. The caller sets its rounded background.
     */
    private TextView getLabelTextView(String text, int marginRight) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, marginRight, 0);
        textView.setPadding(AppUtils.dp2px(context, 12), AppUtils.dp2px(context, 1.5f),
                AppUtils.dp2px(context, 12), AppUtils.dp2px(context, 1.5f));
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(11);
        return textView;
    }

    private class GetUserInfoThread extends Thread {
        public String username;

        /**
         * Fetches the profile of the given customer name for the chat hand-off and posts it as
         * GET_IM_USERINFO_SUCCESS.
         */
        public GetUserInfoThread(String username) {
            this.username = username;
        }

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                User user = WarmApplication.webInterface.getOtherInfo(username);
                Message msg = new Message();
                msg.what = GET_IM_USERINFO_SUCCESS;
                msg.obj = user;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(200);
            }
        }

    }
}
