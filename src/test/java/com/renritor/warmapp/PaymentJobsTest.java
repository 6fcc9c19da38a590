/*
 * Drives the app's payment screens under Robolectric as a user would, against the backend that
 * Host.backend starts for the class, and checks both what the screens show and what the backend
 * then reports through WarmApplication.webInterface. Each test signs in through
 * DreamJobsTest.startAs or builds a PaymentActivity from an Intent shaped like the app's, clicks
 * views, and lets Host.run turn the main looper so worker threads can post back before asserting.
 * The helpers share one path: the side menu opens the recharge or coupon screen, and rechargeOrder
 * keeps the recharge screen in a static field so a later step can hand it the payment result.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jdpaysdk.author.JDPayAuthor;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.renritor.warmapp.activity.BonusActivity;
import com.renritor.warmapp.activity.EvaluateActivity;
import com.renritor.warmapp.activity.GuideActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.MyCouponActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.activity.RechargeActivity;
import com.renritor.warmapp.activity.RechargeRecordActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.dialog.BonusDialog;
import com.renritor.warmapp.dialog.OpenBonusDialog;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.Host;

/** The payment jobs: paying an order, coupons, the welcome coupon, the evaluation bonus, warm-coin recharge. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/**
	 * Host.backend starts a backend only when none runs and the backend.external property is
	 * unset, so a backend already running is reused.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/**
	 * Runs the main looper for up to 10 s until the threads the app started in this test are idle,
	 * so a late answer cannot toast or start an activity during the next test.
	 */
	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/** The side menu's entry, clicked as a user would. */
	private static void menu(IndexActiviy index, int id) throws Exception {
		// The menu is the fragment in R.id.menu_frame; if that fragment or the clicked view is
		// missing, a NullPointerException fails the test here.
		android.support.v4.app.Fragment left = index.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		left.getView().findViewById(id).performClick();
		// Gives the click 300 ms of looper time before the caller looks for the activity it
		// started.
		Host.run(300);
	}

	/**
	 * Set by rechargeOrder and overwritten on each call; the Alipay recharge test reads it to
	 * deliver the payment result and to open the recharge history.
	 */
	private static RechargeActivity recharge;

	/** Side menu → my warm coins → the first pack → the payment screen (status 2). */
	private static PaymentActivity rechargeOrder(IndexActiviy index) throws Exception {
		menu(index, R.id.rlLeftMyBi);
		// runUntilStarted returns null if no RechargeActivity starts within 3 s, and the lines
		// below would then throw instead of asserting.
		recharge = Host.runUntilStarted(RechargeActivity.class, 3000);
		Host.run(1000);
		// A visible reload button means the pack list did not load; the click below needs the
		// list's first child row.
		assertTrue(!recharge.findViewById(R.id.btnReload).isShown());
		ListView packs = (ListView) recharge.findViewById(R.id.lvRecharge);
		// getChildAt(0) is the first row laid out, and performItemClick runs the list's item
		// listener as a tap would.
		packs.performItemClick(packs.getChildAt(0), 0, 0);
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		assertNotNull(pay);
		Host.run(800);
		return pay;
	}

	private static ServiceOrder orderOf(Activity pay) {
		// The order travels as the Serializable "so" inside the "bundle" extra, the shape that
		// dreamPayment and the face-to-face test also build; without that bundle this throws a
		// NullPointerException.
		return (ServiceOrder) pay.getIntent().getBundleExtra("bundle").getSerializable("so");
	}

	/** Side menu → my coupons, with the list loaded. */
	private static MyCouponActivity myCoupons(IndexActiviy index) throws Exception {
		menu(index, R.id.my_coupon_rl);
		MyCouponActivity coupons = Host.runUntilStarted(MyCouponActivity.class, 3000);
		assertNotNull(coupons);
		// Lets the coupon list load before listed reads it.
		Host.run(1500);
		return coupons;
	}

	/**
	 * Counts only items that are Coupon objects, so header rows or other items in the refreshable
	 * list are not counted.
	 */
	private static List<Coupon> listed(Activity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.collect_list_view)).getRefreshableView();
		List<Coupon> coupons = new ArrayList<Coupon>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Coupon) {
				coupons.add((Coupon) list.getItemAtPosition(i));
			}
		}
		return coupons;
	}

	private static void redeem(MyCouponActivity coupons, String code) throws Exception {
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.collect_list_view)).getRefreshableView();
		// Position 0 of the list's adapter is taken to be the header that holds the code field and
		// the redeem button.
		View header = list.getAdapter().getView(0, null, list);
		((EditText) header.findViewById(R.id.etExchangeCode)).setText(code);
		header.findViewById(R.id.btnExchange).performClick();
		// Gives 1.5 s for the backend's answer and the list's reload before the caller reads the
		// toast or the coupons.
		Host.run(1500);
	}

	@Test
	public void redeemACouponCodeInMyCoupons() throws Exception {
		MyCouponActivity coupons = myCoupons(DreamJobsTest.startAs("zixun_zhou", "warm2024"));
		int before = listed(coupons).size();
		redeem(coupons, "WARM2024");
		List<Coupon> after = listed(coupons);
		// The latest toast is the failure message, so a wrong count shows what the app said; the
		// new coupon must then be first in the list.
		assertEquals(ShadowToast.getTextOfLatestToast(), before + 1, after.size());
		assertEquals("consulting", after.get(0).getServiceType());
	}

	@Test
	public void aCouponCodeThatIsEmptyOrUnknownIsRefusedWithTheAppsMessage() throws Exception {
		MyCouponActivity coupons = myCoupons(DreamJobsTest.startAs("xiaoyu", "warm2024"));
		// Both cases run in one activity and each is judged by the latest toast, so the second
		// message must replace the first.
		redeem(coupons, "");
		assertEquals("请输入兑换码!", ShadowToast.getTextOfLatestToast());
		redeem(coupons, "NOSUCHCODE");
		assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNewVersionWelcomeCouponIsOpenedAfterTheGuide() throws Exception {
		// An account is stored but no last version name, so MainActivity shows the guide as on a
		// first start and then logs in with this account.
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, "zixun_lin");
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(200);
		Activity guide = Host.followNext();
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.button).performClick();
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		assertNotNull(index);
		Host.run(1500);
		// The welcome dialog must be the latest one 1.5 s after the hub starts; String.valueOf
		// puts whatever dialog was shown, or null, in the failure message.
		Dialog bonus = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(bonus), bonus instanceof BonusDialog);
		bonus.findViewById(R.id.btnBonusOpen).performClick();
		Host.run(1500);
		Dialog opened = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(opened), opened instanceof OpenBonusDialog);
		opened.dismiss();
		Host.run(200);
		// After the opened dialog is dismissed, the hub must show R.id.bonus_guide_rl.
		assertEquals(View.VISIBLE, index.findViewById(R.id.bonus_guide_rl).getVisibility());
		boolean got = false;
		// Checks the backend directly: at least one of the first 20 coupons of this account must
		// have the type warm.
		for (Coupon c : WarmApplication.webInterface.getMyCoupon(1, 20, "", "", null)) {
			got |= "warm".equals(c.getType());
		}
		assertTrue(got);
	}

	/** A submitted, unpaid text dream and its payment screen, opened with the Intent DescriptionDreamFragment3_4 builds. */
	private static PaymentActivity dreamPayment(String text) throws Exception {
		// Submits the dream through webInterface first, so the payment screen opens on an order
		// the backend holds and checkPayment can look up by its code.
		DreamService ds = new DreamService();
		ds.setType("im");
		ds.setContent(text);
		ds.setVersion("3.5");
		ServiceOrder so = WarmApplication.webInterface.submitDream(ds);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("so", so);
		bundle.putSerializable("ds", ds);
		intent.putExtra("bundle", bundle);
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		Host.run(1500);
		return pay;
	}

	@Test
	public void aPickedCouponThatCoversTheDreamPaysItWithoutAProvider() throws Exception {
		DreamJobsTest.startAs("xiaoyu", "warm2024");
		// The welcome coupon is read from the backend so its id can be matched in the pick list;
		// DREAM10 adds a second coupon, so the list offers more than one choice.
		Coupon welcome = (Coupon) WarmApplication.webInterface
				.getStrategyCoupon("xiaoyu", WarmApplication.webInterface.getCouponStrategyId()).get("coupon");
		WarmApplication.webInterface.exchangeCoupon("DREAM10");
		PaymentActivity pay = dreamPayment("梦见一场大雪");
		pay.findViewById(R.id.coupon_rl).performClick();
		// The coupon row opens MyCouponActivity as a picker, which must finish with a result once
		// a coupon is clicked.
		MyCouponActivity pick = Host.runUntilStarted(MyCouponActivity.class, 3000);
		Host.run(1500);
		ListView list = ((PullToRefreshListView) pick.findViewById(R.id.collect_list_view)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object c = list.getItemAtPosition(i);
			// Only the welcome coupon's row is clicked; if it is not listed, nothing is clicked
			// and the isFinishing check below fails.
			if (c instanceof Coupon && ((Coupon) c).getId() == welcome.getId()) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(pick.isFinishing());
		// Robolectric does not route the picker's result back on its own, so the test hands its
		// result code and Intent to the payment screen, as the system would on return.
		shadowOf(pay).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The listed texts go into the failure message; the covered price must show as the text
		// ￥0元.
		assertTrue(Host.shownTexts(pay).toString(), Host.shownTexts(pay).contains("￥0元"));
		// No provider is selected, so the click alone must complete the order when the coupon
		// covers it.
		pay.findViewById(R.id.pay_button).performClick();
		Host.run(2500);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// checkPayment answers with the strings true or false, not a boolean.
		assertEquals("true", WarmApplication.webInterface.checkPayment(orderOf(pay).getCode()));
		for (Coupon c : WarmApplication.webInterface.getMyCoupon(1, 50, "", "", null)) {
			if (c.getId() == welcome.getId()) {
				// The spent coupon's state must read 3-used.
				assertEquals("3-used", c.getState());
			}
		}
	}

	@Test
	public void aFailedJdPaymentShowsTheAppsMessageAndStaysUnpaid() throws Exception {
		PaymentActivity pay = rechargeOrder(DreamJobsTest.startAs("xiaoyu", "warm2024"));
		pay.findViewById(R.id.jd_RL).performClick();
		// The JD SDK's next result is set before the click, so the payment returns this failure
		// with code E01, which must end the app's toast.
		JDPayAuthor.setNextResultForTest("{\"payStatus\":\"JDP_PAY_FAIL\",\"errorCode\":\"E01\"}");
		pay.findViewById(R.id.pay_button).performClick();
		Host.run(2000);
		assertEquals("支付失败请您稍候再试,或联系供应商!E01", ShadowToast.getTextOfLatestToast());
		// On failure the screen stays open and the backend still reports the order unpaid.
		assertFalse(pay.isFinishing());
		assertEquals("false", WarmApplication.webInterface.checkPayment(orderOf(pay).getCode()));
	}

	@Test
	public void aLowRatingOpensTheEvaluationBonus() throws Exception {
		// A rating of 3 with a comment must finish the rating screen and start BonusActivity.
		ServiceOrder order = DreamJobsTest.answeredDream("梦见掉进水里", "水代表情绪");
		EvaluateActivity rate = DreamJobsTest.rateFromTheReply(order, 3, "还可以");
		BonusActivity bonus = Host.runUntilStarted(BonusActivity.class, 3000);
		assertNotNull(bonus);
		assertTrue(rate.isFinishing());
		bonus.findViewById(R.id.open_bonus).performClick();
		// No looper run follows the click, so the opened view must show at once; the amount is the
		// currency string resource followed by 5.00.
		assertEquals(View.VISIBLE, bonus.findViewById(R.id.openedLL).getVisibility());
		assertEquals(bonus.getString(R.string.amount_code) + "5.00",
				((TextView) bonus.findViewById(R.id.coupon_amount)).getText().toString());
	}

	@Test
	public void aPaidFaceToFaceDepositOpensTheF2fPage() throws Exception {
		DreamJobsTest.startAs("xiaoyu", "warm2024");
		// Builds the order as the consultant page would: the backend creates a face-to-face order,
		// and its service and order ids are copied into the service before both go into the bundle
		// with status 3.
		ConsultingService cs = new ConsultingService();
		cs.setType("f2f");
		cs.setProviderName("zixun_lin");
		ServiceOrder so = (ServiceOrder) WarmApplication.webInterface.getConsultingOrder(cs).get("so");
		cs.setId(so.getServiceId());
		cs.setOrderId(so.getId());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cs", cs);
		bundle.putSerializable("so", so);
		bundle.putSerializable("status", 3);
		intent.putExtra("bundle", bundle);
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		Host.run(1500);
		pay.findViewById(R.id.zhifubao_RL).performClick();
		// The Alipay result is scripted before the click; the f2f page still opens only after
		// markPaid below records the payment on the backend.
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		pay.findViewById(R.id.pay_button).performClick();
		Host.run(800);
		BackendServer.current().markPaid(so.getCode());
		WebviewActivity f2f = Host.runUntilStarted(WebviewActivity.class, 4000);
		assertNotNull(f2f);
		// The page's URL must start with Constant.f2fDetail followed by the order's service id.
		assertTrue(f2f.getIntent().getStringExtra("url").startsWith(Constant.f2fDetail + so.getServiceId()));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void rechargeWarmCoinsWithAlipayThenSeeTheBalanceAndTheHistory() throws Exception {
		IndexActiviy index = DreamJobsTest.startAs("xiaoyu", "warm2024");
		// The backend's coin count before paying, read as an Integer; the first pack must add 62.
		Object before = WarmApplication.webInterface.getMyNuanxinbiCount().get("count");
		PaymentActivity pay = rechargeOrder(index);
		pay.findViewById(R.id.zhifubao_RL).performClick();
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		pay.findViewById(R.id.pay_button).performClick();
		Host.run(800);
		// The provider's answer alone does not close the screen: it stays open until the backend
		// reports the order paid, which markPaid brings about next.
		assertFalse(pay.isFinishing());
		BackendServer.current().markPaid(orderOf(pay).getCode());
		Host.run(2500);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(((Integer) before) + 62, WarmApplication.webInterface.getMyNuanxinbiCount().get("count"));

		// The recharge screen started the payment screen, so the test hands it RESULT_OK by hand;
		// it must then reload and show the new balance.
		shadowOf(recharge).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
		Host.run(1500);
		assertTrue(Host.shownTexts(recharge).toString(), Host.shownTexts(recharge).contains(String.valueOf(((Integer) before) + 62)));
		// The title view opens the recharge history, which must load without the reload button and
		// show the 62 coins.
		recharge.findViewById(R.id.tvTitleView).performClick();
		RechargeRecordActivity records = Host.runUntilStarted(RechargeRecordActivity.class, 3000);
		Host.run(1500);
		assertTrue(Host.shownTexts(records).toString(), Host.shownTexts(records).toString().contains("62"));
		assertTrue(!records.findViewById(R.id.btnReload).isShown());
	}

	@Test
	public void aCancelledAlipayPaymentLeavesTheOrderUnpaid() throws Exception {
		IndexActiviy index = DreamJobsTest.startAs("xiaoyu", "warm2024");
		PaymentActivity pay = rechargeOrder(index);
		pay.findViewById(R.id.zhifubao_RL).performClick();
		// Unlike the paying test, no PayTask result is scripted before the click; the screen must
		// stay open and the order unpaid.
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
		// WeChat Pay answers through WXPayEntryActivity rather than the payment screen, so the
		// test marks the order paid, builds that activity and hands it a response with errCode 0;
		// the entry must finish and the payment screen close with RESULT_OK.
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
