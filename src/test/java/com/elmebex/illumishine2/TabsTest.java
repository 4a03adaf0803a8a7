/*
 * Drives MainActivity's Sleep Timer, Light and Sound tabs (indexes 1, 2 and 3) and the
 * SleepActivity countdown. Each choice is checked three ways: what reached the unit's fields, what
 * was stored in the "savedPrefs" preferences, and what the screen shows. The last test goes the
 * other way: it seeds the unit before connecting, so the values it reports flow into the
 * preferences and the open tab.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.elmebex.illumishine2.sleep.SleepActivity;

import org.junit.Test;

/** The Sleep Timer, Light and Sound tabs, the sleep screen and the unit's read-back. */
public class TabsTest extends AppTest {

	private MainActivity openTab(int index) {
		// Connects first, so the tab's commands have a unit to reach.
		MainActivity main = connectedMain();
		tab(index);
		return main;
	}

	private int digit(int id) {
		ImageView digit = (ImageView) host.top().findViewById(id);
		if (digit.getVisibility() != View.VISIBLE) {
			return -1;
		}
		// Reads the digit back as its drawable's offset from clock_digit_0, which needs the ten
		// digit images to have consecutive resource ids in digit order; a hidden digit gives -1.
		int res = shadowOf(digit.getDrawable()).getCreatedFromResId();
		return res - R.drawable.clock_digit_0;
	}

	@Test
	public void sleepTimerSendsLightVolumeSoundAndDurationAndOpensTheSleepScreen() {
		openTab(1);
		assertTrue(fragment() instanceof SleepTimerFragment);
		// The duration shown before any choice is made.
		assertEquals("30 mins", text(R.id.time_textView));

		click(R.id.sleepTime_relativeLayout);
		click(R.id.relativeLayout90);
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.tick90).getVisibility());
		click(R.id.backButton);
		assertEquals("90 mins", text(R.id.time_textView));

		click(R.id.sound_relativeLayout);
		click(R.id.sound_2_relativeLayout);
		// The sound reaches the unit as soon as it is picked, before the list is left.
		assertEquals(2, unit.sound);
		click(R.id.backButton);
		assertEquals("2. Relax", text(R.id.soundType_textView));

		touch(R.id.volume_indicator, 1f);
		// The right edge of the indicator gives the top volume, 3, and the same value is stored.
		assertEquals(3, unit.volume);
		assertEquals(3, prefs("savedPrefs").getInt("SoundLevel", 0));

		touch(R.id.light_seekbar, 0.6f);
		int level = ((SeekBar) host.top().findViewById(R.id.light_seekbar)).getProgress();
		// The exact level is not fixed: what matters is that the unit gets the bar's own progress
		// and that a nonzero level switches the toggle on.
		assertTrue(level > 0);
		assertEquals(level, unit.light);
		assertTrue(((ToggleButton) host.top().findViewById(R.id.light_toggleButton)).isChecked());
		click(R.id.light_toggleButton); // switched off: light 0
		assertEquals(0, unit.light);

		click(R.id.startButton);
		top(SleepActivity.class);
		// The 90 minutes chosen earlier, not the default 30.
		assertEquals(90, unit.sleepMinutesLeft);
		assertEquals("2", text(R.id.sound_Indicate));
		assertEquals("3", text(R.id.volume_Indicate));
	}

	@Test
	public void theSleepScreenCountsDownAndCancelStopsTheTimer() {
		openTab(1);
		click(R.id.startButton);
		top(SleepActivity.class);
		host.run(3 * 60 * 1000);
		// Three minutes take 30 down to 27, shown on the third and fourth digits as 2 and 7.
		assertEquals(27, unit.sleepMinutesLeft);
		assertEquals(2, digit(R.id.thirdDigitImageView));
		assertEquals(7, digit(R.id.fourthDigitImageView));
		click(R.id.cancelButton);
		assertEquals(0, unit.sleepMinutesLeft);
		top(MainActivity.class);
	}

	@Test
	public void theSleepScreenClosesWhenTheTimerEnds() {
		openTab(1);
		click(R.id.startButton);
		// Two seconds past the default 30 minutes.
		host.run(30 * 60 * 1000 + 2000);
		top(MainActivity.class);
		// The stored light ends at 0 once the timer has run out.
		assertEquals(0, prefs("savedPrefs").getInt("Light", -1));
	}

	@Test
	public void theLightSliderGoesToTheUnitWhenReleasedAndTheSwitchSendsZero() {
		openTab(2);
		assertTrue(fragment() instanceof LightFragment);
		touch(R.id.light_seekbar, 0.5f);
		// Half the bar gives 10, mirrored on the indicator, in the stored value and on the two
		// clock digits 1 and 0.
		assertEquals(10, unit.light);
		assertEquals("10", text(R.id.seekbar_indicator));
		assertEquals(10, prefs("savedPrefs").getInt("Light", 0));
		assertEquals(1, digit(R.id.thirdDigitImageView));
		assertEquals(0, digit(R.id.fourthDigitImageView));
		click(R.id.light_toggleButton);
		assertEquals(0, unit.light);
		assertFalse(((ToggleButton) host.top().findViewById(R.id.light_toggleButton)).isChecked());
	}

	@Test
	public void theSoundTabSendsTheSoundAndTheVolume() {
		openTab(3);
		assertTrue(fragment() instanceof SoundFragment);
		click(R.id.sound_4_relativeLayout);
		assertEquals(4, unit.sound);
		assertEquals("4", prefs("savedPrefs").getString("SoundType", null));
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.sound_4_tick_imageView).getVisibility());
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.sound_1_tick_imageView).getVisibility());
		touch(R.id.volume_indicator, 0.5f);
		assertEquals(2, unit.volume);
		touch(R.id.volume_indicator, 0f);
		// The left edge gives 1, not 0: volume 0 comes only from the Off row.
		assertEquals(1, unit.volume);
		click(R.id.off_sound_relativeLayout); // off is volume 0 on the unit, which then reports sound 0
		assertEquals(0, unit.volume);
		assertEquals("0", prefs("savedPrefs").getString("SoundType", null));
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.off_sound_tick_imageView).getVisibility());
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.sound_4_tick_imageView).getVisibility());
	}

	@Test
	public void theUnitsLightAndSoundReportUpdatesTheStoredValuesAndTheOpenTab() {
		// Set before connecting, so these can reach the app only through the unit's report.
		unit.light = 12;
		unit.volume = 2;
		unit.sound = 3;
		openTab(1); // the Sleep Timer tab asks the unit as it opens
		assertEquals(12, prefs("savedPrefs").getInt("Light", 0));
		assertEquals(2, prefs("savedPrefs").getInt("SoundLevel", 0));
		assertEquals("3", prefs("savedPrefs").getString("SoundType", null));
		assertEquals(12, ((SeekBar) host.top().findViewById(R.id.light_seekbar)).getProgress());
		assertEquals("3. Bird Song", text(R.id.soundType_textView));
		// The volume image is checked by the drawable resource it was created from.
		assertEquals(R.drawable.volume_2, shadowOf(((ImageView) host.top().findViewById(R.id.volume_indicator)).getDrawable()).getCreatedFromResId());
	}
}
