package com.elmebex.illumishine2.sleeptracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.illumishine2.Clock;
import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

public class SleepTrackerAlarmActivity extends Activity {

	private ImageView stopButton;
	private ImageView snoozeButton;
	private TextView snoozeTextView;
	private Clock clock;
	private String alarmStage;
	private BroadcastReceiver mBroadcastReceiver = null;

	@Override
	public void onBackPressed() {
		// Do nothing to avoid user press the back button then exit the activity.
		return; // Do nothing to avoid user press the back button then exit
				// the activity.
	}

	@Override
	public void onDestroy() {
		// Paired with registerReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleeptrackeralarm);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		stopButton = (ImageView) findViewById(R.id.stopButton);
		snoozeButton = (ImageView) findViewById(R.id.snoozeButton);
		stopButton.setOnClickListener(clickListener);
		snoozeButton.setOnClickListener(clickListener);

		clock = (Clock) findViewById(R.id.clock);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String alarmeName = null;
			alarmStage = bundle.getString("alarm_stage");
			String numberOfSnooze = bundle.getString("snooze_remaining", "0");
			alarmeName = getResources().getString(R.string.Sleep_Tracker_Alarm);
			String soundContent = bundle.getString("alarm_sound");

			TextView soundIndicate = (TextView) findViewById(R.id.sound_Indicate);
			soundIndicate.setText(soundContent);
			TextView nameTextView = (TextView) findViewById(R.id.profileTitle_textView);
			nameTextView.setText(alarmeName);
			snoozeTextView = (TextView) findViewById(R.id.snoozeTextView);
			// The snooze count starts at the unit's; with none left the snooze button starts
			// disabled, and only the broadcast receiver below can enable it.
			snoozeTextView.setText(numberOfSnooze);

			// disable snooze button if snooze stage is zero
			if (numberOfSnooze.equals("0")) {
				snoozeButton.setEnabled(false);
			}
		}

		// Set time text view
		TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
		timeTextView.setText(bundle.getString("alarm_time"));

		// Set clock after layout the view
		ViewTreeObserver vto = clock.getViewTreeObserver();
		// Runs on every layout pass, since the listener is never removed, so the clock is resized
		// and set to the current time each time.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				clock.resetWidth(clock.getWidth(), clock.getHeight());
				clock.setHourIndicator(false, false, false);

				// Get current time
				Time now = new Time(Time.getCurrentTimezone());
				now.setToNow();

				// Update clock
				clock.setTime(now.hour, now.minute);
				if ("1".equals(alarmStage)) { // 1st
																				// stage
					clock.setTopIndicators(true, false, false, true);
				} else if ("2".equals(alarmStage)) { // 2nd stage
					clock.setTopIndicators(true, true, false, true);
				} else if ("3".equals(alarmStage)) { // 3rd stage
					clock.setTopIndicators(true, true, false, false);
				} else { // any other stage
					clock.setTopIndicators(true, false, false, false);
				}
			}
		});

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only alarm and sleep stage reports carry the alarm stage and snooze count.
				int receive = intent.getIntExtra("RECEIVE", 0x00);
				if (receive == Constants.ON_READ_ALARM_SLEEP_STAGE) {
					byte alarmStage = intent.getByteExtra("COMMAND_VALUE_1",
							(byte) 0xff);
					byte snoozeTimes = intent.getByteExtra("COMMAND_VALUE_2",
							(byte) 0xff);

					// The byte extras widen with sign, so a missing extra arrives as -1.
					int stage = alarmStage;
					int snooze = snoozeTimes;

					// Stage 0 closes the alarm screen.
					if (stage == 0x00) {
						finish();
					}

					String numberOfSnooze = Integer.toString(snooze);
					// The last setEnabled call decides the state: an unchanged count above zero
					// (ringing again) leaves the button enabled, a changed count (snoozing) or none
					// left shows the number and leaves it disabled.
					if (snooze > 0 && snoozeTextView.getText().toString().equals(numberOfSnooze)) {
						snoozeButton.setEnabled(false);
						snoozeButton.setEnabled(true);
					} else {
						snoozeTextView.setText(numberOfSnooze);
						snoozeButton.setEnabled(true);
						snoozeButton.setEnabled(false);
					}
				}
			}
		};

		// Register the broadcast receiver for alarm stage and snooze updates
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elmebex.illumishine");
		Utilities.registerAppReceiver(this, mBroadcastReceiver, filter);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Stop tells the rest of the app, returns result code 2283 and closes the screen.
			if (view == stopButton) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.illumishine");

				intent.putExtra("ACTION", Constants.ACTION_STOP_ALARM); // ACTION: Sleep Tracker Alarm
													// Stop
				sendBroadcast(intent);

				Intent i = new Intent();

				setResult(Constants.RESULT_STOP, i);

				finish();
			} else if (view == snoozeButton) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.illumishine");
				intent.putExtra("ACTION", Constants.ACTION_SNOOZE); // ACTION: Sleep Tracker Alarm
													// Snooze
				sendBroadcast(intent);
			}
		}
	};
}
