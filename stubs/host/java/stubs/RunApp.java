/*
 * The start: runs the app in Robolectric the way a user does, with the wake-up-light unit
 * stand-in switched on. Run by `mvn -q test -Prun -Did=1234` (the product ID, typed on the keypad
 * that the app opens; leave it out to start without a unit and end on that keypad).
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.elmebex.illumishine2.R;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunApp {
	private static final int[] KEYPAD = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
			R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

	@Test
	public void run() throws Exception {
		String id = System.getProperty("id", "").trim();
		Application app = RuntimeEnvironment.getApplication();
		Host host = new Host().verbose();
		if (id.isEmpty()) {
			System.out.println("[start] no product ID: no unit is switched on");
		} else {
			System.out.println("[start] unit switched on as ISE " + id);
			new WakeUpLightUnit(id).switchOn();
		}
		host.launchLauncher();
		Activity keyIn = host.top();
		for (char digit : id.toCharArray()) {
			keyIn.findViewById(KEYPAD[digit - '0']).performClick();
		}
		host.settle();
		host.run(15000);
		System.out.println("[end] on " + host.top().getClass().getSimpleName() + ", connected: "
				+ ((com.elmebex.illumishine2.IllumiShineApplication) app).isConnected());
		for (String prefs : new String[] {"savedPrefs", "profile_device", "profile1", "profile2", "profile3",
				"profile4", "profile5", "profile_sleep_tracker"}) {
			SharedPreferences stored = app.getSharedPreferences(prefs, 0);
			System.out.println("[prefs] " + prefs + " " + new TreeMap<String, Object>(stored.getAll()));
		}
	}
}
