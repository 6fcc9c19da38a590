/* The start command's host run (see README): the backend stand-in starts, Robolectric creates the
 * manifest's application and launches the launcher activity, the main looper runs, the activities the
 * app starts are followed, and the screen it lands on is printed. Run: mvn -B test -Dtest=StartApp */
package stubs.host;

import android.app.Activity;

import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.GuideActivity;
import com.renritor.warmapp.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@BeforeClass
	public static void backend() {
		// as Android does, a crash on a thread is reported, not a reason to end the host
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		Host.backend();
	}

	@Test
	public void start() throws Exception {
		Host.grantPermissions();
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Host.run(100);
			Activity next = Host.followNext();
			if (next != null) {
				screen = next;
				end = System.currentTimeMillis() + 8000;
				if (screen instanceof GuideActivity) {
					// the first start after an install shows the guide: the user taps its enter button
					screen.findViewById(R.id.button).performClick();
				}
			}
		}
		System.out.println("SCREEN: " + screen.getClass().getName());
		System.out.println("SHOWS: " + Host.shownTexts(screen));
	}
}
