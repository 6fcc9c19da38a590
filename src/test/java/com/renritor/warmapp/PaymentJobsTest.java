package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.activity.RechargeActivity;
import com.renritor.warmapp.activity.RechargeRecordActivity;
import com.renritor.warmapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.host.Host;

/** The payment jobs: paying an order, coupons, the welcome coupon, the evaluation bonus, warm-coin recharge. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/** The side menu's entry, clicked as a user would. */
	private static void menu(IndexActiviy index, int id) throws Exception {
		android.support.v4.app.Fragment left = index.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		left.getView().findViewById(id).performClick();
		Host.run(300);
	}

	private static RechargeActivity recharge;

	/** Side menu → my warm coins → the first pack → the payment screen (status 2). */
	private static PaymentActivity rechargeOrder(IndexActiviy index) throws Exception {
		menu(index, R.id.rlLeftMyBi);
		recharge = Host.runUntilStarted(RechargeActivity.class, 3000);
		Host.run(1000);
		ListView packs = (ListView) recharge.findViewById(R.id.lvRecharge);
		packs.performItemClick(packs.getChildAt(0), 0, 0);
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		assertNotNull(pay);
		Host.run(800);
		return pay;
	}

	private static ServiceOrder orderOf(Activity pay) {
		return (ServiceOrder) pay.getIntent().getBundleExtra("bundle").getSerializable("so");
	}

	@Test
	public void rechargeWarmCoinsWithAlipayThenSeeTheBalanceAndTheHistory() throws Exception {
		IndexActiviy index = DreamJobsTest.startAs("xiaoyu", "warm2024");
		Object before = WarmApplication.webInterface.getMyNuanxinbiCount().get("count");
		PaymentActivity pay = rechargeOrder(index);
		pay.findViewById(R.id.zhifubao_RL).performClick();
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		pay.findViewById(R.id.pay_button).performClick();
		Host.run(800);
		assertFalse(pay.isFinishing());
		BackendServer.current().markPaid(orderOf(pay).getCode());
		Host.run(2500);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(((Integer) before) + 62, WarmApplication.webInterface.getMyNuanxinbiCount().get("count"));

		shadowOf(recharge).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
		Host.run(1500);
		assertTrue(Host.shownTexts(recharge).toString(), Host.shownTexts(recharge).contains(String.valueOf(((Integer) before) + 62)));
		recharge.findViewById(R.id.tvTitleView).performClick();
		RechargeRecordActivity records = Host.runUntilStarted(RechargeRecordActivity.class, 3000);
		Host.run(1500);
		assertTrue(Host.shownTexts(records).toString(), Host.shownTexts(records).toString().contains("62"));
	}

	@Test
	public void aCancelledAlipayPaymentLeavesTheOrderUnpaid() throws Exception {
		IndexActiviy index = DreamJobsTest.startAs("xiaoyu", "warm2024");
		PaymentActivity pay = rechargeOrder(index);
		pay.findViewById(R.id.zhifubao_RL).performClick();
		pay.findViewById(R.id.pay_button).performClick();
		Host.run(2500);
		assertFalse(pay.isFinishing());
		assertEquals("false", WarmApplication.webInterface.checkPayment(orderOf(pay).getCode()));
	}

	@Test
	public void weChatPayReportsBackThroughTheEntryScreenAndTheOrderIsConfirmed() throws Exception {
		IndexActiviy index = DreamJobsTest.startAs("xiaoyu", "warm2024");
		PaymentActivity pay = rechargeOrder(index);
		pay.findViewById(R.id.weixin_RL).performClick();
		pay.findViewById(R.id.pay_button).performClick();
		Host.run(2000);
		assertFalse(pay.isFinishing());
		BackendServer.current().markPaid(orderOf(pay).getCode());
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = 0;
		entry.onResp(resp);
		Host.run(2500);
		assertTrue(entry.isFinishing());
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}
}
