/*
 * Fetches the list for userName on a worker thread and shows it in a popup anchored to a view.
 * show starts the thread, and the runnable stores the result in the shared list field. It then
 * posts message 1, or 200 when there is no network. The handler reports an error for a null list;
 * otherwise it pads the list and opens the popup, which init builds once in the constructor.
 */
package com.renritor.warmapp.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.LiveNuanXinQiangAdapter;
import com.renritor.warmapp.entity.httpEntity.UserNuanPoint;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.List;

/**
 * 暖心墙点击头像展示墙上业主列表
 */
public class LiveNuanXinQiangControl {

	private Context context;
	private View view;
	private String userName;
	private PopupWindow nuanXinQiangPop;
	private ListView listView;
	private List<UserNuanPoint> list;
	private LiveNuanXinQiangAdapter adapter;

	/**
	 * Message code for a finished fetch; the no-network case uses 200 directly.
	 */
	private final int getNuanXinQiangSuccess = 1;

	public LiveNuanXinQiangControl(Context context, View view, String userName) {
		this.context = context;
		this.view = view;
		this.userName = userName;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		double width = SystemUtils.getWidthAndHeight(context).get(0);
		double height = SystemUtils.getWidthAndHeight(context).get(1);

		View liveNuanXinQiangPopView = LayoutInflater.from(context).inflate(
				R.layout.live_nuanxinqiang_pop, null);

		nuanXinQiangPop = new PopupWindow(liveNuanXinQiangPopView,
				(int) (width * 0.9), (int) (height * 0.5), true);
		nuanXinQiangPop.setOutsideTouchable(true);
		nuanXinQiangPop.setBackgroundDrawable(new ColorDrawable(0));

		listView = (ListView) liveNuanXinQiangPopView
				.findViewById(R.id.list_view);
	}

	/**
	 * Runs on the constructing thread's Looper. The worker thread writes list before sending the
	 * message, and the value is read here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getNuanXinQiangSuccess:
				if (list != null) {
					initData();
				} else {
					StringUtils.makeText(context, context.getResources()
							.getString(R.string.error));
				}
				break;
			// 无网络
			case 200:
				StringUtils.makeText(context,
						context.getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 填充空行
		switch (list.size()) {
		// Pads the list to at least three rows with zero-valued placeholder entries: an empty list
		// gets three, one entry gets two, two entries get one, and three or more are left alone.
		// The fetched list is changed in place, so it must support add.
		case 0:
			// 没有数据的情况
			list.add(new UserNuanPoint(context.getResources().getString(
					R.string.nuanxinqiang_no_alias), 0.0));
			list.add(new UserNuanPoint(context.getResources().getString(
					R.string.nuanxinqiang_no_alias), 0.0));
			list.add(new UserNuanPoint(context.getResources().getString(
					R.string.nuanxinqiang_no_alias), 0.0));
			break;
		case 1:
			// 一条数据的情况
			list.add(new UserNuanPoint(context.getResources().getString(
					R.string.nuanxinqiang_no_alias), 0.0));
			list.add(new UserNuanPoint(context.getResources().getString(
					R.string.nuanxinqiang_no_alias), 0.0));
			break;
		case 2:
			// 两条数据的情况
			list.add(new UserNuanPoint(context.getResources().getString(
					R.string.nuanxinqiang_no_alias), 0.0));
			break;
		default:
			break;
		}
		// A new adapter is created for every completed fetch, so the popup shows the latest
		// result.
		adapter = new LiveNuanXinQiangAdapter(context, list);
		listView.setAdapter(adapter);

		int xoff = (SystemUtils.getWidthAndHeight(context).get(0) - nuanXinQiangPop
				.getWidth()) / 3;
		// 以viewToAnchor的左下角为基点进行偏移
		nuanXinQiangPop.showAsDropDown(view, xoff, 0);
	}

	Runnable getNuanXinQiangRunnable = new Runnable() {

		@Override
		public void run() {
			// Each call to show makes a fresh request; nothing is cached between calls.
			if (NetUtils.checkNetworkConnection(context)) {
				list = WarmApplication.webInterface
						.getNuanXinQiangList(userName);
				handler.sendEmptyMessage(getNuanXinQiangSuccess);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	/**
	 * 显示
	 */
	public void show() {
		// Every call starts its own thread, and every fetch that returns a non-null list opens the
		// popup.
		new Thread(getNuanXinQiangRunnable).start();
	}

}
