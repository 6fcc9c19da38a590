/*
 * Checks the app's start path under Robolectric: MainActivity as the launcher, the guide on a
 * first start, login with a stored or server-issued account, the hub IndexActiviy, and the session
 * and chat setup shared through WarmApplication and WarmIm. Tests seed the spf1 preference store
 * through FileUtils to choose a path, drive the screens with Host, and read spf1 back to check
 * what login wrote. The backend is started once for the class, and settle waits out the app's
 * threads after each test.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelleria.lib.util.entity.user.User;
import com.pelleria.tencentim.init.WarmIm;
import com.renritor.warmapp.activity.GuideActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ExitDialog;
import com.renritor.warmapp.fragment.DreamFragment;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;

/** The start jobs: splash and silent login, the guide, the main hub, leaving, application init, session upkeep. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/**
	 * Reads one entry of spf1, the store that the splash and login write to.
	 */
	private static String stored(String key) {
		return FileUtils.getMessage(WarmApplication.spf1, key);
	}

	/** From the launcher on a first start: the guide, then a server-issued guest account, then the hub. */
	private static IndexActiviy startFromLauncher() throws Exception {
		// Permissions are granted before the splash is built so it need not ask; without them it
		// requests them and waits, as grantingStorageOnTheSplashOpensTheHubOnce shows.
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(200);
		Activity guide = Host.followNext();
		// The guide shows only when no version name is stored; its button starts MainActivity
		// again, which then logs in.
		if (guide instanceof GuideActivity) {
			guide.findViewById(R.id.button).performClick();
			Host.runUntilStarted(MainActivity.class, 5000);
		}
		// Returns null if the hub does not start within 20 s.
		return Host.runUntilStarted(IndexActiviy.class, 20000);
	}

	@Test
	public void firstStartShowsTheGuideThenLogsInAsAGuestAndOpensTheHub() throws Exception {
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(200);
		Activity guide = Host.followNext();
		assertTrue(guide instanceof GuideActivity);
		// The splash stores the current version name already on its way to the guide, so the next
		// start skips the guide.
		assertEquals(SystemUtils.getAppVersionName(), stored(Constant.lastVersionName));

		guide.findViewById(R.id.button).performClick();
		assertNotNull(Host.runUntilStarted(MainActivity.class, 5000));
		assertNotNull(Host.runUntilStarted(IndexActiviy.class, 20000));
		assertTrue(stored(Constant.mUsername).length() > 0);
		// The stored token must hold a session cookie with sid=, and the chat client must get the
		// same string.
		assertTrue(stored(Constant.token).contains("sid="));
		assertEquals(stored(Constant.token), WarmIm.warmCookie);
	}

	@Test
	public void aSavedAccountLogsInWithoutTheGuide() throws Exception {
		// A new guest account is asked for directly and stored with the current version, so the
		// splash logs in with it and skips the guide.
		User guest = WarmApplication.webInterface.getUser();
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, guest.getUsername());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, guest.getPassword());
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(Host.runUntilStarted(IndexActiviy.class, 20000));
		assertEquals(guest.getUsername(), stored(Constant.mUsername));
		assertTrue(stored(Constant.token).contains("sid="));
	}

	@Test
	public void grantingStorageOnTheSplashOpensTheHubOnce() throws Exception {
		User guest = WarmApplication.webInterface.getUser();
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, guest.getUsername());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, guest.getPassword());
		// Without granted permissions, setup leaves a request pending; its code and permissions
		// are answered below as granted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertNotNull(asked);

		Host.grantPermissions();
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertNotNull(Host.runUntilStarted(IndexActiviy.class, 20000));
		// whichever of the login and the permission answer came second would start a second hub by now
		Host.run(5000);
		// Drains every remaining started Intent; none may target IndexActiviy, since
		// runUntilStarted already took the one hub from the queue.
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertTrue(next.getComponent() == null || !IndexActiviy.class.getName().equals(next.getComponent().getClassName()));
		}
	}

	@Test
	public void theHubSwitchesTabsAndBackAsksBeforeLeaving() throws Exception {
		IndexActiviy index = startFromLauncher();
		assertNotNull(index);
		index.findViewById(R.id.live_ll).performClick();
		Host.run(300);
		// The tab must appear on the platform FragmentManager under the tag explainDreamFragment.
		assertTrue(index.getFragmentManager().findFragmentByTag("explainDreamFragment") instanceof DreamFragment);

		// The back key is fed straight to onKeyDown; the hub must answer with an ExitDialog rather
		// than closing.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
	}

	@Test
	public void theHubTellsOnceThatTheChatWasLoggedInElsewhere() throws Exception {
		IndexActiviy index = DreamJobsTest.startAs("xiaoyu", "warm2024");
		// The hub shows the notice on its next resume, so a pause and a resume follow the forced
		// offline report.
		WarmIm.onForceOffline(2);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(index);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(index);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(notice), notice instanceof AlertMessageDialog);
		assertEquals(index.getString(R.string.chat_activity_out_login), ((TextView) notice.findViewById(R.id.message)).getText().toString());
		notice.dismiss();
		Host.run(300);

		// A second pause and resume must not show another notice, so the latest dialog is still
		// the dismissed one.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(index);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(index);
		assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() == notice);
	}

	@Test
	public void applicationInitFetchesTheGiftsAndConfiguresTheChatClient() throws Exception {
		// No activity is started: creating the application alone must fetch the gift list and set
		// the chat server URL within 1.5 s.
		Host.run(1500);
		assertNotNull(WarmApplication.giftList);
		assertTrue(WarmApplication.giftList.size() > 0);
		assertTrue(WarmIm.serverBaseUrl.startsWith("https://"));
	}

	@Test
	public void aRejectedSessionLogsInAgainAndRetriesOnce() throws Exception {
		// A direct login stores a valid session, which is then swapped for sid=expired;
		// getUserInfo must log in again with the stored account and store a new session, different
		// from both.
		User guest = WarmApplication.webInterface.getUser();
		assertEquals("true", WarmApplication.webInterface.login(guest.getUsername(), guest.getPassword()));
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, guest.getUsername());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, guest.getPassword());
		String session = stored(Constant.token);
		FileUtils.addMessage(WarmApplication.spf1, Constant.token, "sid=expired");

		assertNotNull(WarmApplication.webInterface.getUserInfo());
		assertTrue(stored(Constant.token).contains("sid="));
		assertTrue(!"sid=expired".equals(stored(Constant.token)));
		assertTrue(!session.equals(stored(Constant.token)));
	}
}
