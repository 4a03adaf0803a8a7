/*
 * Alarm screen shown while the alarm rings. It first fills the profile title, sound, snooze count
 * and time from the launching intent's string extras. After layout it draws a Clock set to the
 * current time, with top indicators chosen by the alarm stage. A receiver on the app's broadcast
 * action then refreshes the snooze count and profile details from sleep-stage updates, and closes
 * the screen when the stage is 0. The stop and snooze buttons send ACTION broadcasts on the same
 * action. The receiver is registered in onCreate and must be unregistered in onDestroy.
 */
package com.elmebex.illumishine2.setalarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.illumishine2.Clock;
import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

public class AlarmActivity extends Activity {

	private ImageView stopButton;
	private ImageView snoozeButton;
	private TextView snoozeTextView;
	private Clock clock;
	/**
	 * Kept as the raw string extra because the layout callback reads it after onCreate has
	 * returned.
	 */
	private String alarmStage;
	private BroadcastReceiver mBroadcastReceiver = null;

	@Override
	public void onDestroy() {
		// Matches the registration at the end of onCreate; each creation registers exactly one
		// receiver.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		stopButton = (ImageView) findViewById(R.id.stopButton);
		snoozeButton = (ImageView) findViewById(R.id.snoozeButton);

		// Set listeners on the two buttons
		stopButton.setOnClickListener(clickListener);
		snoozeButton.setOnClickListener(clickListener);

		// Set the clock time, and set the image views of indicators to reflect
		// which sleep stage we are in.
		clock = (Clock) findViewById(R.id.clock);
		// Every value is read as a String, so a key that was not supplied comes back as null.
		Bundle b = getIntent().getExtras();

		if (b != null) {
			alarmStage = b.getString("alarm_stage");
			String snoozeRemaining = b.getString("snooze_remaining");
			String profileName = b.getString("profile_name");
			String sound = b.getString("alarm_sound");

			TextView sound_Indicate = (TextView) findViewById(R.id.sound_Indicate);
			sound_Indicate.setText(sound);

			TextView profileTitle_textView = (TextView) findViewById(R.id.profileTitle_textView);
			profileTitle_textView.setText(profileName);

			snoozeTextView = (TextView) findViewById(R.id.snoozeTextView);
			snoozeTextView.setText(snoozeRemaining);

			// A remaining count of "0" starts the screen with snooze disabled; any other value,
			// such as "2", leaves it enabled.
			if (snoozeRemaining.equals("0")) {
				snoozeButton.setEnabled(false);
			}

			TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
			timeTextView.setText(b.getString("alarm_time"));

		}

		// Since the clock has not been completely instantiated, we must wait
		// for the layout of it before doing any graphics operation
		ViewTreeObserver vto = clock.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs only after layout, so getWidth and getHeight return real sizes. The
				// listener is never removed, so each later layout pass redraws the clock with the
				// current time.
				clock.resetWidth(clock.getWidth(), clock.getHeight());
				clock.setHourIndicator(false, false, false);

				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();
				clock.setTime(today.hour, today.minute);

				// Stage "1" lights the first and fourth indicators, "2" the first, second and
				// fourth, and "3" the first and second; any other value, including null, lights
				// only the first.
				if ("1".equals(alarmStage))
					clock.setTopIndicators(true, false, false, true);
				else if ("2".equals(alarmStage))
					clock.setTopIndicators(true, true, false, true);
				else if ("3".equals(alarmStage))
					clock.setTopIndicators(true, true, false, false);
				else
					clock.setTopIndicators(true, false, false, false);
			}
		});

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every broadcast on this action arrives here, including the ACTION commands this
				// activity sends itself; those have no "RECEIVE" extra and read as 0. Only the
				// sleep-stage code is handled.
				int receiveType = intent.getIntExtra("RECEIVE", 0);

				if (receiveType == Constants.ON_READ_ALARM_SLEEP_STAGE) {

					// A missing slot defaults to 0xff. Slot 3, the sleep stage, is not read.
					byte alarmStage_alarm = intent.getByteExtra(
							"COMMAND_VALUE_1", (byte) 0xff);
					byte snooze = intent.getByteExtra(
							"COMMAND_VALUE_2", (byte) 0xff);
					byte alarmType = intent.getByteExtra(
							"COMMAND_VALUE_4", (byte) 0xff);

					// Widening the byte keeps its sign, so the 0xff default becomes -1 and does
					// not match 0.
					int stage = alarmStage_alarm;
					String snoozeString = Integer.toString(snooze);

					if (stage == 0) {
						// finish does not return early, so the views below are still updated for
						// this broadcast.
						finish();
					}
                    // ringing again with snoozes left; with none left the button stays off
                    if (snooze > 0 && snooze == Integer.parseInt((String) snoozeTextView.getText())) {
                        snoozeButton.setEnabled(true);
                    }
                    else if (snooze == 3 && Integer.parseInt((String) snoozeTextView.getText()) == 0) {
                        // Reached only when the device reports 3 while the screen shows 0; the
                        // count is shown as 3 again and snooze is re-enabled.
                        snoozeTextView.setText(Integer.toString(snooze));
                        snoozeButton.setEnabled(true);
                    }
                    else {
                        // Example: the device reports 2 while the screen shows 3. The new count
                        // "2" is shown and snooze is disabled; a later broadcast that also reports
                        // 2 then matches the text and re-enables it.
                        snoozeTextView.setText(snoozeString);
                        snoozeButton.setEnabled(false);
                    }

					String tempName = null;
					String sound = null;
					String time = null;

					// The alarm type picks the SharedPreferences file. Type 0 uses the device
					// profile with a fixed string resource as its title, types 1 to 5 use profile1
					// to profile5, and 6 or any other value leaves all three null.
					switch (alarmType) {
					case 0x00:
						tempName = getResources().getString(R.string.Main_Units_Alarm);

						sound = getStringPref("profile_device", "soundType");
						time = alarmTime("profile_device");
						break;
					case 0x01:
						tempName = getStringPref("profile1", "profileTitle");
						sound = getStringPref("profile1", "soundType");
						time = alarmTime("profile1");
						break;
					case 0x02:
						tempName = getStringPref("profile2", "profileTitle");
						sound = getStringPref("profile2", "soundType");
						time = alarmTime("profile2");
						break;
					case 0x03:
						tempName = getStringPref("profile3", "profileTitle");
						sound = getStringPref("profile3", "soundType");
						time = alarmTime("profile3");
						break;
					case 0x04:
						tempName = getStringPref("profile4", "profileTitle");
						sound = getStringPref("profile4", "soundType");
						time = alarmTime("profile4");
						break;
					case 0x05:
						tempName = getStringPref("profile5", "profileTitle");
						sound = getStringPref("profile5", "soundType");
						time = alarmTime("profile5");
						break;
					case 0x06:
						break;
					default:
						break;
					}
					// Only values that were found overwrite the views, so an unmatched type keeps
					// whatever was shown before.
					if (time != null) {
						TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
						timeTextView.setText(time);
					}

					if (sound != null) {
						TextView beep_txt = (TextView) findViewById(R.id.sound_Indicate);
						beep_txt.setText(sound);
					}

					if (tempName != null) {
						TextView profileTitle_textView = (TextView) findViewById(R.id.profileTitle_textView);
						profileTitle_textView.setText(tempName);
					}

				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.elmebex.illumishine");
		Utilities.registerAppReceiver(this, mBroadcastReceiver, mFilter);
	}

	/**
	 * Builds the display time from the profile's "hours", "minds" and "ampm" strings. For example,
	 * "7", "5" and "pm" give "7:5pm". When the device uses 24-hour format, the parsed ints go to
	 * Utilities.convert12To24 instead.
	 */
	private String alarmTime(String profile) {
		String hour = getStringPref(profile, "hours");
		String mins = getStringPref(profile, "minds");
		String ampm = getStringPref(profile, "ampm");

		// All three values are replaced together if any is missing, so the result never mixes
		// stored and default parts; the default is 12:0am.
		if (hour == null || mins == null || ampm == null) {
			hour = "12";
			mins = "0";
			ampm = "am";
		}

		String result = hour + ":" + mins + ampm;

		if (DateFormat.is24HourFormat(AlarmActivity.this)) {
			result = Utilities.convert12To24(Integer.parseInt(hour),
					Integer.parseInt(mins), ampm);
		}

		return result;
	}

	// Set onClick function listen for all buttons
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stop broadcasts ACTION_STOP_ALARM, sets RESULT_STOP and closes the screen. Snooze
			// only broadcasts and stays open, leaving the button state to the next sleep-stage
			// broadcast.
			if (v == stopButton) {
				Intent mIntent = new Intent();
				mIntent.setAction("com.elmebex.illumishine");
				mIntent.putExtra("ACTION", Constants.ACTION_STOP_ALARM);
				mIntent.setPackage(getPackageName());
				sendBroadcast(mIntent);

				Intent data = new Intent();
				setResult(Constants.RESULT_STOP, data);
				finish();
			} else if (v == snoozeButton) {
				Intent mIntent = new Intent();
				mIntent.setAction("com.elmebex.illumishine");
				mIntent.putExtra("ACTION", Constants.ACTION_SNOOZE);
				mIntent.setPackage(getPackageName());
				sendBroadcast(mIntent);
			}
		}
	};

	/**
	 * Back is swallowed, so the screen closes only through the stop button or a stage-0 broadcast.
	 */
	@Override
	public void onBackPressed() {
		// no thing to do this when press backButton.
	}

	/**
	 * Opens the named preference file in private mode and returns null when the key is absent;
	 * callers above check for that null.
	 */
	public String getStringPref(String profile, String key) {
		SharedPreferences profile_pref = getSharedPreferences(profile,
				MODE_PRIVATE);
		String result = profile_pref.getString(key, null);
		return result;
	}

}
