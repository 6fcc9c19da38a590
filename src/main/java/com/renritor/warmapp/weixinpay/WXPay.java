/*
 * Drives a WeChat app payment in two server round trips. WXRequest stores the order number and
 * amount. GetPrepayIdTask then records them through FileUtils, builds a unified-order entity and
 * parses the XML reply into a map off the main thread. When that map is non-null, onPostExecute
 * keeps it in resultunifiedorder and WXPay() starts payRun, which asks the server to sign a
 * request around the returned prepay_id and hands the PayReq to the WeChat SDK. The outcome
 * arrives as a broadcast caught by the receiver registered in the constructor, so each instance
 * needs a matching onDestroy call.
 */
package com.renritor.warmapp.weixinpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Xml;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.WecOrderAndPay;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class WXPay {
	private String wxCode;
	private String weixinPay;
	private CustomProgressDialog progressDialog;
	private WXPaySuccessReceiver receiver;
	private Context context;
	private OnPaySuccessListener listener;
	/**
	 * Reply map from the unified-order call; genPayReq reads its prepay_id, so it must be set
	 * before payRun runs.
	 */
	private Map<String, String> resultunifiedorder;
	/**
	 * Picks the order body in genProductArgs: 1 to 6 map to fixed labels, 7 uses orderDesc, and
	 * any other value leaves the body empty.
	 */
	private int paymentStatus;
	private String orderDesc;
	//微信支付成功回调
	public abstract static class OnPaySuccessListener {
		public abstract void onPaySuccess(String callbackChannel);
		public abstract void onPayFail();
	}
	/**
	 * Field initializers such as msgApi = null run before this body, so the SDK handle created
	 * here is not overwritten. The receiver is registered at once, before any request.
	 */
	public WXPay(Context context, int paymentStatus, String orderDesc, OnPaySuccessListener listener){
		this.context = context;
		this.paymentStatus = paymentStatus;
		this.listener = listener;
		this.orderDesc = orderDesc;
		msgApi = WXAPIFactory.createWXAPI(context, null);
		progressDialog = AppUtils.createDialog(context);
		initWXPay();
	}
	//注册微信支付结果广播监听
	public void initWXPay(){
		receiver = new WXPaySuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.WXPaySuccess);
		context.registerReceiver(receiver, filter);
	}
	private IWXAPI msgApi = null;
	private boolean WXPaySuccess = false;
	//从xml节点中获取微信支付参数 公众号id，商户号id，预支付id，nonce随机字符串，支付结果
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {
		/**
		 * Shows a progress dialog only when context is non-null and does the network work in
		 * doInBackground. Back on the main thread, it either continues to signing or stops.
		 */
		private CustomProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			if(context!=null) {
				dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog, R.anim.progress_anim, context.getString(R.string.getting_prepayid));
				dialog.show();
			}
		}
		/**
		 * A null map comes from a null server reply or a parse failure in decodeXml. It only
		 * dismisses the dialog: no payment is started and the listener is not called.
		 */
		@Override
		protected void onPostExecute(Map<String,String> map) {
			if(dialog!=null &&dialog.isShowing())   dialog.dismiss();
			if(map!=null) {
				resultunifiedorder=map;
				WXPay();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}


		@Override
		protected Map<String,String> doInBackground(Void... params) {
			//保存服务器订单号
			FileUtils.addMessage(WarmApplication.spf1, wxCode, weixinPay);
			WecOrderAndPay order= genProductArgs();
			String xmlstring =WarmApplication.webInterface.wecUnifiedorder(order);
			if(xmlstring!=null){
				Map<String, String> xml = decodeXml(xmlstring);
				return xml;
			}else {
				return null;
			}
		}
	}
	/**
	 * The amount is kept as the given string and sent unchanged in the order; each call starts a
	 * new task.
	 */
	public void WXRequest(String out_trade_no, String total_fee) {
		this.wxCode=out_trade_no;
		this.weixinPay=total_fee;
		new GetPrepayIdTask().execute();
	}
	//拼接xml
	private String toXml(List<NameValuePair> params) {
		// Wraps each pair as an element inside a root xml element, with values appended as given;
		// for [("a","1")] the result is "<xml><a>1</a></xml>".
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");
			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");
		return sb.toString();
	}
	//解析xml返回微信支付服务器结果
	public Map<String, String> decodeXml(String content) {
		// For every start tag except the root, stores the tag name against nextText();
		// "<xml><prepay_id>p1</prepay_id></xml>" gives {prepay_id=p1}. A repeated tag keeps its
		// last text. Any exception, including one from a tag nested inside a field, is logged and
		// yields null.
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("xml".equals(nodeName) == false) {
							xml.put(nodeName, parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event = parser.next();
			}
			return xml;
		} catch (Exception e) {
			WLOG.re("微信下单 xml解析出错");
			e.printStackTrace();
		}
		return null;
	}
	//随机字符串
	private String genNonceStr() {

		// Digest of the decimal text of a random int from 0 to 9999, so there are only 10000
		// possible inputs.
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
	//时间戳
	private long genTimeStamp() {
		// Unix time in seconds; 1700000000123 ms becomes 1700000000.
		return System.currentTimeMillis() / 1000;
	}
	//封装统一订单api的实体类
	private WecOrderAndPay genProductArgs() {
		WecOrderAndPay order=new WecOrderAndPay();
		String orderBody="";
		switch (paymentStatus){
			case 1:
				orderBody="解梦";
				break;
			case 2:
				orderBody="暖心理充值";
				break;
			case 3:
				orderBody="面询";
				break;
			case 4:
				orderBody="测评";
				break;
			case 5:
				orderBody="直播";
				break;
			case 6:
				orderBody="咨询";
				break;
			case 7:
				orderBody=orderDesc;
				break;
		}
		order.setBody(orderBody);
		order.setAppid(WXPayConstants.APP_ID);
		order.setNonceStr(genNonceStr());
		order.setNotifyUrl(WebImplement.BASE_URL);
		order.setOutTradeNo(wxCode);//后台工单号
		order.setSpbillCreateIp(NetUtils.getLocalHostIp());
		order.setTotalFee(weixinPay);
		order.setTradeType("APP");
		return order;
	}
	//调服务器签名并得到最终支付参数的实体类
	private PayReq genPayReq() {

		// Calls the server through wecPaySign and runs on payThread, not the main thread. Partner
		// id, prepay id, nonce, timestamp and sign all come from the signed reply, while appId and
		// packageValue are fixed.
		PayReq req = new PayReq();
		WecOrderAndPay order=new WecOrderAndPay();
		//* appid
		order.setAppid(WXPayConstants.APP_ID);

		//* 预支付id
		order.setPrepayid(resultunifiedorder.get("prepay_id"));

		//* 随机字符串
		order.setNoncestr(genNonceStr());

		//* 时间戳
		order.setTimestamp(String.valueOf(genTimeStamp()));

		//* 签名
		WecOrderAndPay paysign=WarmApplication.webInterface.wecPaySign(order);
		req.appId = WXPayConstants.APP_ID;
		req.partnerId = paysign.getPartnerid();
		req.prepayId = paysign.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr =paysign.getNoncestr();
		req.timeStamp =paysign.getTimestamp();
		req.sign =paysign.getSign();
		return req;
	}
	// 启动产生最终支付参数的线程
	private Runnable payRun = new Runnable() {
		@Override
		public void run() {
			// Registers the app id with the SDK before sending the request, both on this
			// background thread.
			PayReq req = genPayReq();
			msgApi.registerApp(WXPayConstants.APP_ID);
			msgApi.sendReq(req);
		}
	};
	//生成签名成功后调支付
	private void WXPay() {
		Thread payThread = new Thread(payRun);
		payThread.start();

	}
	//接收微信支付成功广播
	private class WXPaySuccessReceiver extends BroadcastReceiver {
		/**
		 * Only the Constant.WXPaySuccess action, the one registered in initWXPay, reaches the
		 * listener, tagged with Constant.weixinChannel.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (action.equals(Constant.WXPaySuccess)){
				//微信接口参数回调成功
				listener.onPaySuccess(Constant.weixinChannel);
			}
		}

	}
	//onDestroy注销广播接收器
	public void onDestroy(){
		if(receiver!=null) context.unregisterReceiver(receiver);
	}
}
