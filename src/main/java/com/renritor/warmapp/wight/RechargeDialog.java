/*
 * Shows a full-width recharge dialog listing two payment methods through RechargePayAdapter. show
 * stores the price and result listener and displays the amount. The adapter callback records the
 * chosen row, and the pay button passes that row and the price to goToPay, which starts an order
 * call on a new thread and reports success to the listener at once. zhifubaoPay separately runs an
 * Alipay PayTask on its own thread and posts the result string to handler.
 */
package com.renritor.warmapp.wight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.RechargePayAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeDialog {
	private Dialog dialog;
	private RelativeLayout dialogLayout;
	private ListView lvPayList;
	private List<RechargeItem> list;
	private RechargePayAdapter adapter;
	private CustomProgressDialog progressDialog;
	private TextView tvGoPay;
	private TextView tvPayCount;
	/**
	 * Row last tapped in the adapter; it stays 0, the WeChat row, if the user taps none.
	 */
	private int currentSelect;
	private int currentPrice;
	private int currentNuanxinbiCount;
	private Context context;
	private OnPayResultListener payListener;
	public static abstract class OnPayResultListener{
		public abstract void onPaySuccess(int price, int selectId);
		public abstract void onPayFail(int price, int selectId);
	}
	/**
	 * list is created before initView because initList fills it there and the adapter receives the
	 * same list.
	 */
	public RechargeDialog(Context context) {
		this.list = new ArrayList<>();
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		progressDialog = AppUtils.createDialog(context);
		dialog = new Dialog(context, R.style.Theme_Dialog);
		dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_recharge, null);
		lvPayList = (ListView) dialogLayout.findViewById(R.id.lvPayList);
		tvGoPay = (TextView) dialogLayout.findViewById(R.id.tvGoPay);
		tvPayCount = (TextView) dialogLayout.findViewById(R.id.tvPayCount);
		Window window = dialog.getWindow();
		// Clearing decor padding and setting MATCH_PARENT width let the dialog span the screen
		// width; height wraps the content.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		initList();
		adapter = new RechargePayAdapter(context, list, new RechargePayAdapter.PayListSelectListener() {
			@Override
			public void onClick(int position) {
				WLOG.d("itemClick position:" + position);
				currentSelect = position;
			}
		});
		lvPayList.setAdapter(adapter);
		tvGoPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToPay(currentSelect, currentPrice);
			}
		});
		dialog.setContentView(dialogLayout);
	}

	/**
	 * payListener must already be set by show, or the last line throws. With price 30 and select
	 * 1, getNuanxinbiOrder(30, 30, 0, 30) runs on a new thread and onPaySuccess(30, 1) is called
	 * right away, without waiting for that thread.
	 */
	private void goToPay(final int select, final int price) {
		WLOG.d("current select:" + select + ",price:" + price);
		new Thread() {
			@Override
			public void run() {
				WarmApplication.webInterface.getNuanxinbiOrder(price, price, 0, price);
			}
		}.start();
		payListener.onPaySuccess(price, select);
	}

	/**
	 * The order here fixes the row indexes: 0 is WeChat and 1 is Alipay. Another call would append
	 * duplicate rows.
	 */
	public void initList() {
		list.add(new RechargeItem("微信支付", R.drawable.weixin_pay_img));
		list.add(new RechargeItem("支付宝", R.drawable.zhifubao_pay_img));
	}

	/**
	 * show(30, ...) displays "30元"; touches outside never cancel the dialog.
	 */
	public void show(int currentPrice, int currentNuanxinbiCount, OnPayResultListener listener) {
		this.currentPrice = currentPrice;
		this.payListener = listener;
		this.currentNuanxinbiCount=currentNuanxinbiCount;
		tvPayCount.setText(currentPrice + "元");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public static class RechargeItem {
		public RechargeItem(String name, int img) {
			this.name = name;
			this.imgId = img;
		}

		public String name;
		public int imgId;
		public ImageView imgPaySelect;
	}

	/**
	 * 支付宝支付业务
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created on the thread that builds the dialog, so results posted from the pay thread are
	 * handled there; SDK_PAY_FLAG messages are only logged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					WLOG.d("支付宝回调...");
				}
				break;
			}
		}
	};

	/**
	 * context is cast to Activity, so the dialog must be built with one. PayTask.pay runs on a new
	 * thread, off the main thread. Errors inside that thread go to FileUtils.saveLog; the outer
	 * catch only covers creating the thread.
	 */
	public void zhifubaoPay(final String payInfo) {
		try {
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// 构造PayTask 对象
						PayTask alipay = new PayTask((Activity) context);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (Exception e) {
						FileUtils.saveLog(e);
					}
				}
			};

			// 异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
