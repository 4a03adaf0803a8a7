/*
 * Covers first start through to a connected main. It checks the keypad shown when no key is
 * stored, and the connect screen searching by key or by remembered address. It also checks
 * NoDevice after a fruitless search or with a bonded unit, the five tabs, and sync reading or
 * writing the seven alarm slots. Last, the connect screen must return when the unit goes out of
 * range. Each test sets savedPrefs and the unit before launching.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elmebex.illumishine2.connect.ConnectActivity;
import com.elmebex.illumishine2.connect.KeyInActivity;
import com.elmebex.illumishine2.notconnected.NoDeviceActivity;
import com.elmebex.illumishine2.service.IllumiShineService;
import com.elmebex.illumishine2.sleeptracker.SleepTrackerBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubs.WakeUpLightUnit;

public class StartAndConnectTest extends AppTest {

	@Test
	public void startOpensTheKeypadFirstThenShowsFiveTabsWithWakeUpAndOpensTheConnectScreen() {
		// With no KEY stored, the start lands on the keypad before any MainActivity exists, yet
		// IllumiShineService is already running.
		host.launchLauncher();
		assertNotNull(host.service(IllumiShineService.class));
		top(KeyInActivity.class);
		assertNull(host.find(MainActivity.class));
		// The fourth digit moves on to the connect screen by itself, with no confirm key.
		for (int key : new int[] {R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4}) {
			click(key);
		}
		top(ConnectActivity.class);
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getIntExtra("ACTION", 0) == 101) { // the key goes to this app alone
				assertEquals(app.getPackageName(), sent.getPackage());
			}
		}
		// MainActivity already sits below the connect screen, so its tabs can be checked without
		// it being on top.
		MainActivity main = host.find(MainActivity.class);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] titles = {"Wake Up", "Sleep Timer", "Light", "Sound", "Sleep Tracker"};
		assertEquals(5, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], tabTitle(tabs, i).getText());
		}
		assertEquals("tab_wake_up_identifier", tabs.getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof WakeUpFragment);
	}

	@Test
	public void connectFindsTheUnitByItsKeyAndRemembersItsAddress() {
		prefs("savedPrefs").edit().putString("KEY", "1234").commit();
		unit.switchOn();
		host.launchLauncher();
		// Taken before time runs, so the drawable can still be read after the connect screen
		// closes.
		ImageView frames = (ImageView) host.find(ConnectActivity.class).findViewById(R.id.connectImageView);
		host.run(3000);
		assertTrue(unit.isConnected());
		top(MainActivity.class);
		assertNull(host.find(ConnectActivity.class));
		// This is the frame shown when the screen closed; a second later it must be unchanged.
		int frame = shadowOf(frames.getDrawable()).getCreatedFromResId();
		host.run(1000);
		assertEquals("a closed screen shows no more frames", frame, shadowOf(frames.getDrawable()).getCreatedFromResId());
		assertEquals(WakeUpLightUnit.ADDRESS, prefs("savedPrefs").getString("ADDRESS", null));
		assertTrue(((IllumiShineApplication) app).isConnected());
	}

	@Test
	public void leftAndOpenedAgainMainTakesEachReportOnce() {
		prefs("savedPrefs").edit().putString("KEY", "1234").commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// A full pause-to-resume cycle must not register a second receiver.
		main.pause().stop().restart().start().resume();
		int receivers = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// Only MainActivity's inner receiver classes are counted, which is where a duplicate
			// registration would show.
			if (receiver.broadcastReceiver.getClass().getEnclosingClass() == MainActivity.class) {
				receivers++;
			}
		}
		assertEquals(1, receivers);
	}

	@Test
	public void connectFindsTheUnitByTheRememberedAddressAlone() {
		// The key is wrong and the address is right, so the address alone must find the unit.
		prefs("savedPrefs").edit().putString("KEY", "9999").putString("ADDRESS", WakeUpLightUnit.ADDRESS).commit();
		unit.switchOn();
		host.launchLauncher();
		host.run(3000);
		top(MainActivity.class);
		assertTrue(unit.isConnected());
	}

	@Test
	public void withoutAUnitTheConnectScreenGivesUpOnNoDeviceWhoseRetryRestartsMain() {
		prefs("savedPrefs").edit().putString("KEY", "1234").commit();
		host.launchLauncher();
		// With no unit switched on, 12 s ends the search on NoDevice.
		host.run(12000);
		NoDeviceActivity noDevice = top(NoDeviceActivity.class);
		TabHost tabs = (TabHost) noDevice.findViewById(android.R.id.tabhost);
		// The first tab's title is grey, and the retry tab is the current one.
		assertEquals(app.getResources().getColor(R.color.darkgray),
				tabTitle(tabs, 0).getCurrentTextColor());
		assertEquals("tab_retry_identifer", tabs.getCurrentTabTag());

		tabs.getTabWidget().getChildTabViewAt(4).performClick(); // the Sleep Tracker tab still works
		host.settle();
		top(SleepTrackerBaseActivity.class);
		host.top().onBackPressed();
		host.settle();

		// Retry reopens ConnectActivity with MainActivity beneath it, and a second fruitless 12 s
		// ends on NoDevice again.
		click(R.id.retryButton);
		top(ConnectActivity.class);
		assertNotNull(host.find(MainActivity.class));
		host.run(12000);
		top(NoDeviceActivity.class);
	}

	@Test
	public void aBondedUnitIsReportedAsNoDevice() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(WakeUpLightUnit.ADDRESS);
		// Once marked bonded, the unit is not connected even though it is switched on.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		startWithKey();
		top(NoDeviceActivity.class);
		assertFalse(unit.isConnected());
	}

	@Test
	public void theProductIdIsTypedOnTheKeypadAndMainConnectsWithIt() {
		unit.switchOn();
		host.launchLauncher();
		top(KeyInActivity.class);
		click(R.id.num_1);
		click(R.id.num_9);
		click(R.id.backKey); // deletes the 9
		// A deleted digit leaves its slot showing a single space.
		assertEquals(" ", text(R.id.key_2));
		click(R.id.num_2);
		click(R.id.num_3);
		click(R.id.num_4);
		// The key is stored as soon as the fourth digit is typed.
		assertEquals("1234", prefs("savedPrefs").getString("KEY", null));
		host.run(3000);
		top(MainActivity.class);
		assertTrue(unit.isConnected());
	}

	@Test
	public void syncReadsTheSevenSlotsBackWhenTheUnitKeptItsAlarms() {
		unit.slots[3] = new int[] {4, 30, 19, 0x42, 4 | 8 | 2 | 16}; // Mon+Sat 7:30pm, on, light, snooze
		connectedMain();
		// The unit's firmware revision is kept as the int 12.
		assertEquals(12, prefs("savedPrefs").getInt("firmwareVersion", 0));
		assertNotNull(prefs("savedPrefs").getString("lastsync", null));
		for (int i = 0; i <= 6; i++) {
			// Frame 10, 0, i asks for slot i, and all seven slots, 0 to 6, are read.
			assertTrue(unitGot((byte) 10, (byte) 0, (byte) i));
		}
		// Hour 19 comes back as 7 pm, and byte 0 (4) becomes soundType "4".
		assertEquals("7", prefs("profile3").getString("hours", null));
		assertEquals("30", prefs("profile3").getString("minds", null));
		assertEquals("pm", prefs("profile3").getString("ampm", null));
		assertEquals("on", prefs("profile3").getString("togglebutton", null));
		assertEquals("on", prefs("profile3").getString("LightOn", null));
		assertEquals("on", prefs("profile3").getString("snoozeOn", null));
		assertEquals("on", prefs("profile3").getString("monday", null));
		assertEquals("on", prefs("profile3").getString("saturday", null));
		assertEquals("off", prefs("profile3").getString("sunday", null));
		assertEquals("4", prefs("profile3").getString("soundType", null));
		assertEquals("12", prefs("profile_sleep_tracker").getString("hours", null));
		assertEquals("am", prefs("profile_sleep_tracker").getString("ampm", null));
		// the clock was set to the phone's time (whole seconds, so it may lag into the minute before)
		android.text.format.Time now = new android.text.format.Time();
		now.setToNow();
		// Minutes since midnight, with the difference taken mod 1440 so that a lag across midnight
		// stays small: phone 0:00 and unit 23:59 give (0 − 1439 + 1440) % 1440 = 1.
		int lag = (now.hour * 60 + now.minute - unit.minuteOfDay() + 24 * 60) % (24 * 60);
		assertTrue("unit lags " + lag + " minutes", lag <= 1);
	}

	@Test
	public void syncWritesTheStoredProfilesWhenTheUnitLostItsAlarms() {
		// With resetStatus 0, sync writes the stored profiles out instead of reading the slots
		// back.
		unit.resetStatus = 0;
		unit.slots[0][4] = 4 | 8;
		String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
		for (String profile : new String[] {"profile2", "profile5"}) {
			android.content.SharedPreferences.Editor e = prefs(profile).edit();
			for (String day : days) {
				e.putString(day, day.equals("friday") ? "on" : "off");
			}
			e.putString("hours", profile.equals("profile2") ? "6" : "12").putString("minds", "15")
					.putString("ampm", "am").putString("snoozeOn", "off").putString("LightOn", "on")
					.putString("soundType", "2").putString("togglebutton", "on").commit();
		}
		connectedMain();
		// profile2 goes to slot 2: hour 6, minute 15, Friday alone is 1 << 5, and light on with
		// the switch on and snooze off gives 1 | 2 | 4 | 8.
		assertEquals(6, unit.slots[2][2]);
		assertEquals(15, unit.slots[2][1]);
		assertEquals(1 << 5, unit.slots[2][3]);
		assertEquals(1 | 2 | 4 | 8, unit.slots[2][4]);
		assertEquals(0, unit.slots[5][2]); // 12am
		assertEquals(1, unit.slots[1][0]); // untouched slots stay as they were
		assertEquals("off", prefs("profile_device").getString("togglebutton", null));
		assertEquals("0", prefs("savedPrefs").getString("SoundType", null));
	}

	@Test
	public void aLostUnitBringsBackTheConnectScreen() {
		connectedMain();
		unit.goOutOfRange();
		host.run(500);
		top(ConnectActivity.class);
		assertFalse(((IllumiShineApplication) app).isConnected());
		// Back in range, the unit is found again within 3 s and main returns.
		unit.comeBackInRange();
		host.run(3000);
		top(MainActivity.class);
		assertTrue(unit.isConnected());
	}

	static TextView tabTitle(TabHost tabs, int index) {
		return (TextView) tabs.getTabWidget().getChildTabViewAt(index).findViewById(R.id.title);
	}
}
