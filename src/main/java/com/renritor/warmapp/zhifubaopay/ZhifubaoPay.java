/*
 * Runs an Alipay payment in two background steps and reports success to a caller-supplied
 * listener. zhifubaoPay(amount, orderCode) starts ZhifubaoSignThread, which maps payStatus to a
 * service type and fetches a signed order string from the web interface. It posts that string to
 * handlerZhiFuBao, which dismisses the progress dialog and starts a second thread that runs
 * PayTask. The payment result comes back through the same handler, and a status of "9000" calls
 * onPaySuccess. The context is cast to Activity in several places, so it must be one.
 */
package com.renritor.warmapp.zhifubaopay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;

public class ZhifubaoPay {

	/**
	 * These are the what codes the worker threads post to handlerZhiFuBao; the handler switches on
	 * them to pick the next step.
	 */
	private static final int ZHIFUBAO_SIGN_SUCCESS = 1;
	private static final int ZHIFUBAO_PAY_SUCCESS = 2;
	private static final int ZHIFUBAO_ORDER_FAILE = 3;
	private Context context;
	private int payStatus;
	private OnPaySuccessListener listener;
	private ServiceOrder order;
	private CustomProgressDialog progressDialog;

	/**
	 * status only chooses the service type sent for signing, and order is read only when status is
	 * 7; the progress dialog is built here on the calling thread.
	 */
	public ZhifubaoPay(Context context, int status,ServiceOrder order,OnPaySuccessListener listener) {
		this.context = context;
		this.payStatus = status;
		this.listener = listener;
		this.order = order;
		progressDialog = AppUtils.createDialog(context);
	}

	/**
	 * Returns at once; paramString is sent as the pay amount, and every outcome arrives later
	 * through handlerZhiFuBao.
	 */
	public void zhifubaoPay(String paramString, String orderCode) {

		new ZhifubaoSignThread(paramString, orderCode).start();

	}

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this object, so this
	 * callback, and with it the Toast and dialog calls, runs there rather than on the worker
	 * threads.
	 */
	private Handler handlerZhiFuBao = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ZHIFUBAO_SIGN_SUCCESS:
				// The isFinishing check keeps the dialog from being dismissed while its Activity
				// is going away.
				if (progressDialog != null && progressDialog.isShowing()&& !((Activity) context).isFinishing()) {
					progressDialog.dismiss();
				}
				String msgString = (String) msg.obj;
				zhifubaoPay(msgString);
				break;
			case ZHIFUBAO_PAY_SUCCESS:
				// msg.obj is the raw string returned by PayTask.pay; PayResult splits it so the
				// status can be compared below.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					listener.onPaySuccess(Constant.zhifubaoChannel);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						
					}
				}
				break;
			case ZHIFUBAO_ORDER_FAILE:
				// Reached when the sign request returned a null or empty string.
				Toast.makeText(context, "获取支付信息失败请重试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Does the network call for the signed order string off the thread that owns the handler.
	 */
	private class ZhifubaoSignThread extends Thread {
		private String payAmount;
		private String orderCode;

		public ZhifubaoSignThread(String paramString1, String paramString2) {
			this.payAmount = paramString1;
			this.orderCode = paramString2;
		}

		@Override
		public void run() {
			super.run();
			String serviceType = null;
			// Example: status 3 or 6 sends "consulting", 7 takes the type from order, and any
			// value not listed sends an empty string.
			switch (payStatus) {

			case 1:
				serviceType = "dream";
				break;
			case 2:
				serviceType = "recharge";
				break;
			case 4:
				serviceType = "test";
				break;
			case 5:
				serviceType = "live";
				break;
			case 3:
			case 6:
				serviceType = "consulting";
				break;

			case 7:
				serviceType = order.getServiceType();
				break;
			
			default:
				serviceType = "";
				break;
			}
			if (NetUtils.checkNetworkConnection(context)) {
				String zhifubaoSign = WarmApplication.webInterface
						.getZhifubaoSign(serviceType, payAmount, orderCode,
								WebImplement.BASE_URL);
				WLOG.d("zhifubaoSign:" + zhifubaoSign);
				// A null or empty sign counts as failure and shows the retry toast.
				if (StringUtils.isNotNull(zhifubaoSign)) {
					Message message = new Message();
					message.what = ZHIFUBAO_SIGN_SUCCESS; // 支付宝签名成功标示
					message.obj = zhifubaoSign;
					handlerZhiFuBao.sendMessage(message);
				} else {
					handlerZhiFuBao.sendEmptyMessage(ZHIFUBAO_ORDER_FAILE);
				}
			} else {
				handlerZhiFuBao.sendEmptyMessage(200);
			}
		}
	}

	/**
	 * 支付宝支付
	 * 
	 * @param signString
	 *            签名字符串
	 */
	private void zhifubaoPay(final String signString) {
		try {
			// PayTask.pay blocks until the payment flow returns, so it runs on its own thread; its
			// result is always posted as ZHIFUBAO_PAY_SUCCESS, and the real outcome is judged in
			// the handler.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						PayTask alipay = new PayTask((Activity) context);
						String result = alipay.pay(signString, true);

						Message msg = new Message();
						msg.what = ZHIFUBAO_PAY_SUCCESS;
						msg.obj = result;
						handlerZhiFuBao.sendMessage(msg);
					} catch (Exception e) {
						// The exception is only logged to file and no message is posted, so the
						// listener hears nothing for this attempt.
						FileUtils.saveLog(e);
					}
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Implemented by the caller; onPaySuccess receives Constant.zhifubaoChannel.
	 */
	public static abstract class OnPaySuccessListener {

		public abstract void onPaySuccess(String paymentChannel);
		
		public abstract void onPayFail();

	}


}
