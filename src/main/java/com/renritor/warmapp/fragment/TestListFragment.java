/*
 * Shows a paged list of tests in a pull-to-refresh list and opens a tapped test in a web view
 * screen. Each refresh or load has two steps. First onRefresh or onLoad fetches one page of count
 * rows into testListPL and reports whether a list came back. Then onRefreshView or onLoadView
 * reads testListPL to replace or extend testList, the list behind the adapter, or shows the empty
 * panel or a toast. Opening a test goes through the static goToTest, which checks login, a stored
 * token and an alias in turn.
 */
package com.renritor.warmapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.TestWebviewActivity;
import com.renritor.warmapp.adapter.TestListAdapter;
import com.renritor.warmapp.dialog.TestNeedKnowDialog;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestListFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private Context context;
    private LinearLayout helpLL;

    private PullToRefreshListView testPullListView;
    private ListView testListView;
    /**
     * The field is never reassigned; rows change in place with clear and addAll, and the adapter
     * is then told to redraw.
     */
    private List<TestD> testList = new ArrayList<>();
    private TestListAdapter testAdapter;
    /**
     * Page from the latest fetch; null means the web call gave nothing back, which the view
     * callbacks show as an error.
     */
    private List<TestD> testListPL;
    private LinearLayout noDateLL;
    private TextView noDateText;
    /**
     * Number of the last page held; starts at 1 and goes back to 1 on each refresh.
     */
    private int testCurrentPage = 1;
    private int count = 20;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.test_list, null, false);
        helpLL = (LinearLayout) view.findViewById(R.id.help_ll);
        testPullListView = (PullToRefreshListView) view.findViewById(R.id.test_list_view);
        noDateLL = (LinearLayout) view.findViewById(R.id.no_data_ll);
        noDateText = (TextView) view.findViewById(R.id.no_date_text);
        helpLL.setOnClickListener(this);
        // The adapter and item clicks go on the inner ListView, while refresh and load events come
        // from the wrapper.
        testListView = testPullListView.getRefreshableView();
        testPullListView.setOnRefreshListener(this);
        testAdapter = new TestListAdapter(context, testList);
        testListView.setAdapter(testAdapter);

        testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtils.isLoginToLogin(context)) {
                    TestD item = (TestD) parent.getItemAtPosition(position);
                    // A null item shows a toast instead of opening a test.
                    if (item == null) {
                        Toast.makeText(context, "未能获取到 测评题目 信息!", Toast.LENGTH_SHORT).show();
                    } else {
                        zhugeClickTestList(item);
                        goToTest(item);
                    }
                }
            }
        });
        // Starts the first refresh as soon as the view exists, so the list fills without a pull.
        testPullListView.setRefreshing(false);
        return view;
    }

    /**
     * Brings the list back to page one from outside by setting the wrapper's mode and starting a
     * refresh, then jumps to the first row if any rows are on screen; both null checks let it be
     * called before onCreateView has run.
     */
    public void refreshData() {
        if (testPullListView != null) {
            testPullListView.setCurrentMode(1);
            testPullListView.setRefreshing(false);
        }
        if (testListView != null && testListView.getChildCount() != 0) {
            testListView.setSelection(0);
        }
    }

    /**
     * Sends a testListClick event with the test's title and type; a JSONException is only printed,
     * so the caller still opens the test.
     */
    private void zhugeClickTestList(TestD testListD) {
        try {
            JSONObject prop = new JSONObject();
            prop.put("测评名称", testListD.getTitle());
            prop.put("类型", testListD.getType());
            AppUtils.zhugeCount("testListClick", prop);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goToTest(TestD testListD) {
        goToTest(testListD.getId(), context);
    }

    /**
     * Opens the test page for id only when login passes, a non-empty token is stored and an alias
     * is set; a missing token shows a long toast, and a missing alias sends the user to set one
     * instead.
     */
    public static void goToTest(int id, Context context) {
        if (AppUtils.isLoginToLogin(context)) {
            Intent intent = new Intent(context, TestWebviewActivity.class);
            intent.putExtra("title", context.getResources().getString(R.string.test_list));
            String token = FileUtils.getMessage(WarmApplication.spf1, Constant.token);
            if (!StringUtils.isNotNull(token)) {
                Toast.makeText(context, "未获取到登录状态,请您尝试重新登录或退出APP重新进入,并重试", Toast.LENGTH_LONG).show();
            } else {
                if (!AppUtils.isHaveAlias()) {
                    AppUtils.goToSetAlias(context);
                } else {
                    // The token follows the id after an ampersand: for id 7 the URL is
                    // Constant.testStart, then 7&, then the token.
                    intent.putExtra("url", Constant.testStart + id + "&" + FileUtils.getMessage(WarmApplication.spf1, Constant.token));
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                break;
            case R.id.help_ll:
                new TestNeedKnowDialog(context, R.style.shareDialog).show();
                break;
        }
    }

    /**
     * Fetches page 1 and reports whether a list came back; offline it returns false and leaves
     * testListPL unchanged, and onRefreshView checks the network again itself.
     */
    @Override
    public boolean onRefresh() {
        if (NetUtils.checkNetworkConnection(context)) {
            testCurrentPage = 1;
            testListPL = WarmApplication.webInterface.getTestList(testCurrentPage, count);
            if (testListPL != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onRefreshView(boolean isSuccess) {
        if (NetUtils.checkNetworkConnection(context)) {
            if (testListPL == null) {
                noDateLL.setVisibility(View.VISIBLE);
                testPullListView.setVisibility(View.GONE);
                noDateText.setText(context.getResources().getString(R.string.error));
            } else if (testListPL.size() == 0){
                noDateLL.setVisibility(View.VISIBLE);
                testPullListView.setVisibility(View.GONE);
                noDateText.setText(context.getResources().getString(R.string.no_data));
            } else {
                noDateLL.setVisibility(View.GONE);
                testPullListView.setVisibility(View.VISIBLE);

                testList.clear();
                testList.addAll(testListPL);
                testAdapter.notifyDataSetChanged();
            }
        } else {
            if (testList.size() == 0) {
                noDateLL.setVisibility(View.VISIBLE);
                testPullListView.setVisibility(View.GONE);
                noDateText.setText(context.getResources().getString(R.string.no_net));
            } else {
                StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
            }
        }
    }

    @Override
    public boolean onLoad() {
        if (NetUtils.checkNetworkConnection(context)) {
            testCurrentPage++;
            testListPL = WarmApplication.webInterface.getTestList(testCurrentPage, count);
            if (testListPL != null) {
                return true;
            } else {
                testCurrentPage--;
                return false;
            }
        }
        return false;
    }

    @Override
    public void onLoadView(boolean isSuccess) {
        if (NetUtils.checkNetworkConnection(context)) {
            if (testListPL == null) {
                StringUtils.makeText(context, context.getResources().getString(R.string.error));
            } else if (testListPL.size() != 0) {
                testList.addAll(testListPL);
                testAdapter.notify(testList);
            } else {
                StringUtils.makeText(context, context.getResources().getString(R.string.no_more_data));
            }
        } else {
            StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
        }
    }

    /**
     * Starts a refresh each time the fragment resumes, including right after onCreateView; the
     * analytics session opened here is closed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        if (testPullListView != null) {
            testPullListView.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    /**
     * Runs getTestDetail for one test id on its own thread; the returned detail is not kept.
     */
    class myThread extends Thread{

        private int id;

        public myThread(int id){
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            WarmApplication.webInterface.getTestDetail(id);
        }
    }
}
