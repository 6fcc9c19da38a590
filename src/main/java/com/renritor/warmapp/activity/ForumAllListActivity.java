/*
 * Shows a paged, pull-to-refresh list of forum posts filtered by a chosen section code, with an
 * announcement banner above it. A refresh resets to page one, replaces the list and fetches the
 * announcement on a new thread, while loading more moves to the next page and appends to the list.
 * Network results reach the screen as message codes posted to a handler, which updates the
 * empty-state panel, the adapter, toasts and the banner. The section dialog sets forumCode and
 * starts a fresh refresh, and its current choice also fills in the section when the create-post
 * button passes its login, account-state and nickname checks.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ForumAllListAdapter;
import com.renritor.warmapp.adapter.ForumTypeDialogAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ForumCodeTypeDialog;
import com.renritor.warmapp.dialog.UserDeletedDialog;
import com.renritor.warmapp.entity.Announcement;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class ForumAllListActivity extends Activity {

    private PullToRefreshListView ptrForumAllList;
    private ListView listView;
    private LinearLayout llNoData;
    private TextView tvNoData;
    private Button btnReload;
    private ImageView imgCreateNewBBS;
    private CustomProgressDialog progressDialog;
    /**
     * Shared between the fetch code and the adapter: a refresh swaps in a new list, a load-more
     * appends to this one, and UPDATE_FORUM_LIST hands the current reference to the adapter.
     */
    private List<ForumDetail> forumList;
    private ForumAllListAdapter adapter;
    /**
     * Null until a section is picked in the dialog, so the first fetch passes a null code to
     * getForumListByCode.
     */
    private String forumCode;
    /**
     * One-based page index used by the next fetch: reset to 1 on refresh, raised by load-more and
     * lowered again when that load returns null.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private Context context;
    private ForumCodeTypeDialog dialog;

    private RelativeLayout rlAnn;
    private TextView tvAnn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_all);
        context = this;
        progressDialog = AppUtils.createDialog(context);

        // initView must run first, because initData uses listView and ptrForumAllList, which are
        // only assigned there.
        initView();
        initData();
    }


    private void initView() {
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        btnReload = (Button) findViewById(R.id.btnReload);
        rlAnn = (RelativeLayout) findViewById(R.id.rlAnn);
        tvAnn = (TextView) findViewById(R.id.tvAnn);

        TextView center_title = (TextView) findViewById(R.id.center_title);
        LinearLayout back_ll = (LinearLayout) findViewById(R.id.back_ll);
        LinearLayout share_LL = (LinearLayout) findViewById(R.id.share_LL);
        ImageView share_img = (ImageView) findViewById(R.id.share_img);

        center_title.setText(getResources().getString(R.string.center_title_forum));

        ptrForumAllList = (PullToRefreshListView) findViewById(R.id.ptrForumAllList);
        listView = ptrForumAllList.getRefreshableView();
        imgCreateNewBBS = (ImageView) findViewById(R.id.imgCreateNewBBS);

        ptrForumAllList.setOnRefreshListener(refreshListener);
        share_img.setImageResource(R.drawable.ceping_fenleixuanze);
        share_LL.setOnClickListener(myClick);
        back_ll.setOnClickListener(myClick);
        btnReload.setOnClickListener(myClick);
        imgCreateNewBBS.setOnClickListener(myClick);
    }

    private void initData() {
        //设置监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ForumDetail obj = (ForumDetail) adapterView.getItemAtPosition(i);
                if (obj != null) {
                    zhuge(obj);
                    Intent intent = new Intent(context, ForumDetailActivity.class);
                    intent.putExtra("postId", obj.getId());
                    intent.putExtra("name",obj.getPartName());
                    startActivity(intent);
                }
            }
        });

        // Starts the first load as soon as the screen opens, before the section dialog below
        // exists, so nothing may read dialog until initData returns.
        ptrForumAllList.setRefreshing(true);
        dialog = new ForumCodeTypeDialog(this, "我想看", true, new ForumTypeDialogAdapter.ForumTypeGridSelect() {
            @Override
            public String onSelect(ForumTypeDialogAdapter.ForumGridType select) {
                // Dismisses before checking select, so closing the dialog with no choice leaves
                // forumCode and the list as they were.
                dialog.dismiss();
                if (select != null) {
                    forumCode = select.code;
                    // A new code means a new result set, so it refreshes from page one instead of
                    // appending.
                    ptrForumAllList.setRefreshing();
                }
                // The returned string is not used by this listener, so an empty string is
                // returned.
                return "";
            }
        });
    }

    /**
     * These codes (1 to 4) stay clear of the raw codes 100 (server error with text) and 200 (no
     * network) that the worker code also sends.
     */
    private static final int NO_DATA_RESULT = 1;
    private static final int NO_MORE_DATA = 2;
    private static final int UPDATE_FORUM_LIST = 3;
    private static final int GET_ANN_SUCCESS = 4;
    /**
     * Built while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled on that thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case 100:
                    message = null;
                    if (msg.obj != null) {
                        message = (String) msg.obj;
                    }
                    // Only dismissed when still showing and the activity is not finishing, since
                    // dismissing a dialog of a closing window can fail.
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    if (message != null) {
                        StringUtils.makeText(context, message);
                    } else {
                        StringUtils.makeText(context, getResources().getString(R.string.error));
                    }
                    break;
                case 200:
                    llNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText(getString(R.string.no_net));
                    break;
                case NO_DATA_RESULT:
                    llNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText(getString(R.string.error));
                    break;
                case NO_MORE_DATA:
                    Toast.makeText(context,
                            getResources().getString(R.string.no_more_data),
                            Toast.LENGTH_SHORT).show();
                    break;
                case UPDATE_FORUM_LIST:
                    llNoData.setVisibility(View.GONE);
                    // The adapter is created on the first successful fetch; later fetches only
                    // pass it the new or grown list.
                    if (adapter == null) {
                        adapter = new ForumAllListAdapter(context, forumList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setList(forumList);
                    }
                    break;
                case GET_ANN_SUCCESS:
                    final Announcement ann = (Announcement) msg.obj;
                    if (ann != null) {
                        tvAnn.setText(ann.getContent());
                        rlAnn.setVisibility(View.VISIBLE);
                        // A link is attached only when toUrl is non-empty; otherwise any listener
                        // left from an earlier announcement is cleared so the banner stops opening
                        // an old page.
                        if (ann.getToUrl() != null && !ann.getToUrl().equals("")) {
                            rlAnn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The page opens only if the login check passes. The URL joins
                                    // BASE_URL with the relative toUrl from the server.
                                    if (AppUtils.isLoginToLogin(context)) {
                                        Intent intent = new Intent(ForumAllListActivity.this, WebviewActivity.class);
                                        intent.putExtra("title", "暖·公告");
                                        intent.putExtra("url", WebImplement.BASE_URL + ann.getToUrl());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            rlAnn.setOnClickListener(null);
                        }
                    }
                    break;
            }
        }
    };

    private Runnable getAnnRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread from onRefresh. Any code other than 200 sends code 100 with
            // the server's text, which the handler shows as a toast.
            if (NetUtils.checkNetworkConnection(context)) {
                HttpResult<Announcement> result = WarmApplication.webInterface.getAnn();
                if (result.getCode() == 200) {
                    Announcement ann = result.getResult();
                    Message msg = new Message();
                    msg.what = GET_ANN_SUCCESS;
                    msg.obj = ann;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = result.getStr();
                    handler.sendMessage(msg);
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_ll:
                    finish();
                    break;
                case R.id.btnReload:
                    ptrForumAllList.setRefreshing(true);
                    break;
                case R.id.imgCreateNewBBS:
                    // The section is read before the checks, so a successful path can preselect it
                    // in the new post screen.
                    ForumTypeDialogAdapter.ForumGridType select = dialog.getCurrentType();
                    // Checks run in order: no stored registration name opens login, a disabled
                    // state shows the blocking dialog, a missing nickname asks for one, and only
                    // then does the new-post screen open.
                    if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (FileUtils.getMessage(WarmApplication.spf1, Constant.userState).equals(Constant.userStateDisabled)) {
                            Dialog userDeletedDialog = new UserDeletedDialog(context, R.style.shareDialog, context.getResources().getString(R.string.user_disabled), Constant.userStateDisabled, false);
                            if (!((Activity) context).isFinishing()) {
                                userDeletedDialog.show();
                            }
                        } else {
                            if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                                Intent intent = new Intent(context, NickNameActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, SendForumActivity.class);
                                intent.putExtra("isSlect", false);
                                // An empty code means no real section is chosen, so the new-post
                                // screen gets no partCode and the user picks one there.
                                if (select != null && !select.code.equals("")) {
                                    intent.putExtra("partCode", select.code);
                                    intent.putExtra("partName", select.title);
                                }
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                case R.id.share_LL:
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public boolean onRefresh() {
            // A refresh always starts at page one; with isLoad false the fetched list replaces
            // forumList.
            pageNum = 1;
            // With isThread false the fetch runs on whichever thread invokes onRefresh.
            getForumList(false, false);
            new Thread(getAnnRunnable).start();
            return true;
        }

        @Override
        public void onRefreshView(boolean isRefresh) {

        }

        @Override
        public boolean onLoad() {
            // Moves forward one page first. For example, on page 2 this asks for page 3, and if
            // that fetch returns null, getForumListThread steps back to 2 so the next load retries
            // page 3.
            pageNum++;
            getForumList(true, false);
            return false;
        }

        @Override
        public void onLoadView(boolean isLoad) {

        }
    };


    /**
     * isThread decides whether the fetch runs on a new thread or on the caller's thread. isLoad is
     * final so the anonymous thread can read it.
     */
    private void getForumList(final boolean isLoad, boolean isThread) {
        if (isThread) {
            new Thread() {
                @Override
                public void run() {
                    getForumListThread(isLoad);
                }
            }.start();
        } else {
            getForumListThread(isLoad);
        }

    }

    /**
     * 获得帖子列表
     */
    private void getForumListThread(boolean isLoad) {
        if (NetUtils.checkNetworkConnection(context)) {
            List<ForumDetail> list = WarmApplication.webInterface.getForumListByCode(forumCode, pageNum, pageSize);
            // A null list means the request failed, while an empty list is a valid answer with no
            // more posts.
            if (list != null) {
                if (isLoad) {
                    // If the first refresh failed and forumList is still null, appended pages are
                    // dropped, yet UPDATE_FORUM_LIST is still sent.
                    if (forumList != null) {
                        forumList.addAll(list);
                    }
                } else {
                    forumList = list;
                }
                handler.sendEmptyMessage(UPDATE_FORUM_LIST);
                // The update is sent before the notice. An empty page still triggers the toast on
                // a refresh, not only on load-more.
                if (list.size() == 0) {
                    handler.sendEmptyMessage(NO_MORE_DATA);
                }
            } else {
                // A failed refresh shows the error panel with btnReload. A failed load-more keeps
                // the current list and undoes its page increment.
                if (!isLoad) {
                    handler.sendEmptyMessage(NO_DATA_RESULT);
                } else {
                    pageNum--;
                }
            }
        } else {
            handler.sendEmptyMessage(200);
        }
    }


    //诸葛统计
    private void zhuge(ForumDetail obj) {
        // JSONObject.put declares a checked JSONException, and catching everything here keeps an
        // analytics failure from stopping the detail screen from opening.
        try {
            JSONObject json = new JSONObject();
            json.put("类别", obj.getPartName());
            AppUtils.zhugeCount("bbsDetailReading", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟进行页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPause(this);
    }
}
