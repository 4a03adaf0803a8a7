/*
 * Covers the wake-up alarms end to end: profiles read from and written to the unit's slots,
 * editing a profile in SetAlarmBaseActivity, the ringing screen with snooze and stop, the stage
 * reports that open the alarm or sleep screen, and WakeUpFragment's clash check. A unit slot is
 * five ints: sound, minute, hour (0 to 23), a day mask with Sunday as bit 0, and a flag mask in
 * which 8 is on, 2 is light and 16 is snooze. slots[0] is the unit's own alarm, and slots[1] to
 * slots[5] are profiles 1 to 5. The clash tests skip the unit: checker() opens MainActivity from
 * the launcher, and set() writes profile fields directly before each call to
 * validateAlarmSettingsWithHour.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.elmebex.illumishine2.popup.AlarmConflictActivity;
import com.elmebex.illumishine2.setalarm.AlarmActivity;
import com.elmebex.illumishine2.setalarm.SetAlarmBaseActivity;
import com.elmebex.illumishine2.sleep.SleepActivity;

import org.junit.Test;

import kankan.wheel.widget.WheelView;

public class WakeUpTest extends AppTest {
	/**
	 * Day bits follow Time.weekDay with Sunday as 0: Monday is bit 1, Tuesday bit 2, and Friday,
	 * used below, bit 5.
	 */
	private static final int MONDAY = 1 << 1, TUESDAY = 1 << 2;
	/**
	 * The on bit 8 together with bit 4, which every slot in these tests carries.
	 */
	private static final int ON = 4 | 8;

	/** Taps a switch the way a finger does: pressed while it toggles. */
	static void tap(ToggleButton toggle) {
		// Wrapping performClick in setPressed makes the view report isPressed() while its click
		// listener runs, as it would under a finger.
		toggle.setPressed(true);
		toggle.performClick();
		toggle.setPressed(false);
	}

	private WakeUpFragment wakeUp() {
		return (WakeUpFragment) fragment();
	}

	@Test
	public void wakeUpShowsTheAlarmsAndSwitchesProfilesOnTheUnit() {
		unit.slots[0] = new int[] {2, 5, 7, 0, ON | 2}; // the unit's own alarm, 7:05am with light
		// Profiles 1 and 2 share 6:30 on Mondays and only profile 2 is on, which sets up the clash
		// below.
		unit.slots[1] = new int[] {1, 30, 6, MONDAY, 4};
		unit.slots[2] = new int[] {1, 30, 6, MONDAY, ON};
		// Hour 20 is shown as 8:00pm.
		unit.slots[3] = new int[] {3, 0, 20, TUESDAY, 4};
		connectedMain();
		// The main screen's time and sound come from the unit's own alarm in slot 0.
		assertEquals("7:05am", text(R.id.timeTextView));
		assertEquals("2", text(R.id.soundType_TextView));
		WakeUpFragment wakeUp = wakeUp();
		assertEquals("8:00pm", ((android.widget.TextView) wakeUp.profile3.findViewById(R.id.timeTextView)).getText());
		assertTrue(wakeUp.profile2.toggleButton.isChecked());

		tap(wakeUp.profile3.toggleButton); // no clash: sent to the unit switched on
		host.run(500);
		// Switching on adds bits 1 and 8 to the slot's 4: 1 | 4 | 8 = 13.
		assertEquals(1 | ON, unit.slots[3][4]);
		assertEquals("on", prefs("profile3").getString("togglebutton", null));

		tap(wakeUp.profile1.toggleButton); // same time and day as profile 2: the popup opens
		host.run(500);
		top(AlarmConflictActivity.class);
		// The clash leaves the unit's slot untouched and turns the toggle back off, and off is
		// what gets stored.
		assertEquals(4, unit.slots[1][4]);
		assertFalse(wakeUp.profile1.toggleButton.isChecked());
		assertEquals("off", prefs("profile1").getString("togglebutton", null));
		click(R.id.okButton);
		top(MainActivity.class);

		tap(wakeUp.profile2.toggleButton); // off goes to the unit too
		host.run(500);
		// Bit 8 is cleared, and bit 1 is set as on every write from the app.
		assertEquals(1 | 4, unit.slots[2][4]);
	}

	@Test
	public void editingAProfileSavesAndSendsItAndCancelLeavesIt() {
		connectedMain();
		wakeUp().profile4.performClick();
		host.settle();
		SetAlarmBaseActivity edit = top(SetAlarmBaseActivity.class);
		// A profile that was never set opens at 12:00 am.
		assertEquals("12:00 am", text(R.id.time_indicate_textView));

		click(R.id.time_relativeLayout);
		((WheelView) edit.findViewById(R.id.hour)).setCurrentItem(5, false); // 6
		((WheelView) edit.findViewById(R.id.mins)).setCurrentItem(45, false);
		((WheelView) edit.findViewById(R.id.ampm)).setCurrentItem(1, false);
		// The wheels were set by index: hour item 5 reads 6, minute 45 reads 45 and am/pm item 1
		// reads pm.
		assertEquals("6:45 pm", text(R.id.time_textView));
		click(R.id.backButton);
		assertEquals("6:45 pm", text(R.id.time_indicate_textView));

		click(R.id.sound_relativeLayout);
		click(R.id.sound_3_relativeLayout); // previewed on the unit
		host.run(200);
		assertEquals(3, unit.sound);
		click(R.id.backButton);
		assertEquals("3. Bird Song", text(R.id.soundType_textView));

		click(R.id.repeat_relativeLayout);
		click(R.id.monday_relativeLayout);
		click(R.id.friday_relativeLayout);
		click(R.id.backButton);
		// Each chosen day is followed by a space, including the last.
		assertEquals("Mo Fr ", text(R.id.repeat_indicate_textView));

		click(R.id.label_relativeLayout);
		((EditText) edit.findViewById(R.id.mainEditText)).setText("Gym");
		click(R.id.backButton);
		assertEquals("Gym", text(R.id.label_indicate_textView));

		// Light starts off here, so this click turns it on, which gives flag 2 below.
		click(R.id.light_toggleButton);
		click(R.id.okButton);
		host.run(500);
		top(MainActivity.class);
		assertEquals("6", prefs("profile4").getString("hours", null));
		assertEquals("45", prefs("profile4").getString("minds", null));
		assertEquals("pm", prefs("profile4").getString("ampm", null));
		assertEquals("Gym", prefs("profile4").getString("profileTitle", null));
		assertEquals("on", prefs("profile4").getString("togglebutton", null));
		assertEquals(3, unit.slots[4][0]);
		assertEquals(45, unit.slots[4][1]);
		// 6 pm is stored on the unit as 18.
		assertEquals(18, unit.slots[4][2]);
		// Monday bit 1 and Friday bit 5: 2 + 32 = 34.
		assertEquals(MONDAY | 1 << 5, unit.slots[4][3]);
		// Flags 15: light and on, with bits 1 and 4 as on every write from the app.
		assertEquals(1 | 2 | ON, unit.slots[4][4]);

		wakeUp().profile4.performClick();
		host.settle();
		click(R.id.label_relativeLayout);
		((EditText) host.top().findViewById(R.id.mainEditText)).setText("Other");
		click(R.id.backButton);
		// Cancel drops the edited label, so the stored title stays Gym.
		click(R.id.cancelButton);
		top(MainActivity.class);
		assertEquals("Gym", prefs("profile4").getString("profileTitle", null));
	}

	@Test
	public void theRingingAlarmShowsItsProfileAndSnoozesAndStopsOnTheUnit() {
		connectedMain();
		// Two minutes ahead on the unit's clock, wrapped past midnight: at minute 1439 (23:59) it
		// gives (1439 + 2) % 1440 = 1.
		int minute = (unit.minuteOfDay() + 2) % (24 * 60);
		// Day mask 0 makes it a one-time alarm.
		unit.slots[2] = new int[] {5, minute % 60, minute / 60, 0, ON | 16}; // once, snooze on
		prefs("profile2").edit().putString("profileTitle", "Work").putString("soundType", "5").commit();
		// Three minutes pass the ring minute wherever the clock stands within the current minute.
		host.run(3 * 60 * 1000);
		AlarmActivity alarm = top(AlarmActivity.class);
		assertEquals("Work", text(R.id.profileTitle_textView));
		assertEquals("5", text(R.id.sound_Indicate));
		// The snooze count shows 3 before any snooze and 2 after one.
		assertEquals("3", text(R.id.snoozeTextView));

		click(R.id.snoozeButton);
		host.run(500);
		assertEquals(2, unit.alarmStage);
		assertEquals("2", text(R.id.snoozeTextView));
		assertFalse(alarm.findViewById(R.id.snoozeButton).isEnabled());

		click(R.id.stopButton);
		host.run(500);
		assertEquals(0, unit.alarmStage);
		top(MainActivity.class);
		// Only bit 8 is checked: once stopped, the one-time alarm has cleared its own on bit.
		assertEquals(0, unit.slots[2][4] & 8); // a one-time alarm switched itself off
	}

	@Test
	public void theAlarmScreenClosesWhenTheUnitStopsRinging() {
		connectedMain();
		int minute = (unit.minuteOfDay() + 1) % (24 * 60);
		// Turns on the unit's own alarm for the next minute, keeping its sound and days.
		unit.slots[0][4] = ON;
		unit.slots[0][2] = minute / 60;
		unit.slots[0][1] = minute % 60;
		host.run(2 * 60 * 1000);
		top(AlarmActivity.class);
		// The unit's own alarm has no profile, so the screen is titled with the Main_Units_Alarm
		// string.
		assertEquals(app.getString(R.string.Main_Units_Alarm), text(R.id.profileTitle_textView));
		// stopped from elsewhere, a stop command straight to the service: the unit's stage 0 closes it
		host.find(MainActivity.class).sendBroadcast(new Intent("com.elmebex.illumishine").putExtra("ACTION", 111));
		host.run(500);
		assertEquals(0, unit.alarmStage);
		top(MainActivity.class);
	}

	@Test
	public void stageReportsOpenTheAlarmOrTheSleepScreen() {
		MainActivity main = connectedMain();
		// With a first byte of 1, a last byte of -1 or 6 opens nothing, while 4 opens the alarm
		// screen.
		main.onReadAlarmAndSleepStage((byte) 1, (byte) 0, (byte) 0, (byte) -1); // no current alarm
		main.onReadAlarmAndSleepStage((byte) 1, (byte) 0, (byte) 0, (byte) 6); // the tracker's
		host.settle();
		top(MainActivity.class);
		main.onReadAlarmAndSleepStage((byte) 1, (byte) 0, (byte) 0, (byte) 4);
		host.settle();
		top(AlarmActivity.class);
		// An alarm screen opened from a stage report shows 0 snoozes and a disabled snooze button.
		assertEquals("0", text(R.id.snoozeTextView));
		assertFalse(host.top().findViewById(R.id.snoozeButton).isEnabled());
		host.top().finish();
		host.settle();
		main.onReadAlarmAndSleepStage((byte) 0, (byte) 0, (byte) 60, (byte) 0); // no sound read yet: Off
		host.settle();
		top(SleepActivity.class);
		assertEquals("0", text(R.id.sound_Indicate));
		host.top().finish();
		host.settle();
		// With a stored Off sound, volume 2 and light 0, the same report still opens the sleep
		// screen.
		prefs("savedPrefs").edit().putString("SoundType", "0").putInt("SoundLevel", 2).putInt("Light", 0).commit();
		main.onReadAlarmAndSleepStage((byte) 0, (byte) 0, (byte) 60, (byte) 0);
		host.settle();
		top(SleepActivity.class);
	}

	@Test
	public void aSlotReportIsStoredInTwelveHourForm() {
		MainActivity main = connectedMain();
		// Arguments as the unit reports a slot: slot, sound, minute, hour, day mask, flags. Hour 0
		// becomes 12 am, minute 5 is padded to 05, mask 1 is Sunday, and flags 0 leave the profile
		// off.
		main.onReadAlarmProfiles(1, 6, 5, 0, 1, 0);
		assertEquals("12", prefs("profile1").getString("hours", null));
		assertEquals("05", prefs("profile1").getString("minds", null));
		assertEquals("am", prefs("profile1").getString("ampm", null));
		assertEquals("on", prefs("profile1").getString("sunday", null));
		assertEquals("off", prefs("profile1").getString("togglebutton", null));
		assertEquals("6", prefs("profile1").getString("soundType", null));
		// Hour 12 becomes 12 pm, mask 0x40 is bit 6 (Saturday), and flags 8 | 16 are on and
		// snooze, with light bit 2 absent.
		main.onReadAlarmProfiles(2, 1, 0, 12, 0x40, 8 | 16);
		assertEquals("12", prefs("profile2").getString("hours", null));
		assertEquals("pm", prefs("profile2").getString("ampm", null));
		assertEquals("on", prefs("profile2").getString("saturday", null));
		assertEquals("on", prefs("profile2").getString("togglebutton", null));
		assertEquals("on", prefs("profile2").getString("snoozeOn", null));
		assertEquals("off", prefs("profile2").getString("LightOn", null));
	}

	// --- the conflict check ---

	private AlarmProfile[] profiles;

	private WakeUpFragment checker() {
		// With a KEY stored, launching from the launcher leaves a MainActivity whose tab content
		// holds the WakeUpFragment, so these checks need no connectedMain().
		prefs("savedPrefs").edit().putString("KEY", "1234").commit();
		host.launchLauncher();
		WakeUpFragment wakeUp = (WakeUpFragment) host.find(MainActivity.class).getSupportFragmentManager()
				.findFragmentById(R.id.realtabcontent);
		// Index 0 is profile 1: validateAlarmSettingsWithHour gets the index of the profile under
		// test and the whole array.
		profiles = new AlarmProfile[] {wakeUp.profile1, wakeUp.profile2, wakeUp.profile3, wakeUp.profile4, wakeUp.profile5};
		return wakeUp;
	}

	private void set(int index, String hours, String mins, String ampm, String light, String snooze, boolean on) {
		// Writes the fields directly, marks Monday on without clearing other days, and sets the
		// toggle without a tap.
		AlarmProfile p = profiles[index];
		p.hours = hours;
		p.mins = mins;
		p.ampm = ampm;
		p.lightOn = light;
		p.snoozeOn = snooze;
		p.monday = "on";
		p.toggleButton.setChecked(on);
	}

	@Test
	public void aProfileClashesOnTheSameMinuteOfASharedDayOnly() {
		WakeUpFragment check = checker();
		set(0, "7", "00", "am", "off", "off", false);
		set(1, "7", "00", "am", "off", "off", true);
		// False means a clash: the other profile is on at the same minute on Monday.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
		profiles[1].monday = "off";
		profiles[1].tuesday = "on";
		// No day is shared, so there is no clash.
		assertTrue(check.validateAlarmSettingsWithHour(0, profiles));
		profiles[1].toggleButton.setChecked(false);
		profiles[1].monday = "on";
		// A switched-off profile never clashes.
		assertTrue(check.validateAlarmSettingsWithHour(0, profiles));
	}

	@Test
	public void theLightWindowIsTwentyMinutesBeforeAndSnoozeThirtyAfter() {
		WakeUpFragment check = checker();
		set(0, "7", "00", "am", "on", "off", false);
		set(1, "6", "40", "am", "off", "off", true);
		// Light starts 20 minutes before the alarm, so the window is 6:40 to 7:00 with both ends
		// included: 6:40 clashes and 6:39 does not.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
		profiles[1].mins = "39";
		assertTrue(check.validateAlarmSettingsWithHour(0, profiles));

		set(1, "7", "00", "pm", "off", "on", true);
		set(0, "7", "30", "pm", "off", "off", false); // on the snooze window's last minute
		// Snooze runs 30 minutes after the alarm, from 7:00 to 7:30 pm, with the last minute
		// included.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
		profiles[0].mins = "31";
		assertTrue(check.validateAlarmSettingsWithHour(0, profiles));
		profiles[0].lightOn = "on";
		// With light, 7:31 has a window from 7:11 to 7:31, which overlaps the snooze window.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
		profiles[0].mins = "51";
		// With light, 7:51 starts its window at 7:31, one minute after the snooze window ends.
		assertTrue(check.validateAlarmSettingsWithHour(0, profiles));

		set(1, "7", "10", "am", "on", "off", true); // 6:50 to 7:10am
		set(0, "7", "00", "am", "on", "on", false); // 6:40 to 7:30am, around it
		// Overlap counts even when one window holds the other whole.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
	}

	@Test
	public void aWindowAcrossMidnightIsSplitInTwo() {
		WakeUpFragment check = checker();
		set(1, "12", "10", "am", "on", "off", true); // 11:50pm to 12:10am
		set(0, "11", "55", "pm", "off", "on", false); // 11:55pm to 12:25am
		// Both windows cross midnight and overlap from 11:55pm to 12:10am.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
		set(0, "12", "05", "am", "on", "off", false); // starts 11:45pm, inside the second block too
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
		set(0, "11", "00", "pm", "on", "off", false);
		// Light from 10:40 to 11:00pm ends before 11:50pm.
		assertTrue(check.validateAlarmSettingsWithHour(0, profiles));
		set(1, "11", "50", "pm", "off", "off", true);
		set(0, "12", "05", "am", "on", "off", false); // its light from 11:45pm
		// The other profile has no window, only 11:50pm, which the tested profile's light window
		// from 11:45pm to 12:05am holds.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
	}

	@Test
	public void theUnitsOwnAlarmBlocksItsExactTimeOnAnyDay() {
		WakeUpFragment check = checker();
		set(0, "6", "15", "am", "off", "off", false);
		prefs("profile_device").edit().putString("togglebutton", "on").putString("hours", "6")
				.putString("minds", "15").putString("ampm", "am").commit();
		// The unit's own alarm comes from the profile_device preferences, and a matching hour and
		// minute clash although no day is stored for it.
		assertFalse(check.validateAlarmSettingsWithHour(0, profiles));
		prefs("profile_device").edit().putString("togglebutton", "off").commit();
		assertTrue(check.validateAlarmSettingsWithHour(0, profiles));
	}

	@Test
	public void aOneTimeAlarmRingsOnItsNextDay() {
		WakeUpFragment check = checker();
		Time saturdayMorning = new Time();
		// Time.set takes second, minute, hour, day, month counted from 0 (11 is December) and
		// year; normalize fills in weekDay.
		saturdayMorning.set(0, 30, 8, 19, 11, 2026); // Saturday 19 December 2026, 8:30
		saturdayMorning.normalize(true);
		assertEquals(6, saturdayMorning.weekDay);
		// 7:00 has passed by 8:30, so the next ring is tomorrow: (6 + 1) % 7 = 0, Sunday.
		assertEquals(0, check.determineWeekday(7, 0, saturdayMorning)); // tomorrow: Sunday
		// A time equal to now counts as passed.
		assertEquals(0, check.determineWeekday(8, 30, saturdayMorning));
		// One minute later is still today.
		assertEquals(6, check.determineWeekday(8, 31, saturdayMorning));

		Time now = new Time();
		now.setToNow();
		set(0, "12", "00", "am", "off", "off", false); // once: rings next at midnight, tomorrow
		// With no day set, the profile rings once. Midnight is never later than now, and equal
		// counts as passed, so it always rings tomorrow whatever time the test runs.
		profiles[0].monday = "off";
		// Wraps Saturday (6) round to Sunday (0).
		int tomorrow = (now.weekDay + 1) % 7;
		assertEquals(1, check.getWeekdays(profiles[0])[tomorrow]);
		// A one-time alarm has exactly one day marked.
		assertEquals(1, java.util.Arrays.stream(check.getWeekdays(profiles[0])).sum());
	}

	@Test
	public void twentyFourHourTimesAreShownConverted() {
		// The system 24-hour setting changes only how the time is shown: the stored 3:05 pm reads
		// 15:05.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		prefs("profile_device").edit().putString("hours", "3").putString("minds", "05").putString("ampm", "pm").commit();
		prefs("savedPrefs").edit().putString("KEY", "1234").commit();
		host.launchLauncher();
		assertEquals("15:05", ((android.widget.TextView) host.find(MainActivity.class).findViewById(R.id.timeTextView)).getText());
	}
}
