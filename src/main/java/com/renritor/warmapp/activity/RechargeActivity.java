/*
 * Shows the user's coin balance and a fixed list of top-up packages, and turns a tapped package
 * into a payment order. A tap records the position and starts a worker thread
 * (createRechargeOrder) that asks WarmApplication.webInterface for a ServiceOrder. The handler
 * then opens PaymentActivity with that order for a result. Balance refreshes run the
 * updateNuanxinbiList thread on every onResume, after a RESULT_OK payment, and on Reload. The
 * worker threads fill the fields so, currentNuanxinbiCount and currentSelect and report through
 * handler messages, and the handler dismisses the progress dialog on each message before updating
 * the views.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.RechargeAdapter;
import com.renritor.warmapp.adapter.RechargeAdapter.RechargeData;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends Activity {

	private LinearLayout back_ll, llTitleText, share_LL;
	private ListView lvRecharge;
	private TextView center_title, tvTitleView, tvBiRemainder, tvNoData;
	private LinearLayout llNoData;
	private Button btnReload;

	private RechargeAdapter adapter;
	private List<RechargeData> list = new ArrayList<RechargeData>();
	private CustomProgressDialog progressDialog;
	private ServiceOrder so;
	/**
	 * Position of the last tapped package, or -1 before any tap; createRechargeOrder and the
	 * CREATE_ORDER_SUCCESS branch both use it to index list.
	 */
	private int currentSelect = -1;
	/**
	 * Balance from the last successful fetch, or -1 until one arrives; shown as text by the
	 * UPDATE_RECHARGE_LIST branch.
	 */
	private int currentNuanxinbiCount = -1;

	/**
	 * Message codes sent from the worker threads; each one selects a branch in handler.
	 */
	private final static int UPDATE_RECHARGE_LIST = 1;
	/** 充值代码成功 */
	private final static int CREATE_ORDER_SUCCESS = 2;
	private final static int NO_DATE_RESULT = 3;
	private final static int NO_NET_ERROR = 200;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_recharge);
		initListData();
		initView();
	}

	private void initListData() {
		// Five fixed packages, with no server call; a tapped list position indexes straight into
		// this list, so entry order must match row order.
		list.add(new RechargeData(1, 60, 2, 6));
		list.add(new RechargeData(2, 300, 12, 30));
		list.add(new RechargeData(3, 980, 40, 98));
		list.add(new RechargeData(4, 2980, 125, 298));
		list.add(new RechargeData(5, 5880, 288, 588));
	}

	private void initView() {
		center_title = (TextView) findViewById(R.id.center_title);
		tvTitleView = (TextView) findViewById(R.id.tvTitleView);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		share_LL = (LinearLayout) findViewById(R.id.share_LL);
		llTitleText = (LinearLayout) findViewById(R.id.llTitleText);
		tvBiRemainder = (TextView) findViewById(R.id.tvBiRemainder);

		lvRecharge = (ListView) findViewById(R.id.lvRecharge);
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		btnReload = (Button) findViewById(R.id.btnReload);

		initList();
		initTitleBar();

		tvTitleView.setOnClickListener(myClick);
		btnReload.setOnClickListener(myClick);
		back_ll.setOnClickListener(myClick);

		// Created here in onCreate, so it already exists when onResume and the click paths call
		// show().
		progressDialog = AppUtils.createDialog(this);
	}

	private void initTitleBar() {
		Resources resources = getResources();
		center_title.setText(resources.getString(R.string.recharge_my));
		tvTitleView.setText(resources.getString(R.string.recharge_record));
		llTitleText.setVisibility(View.VISIBLE);
		share_LL.setVisibility(View.GONE);
	}

	private void initList() {
		adapter = new RechargeAdapter(this, list);
		lvRecharge.setAdapter(adapter);
		lvRecharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked entry is used here only for the analytics events; the order itself
				// is built later from list.get(currentSelect).
				RechargeData rechargeData = (RechargeData) parent.getItemAtPosition(position);
				Map<String, String> value = new HashMap<String, String>();
				value.put("price", rechargeData.getAmount() + "");
				MobclickAgent.onEvent(RechargeActivity.this, "nuanxinbiBuyClick", value);

				zhuge(rechargeData.getAmount() + "");
				// Must be stored before the thread starts, because createRechargeOrder reads it on
				// the worker thread.
				currentSelect = position;
				progressDialog.show();
				// The network call runs off the main thread; its result returns only through a
				// handler message.
				new Thread(createRechargeOrder).start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK shows the toast and refreshes the balance here; other result codes leave
		// it to the next onResume.
		if (resultCode == RESULT_OK) {
			Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
			new Thread(updateNuanxinbiList).start();
			progressDialog.show();
		}
	}

	/**
	 * Wraps the amount in a one-key JSONObject for AppUtils.zhugeCount; any exception is printed
	 * and swallowed so the purchase flow still continues.
	 */
	private void zhuge(String money) {
		try {
			JSONObject prop = new JSONObject();
			prop.put("充值金额", money);
			AppUtils.zhugeCount("warmBiTopUp", prop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable createRechargeOrder = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(RechargeActivity.this)) {
				RechargeData rechargeData = list.get(currentSelect);
				// Sends the package amount in two argument positions, then the package id, then
				// nuanCount plus presentCount as the total coins.
				so = WarmApplication.webInterface.getNuanxinbiOrder(rechargeData.amount, rechargeData.amount,
						rechargeData.id, rechargeData.nuanCount + rechargeData.presentCount);
				// A null order sends NO_DATE_RESULT, so the error panel appears and
				// PaymentActivity is not opened.
				if (so != null) {
					handler.sendEmptyMessage(CREATE_ORDER_SUCCESS);
				} else {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
			} else {
				handler.sendEmptyMessage(NO_NET_ERROR);
			}
		}
	};

	/**
	 * 更新暖心币列表
	 */
	private Runnable updateNuanxinbiList = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(RechargeActivity.this)) {
				Map<String, Object> map = WarmApplication.webInterface.getMyNuanxinbiCount();
				if (map != null) {
					// The value under "count" is cast to Integer and unboxed; a null map leaves
					// the previous count in place.
					currentNuanxinbiCount = (Integer) map.get("count");
				}
				// Success needs a non-null map; otherwise the same NO_DATE_RESULT error panel as a
				// failed order appears.
				if (list != null && map != null) {
					handler.sendEmptyMessage(UPDATE_RECHARGE_LIST);
				} else {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
			} else {
				handler.sendEmptyMessage(NO_NET_ERROR);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message code, so each outcome closes the spinner; the
			// isFinishing check keeps it from dismissing on an activity that is closing.
			if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case UPDATE_RECHARGE_LIST:
				llNoData.setVisibility(View.GONE);
				tvBiRemainder.setText(currentNuanxinbiCount + "");
				break;
			case CREATE_ORDER_SUCCESS:
				Intent intent = new Intent(RechargeActivity.this, PaymentActivity.class);
				Bundle bundle = new Bundle();
				// PaymentActivity reads the order under "so", a fixed status of 2, and the chosen
				// package under "nuanxinbi".
				bundle.putSerializable("so", so);
				bundle.putSerializable("status", 2);
				// The cast requires RechargeData to be Serializable; currentSelect still holds the
				// tapped position.
				bundle.putSerializable("nuanxinbi", (Serializable) list.get(currentSelect));
				intent.putExtra("bundle", bundle);
				// The request code 1 is not checked; onActivityResult looks only at resultCode.
				startActivityForResult(intent, 1);
				break;
			case NO_DATE_RESULT:
				llNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.error));
				break;
			case NO_NET_ERROR:
				llNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				RechargeActivity.this.finish();
				break;
			case R.id.tvTitleView:
				Intent intent = new Intent(RechargeActivity.this, RechargeRecordActivity.class);
				startActivity(intent);
				break;
			case R.id.btnReload:
				// Reload does not show the progress dialog, and the handler dismisses it only when
				// it is showing.
				new Thread(updateNuanxinbiList).start();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs each time the screen returns to the foreground, including back from PaymentActivity
		// or RechargeRecordActivity.
		new Thread(updateNuanxinbiList).start();
		progressDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
