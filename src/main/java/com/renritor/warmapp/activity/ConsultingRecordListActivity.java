/*
 * Shows a paged, pull-to-refresh list of consulting records and opens the right follow-up screen
 * when one is tapped. A stored flag decides at creation whether the user is a consultant, and that
 * choice sets both the adapter mode and the server query. Pull-to-refresh and load-more go through
 * onRefresh or onLoad, which fetch a page into the shared field listPL. onRefreshView or
 * onLoadView then apply that page to the adapter's backing list. A tap starts a background thread
 * that posts its result to handler2. The handler routes to the chat screen, a face-to-face web
 * page or, after a second order lookup, the payment screen. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, trigger a list reload or a row redraw.
 */
package com.renritor.warmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ConsultingServiceAdapter;
import com.renritor.warmapp.dialog.ConsultingNeedKnowDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.tencentim.activity.ConsultingImActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询纪录列表表页
 */
@SuppressLint("HandlerLeak")
public class ConsultingRecordListActivity extends Activity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	private Context context;											// 上下文
	private LinearLayout backLL;										// 左上角Linearlayout
	private LinearLayout shareLL;										// 右上角Linearlayout
	private LinearLayout helpLL;										// 求助needKnow

	private ListView listView;											// 预约服务Listview
	private ConsultingServiceAdapter adapter;							// 预约服务适配器
	/**
	 * Backing list handed to the adapter at creation; it is only changed in place (clear, addAll),
	 * so the adapter keeps seeing the same instance and the field must not be reassigned.
	 */
	private List<ConsultingRecord> list = new ArrayList<ConsultingRecord>();// 预约服务数据源
	private boolean isConsultant = false;								// 是否是顾问进入
	/**
	 * Last page fetched by onRefresh or onLoad and read by the matching view callback: null means
	 * the request failed, an empty list means no rows.
	 */
	private List<ConsultingRecord> listPL;								// 零时数据
	private PullToRefreshListView pullListView;							// 下拉刷新Listview
	/**
	 * Page index starting at 1; onRefresh resets it, onLoad advances it and steps back if the
	 * fetch fails.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent with every list request.
	 */
	private int count = 20;
	/**
	 * Filter value passed unchanged to the list request.
	 */
	private String serviceType = "all";
	private LinearLayout noDateLL;										// 没有数据的View
	private TextView noDateText;										// 错误词句
	private TextView helpTV;											// NeedHelp
	/**
	 * Message codes for handler2; the other codes it handles, 100 (getOrderTransaction) and 200
	 * (no network), must stay distinct from these two.
	 */
	private final int getConsultingRecordDetailSuccess = 2;				// 获取详情成功
	private final int getOrderSuccess = 3;								// 获取订单信息成功
	private CustomProgressDialog progressDialog;						// 显示进度
	private TextView centerTitle;										// 标题
	private MyReceiver receiver;										// 广播监听
	private ConsultingRecordPointRReceiver pointReceiver;				// 小红点广播监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Shown by itemClick and getOrderDetail before their threads start, and dismissed by
		// handler2 in every message case.
		progressDialog = AppUtils.createDialog(context);
		setContentView(R.layout.consulting_record);

		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(R.string.my_consulting_record));
		helpLL = (LinearLayout) findViewById(R.id.help_ll);
		helpTV = (TextView) findViewById(R.id.help_tv);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_view);
		noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDateText = (TextView) findViewById(R.id.no_date_text);
		pullListView.setOnRefreshListener(this);
		// Same call onResume and MyReceiver use to reload the list, so the first page is requested
		// as the screen opens.
		pullListView.setRefreshing(false);
		listView = pullListView.getRefreshableView();

		// Only the exact stored string "true" marks a consultant; a missing or any other value
		// falls to the customer branch, which differs only in the flag.
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
			isConsultant = true;
			adapter = new ConsultingServiceAdapter(list, context, true);
			listView.setAdapter(adapter);
		} else {
			isConsultant = false;
			adapter = new ConsultingServiceAdapter(list, context, false);
			listView.setAdapter(adapter);
		}
		helpLL.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the parent adapter, so the position is resolved
				// against the rows the pull list actually shows.
				ConsultingRecord cs = (ConsultingRecord) parent.getItemAtPosition(position);
				itemClick(cs);
			}
		});

		// 注册广播
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.refrashConsultingImRecordList);
		context.registerReceiver(receiver, intentFilter);
		pointReceiver = new ConsultingRecordPointRReceiver();
		IntentFilter pointFilter = new IntentFilter();
		pointFilter.addAction(Constant.consultingServiceMsgCount);
		context.registerReceiver(pointReceiver, pointFilter);
		// 获取录音权限
		if (Build.VERSION.SDK_INT >= 23) {
			String[] mPermissionList = new String[] { Manifest.permission.RECORD_AUDIO };
			for (String str : mPermissionList) {
				int permission = checkSelfPermission(str);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					// The whole array is requested with request code AUDIO, which
					// onRequestPermissionsResult checks for.
					requestPermissions(mPermissionList, AUDIO);
				}
			}
		}
	}

	private static final int AUDIO = 0x0101;

	/**
	 * 权限监听结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the AUDIO request code is handled. A denied RECORD_AUDIO shows a warning toast, and
		// any other returned permission is passed to the superclass.
		switch (requestCode) {
		case AUDIO:
			for (int index = 0; index < permissions.length; index++) {
				switch (permissions[index]) {
				case Manifest.permission.RECORD_AUDIO:
					if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "禁用麦克风权限会导致无法录音请在系统中开启", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
				}
			}
			break;
		}
	}

	/**
	 * item点击后，根据状态跳转详情
	 * 
	 * @param cr
	 */
	public void itemClick(ConsultingRecord cr) {
		// Nothing happens for a null record or service. For a cancelled service no detail is
		// fetched, but the unread count below is still reset.
		if (cr != null && cr.getService() != null) {
			// 服务没有取消
			if (!Constant.consultingCancel.equals(cr.getService().getState())) {
				progressDialog.show();
				getConsultingRecordThread cs = new getConsultingRecordThread(cr.getService().getId());
				cs.start();
			}
			// whoId is the other party: the customer when a consultant views the list, the
			// provider otherwise. Storing "0" under messageCount + whoId clears that
			// conversation's unread count.
			String whoId;
			if (isConsultant) {
				whoId = cr.getService().getCustomerName();
			} else {
				whoId = cr.getService().getProviderName();
			}
			FileUtils.addMessage(WarmApplication.imMsgSpf, Constant.messageCount + whoId, "0");
		}
	}

	// ui点击事件
	@Override
	public void onClick(View v) {
		// Back closes the screen, and the help area opens the need-to-know dialog.
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.help_ll:
			ConsultingNeedKnowDialog needKnowDialog = new ConsultingNeedKnowDialog(context, R.style.shareDialog, false);
			needKnowDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 判断IM发送信息后列表是否刷新
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isRefrashConsultantRecordList))) {
			FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashConsultantRecordList, "");
			pullListView.setRefreshing(false);
		} else if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isRefrashConsultantRecordConsult))) {
			FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashConsultantRecordConsult, "");
			pullListView.setRefreshing(false);
		}
		// Redraws the existing rows on every resume, even when no reload was started.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate; unregisterReceiver throws on a receiver that
		// was never registered.
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
		}
		if (pointReceiver != null && context != null) {
			context.unregisterReceiver(pointReceiver);
		}
	}

	/**
	 * 获取详情成功
	 */
	private void getConsultingRecordDetailSuccess(ConsultingRecord cr) {
		// For a consultant, a commented service that is not "f2f" always goes to chat. Otherwise a
		// service that is not cancelled goes to chat for "im", "voice" or "mix" and to the web
		// page for "f2f"; any other type does nothing. For a customer, a submitted (unpaid)
		// service first fetches its order for payment. A cancelled service opens nothing in either
		// case.
		if (cr.getService() != null) {
			// 顾问查看已评价的非面对面服务，进入聊天界面
			if (isConsultant) {
				if (!"f2f".equals(cr.getService().getType()) && Constant.consultingCommented.equals(cr.getService().getState())) {
					goToImActivity(cr.getService());
				} else {
					// 服务没有取消
					if (!Constant.consultingCancel.equals(cr.getService().getState())) {
						// 判断电话还是IM
						if ("im".equals(cr.getService().getType())) {
							goToImActivity(cr.getService());
						} else if ("voice".equals(cr.getService().getType())) {
							goToImActivity(cr.getService());
						} else if ("f2f".equals(cr.getService().getType())) {
							goToF2FDetailActivity(cr.getService());
						} else if ("mix".equals(cr.getService().getType())) {
							goToImActivity(cr.getService());
						}
					}
				}
			} else {
				// 判断是否付款，如果没有付款跳转付款页面
				if (Constant.consultingSubmitted.equals(cr.getService().getState())) {
					getOrderDetail(cr.getService());
					// 服务没有取消
				} else if (!Constant.consultingCancel.equals(cr.getService().getState())) {
					if ("im".equals(cr.getService().getType())) {
						goToImActivity(cr.getService());
					} else if ("voice".equals(cr.getService().getType())) {
						goToImActivity(cr.getService());
					} else if ("f2f".equals(cr.getService().getType())) {
						goToF2FDetailActivity(cr.getService());
					} else if ("mix".equals(cr.getService().getType())) {
						goToImActivity(cr.getService());
					}
				}
			}
		}
	}

	/**
	 * 跳转到IM界面
	 */
	public void goToImActivity(ConsultingService cs) {
		WLOG.d("跳转到聊天界面");
		goToTencentImActivity(cs, this, isConsultant);
	}

	/**
	 * 跳转至腾讯Im聊天页面
	 */
	public static void goToTencentImActivity(ConsultingService cs, Activity context, boolean isConsultant, String doOpen) {
		// Static so other screens can open the chat too. toUsername is the provider for a customer
		// and the customer for a consultant, and "doOpen" is added only when given.
		Intent intent = new Intent(context, ConsultingImActivity.class);
		intent.putExtra("cs", cs);
		intent.putExtra("isConsultant", isConsultant);
		if (doOpen != null) {
			intent.putExtra("doOpen", doOpen);
		}
		intent.putExtra("toUsername", !isConsultant ? cs.getProviderName() : cs.getCustomerName());
		context.startActivity(intent);
	}
	
	public static void goToTencentImActivity(ConsultingService cs, Activity context, boolean isConsultant) {
		// Overload without doOpen, so no "doOpen" extra is put.
		goToTencentImActivity(cs, context, isConsultant, null);
	}

	/**
	 * 跳转面对面详情
	 */
	private void goToF2FDetailActivity(ConsultingService cs) {
		// The flag is read again from stored settings rather than from isConsultant. For id 42 and
		// a consultant, the url is Constant.f2fDetail + "42&isConsultant=true".
		Intent it = new Intent(context, WebviewActivity.class);
		String isConsultantStr;
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
			isConsultantStr = "true";
		} else {
			isConsultantStr = "false";
		}
		it.putExtra("url", Constant.f2fDetail + cs.getId() + "&" + "isConsultant=" + isConsultantStr);
		it.putExtra("title", "面对面咨询");
		startActivity(it);
	}

	/**
	 * 跳转到评价页面
	 */
	private void goToEvaluateDetailActivity(ConsultingService cs) {
		Intent intent = new Intent(context, EvaluateDetailActivity.class);
		intent.putExtra("serviceType", "consulting");
		Bundle bundle = new Bundle();
		bundle.putSerializable("cs", cs);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	/**
	 * Code sent when the order lookup returns null; handler2 shows the generic error.
	 */
	private final int getOrderTransaction = 100;

	/**
	 * 查看付款详情
	 */
	private void getOrderDetail(ConsultingService cs) {
		// The order is fetched off the main thread; handler2 dismisses the dialog when the result
		// arrives.
		progressDialog.show();
		getOrderThread st = new getOrderThread(cs);
		st.start();
	}

	/**
	 * 跳转到付款页面
	 */
	private void goToPayActivity(ServiceOrder so, ConsultingService cs) {
		Intent intent = new Intent(context, PaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cs", cs);
		bundle.putSerializable("so", so);
		// Only "f2f" (3) and "mix" (6) get a "status" entry; other types reach PaymentActivity
		// without one.
		if ("f2f".equals(cs.getType())) {
			bundle.putSerializable("status", 3);
		} else if ("mix".equals(cs.getType())) {
			bundle.putSerializable("status", 6);
		}
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	/**
	 * Looks up the service order for an unpaid service. It posts getOrderSuccess with a map
	 * holding "so" and "cs", code 100 when the order is null, or 200 when there is no network.
	 */
	class getOrderThread extends Thread {
		private ConsultingService cs;

		public getOrderThread(ConsultingService cs) {
			this.cs = cs;
		}

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				ServiceOrder so = WarmApplication.webInterface.getServiceOrder(cs.getOrderId().intValue());
				if (so != null) {
					Message message = new Message();
					HashMap<String, Object> rMap = new HashMap<String, Object>();
					rMap.put("so", so);
					rMap.put("cs", cs);
					message.obj = rMap;
					message.what = getOrderSuccess;
					handler2.sendMessage(message);
				} else {
					handler2.sendEmptyMessage(getOrderTransaction);
				}
			} else {
				handler2.sendEmptyMessage(200);
			}
		}
	}

	/**
	 * 开启线程查询服务详情
	 */
	class getConsultingRecordThread extends Thread {
		private long id;

		public getConsultingRecordThread(long id) {
			this.id = id;
		}

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				ConsultingRecord consultingRecord = WarmApplication.webInterface.getConsultingRecordDetail(id);
				Message message = new Message();
				message.what = getConsultingRecordDetailSuccess;
				message.obj = consultingRecord;
				handler2.sendMessage(message);
			} else {
				handler2.sendEmptyMessage(200);
			}
		}

	}

	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity and lets
	 * the worker threads start UI work. Each case dismisses the dialog only if it is showing and
	 * the activity is not finishing, which avoids touching a dialog of a closing window.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getConsultingRecordDetailSuccess:
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				ConsultingRecord consultingRecord = (ConsultingRecord) msg.obj;
				if (consultingRecord != null) {
					getConsultingRecordDetailSuccess(consultingRecord);
				} else {
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case getOrderSuccess:
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				// The map comes from getOrderThread with keys "so" and "cs". The null check keeps
				// payment from opening with either missing.
				Map<String, Object> rMap = (Map<String, Object>) msg.obj;
				ServiceOrder so = (ServiceOrder) rMap.get("so");
				ConsultingService cs = (ConsultingService) rMap.get("cs");
				if (so != null && cs != null) {
					goToPayActivity(so, cs);
				}
				break;
			case getOrderTransaction:
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, getResources().getString(R.string.error));
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			}
		}
	};

	@Override
	public boolean onRefresh() {
		// Each refresh restarts at page 1 and stores the result in listPL for onRefreshView. It
		// returns false both when offline and when the request fails.
		if (NetUtils.checkNetworkConnection(context)) {
			currentPage = 1;
			listPL = WarmApplication.webInterface.getConsultingRecordList(currentPage, count, isConsultant, serviceType);
			if (listPL != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onRefreshView(boolean b) {
		// Network is checked again here: a null page shows the error view, and an empty page shows
		// the empty-list text. Otherwise the rows are replaced with the new page. Offline, an
		// empty list shows the no-network view, while existing rows stay and only a toast is
		// shown.
		if (NetUtils.checkNetworkConnection(context)) {
			if (listPL == null) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.error));
			} else if (listPL.size() == 0) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.forum_list_null));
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
		if (NetUtils.checkNetworkConnection(context)) {
			// Example: a failed load of page 3 steps currentPage back to 2, so the next load asks
			// for page 3 again.
			currentPage++;
			listPL = WarmApplication.webInterface.getConsultingRecordList(currentPage, count, isConsultant, serviceType);
			if (listPL != null) {
				return true;
			} else {
				currentPage--;
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onLoadView(boolean b) {
		// A non-empty page is appended after the current rows. An empty page means the end was
		// reached and shows "no more data", and a null page shows the generic error.
		if (NetUtils.checkNetworkConnection(context)) {
			if (listPL == null) {
				StringUtils.makeText(context, context.getResources().getString(R.string.error));
			} else {
				if (listPL.size() != 0) {
					list.addAll(listPL);
					adapter.notify(list);
				} else {
					StringUtils.makeText(context, context.getResources().getString(R.string.no_more_data));
				}
			}
		} else {
			StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
		}
	}

	/**
	 * 刷新顾问IM列表广播
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only while the list itself is visible; when the empty-data view is showing,
			// the broadcast is ignored.
			if (intent.getAction().equals(Constant.refrashConsultingImRecordList)) {
				if (pullListView != null && pullListView.getVisibility() == View.VISIBLE && listView != null) {
					if (!listView.isStackFromBottom()) {
						listView.setStackFromBottom(true);
					}
					listView.setStackFromBottom(false);
					pullListView.setCurrentMode(1);
					pullListView.setRefreshing(false);
				}
			}
		}
	}

	/**
	 * 刷新顾问小红点
	 */
	private class ConsultingRecordPointRReceiver extends BroadcastReceiver {
		/**
		 * Redraws the rows when a message-count broadcast arrives, so each row is bound again with
		 * the current counts.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			WLOG.d("收到广播");
			adapter.notifyDataSetChanged();
		}
	}
}
