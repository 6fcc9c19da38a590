/*
 * Robolectric end-to-end tests of the dream flows: a customer describes, previews, submits, reads
 * and rates a dream, and a consultant takes and answers it. Host.backend starts the backend once
 * for the class, and Host.settle runs after every test. Helpers set up state in one of two ways:
 * through the UI (startAs, openWizardFromHub, records, openMessage) or directly through
 * WarmApplication.webInterface (paidDream, answeredDream, publicDream). webInterface keeps one
 * logged-in account shared by all calls, so each helper logs in as the customer xiaoyu or the
 * consultant zixun_lin before it acts. Tests then check the screens, toasts and dialogs shown, and
 * read the stored dream back with onServer.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.renritor.warmapp.activity.BannerDetailActivity;
import com.renritor.warmapp.activity.ChoiceDreamTypeActivity;
import com.renritor.warmapp.activity.ConsultGetDreamActivity;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.activity.DreamDetailActivity3;
import com.renritor.warmapp.activity.DreamDetailConsultActivity;
import com.renritor.warmapp.activity.DreamPreviewActivity2;
import com.renritor.warmapp.activity.DreamPreviewActivity3;
import com.renritor.warmapp.activity.DreamRecordActivity;
import com.renritor.warmapp.activity.EvaluateActivity;
import com.renritor.warmapp.activity.EvaluateDetailActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.MessageActivity;
import com.renritor.warmapp.activity.OpenDreamDetailActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.activity.ReRecoringActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.ChoiceAnswerDialog;
import com.renritor.warmapp.dialog.ConfirmMessageDialog;
import com.renritor.warmapp.dialog.GetCouponDialog2;
import com.renritor.warmapp.dialog.PlayDreamVoiceDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.Message;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.service.PlayDreamVoiceService;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.wight.MyListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.Host;

/** The dream jobs: the hub, the question wizard, preview and submit, records, reading and rating, the consultant's side. */
@RunWith(RobolectricTestRunner.class)
public class DreamJobsTest {
	/**
	 * Runs once before any test, so every test and helper below talks to the backend that
	 * Host.backend brings up.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/**
	 * Runs after each test, giving Host.settle a budget of 10000 before the next test starts.
	 */
	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/** A saved account (data.json) logs in from the launcher and lands on the hub. */
	static IndexActiviy startAs(String username, String password) throws Exception {
		// The preferences must be written before MainActivity is built, because setup() runs its
		// create, start and resume at once. Storing the current version as the last version name
		// puts the launcher in the same state as a returning install.
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, password);
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to 20000 for the hub to start; a null result means the login never reached the
		// hub, and the assertion fails there.
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		assertNotNull(index);
		Host.run(500);
		return index;
	}

	/**
	 * Wizard steps are swapped into this framework-manager container, so callers call shown again
	 * after each click instead of keeping an old step.
	 */
	private static Fragment shown(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.fragment);
	}

	/**
	 * Picks the root to search by the holder's type: the decor view for an Activity or Dialog,
	 * otherwise a cast to Fragment. Any other holder throws ClassCastException, and an id missing
	 * from the root gives a NullPointerException at performClick.
	 */
	private static void click(Object holder, int id) throws Exception {
		View root = holder instanceof Activity ? ((Activity) holder).getWindow().getDecorView()
				: holder instanceof Dialog ? ((Dialog) holder).getWindow().getDecorView() : ((Fragment) holder).getView();
		root.findViewById(id).performClick();
		Host.run(300);
	}

	private static void type(Fragment f, String text) {
		((EditText) f.getView().findViewById(R.id.edit)).setText(text);
	}

	/** Hub tab 2, the dream entry, the coupon notice, then the wizard (voice first, as the notice opens it). */
	static DescriptionDreamActivity openWizardFromHub(IndexActiviy index) throws Exception {
		// The dream tab's fragment is found by its tag, and its first interest row is the entry
		// that raises the coupon notice checked below.
		index.findViewById(R.id.live_ll).performClick();
		Host.run(1500);
		Fragment interest = index.getFragmentManager().findFragmentByTag("explainDreamFragment");
		MyListView list = (MyListView) interest.getView().findViewById(R.id.interest_list_view);
		list.getChildAt(0).performClick();
		Host.run(1500);
		// The assertion message prints the latest dialog, so a failure shows which dialog actually
		// appeared; button2 on the notice starts the wizard.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(notice), notice instanceof GetCouponDialog2);
		click(notice, R.id.button2);
		DescriptionDreamActivity wizard = Host.runUntilStarted(DescriptionDreamActivity.class, 3000);
		assertNotNull(wizard);
		Host.run(300);
		return wizard;
	}

	/** Records a voice dream through the wizard's recorder; the "microphone" fills the file the recorder was given. */
	static DreamService recordVoice(Fragment voice) throws Exception {
		// The record button is toggled twice with 3100 ms of main-looper time between, and the
		// four-question test below reads this back as a voice length of "3".
		click(voice, R.id.record_button);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		click(voice, R.id.record_button);
		// Takes the last stored draft of the saved user as the one just recorded. Its content is
		// the recorder's file path, which gets an AMR magic header plus a few bytes so the file is
		// not empty.
		List<DreamService> drafts = WarmApplication.dbManager
				.queryAllDreamRecordByUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
		DreamService draft = drafts.get(drafts.size() - 1);
		FileOutputStream out = new FileOutputStream(draft.getContent());
		out.write("#!AMR\n0123456789".getBytes("UTF-8"));
		out.close();
		return draft;
	}

	/** The customer's side done through the app's own calls: a text dream of the four-question version, submitted and then paid (the test marks it). */
	static ServiceOrder paidDream(String text) throws Exception {
		// Logs in as the customer first, because submitDream acts for whoever webInterface is
		// logged in as.
		assertEquals("true", WarmApplication.webInterface.login("xiaoyu", "warm2024"));
		DreamService ds = new DreamService();
		ds.setType("im");
		ds.setContent(text);
		// Version "3.5" with current question 4 marks a four-question dream at its last step. The
		// two items answer questions 1 and 3 and leave the others out.
		ds.setVersion("3.5");
		ds.setCurrentQuestion(4);
		List<DreamItem> items = new ArrayList<DreamItem>();
		items.add(item(1, R.string.description_dream_question2, "醒来后有点不安"));
		items.add(item(3, R.string.description_dream_question72, "最近睡得不好"));
		ds.setItems(items);
		ServiceOrder order = WarmApplication.webInterface.submitDream(ds);
		// The backend marks the order paid directly by its code, so no payment screen is involved.
		assertTrue(BackendServer.current().markPaid(order.getCode()));
		return order;
	}

	/**
	 * Builds one answer with sub-sequence 0 and the description type. Its title is resolved from a
	 * string resource, so it matches what the app itself would store.
	 */
	private static DreamItem item(int mastSeq, int title, String content) {
		DreamItem item = new DreamItem();
		item.setMastSeq(mastSeq);
		item.setSubSeq(0);
		item.setType(Constant.dreamTypedescription);
		item.setTitle(RuntimeEnvironment.getApplication().getString(title));
		item.setContent(content);
		return item;
	}

	/** A paid dream that zixun_lin took and answered, through the app's own calls. */
	static ServiceOrder answeredDream(String text, String reply) throws Exception {
		// Switches the login to the consultant. getDreamConsult takes the dream first (the
		// consultant test shows this leaves it "locked"), and only then is the interpretation set
		// on the fetched record and provided. The shared login stays with zixun_lin afterwards.
		ServiceOrder order = paidDream(text);
		assertEquals("true", WarmApplication.webInterface.login("zixun_lin", "warm2024"));
		WarmApplication.webInterface.getDreamConsult(order.getServiceId());
		DreamRecord dr = WarmApplication.webInterface.getDreamDetail(order.getServiceId());
		dr.getDreamService().setInterpretation(reply);
		assertEquals("true", WarmApplication.webInterface.provideDream(dr));
		return order;
	}

	/** Hub → message icon → the message about the given dream, clicked. */
	static void openMessage(IndexActiviy index, String type, int dreamId) throws Exception {
		// Message rows are matched by message type and by instance id equal to the dream's service
		// id. The instanceof check skips list entries that are not Message, and the first match is
		// clicked with its position as both position and id.
		index.findViewById(R.id.layoutMessage).performClick();
		MessageActivity messages = Host.runUntilStarted(MessageActivity.class, 3000);
		assertNotNull(messages);
		Host.run(1500);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.collect_list_view)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Message && type.equals(((Message) item).getMessageType())
					&& ((Message) item).getInstanceId() == dreamId) {
				list.performItemClick(null, i, i);
				Host.run(1000);
				return;
			}
		}
		// Reached only when no row matched, so the failure names the missing type and dream.
		throw new AssertionError("no " + type + " message for dream " + dreamId);
	}

	/**
	 * Reads the dream as stored on the backend under whichever account webInterface is logged in
	 * as at the time of the call.
	 */
	static DreamService onServer(ServiceOrder order) {
		return WarmApplication.webInterface.getDreamDetail(order.getServiceId()).getDreamService();
	}

	@Test
	public void aBannerOnTheDreamTabOpensItsDetailPage() throws Exception {
		IndexActiviy index = startAs("xiaoyu", "warm2024");
		index.findViewById(R.id.live_ll).performClick();
		Host.run(1500);
		Fragment interest = index.getFragmentManager().findFragmentByTag("explainDreamFragment");
		ViewPager pager = (ViewPager) interest.getView().findViewById(R.id.viewPager);
		// Clicks the first page held by the banner pager and expects the detail page to load the
		// sift detail URL built on BASE_URL.
		pager.getChildAt(0).performClick();
		BannerDetailActivity detail = Host.runUntilStarted(BannerDetailActivity.class, 3000);
		assertNotNull(detail);
		WebView page = (WebView) detail.findViewById(R.id.web_view);
		assertEquals(WebImplement.BASE_URL + "/warm/sift_detail.html?id=3", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aConsultantTakesAWaitingDreamFromTheMessages() throws Exception {
		// The dream is paid as the customer first, so it shows up to the consultant as a waiting
		// message.
		ServiceOrder order = paidDream("梦见自己在考试，却找不到考场");
		IndexActiviy index = startAs("zixun_lin", "warm2024");
		openMessage(index, Constant.messageDreamWaiting, order.getServiceId());
		ConsultGetDreamActivity take = Host.runUntilStarted(ConsultGetDreamActivity.class, 3000);
		assertNotNull(take);
		Host.run(1000);
		assertTrue(Host.shownTexts(take).contains("梦见自己在考试，却找不到考场"));
		click(take, R.id.get_dream_button_bt);
		// Taking the dream asks for confirmation; after ok, the backend state must be "locked"
		// with zixun_lin as provider.
		click(ShadowDialog.getLatestDialog(), R.id.ok_button);
		assertNotNull(Host.runUntilStarted(DreamDetailConsultActivity.class, 3000));
		assertEquals("locked", onServer(order).getState());
		assertEquals("zixun_lin", onServer(order).getProviderName());
	}

	@Test
	public void theConsultantWritesTheInterpretation() throws Exception {
		ServiceOrder order = paidDream("梦见一只猫跟着我回家");
		// Here the consultant takes the dream through webInterface before the app starts. The same
		// waiting message then leads to the reply screen instead of the take screen.
		assertEquals("true", WarmApplication.webInterface.login("zixun_lin", "warm2024"));
		WarmApplication.webInterface.getDreamConsult(order.getServiceId());
		IndexActiviy index = startAs("zixun_lin", "warm2024");
		openMessage(index, Constant.messageDreamWaiting, order.getServiceId());
		DreamDetailConsultActivity reply = Host.runUntilStarted(DreamDetailConsultActivity.class, 3000);
		assertNotNull(reply);
		Host.run(1000);
		// The first click sends an empty reply, which must be refused with the reply_content_null
		// toast; the text is entered only after that.
		click(reply, R.id.reply_button_bt);
		assertEquals(reply.getString(R.string.reply_content_null), ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.reply_edit_et)).setText("猫象征着你内心渴望的陪伴");
		click(reply, R.id.reply_button_bt);
		click(ShadowDialog.getLatestDialog(), R.id.ok_button);
		Host.run(1500);
		// Starting the app as the customer again comes before the two reads below, so they run
		// after that login.
		startAs("xiaoyu", "warm2024");
		assertEquals("provided", onServer(order).getState());
		assertEquals("猫象征着你内心渴望的陪伴", onServer(order).getInterpretation());
	}

	@Test
	public void theCustomerReadsTheInterpretationFromTheMessages() throws Exception {
		ServiceOrder order = answeredDream("梦见在海边捡贝壳", "贝壳代表你最近收获的小确幸");
		IndexActiviy index = startAs("xiaoyu", "warm2024");
		openMessage(index, Constant.messageDreamReplied, order.getServiceId());
		DreamDetailActivity3 detail = Host.runUntilStarted(DreamDetailActivity3.class, 3000);
		assertNotNull(detail);
		Host.run(1500);
		// The message assertion prints every text shown, so a failure shows what the detail screen
		// held in place of the interpretation.
		assertTrue(Host.shownTexts(detail).toString(), Host.shownTexts(detail).contains("贝壳代表你最近收获的小确幸"));
	}

	/** From the reply's message to the rating screen, as the customer goes. */
	static EvaluateActivity rateFromTheReply(ServiceOrder order, int stars, String words) throws Exception {
		// Goes from the reply message to the detail screen and then to the rating screen by its
		// evaluate button.
		IndexActiviy index = startAs("xiaoyu", "warm2024");
		openMessage(index, Constant.messageDreamReplied, order.getServiceId());
		DreamDetailActivity3 detail = Host.runUntilStarted(DreamDetailActivity3.class, 3000);
		Host.run(1000);
		click(detail, R.id.evaluate_button);
		EvaluateActivity rate = Host.runUntilStarted(EvaluateActivity.class, 3000);
		assertNotNull(rate);
		Host.run(500);
		// Index 0 of the array is a placeholder, so stars 1 to 5 map straight to rank_ll1 to
		// rank_ll5 (stars 5 picks rank_ll5). Stars 0 would look up id 0 and fail on a null view,
		// and anything above 5 overflows the array.
		click(rate, new int[] { 0, R.id.rank_ll1, R.id.rank_ll2, R.id.rank_ll3, R.id.rank_ll4, R.id.rank_ll5 }[stars]);
		((EditText) rate.findViewById(R.id.content)).setText(words);
		click(rate, R.id.right_button);
		Host.run(1500);
		return rate;
	}

	@Test
	public void rateTheInterpretationWithFiveStarsAndMakeTheDreamPublic() throws Exception {
		ServiceOrder order = answeredDream("梦见和老朋友在雨里散步", "雨象征着情绪的释放");
		EvaluateActivity rate = rateFromTheReply(order, 5, "解得很准，谢谢老师");
		// After a five-star rating the app offers a ConfirmMessageDialog. Accepting it brings up a
		// second dialog, whose button closes the rating screen.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(offer), offer instanceof ConfirmMessageDialog);
		click(offer, R.id.ok_button);
		Host.run(800);
		click(ShadowDialog.getLatestDialog(), R.id.button);
		assertTrue(rate.isFinishing());
		assertEquals("5", onServer(order).getCommentLevel());
		// Scans only the first page of 50 open dreams; |= keeps listed true once any of them has
		// this dream's id.
		boolean listed = false;
		for (DreamService open : WarmApplication.webInterface.getOpenDreamList(1, 50)) {
			listed |= open.getId() == order.getServiceId();
		}
		assertTrue(listed);
	}

	@Test
	public void theConsultantOpensAnEvaluationFromTheMessages() throws Exception {
		ServiceOrder order = answeredDream("梦见自己会飞", "飞翔代表你渴望自由");
		// The four-star comment is written as the customer through webInterface, so the
		// consultant's message list holds a commented message for this dream.
		ServiceComment comment = new ServiceComment();
		comment.setServiceId(order.getServiceId());
		comment.setLevel(4);
		comment.setContent("很有启发的解读");
		comment.setServiceType("dream");
		assertEquals("true", WarmApplication.webInterface.login("xiaoyu", "warm2024"));
		assertNotNull(WarmApplication.webInterface.dreamEvaluate(comment));
		IndexActiviy index = startAs("zixun_lin", "warm2024");
		openMessage(index, Constant.messageDreamCommented, order.getServiceId());
		EvaluateDetailActivity detail = Host.runUntilStarted(EvaluateDetailActivity.class, 3000);
		assertNotNull(detail);
		Host.run(1500);
		assertTrue(Host.shownTexts(detail).toString(), Host.shownTexts(detail).contains("很有启发的解读"));
	}

	/** Side menu → my dream records. */
	static DreamRecordActivity records(IndexActiviy index) throws Exception {
		// The side menu sits in the support fragment manager, unlike the wizard steps in the
		// framework one, so the v4 manager is used here.
		android.support.v4.app.Fragment left = index.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		left.getView().findViewById(R.id.my_dream_rl).performClick();
		DreamRecordActivity records = Host.runUntilStarted(DreamRecordActivity.class, 3000);
		assertNotNull(records);
		Host.run(1500);
		return records;
	}

	/**
	 * Matches DreamRecord rows by the id of their service and returns -1 when the dream is not
	 * listed.
	 */
	static int rowOf(ListView list, int dreamId) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof DreamRecord && ((DreamRecord) item).getDreamService().getId() == dreamId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void deleteASubmittedDreamFromMyRecords() throws Exception {
		assertEquals("true", WarmApplication.webInterface.login("xiaoyu", "warm2024"));
		DreamService ds = new DreamService();
		ds.setType("im");
		ds.setContent("梦见自己迷路了");
		ds.setVersion("3.5");
		// Submitted but never paid, so the dream appears in the customer's records with a delete
		// button.
		ServiceOrder order = WarmApplication.webInterface.submitDream(ds);
		DreamRecordActivity records = records(startAs("xiaoyu", "warm2024"));
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.list_view)).getRefreshableView();
		int row = rowOf(list, order.getServiceId());
		assertTrue(row >= 0);
		// Builds the row's view from the adapter with no view to reuse, then presses that view's
		// delete button.
		View shown = list.getAdapter().getView(row, null, list);
		shown.findViewById(R.id.delete_button).performClick();
		Host.run(300);
		click(ShadowDialog.getLatestDialog(), R.id.ok_button);
		Host.run(1000);
		// The dream must be gone both from the on-screen list and from the backend's first page of
		// 50 records.
		assertEquals(-1, rowOf(list, order.getServiceId()));
		for (DreamRecord r : WarmApplication.webInterface.getAllDreamList(1, 50, false, null)) {
			assertTrue(r.getDreamService().getId() != order.getServiceId());
		}
	}

	/** Hub → voice wizard → the four questions → the preview. */
	static DreamPreviewActivity3 previewFromTheWizard(String dream) throws Exception {
		// After the voice step, question 2 gets the dream text, question 3 is passed over empty,
		// and question 4 is typed. right_button then opens the preview, unlike commit_button,
		// which the four-question test uses to submit from the wizard.
		DescriptionDreamActivity wizard = openWizardFromHub(startAs("xiaoyu", "warm2024"));
		recordVoice(shown(wizard));
		click(shown(wizard), R.id.next_step_button);
		type(shown(wizard), dream);
		click(shown(wizard), R.id.next_step_button);
		Host.run(800);
		click(shown(wizard), R.id.next_step_button);
		type(shown(wizard), "担心考试");
		click(shown(wizard), R.id.right_button);
		DreamPreviewActivity3 preview = Host.runUntilStarted(DreamPreviewActivity3.class, 3000);
		assertNotNull(preview);
		Host.run(1000);
		return preview;
	}

	/** The preview's submit, answering "submit as it is" if the app asks about the skipped questions. */
	static PaymentActivity submitFromThePreview(DreamPreviewActivity3 preview) throws Exception {
		click(preview, R.id.right_button);
		Host.run(1000);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog about skipped questions may not appear, so button2 ("submit as it is") is
		// pressed only when a showing ChoiceAnswerDialog is the latest dialog.
		if (ask instanceof ChoiceAnswerDialog && ask.isShowing()) {
			click(ask, R.id.button2);
		}
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		// On failure the message carries the latest toast and dialog, which show why no payment
		// screen started.
		assertNotNull(ShadowToast.getTextOfLatestToast() + " " + ShadowDialog.getLatestDialog(), pay);
		return pay;
	}

	@Test
	public void previewTheVoiceDreamThenSubmitItForPayment() throws Exception {
		DreamPreviewActivity3 preview = previewFromTheWizard("梦里有一扇打不开的门");
		assertTrue(Host.shownTexts(preview).toString(), Host.shownTexts(preview).contains("梦里有一扇打不开的门"));
		PaymentActivity pay = submitFromThePreview(preview);
		// The order travels to the payment screen in the "so" entry of the "bundle" extra.
		// checkPayment answers "false" because nothing was paid yet.
		ServiceOrder order = (ServiceOrder) pay.getIntent().getBundleExtra("bundle").getSerializable("so");
		assertEquals("false", WarmApplication.webInterface.checkPayment(order.getCode()));
		assertEquals("voice", onServer(order).getType());
		assertEquals("submitted", onServer(order).getState());
	}

	@Test
	public void reRecordTheVoiceFromThePreviewBeforeSubmitting() throws Exception {
		DreamPreviewActivity3 preview = previewFromTheWizard("梦见一条长长的隧道");
		// Playing the voice opens PlayDreamVoiceDialog, and its cancel button leads to the
		// re-record screen.
		click(preview, R.id.play_img);
		Dialog player = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(player), player instanceof PlayDreamVoiceDialog);
		click(player, R.id.cancel_button);
		ReRecoringActivity again = Host.runUntilStarted(ReRecoringActivity.class, 3000);
		assertNotNull(again);
		Host.run(300);
		click(shown(again), R.id.record_button);
		// 2100 ms between the two toggles gives the "2" voice length asserted in the result,
		// against "3" for the 3100 ms in recordVoice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		click(shown(again), R.id.record_button);
		click(shown(again), R.id.next_step_button);
		assertTrue(again.isFinishing());
		Intent result = shadowOf(again).getResultIntent();
		// The new recording comes back in the "ds" entry of the result's "bundle" extra.
		DreamService recorded = (DreamService) result.getBundleExtra("bundle").getSerializable("ds");
		assertEquals("2", recorded.getVoiceLength());
		// Robolectric does not parcel the extras, so the preview shares this record and, as it drops
		// its cached copy, deletes the new file: the "microphone" fills it after the hand-back.
		shadowOf(preview).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), result);
		FileOutputStream out = new FileOutputStream(recorded.getContent());
		out.write("#!AMR\nagain".getBytes("UTF-8"));
		out.close();
		// Submitting after the hand-back must send the re-recorded length, "2", to the backend.
		ServiceOrder order = (ServiceOrder) submitFromThePreview(preview).getIntent().getBundleExtra("bundle").getSerializable("so");
		assertEquals("2", onServer(order).getVoiceLength());
	}

	/** A dream made public by its customer after a five-star rating, through the app's own calls. */
	static ServiceOrder publicDream(String text, String reply) throws Exception {
		// answeredDream leaves the consultant logged in, so the customer logs in again before
		// rating five stars and opening the dream.
		ServiceOrder order = answeredDream(text, reply);
		assertEquals("true", WarmApplication.webInterface.login("xiaoyu", "warm2024"));
		ServiceComment comment = new ServiceComment();
		comment.setServiceId(order.getServiceId());
		comment.setLevel(5);
		comment.setContent("谢谢");
		comment.setServiceType("dream");
		assertNotNull(WarmApplication.webInterface.dreamEvaluate(comment));
		WarmApplication.webInterface.openDream(order.getServiceId());
		return order;
	}

	/** The dream hub, with the Intent its own code builds (nothing else in the app starts it). */
	static ChoiceDreamTypeActivity dreamHub() throws Exception {
		// Builds the hub with an explicit Intent aimed at its own class and runs it through setup,
		// then gives its list time to load.
		ChoiceDreamTypeActivity hub = (ChoiceDreamTypeActivity) Robolectric.buildActivity(ChoiceDreamTypeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoiceDreamTypeActivity.class)).setup().get();
		Host.run(2000);
		return hub;
	}

	/**
	 * With a non-null code, the first row whose interest has that code is returned. With a null
	 * code, only a row with no interest and the given id matches; for example rowWith(list, null,
	 * 7) finds the first interest-less dream with id 7. Both cases return -1 when nothing matches.
	 */
	static int rowWith(ListView list, String code, int dreamId) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof DreamService) {
				DreamService d = (DreamService) item;
				if (code != null ? d.getInterest() != null && code.equals(d.getInterest().getCode())
						: d.getInterest() == null && d.getId() == dreamId) {
					return i;
				}
			}
		}
		return -1;
	}

	@Test
	public void theDreamHubStartsATextDreamAtItsFirstQuestion() throws Exception {
		startAs("xiaoyu", "warm2024");
		ChoiceDreamTypeActivity hub = dreamHub();
		assertTrue(Host.shownTexts(hub).contains("暖·解梦"));
		// The text entry of the hub must start the wizard on the text variant of question 1.
		click(hub, R.id.im_ll);
		DescriptionDreamActivity wizard = Host.runUntilStarted(DescriptionDreamActivity.class, 3000);
		Host.run(300);
		Fragment first = shown(wizard);
		assertEquals("DescriptionDreamFragmentText3_1", first.getClass().getSimpleName());
		type(first, "梦见小时候的家");
		click(first, R.id.next_step_button);
		assertEquals("DescriptionDreamFragment3_2", shown(wizard).getClass().getSimpleName());
		// Moving on from question 1 stores the typed text as the content of the user's newest
		// local draft.
		List<DreamService> drafts = WarmApplication.dbManager.queryAllDreamRecordByUserName("xiaoyu");
		assertEquals("梦见小时候的家", drafts.get(drafts.size() - 1).getContent());
	}

	/** Sends a dream-voice player action as the dream screens do. */
	private static void voice(String action, String path) throws Exception {
		// A null path still goes into the extra as a null string; the pause and stop actions below
		// are sent that way.
		Intent intent = new Intent(action);
		intent.putExtra("path", path);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.run(300);
	}

	/** How often the dream-voice player has loaded the given path. */
	private static int loads(String path) {
		// Counts every recorded broadcast with the prepare action and this path. The path must not
		// be null, since equals is called on it.
		int n = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += PlayDreamVoiceService.detail_dream_voice_play_prepare.equals(sent.getAction())
					&& path.equals(sent.getStringExtra("path")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theDreamVoicePlayerLoadsAnotherItemAfterAPauseAndAStoppedOneAgain() throws Exception {
		// Every source reports a duration of 3000 and a preparation delay of 0, so prepare
		// finishes at once for each path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ServiceController<PlayDreamVoiceService> player = Robolectric.buildService(PlayDreamVoiceService.class).create();
		try {
			String first = WebImplement.BASE_URL + "/upload/voice/first.amr";
			String second = WebImplement.BASE_URL + "/upload/voice/second.amr";
			// The second path must be loaded once after a pause, and again after a pause followed
			// by stop. The player is destroyed in finally even when an assertion fails.
			voice(PlayDreamVoiceService.dream_voice_play_audio, first);
			voice(PlayDreamVoiceService.dream_voice_pause_audio, null);
			voice(PlayDreamVoiceService.dream_voice_play_audio, second);
			assertEquals(1, loads(second));
			voice(PlayDreamVoiceService.dream_voice_pause_audio, null);
			voice(PlayDreamVoiceService.dream_voice_stop_audio, null);
			voice(PlayDreamVoiceService.dream_voice_play_audio, second);
			assertEquals(2, loads(second));
		} finally {
			player.destroy();
		}
	}

	@Test
	public void theWizardKeepsTheUserOnAStepWithNothingDescribed() throws Exception {
		DescriptionDreamActivity wizard = openWizardFromHub(startAs("xiaoyu", "warm2024"));
		// Going on with no recording must be refused with the dream_voice_not_exits toast while
		// the voice step stays shown.
		click(shown(wizard), R.id.next_step_button);
		assertEquals(wizard.getString(R.string.dream_voice_not_exits), ShadowToast.getTextOfLatestToast());
		assertEquals("DescriptionDreamFragmentVoice3_1", shown(wizard).getClass().getSimpleName());
		recordVoice(shown(wizard));
		click(shown(wizard), R.id.next_step_button);
		// Question 2 is left empty, so next must show description_dream_no_content and keep the
		// wizard on 3_2.
		click(shown(wizard), R.id.next_step_button);
		assertEquals(wizard.getString(R.string.description_dream_no_content), ShadowToast.getTextOfLatestToast());
		assertEquals("DescriptionDreamFragment3_2", shown(wizard).getClass().getSimpleName());
	}

	@Test
	public void openAPublicDreamFromTheHub() throws Exception {
		// Made public by the customer through webInterface before the app starts, so the hub's
		// open-dream list already contains it.
		ServiceOrder order = publicDream("梦见一片金色的麦田", "麦田象征丰收与希望");
		startAs("xiaoyu", "warm2024");
		ChoiceDreamTypeActivity hub = dreamHub();
		ListView list = ((PullToRefreshListView) hub.findViewById(R.id.list_view)).getRefreshableView();
		// Looks for a dream with no interest and this id. The row must lie above 0, and it is
		// clicked with 0 as its id.
		int row = rowWith(list, null, order.getServiceId());
		assertTrue(row > 0);
		list.performItemClick(null, row, 0);
		OpenDreamDetailActivity open = Host.runUntilStarted(OpenDreamDetailActivity.class, 3000);
		assertNotNull(open);
		Host.run(1500);
		assertTrue(Host.shownTexts(open).toString(), Host.shownTexts(open).contains("麦田象征丰收与希望"));
	}

	/** Answers each question of a wizard (typing where a question asks for text) until its last one submits the dream. */
	static PaymentActivity walkToPayment(DescriptionDreamActivity wizard, String last) throws Exception {
		// Stops after 12 steps, enough for the ten-question wizard used below. Each step other
		// than the last types an answer where an edit box exists, presses next, and asserts the
		// step changed. The failure message carries the latest toast that held the wizard back.
		for (int step = 0; step < 12; step++) {
			Fragment f = shown(wizard);
			if (f.getClass().getSimpleName().equals(last)) {
				type(f, "回答" + step);
				// The last question submits with commit_button instead of next. The optional
				// skipped-answer dialog is handled as in submitFromThePreview, and a null return
				// means no payment screen started.
				click(f, R.id.commit_button);
				Host.run(1000);
				Dialog ask = ShadowDialog.getLatestDialog();
				if (ask instanceof ChoiceAnswerDialog && ask.isShowing()) {
					click(ask, R.id.button2);
				}
				return Host.runUntilStarted(PaymentActivity.class, 5000);
			}
			if (f.getView().findViewById(R.id.edit) != null) {
				type(f, "回答" + step);
			}
			click(f, R.id.next_step_button);
			Host.run(800);
			assertTrue("stuck at " + f.getClass().getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(), shown(wizard) != f);
		}
		throw new AssertionError("no last question");
	}

	/** A local draft of the given version at its first question, resumed from my records: the question wizard. */
	static DescriptionDreamActivity openDraft(String version) throws Exception {
		IndexActiviy index = startAs("xiaoyu", "warm2024");
		// The draft is written straight into the local database as unsubmitted and at question 1,
		// with the customer as owner. Its id is the one addDreamRecord returns.
		DreamService draft = new DreamService();
		draft.setCustomerName("xiaoyu");
		draft.setType("im");
		draft.setVersion(version);
		draft.setContent("梦见一座旧房子");
		draft.setCurrentQuestion(1);
		draft.setState(Constant.dreamNoSubmit);
		draft.setCreateTime("2026-01-01 10:00:00");
		draft.setId(WarmApplication.dbManager.addDreamRecord(draft));
		// The records screen is opened only after the insert, so its list contains the draft.
		// Clicking its row resumes the wizard.
		DreamRecordActivity records = records(index);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.list_view)).getRefreshableView();
		list.performItemClick(null, rowOf(list, draft.getId()), 0);
		DescriptionDreamActivity wizard = Host.runUntilStarted(DescriptionDreamActivity.class, 3000);
		Host.run(800);
		return wizard;
	}

	/** A local draft of the given version at its first question, resumed from my records, answered to the end. */
	static ServiceOrder answerDraft(String version, String lastQuestion) throws Exception {
		// A null payment screen fails here, with the latest toast and dialog in the message.
		PaymentActivity pay = walkToPayment(openDraft(version), lastQuestion);
		assertNotNull(ShadowToast.getTextOfLatestToast() + " " + ShadowDialog.getLatestDialog(), pay);
		return (ServiceOrder) pay.getIntent().getBundleExtra("bundle").getSerializable("so");
	}

	@Test
	public void aNewDraftBecomesANewDreamEvenWhenItsLocalIdMatchesAnUnpaidOne() throws Exception {
		assertEquals("true", WarmApplication.webInterface.login("xiaoyu", "warm2024"));
		DreamService first = new DreamService();
		first.setType("im");
		first.setContent("梦见下了一整夜的雨");
		first.setState(Constant.dreamNoSubmit);
		// The first dream is submitted but never paid. The second draft is then given its service
		// id as a local id, and the backend must still create a separate dream and leave the first
		// one's content unchanged.
		ServiceOrder unpaid = WarmApplication.webInterface.submitDream(first);
		DreamService draft = new DreamService();
		draft.setId(unpaid.getServiceId());
		draft.setType("im");
		draft.setContent("梦见晴天去海边");
		draft.setState(Constant.dreamNoSubmit);
		ServiceOrder second = WarmApplication.webInterface.submitDream(draft);
		assertTrue(second.getServiceId() != unpaid.getServiceId());
		assertEquals("梦见下了一整夜的雨", onServer(unpaid).getContent());
	}

	@Test
	public void aSevenQuestionDraftIsAnsweredToTheEndAndSubmitted() throws Exception {
		// Version "3.3" drafts run to DescriptionDreamFragment2_7, and the stored version must
		// stay "3.3".
		ServiceOrder order = answerDraft("3.3", "DescriptionDreamFragment2_7");
		assertEquals("3.3", onServer(order).getVersion());
		assertEquals("submitted", onServer(order).getState());
	}

	@Test
	public void decliningToSubmitWithoutTheOptionalAnswersKeepsTheUserOnThePreview() throws Exception {
		DescriptionDreamActivity wizard = openDraft("3.3");
		// Walks up to 12 steps until the 2_7 question shows, typing everywhere except 2_4, so
		// question 4 stays unanswered.
		for (int step = 0; step < 12 && !(shown(wizard).getClass().getSimpleName().equals("DescriptionDreamFragment2_7")); step++) {
			Fragment f = shown(wizard);
			if (f.getView().findViewById(R.id.edit) != null && !f.getClass().getSimpleName().equals("DescriptionDreamFragment2_4")) {
				type(f, "回答" + step); // question 4 is left unanswered
			}
			click(f, R.id.next_step_button);
			Host.run(800);
		}
		type(shown(wizard), "最近工作很忙");
		// The last question's right_button opens the preview of this version instead of
		// submitting.
		click(shown(wizard), R.id.right_button);
		DreamPreviewActivity2 preview = Host.runUntilStarted(DreamPreviewActivity2.class, 3000);
		assertNotNull(preview);
		Host.run(1000);
		click(preview, R.id.right_button);
		Host.run(1000);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(ask), ask instanceof ChoiceAnswerDialog && ask.isShowing());
		// button1 declines to submit with question 4 missing. Afterwards the latest dialog must be
		// either that same dialog or not a showing ChoiceAnswerDialog, and the preview must stay
		// open.
		click(ask, R.id.button1);
		Host.run(1500);
		Dialog after = ShadowDialog.getLatestDialog();
		assertTrue("the question came back: " + after, after == ask || !(after instanceof ChoiceAnswerDialog && after.isShowing()));
		assertTrue(!preview.isFinishing());
	}

	@Test
	public void aTenQuestionDraftIsAnsweredToTheEndAndSubmitted() throws Exception {
		// A draft with no version runs to DescriptionDreamFragment1_10, and the backend keeps the
		// version null.
		ServiceOrder order = answerDraft(null, "DescriptionDreamFragment1_10");
		assertEquals("submitted", onServer(order).getState());
		assertEquals(null, onServer(order).getVersion());
	}

	@Test
	public void describeAVoiceDreamInTheFourQuestionWizardAndSubmitIt() throws Exception {
		IndexActiviy index = startAs("xiaoyu", "warm2024");
		DescriptionDreamActivity wizard = openWizardFromHub(index);
		Fragment step = shown(wizard);
		assertEquals("DescriptionDreamFragmentVoice3_1", step.getClass().getSimpleName());
		recordVoice(step);
		click(step, R.id.next_step_button);
		step = shown(wizard);
		assertEquals("DescriptionDreamFragment3_2", step.getClass().getSimpleName());
		type(step, "梦里我在一条长街上找一家店");
		click(step, R.id.next_step_button);
		Host.run(800);
		step = shown(wizard);
		assertEquals("DescriptionDreamFragment3_3", step.getClass().getSimpleName());
		// Question 3 accepts next with nothing typed, unlike question 2.
		click(step, R.id.next_step_button);
		step = shown(wizard);
		assertEquals("DescriptionDreamFragment3_4", step.getClass().getSimpleName());
		type(step, "最近工作压力很大");
		click(step, R.id.commit_button);
		Host.run(800);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(ask), ask instanceof ChoiceAnswerDialog);
		click(ask, R.id.button2);
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		assertNotNull(pay);
		ServiceOrder order = (ServiceOrder) pay.getIntent().getBundleExtra("bundle").getSerializable("so");
		DreamService sent = WarmApplication.webInterface.getDreamDetail(order.getServiceId()).getDreamService();
		assertEquals("voice", sent.getType());
		// The 3100 ms recording in recordVoice is stored as "3". The content is the uploaded
		// file's path on the backend, under /upload/dream/.
		assertEquals("3", sent.getVoiceLength());
		assertTrue(sent.getContent().startsWith("/upload/dream/"));
		assertEquals("submitted", sent.getState());
	}
}
