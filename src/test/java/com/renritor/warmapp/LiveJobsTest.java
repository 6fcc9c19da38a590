/*
 * Robolectric tests that drive the app's live-video screens end to end by tapping real views,
 * against a local backend and push server brought up by Host.backend. Each test starts from the
 * launcher with a saved account through startAs, then checks views, toasts and dialogs, and reads
 * server state back through WarmApplication.webInterface, BackendServer and PushServer. The
 * helpers build on each other: pressStartLive chains cameras, startAs, myLives, open and the
 * preview tap, hostLive then waits for the live screen, and watch opens a viewer's room from
 * another user's history. run fills the static services map as the app starts services, and
 * freshBackend destroys those services and replaces the backend after every test. viewer connects
 * a bare PushClient to a room, so a test can act as a second phone.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.peltanor.client.listener.ChatServiceListener;
import com.peltanor.client.mode.SocketConfig;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.LiveActivity;
import com.renritor.warmapp.activity.LiveHistoryActivity;
import com.renritor.warmapp.activity.LivePreviewActivity;
import com.renritor.warmapp.activity.LiveWatchActivity;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.activity.RechargeActivity;
import com.renritor.warmapp.activity.WebViewVideoActivity;
import com.renritor.warmapp.client.PushClient;
import com.renritor.warmapp.client.control.LiveLongClickControl;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ConfirmMessageDialog;
import com.renritor.warmapp.dialog.LiveGiftDialog;
import com.renritor.warmapp.dialog.LiveUserDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.dialog.YZBRegistDialog;
import com.renritor.warmapp.entity.Gift;
import com.renritor.warmapp.entity.LiveComment;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.telmebex.yzbsdk.YZBVideoView;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.host.Host;
import stubs.push.PushServer;

/** Live video: my lives, preview, hosting, watching, the event page, gifts, the room's messages, the live list. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	/**
	 * Runs once, before any test, so that the first test's startAs has a backend to log into;
	 * freshBackend replaces it after each test.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
		// the app's CrashHandler hands a crash on to the handler it found; on a phone that ends the
		// app's process, here it is printed instead of ending the test run
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			System.err.println("APP CRASH in " + t.getName());
			e.printStackTrace();
		});
	}

	/**
	 * Each test starts from the seed data and empty push rooms: once the app's workers have answered,
	 * a fresh backend stand-in (with its push stand-in) on the same ports for the next.
	 */
	@After
	public void freshBackend() throws Exception {
		// Waits up to ten seconds first, so requests the app still has in flight are answered by
		// this backend rather than by the next one or a closed port.
		Host.settle(10000);
		// Destroys every service that run created, so a streamer left running by one test cannot
		// carry into the next; clearing the map makes the next run build new controllers.
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
		// Stops the server before Host.backend starts the next one, because the next one binds the
		// same ports and could not start while this one holds them.
		BackendServer.current().stop();
		Host.backend();
	}

	/**
	 * One controller per service class name, so when the app starts a running service again, that
	 * service only gets another onStartCommand, as on a device, and is not created twice.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Counts upward across every start in every test and is never reset; each startCommand gets a
	 * new id.
	 */
	private static int startId;

	/**
	 * Runs the main looper like Host.run and, as the system would, runs the services the app starts
	 * (the streamer's StreamerService, GetLiveTimeService) and stops the ones it stops.
	 */
	private static void run(long millis) throws Exception {
		// The deadline is wall-clock time, and the do-while runs at least one 50 ms slice even
		// when millis is zero or negative.
		long end = System.currentTimeMillis() + millis;
		Application app = RuntimeEnvironment.getApplication();
		do {
			Host.run(50);
			Intent i;
			// After each slice, drains every queued start intent; the first start of a class
			// builds the service by reflection from the intent's component class name and calls
			// onCreate.
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				String name = i.getComponent().getClassName();
				ServiceController<? extends Service> c = services.get(name);
				if (c == null) {
					c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
					services.put(name, c);
				}
				// Attaches the latest intent before delivering it, so a repeated start of a
				// running service sees the new intent's extras.
				c.withIntent(i).startCommand(0, ++startId);
			}
			// A stop removes the service's controller and destroys the service; a stop for a
			// service this loop never started finds no controller and is ignored.
			while ((i = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
				if (c != null) {
					c.destroy();
				}
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The phone's two cameras, rear and front, as the streamer probes them. */
	private static void cameras() {
		// Registers camera ids 0 and 1, so a probe by id finds the rear camera at 0 and the front
		// camera at 1.
		Camera.CameraInfo rear = new Camera.CameraInfo();
		rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, rear);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	/**
	 * Starts from the launcher with a saved account (seed data.json; null: a first start as a
	 * guest) and lands on the hub.
	 */
	private static IndexActiviy startAs(String username) throws Exception {
		// Stores the running version as the last stored version name before the launcher is built
		// and reads the preferences.
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		// With null, no username or password is stored, so the launcher has no saved account;
		// every account here is logged in with the same password.
		if (username != null) {
			FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
			FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		}
		Host.grantPermissions();
		// setup takes the launcher through create, start and resume; the helper then waits up to
		// 20 seconds for the hub to start.
		Robolectric.buildActivity(MainActivity.class).setup();
		return Host.runUntilStarted(IndexActiviy.class, 20000);
	}

	/** Side menu "直播记录" (the user's own lives). */
	private static LiveHistoryActivity myLives(IndexActiviy index) throws Exception {
		// After the tap, waits for the history screen and then runs 1.5 s more, so its list
		// request has been answered before callers read the rows.
		index.findViewById(R.id.rlLeftMyLive).performClick();
		LiveHistoryActivity history = Host.runUntilStarted(LiveHistoryActivity.class, 5000);
		Host.run(1500);
		return history;
	}

	/** Another user's home page, as AppUtils opens it from a name or photo, then its "历史直播". */
	private static LiveHistoryActivity livesOf(Activity from, String username) throws Exception {
		AppUtils.goToHomeActivity(from, username);
		HomeActivity home = Host.runUntilStarted(HomeActivity.class, 5000);
		Host.run(1000);
		home.findViewById(R.id.tvLoadLiveHistory).performClick();
		LiveHistoryActivity history = Host.runUntilStarted(LiveHistoryActivity.class, 5000);
		Host.run(1500);
		return history;
	}

	private static ListView rows(LiveHistoryActivity history) {
		// The pull-to-refresh wrapper holds the real ListView, and rows are read through that
		// list's adapter.
		return ((PullToRefreshListView) history.findViewById(R.id.lvLiveHistoryPulLRefreshList)).getRefreshableView();
	}

	private static List<Integer> ids(LiveHistoryActivity history) {
		List<Integer> ids = new ArrayList<Integer>();
		ListView list = rows(history);
		// Counts only adapter items that are Live, in adapter order, and skips every other item;
		// the side-menu test expects [4, 1] here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Live) {
				ids.add(((Live) item).getId());
			}
		}
		return ids;
	}

	/** Taps the row of a live, as a user would; the adapter then asks the server for its detail. */
	private static void open(LiveHistoryActivity history, int liveId) throws Exception {
		ListView list = rows(history);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Live && ((Live) item).getId() == liveId) {
				// getView with a null convertView builds a fresh row bound to item i, and clicking
				// it runs that row's own click handler, without the list being laid out.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		// Fails the test when no Live in the adapter has the wanted id.
		throw new AssertionError("live " + liveId + " not in the list");
	}

	/** The host's own live from the side menu, its preview, then a tap on "开始直播". */
	private static void pressStartLive(String host, int liveId) throws Exception {
		// Cameras are registered before the app starts, so the preview and the streamer can find
		// them.
		cameras();
		LiveHistoryActivity history = myLives(startAs(host));
		open(history, liveId);
		LivePreviewActivity preview = Host.runUntilStarted(LivePreviewActivity.class, 5000);
		Host.run(500);
		preview.findViewById(R.id.tvPreviewStartLive).performClick();
	}

	/** The live screen that "开始直播" opens. */
	private static LiveActivity hostLive(String host, int liveId) throws Exception {
		pressStartLive(host, liveId);
		return Host.runUntilStarted(LiveActivity.class, 5000);
	}

	/** A plain push client of the room, standing for a viewer's phone; collects what it receives. */
	private static PushClient viewer(final String username, final String room, final List<String> got) {
		SocketConfig config = new SocketConfig();
		config.host = "127.0.0.1";
		config.port = 9090;
		// A one-element array lets the anonymous listener reach the client, which is only assigned
		// after getInstance returns.
		final PushClient[] client = new PushClient[1];
		client[0] = PushClient.getInstance(config, new ChatServiceListener() {
			@Override
			public void onServiceStatusConnectChanged(int statusCode) {
			}

			@Override
			public void onMessageResponse(String message) {
				// The server's greeting triggers registration as the given user in the given room;
				// every later message is recorded, and the greeting itself is never added to the
				// list.
				if ("Welcome!".equals(message)) {
					client[0].registClient("username#" + username, "room#" + room);
				} else {
					got.add(message);
				}
			}
		});
		// connect is called after the listener is in place, so the greeting cannot arrive before
		// registration can answer it.
		client[0].connect();
		return client[0];
	}

	private static String stored(String key) {
		return FileUtils.getMessage(WarmApplication.spf1, key);
	}

	@Test
	public void myLivesFromTheSideMenuListTheHostsOwnLives() throws Exception {
		LiveHistoryActivity history = myLives(startAs("zixun_zhou"));
		// The list must hold exactly lives 4 and 1 in that order, the reload button must stay
		// hidden, and the screen's title text must be shown.
		assertEquals(Arrays.asList(4, 1), ids(history));
		assertTrue(!history.findViewById(R.id.btnReload).isShown());
		assertTrue(Host.shownTexts(history).contains(history.getString(R.string.my_live)));
	}

	@Test
	public void myPaidLivesListTheLiveOnceItsOrderIsPaid() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		// The order is created directly through the web interface and marked paid on the backend,
		// without the payment screens, so the paid-lives menu has live 2 to list.
		ServiceOrder order = WarmApplication.webInterface.getFeeLiveOrder(2, new BigDecimal("9.90"));
		assertTrue(Host.backend().markPaid(order.getCode()));
		index.findViewById(R.id.rlLeftMyFeeLive).performClick();
		LiveHistoryActivity paid = Host.runUntilStarted(LiveHistoryActivity.class, 5000);
		Host.run(1500);
		assertEquals(Arrays.asList(2), ids(paid));
		assertTrue(Host.shownTexts(paid).contains("有效期剩:30天"));
	}

	@Test
	public void aViewerSubscribesToAComingLiveFromItsPreview() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		open(livesOf(index, "zixun_zhou"), 1);
		LivePreviewActivity preview = Host.runUntilStarted(LivePreviewActivity.class, 5000);
		assertNotNull(preview);
		Host.run(1000);
		preview.findViewById(R.id.tvPreviewSubscribe).performClick();
		Host.run(1500);
		assertEquals("预约成功，直播开始时会通知你", ShadowToast.getTextOfLatestToast());
		// The subscription is checked by asking the server, not only by reading the toast.
		assertEquals("yes", WarmApplication.webInterface.getSubscribeStatus("1"));
		preview.findViewById(R.id.tvPreviewShare).performClick();
		assertNotNull(Host.runUntilStarted(ShareDialog.class, 3000));
	}

	@Test
	public void buyingAPaidLiveGoesOnToPaymentWithAnUnpaidOrder() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		open(livesOf(index, "zixun_lin"), 2);
		LivePreviewActivity preview = Host.runUntilStarted(LivePreviewActivity.class, 5000);
		Host.run(1000);
		// The first tap, with the agreement box unticked, only shows a toast; after the box is
		// ticked, the same tap opens the payment screen.
		preview.findViewById(R.id.btnLiveFeeBuy).performClick();
		Host.run(300);
		assertEquals("请您阅读并许可直播相关协议!", ShadowToast.getTextOfLatestToast());
		preview.findViewById(R.id.imgSureLayout).performClick();
		preview.findViewById(R.id.btnLiveFeeBuy).performClick();
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		assertNotNull(pay);
		// The order that was opened is still unpaid, so the user's paid-lives list stays empty.
		assertEquals(0, WarmApplication.webInterface.getMyFeeLiveList(1, 10).size());
	}

	@Test
	public void aHostStartsTheLiveThroughTheVendorAndEndsIt() throws Exception {
		LiveActivity live = hostLive("zixun_zhou", 1);
		assertNotNull(live);
		// Uses run rather than Host.run, so the streaming services that the live screen starts
		// actually run long enough for the live to start.
		run(8000);
		Live started = WarmApplication.webInterface.getLivePreview(1);
		assertEquals("1", started.getStatus());
		assertEquals("直播", started.getTypeDescr());
		// A started live reports status "1", the type "直播" and a third-party id beginning with
		// "v".
		assertTrue(started.getThirdpartId().startsWith("v"));

		// Ending needs a confirmation; only after OK does the screen finish and the live report
		// the replay type "回放".
		live.findViewById(R.id.right_ll).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ConfirmMessageDialog);
		confirm.findViewById(R.id.ok_button).performClick();
		run(2000);
		assertTrue(live.isFinishing());
		assertEquals("回放", WarmApplication.webInterface.getLivePreview(1).getTypeDescr());
	}

	@Test
	public void aClosedLiveScreenNoLongerTakesTheRoomsBroadcasts() throws Exception {
		pressStartLive("zixun_zhou", 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent start = null;
		// Polls the started-activity queue, up to 100 times 50 ms, for the live screen's intent,
		// then builds the screen under the test's own controller, so the test can take it through
		// pause, stop and destroy.
		for (int i = 0; i < 100 && start == null; i++) {
			Host.run(50);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && LiveActivity.class.getName().equals(next.getComponent().getClassName())) {
				start = next;
			}
		}
		ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, start).setup();
		run(3000);
		live.pause().stop().destroy();
		// After destroy, no registered receiver may be an inner class of LiveActivity.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertNotEquals(LiveActivity.class, w.getBroadcastReceiver().getClass().getEnclosingClass());
		}
	}

	@Test
	public void aHostWithoutAVendorAccountRegistersOneInTheDialog() throws Exception {
		LiveActivity live = hostLive("zixun_lin", 5);
		assertNotNull(live);
		Host.run(1500);
		Dialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof YZBRegistDialog) {
				d = shown;
			}
		}
		assertNotNull(d);
		// A code request with an empty phone number only gives the phone_null toast.
		d.findViewById(R.id.get_code_button).performClick();
		assertEquals(live.getString(R.string.phone_null), ShadowToast.getTextOfLatestToast());

		((EditText) d.findViewById(R.id.phone_et)).setText("13900000001");
		d.findViewById(R.id.get_code_button).performClick();
		Host.run(1000);
		((EditText) d.findViewById(R.id.code_et)).setText("000000");
		((EditText) d.findViewById(R.id.password_et)).setText("lin12345");
		d.findViewById(R.id.regist_button).performClick();
		Host.run(1000);
		// A made-up code is refused with the error toast, and the dialog stays open.
		assertEquals(live.getString(R.string.error), ShadowToast.getTextOfLatestToast());

		((EditText) d.findViewById(R.id.code_et)).setText(Host.backend().vendorSmsCodeFor("86_13900000001"));
		d.findViewById(R.id.regist_button).performClick();
		run(3000);
		assertTrue(!d.isShowing());
		assertEquals("13900000001", stored(Constant.YZBUserName));
		assertEquals("true", WarmApplication.webInterface.getYZBUserInfo("zixun_lin"));
	}

	/** Taps the first card of the viewer strip, as a user would, and waits for its profile sheet. */
	private static void tapFirstViewer(RecyclerView strip) throws Exception {
		// A fixed measure and layout of 1080 by 200 makes the RecyclerView bind its holders;
		// without a layout, no holder exists for position 0 to be tapped.
		strip.measure(0, 0);
		strip.layout(0, 0, 1080, 200);
		strip.findViewHolderForAdapterPosition(0).itemView.performClick();
		Host.run(1500);
	}

	@Test
	public void aCommentOrGiftSentInTheRoomReachesTheOthersInIt() throws Exception {
		final List<String> got = new CopyOnWriteArrayList<String>();
		LiveActivity live = hostLive("zixun_zhou", 1);
		PushClient phone = viewer("xiaoyu", "LiveCast:1", got);
		Host.run(1500);
		assertTrue(PushServer.current().usersIn("LiveCast:1").containsAll(Arrays.asList("zixun_zhou", "xiaoyu")));
		RecyclerView strip = (RecyclerView) live.findViewById(R.id.user_recyclerview);
		assertTrue(strip.getAdapter().getItemCount() >= 1);
		tapFirstViewer(strip);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LiveUserDialog);
		assertEquals("个人主页", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).isShown());
		// the host's own account on a second phone: its own card offers no follow buttons
		PushClient second = viewer("zixun_zhou", "LiveCast:1", new CopyOnWriteArrayList<String>());
		Host.run(1500);
		tapFirstViewer(strip);
		second.disconnect();
		assertTrue(!ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).isShown());

		// Room messages are a type name, a comma and JSON; the gift message turns into a thank-you
		// line in the host's comment list.
		phone.sendToOthersInRoom("LiveCast:1", "LiveComment,{\"content\":\"老师好|晚上好\",\"creator\":\"xiaoyu\",\"alias\":\"小雨\",\"type\":\"normal\",\"commentType\":\"normal\"}");
		phone.sendToOthersInRoom("LiveCast:1", "LiveGift,{\"creator\":\"小雨\",\"giftName\":\"暖心咖啡\",\"photo\":\"/static/img/gift_coffee.png\"}");
		Host.run(1500);
		List<String> comments = comments(live.getCommentListView());
		assertTrue(comments.contains("老师好|晚上好"));
		assertTrue(comments.contains("感谢小雨送出的暖心咖啡"));

		// The sendComment broadcast is how the host's screen posts a comment; the viewer must
		// receive the same JSON with the LiveComment prefix.
		Intent comment = new Intent(LiveLongClickControl.sendComment);
		comment.putExtra("content", "{\"content\":\"欢迎大家\",\"type\":\"normal\"}");
		live.sendBroadcast(comment);
		Host.run(1500);
		phone.disconnect();
		assertTrue(got.contains("LiveComment,{\"content\":\"欢迎大家\",\"type\":\"normal\"}"));
	}

	@Test
	public void aViewerHighOnTheHostsWallIsWelcomedInTheHostsRoom() throws Exception {
		startAs("xiaoyu");
		// The gift is sent before the host goes live, so the viewer already ranks on the host's
		// wall when joining, and the host's list shows the welcome line.
		assertEquals("true", WarmApplication.webInterface.sendGift("{\"livegift\":{\"id\":1},\"usernuanpoint\":{\"id\":1}}"));
		LiveActivity live = hostLive("zixun_zhou", 1);
		PushClient phone = viewer("xiaoyu", "LiveCast:1", new CopyOnWriteArrayList<String>());
		Host.run(1500);
		phone.disconnect();
		assertTrue(comments(live.getCommentListView()).contains("天啦噜，欢迎暖心的小雨进入直播间哦~"));
	}

	@Test
	public void aViewerWatchesAReplayWithItsComments() throws Exception {
		LiveWatchActivity watch = watch(startAs("xiaoyu"), "zixun_lin", 3);
		assertNotNull(watch);
		ListView list = watch.getCommentListView();
		// The replay must show exactly one stored comment, with the expected text.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("讲得真好", ((LiveComment) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void aThirdPartyLiveOpensItsEventPage() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		open(livesOf(index, "zixun_zhou"), 4);
		WebViewVideoActivity page = Host.runUntilStarted(WebViewVideoActivity.class, 5000);
		assertNotNull(page);
		WebView web = (WebView) page.findViewById(R.id.video_webview);
		// The third-party live opens the web view on the share page for live 4, checked by the end
		// of the last loaded URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/warm/live_share.html?id=4"));
	}

	/** A live from its host's "历史直播", as a viewer opens it: the viewer's room. */
	private static LiveWatchActivity watch(IndexActiviy index, String host, int liveId) throws Exception {
		open(livesOf(index, host), liveId);
		LiveWatchActivity watch = Host.runUntilStarted(LiveWatchActivity.class, 5000);
		Host.run(1500);
		return watch;
	}

	/** The gift sheet from the room's "礼物" button. */
	private static LiveGiftDialog giftSheet(LiveWatchActivity watch) throws Exception {
		watch.findViewById(R.id.gift_tv).performClick();
		Host.run(1000);
		return (LiveGiftDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(LiveGiftDialog sheet, String giftName) {
		// Looks only in the first grid found inside the pager, so a gift on any other page is not
		// found.
		GridView grid = (GridView) sheet.findViewById(R.id.gift_view_pager).findViewById(R.id.grid_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (giftName.equals(((Gift) grid.getAdapter().getItem(i)).getGiftName())) {
				// Passes a null view and uses i as both the position and the id of the clicked
				// item.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		// Fails with the gift's name when no grid item matches it.
		throw new AssertionError(giftName);
	}

	/** Types the text in the room's comment box and taps "发送" or "弹幕". */
	private static void send(LiveWatchActivity watch, String text, int button) throws Exception {
		((EditText) watch.findViewById(R.id.comment_et)).setText(text);
		watch.findViewById(button).performClick();
		Host.run(1500);
	}

	private static List<String> comments(ListView list) {
		List<String> comments = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			comments.add(((LiveComment) list.getAdapter().getItem(i)).getContent());
		}
		return comments;
	}

	@Test
	public void aViewerWatchesACameraLiveAndAReplayAndSendsACommentADanmuAndAGift() throws Exception {
		LiveActivity host = hostLive("zixun_zhou", 1);
		// Lets the host's streaming services run before the viewer joins, so the viewer's player
		// has a running live to play.
		run(8000);
		IndexActiviy index = startAs("xiaoyu");
		LiveWatchActivity watch = watch(index, "zixun_zhou", 1);
		assertTrue(((YZBVideoView) watch.findViewById(R.id.yzb_video_view)).isPlaying());
		assertTrue(PushServer.current().usersIn("LiveCast:1").contains("xiaoyu"));

		send(watch, "老师晚上好", R.id.send_tv);
		send(watch, "加油", R.id.danmu_tv);
		LiveGiftDialog sheet = giftSheet(watch);
		pick(sheet, "暖心咖啡");
		sheet.findViewById(R.id.send_gift_tv).performClick();
		Host.run(1500);
		assertTrue(comments(host.getCommentListView()).containsAll(Arrays.asList("老师晚上好", "感谢小雨送出的暖心咖啡")));
		boolean danmu = false;
		// The danmu is checked in the push server's log of received lines, as a
		// send-to-others-in-room line for the room whose LiveComment carries "加油".
		for (String line : PushServer.current().received()) {
			danmu |= line.startsWith("send-to-others-in-room|LiveCast:1|LiveComment,") && line.contains("\"content\":\"加油\"");
		}
		assertTrue(danmu);
		// The balance after the comment, danmu and gift is read back from the server, not from the
		// sheet.
		assertEquals(2, WarmApplication.webInterface.getMyNuanxinbiCount().get("count"));

		// Paying for live 2 first lets the viewer open its replay from its host's history.
		ServiceOrder order = WarmApplication.webInterface.getFeeLiveOrder(2, new BigDecimal("9.90"));
		assertTrue(Host.backend().markPaid(order.getCode()));
		LiveWatchActivity replay = watch(index, "zixun_lin", 2);
		assertTrue(((YZBVideoView) replay.findViewById(R.id.yzb_video_view)).isPlaying());
	}

	@Test
	public void aGiftDearerThanTheBalanceLeadsFromTheRoomToRecharge() throws Exception {
		LiveGiftDialog sheet = giftSheet(watch(startAs("xiaoyu"), "zixun_lin", 3));
		// The sheet shows a balance of 8; the chosen gift costs more, so sending opens an alert
		// whose button leads to recharge, and the server balance stays at 8.
		assertEquals("暖心币：8", ((TextView) sheet.findViewById(R.id.count_tv)).getText().toString());
		pick(sheet, "爱心");
		sheet.findViewById(R.id.send_gift_tv).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof AlertMessageDialog);
		alert.findViewById(R.id.button).performClick();
		assertNotNull(Host.runUntilStarted(RechargeActivity.class, 5000));
		assertEquals(8, WarmApplication.webInterface.getMyNuanxinbiCount().get("count"));
	}

	@Test
	public void aPaidLiveAsksAGuestToLogInFirst() throws Exception {
		IndexActiviy index = startAs(null);
		open(livesOf(index, "zixun_lin"), 2);
		// A guest who opens a paid live is sent to the login screen.
		assertNotNull(Host.runUntilStarted(LoginActivity.class, 5000));
	}
}
