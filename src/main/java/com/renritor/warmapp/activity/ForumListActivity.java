/*
 * Lists the posts of one forum part, whose code and name come from the launching intent, with
 * pull-to-refresh and pages of 10 posts. The activity is its own refresh listener: onRefresh and
 * onLoad fetch a page into listPL and return whether one arrived, and onRefreshView and onLoadView
 * then read listPL to replace or extend list and to switch the empty-state panel. onResume starts
 * a refresh when a shared-preference flag asks for one and records a start time. onPause reports
 * the elapsed seconds and the deepest page reached to analytics.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ForumListAdapter;
import com.renritor.warmapp.dialog.UserDeletedDialog;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:
 * 各版块稿件列表
 */
public class ForumListActivity extends Activity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {
    private Context context;

    private TextView centerTitle;
    private LinearLayout backLL;
    private LinearLayout shareLL;
    private ImageView shareImage;
    private PullToRefreshListView pullListView;

    private ListView listView;

    private ForumListAdapter adapter;

    /**
     * Backing list handed to the adapter in onCreate; a refresh clears and refills it, and a load
     * appends to it.
     */
    private List<ForumDetail> list = new ArrayList<ForumDetail>();

    /**
     * Last page reached; during loads it is copied into IndexActiviy.bbsMaxPageNum, and onPause
     * reports it as maxPageNum.
     */
    private int currentPage = 1;
    private String partCode;
    private String partName;
    private LinearLayout noDateLL;
    private TextView noDateText;
    /**
     * Page most recently fetched by onRefresh or onLoad; null means the request failed.
     */
    private List<ForumDetail> listPL;
    /**
     * Set in onResume and read in onPause to time the visit.
     */
    private long begin;
    private long end;
    private int duration;
    /**
     * Page size sent to the server.
     */
    private int count = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent, which leaves partCode or partName null.
            partCode = intent.getStringExtra("code");
            partName = intent.getStringExtra("name");
        }
        setContentView(R.layout.forum_list);
        centerTitle = (TextView) findViewById(R.id.center_title);
        backLL = (LinearLayout) findViewById(R.id.back_ll);
        shareLL = (LinearLayout) findViewById(R.id.share_LL);
        shareImage = (ImageView) findViewById(R.id.share_img);
        pullListView = (PullToRefreshListView) findViewById(R.id.collect_list_view);
        noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
        noDateText = (TextView) findViewById(R.id.no_date_text);

        shareLL.setVisibility(View.VISIBLE);
        shareImage.setImageResource(R.drawable.send_forum_img);
        centerTitle.setText(partName);
        backLL.setOnClickListener(this);
        shareLL.setOnClickListener(this);

        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();
        adapter = new ForumListAdapter(context, list);
        listView.setAdapter(adapter);
        // Opens in the refreshing state, the same call onResume makes when a reload is requested.
        pullListView.setRefreshing(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Post button: without a login it opens login, a disabled account gets a dialog, a
            // missing nickname opens nickname setup, and otherwise the editor opens preset to this
            // part.
            case R.id.share_LL:
                String registName = FileUtils.getMessage(WarmApplication.spf1, Constant.registName);
                if (!StringUtils.isNotNull(registName)) {
                    Intent intent = new Intent(ForumListActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    String message = FileUtils.getMessage(WarmApplication.spf1, Constant.userState);
                    if (message.equals(Constant.userStateDisabled)) {
                        Dialog dialog = new UserDeletedDialog(context, R.style.shareDialog,
                                context.getResources().getString(R.string.user_disabled), Constant.userStateDisabled, false);
                        if (!this.isFinishing()) {
                            dialog.show();
                        }
                    } else {
                        String nickName = FileUtils.getMessage(WarmApplication.spf1, Constant.nickName);
                        if (!StringUtils.isNotNull(nickName)) {
                            Intent intent = new Intent(ForumListActivity.this, NickNameActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ForumListActivity.this, SendForumActivity.class);
                            intent.putExtra("isSlect", false);
                            intent.putExtra("partCode", partCode);
                            intent.putExtra("partName", partName);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.back_ll:
                finish();
                break;
        }
    }

    ;

    protected void onResume() {
        super.onResume();
        // One-shot flag: it is cleared to an empty string before refreshing, so the list reloads
        // once each time the flag is written as "true".
        String isRefrash = FileUtils.getMessage(WarmApplication.spf1, Constant.isRefrashForumList);
        if ("true".equals(isRefrash)) {
            FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashForumList, "");
            if (pullListView != null) {
                pullListView.setRefreshing(false);
            }
        }
        // Set again on every resume; it opens the post detail with this part's name rather than
        // the post's own part name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ForumDetail forum = (ForumDetail) parent.getItemAtPosition(position);
                if (forum != null) {
                    zhuge(forum);
                    Intent intent = new Intent(context, ForumDetailActivity.class);
                    intent.putExtra("postId", forum.getId());
                    intent.putExtra("name", partName);
                    context.startActivity(intent);
                }
            }
        });
        MobclickAgent.onResume(context);
        begin = System.currentTimeMillis();
    }

    ;

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        end = System.currentTimeMillis();
        // Whole seconds since onResume, because integer division truncates: 65,400 ms gives 65.
        duration = (int) ((end - begin) / 1000);
        // Cleared so that each visit is timed from its own onResume.
        begin = 0;
        end = 0;
        Map<String, String> map = new HashMap<String, String>();
        if (StringUtils.isNotNull(partName)) {
            map.put("type", partName);
        }
        map.put("maxPageNum", currentPage + "");
        // Sends the part name when known, the page reached and the duration as the event value.
        MobclickAgent.onEventValue(context, "bbsListRead", map, duration);
    }

    ;

    /**
     * Sends a bbsDetailReading analytics event with the post's part name; any exception is printed
     * and otherwise ignored.
     */
    private void zhuge(ForumDetail item) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("类别", item.getPartName());
            AppUtils.zhugeCount("bbsDetailReading", obj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ;

    /**
     * Always restarts at page 1 and returns true when the server answered with a list, even an
     * empty one.
     */
    @Override
    public boolean onRefresh() {
        if (NetUtils.checkNetworkConnection(context)) {
            currentPage = 1;
            listPL = WarmApplication.webInterface.getForumListByCode(partCode, currentPage, count);
            if (listPL != null)
                return true;
            else
                return false;
        } else {
            return false;
        }

    }

    ;

    @Override
    public void onRefreshView(boolean result) {
        // Online there are three outcomes: null shows the error panel, an empty page shows the
        // no-data panel, and otherwise the list is replaced. Offline, the no-network panel
        // replaces the list only when no rows are shown yet; with rows already on screen a toast
        // is shown instead.
        if (NetUtils.checkNetworkConnection(context)) {
            if (listPL == null) {
                noDateLL.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                noDateText.setText(context.getResources().getString(R.string.error));
            } else if (listPL != null && listPL.size() == 0) {
                noDateLL.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                noDateText.setText(context.getResources().getString(R.string.no_data));
            } else {
                noDateLL.setVisibility(View.GONE);
                pullListView.setVisibility(View.VISIBLE);
                list.clear();
                list.addAll(listPL);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (list.size() == 0) {
                noDateLL.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                noDateText.setText(context.getResources().getString(R.string.no_net));
            } else {
                StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
            }
        }
    }

    @Override
    public boolean onLoad() {
        // Advances the page first and rolls back on a null or empty result: at page 3, an empty
        // page 4 leaves both currentPage and bbsMaxPageNum at 3.
        if (NetUtils.checkNetworkConnection(context)) {
            currentPage++;
            IndexActiviy.bbsMaxPageNum = currentPage;
            listPL = WarmApplication.webInterface.getForumListByCode(partCode, currentPage, count);
            if (listPL == null || listPL.size() == 0) {
                currentPage--;
                IndexActiviy.bbsMaxPageNum = currentPage;
            }
            // Empty pages still return true, so onLoadView can show the no-more-data message.
            if (listPL != null)
                return true;
            else
                return false;
        } else {
            return false;
        }

    }

    ;

    @Override
    public void onLoadView(boolean result) {
        // Offline or after a failed request only a toast is shown, and the rows already listed
        // stay.
        if (NetUtils.checkNetworkConnection(context)) {
            if (listPL == null) {
                StringUtils.makeText(context, context.getResources().getString(R.string.error));
            } else if (listPL != null && listPL.size() == 0) {
                StringUtils.makeText(context, context.getResources().getString(R.string.no_more_data));
            } else {
                list.addAll(listPL);
                adapter.notify(list);
            }
        } else {
            StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
        }
    }

}
