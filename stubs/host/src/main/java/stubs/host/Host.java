/* Stand-in for Android as the app's host (Robolectric underneath): grants the manifest's permissions,
 * launches an activity, runs the main looper while the app's threads work, and follows the activities
 * the app starts, the way the system would. The backend stand-in runs beside it on loopback. */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendServer;

public final class Host {
	private Host() {
	}

	/** The threads there before the app's own in this test: the JVM's, the test runner's, the stand-ins'. */
	private static Set<Thread> before = Thread.getAllStackTraces().keySet();

	/** The backend stand-in on the port that the app's "warmapp.host" setting names (it answers http and https). */
	public static synchronized BackendServer backend() {
		BackendServer server = BackendServer.current();
		if (server == null && !Boolean.getBoolean("backend.external")) {
			String host = System.getProperty("warmapp.host", "localhost:18443");
			server = BackendServer.start(0, Integer.parseInt(host.substring(host.indexOf(':') + 1)));
			before = Thread.getAllStackTraces().keySet();
		}
		return server;
	}

	/**
	 * Ends a test as a user who waits would: runs the main looper until the threads the app started
	 * in it are done or idle (none at work, in a call or asleep before going on) and their answers
	 * have run, so that none reaches the next test. Gives up after the given time.
	 */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			run(50);
		} while (appAtWork() && System.currentTimeMillis() < end);
		before = Thread.getAllStackTraces().keySet();
	}

	private static boolean appAtWork() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (!before.contains(t.getKey()) && !t.getKey().getName().contains("stand-in") && working(t.getKey(), t.getValue())) {
				return true;
			}
		}
		return false;
	}

	/** The app's loops that last as long as their connection or live room: not answers to wait for. */
	private static final String[] LOOPS = {"com.peltanor.client.IMClient", "com.telmebex.streamer."};

	/** Whether a thread runs the app's code and is at work, in a call or asleep before going on. */
	private static boolean working(Thread t, StackTraceElement[] trace) {
		boolean app = false;
		boolean asleep = false;
		for (StackTraceElement e : trace) {
			String c = e.getClassName();
			for (String loop : LOOPS) {
				if (c.startsWith(loop)) {
					return false;
				}
			}
			app |= !c.startsWith("java.") && !c.startsWith("jdk.") && !c.startsWith("sun.") && !c.startsWith("org.robolectric.");
			asleep |= c.equals(Thread.class.getName()) && e.getMethodName().startsWith("sleep");
		}
		return app && (asleep || t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
	}

	/** Grants every permission the manifest asks for, as a user who accepts them would. */
	public static void grantPermissions() throws Exception {
		// Grants every requested permission at once without any dialog, whereas on a device the
		// user answers a dialog for each dangerous permission.
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/** Runs the main looper for about the given time, so the app's worker threads can post back. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until an activity of the given class is started (then launches it) or the time is up. */
	public static <T extends Activity> T runUntilStarted(Class<T> type, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			run(50);
			Activity next = followNext();
			if (type.isInstance(next)) {
				return type.cast(next);
			}
		}
		return null;
	}

	/** Launches the next activity the app started, if it is one of the app's own; null if none. */
	public static Activity followNext() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Intents with no component, or naming another package, are dropped and the next one is
		// tried, whereas Android would resolve them and start the other app's screen.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(app.getPackageName())) {
				continue;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		}
		return null;
	}

	/** The texts an activity shows now, in screen order. */
	public static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
