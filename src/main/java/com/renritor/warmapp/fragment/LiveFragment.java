/*
 * Shows a pull-to-refresh list of live items with an auto-scrolling banner pager as its header.
 * Pulling down resets to page 1 and fetches both the list and the banners, and pulling up requests
 * the next page and appends it. The fetch methods store their results in fields and post message
 * codes to the handler, which switches between the list and an empty/error panel. onResume reloads
 * when a banner has expired and rereads the consultant flag passed to the adapter, and onPause
 * stops the pager timer started in onResume.
 */
package com.renritor.warmapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.BannerDetailActivity;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.adapter.LiveHomeAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.httpEntity.Banner;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.wight.TimerPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 直播
 */
public class LiveFragment extends Fragment {

    /**
     * Message codes for the handler; the no-network case uses the literal 200 rather than a named
     * constant.
     */
    private final static int UPDATE_BANNER_LIST = 1;
    private final static int UPDATE_LIVE_LIST = 2;
    private final static int NO_DATA_RESULT = 3;
    private final static int NO_MORE_DATA = 4;

    private PullToRefreshListView lvPullRefreshLiveList;
    private TimerPager tpBannerTimerPager;
    private LiveHomeAdapter adapter;
    private LinearLayout llNoData;
    private TextView tvNoData;
    private Button btnReload;

    private Context context;

    /**
     * Latest banners from getBanner, read by position when a banner is clicked and scanned for
     * expiry in onResume.
     */
    private List<Banner> bannerList;

    /**
     * Live items accumulated across pages: replaced on refresh, appended on load-more.
     */
    private List<Live> liveDataList;

    private CustomProgressDialog progressDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_BANNER_LIST://刷新图片
                    // A banner update only restores the list when the empty panel is hidden, so
                    // banners arriving after a failed list load leave the error message showing.
                    if (llNoData.getVisibility() != View.VISIBLE) {
                        lvPullRefreshLiveList.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                    }
                        // The click listener reads bannerList when clicked, so the position is
                        // resolved against whatever list is current then.
                        tpBannerTimerPager.setImageList(bannerList,new TimerPager.OnBannerClickListener() {
                            @Override
                            public void onClick(int position) {
                                Banner banner = bannerList.get(position) ;
                                bannerClick(banner);
                            }
                        });
                    break;
                case UPDATE_LIVE_LIST:
                    lvPullRefreshLiveList.setVisibility(View.VISIBLE);
                    llNoData.setVisibility(View.GONE);
                    // The first update creates the adapter with type 1 and attaches it to the
                    // inner ListView; later updates pass the whole list plus the consultant flag
                    // read in onResume.
                    if (adapter == null) {
                        adapter = new LiveHomeAdapter(context,liveDataList,1);
                        liveList.setAdapter(adapter);
                    } else {
                        adapter.setList(liveDataList,isContant);
                    }
                    break;
                case NO_DATA_RESULT:
                    lvPullRefreshLiveList.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText(getString(R.string.error));
                    break;
                // 200 means no network connection, posted by both fetch methods.
                case 200:
                    lvPullRefreshLiveList.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText(getString(R.string.no_net));
                    break;
                case NO_MORE_DATA:
                    Toast.makeText(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One-based number of the last page requested; onLoad advances it before fetching and
     * getLiveList steps it back when that page cannot be used.
     */
    private int pageNum = 1;
    private int pageSize = 10; //每页多少条数据

    private ListView liveList;
    private View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReload:
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View mainView = inflater.inflate(R.layout.fragment_live, null, false);
        lvPullRefreshLiveList = (PullToRefreshListView) mainView.findViewById(R.id.lvPullRefreshLiveList);
        // The banner pager lives in a header view of the inner ListView, so it scrolls with the
        // items.
        View viewHead=inflater.inflate(R.layout.item_live_pager,null,false);
        tpBannerTimerPager=(TimerPager)viewHead.findViewById(R.id.tpBannerTimerPager);
        llNoData = (LinearLayout) mainView.findViewById(R.id.llNoData);
        tvNoData = (TextView) mainView.findViewById(R.id.tvNoData);
        btnReload = (Button) mainView.findViewById(R.id.btnReload);
        progressDialog = AppUtils.createDialog(context);

        liveList = lvPullRefreshLiveList.getRefreshableView();
        liveList.addHeaderView(viewHead);

        btnReload.setOnClickListener(myClick);
        // Refresh resets to page 1 and refetches the list and banners; load-more only fetches the
        // next page of the list.
        lvPullRefreshLiveList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public boolean onRefresh() {
                pageNum = 1;
                getLiveList(false);
                getBanner();
                return true;
            }

            @Override
            public boolean onLoad() {
                pageNum++;
                getLiveList(true);
                return false;
            }

            @Override
            public void onRefreshView(boolean isLoadding) {

            }

            @Override
            public void onLoadView(boolean isLoadding) {

            }
        });
        // Loading is driven through the refresh control: initData sets its mode and refreshing
        // state instead of calling the fetch methods itself.
        initData();

        return mainView;
    }

    /**
     * 点击访问图片
     *
     * @param banner
     */
    private void bannerClick(Banner banner) {
        if (banner != null) {
            // The tracking event is sent before the banner type decides what opens.
            zhugeBannerClick(banner.getId());
        }
        //zbanner 直播 pbanner 图片
        if (banner.getBannerType().equals("zbanner")) {
            adapter.getLivePreview(banner.getLiveId());
        } else if (banner.getBannerType().equals("pbanner")) {
            Intent intent = new Intent(context, BannerDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("banner", banner);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }

    }

    /**
     * 将数据到给诸葛
     */
    private void zhugeBannerClick(int bannerId) {
        // Any failure building the JSON or sending the count is caught and printed, so tracking
        // cannot interrupt the click handling.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", bannerId);
            AppUtils.zhugeCount("liveBannerDetailClick", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null and child-count checks let this run before the views exist or while the list is empty;
     * otherwise it also scrolls back to the first row.
     */
    public void initData() {
        if (lvPullRefreshLiveList != null) {
            lvPullRefreshLiveList.setCurrentMode(1);
            lvPullRefreshLiveList.setRefreshing(false);
        }
        if (liveList != null && liveList.getChildCount() != 0) {
            liveList.setSelection(0);
        }
    }

    /**
     * Returns true when logged in; otherwise opens the login screen and returns false.
     */
    private boolean isLogin() {
        boolean flag = false;
        if (AppUtils.isLogin()) {
            flag = true;
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
        return flag;
    }

    /**
     * 获取图片
     */
    private void getBanner() {
        // With no connection the no-network panel is shown; a null banner result shows the error
        // panel only when no live data has been loaded, so a loaded list stays visible.
        if (NetUtils.checkNetworkConnection(context)) {
            bannerList = WarmApplication.webInterface.getLiveBanner();

            if (bannerList != null) {
                handler.sendEmptyMessage(UPDATE_BANNER_LIST);
            } else if (liveDataList == null) {
                handler.sendEmptyMessage(NO_DATA_RESULT);
            }
        } else {
            handler.sendEmptyMessage(200);
        }
    }

    private boolean isContant;

    /**
     * Example: onLoad moves pageNum from 1 to 2; if page 2 returns null, pageNum goes back to 1 so
     * the next pull-up asks for page 2 again. An empty page still posts a list update and then the
     * no-more-data toast, without stepping the page back.
     */
    private void getLiveList(boolean isLoadMore) {
        if (NetUtils.checkNetworkConnection(context)) {
            List<Live> liveDataListTmp = WarmApplication.webInterface.getIndexLive(pageNum,pageSize);
            if (liveDataListTmp != null) {
                if (isLoadMore) {
                    if (liveDataList != null) {
                        liveDataList.addAll(liveDataListTmp);
                    } else {
                        // Load-more with no first page loaded discards the fetched items and keeps
                        // the page number unchanged.
                        pageNum--;
                    }
                } else {
                    liveDataList = liveDataListTmp;
                }
                handler.sendEmptyMessage(UPDATE_LIVE_LIST);
                if (liveDataListTmp.size() == 0) {
                    handler.sendEmptyMessage(NO_MORE_DATA);
                }
            } else {
                // A failed first page shows the error panel, while a failed load-more keeps the
                // current list.
                if (!isLoadMore) {
                    handler.sendEmptyMessage(NO_DATA_RESULT);
                } else {
                    pageNum--;
                }
            }
        } else {
            handler.sendEmptyMessage(200);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 有过期的banner时重新加载
        if (bannerList != null && bannerList.size() != 0) {
            for (Banner banner : bannerList) {
                if (banner.getBannerEndTime()!=null && banner.getBannerEndTime().getTime() < System.currentTimeMillis()) {
                    initData();
                    break;
                }
            }
        }
        // Paired with stopTimer in onPause so the pager only auto-scrolls while the fragment is
        // resumed.
        tpBannerTimerPager.startTimer();

        // The flag is stored as a string; only exactly "true" sets it, and any other value,
        // including null, clears it.
        String isConsultant =  FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant);
        if ("true".equals(isConsultant)){
            isContant = true;
        }else{
            isContant = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        tpBannerTimerPager.stopTimer();
    }

}
