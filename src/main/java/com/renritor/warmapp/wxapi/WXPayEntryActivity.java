/*
 * Receives the WeChat SDK's result intent, hands it to IWXAPI, and turns a successful payment into
 * an app broadcast before closing.
 */
package com.renritor.warmapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.weixinpay.WXPayConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns here after a payment. A successful payment is passed on as the WXPaySuccess
 * broadcast that WXPay (PaymentActivity) listens for; the order is then confirmed with the server.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the same app id as the payment request; handleIntent then calls onResp on
		// this activity.
		api = WXAPIFactory.createWXAPI(this, WXPayConstants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the activity is reused for a later result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Failed and cancelled payments send nothing, but the activity finishes in every case, so
		// it never stays on screen.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent(Constant.WXPaySuccess));
		}
		finish();
	}
}
