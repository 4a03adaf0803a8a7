/*
 * Tracking screen shown while SleepingService records sleep. onCreate fills the clock, the alarm
 * time, the sound and the alarm and light indicators from the "data" bundle of the launching
 * intent, then broadcasts a start command. Pause, resume and stop are sent as further broadcasts
 * with the same action string, and pause and resume also flip the static
 * SleepingService.sIsSleeping flag. A receiver registered in onStart closes the screen when an
 * ON_READ_ALARM_SLEEP_STAGE event arrives. Back is ignored, so only that event or the stop button,
 * which returns RESULT_STOP, ends the screen.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.Clock;
import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

public class TrackingActivity extends Activity {
	private ImageView stopButton, pauseResumeButton;
	private TextView pauseResumeTextView;
	private LinearLayout trackView;
	private Clock clock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackingalarm);

		clock = (Clock) findViewById(R.id.clock);
		pauseResumeButton = (ImageView) findViewById(R.id.pauseResumeButton);
		pauseResumeTextView = (TextView) findViewById(R.id.pauseResumeTextView);
		stopButton = (ImageView) findViewById(R.id.stopButton);
		trackView = (LinearLayout) findViewById(R.id.trackView);

		pauseResumeButton.setOnClickListener(clickListener);
		stopButton.setOnClickListener(clickListener);

		ImageView trackImageView = (ImageView) findViewById(R.id.trackImageView);
		if (trackImageView != null) {
			trackImageView.setVisibility(View.VISIBLE);
			// The frame animation is made visible with a restart only when the layout contains the
			// image.
			AnimationDrawable frameAnimation = (AnimationDrawable) trackImageView
					.getDrawable();
			frameAnimation.setCallback(trackImageView);
			frameAnimation.setVisible(true, true);
		}

		// The clock's size is known only after layout, so sizing it and setting the current time
		// happen in this listener. The listener stays attached and runs again on each layout pass.
		final ViewTreeObserver vto = clock.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				clock.resetWidth(clock.getWidth(), clock.getHeight());
				clock.setHourIndicator(false, false, false);

				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();

				clock.setTime(today.hour, today.minute);
			}
		});

		Bundle b = this.getIntent().getExtras();

		if (b != null) {
			// Settings sit in a nested bundle under "data". Missing keys fall back to 12:00, sound
			// "1", and both indicators off.
			b = b.getBundle("data");
			String sound = b.getString("soundType", "1");
			String hour = b.getString("hours", "12");
			String mins = b.getString("minds", "00");
			String ampm = b.getString("ampm", null);
			String lightOn = b.getString("LightOn", "off");
			String alarmOn = b.getString("alarm", "off");

			TextView sound_Indicate = (TextView) findViewById(R.id.sound_Indicate);
			sound_Indicate.setText(sound);
			TextView timeTextView = (TextView) findViewById(R.id.timeTextView);

			String s = hour + ":" + mins + " " + ampm;

			// show the time in 24-hour format if the system uses it
			if (DateFormat.is24HourFormat(this)) {
				s = Utilities.convert12To24(Integer.parseInt(hour),
						Integer.parseInt(mins), ampm);
			}
			timeTextView.setText(s);

			ImageView alarmIndicate = (ImageView) findViewById(R.id.alarm_indicate); // alarm
			ImageView lightIndicate = (ImageView) findViewById(R.id.light_indicate); // light

			// turn on/off alarm indicator
			boolean alarm = false;
			// Any value other than "off" counts as on, here and for the light.
			if (alarmOn.equals("off")) {
				alarmIndicate.setImageResource(R.drawable.icon_alarm_off);
			} else {
				alarm = true;
				alarmIndicate
						.setImageResource(R.drawable.icon_alarm_on_white);
			}

			// turn on/off light indicator
			boolean light = false;
			if (lightOn.equals("off")) {
				lightIndicate.setImageResource(R.drawable.icon_light_off);
			} else {
				light = true;
				lightIndicate
						.setImageResource(R.drawable.icon_light_on_white);
			}

			// The two middle flags are always true here.
			clock.setTopIndicators(alarm, true, true, light);
		}

		startSleepTracker();
	}

	@Override
	public void onDestroy() {
		// Undoes the single registration made in onStart.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Keeps onStart, which runs again after each stop and restart, from registering the receiver a
	 * second time.
	 */
	private boolean isReceiverRegistered = false;
	@Override
	public void onStart() {
		// registered once, until onDestroy
		if (!isReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elmebex.illumishine");
			Utilities.registerAppReceiver(this, mBroadcastReceiver, filter);
			isReceiverRegistered = true;
		}

		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v == pauseResumeButton) {
				// The static flag is shared with SleepingService and is set before the command is
				// broadcast. The label then names the action the next tap will take.
				if (SleepingService.sIsSleeping == true) { // pause
					SleepingService.sIsSleeping = false;
					trackView.setVisibility(View.INVISIBLE);
					pauseSleepTracker();
					pauseResumeTextView.setText(getResources().getString(R.string.Resume));

				} else { // resume
					SleepingService.sIsSleeping = true;
					trackView.setVisibility(View.VISIBLE);
					resumeSleepTracker();
					pauseResumeTextView.setText(getResources().getString(R.string.Pause));
				}

			} else if (v == stopButton) {
				// Sends the stop command first, then returns RESULT_STOP to the caller.
				stopSleepTracker();
				setResult(Constants.RESULT_STOP);
				finish();
			}
		}
	};

	/**
	 * Commands reach the tracker as broadcasts carrying an ACTION extra. Start also passes
	 * VALUE_WAKE_UP_DURATION of 20.
	 */
	private void startSleepTracker() {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumiShine.sleeptracker.SleepingService");
		intent.putExtra("ACTION", SleepingService.ACTION_START);
		intent.putExtra("VALUE_WAKE_UP_DURATION", 20);
		sendBroadcast(intent);
	}

	private void pauseSleepTracker() {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumiShine.sleeptracker.SleepingService");
		intent.putExtra("ACTION", SleepingService.ACTION_PAUSE);
		sendBroadcast(intent);
	}

	private void resumeSleepTracker() {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumiShine.sleeptracker.SleepingService");
		intent.putExtra("ACTION", SleepingService.ACTION_RESUME);
		sendBroadcast(intent);
	}

	private void stopSleepTracker() {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumiShine.sleeptracker.SleepingService");
		intent.putExtra("ACTION", SleepingService.ACTION_STOP);
		sendBroadcast(intent);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The kind of event comes from the RECEIVE extra, and stage values that are missing
			// read as -1.
			int actionId = intent.getIntExtra("RECEIVE", 0);
			switch (actionId) {
			case Constants.ON_READ_ALARM_SLEEP_STAGE: {
				byte alarmStage = intent.getByteExtra("COMMAND_VALUE_1", (byte) -1);
				byte snooze = intent.getByteExtra("COMMAND_VALUE_2", (byte) -1);
				byte sleepStage = intent.getByteExtra("COMMAND_VALUE_3", (byte) -1);
				byte alarmType = intent.getByteExtra("COMMAND_VALUE_4", (byte) -1);

				onReadAlarmAndSleepStage(alarmStage, snooze, sleepStage, alarmType);
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Whatever the values, this event closes the screen.
	 */
	public void onReadAlarmAndSleepStage(byte alarmStage, byte snooze, byte sleepStage,
			byte alarmType) {
		finish();
	}

}
