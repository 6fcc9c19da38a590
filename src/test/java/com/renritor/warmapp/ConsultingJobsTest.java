/*
 * Drives the consulting screens under Robolectric against the server from stubs.backend:
 * consultant lists and search, a consultant's home page, booking and payment, the records list,
 * chat, calls, time setting and summaries. Each test logs in a fixed account with startAs(), which
 * ends the last session and starts from the launcher to the hub, then moves between screens by
 * tapping views and waiting with Host.run() and Host.runUntilStarted(). Setup that is not under
 * test goes straight through WarmApplication.webInterface or WebImplement: bookings, ending a
 * consultation, posting a call's log. The backend marks orders paid or moves a service into its
 * booked time. Outcomes are checked on screen and again by asking the server.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renritor.warmapp.entity.ConsultantUser;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.tencentim.activity.CallActivity;
import com.pelleria.tencentim.activity.ConsultingImActivity;
import com.pelleria.tencentim.activity.ShowBigImageActivity;
import com.pelleria.tencentim.wight.SendImageDialog;
import com.pelleria.tencentim.adapter.ConsultingRecommendAdapter;
import com.pelleria.tencentim.dialog.EvaluateDialog;
import com.pelleria.tencentim.sdk.NuanImSdk;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.renritor.warmapp.activity.BookServiceActivity;
import com.renritor.warmapp.activity.CallDetailActivity;
import com.renritor.warmapp.activity.ChangePhotoActivity2;
import com.renritor.warmapp.activity.F2fActivity;
import com.renritor.warmapp.activity.ConsultantEvaluateAcitivity;
import com.renritor.warmapp.activity.SetTimeActivity;
import com.renritor.warmapp.activity.TestWebviewActivity;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.renritor.warmapp.entity.ConsultVoiceRecordItem;
import com.renritor.warmapp.entity.ConsultingSummary;
import com.renritor.warmapp.entity.ServiceScheduler;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.activity.ConsultingRecordListActivity;
import com.renritor.warmapp.activity.ConsultantSearchActivity;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.dialog.ConsultingNeedKnowDialog;
import com.renritor.warmapp.dialog.IMConsultingNeedKnowDialog;
import com.renritor.warmapp.dialog.OutLoginDialog;
import com.renritor.warmapp.fragment.ConsultingFragment;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.Host;

/** The consulting jobs: consultant lists and search, home page, booking, records, times, summary, chat, call. */
@RunWith(RobolectricTestRunner.class)
public class ConsultingJobsTest {
	/**
	 * Fixed accounts on the server, all logged in by startAs() with the same password "warm2024";
	 * CUSTOMER books from the home page, while CONSULTANT and EXPERT are providers.
	 */
	private static final String CUSTOMER = "xiaoyu";
	private static final String CONSULTANT = "zixun_lin";
	/** A second customer for the bookings made through the client, so the home page's own-booking check stays with CUSTOMER. */
	private static final String CLIENT = "chenxi";
	/**
	 * The provider whose working hours the time-setting test opens.
	 */
	private static final String EXPERT = "zixun_zhou";

	/**
	 * Runs once before the class; tests that stop the server call Host.backend() again in their
	 * finally block.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/** A saved account starts the app from the launcher and lands on the hub (after the logout's clearing, when switching). */
	private static IndexActiviy startAs(String username) throws Exception {
		// the previous session's hub goes away (IndexActiviy.onDestroy stops the chat poll), then the logout's clearing
		NuanImSdk.getInstance().destroySdk();
		// Clears the saved user before saving the next one, since a single test often switches
		// between CLIENT and CONSULTANT.
		OutLoginDialog.clearUserInfo();
		// Stores the running version as the last one seen, plus the username and shared password,
		// for the launcher to start with.
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to 20000 ms for the hub after the launcher has been set up.
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		assertNotNull(index);
		return index;
	}

	/** Hub tab 3, the consultant list. */
	private static ConsultingFragment consultingTab(IndexActiviy index) throws Exception {
		// The tab's fragment is looked up by the tag "consultingFragment" in the platform fragment
		// manager, after 1500 ms for its list to load.
		index.findViewById(R.id.consulting_ll).performClick();
		Host.run(1500);
		return (ConsultingFragment) index.getFragmentManager().findFragmentByTag("consultingFragment");
	}

	/**
	 * A depth-first walk that returns the root and every descendant with the id, in tree order;
	 * findViewById would return only the first, and R.id.btnConsultant repeats once per service
	 * row.
	 */
	private static List<View> viewsWithId(View root, int id) {
		List<View> out = new ArrayList<View>();
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(viewsWithId(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The row of the list whose consultant user has the given name, clicked as a user taps it. */
	private static void clickConsultant(ListView list, String username) {
		// Matches only ConsultantUser rows that have a user; builds the row's view from the
		// adapter and passes it to performItemClick like a tap. A missing name fails the test.
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof ConsultantUser && ((ConsultantUser) item).getUser() != null
					&& username.equals(((ConsultantUser) item).getUser().getUsername())) {
				list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError(username + " is not in the list");
	}

	private static ListView listOf(View root, int id) {
		// The lists are PullToRefreshListView wrappers, and the adapter sits on the inner ListView
		// they return.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/**
	 * Collects the usernames of the consultant rows in adapter order, skipping items of other
	 * kinds.
	 */
	private static List<String> consultantNames(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof ConsultantUser && ((ConsultantUser) item).getUser() != null) {
				out.add(((ConsultantUser) item).getUser().getUsername());
			}
		}
		return out;
	}

	/** The customer opens a consultant's home page from the hub's consultant list. */
	private static HomeActivity homeOf(String consultant) throws Exception {
		ConsultingFragment tab = consultingTab(startAs(CUSTOMER));
		ListView list = listOf(tab.getView(), R.id.collect_list_view);
		clickConsultant(list, consultant);
		HomeActivity home = Host.runUntilStarted(HomeActivity.class, 5000);
		assertNotNull(home);
		// The extra 2500 ms lets the home page load the consultant's services before their buttons
		// are looked up.
		Host.run(2500);
		return home;
	}

	/** The service row's button whose text is given (one row per service). */
	private static View serviceButton(Activity activity, String text) {
		// Skips hidden buttons and returns the first visible one whose text equals the label.
		for (View v : viewsWithId(activity.getWindow().getDecorView(), R.id.btnConsultant)) {
			if (v.getVisibility() == View.VISIBLE && text.equals(((android.widget.TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no service button " + text);
	}

	@Test
	public void theConsultingTabListsTheConsultantsAndTheExperts() throws Exception {
		ConsultingFragment tab = consultingTab(startAs(CUSTOMER));
		ListView list = listOf(tab.getView(), R.id.collect_list_view);
		// Only CONSULTANT appears in the first list; after btnButton1 the experts are shown,
		// checked by a name on screen.
		assertEquals("[" + CONSULTANT + "]", consultantNames(list).toString());
		tab.getView().findViewById(R.id.btnButton1).performClick();
		Host.run(1500);
		assertTrue(Host.shownTexts(tab.getActivity()).contains("周明"));
	}

	@Test
	public void searchFindsAConsultantByKeyword() throws Exception {
		IndexActiviy index = startAs(CUSTOMER);
		consultingTab(index);
		index.findViewById(R.id.share_LL).performClick();
		ConsultantSearchActivity search = Host.runUntilStarted(ConsultantSearchActivity.class, 3000);
		assertNotNull(search);
		EditText et = (EditText) search.findViewById(R.id.etSearch);
		et.setText("失眠");
		// onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.run(1500);
		ListView list = listOf(search.getWindow().getDecorView(), R.id.ptrConsultantSearchList);
		assertEquals("[" + CONSULTANT + "]", consultantNames(list).toString());
		clickConsultant(list, CONSULTANT);
		assertNotNull(Host.runUntilStarted(HomeActivity.class, 3000));
	}

	@Test
	public void theHomePageShowsTheConsultantsServicesAndPrices() throws Exception {
		HomeActivity home = homeOf(CONSULTANT);
		List<String> texts = Host.shownTexts(home);
		assertTrue(texts.toString(), texts.contains("林晓暖"));
		assertTrue(texts.toString(), texts.contains("文字+语音咨询"));
		assertTrue(texts.toString(), texts.contains("面对面咨询"));
		// No shown text may carry the face-to-face label followed by a space.
		assertTrue(texts.toString(), !texts.toString().contains("面对面咨询 "));
		home.findViewById(R.id.image).performClick();
		ChangePhotoActivity2 photo = Host.runUntilStarted(ChangePhotoActivity2.class, 3000);
		assertNotNull(photo);
		// Tapping the avatar opens the photo screen, with the consultant's nickname passed as the
		// "nickName" extra.
		assertEquals("林晓暖", photo.getIntent().getStringExtra("nickName"));
	}

	/** A mix booking of the consultant's next free slot, made through the app's client as the logged-in customer. */
	private static ServiceOrder book() throws Exception {
		// Asks for 7 days of mix slots from today, with today formatted as yyyy-MM-dd.
		HttpResult<List<ServiceScheduler>> slots = WarmApplication.webInterface.getServiceSchedulerList(CONSULTANT,
				DateUtils.parseString(new Date(), "yyyy-MM-dd"), 7, "mix");
		// from the last day back, so the home page booking (tomorrow 14:00) stays free
		List<ServiceScheduler> all = slots.getResult();
		for (int i = all.size() - 1; i >= 0; i--) {
			ServiceScheduler sc = all.get(i);
			// A slot counts as free when toWork is 1 and reserved, isBuffer and isTimeOut are all
			// 0; the first such slot, counting from the end, is booked for CLIENT.
			if (sc.getToWork() == 1 && sc.getReserved() == 0 && sc.getIsBuffer() == 0 && sc.getIsTimeOut() == 0) {
				ConsultingService cs = new ConsultingService();
				cs.setType("mix");
				cs.setProviderName(CONSULTANT);
				cs.setCustomerName(CLIENT);
				cs.setExpectedStartTime(sc.getStartTime());
				cs.setExpectedEndTime(sc.getEndTime());
				// getConsultingOrder returns a map, and its "so" entry is the new order, whose
				// code markPaid takes later; if none of the 7 days has a free slot, the test
				// fails.
				ServiceOrder so = (ServiceOrder) WarmApplication.webInterface.getConsultingOrder(cs).get("so");
				assertNotNull(so);
				return so;
			}
		}
		throw new AssertionError("no free slot");
	}

	/** The payment screen a booking lands on, left to finish loading its order and coupons. */
	private static PaymentActivity payment() throws Exception {
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		assertNotNull(pay);
		Host.run(1500);
		return pay;
	}

	/** The side menu's "my consulting" row, then the record of the given service tapped. */
	private static ConsultingRecordListActivity records(IndexActiviy index) throws Exception {
		index.findViewById(R.id.my_consult_rl).performClick();
		ConsultingRecordListActivity records = Host.runUntilStarted(ConsultingRecordListActivity.class, 3000);
		assertNotNull(records);
		Host.run(1500);
		return records;
	}

	private static void clickRecord(ConsultingRecordListActivity records, long serviceId) throws Exception {
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.list_view);
		ListView list = pull.getRefreshableView();
		// Up to three rounds: each polls the adapter for about 2000 ms of wall-clock time in 200
		// ms steps, then refreshes the list, so about 6 seconds pass before the test fails.
		for (int tries = 0; tries < 3; tries++) {
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Host.run(200)) {
				ListAdapter a = list.getAdapter();
				for (int i = 0; i < a.getCount(); i++) {
					Object item = a.getItem(i);
					if (item instanceof ConsultingRecord && ((ConsultingRecord) item).getService().getId() == serviceId) {
						list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
						return;
					}
				}
			}
			// not there yet: pull the list down to refresh it, as the app does on its own refresh
			pull.setCurrentMode(1);
			pull.setRefreshing(false);
		}
		throw new AssertionError("record " + serviceId + " is not listed");
	}

	/** The chat of a booking, opened from the records list by the given side. */
	private static ConsultingImActivity chatAs(String username, long serviceId) throws Exception {
		// Each call restarts the app as the given side, so a test can open the same booking's chat
		// first as CLIENT and then as CONSULTANT.
		ConsultingRecordListActivity records = records(startAs(username));
		clickRecord(records, serviceId);
		ConsultingImActivity chat = Host.runUntilStarted(ConsultingImActivity.class, 5000);
		assertNotNull(chat);
		Host.run(1000);
		return chat;
	}

	private static List<String> chatTexts(ConsultingImActivity chat) {
		List<String> out = new ArrayList<String>();
		// Reads the body text of the ChatLog items only.
		ListAdapter a = ((ListView) chat.findViewById(R.id.lvImList)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof ChatLog) {
				out.add(((ChatLog) o).getBodyMsg());
			}
		}
		return out;
	}

	@Test
	public void bookingAMixSlotSubmitsAnOrderAndGoesToPayment() throws Exception {
		HomeActivity home = homeOf(CONSULTANT);
		// The begin-consulting button first shows the notice dialog, and the dialog's button opens
		// the booking screen.
		serviceButton(home, home.getString(R.string.begin_consulting)).performClick();
		Host.run(1500);
		IMConsultingNeedKnowDialog notice = (IMConsultingNeedKnowDialog) ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.button).performClick();
		BookServiceActivity book = Host.runUntilStarted(BookServiceActivity.class, 3000);
		assertNotNull(book);
		Host.run(2000);
		// next_img moves the grid on before the cell at adapter position 12 is tapped.
		book.findViewById(R.id.next_img).performClick();
		GridView grid = (GridView) book.findViewById(R.id.gird_view);
		ListAdapter a = grid.getAdapter();
		a.getView(12, null, grid).performClick();
		Host.run(300);
		book.findViewById(R.id.commit_button).performClick();
		Host.run(1000);
		// the price check answers the per-minute price, so the notice dialog comes up; its button books
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		PaymentActivity pay = payment();
		ServiceOrder so = (ServiceOrder) pay.getIntent().getBundleExtra("bundle").getSerializable("so");
		// The order carried to payment in the "bundle" extra totals "60.00".
		assertEquals("60.00", so.getTotalAmount());

		// a submitted order goes to payment again; once paid, the same button reopens the chat
		serviceButton(home, home.getString(R.string.begin_consulting)).performClick();
		payment();
		assertTrue(Host.backend().markPaid(so.getCode()));
		// Once paid, the same button opens the chat, addressed to CONSULTANT through "toUsername".
		serviceButton(home, home.getString(R.string.begin_consulting)).performClick();
		ConsultingImActivity chat = Host.runUntilStarted(ConsultingImActivity.class, 5000);
		assertNotNull(chat);
		assertEquals(CONSULTANT, chat.getIntent().getStringExtra("toUsername"));
	}

	@Test
	public void myRecordsOpenAPaidChatAndSendAPendingOrderToPayment() throws Exception {
		// CLIENT books twice, so the records hold one paid and one unpaid service; in the same
		// list, the unpaid one leads to payment and the paid one to chat.
		IndexActiviy index = startAs(CLIENT);
		ServiceOrder paid = book();
		assertTrue(Host.backend().markPaid(paid.getCode()));
		ServiceOrder pending = book();
		ConsultingRecordListActivity records = records(index);
		clickRecord(records, pending.getServiceId());
		PaymentActivity pay = payment();
		clickRecord(records, paid.getServiceId());
		assertNotNull(Host.runUntilStarted(ConsultingImActivity.class, 5000));
	}

	@Test
	public void aTextTheCustomerSendsReachesTheConsultantsChat() throws Exception {
		startAs(CLIENT);
		ServiceOrder so = book();
		assertTrue(Host.backend().markPaid(so.getCode()));
		ConsultingImActivity chat = chatAs(CLIENT, so.getServiceId());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("最近总是睡不好");
		chat.findViewById(R.id.btn_send).performClick();
		// The sender's own list shows the text after 1500 ms.
		Host.run(1500);
		assertTrue(chatTexts(chat).contains("最近总是睡不好"));

		ConsultingImActivity other = chatAs(CONSULTANT, so.getServiceId());
		// The consultant's chat gets 4000 ms to receive the text.
		Host.run(4000);
		assertTrue(chatTexts(other).toString(), chatTexts(other).contains("最近总是睡不好"));
	}

	/** A paid mix booking of CLIENT whose booked time has come (the consultation is running). */
	private static ServiceOrder running() throws Exception {
		startAs(CLIENT);
		ServiceOrder so = book();
		assertTrue(Host.backend().markPaid(so.getCode()));
		// Has the backend treat the booked time as reached, so the chat shows the service as
		// running.
		assertTrue(Host.backend().bookedTimeComes(so.getServiceId()));
		return so;
	}

	/**
	 * Reads the service state from the server, separate from what the screens show.
	 */
	private static String stateOf(long serviceId) {
		return WarmApplication.webInterface.getConsultingRecordDetail(serviceId).getService().getState();
	}

	@Test
	public void theCustomerEndsTheConsultationFromTheChat() throws Exception {
		ServiceOrder so = running();
		ConsultingImActivity chat = chatAs(CLIENT, so.getServiceId());
		assertEquals("进行中", ((TextView) chat.findViewById(R.id.tvServiceState)).getText().toString());
		// The stop button asks for confirmation, and its ok button ends the service; the change
		// shows on screen and as state "provided" on the server.
		chat.findViewById(R.id.rlTopStopConClick).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		Host.run(2000);
		assertEquals("已结束", ((TextView) chat.findViewById(R.id.tvServiceState)).getText().toString());
		assertEquals("provided", stateOf(so.getServiceId()));
	}

	@Test
	public void theCustomerRatesAnEndedConsultationFromTheRecords() throws Exception {
		ServiceOrder so = running();
		// Ends the consultation directly through WebImplement, so only the rating goes through the
		// screens.
		assertEquals("true", com.pelleria.tencentim.common.WebImplement.endConsult(so.getServiceId()));
		ConsultingRecordListActivity records = records(startAs(CLIENT));
		ListView list = listOf(records.getWindow().getDecorView(), R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ConsultingRecord r = (ConsultingRecord) list.getAdapter().getItem(i);
			if (r.getService().getId() == so.getServiceId()) {
				// Tapping the state label of the ended service's row opens its chat, where the
				// rating dialog appears.
				list.getAdapter().getView(i, null, list).findViewById(R.id.tvServiceState).performClick();
			}
		}
		ConsultingImActivity chat = Host.runUntilStarted(ConsultingImActivity.class, 5000);
		assertNotNull(chat);
		Host.run(1500);
		EvaluateDialog rate = (EvaluateDialog) ShadowDialog.getLatestDialog();
		// EvaDialogRank_ll5 is read back as level 5 once the server state is "commented".
		rate.findViewById(R.id.EvaDialogRank_ll5).performClick();
		((EditText) rate.findViewById(R.id.edEvaDialogPj)).setText("老师很耐心，帮我理清了很多想法，谢谢");
		rate.findViewById(R.id.btnEvaDialogSub).performClick();
		Host.run(2000);
		assertEquals("commented", stateOf(so.getServiceId()));
		assertEquals(5, com.pelleria.tencentim.common.WebImplement.getEvaluateDetail(so.getServiceId(), "consulting")
				.getResult().getLevel());
	}

	/** The other side's phone: a signalling client logged in as the given account, remembering the invite it gets. */
	private static AgoraAPIOnlySignal phoneOf(String account, final String[] invite) {
		// A second signalling client acts as the customer's phone: a dynamic proxy implements
		// every ICallBack method, returns null from each, and keeps the two arguments of
		// onInviteReceived in invite[0] and invite[1].
		final AgoraAPIOnlySignal phone = AgoraAPIOnlySignal.getInstance(null, "phone");
		phone.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(IAgoraAPI.ICallBack.class.getClassLoader(),
				new Class<?>[] { IAgoraAPI.ICallBack.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] args) {
						if ("onInviteReceived".equals(m.getName())) {
							invite[0] = (String) args[0];
							invite[1] = (String) args[1];
						}
						return null;
					}
				}));
		phone.login2("phone", account, "", 2, "", 15, 10);
		return phone;
	}

	@Test
	public void theConsultantCallsTheCustomerAndTheCallIsRecordedAndLogged() throws Exception {
		ServiceOrder so = running();
		String[] invite = new String[2];
		AgoraAPIOnlySignal phone = phoneOf(CLIENT, invite);
		// Every microphone read reports a full buffer, so recording during the call has data.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				return size;
			}
		});
		// the device's microphone and media player answer
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every media source reports a 3000 ms duration and no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		ConsultingImActivity chat = chatAs(CONSULTANT, so.getServiceId());
		chat.findViewById(R.id.rlTopToCallClick).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		CallActivity call = Host.runUntilStarted(CallActivity.class, 3000);
		assertNotNull(call);
		Host.run(1500);
		// The invite names the service id as the channel and CONSULTANT as the caller.
		assertEquals(String.valueOf(so.getServiceId()), invite[0]);
		assertEquals(CONSULTANT, invite[1]);

		// Accepting on the other client connects the call; the screen's state text changes, the
		// server lists a recording for the service, and the chat log gains an AgoraVoice entry.
		phone.channelInviteAccept(invite[0], invite[1], 1, "");
		Host.run(2000);
		assertEquals("通话中", ((TextView) call.findViewById(R.id.state_tv)).getText().toString());
		ConsultingService cs = WarmApplication.webInterface.getConsultingRecordDetail(so.getServiceId()).getService();
		List<ConsultVoiceRecordItem> clips = WarmApplication.webInterface.getConsultVoiceList(cs);
		assertTrue(clips != null && clips.size() > 0);
		boolean logged = false;
		for (ChatLog entry : com.pelleria.tencentim.common.WebImplement.getChatLog(CONSULTANT, CLIENT, 1, 20,
				so.getServiceId(), System.currentTimeMillis()).getResult()) {
			logged |= "AgoraVoice".equals(entry.getType());
		}
		assertTrue(logged);

		// Hanging up asks for confirmation and then closes the call screen; the other client is
		// logged out at the end.
		call.findViewById(R.id.connect_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		Host.run(500);
		assertTrue(call.isFinishing());
		phone.logout();
	}

	@Test
	public void theConsultantOpensAnHourForBooking() throws Exception {
		IndexActiviy index = startAs(EXPERT);
		index.findViewById(R.id.set_time_rl).performClick();
		SetTimeActivity times = Host.runUntilStarted(SetTimeActivity.class, 3000);
		assertNotNull(times);
		Host.run(1500);
		times.findViewById(R.id.next_img).performClick();
		GridView grid = (GridView) times.findViewById(R.id.gird_view);
		// After next_img, cell 0 is tomorrow's 08:00 slot, as the check against the server's first
		// slot for tomorrow shows.
		grid.getAdapter().getView(0, null, grid).performClick();
		times.findViewById(R.id.commit_button).performClick();
		Host.run(1500);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

		// Tomorrow is now plus 86,400,000 ms (24 × 3600 × 1000), formatted as yyyy-MM-dd; the
		// server's first slot for that single day must start at 08:00:00 with toWork 1.
		String tomorrow = DateUtils.parseString(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L), "yyyy-MM-dd");
		ServiceScheduler first = WarmApplication.webInterface.getServiceSchedulerList(EXPERT, tomorrow, 1, "").getResult().get(0);
		assertEquals(tomorrow + " 08:00:00", first.getStartTime());
		assertEquals(1, first.getToWork());
	}

	/** The consultant's summary screen of an ended consultation, opened from its chat, with the summary typed. */
	private static ConsultantEvaluateAcitivity summaryOfEnded(ServiceOrder so, String text) throws Exception {
		// Ends the consultation directly, so only the consultant's side of writing the summary
		// goes through the screens.
		assertEquals("true", com.pelleria.tencentim.common.WebImplement.endConsult(so.getServiceId()));
		ConsultingImActivity chat = chatAs(CONSULTANT, so.getServiceId());
		chat.findViewById(R.id.rlTopEvaluateClick).performClick();
		ConsultantEvaluateAcitivity summary = Host.runUntilStarted(ConsultantEvaluateAcitivity.class, 3000);
		assertNotNull(summary);
		((EditText) summary.findViewById(R.id.content)).setText(text);
		return summary;
	}

	@Test
	public void theConsultantWritesTheSummaryOfAnEndedConsultation() throws Exception {
		ConsultantEvaluateAcitivity summary = summaryOfEnded(running(), "来访者睡眠困扰与工作压力有关，建议规律作息。");
		summary.findViewById(R.id.right_button).performClick();
		Host.run(1500);
		assertEquals(summary.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
		List<ConsultingSummary> list = WarmApplication.webInterface.getSummaryList(CONSULTANT, 1, 10);
		// The summary just written must come first on page 1 of CONSULTANT's summaries.
		assertEquals("来访者睡眠困扰与工作压力有关，建议规律作息。", list.get(0).getSummary());
	}

	@Test
	public void aSummaryTheServerDidNotTakeIsReportedAndTheScreenStays() throws Exception {
		ConsultantEvaluateAcitivity summary = summaryOfEnded(running(), "来访者睡眠困扰与工作压力有关。");
		// With the server stopped, the commit fails with the error toast and the screen stays
		// open; the finally block brings a server back for the tests that follow.
		BackendServer.current().stop();
		try {
			summary.findViewById(R.id.right_button).performClick();
			Host.run(1500);
			assertEquals(summary.getString(R.string.error), ShadowToast.getTextOfLatestToast());
			assertFalse(summary.isFinishing());
		} finally {
			Host.backend();
		}
	}

	@Test
	public void theConsultantOpensTheCallDetailFromTheVoiceEntryInTheChat() throws Exception {
		ServiceOrder so = running();
		startAs(CONSULTANT);
		// what a call leaves behind: the recording and the chat-log entry (the app's own calls, as in CallActivity)
		String channel = String.valueOf(so.getServiceId());
		// The channel is the service id as text, as in the call test's invite; a key for it is
		// fetched before the recording starts.
		String key = com.pelleria.tencentim.common.WebImplement.getAgoraKey(channel, 1, 0);
		assertEquals("recording", com.pelleria.tencentim.common.WebImplement.agoraRecord(channel, key, 1));
		// A ChatLog of type AgoraVoice from CLIENT to CONSULTANT for this service is posted, so
		// the chat has a voice entry to tap.
		ChatLog cl = new ChatLog();
		cl.setServiceId(so.getServiceId());
		cl.setUuid("1");
		cl.setServiceType("consulting");
		cl.setFromUser(CLIENT);
		cl.setToUser(CONSULTANT);
		cl.setType("AgoraVoice");
		cl.setChatType("chat");
		cl.setBodyType("audio");
		com.pelleria.tencentim.common.WebImplement.postChatLog(cl);

		ConsultingImActivity chat = chatAs(CONSULTANT, so.getServiceId());
		ListView list = (ListView) chat.findViewById(R.id.lvImList);
		// Tapping the voice entry's row opens the call detail, whose list must show the recording.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("AgoraVoice".equals(((ChatLog) list.getAdapter().getItem(i)).getType())) {
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
		CallDetailActivity detail = Host.runUntilStarted(CallDetailActivity.class, 5000);
		assertNotNull(detail);
		Host.run(1500);
		assertTrue(((ListView) detail.findViewById(R.id.voice_list_view)).getAdapter().getCount() > 0);
	}

	@Test
	public void aFaceToFaceBookingGoesToPayment() throws Exception {
		HomeActivity home = homeOf(CONSULTANT);
		serviceButton(home, "我要预约").performClick();
		F2fActivity f2f = Host.runUntilStarted(F2fActivity.class, 3000);
		assertNotNull(f2f);
		Host.run(1500);
		// The phone field arrives filled with "13900000003"; the name is typed and the agreement
		// ticked before submitting.
		assertEquals("13900000003", ((EditText) f2f.findViewById(R.id.etF2fInfoPhone)).getText().toString());
		((EditText) f2f.findViewById(R.id.etF2fInfoName)).setText("小雨");
		f2f.findViewById(R.id.llAgreeLayout).performClick();
		f2f.findViewById(R.id.btnSubmit).performClick();
		PaymentActivity pay = payment();
		Bundle bundle = pay.getIntent().getBundleExtra("bundle");
		// A face-to-face order reaches payment with status 3 in the bundle and a total of
		// "300.00".
		assertEquals(3, bundle.getSerializable("status"));
		assertEquals("300.00", ((ServiceOrder) bundle.getSerializable("so")).getTotalAmount());
	}

	@Test
	public void theConsultantRecommendsATestAndTheCustomerOpensIt() throws Exception {
		ServiceOrder so = running();
		ConsultingImActivity chat = chatAs(CONSULTANT, so.getServiceId());
		// The test button opens the recommend search, and the keyword must find exactly one title.
		chat.findViewById(R.id.rlTopTestClick).performClick();
		Host.run(1500);
		EditText search = (EditText) chat.findViewById(R.id.etRecomSearch);
		search.setText("压力");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.run(1500);
		ListView found = (ListView) chat.findViewById(R.id.lvRecomSearchList);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			titles.add(((ConsultingRecommendAdapter.ConsultingRecommend) found.getAdapter().getItem(i)).getTitle());
		}
		assertEquals("[压力自评]", titles.toString());
		// Picking the result asks for confirmation; ok sends it into the chat, where the client
		// finds it as a message of msgType "test".
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		Host.run(1500);

		ConsultingImActivity other = chatAs(CLIENT, so.getServiceId());
		ListView list = (ListView) other.findViewById(R.id.lvImList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("test".equals(((ChatLog) list.getAdapter().getItem(i)).getMsgType())) {
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
		TestWebviewActivity test = Host.runUntilStarted(TestWebviewActivity.class, 3000);
		assertNotNull(test);
		// The test page opens with a url beginning with Constant.testStart and then "1&".
		assertTrue(test.getIntent().getStringExtra("url").startsWith(Constant.testStart + "1&"));
	}

	@Test
	public void anImageTheCustomerSendsShowsFullSizeInTheConsultantsChat() throws Exception {
		// Writes an 8×8 PNG to a temp file to serve as the gallery image, before the chat opens.
		File png = File.createTempFile("photo", ".png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ServiceOrder so = running();
		ConsultingImActivity chat = chatAs(CLIENT, so.getServiceId());
		chat.findViewById(R.id.ivMoreImage).performClick();
		// The more-image tap starts SendImageDialog for a result. The dialog is built from that
		// intent, its gallery pick is answered with the file Uri, and send sets the dialog's
		// result, which goes back to the chat as the answer to the first intent.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		SendImageDialog dialog = Robolectric.buildActivity(SendImageDialog.class, pick).setup().get();
		dialog.findViewById(R.id.from_photo).performClick();
		Intent gallery = shadowOf(dialog).getNextStartedActivity();
		shadowOf(dialog).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		dialog.findViewById(R.id.send).performClick();
		shadowOf(chat).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Host.run(2000);

		ConsultingImActivity other = chatAs(CONSULTANT, so.getServiceId());
		ListView list = (ListView) other.findViewById(R.id.lvImList);
		View row = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Keeps the last row whose body type is "img"; tapping its picture opens the full-size
			// viewer.
			if ("img".equals(((ChatLog) list.getAdapter().getItem(i)).getBodyType())) {
				row = list.getAdapter().getView(i, null, list);
			}
		}
		assertNotNull(row);
		row.findViewById(R.id.rlImPictureLayout).performClick();
		assertNotNull(Host.runUntilStarted(ShowBigImageActivity.class, 3000));
	}

	/** The delete button of a record's row in the list, tapped. */
	private static void deleteRecord(ConsultingRecordListActivity records, long serviceId) {
		// Taps the row's delete button and confirms with the dialog's ok button; if the service is
		// not listed, the test fails.
		ListView list = listOf(records.getWindow().getDecorView(), R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ConsultingRecord) list.getAdapter().getItem(i)).getService().getId() == serviceId) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.btnServiceDelete).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
				return;
			}
		}
		throw new AssertionError("record " + serviceId + " is not listed");
	}

	private static boolean listed(long serviceId) {
		// Looks for the service among the records the server returns, so a deletion is checked on
		// the server, not only in the list.
		for (ConsultingRecord r : WarmApplication.webInterface.getConsultingRecordList(1, 50, false, "all")) {
			if (r.getService().getId() == serviceId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void myRecordsDeleteAnUnpaidBookingButNotARunningOneAndShowTheHelp() throws Exception {
		IndexActiviy index = startAs(CLIENT);
		ServiceOrder pending = book();
		ServiceOrder paid = book();
		assertTrue(Host.backend().markPaid(paid.getCode()));
		ConsultingRecordListActivity records = records(index);
		clickRecord(records, pending.getServiceId());
		payment();

		// The unpaid booking is deleted with the success toast and is gone from the server; the
		// paid one gets the error toast and stays.
		deleteRecord(records, pending.getServiceId());
		Host.run(1500);
		assertEquals(records.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertTrue(!listed(pending.getServiceId()));
		deleteRecord(records, paid.getServiceId());
		Host.run(1500);
		assertEquals(records.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertTrue(listed(paid.getServiceId()));

		// help_ll opens the consulting notice dialog.
		records.findViewById(R.id.help_ll).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConsultingNeedKnowDialog);
	}

	@Test
	public void theFaceToFaceFormAsksForTheDetailsAndAValidPhone() throws Exception {
		HomeActivity home = homeOf(CONSULTANT);
		serviceButton(home, "我要预约").performClick();
		F2fActivity f2f = Host.runUntilStarted(F2fActivity.class, 3000);
		Host.run(1500);
		// Ticks the agreement so only the empty name blocks the submit, shown as a dialog message;
		// a five-digit phone then gets the format-error toast.
		f2f.findViewById(R.id.llAgreeLayout).performClick();
		((EditText) f2f.findViewById(R.id.etF2fInfoName)).setText("");
		f2f.findViewById(R.id.btnSubmit).performClick();
		assertEquals(f2f.getString(R.string.fif_info),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		((EditText) f2f.findViewById(R.id.etF2fInfoName)).setText("小雨");
		((EditText) f2f.findViewById(R.id.etF2fInfoPhone)).setText("12345");
		f2f.findViewById(R.id.btnSubmit).performClick();
		assertEquals(f2f.getString(R.string.phone_form_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConsultationBeforeItsTimeCannotBeCalledOrEndedAndASummaryNeedsText() throws Exception {
		startAs(CLIENT);
		ServiceOrder so = book();
		assertTrue(Host.backend().markPaid(so.getCode()));
		ConsultingImActivity chat = chatAs(CLIENT, so.getServiceId());
		// Before its time, a paid service shows as not started, with the call and stop buttons
		// disabled.
		assertEquals("未开始", ((TextView) chat.findViewById(R.id.tvServiceState)).getText().toString());
		assertTrue(!chat.findViewById(R.id.rlTopToCallClick).isEnabled());
		assertTrue(!chat.findViewById(R.id.rlTopStopConClick).isEnabled());

		ServiceOrder ended = running();
		assertEquals("true", com.pelleria.tencentim.common.WebImplement.endConsult(ended.getServiceId()));
		ConsultingImActivity mine = chatAs(CONSULTANT, ended.getServiceId());
		mine.findViewById(R.id.rlTopEvaluateClick).performClick();
		ConsultantEvaluateAcitivity summary = Host.runUntilStarted(ConsultantEvaluateAcitivity.class, 3000);
		// Committing a summary with no text is refused with a toast.
		summary.findViewById(R.id.right_button).performClick();
		assertEquals(summary.getString(R.string.consult_evaluate_content_null), ShadowToast.getTextOfLatestToast());
	}
}
