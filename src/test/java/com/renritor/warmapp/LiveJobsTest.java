package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.LiveActivity;
import com.renritor.warmapp.activity.LiveHistoryActivity;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;

import stubs.host.Host;

/** Live video: my lives, preview, hosting, watching, the event page, gifts, the room's messages, the live list. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;

	/**
	 * Runs the main looper like Host.run and, as the system would, runs the services the app starts
	 * (the streamer's StreamerService, GetLiveTimeService) and stops the ones it stops.
	 */
	private static void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Application app = RuntimeEnvironment.getApplication();
		do {
			Host.run(50);
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				String name = i.getComponent().getClassName();
				ServiceController<? extends Service> c = services.get(name);
				if (c == null) {
					c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
					services.put(name, c);
				}
				c.withIntent(i).startCommand(0, ++startId);
			}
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
		Camera.CameraInfo rear = new Camera.CameraInfo();
		rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, rear);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** Starts from the launcher with a saved account (seed data.json) and lands on the hub. */
	private static IndexActiviy startAs(String username) throws Exception {
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		Host.grantPermissions();
		cameras();
		Robolectric.buildActivity(MainActivity.class).setup();
		return Host.runUntilStarted(IndexActiviy.class, 20000);
	}

	/** Side menu "直播记录", then the row of the given live. */
	private static LiveHistoryActivity myLives(IndexActiviy index) throws Exception {
		index.findViewById(R.id.rlLeftMyLive).performClick();
		LiveHistoryActivity history = Host.runUntilStarted(LiveHistoryActivity.class, 5000);
		Host.run(1500);
		return history;
	}

	private static void clickRow(ListView list, int liveId) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Live && ((Live) item).getId() == liveId) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("live " + liveId + " not in the list");
	}

	@Test
	public void aHostStartsTheLiveThroughTheVendorAndTheServerMarksItLive() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		IndexActiviy index = startAs("zixun_zhou");
		assertNotNull(index);
		LiveHistoryActivity history = myLives(index);
		assertNotNull(history);
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.lvLiveHistoryPulLRefreshList)).getRefreshableView();
		clickRow(list, 1);
		LiveActivity live = Host.runUntilStarted(LiveActivity.class, 5000);
		assertNotNull(live);
		run(8000);
		System.out.println("DBG dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		System.out.println("DBG yzb " + FileUtils.getMessage(WarmApplication.spf1, Constant.YZBUserName));
		Live after = WarmApplication.webInterface.getLivePreview(1);
		assertEquals("1", after.getStatus());
		assertTrue(after.getThirdpartId().startsWith("v"));
	}
}
