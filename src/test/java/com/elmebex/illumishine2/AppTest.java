/*
 * Base of the app's Robolectric tests: each test gets the Application, a WakeUpLightUnit keyed
 * "1234" and a Host that launches activities and runs its clock. Helpers act on whatever screen
 * the host has on top, and each one ends with host.run so that delayed work and screen changes
 * finish before the next assertion. After every test, each registered receiver is checked for
 * RECEIVER_NOT_EXPORTED.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.Host;
import stubs.WakeUpLightUnit;

/** Runs the app in Robolectric with the unit stand-in, the host doing its part as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected WakeUpLightUnit unit;
	protected Host host;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// This is the same ID that startWithKey stores under KEY, and tests that store another key
		// depend on the remembered ADDRESS instead.
		unit = new WakeUpLightUnit("1234");
		host = new Host();
	}

	/** Each receiver the app holds takes its own broadcasts only, none from other apps. */
	@After
	public void receiversAreNotExported() {
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// The receiver's toString names the offending receiver in the failure message.
			assertTrue(receiver.broadcastReceiver.toString(), (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
		}
	}

	/** The app started with a known product ID and the unit switched on. */
	protected void startWithKey() {
		// commit writes synchronously, so the key is in place before the launcher reads it.
		prefs("savedPrefs").edit().putString("KEY", "1234").commit();
		unit.switchOn();
		host.launchLauncher();
		// 3000 ms is enough for connect and sync to finish, and connectedMain relies on that.
		host.run(3000);
	}

	/** Started as above: connected and synced. */
	protected MainActivity connectedMain() {
		startWithKey();
		assertTrue(unit.isConnected());
		return (MainActivity) top(MainActivity.class);
	}

	/** A finger put down on the view at the given share of its width, then lifted. */
	protected void touch(int id, float share) {
		View view = host.top().findViewById(id);
		// For example, share 0.5 on a 200 px wide view touches x = 100; y is always 5.
		float x = view.getWidth() * share;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 5, 0));
		host.run(300);
	}

	protected SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T top(Class<T> type) {
		// Fails with a class mismatch first, which is what makes the unchecked cast below hold.
		assertEquals(type, host.top().getClass());
		return (T) host.top();
	}

	protected void click(int id) {
		View view = host.top().findViewById(id);
		// performClick also works on hidden views, so this check stops a test from tapping
		// something a user cannot see.
		assertTrue("view shown", view.isShown());
		view.performClick();
		host.run(1000); // a user's pace: screen changes have ended before the next tap
	}

	/** Taps the top screen's tab at that index. */
	protected void tab(int index) {
		((TabHost) host.top().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		host.run(1000);
	}

	/** Whether the app wrote exactly this frame to the unit. */
	protected boolean unitGot(byte... frame) {
		// Searches every frame since the list was last cleared, in any order, so a frame sent
		// twice still counts once.
		for (byte[] f : unit.received) {
			if (java.util.Arrays.equals(f, frame)) {
				return true;
			}
		}
		return false;
	}

	protected String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	protected Fragment fragment() {
		return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}
}
