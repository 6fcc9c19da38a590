/*
 * Robolectric tests that drive the app from launch through the daily magazine, collections,
 * follows and sharing. They check results on screen, in saved preferences and on the backend,
 * through WarmApplication.webInterface or by fetching pages over HTTP. Every test starts from
 * hub() or registeredHub(), which launch MainActivity and return the IndexActiviy it leads to.
 * Later helpers read the shadow of the static SlideFragment.webView, call its JavaScript bridge by
 * reflection and pick dialogs out of those shown. Tests also share WarmApplication.spf1 and
 * ShareAction.lastShared(), so each reads them only after the step that writes them.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.pelleria.lib.util.entity.user.User;
import com.renritor.warmapp.activity.AttentionListActivity;
import com.renritor.warmapp.activity.CollectDetailActivity;
import com.renritor.warmapp.activity.CollectListActivity;
import com.renritor.warmapp.activity.GuideActivity;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.RecomendActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.DatePickerDialog1;
import com.renritor.warmapp.dialog.DeleteMyCollectDialog;
import com.renritor.warmapp.dialog.DownLoadSiftImageDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.Attention;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.fragment.SlideFragment;
import com.renritor.warmapp.service.CountDownService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.Host;

/** The magazine, collection, follow and share jobs. */
@RunWith(RobolectricTestRunner.class)
public class MagazineJobsTest {
	/**
	 * Unseeded and shared by all tests, so each run of registeredHub draws a different phone
	 * number.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Runs once before any test in the class; registeredHub calls Host.backend() again to read the
	 * image and SMS codes it issues.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/**
	 * JUnit runs this after every test, failed ones included, so Host.settle always gets its 10000
	 * limit before the next test starts.
	 */
	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/**
	 * Reads what the app saved in WarmApplication.spf1; tests use it for the logged-in name
	 * (Constant.mUsername) and flags such as Constant.isContentTester.
	 */
	private static String stored(String key) {
		return FileUtils.getMessage(WarmApplication.spf1, key);
	}

	/**
	 * Resolves a string resource through the application, so assertions compare against the exact
	 * text the app shows rather than a copied literal.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Launches the app and waits for IndexActiviy, handling an optional guide screen on the way;
	 * the index is returned only after a further short run so the slide fragment and its WebView
	 * are in place.
	 */
	private static IndexActiviy hub() throws Exception {
		// Written before MainActivity is built so the launch already sees it.
		FileUtils.addMessage(WarmApplication.spf1, "privatetext", "1");
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(200);
		// The activity MainActivity started may or may not be GuideActivity; the branch below
		// covers both paths.
		Activity guide = Host.followNext();
		if (guide instanceof GuideActivity) {
			guide.findViewById(R.id.button).performClick();
			// After the guide's button, MainActivity starts again and must be reached before
			// waiting for the index.
			Host.runUntilStarted(MainActivity.class, 5000);
		}
		// Waits up to 20000 for IndexActiviy; the assertion fails the test at once if it never
		// starts, instead of failing later on a null.
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		assertNotNull(index);
		Host.run(300);
		return index;
	}

	/** A phone account with a nickname, made through the app's own calls; the app starts with it saved. */
	private static IndexActiviy registeredHub() throws Exception {
		// "138" plus eight zero-padded digits always gives eleven digits; for example nextInt
		// returning 4207 gives "13800004207".
		String phone = "138" + String.format("%08d", RANDOM.nextInt(100000000));
		// Logs in as the guest user the web interface already holds; the registration below reuses
		// that guest's username, so the account keeps its name and gains a password and phone.
		User guest = WarmApplication.webInterface.getUser();
		WarmApplication.webInterface.login(guest.getUsername(), guest.getPassword());
		// The image code has to be requested before sendCode, which is handed the code the backend
		// last issued; the SMS code sent for this phone then completes fakeRegist, which must
		// answer "true".
		WarmApplication.webInterface.getImageCode();
		WarmApplication.webInterface.sendCode(phone, Host.backend().lastImageCode());
		assertEquals("true", WarmApplication.webInterface.fakeRegist(guest.getUsername(), "secret66", phone, false,
				null, null, Host.backend().smsCodeFor(phone)));
		// Gives the new account a nickname and profile fields before the app starts with it.
		WarmApplication.webInterface.finishUserInfo(guest.getUsername(), "读者", "F", "90", null, null, null, null);
		// Version name, username and the password just registered are stored before hub(), so
		// MainActivity launches with this account already saved.
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, guest.getUsername());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "secret66");
		return hub();
	}

	/**
	 * Clicks a row, given by its view id such as R.id.my_collect_rl, inside the fragment held in
	 * R.id.menu_frame, found through the support fragment manager.
	 */
	private static void menu(IndexActiviy index, int row) throws Exception {
		index.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(row).performClick();
		Host.run(100);
	}

	/**
	 * A static WebView, so this shadow reflects whatever SlideFragment last assigned; it is only
	 * usable after hub() has shown the slide.
	 */
	private static ShadowWebView magazine() {
		return shadowOf(SlideFragment.webView);
	}

	/** The page the magazine WebView shows, fetched from the stand-in as the WebView would. */
	private static String shownPage() throws Exception {
		return fetch(magazine().getLastLoadedUrl(), null);
	}

	/**
	 * Redirects are not followed, so a 3xx response's own body is returned; a status of 400 or
	 * more is read from the error stream rather than throwing. A null method keeps the default
	 * GET. The loop stops at end of stream or when no stream was given, and the bytes are decoded
	 * as UTF-8.
	 */
	private static String fetch(String url, String method) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (method != null) {
			c.setRequestMethod(method);
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Asserts that the pattern occurs, then returns group 1 of its first match with &amp; turned
	 * back into &, so a link copied from an HTML attribute can be requested as is; each regex
	 * passed here needs one capture group.
	 */
	private static String first(String regex, String page) {
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(regex, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	/** Calls the page's bridge the way the page's script does (Robolectric's WebView runs no script). */
	private static void bridge(String method, String... args) throws Exception {
		// Looks up the object registered under Constant.appInterface, then a method whose
		// parameter count equals args.length and whose parameters are all String, so a call with
		// the wrong number of arguments throws NoSuchMethodException.
		Object bridge = magazine().getJavascriptInterface(Constant.appInterface);
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		// Gives the app time to act on the call before the caller asserts on its effects.
		Host.run(300);
	}

	/** Reports the item the shown page names to the bridge, as its script does on load. */
	private static String showItemOfPage() throws Exception {
		// Repeats the page's getId('N') and then getImagePath('...') calls in that order; the id
		// pattern only takes digits. The id is returned so tests can check which day's item is
		// shown, for example "1" for today.
		String page = shownPage();
		String id = first("appInterface\\.getId\\('(\\d+)'\\)", page);
		bridge("getId", id);
		bridge("getImagePath", first("appInterface\\.getImagePath\\('([^']*)'\\)", page));
		return id;
	}

	/**
	 * Keeps the last shown dialog of the requested type, so the most recent one wins when several
	 * match, and fails naming the type when none is found.
	 */
	private static <T extends android.app.Dialog> T shown(Class<T> type) {
		T found = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) {
				found = type.cast(d);
			}
		}
		assertNotNull(type.getName(), found);
		return found;
	}

	private static void waitFinishing(Activity a) throws Exception {
		// Polls at most 100 rounds of 50 and returns quietly if the activity is still not
		// finishing; the caller's next assertion then reports the failure.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Host.run(50);
		}
	}

	@Test
	public void theDailyMagazineShowsTodayMovesBetweenDaysAndCountsDown() throws Exception {
		IndexActiviy index = hub();
		// The slide is found by tag through the platform fragment manager, whereas menu() goes
		// through the support manager.
		SlideFragment slide = (SlideFragment) index.getFragmentManager().findFragmentByTag("sliderFragment");
		assertNotNull(slide);
		assertTrue(magazine().getLastLoadedUrl().contains("/warm/index_slide.html?sid="));
		// Formatted as yyyyMMdd, the same form the page text and the date= query parameter use.
		String today = DateUtils.parseString(new Date(), "yyyyMMdd");
		assertTrue(shownPage().contains(today));
		// Today's item is "1", and IndexActiviy.currentId holds the id the bridge just received.
		assertEquals("1", showItemOfPage());
		assertEquals("1", IndexActiviy.currentId);

		// prev_day loads the day DateUtils.getPrevDay gives, checked through the date= parameter,
		// and that day's item is "3"; next_day then returns to today.
		slide.getView().findViewById(R.id.prev_day).performClick();
		String yesterday = DateUtils.getPrevDay(today);
		assertTrue(magazine().getLastLoadedUrl().contains("date=" + yesterday));
		assertEquals("3", showItemOfPage());
		slide.getView().findViewById(R.id.next_day).performClick();
		assertTrue(magazine().getLastLoadedUrl().contains("date=" + today));

		// The date chooser is only checked to appear and is dismissed without picking a day.
		slide.getView().findViewById(R.id.choice_date).performClick();
		shown(DatePickerDialog1.class).dismiss();

		// For the unregistered guest, the bridge's login call leads to LoginActivity.
		bridge("login");
		assertTrue(Host.followNext() instanceof com.renritor.warmapp.activity.LoginActivity);

		// showCountDown starts CountDownService, shows the count-down layout and relabels the
		// next_day button with collect_button_text.
		bridge("showCountDown");
		Host.run(300);
		assertEquals(CountDownService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, slide.getView().findViewById(R.id.count_down_time_ll).getVisibility());
		assertEquals(text(R.string.collect_button_text),
				((android.widget.Button) slide.getView().findViewById(R.id.next_day)).getText().toString());
	}

	@Test
	public void aLongPressSavesTheMagazineImage() throws Exception {
		hub();
		showItemOfPage();
		// a long press on the page (the WebView's own performLongClick goes to its missing engine)
		org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowView>extract(SlideFragment.webView)
				.getOnLongClickListener().onLongClick(SlideFragment.webView);
		// The long press opens DownLoadSiftImageDialog; its save row writes the image under a
		// fixed file name in the app's photo folder.
		DownLoadSiftImageDialog dialog = shown(DownLoadSiftImageDialog.class);
		dialog.findViewById(R.id.save_tv).performClick();
		File saved = new File(FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile + "/sift_meal.png");
		// The file is polled for up to 100 rounds of 50, since it only exists after the click has
		// been handled; it must also be non-empty.
		for (int i = 0; i < 100 && !saved.exists(); i++) {
			Host.run(50);
		}
		assertTrue(saved.exists());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void aCollectedItemIsListedOpenedSharedAndRemoved() throws Exception {
		// Needs a registered account, since the collect form is posted on behalf of the saved
		// user.
		IndexActiviy index = registeredHub();
		// the page's collect form, posted as the WebView posts it
		String page = shownPage();
		String action = first("<form method='post' action='([^']+)'", page);
		// The form's relative action is joined to WebImplement.BASE_URL and POSTed, which collects
		// the shown item for this account.
		fetch(WebImplement.BASE_URL + action, "POST");

		menu(index, R.id.my_collect_rl);
		CollectListActivity list = (CollectListActivity) Host.followNext();
		Host.run(1000);
		assertTrue(Host.shownTexts(list).contains("今天，好好吃一顿饭"));
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.collect_list_view))
				.getRefreshableView();
		// Both the child index and the position skip the list's header rows, so the first
		// collected item is the one clicked.
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
		CollectDetailActivity detail = (CollectDetailActivity) Host.followNext();
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl()
				.contains("/warm/sift_detail.html?id=1"));
		detail.findViewById(R.id.share_LL).performClick();
		// Sharing from the detail screen opens ShareDialog; after the R.id.weixin_LL row, the
		// success toast and a link carrying id=1 are expected.
		ShareDialog share = (ShareDialog) Host.followNext();
		Host.run(1000);
		share.findViewById(R.id.weixin_LL).performClick();
		Host.run(300);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShareAction.lastShared().toUrl().contains("id=1"));
		// Two fetches: the shared page first, then the sift_detail link found inside it, whose
		// content must name the collected item.
		String item = fetch(first("<a href='([^']*sift_detail[^']*)'", fetch(ShareAction.lastShared().toUrl(), null)), null);
		assertTrue(item, item.contains("今天，好好吃一顿饭"));

		// The row's delete control opens DeleteMyCollectDialog; after confirming, the backend list
		// is queried directly, so the check does not depend on the list view refreshing.
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.delete_ll).performClick();
		DeleteMyCollectDialog delete = shown(DeleteMyCollectDialog.class);
		delete.findViewById(R.id.ok_button).performClick();
		Host.run(1000);
		List<RelaxItem> left = WarmApplication.webInterface.getCollectList(10, 0);
		assertEquals(0, left.size());
	}

	@Test
	public void aUserIsFollowedAndUnfollowedFromTheirHomePage() throws Exception {
		IndexActiviy index = registeredHub();
		AppUtils.goToHomeActivity(index, "xiaoyu");
		HomeActivity home = (HomeActivity) Host.followNext();
		Host.run(1000);
		// The same right_button toggles: the first click follows with the attention_ok toast, the
		// second unfollows with attention_cancel.
		home.findViewById(R.id.right_button).performClick();
		assertEquals(text(R.string.attention_ok), ShadowToast.getTextOfLatestToast());
		Host.run(500);
		// Page 1 of up to 10 follows for the saved user; the account just followed must be first.
		List<Attention> follows = WarmApplication.webInterface.getAttentionList(stored(Constant.mUsername), 1, 10);
		assertEquals("xiaoyu", follows.get(0).getUserName());

		home.findViewById(R.id.right_button).performClick();
		assertEquals(text(R.string.attention_cancel), ShadowToast.getTextOfLatestToast());
		Host.run(500);
		assertEquals(0, WarmApplication.webInterface.getAttentionList(stored(Constant.mUsername), 1, 10).size());
	}

	@Test
	public void myFollowsAreListedAndOpenThatUsersHomePage() throws Exception {
		IndexActiviy index = registeredHub();
		String me = stored(Constant.mUsername);
		// Follows a consultant account from the current session, then logs in as a second seeded
		// account to follow this user back.
		WarmApplication.webInterface.attention("zixun_zhou");
		// another user follows me from their own session
		WarmApplication.webInterface.login("xiaoyu", "warm2024");
		WarmApplication.webInterface.attention(me);
		// Logs back in as this user so the list screen's later calls run in this user's session;
		// with the order reversed, the screen would query as the other account.
		WarmApplication.webInterface.login(me, "secret66");
		menu(index, R.id.my_attention_rl);
		AttentionListActivity list = (AttentionListActivity) Host.followNext();
		Host.run(1000);
		assertTrue(Host.shownTexts(list).contains("周明"));
		// button2 switches to the followers tab, where the second account's name appears; button1
		// returns to follows, whose first row opens that consultant's HomeActivity with the
		// userName extra.
		list.findViewById(R.id.button2).performClick();
		Host.run(1000);
		assertTrue(Host.shownTexts(list).contains("小雨"));
		list.findViewById(R.id.button1).performClick();
		Host.run(300);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.attention_list_view))
				.getRefreshableView();
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
		HomeActivity home = (HomeActivity) Host.followNext();
		assertEquals("zixun_zhou", home.getIntent().getStringExtra("userName"));
	}

	@Test
	public void aLongMagazineLinkIsShortenedOnThisMachineBeforeGoingToWeibo() throws Exception {
		IndexActiviy index = hub();
		SlideFragment slide = (SlideFragment) index.getFragmentManager().findFragmentByTag("sliderFragment");
		// Three prev_day clicks reach the item three days back, which is "5".
		for (int i = 0; i < 3; i++) {
			slide.getView().findViewById(R.id.prev_day).performClick();
		}
		assertEquals("5", showItemOfPage());
		index.findViewById(R.id.share_LL).performClick();
		ShareDialog share = (ShareDialog) Host.followNext();
		Host.run(1000);
		share.findViewById(R.id.sina_LL).performClick();
		// Waits for the share dialog to finish before reading the toast and
		// ShareAction.lastShared().
		for (int i = 0; i < 100 && !share.isFinishing(); i++) {
			Host.run(50);
		}
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		String shortLink = ShareAction.lastShared().toUrl();
		// The shared link is a local address; following its redirect must lead to a target
		// containing the long link's path.
		assertTrue(shortLink, shortLink.startsWith("http://localhost:"));
		String target = fetchLocation(shortLink);
		assertTrue(target, target.contains("winter-night-reading-list"));
	}

	private static String fetchLocation(String url) throws Exception {
		// Redirects are turned off so the 3xx response itself is read; getResponseCode sends the
		// request, and the Location header is URL-decoded before the caller compares it.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.getResponseCode();
		return java.net.URLDecoder.decode(c.getHeaderField("Location"), "UTF-8");
	}

	@Test
	public void anItemThatMayNotBeSharedSaysSo() throws Exception {
		IndexActiviy index = hub();
		SlideFragment slide = (SlideFragment) index.getFragmentManager().findFragmentByTag("sliderFragment");
		// Two days back is item "4", which the share dialog refuses with the can_not_share toast
		// instead of sharing.
		slide.getView().findViewById(R.id.prev_day).performClick();
		slide.getView().findViewById(R.id.prev_day).performClick();
		assertEquals("4", showItemOfPage());
		index.findViewById(R.id.share_LL).performClick();
		ShareDialog share = (ShareDialog) Host.followNext();
		Host.run(1000);
		share.findViewById(R.id.weixin_LL).performClick();
		assertEquals(text(R.string.can_not_share), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSideMenuRecommendsTheAppToFriends() throws Exception {
		IndexActiviy index = hub();
		menu(index, R.id.recommend_rl);
		RecomendActivity recommend = (RecomendActivity) Host.followNext();
		// The friend_cricle_LL row shares straight from RecomendActivity, which finishes
		// afterwards; waitFinishing bounds that wait.
		recommend.findViewById(R.id.friend_cricle_LL).performClick();
		waitFinishing(recommend);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Decoded first, so a path carried URL-encoded inside the shared link still matches.
		assertTrue(java.net.URLDecoder.decode(ShareAction.lastShared().toUrl(), "UTF-8").contains("/warm/recommended.html"));
	}

	/** Shares through the ShareDialog the screen opened, to the given platform row; returns the shared link. */
	private static String shareOn(int platform) throws Exception {
		// The caller must already have clicked a share control; waits up to 3000 for ShareDialog,
		// clicks the platform row and returns the URL-decoded link after the success toast.
		ShareDialog share = Host.runUntilStarted(ShareDialog.class, 3000);
		assertNotNull(share);
		Host.run(1000);
		share.findViewById(platform).performClick();
		waitFinishing(share);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		return java.net.URLDecoder.decode(ShareAction.lastShared().toUrl(), "UTF-8");
	}

	@Test
	public void aConsultantAPostAndATestAreSharedWithTheirOwnLinks() throws Exception {
		IndexActiviy index = hub();
		AppUtils.goToHomeActivity(index, "zixun_zhou");
		HomeActivity home = (HomeActivity) Host.followNext();
		Host.run(1500);
		home.findViewById(R.id.share_LL).performClick();
		// A consultant's home page shares its own person_consultant link with id=2.
		assertTrue(shareOn(R.id.weixin_LL).contains("/warm/person_consultant.html?id=2"));

		android.content.Intent post = new android.content.Intent(index, com.renritor.warmapp.activity.ForumDetailActivity.class);
		post.putExtra("postId", "1");
		post.putExtra("name", "梦境");
		// ForumDetailActivity is built directly with a postId and a name extra, and shares a
		// forum_detail link for that postId.
		Activity forum = Robolectric.buildActivity(com.renritor.warmapp.activity.ForumDetailActivity.class, post).setup().get();
		Host.run(1500);
		forum.findViewById(R.id.share_LL).performClick();
		assertTrue(shareOn(R.id.qq_LL).contains("/warm/forum_detail.html?postId=1"));

		android.content.Intent test = new android.content.Intent(index, com.renritor.warmapp.activity.TestWebviewActivity.class);
		test.putExtra("title", text(R.string.test_list));
		test.putExtra("url", Constant.testStart + "1");
		Activity testPage = Robolectric.buildActivity(com.renritor.warmapp.activity.TestWebviewActivity.class, test).setup().get();
		// The test page registers its bridge under "nuanApp"; share(String) is called with the
		// JSON the page would send, and the shared link must carry that JSON's url.
		Object nuanApp = shadowOf((android.webkit.WebView) testPage.findViewById(R.id.web_view)).getJavascriptInterface("nuanApp");
		Method share = nuanApp.getClass().getMethod("share", String.class);
		share.setAccessible(true);
		share.invoke(nuanApp, "{\"url\":\"/warm/test_result.html?id=1\",\"testDId\":\"1\"}");
		assertTrue(shareOn(R.id.qq_zone_LL).contains("/warm/test_result.html?id=1"));
	}

	@Test
	public void aLivePreviewFollowsItsHostAndSharesTheLive() throws Exception {
		IndexActiviy index = registeredHub();
		AppUtils.goToHomeActivity(index, "zixun_lin");
		HomeActivity home = (HomeActivity) Host.followNext();
		Host.run(1500);
		android.widget.AdapterView<?> lives = (android.widget.AdapterView<?>) home.findViewById(R.id.gvLiveHistoryGrid);
		// The first grid cell is made through the adapter and clicked, so no laid-out row is
		// needed for it to open LivePreviewActivity.
		lives.getAdapter().getView(0, null, lives).performClick();
		com.renritor.warmapp.activity.LivePreviewActivity preview =
				Host.runUntilStarted(com.renritor.warmapp.activity.LivePreviewActivity.class, 5000);
		assertNotNull(preview);
		Host.run(1000);
		// Following from the preview relabels the control to attention_cancel, and the backend
		// lists the live's host as the first follow.
		preview.findViewById(R.id.tvLiveInfoFollow).performClick();
		Host.run(1000);
		assertEquals(text(R.string.attention_cancel),
				((android.widget.TextView) preview.findViewById(R.id.tvLiveInfoFollow)).getText().toString());
		assertEquals("zixun_lin",
				WarmApplication.webInterface.getAttentionList(stored(Constant.mUsername), 1, 10).get(0).getUserName());

		preview.findViewById(R.id.share_LL).performClick();
		assertTrue(shareOn(R.id.weixin_LL).length() > 0);
	}

	@Test
	public void aContentTesterPicksTheDayOnEveryLoadAndItemsAreCounted() throws Exception {
		// Credentials of a seeded content-tester account are saved before hub() so its login runs
		// at launch and sets Constant.isContentTester to "true".
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, "neirong_ceshi");
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		hub();
		assertEquals("true", stored(Constant.isContentTester));
		// For this account a DatePickerDialog appears on load; the day is picked there instead of
		// defaulting to today.
		com.renritor.warmapp.dialog.DatePickerDialog picker = shown(com.renritor.warmapp.dialog.DatePickerDialog.class);
		android.widget.DatePicker day = (android.widget.DatePicker) picker.findViewById(R.id.date_picker);
		java.util.Calendar earlier = java.util.Calendar.getInstance();
		// Calendar.add rolls over month and year, so on the first of a month the chosen day falls
		// in the previous month.
		earlier.add(java.util.Calendar.DAY_OF_MONTH, -2);
		day.updateDate(earlier.get(java.util.Calendar.YEAR), earlier.get(java.util.Calendar.MONTH),
				earlier.get(java.util.Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.button).performClick();
		assertTrue(magazine().getLastLoadedUrl(),
				magazine().getLastLoadedUrl().contains(new java.text.SimpleDateFormat("yyyyMMdd").format(earlier.getTime())));
		// The item two days back is "4", as in anItemThatMayNotBeSharedSaysSo.
		assertEquals("4", showItemOfPage());

		// the page's audio and collect calls count the item through getDetailById
		bridge("playAudio");
		bridge("siftCollect");
		Host.run(500);
		// Reads the recorded analytics events from MobclickAgent's static field named events and
		// joins each event's id field with spaces, so both ids can be found in one string.
		List<?> events = org.robolectric.util.ReflectionHelpers.getStaticField(com.umeng.analytics.MobclickAgent.class, "events");
		StringBuilder ids = new StringBuilder();
		for (Object e : events) {
			ids.append(org.robolectric.util.ReflectionHelpers.<String>getField(e, "id")).append(' ');
		}
		assertTrue(ids.toString(), ids.toString().contains("siftDetail") && ids.toString().contains("siftCollect"));
	}
}
