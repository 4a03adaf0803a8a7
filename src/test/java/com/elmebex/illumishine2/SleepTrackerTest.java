/*
 * Drives the sleep tracker from a connected main: alarm time, sound and light are set on its
 * screens, tracking starts through the reminder, and accelerometer samples are fed in. sleep posts
 * one sample every 10 host seconds, and nightLasts moves the service's start time and the stored
 * SLEEP_TIME back, because the tracker measures with the JVM clock. updatesIn counts broadcasts
 * whose action extra is 300 over a host interval.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ToggleButton;

import com.elmebex.illumishine2.popup.ReminderActivity;
import com.elmebex.illumishine2.sleeptracker.SetSoundActivity;
import com.elmebex.illumishine2.sleeptracker.SetTimeActivity;
import com.elmebex.illumishine2.sleeptracker.SleepDatabase;
import com.elmebex.illumishine2.sleeptracker.SleepTrackerAlarmActivity;
import com.elmebex.illumishine2.sleeptracker.SleepTrackerBaseActivity;
import com.elmebex.illumishine2.sleeptracker.SleepingService;
import com.elmebex.illumishine2.sleeptracker.TrackingActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

import kankan.wheel.widget.WheelView;

public class SleepTrackerTest extends AppTest {
	/**
	 * This is the last x value sent, and it carries over between sleep calls.
	 */
	private float lastX;

	@Before
	public void notSleeping() {
		// These static flags outlive the test that set them, so without this a later test would
		// start with tracking already on.
		SleepingService.sIsSleeping = false;
		SleepingService.sIsPausing = false;
	}

	private SleepTrackerBaseActivity openTracker() {
		connectedMain();
		tab(4);
		return top(SleepTrackerBaseActivity.class);
	}

	/** Sets the tracker alarm on SetTimeActivity's wheels to the given minutes from now. */
	private Calendar setAlarmIn(int minutes) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		click(R.id.time_relativeLayout);
		SetTimeActivity setTime = top(SetTimeActivity.class);
		// Calendar.HOUR is 0 at twelve o'clock, and the wheel lists 1..12 at indices 0..11: for
		// example, 12:40 pm gives HOUR 0, then 12, then index 11.
		int hour12 = at.get(Calendar.HOUR) == 0 ? 12 : at.get(Calendar.HOUR);
		((WheelView) setTime.findViewById(R.id.hour)).setCurrentItem(hour12 - 1, false);
		((WheelView) setTime.findViewById(R.id.mins)).setCurrentItem(at.get(Calendar.MINUTE), false);
		((WheelView) setTime.findViewById(R.id.ampm)).setCurrentItem(at.get(Calendar.AM_PM), false);
		// Back hands the wheel choice to the tracker screen.
		click(R.id.backButton);
		return at;
	}

	/**
	 * The phone on the bed for that many five-minute windows, one accelerometer sample every 10 s,
	 * each moved by magnitude from the one before.
	 */
	private void sleep(int windows, float magnitude) throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Thirty 10 s samples make one five-minute window, so windows = 2 posts 60 samples.
		for (int s = 0; s < windows * 30; s++) {
			// On each window's last sample the night is moved back five minutes, so the tracker's
			// clock agrees that the window has passed.
			if (s % 30 == 29) {
				nightLasts(5);
			}
			// Samples alternate 0, m, 0, m; if an earlier call left lastX nonzero, the first
			// sample returns to 0, a step of the earlier magnitude.
			lastX = lastX == 0 ? magnitude : 0;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] {lastX, 0, 9.8f}).build());
			host.run(10000);
		}
	}

	/**
	 * The tracker reads the time through java.util.Calendar, which keeps the JVM's own clock and not
	 * the host's: the minutes of the night are put behind its start instead.
	 */
	private void nightLasts(int minutes) throws Exception {
		SleepingService service = host.service(SleepingService.class);
		Field start = SleepingService.class.getDeclaredField("mStartTimeInMillisecond");
		start.setAccessible(true);
		// The start moves earlier by minutes × 60000 ms (5 minutes is 300000 ms), and the elapsed
		// time the service computes grows by that amount.
		start.setLong(service, start.getLong(service) - minutes * 60000L);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The stored start is shifted by the same amount in the same format; tracking must already
		// have started, or there is no SLEEP_TIME to parse.
		Date from = format.parse(prefs("WLPreferences").getString("SLEEP_TIME", null));
		prefs("WLPreferences").edit().putString("SLEEP_TIME", format.format(new Date(from.getTime() - minutes * 60000L))).commit();
	}

	/** The tracker's alarm-time updates sent in the given time. */
	private int updatesIn(long millis) {
		// Cleared first, so only this interval's broadcasts are counted.
		shadowOf(app).clearBroadcastIntents();
		host.run(millis);
		int updates = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// Intents without the extra default to 0 and are not counted.
			if (sent.getIntExtra(SleepingService.ACTION, 0) == 300) {
				updates++;
			}
		}
		return updates;
	}

	/** A command straight to the unit's service, as another screen sends it. */
	private void command(int action) {
		host.top().sendBroadcast(new Intent("com.elmebex.illumishine").putExtra("ACTION", action));
		host.run(500);
	}

	private void startTracking(boolean alarmOn) {
		// The toggle starts off, so one tap turns the tracker alarm on.
		if (alarmOn) {
			click(R.id.alarm_toggleButton);
		}
		click(R.id.startButton);
		top(ReminderActivity.class);
		click(R.id.okButton);
		top(TrackingActivity.class);
	}

	@Test
	public void backFromTheTrackerShowsTheMainScreensTabAgain() {
		openTracker();
		host.top().onBackPressed();
		host.settle();
		top(MainActivity.class);
		// The Wake Up fragment must be both the current tab and visible, not only attached.
		assertTrue(fragment() instanceof WakeUpFragment);
		assertTrue(fragment().getView().isShown());
	}

	@Test
	public void trackerSetsAlarmTimeSoundLightAndSendsTheTrackerAlarmOnStart() {
		openTracker();
		Calendar at = setAlarmIn(60);
		String shown = text(R.id.time_textView);
		click(R.id.time_relativeLayout);
		host.top().onBackPressed(); // backed out: nothing picked
		host.settle();
		assertEquals(shown, text(R.id.time_textView));
		click(R.id.sound_relativeLayout);
		top(SetSoundActivity.class);
		click(R.id.sound_5_relativeLayout);
		assertEquals(5, unit.sound); // previewed on the unit
		click(R.id.backButton);
		assertEquals("5. Raindrops", text(R.id.soundType_textView));
		click(R.id.light_toggleButton);
		assertEquals("on", prefs("profile_sleep_tracker").getString("LightOn", null));

		click(R.id.alarm_toggleButton);
		click(R.id.startButton);
		top(ReminderActivity.class);
		// Slot 6 receives the tracker alarm: index 2 holds the hour of day, 1 the minute, 0 the
		// sound and 4 the flags.
		assertEquals(at.get(Calendar.HOUR_OF_DAY), unit.slots[6][2]);
		assertEquals(at.get(Calendar.MINUTE), unit.slots[6][1]);
		assertEquals(5, unit.slots[6][0]);
		// The light and alarm toggles give 2 | 4 | 8, where 8 is the bit the other tests read as
		// the alarm switch.
		assertEquals(2 | 4 | 8, unit.slots[6][4]);
	}

	@Test
	public void theReminderStartsTrackingOnOkOnly() {
		openTracker();
		click(R.id.startButton);
		click(R.id.cancelButton);
		top(SleepTrackerBaseActivity.class);
		assertFalse(SleepingService.sIsSleeping);
		assertEquals(0, unit.slots[6][4] & 8); // the alarm switch was off: nothing sent
		click(R.id.startButton);
		click(R.id.okButton);
		top(TrackingActivity.class);
		assertTrue(SleepingService.sIsSleeping);
	}

	@Test
	public void trackingStoresMovementPerFiveMinutesPausesResumesAndStoresTheNight() throws Exception {
		openTracker();
		startTracking(false);
		// Read right after start, so this night's rows can be found in SleepDatabase later.
		int sleepId = prefs("WLPreferences").getInt("SLEEP_ID", -1);
		sleep(2, 0.5f);
		sleep(1, 0.2f); // slight movement: counted in the lowest bucket only
		click(R.id.pauseResumeButton);
		assertEquals("Resume", text(R.id.pauseResumeTextView));
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.trackView).getVisibility());
		sleep(1, 0.5f); // paused: nothing is counted
		click(R.id.pauseResumeButton);
		assertEquals("Pause", text(R.id.pauseResumeTextView));
		assertEquals(1, updatesIn(30000)); // every 30 s, not once more for each resume
		click(R.id.stopButton);
		top(SleepTrackerBaseActivity.class);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Stop must remove the service's sensor listener and end the 30 s updates, so none arrive
		// in 60 s.
		assertFalse(shadowOf(sensors).hasListener(host.service(SleepingService.class)));
		assertEquals(0, updatesIn(60000));

		SleepDatabase db = new SleepDatabase(app);
		Cursor details = db.getSleepDetailRecord(sleepId);
		// Three detail rows: two windows at 0.5 and one at 0.2, while the paused window adds none.
		assertEquals(3, details.getCount());
		details.moveToFirst();
		int samples = details.getInt(details.getColumnIndex(SleepDatabase.COUNT));
		// The first row counts 28 to 30 samples, and THRESHOLD counts every one of them.
		assertTrue(samples >= 28 && samples <= 30);
		assertEquals(samples, details.getInt(details.getColumnIndex(SleepDatabase.THRESHOLD)));
		details.moveToPosition(2);
		// In the 0.2 window all 30 samples land in THRESHOLD_EIGHTH and none in THRESHOLD_QUARTER.
		assertEquals(30, details.getInt(details.getColumnIndex(SleepDatabase.THRESHOLD_EIGHTH)));
		assertEquals(0, details.getInt(details.getColumnIndex(SleepDatabase.THRESHOLD_QUARTER)));
		Cursor night = db.getSleepRecord(sleepId);
		assertTrue(night.moveToFirst());
		int detailCount = details.getCount();
		int duration = night.getInt(night.getColumnIndex(SleepDatabase.DURATION));
		// The duration rounded down to a multiple of 5 must equal five minutes per row: 3 rows
		// mean 15, which fits durations from 15 to 19.
		assertEquals(detailCount * 5, duration - duration % 5);
	}

	@Test
	public void lightSleepWithinTwentyMinutesOfTheTrackerAlarmRingsItAtOnce() throws Exception {
		openTracker();
		setAlarmIn(15);
		startTracking(true);
		sleep(1, 0.35f); // moderate movement: light sleep
		// With the alarm 15 minutes ahead, a single light-sleep window rings it early.
		top(SleepTrackerAlarmActivity.class);
		// The ring goes out as frame 15, 0, 3, leaving the unit on alarm type 6 at stage 1.
		assertTrue(unitGot((byte) 15, (byte) 0, (byte) 3));
		assertEquals(6, unit.alarmType);
		assertEquals(1, unit.alarmStage);
	}

	@Test
	public void withTheTrackerAlarmOffLightSleepRingsNothing() throws Exception {
		openTracker();
		setAlarmIn(15);
		startTracking(false);
		sleep(1, 0.35f);
		top(TrackingActivity.class);
		// The same movement with the toggle off keeps the tracking screen and sends no ring frame.
		assertFalse(unitGot((byte) 15, (byte) 0, (byte) 3));
	}

	@Test
	public void theTrackerAlarmSnoozesAndStopsOnTheUnitAndSwitchesItselfOff() {
		openTracker();
		setAlarmIn(2);
		click(R.id.alarm_toggleButton);
		click(R.id.startButton);
		click(R.id.cancelButton); // the alarm is set, not tracking
		// Three host minutes pass the two-minute alarm without tracking, and it still rings.
		host.run(3 * 60 * 1000);
		top(SleepTrackerAlarmActivity.class);
		assertEquals(app.getString(R.string.Sleep_Tracker_Alarm), text(R.id.profileTitle_textView));
		click(R.id.snoozeButton);
		assertTrue(unitGot((byte) 15, (byte) 0, (byte) 2));
		click(R.id.stopButton);
		top(SleepTrackerBaseActivity.class);
		assertEquals(0, unit.alarmStage);
		// Stop clears the unit's stage, bit 8 of slot 6 and the toggle on the tracker screen.
		assertEquals(0, unit.slots[6][4] & 8);
		assertFalse(((ToggleButton) host.top().findViewById(R.id.alarm_toggleButton)).isChecked());

		command(110); // rung again, then stopped from elsewhere: the unit's stage 0 closes it
		top(SleepTrackerAlarmActivity.class);
		// Action 111 from another sender closes the alarm screen too.
		command(111);
		top(SleepTrackerBaseActivity.class);
		command(110); // and the next tracker alarm shows again
		top(SleepTrackerAlarmActivity.class);
	}

	@Test
	public void theInstructionTabTurnsItsTwoPagesByButtonsAndSwipes() {
		openTracker();
		tab(2);
		// The tab has two pages, and nextButton is hidden on the second.
		assertEquals("Connection to unit", text(R.id.instruction_Title));
		click(R.id.nextButton);
		assertEquals("Placement", text(R.id.instruction_Title));
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.nextButton).getVisibility());
		InformationTest.swipe(host.top().findViewById(R.id.description_textView), false);
		host.run(100);
		assertEquals("Connection to unit", text(R.id.instruction_Title));
		InformationTest.swipe(host.top().findViewById(R.id.instructionImageView), true);
		host.run(100);
		assertEquals(app.getString(R.string.Sleep_Tracker_Instruction_2), text(R.id.description_textView));
	}
}
