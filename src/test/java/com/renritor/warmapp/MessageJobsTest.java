/*
 * Robolectric tests for relaxation audio, the message centre and push, message badges, the version
 * check, feedback, web pages and customer service. Most start with startAs, which saves a seeded
 * account's credentials and launches MainActivity until IndexActiviy starts. Some tests first
 * create backend data while logged in as another account, then start the app as the recipient.
 * Results are checked through WarmApplication.spf1 and WarmApplication.imMsgSpf, shown dialogs and
 * toasts, started intents and services, and HTTP fetches of the linked content.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renritor.warmapp.activity.BookServiceActivity;
import com.renritor.warmapp.activity.DecompressionDetailActivity;
import com.renritor.warmapp.activity.DecompressionListActivity;
import com.renritor.warmapp.activity.ForumDetailActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.MessageActivity;
import com.renritor.warmapp.activity.MyHomeActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.dialog.CheckVersionDialog;
import com.renritor.warmapp.dialog.CustomServiceDialog;
import com.renritor.warmapp.dialog.FeedBackDialog;
import com.renritor.warmapp.entity.ForumReply;
import com.renritor.warmapp.entity.Message;
import com.renritor.warmapp.service.DownLoadApkService;
import com.renritor.warmapp.service.PlayDecompressionService;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;
import stubs.host.Host;

/** Relaxation audio, the message centre and push, badges, version check, feedback, H5 pages, customer service. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * Runs once before any test in the class.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/**
	 * JUnit runs this after every test, failed ones included, with a limit of 10000.
	 */
	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/** A saved account (seeded in data.json) logs in silently and lands on the hub. */
	private static IndexActiviy startAs(String username) throws Exception {
		// Version name, username and the shared seed password are saved before launch. Unlike
		// MagazineJobsTest.hub, no guide screen is handled.
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		// May return null if IndexActiviy does not start within 20000; callers use the result
		// directly.
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		Host.run(1500);
		return index;
	}

	private static ListView pullList(Activity a, int id) throws Exception {
		// Waits up to 8 seconds of wall-clock time until the adapter holds more than its headers
		// and footers, so at least one data row is present; with one header and one footer that
		// means a count of three. The list is returned even on timeout, and the caller's next step
		// then fails.
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		long end = System.currentTimeMillis() + 8000;
		while ((lv.getAdapter() == null || lv.getAdapter().getCount() <= lv.getHeaderViewsCount() + lv.getFooterViewsCount())
				&& System.currentTimeMillis() < end) {
			Host.run(100);
		}
		return lv;
	}

	private static void clickItem(ListView lv, int position) {
		// Builds the row view from the adapter rather than taking an on-screen child, so a row
		// that is not laid out can still be clicked with its real position and item id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	private static String stored(String key) {
		return FileUtils.getMessage(WarmApplication.spf1, key);
	}

	private static MyHomeActivity openMyHome(IndexActiviy index) throws Exception {
		index.findViewById(R.id.user_info_RL).performClick();
		return Host.runUntilStarted(MyHomeActivity.class, 3000);
	}

	private static String get(String url) throws Exception {
		// Plain GET, body read whole and decoded as UTF-8; for an HTTP error status, openStream
		// throws instead of returning the body.
		InputStream in = new URL(url).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	// ---- 14.x messages, push, badges ----

	@Test
	public void aReplyToMyPostShowsInTheMessageCentreAndOpensThePost() throws Exception {
		// someone else replies to xiaoyu's post: the stand-in stores a message for xiaoyu
		assertEquals("true", WarmApplication.webInterface.login("zixun_zhou", "warm2024"));
		// A reply to post 1 addressed to the post's author is sent as the other account, so the
		// author has a message waiting before the app starts.
		ForumReply reply = new ForumReply();
		reply.setPostId(1);
		reply.setPartCode("dream");
		reply.setReplyToUser("xiaoyu");
		reply.setContent("同感，我也常梦到找不到的店");
		assertNotNull(WarmApplication.webInterface.sendReply(reply));

		IndexActiviy index = startAs("xiaoyu");
		index.findViewById(R.id.layoutMessage).performClick();
		MessageActivity messages = Host.runUntilStarted(MessageActivity.class, 3000);
		ListView lv = pullList(messages, R.id.collect_list_view);
		int pos = -1;
		// Scans every adapter item and skips any that are not Message, so header and footer
		// entries cannot match; the last row with this content wins.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Message && "同感，我也常梦到找不到的店".equals(((Message) o).getContent())) {
				pos = i;
			}
		}
		assertTrue(pos >= 0);
		clickItem(lv, pos);
		ForumDetailActivity post = Host.runUntilStarted(ForumDetailActivity.class, 3000);
		assertNotNull(post);
		// The opened post must be the one the reply named in setPostId(1).
		assertEquals("1", post.getIntent().getStringExtra("postId"));
	}

	@Test
	public void loginRegistersThePushAliasAndTagsAndATappedPushOpensTheMessageCentre() throws Exception {
		startAs("zixun_lin");
		// Logging in as a consultant sets the push alias to "user_" plus the username and adds the
		// role_consultant tag.
		assertEquals("user_zixun_lin", JPushInterface.getAlias());
		assertTrue(JPushInterface.getTags().contains("role_consultant"));
		assertEquals("true", stored(Constant.isConsultant));

		// A delivered push must produce a notification; the newest one, last in the list, is
		// checked for the app's icon, and sending its content intent opens MessageActivity.
		JPushInterface.deliver("暖心", "你收到了新的回复", "{}");
		Host.run(300);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
		assertEquals(R.drawable.jpush_notification_icon, shown.getSmallIcon().getResId());
		shown.contentIntent.send();
		assertNotNull(Host.runUntilStarted(MessageActivity.class, 3000));
	}

	@Test
	public void aPushRaisesTheMessageBadgeAndOpeningMessagesClearsIt() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		// Clears the badge count first so the two pushes below count from nothing to "2".
		FileUtils.addMessage(WarmApplication.spf1, Constant.messageCount, "");
		JPushInterface.deliver("暖心", "有人关注了你", "{}");
		JPushInterface.deliver("暖心", "有人感谢了你的回复", "{}");
		Host.run(500);
		assertEquals("2", stored(Constant.messageCount));
		index.findViewById(R.id.layoutMessage).performClick();
		// Checked before waiting for MessageActivity, so the count must already be cleared by the
		// click itself.
		assertEquals("", stored(Constant.messageCount));
		assertNotNull(Host.runUntilStarted(MessageActivity.class, 3000));
	}

	@Test
	public void aChatMessageMarksTheMenuAndTheConsultRecordRowUntilOpened() throws Exception {
		// A chat message is sent as another account through the IM WebImplement before the
		// recipient starts the app, and the send must return code 200.
		assertEquals("true", WarmApplication.webInterface.login("zixun_lin", "warm2024"));
		com.pelleria.lib.util.entity.chatlog.ChatLog chat = new com.pelleria.lib.util.entity.chatlog.ChatLog();
		chat.setFromUser("zixun_lin");
		chat.setToUser("xiaoyu");
		chat.setImMsgType("text");
		chat.setText("你好，最近睡得怎么样？");
		assertEquals(200, com.pelleria.tencentim.common.WebImplement.sendMsg(chat).getCode());

		IndexActiviy index = startAs("xiaoyu");
		long end = System.currentTimeMillis() + 15000;
		// Polls up to 15 seconds until the main menu mark becomes "1"; the consult-record mark
		// must be "1" too.
		while (!"1".equals(FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.mainMsgPoint)) && System.currentTimeMillis() < end) {
			Host.run(200);
		}
		assertEquals("1", FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.mainMsgPoint));
		assertEquals("1", FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.consultingServiceMsgPoint));
		// The two marks are cleared by different clicks: back_ll resets the main one and
		// my_consult_rl the consult-record one, each to "0".
		index.findViewById(R.id.back_ll).performClick();
		assertEquals("0", FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.mainMsgPoint));
		index.findViewById(R.id.my_consult_rl).performClick();
		assertEquals("0", FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.consultingServiceMsgPoint));
	}

	// ---- 15.x version, feedback, pages, customer service ----

	@Test
	public void aTooOldAppIsToldToUpdateAndDownloadsTheApk() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Lowers the installed version after start-up, so the check made when the message centre
		// opens sees an app older than the one offered.
		info.versionName = "3.9.0";
		info.versionCode = 39;
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

		index.findViewById(R.id.layoutMessage).performClick();
		Host.runUntilStarted(MessageActivity.class, 3000);
		Host.run(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must be CheckVersionDialog, whose text opens with the too-old notice.
		assertTrue(dialog instanceof CheckVersionDialog);
		assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("当前APP版本过低"));

		dialog.findViewById(R.id.ok).performClick();
		// Confirming starts DownLoadApkService; the test builds and starts that service itself
		// from the same intent, then polls up to 5 seconds for a non-empty APK in external
		// storage.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadApkService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownLoadApkService.class, download).create().startCommand(0, 1);
		File apk = new File(Environment.getExternalStorageDirectory(), Constant.newVersionName);
		long end = System.currentTimeMillis() + 5000;
		while (!(apk.exists() && apk.length() > 0) && System.currentTimeMillis() < end) {
			Host.run(100);
		}
		assertTrue(apk.length() > 0);
	}

	@Test
	public void anOlderInstalledVersionIsOfferedTheUpdateAtStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set before startAs so the check made at start-up already sees versionCode 60 and offers
		// the update, with the release notes in the dialog text.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 60;
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // else the dialog clears the app-wide install flag
		startAs("xiaoyu");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CheckVersionDialog);
		assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("优化解梦流程"));
	}

	@Test
	public void checkingFromMyHomeSaysTheAppIsCurrent() throws Exception {
		MyHomeActivity home = openMyHome(startAs("xiaoyu"));
		home.findViewById(R.id.check_version_rl).performClick();
		Host.run(1500);
		// With the real installed version, the check from MyHomeActivity ends in the current_new
		// toast and no dialog.
		assertEquals(home.getString(R.string.current_new), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackFromTheSideMenuIsSentAndAnEmptyOneIsRefused() throws Exception {
		IndexActiviy index = startAs("xiaoyu");
		index.findViewById(R.id.feed_back_rl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FeedBackDialog);
		// Committing before any text is typed is refused with the feed_back_null toast; after text
		// is entered, the second commit ends in commit_success.
		dialog.findViewById(R.id.commit_button).performClick();
		assertEquals(index.getString(R.string.feed_back_null), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.edit_text)).setText("希望增加夜间模式");
		dialog.findViewById(R.id.commit_button).performClick();
		Host.run(1000);
		assertEquals(index.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndContactPagesOpenFromThisMachine() throws Exception {
		MyHomeActivity home = openMyHome(startAs("xiaoyu"));
		home.findViewById(R.id.about_rl).performClick();
		WebviewActivity about = Host.runUntilStarted(WebviewActivity.class, 3000);
		String url = about.getIntent().getStringExtra("url");
		// Both pages are opened in WebviewActivity with a url extra under HTTPS_BASE_URL, and
		// fetching each url must return its page title.
		assertTrue(url.startsWith(com.renritor.warmapp.common.WebImplement.HTTPS_BASE_URL));
		assertTrue(get(url).contains("关于暖心"));
		home.findViewById(R.id.contact_us_rl).performClick();
		WebviewActivity contact = Host.runUntilStarted(WebviewActivity.class, 3000);
		assertTrue(get(contact.getIntent().getStringExtra("url")).contains("联系我们"));
	}

	@Test
	public void customServiceHandsItsNumberToTheDialer() throws Exception {
		startAs("xiaoyu");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookServiceActivity.class);
		Bundle bundle = new Bundle();
		// BookServiceActivity reads the consultant from the "cu" entry of the bundle extra, so it
		// is fetched from the backend and put there before the activity is built.
		bundle.putSerializable("cu", WarmApplication.webInterface.getConsultantByUserName("zixun_lin"));
		intent.putExtra("bundle", bundle);
		BookServiceActivity book = Robolectric.buildActivity(BookServiceActivity.class, intent).setup().get();
		Host.run(1000);
		book.findViewById(R.id.tvCustomService).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomServiceDialog);
		ListView items = (ListView) dialog.findViewById(R.id.lvCustomServer);
		// The first service row is made through the adapter and clicked; it must hand the
		// custom_service_phone number to the dialer as ACTION_DIAL with a tel: URI, not place the
		// call.
		items.getAdapter().getView(0, null, items).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + book.getString(R.string.custom_service_phone), dial.getDataString());
	}

	// ---- 12.x relaxation audio ----

	@Test
	public void theRelaxationListPlaysInTheBackgroundAndOpensADetail() throws Exception {
		startAs("xiaoyu");
		DecompressionListActivity list = Robolectric.buildActivity(DecompressionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DecompressionListActivity.class)).setup().get();
		// Opening the list starts PlayDecompressionService as the next started service, before any
		// row is clicked.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PlayDecompressionService.class.getName(), service.getComponent().getClassName());
		ListView lv = pullList(list, R.id.decompression_list_view);
		assertTrue(Host.shownTexts(list).contains("雨声冥想"));
		// Position equals the header count, so the first audio row opens
		// DecompressionDetailActivity.
		clickItem(lv, lv.getHeaderViewsCount());
		assertNotNull(Host.runUntilStarted(DecompressionDetailActivity.class, 3000));
	}

	@Test
	public void anAudioDetailPlaysDownloadsAndShares() throws Exception {
		startAs("xiaoyu");
		DecompressionListActivity list = Robolectric.buildActivity(DecompressionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DecompressionListActivity.class)).setup().get();
		Intent started;
		// Drains every queued started service and creates only DownLoadAudioService, so it exists
		// before the detail screen's download is confirmed; the others are discarded.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (com.renritor.warmapp.service.DownLoadAudioService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(com.renritor.warmapp.service.DownLoadAudioService.class, started).create();
			}
		}
		ListView lv = pullList(list, R.id.decompression_list_view);
		clickItem(lv, lv.getHeaderViewsCount());
		DecompressionDetailActivity detail = Host.runUntilStarted(DecompressionDetailActivity.class, 3000);
		Host.run(500);
		detail.findViewById(R.id.play_button).performClick();
		Intent play = null;
		// Keeps the last broadcast with the Constant.service_play_audio action; its path must
		// serve content starting with "RIFF".
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			play = Constant.service_play_audio.equals(i.getAction()) ? i : play;
		}
		assertNotNull(play);
		assertTrue(get(play.getStringExtra("path")).startsWith("RIFF"));
		detail.findViewById(R.id.down_load_button).performClick();
		Host.run(1500);
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.renritor.warmapp.dialog.DownLoadAudioConfirmDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The download is expected under the app's audio folder, with the file name
		// FileUtils.getFileName derives from the played path, and is polled up to 5 seconds until
		// non-empty.
		File audio = new File(FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.decompressionAudio + "/"
				+ FileUtils.getFileName(play.getStringExtra("path")));
		long end = System.currentTimeMillis() + 5000;
		while (audio.length() == 0 && System.currentTimeMillis() < end) {
			Host.run(100);
		}
		assertTrue(audio.length() > 0);
		detail.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share button starts an activity whose shareFlag extra must be 5; the default 0 would
		// mean the extra is missing.
		assertEquals(5, share.getIntExtra("shareFlag", 0));
	}
}
