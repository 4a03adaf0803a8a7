/*
 * Checks the sleep tracker's statistics screens against nights that nights() writes into
 * SleepDatabase before each test. The screens covered are the month list with one row per day,
 * month stepping across the year boundary, and the one-night detail with its totals, times, phase
 * graph and night-to-night stepping. Every asserted figure comes from those records.
 * openStatistics() launches SleepTrackerBaseActivity and picks its tab 1, and row() turns a day of
 * the month into a list position.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmebex.illumishine2.sleeptracker.SleepDatabase;
import com.elmebex.illumishine2.sleeptracker.SleepTrackerBaseActivity;
import com.elmebex.illumishine2.sleeptracker.StatisticsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class StatisticsTest extends AppTest {
	/**
	 * Read once per test instance, so the month seeded in nights() and the month the tests assert
	 * on are the same one.
	 */
	private final Calendar now = Calendar.getInstance();
	private String month; // "yyyy-MM" of this month

	/**
	 * Three nights: the 3rd of this month with five windows and a gap of two (numbered from 0, as
	 * the tracker stores them), the 4th without windows, one last month.
	 */
	@Before
	public void nights() {
		// Prefix for the records' "yyyy-MM-dd HH:mm:ss" timestamps, so the seeded nights always
		// fall in the month the list opens on.
		month = new SimpleDateFormat("yyyy-MM", Locale.US).format(now.getTime());
		Calendar last = (Calendar) now.clone();
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(last.getTime());
		SleepDatabase db = new SleepDatabase(app);
		// The third argument matches the span: 22:00 to 04:20 is 380 minutes, 23:00 to 06:32 is
		// 452 and 23:30 to 06:10 is 400. Their sum 1232 over 3 gives 410 in integer division, and
		// 410 is 6 * 60 + 50.
		int earlier = (int) db.addSleepRecord(lastMonth + "-10 22:00:00");
		db.updateSleepRecord(earlier, lastMonth + "-11 04:20:00", 380, 1);
		int third = (int) db.addSleepRecord(month + "-03 23:00:00");
		db.updateSleepRecord(third, month + "-04 06:32:00", 452, 1);
		// The stated figures check out: 30 over 5 gives 6, and the squared deviations 36 + 36 + 36
		// + 16 + 196 = 320 over 5 give 64, whose root is 8.
		int[] quarters = {0, 0, 0, 10, 20}; // mean 6, deviation 8: deep, deep, deep, light, awake
		// These are window indices, not minutes: 4 and 5 are left out, so the night spans seven
		// windows (0 to 6) while only five hold readings.
		int[] windows = {0, 1, 2, 3, 6};
		for (int i = 0; i < quarters.length; i++) {
			// Only the window index and the fifth argument change from record to record; the other
			// readings stay zero.
			db.addSleepDetailRecord(third, windows[i], 0, 0, quarters[i], 0, 0);
		}
		// This night has a summary record but no detail windows, which hides its time in the list
		// and keeps its row from opening the detail.
		int fourth = (int) db.addSleepRecord(month + "-04 23:30:00");
		db.updateSleepRecord(fourth, month + "-05 06:10:00", 400, 1);
	}

	private void openStatistics() {
		host.launch(new Intent(app, SleepTrackerBaseActivity.class));
		tab(1);
	}

	/**
	 * Two spaces between month and year, in the default locale, to match the label the screen
	 * prints.
	 */
	private String label(Calendar c) {
		return new SimpleDateFormat("MMMM  yyyy", Locale.getDefault()).format(c.getTime());
	}

	private View row(int day) {
		ListView list = (ListView) host.top().findViewById(R.id.listView);
		// Rows run from the last day down to day 1, so day d sits at count - d: in a 30-day month,
		// day 3 is position 27.
		int position = list.getCount() - day;
		// A null convertView makes the adapter build a fresh row from its data rather than reuse
		// an on-screen one.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theMonthListsItsNightsAndStepsMonthsAcrossTheYear() {
		openStatistics();
		assertEquals(label(now), text(R.id.statisticsDateLabel));
		ListView list = (ListView) host.top().findViewById(R.id.listView);
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), list.getCount());
		assertEquals("3", ((TextView) row(3).findViewById(R.id.dayTextView)).getText());
		assertEquals("0", ((TextView) row(3).findViewById(R.id.sleeptimehourTextView)).getText());
		// Computed from the detail windows, not the stored 452: seven windows of five minutes give
		// 35, plus 452 % 5 = 2 gives 37.
		assertEquals("37", ((TextView) row(3).findViewById(R.id.sleeptimeminTextView)).getText());
		assertEquals(View.INVISIBLE, row(4).findViewById(R.id.sleepTimeLayout).getVisibility());

		Calendar shown = (Calendar) now.clone();
		shown.set(Calendar.DAY_OF_MONTH, 1);
		// Runs MONTH + 1 times, where MONTH is 0 for January, so it always lands on the previous
		// December: in March, three steps go to February, January and December.
		for (int step = 0; step <= now.get(Calendar.MONTH); step++) { // back to last December
			// A touch at the left edge (x fraction 0) steps one month back, and one at the right
			// edge steps forward.
			touch(R.id.dateLayout, 0f);
			shown.add(Calendar.MONTH, -1);
		}
		assertEquals(Calendar.DECEMBER, shown.get(Calendar.MONTH));
		assertEquals(label(shown), text(R.id.statisticsDateLabel));
		assertEquals(31, ((ListView) host.top().findViewById(R.id.listView)).getCount());
		touch(R.id.dateLayout, 1f); // forward into January
		shown.add(Calendar.MONTH, 1);
		assertEquals(label(shown), text(R.id.statisticsDateLabel));
	}

	@Test
	public void aNightWithDataOpensItsDetailOnlyNightsWithoutDoNot() {
		openStatistics();
		ListView list = (ListView) host.top().findViewById(R.id.listView);
		// Day 4's row has no detail windows, so the tap leaves the month list on top.
		shadowOf(list).performItemClick(list.getCount() - 4);
		host.run(500);
		top(SleepTrackerBaseActivity.class);
		shadowOf(list).performItemClick(list.getCount() - 3);
		host.run(500);
		top(StatisticsActivity.class);
	}

	@Test
	public void theNightShowsItsPhasesTotalsTimesAndStepsNightsWrapping() {
		openStatistics();
		ListView list = (ListView) host.top().findViewById(R.id.listView);
		shadowOf(list).performItemClick(list.getCount() - 3);
		host.run(500);
		StatisticsActivity night = top(StatisticsActivity.class);
		assertEquals("0", text(R.id.totalSleepHourLabel));
		assertEquals("37", text(R.id.totalSleepMinuteLabel)); // seven windows and 452 % 5
		// Three deep windows at five minutes each.
		assertEquals("15", text(R.id.deepSleepMinuteLabel));
		// Upper-cased because the case of the am/pm marker depends on the locale.
		assertEquals("11:00 PM", text(R.id.timeToBedTimeLabel).toUpperCase(Locale.US));
		assertEquals("6:32 AM", text(R.id.timeWokeUpTimeLabel).toUpperCase(Locale.US));
		assertEquals("6h 50m", text(R.id.averageTimeLabel)); // (380 + 452 + 400) / 3
		ViewGroup graph = (ViewGroup) night.findViewById(R.id.statisticsDetailGraphLayout);
		// One child per stored window, five in all, since windows 4 and 5 were never written.
		assertEquals(5, graph.getChildCount()); // the gap draws nothing

		String third = text(R.id.statisticsDetailDateLabel);
		touch(R.id.dateLayout, 1f); // the next night: the 4th
		assertEquals(0, graph.getChildCount());
		// Nights run in date order (last month's, the 3rd, the 4th), so stepping on from the 4th
		// wraps to last month's night.
		touch(R.id.dateLayout, 1f); // past the last night: back to the first
		String first = text(R.id.statisticsDetailDateLabel);
		touch(R.id.dateLayout, 0f); // before the first: the last
		// Stepping back from the first night wraps to the 4th, and a second step back reaches the
		// 3rd.
		touch(R.id.dateLayout, 0f);
		assertEquals(third, text(R.id.statisticsDetailDateLabel));
		// Proves that the forward step really wrapped and did not stay on the same night.
		assertEquals(false, first.equals(third));
	}

	@Test
	public void aNightWhoseEveryReadingIsLargeShowsAsAwake() {
		SleepDatabase db = new SleepDatabase(app);
		int sixth = (int) db.addSleepRecord(month + "-06 23:00:00");
		// A ten-minute night, from 23:00 to 23:10.
		db.updateSleepRecord(sixth, month + "-06 23:10:00", 10, 1);
		db.addSleepDetailRecord(sixth, 0, 0, 0, 1000, 0, 0);
		db.addSleepDetailRecord(sixth, 1, 0, 0, 1200, 0, 0);
		openStatistics();
		// Two windows of five minutes plus 10 % 5 = 0 gives 10.
		assertEquals("10", ((TextView) row(6).findViewById(R.id.sleeptimeminTextView)).getText());
		ListView list = (ListView) host.top().findViewById(R.id.listView);
		shadowOf(list).performItemClick(list.getCount() - 6);
		host.run(500);
		StatisticsActivity night = top(StatisticsActivity.class);
		touch(R.id.dateLayout, 1f); // the last night: on to the first and back, now read by this screen
		touch(R.id.dateLayout, 0f);
		// No deep time although both windows hold readings, while the graph still draws one child
		// per window.
		assertEquals("0", text(R.id.deepSleepMinuteLabel));
		assertEquals(2, ((ViewGroup) night.findViewById(R.id.statisticsDetailGraphLayout)).getChildCount());
	}
}
