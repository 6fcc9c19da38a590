/*
 * Robolectric tests that drive the forum screens and the psychological-test screens through their
 * views, then check the results against the app's web interface or the HTTP responses. Each test
 * first calls startAs, which seeds saved credentials, builds MainActivity and waits for
 * IndexActiviy. It then clicks views, waits with Host.run, and asserts on toasts, dialogs, started
 * intents or data re-read through WarmApplication.webInterface. The list helpers find rows by
 * serialising adapter items to JSON. fetch and call act as the loaded page would, by sending HTTP
 * requests with the app's stored cookie and by invoking the page's JavaScript-interface methods
 * through reflection.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renritor.warmapp.activity.ForumAllListFragment;
import com.renritor.warmapp.activity.ForumDetailActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.MyForumActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.activity.SendForumActivity;
import com.renritor.warmapp.activity.TestHistoryActivity;
import com.renritor.warmapp.activity.TestWebviewActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.ConsultingEndDialog;
import com.renritor.warmapp.dialog.DeleteMyForumDialog;
import com.renritor.warmapp.dialog.DeleteTestRecordDialog;
import com.renritor.warmapp.dialog.TestNeedKnowDialog;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.ForumReply;
import com.renritor.warmapp.entity.TestI;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.Host;

/** Forum (tab 4, posts, replies, my posts) and psychological tests (tab 1, taking, history). */
@RunWith(RobolectricTestRunner.class)
public class ForumTestJobsTest {
	/**
	 * Runs once, before any test in this class, so every test shares the setup that Host.backend
	 * performs.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/**
	 * Runs after every test, passing a 10000 millisecond argument to Host.settle, before the next
	 * test starts.
	 */
	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/** A saved account (seeded in data.json) logs in silently and lands on the hub. */
	private static IndexActiviy startAs(String username) throws Exception {
		// Writes the current version name, the username and a fixed password into the spf1
		// preferences before MainActivity is built, so the values are already stored when the
		// activity starts.
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Allows up to 20000 ms for IndexActiviy to start, then runs 1500 ms more so the hub's
		// first loads can finish before the caller clicks.
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		Host.run(1500);
		return index;
	}

	/**
	 * Callers pass either a plain ListView id or a PullToRefreshListView id.
	 */
	private static ListView list(View root, int id) {
		View v = root.findViewById(id);
		// The pull-to-refresh wrapper is unwrapped to its inner ListView so adapters and clicks
		// work the same way in both cases. Any other view type makes the cast throw
		// ClassCastException.
		return v instanceof ListView ? (ListView) v
				: ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
	}

	/**
	 * Returns silently when the deadline passes. The caller's later assertions report a list that
	 * stayed empty.
	 */
	private static void waitForItems(ListView lv, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Keeps waiting while there is no adapter or the adapter holds only header and footer
		// rows. For example, with one header and no footer a count of 1 means no data has arrived
		// yet, and a count of 2 ends the loop.
		while ((lv.getAdapter() == null || lv.getAdapter().getCount() <= countHeaders(lv)) && System.currentTimeMillis() < end) {
			Host.run(100);
		}
	}

	private static int countHeaders(ListView lv) {
		return lv.getHeaderViewsCount() + lv.getFooterViewsCount();
	}

	/**
	 * Returns the first adapter position whose item is of the given type and whose fastjson form
	 * contains the text, or -1. Positions include header rows, so they line up with
	 * performItemClick.
	 */
	private static int positionOf(ListView lv, Class<?> type, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Null items, such as header rows, fail isInstance and are skipped. Passing
			// Object.class matches any non-null item.
			if (type.isInstance(o) && String.valueOf(com.alibaba.fastjson.JSON.toJSONString(o)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void clickItem(ListView lv, int position) {
		// Builds a fresh row with getView rather than reading a laid-out child, then fires the
		// list's item-click listener with that row, its position and its id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What a page does: fetch it with the session the app holds. */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 3xx response's own body is what gets returned.
		c.setInstanceFollowRedirects(false);
		// Sends the stored token preference as the Cookie header, so the server sees the same
		// session as the logged-in app.
		c.setRequestProperty("Cookie", FileUtils.getMessage(WarmApplication.spf1, Constant.token));
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		// Status codes of 400 and above are read from the error stream. That stream can be null,
		// and then the body is the empty string.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		c.disconnect();
		return body;
	}

	/** What the page's script does: call a method of the app's JavaScript interface. */
	private static Object call(Object jsInterface, String method, String params) throws Exception {
		// getMethod finds only public methods taking a single String, matching how the page passes
		// one JSON string argument.
		java.lang.reflect.Method m = jsInterface.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		return m.invoke(jsInterface, params);
	}

	private static String unescape(String s) {
		// &amp; is replaced last, so "&amp;quot;" becomes the text "&quot;" and is not decoded
		// twice into a quote mark.
		return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	// ---- 9.x forum ----

	@Test
	public void forumTabListsPostsByTopicUnderTheAnnouncement() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		index.findViewById(R.id.explain_dream_ll).performClick();
		Host.run(500);
		// The forum tab's fragment is looked up by its "liveFragment" tag. The null check fails if
		// the tab click did not attach it.
		ForumAllListFragment forum = (ForumAllListFragment) index.getFragmentManager().findFragmentByTag("liveFragment");
		assertNotNull(forum);
		ListView lv = list(forum.getView(), R.id.ptrForumAllList);
		waitForItems(lv, 8000);
		Host.run(1000);
		assertTrue(positionOf(lv, ForumDetail.class, "连续三天梦见同一条街") >= 0);
		assertEquals(View.VISIBLE, forum.getView().findViewById(R.id.rlAnn).getVisibility());
		// The announcement text that should be on screen is read back from the web interface, not
		// hard-coded.
		assertTrue(Host.shownTexts(index).toString().contains(
				WarmApplication.webInterface.getAnn().getResult().getContent()));
		forum.getView().findViewById(R.id.rlAnn).performClick();
		WebviewActivity page = Host.runUntilStarted(WebviewActivity.class, 3000);
		// Tapping the announcement must open WebviewActivity on the forum page under BASE_URL.
		assertEquals(WebImplement.BASE_URL + "/warm/forum.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void aPostOpensFromTheListAndTakesAReply() throws Exception {
		IndexActiviy index = startAs("zixun_zhou");
		index.findViewById(R.id.explain_dream_ll).performClick();
		Host.run(500);
		ForumAllListFragment forum = (ForumAllListFragment) index.getFragmentManager().findFragmentByTag("liveFragment");
		ListView lv = list(forum.getView(), R.id.ptrForumAllList);
		waitForItems(lv, 8000);
		int pos = positionOf(lv, ForumDetail.class, "连续三天梦见同一条街");
		// The post is read before the click so its id can be used later to reload the replies from
		// the server.
		ForumDetail post = (ForumDetail) lv.getAdapter().getItem(pos);
		clickItem(lv, pos);
		ForumDetailActivity detail = Host.runUntilStarted(ForumDetailActivity.class, 5000);
		assertNotNull(detail);
		Host.run(2000);
		assertTrue(Host.shownTexts(detail).contains("连续三天梦见同一条街"));

		// Clicks the content area first so the reply input is available before text is entered and
		// sent.
		detail.findViewById(R.id.content).performClick();
		((EditText) detail.findViewById(R.id.reply_et)).setText("我也梦到过，醒来就好了");
		detail.findViewById(R.id.send_reply_ll).performClick();
		Host.run(2000);
		boolean found = false;
		// The id is converted through String.valueOf and parseInt, so this works whatever type
		// getId returns. The first 50 replies of page 1 are searched for the text just sent.
		for (ForumReply r : WarmApplication.webInterface.getForumReplyListNew(Integer.parseInt(String.valueOf(post.getId())), 1, 50)) {
			found |= "我也梦到过，醒来就好了".equals(r.getContent());
		}
		assertTrue(found);
	}

	@Test
	public void onMyPostIWarmItThankAReplyAndDeleteMyOwnReply() throws Exception {
		startAs("xiaoyu");
		ForumReply mine = new ForumReply();
		mine.setPostId(1);
		mine.setPartCode("dream");
		mine.setReplyToUser("zixun_lin");
		mine.setContent("谢谢提醒，我会留意");
		// Adds xiaoyu's own reply to post 1 through the web interface, so the detail screen has a
		// reply that this user may delete.
		assertNotNull(WarmApplication.webInterface.sendReply(mine));
		// The praise count is taken before the warm tap, so the later check can expect exactly one
		// more.
		int warmBefore = WarmApplication.webInterface.getForumDetailById("1").getPraiseCount();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class);
		intent.putExtra("postId", "1");
		ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		Host.run(2000);
		detail.findViewById(R.id.get_warm_ll).performClick();
		com.renritor.warmapp.wight.MyListView replies = (com.renritor.warmapp.wight.MyListView) detail.findViewById(R.id.list);
		// Walks every reply row. A reply by zixun_lin is thanked, and the reply with this test's
		// text is deleted through its confirmation dialog. Other rows are left untouched.
		for (int i = 0; i < replies.getAdapter().getCount(); i++) {
			ForumReply r = (ForumReply) replies.getAdapter().getItem(i);
			View row = replies.getAdapter().getView(i, null, replies);
			if ("zixun_lin".equals(r.getCreateUser())) {
				row.findViewById(R.id.thank_ll).performClick();
			} else if ("谢谢提醒，我会留意".equals(r.getContent())) {
				row.findViewById(R.id.delete_ll).performClick();
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog instanceof com.renritor.warmapp.dialog.DeleteForumReplyDialog);
				dialog.findViewById(R.id.ok_button).performClick();
			}
		}
		Host.run(2000);
		// After the 2000 ms run, the server must show exactly one more praise.
		assertEquals(warmBefore + 1, WarmApplication.webInterface.getForumDetailById("1").getPraiseCount());
		boolean thanked = false;
		for (ForumReply r : WarmApplication.webInterface.getForumReplyListNew(1, 1, 50)) {
			assertFalse("谢谢提醒，我会留意".equals(r.getContent()));
			// The thank count is compared as a string, so any value other than "0" counts as
			// thanked.
			thanked |= "zixun_lin".equals(r.getCreateUser()) && !"0".equals(r.getThankCount());
		}
		assertTrue(thanked);
	}

	@Test
	public void anEmptyReplyShowsTheCodesOwnMessage() throws Exception {
		startAs("xiaoyu");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class);
		intent.putExtra("postId", "1");
		ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		Host.run(2000);
		detail.findViewById(R.id.content).performClick();
		// Sends with the reply field left empty, which must raise the forum_content_null toast.
		detail.findViewById(R.id.send_reply_ll).performClick();
		assertEquals(detail.getString(R.string.forum_content_null), latestToast());
	}

	/** The forum tab's new-post screen, as xiaoyu. */
	private static SendForumActivity newPostScreen() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		index.findViewById(R.id.explain_dream_ll).performClick();
		Host.run(1500);
		index.findViewById(R.id.imgCreateNewBBS).performClick();
		SendForumActivity send = Host.runUntilStarted(SendForumActivity.class, 3000);
		assertNotNull(send);
		Host.run(1500);
		return send;
	}

	@Test
	public void aNewPostInAChosenTopicShowsInTheForumList() throws Exception {
		SendForumActivity send = newPostScreen();
		// Sending before a topic is chosen must produce the choice_forum_type toast. Title and
		// content are checked only after a topic is picked.
		send.findViewById(R.id.right_button).performClick();
		assertEquals(send.getString(R.string.choice_forum_type), latestToast());

		send.findViewById(R.id.llForumSendSelectType).performClick();
		Host.run(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		android.widget.GridView grid = (android.widget.GridView) dialog.findViewById(R.id.gvForumTypeGrid);
		// Picks the first topic in the dialog's grid by clicking a freshly built cell.
		grid.getAdapter().getView(0, null, grid).performClick();
		send.findViewById(R.id.right_button).performClick();
		assertEquals(send.getString(R.string.forum_title_null), latestToast());
		((EditText) send.findViewById(R.id.forum_title_ET)).setText("睡前听雨声有用吗");
		((EditText) send.findViewById(R.id.forum_content_ET)).setText("最近总是失眠，想试试白噪音");
		send.findViewById(R.id.right_button).performClick();
		Host.run(2000);
		assertEquals(send.getString(R.string.send_forum_success), latestToast());

		boolean found = false;
		// Lists with an empty topic code, page 1 with 50 rows, and looks for the new title.
		for (ForumDetail d : WarmApplication.webInterface.getForumListByCode("", 1, 50)) {
			found |= "睡前听雨声有用吗".equals(d.getTitle());
		}
		assertTrue(found);
	}

	@Test
	public void theChosenTopicStaysMarkedWhenTappedAgain() throws Exception {
		SendForumActivity send = newPostScreen();
		send.findViewById(R.id.llForumSendSelectType).performClick();
		Host.run(1500);
		android.widget.GridView grid = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvForumTypeGrid);
		// The same cell view is kept and tapped twice, with the dialog reopened in between, so the
		// second tap hits an already selected topic.
		View topic = grid.getAdapter().getView(0, null, grid);
		topic.performClick();
		send.findViewById(R.id.llForumSendSelectType).performClick();
		topic.performClick();
		assertEquals(View.VISIBLE, topic.findViewById(R.id.rlForumTypeDialogTypeSelect).getVisibility());
	}

	@Test
	public void myPostsFromTheSideMenuListAndDelete() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		// sendForum reports success as the string "true".
		assertEquals("true", WarmApplication.webInterface.sendForum("work", "xiaoyu", "加班后的梦", "梦里一直在找打印机"));
		Host.run(1100); // the list starts strictly before the current second
		index.findViewById(R.id.my_forum_rl).performClick();
		MyForumActivity mine = Host.runUntilStarted(MyForumActivity.class, 3000);
		assertNotNull(mine);
		ListView lv = list(mine.getWindow().getDecorView(), R.id.collect_list_view);
		waitForItems(lv, 8000);
		// Asserts that the post just created appears in My Posts before it is deleted through its
		// row's delete icon and the confirmation dialog.
		int pos = positionOf(lv, ForumDetail.class, "加班后的梦");
		assertTrue(pos >= 0);
		View row = lv.getAdapter().getView(pos, null, lv);
		row.findViewById(R.id.delete_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DeleteMyForumDialog);
		dialog.findViewById(R.id.ok_button).performClick();
		Host.run(2000);
		// Re-reads the list from the server to confirm the deletion reached it.
		for (ForumDetail d : WarmApplication.webInterface.getForumListByCode("", 1, 50)) {
			assertFalse("加班后的梦".equals(d.getTitle()));
		}
	}

	// ---- 10.x tests ----

	@Test
	public void testsTabListsTheTestsAndShowsTheHelp() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		index.findViewById(R.id.forum_ll).performClick();
		Host.run(500);
		ListView lv = list(index.getWindow().getDecorView(), R.id.test_list_view);
		waitForItems(lv, 8000);
		// Object.class is used because the test-list items can be of any type. Only their JSON
		// text is checked.
		assertTrue(positionOf(lv, Object.class, "亲密关系依恋测试") >= 0);
		index.findViewById(R.id.help_ll).performClick();
		// The help button must open TestNeedKnowDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TestNeedKnowDialog);
	}

	@Test
	public void aPaidTestGoesToPaymentAndBackAsksFirst() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		index.findViewById(R.id.forum_ll).performClick();
		Host.run(500);
		ListView lv = list(index.getWindow().getDecorView(), R.id.test_list_view);
		waitForItems(lv, 8000);
		clickItem(lv, positionOf(lv, Object.class, "亲密关系依恋测试"));
		TestWebviewActivity web = Host.runUntilStarted(TestWebviewActivity.class, 3000);
		assertNotNull(web);
		// Fetches the URL that the activity was started with, as the page itself would load it.
		String url = web.getIntent().getStringExtra("url");
		String page = fetch(url.replaceFirst("&sid=", "&sid="), null);
		// Captures the single-quoted data-params attribute. Its value is HTML-escaped, so it is
		// unescaped before being passed to pay.
		Matcher m = Pattern.compile("data-params='([^']*)'").matcher(page);
		assertTrue(m.find());
		WebView view = (WebView) web.findViewById(R.id.web_view);
		Object app = shadowOf(view).getJavascriptInterface("nuanApp");
		// Calls the nuanApp interface's pay method as the page's script would, which must start
		// PaymentActivity.
		call(app, "pay", unescape(m.group(1)));
		Host.run(2000);
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 3000);
		assertNotNull(pay);
		Bundle bundle = pay.getIntent().getBundleExtra("bundle");
		// The payment bundle must carry the status value 4.
		assertEquals(4, bundle.getSerializable("status"));

		// share must start an activity whose shareFlag extra is 6. getNextStartedActivity takes
		// the most recent start after the payment screen.
		call(app, "share", "{\"url\":\"" + url + "\",\"testDId\":\"2\"}");
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(6, share.getIntExtra("shareFlag", 0));
		// Marks the test as started, so the back key then asks through ConsultingEndDialog instead
		// of leaving at once.
		call(app, "stateChange", "{\"stateCode\":\"test_start\"}");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConsultingEndDialog);
	}

	@Test
	public void aTakenTestShowsInHistoryReopensAndDeletes() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		// the free test's page posts its answers to the stand-in, as the page's form does
		String start = com.renritor.warmapp.common.WebImplement.HTTPS_BASE_URL + "/warm/test/start_normal.html?testDId=1";
		String page = fetch(start, null);
		// Reads the form's action from the page, so the answers are posted where the page would
		// post them.
		Matcher action = Pattern.compile("action='([^']*)'").matcher(page);
		assertTrue(action.find());
		StringBuilder form = new StringBuilder();
		// Collects every question field named q plus digits that has a value '0' option and
		// answers each with 0. Pages with q1 and q2 give the body "q1=0&q2=0".
		Matcher q = Pattern.compile("name='(q\\d+)' value='0'").matcher(page);
		while (q.find()) {
			form.append(form.length() == 0 ? "" : "&").append(q.group(1)).append("=0");
		}
		// The action is relative, so it is unescaped and appended to HTTPS_BASE_URL before the
		// form is posted.
		fetch(com.renritor.warmapp.common.WebImplement.HTTPS_BASE_URL + unescape(action.group(1)), form.toString());

		index.findViewById(R.id.my_test_rl).performClick();
		TestHistoryActivity history = Host.runUntilStarted(TestHistoryActivity.class, 3000);
		assertNotNull(history);
		ListView lv = list(history.getWindow().getDecorView(), R.id.test_list_view);
		waitForItems(lv, 8000);
		int pos = positionOf(lv, TestI.class, "压力自评");
		assertTrue(pos >= 0);
		TestI record = (TestI) lv.getAdapter().getItem(pos);
		clickItem(lv, pos);
		TestWebviewActivity result = Host.runUntilStarted(TestWebviewActivity.class, 3000);
		// Reopening a history row must load a URL containing that record's testIId.
		assertTrue(result.getIntent().getStringExtra("url").contains("testIId=" + record.getId()));

		// A fresh row view is built to reach its delete button.
		View row = lv.getAdapter().getView(pos, null, lv);
		row.findViewById(R.id.tvTestDelete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DeleteTestRecordDialog);
		dialog.findViewById(R.id.ok_button).performClick();
		Host.run(2000);
		// Re-reads the first 50 of the user's test records to confirm that the deleted id is gone.
		List<TestI> left = WarmApplication.webInterface.getMyTestList(1, 50);
		for (TestI t : left) {
			assertFalse(t.getId().equals(record.getId()));
		}
	}

	@Test
	public void cancellingThePagesFilePickerKeepsTheTestPageOpen() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		index.findViewById(R.id.forum_ll).performClick();
		Host.run(500);
		ListView lv = list(index.getWindow().getDecorView(), R.id.test_list_view);
		waitForItems(lv, 8000);
		clickItem(lv, positionOf(lv, Object.class, "亲密关系依恋测试"));
		TestWebviewActivity web = Host.runUntilStarted(TestWebviewActivity.class, 3000);
		assertNotNull(web);
		Host.run(1000);
		// the page's <input type=file> asks the activity's chrome client for a picture
		WebView view = (WebView) web.findViewById(R.id.web_view);
		// A one-element array is used because the callback lambda can only capture an effectively
		// final variable. It stores whatever the chrome client delivers.
		final Object[] picked = new Object[1];
		// onShowFileChooser must return true, meaning the client has taken over the request and
		// will deliver a result to the callback.
		assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> picked[0] = value, null));
		// The picker must be launched for a result as an ACTION_CHOOSER intent.
		Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// the user backs out of the picker
		shadowOf(web).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		Host.run(500);
		// Cancelling must not close the test page.
		assertFalse(web.isFinishing());
		// On cancel the callback must receive an empty Uri array rather than no call at all.
		assertEquals(0, ((android.net.Uri[]) picked[0]).length);
	}
}
