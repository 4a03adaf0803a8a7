/*
 * Checks rules below the UI. Commands broadcast to the service are range-checked before any frame
 * goes out, and slot frames pack weekdays and flags into their last two bytes. The 12-hour
 * conversion and the time wheels map hours both ways under the 12- and 24-hour settings. send
 * clears unit.received first, so each check sees only one broadcast's frames.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.elmebex.illumishine2.setalarm.SetAlarmBaseActivity;
import com.elmebex.illumishine2.sleeptracker.SetTimeActivity;

import org.junit.Test;

import kankan.wheel.widget.WheelView;

/** The frames the service writes, the 12/24-hour conversions and the wheels' mapping. */
public class RulesTest extends AppTest {

	private void send(MainActivity main, Intent command) {
		unit.received.clear();
		// This is the action string that every command in these tests is broadcast with; 300 ms
		// gives the service time to write.
		main.sendBroadcast(command.setAction("com.elmebex.illumishine"));
		host.run(300);
	}

	@Test
	public void outOfRangeCommandsSendNothing() {
		MainActivity main = connectedMain();
		prefs("savedPrefs").edit().putString("SoundType", "1").commit(); // as the Sleep Timer tab reads it
		// Value 1 of 24, value 2 of 60 and value 4 of 4 are each refused, while 23, 59 and 3 pass
		// below, so those are the top ends of the accepted ranges.
		send(main, new Intent().putExtra("ACTION", 106).putExtra("COMMAND_VALUE_1", 24).putExtra("COMMAND_VALUE_2", 0));
		send(main, new Intent().putExtra("ACTION", 106).putExtra("COMMAND_VALUE_1", 5).putExtra("COMMAND_VALUE_2", 60));
		send(main, new Intent().putExtra("ACTION", 106).putExtra("COMMAND_VALUE_1", 5).putExtra("COMMAND_VALUE_4", 4));
		send(main, new Intent().putExtra("ACTION", 112).putExtra("COMMAND_VALUE_1", (byte) 5));
		send(main, new Intent().putExtra("ACTION", 112).putExtra("COMMAND_VALUE_1", (byte) 0));
		send(main, new Intent().putExtra("ACTION", 103)); // no slot index
		// Checked after all six commands, so a single stray frame from any of them fails here.
		assertEquals(0, unit.received.size());

		send(main, new Intent().putExtra("ACTION", 106).putExtra("COMMAND_VALUE_1", 23).putExtra("COMMAND_VALUE_2", 59)
				.putExtra("COMMAND_VALUE_3", 59).putExtra("COMMAND_VALUE_4", 3).putExtra("COMMAND_VALUE_5", 6));
		// Traced: header 13, 0, then value 4 (3), value 3 (59), value 2 (59), value 1 (23), value
		// 5 (6), so the middle four values go out in reverse order.
		assertArrayEquals(new byte[] {13, 0, 3, 59, 59, 23, 6}, unit.received.get(0));
		main.setSleepTimer(4);
		host.run(300);
		assertTrue(unitGot((byte) 16, (byte) 0, (byte) 4));
		// This reads the unit's own count rather than the frame: setting 4 leaves 120 minutes on
		// the unit.
		assertEquals(120, unit.sleepMinutesLeft);
	}

	@Test
	public void aSlotFrameCarriesWeekdayAndFlagBits() {
		MainActivity main = connectedMain();
		Bundle b = new Bundle();
		for (String day : new String[] {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}) {
			b.putString(day, day.startsWith("s") ? "on" : "off");
		}
		b.putString("LightOn", "off");
		b.putString("snoozeOn", "on");
		b.putString("soundType", "6");
		b.putString("hours", "21");
		b.putString("minds", "07");
		b.putString("togglebutton", "off");
		main.setAlarmProfileAtIndex(2, b);
		host.run(300);
		// Sunday and Saturday on give the day byte 1 | 1 << 6. With light off, snooze on and the
		// switch off, the last byte is 1 | 4 | 16.
		assertArrayEquals(new byte[] {14, 0, 2, 6, 7, 21, 1 | 1 << 6, 1 | 4 | 16}, unit.lastFrame());

		for (String day : new String[] {"sunday", "saturday"}) {
			b.putString(day, "off");
		}
		main.setAlarmProfileAtIndex(2, b, true); // once: no weekday bit, alarm on
		host.run(300);
		// Once with the switch on, the day byte is 0, bit 1 drops out and 8 appears, while 4 and
		// 16 stay.
		assertArrayEquals(new byte[] {14, 0, 2, 6, 7, 21, 0, 4 | 8 | 16}, unit.lastFrame());
	}

	@Test
	public void twelveHourTimesConvertToTwentyFourHours() {
		// 12 am becomes hour 0 and 12 pm stays 12, while other pm hours add 12; hours have no
		// leading zero and minutes always have two digits.
		assertEquals("0:05", Utilities.convert12To24(12, 5, "am"));
		assertEquals("12:30", Utilities.convert12To24(12, 30, "pm"));
		assertEquals("15:05", Utilities.convert12To24(3, 5, "pm"));
		assertEquals("9:00", Utilities.convert12To24(9, 0, "am"));
	}

	@Test
	public void theAlarmWheelsKeepTwelveHourFormInBothModes() {
		host.launch(new Intent(app, SetAlarmBaseActivity.class).putExtra("hours", "3").putExtra("minds", "05").putExtra("ampm", "pm"));
		click(R.id.time_relativeLayout);
		assertEquals("03", wheelText(R.id.hour));
		assertEquals("05", wheelText(R.id.mins));
		assertEquals("PM", wheelText(R.id.ampm));
		((WheelView) host.top().findViewById(R.id.hour)).setCurrentItem(11, false);
		((WheelView) host.top().findViewById(R.id.ampm)).setCurrentItem(0, false);
		// Hour index 11 is 12 and ampm index 0 is AM, so the label reads 12:05 am in 12-hour mode.
		assertEquals("12:05 am", text(R.id.time_textView));

		// Under the 24-hour setting the label changes form, but the result intent still carries a
		// 12-hour hour together with ampm.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		SetAlarmBaseActivity edit = (SetAlarmBaseActivity) host.launch(new Intent(app, SetAlarmBaseActivity.class)
				.putExtra("hours", "12").putExtra("minds", "00").putExtra("ampm", "pm"));
		click(R.id.time_relativeLayout);
		assertEquals("12", wheelText(R.id.hour));
		((WheelView) host.top().findViewById(R.id.hour)).setCurrentItem(0, false);
		// Hour index 0 in 24-hour mode is hour 0, which is handed back as 12 with am.
		assertEquals("0:00", text(R.id.time_textView));
		click(R.id.backButton);
		click(R.id.okButton);
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals("12", result.getStringExtra("hours"));
		assertEquals("am", result.getStringExtra("ampm"));
	}

	private String wheelText(int id) {
		return ((WheelView) host.top().findViewById(id)).getText().toString();
	}

	@Test
	public void theTrackerWheelsMapTwentyFourHoursToTwelve() {
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		Bundle b = new Bundle();
		b.putString("hours", "12");
		b.putString("minds", "00");
		b.putString("ampm", "am");
		SetTimeActivity setTime = (SetTimeActivity) host.launch(new Intent(app, SetTimeActivity.class).putExtra("Bundle", b));
		// A stored 12 am shows as 00 on the 24-hour wheel; index 15 shows 15:07 and is returned as
		// 3 pm, with the minutes kept as "07".
		assertEquals("00", wheelText(R.id.hour));
		((WheelView) setTime.findViewById(R.id.hour)).setCurrentItem(15, false);
		((WheelView) setTime.findViewById(R.id.mins)).setCurrentItem(7, false);
		assertEquals("15:07", text(R.id.time_textView));
		click(R.id.backButton);
		Intent result = shadowOf(setTime).getResultIntent();
		assertEquals("3", result.getStringExtra("hours"));
		assertEquals("07", result.getStringExtra("minds"));
		assertEquals("pm", result.getStringExtra("ampm"));
	}
}
