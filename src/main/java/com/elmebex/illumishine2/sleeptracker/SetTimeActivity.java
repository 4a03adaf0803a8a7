/*
 * Lets the user pick a time on hour, minute and AM/PM wheels and returns it to the caller. The
 * time is always held as 12-hour strings in hours, mins and ampm, even when the device uses
 * 24-hour format. In that mode the hour wheel runs 0 to 23, the AM/PM wheel is hidden, and setTime
 * converts the strings for display through Utilities.convert12To24. A starting time can be passed
 * in a nested "Bundle" extra. The back arrow returns the three strings with RESULT_OK, with
 * minutes under the key "minds".
 */
package com.elmebex.illumishine2.sleeptracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SetTimeActivity extends Activity {

	private ImageView backButton;
	private TextView timeTextView;
	/**
	 * Hours are not zero-padded (e.g. "3"), while mins always has two digits (e.g. "05").
	 */
	private String hours = "12", mins = "00", ampm = "am";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settime);

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(clickListener);

		timeTextView = (TextView) findViewById(R.id.time_textView);

		final WheelView wheelhours = (WheelView) findViewById(R.id.hour);
		final WheelView wheelmins = (WheelView) findViewById(R.id.mins);
		final WheelView wheelampm = (WheelView) findViewById(R.id.ampm);

		// The 24-hour setting is read again inside the listener and in setTime rather than stored,
		// so all three places follow the current system setting.
		if (DateFormat.is24HourFormat(this)) {
			NumericWheelAdapter hoursAdater = new NumericWheelAdapter(this, 0,
					23, "%02d");
			wheelhours.setViewAdapter(hoursAdater);
			wheelampm.setVisibility(View.GONE);
		} else {
			NumericWheelAdapter hoursAdater = new NumericWheelAdapter(this, 1,
					12, "%02d");
			wheelhours.setViewAdapter(hoursAdater);

			ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(
					this, new String[] { "AM", "PM" });
			wheelampm.setViewAdapter(ampmAdapter);
		}
		wheelhours.setCyclic(true);

		NumericWheelAdapter minsAdater = new NumericWheelAdapter(this, 0, 59,
				"%02d");
		wheelmins.setViewAdapter(minsAdater);
		wheelmins.setCyclic(true);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (wheel == wheelhours) {
					if (DateFormat.is24HourFormat(SetTimeActivity.this)) {

						// Maps the 0–23 index to 12-hour form: 0 gives "12" am, 1–11 stay am, 12
						// gives "12" pm, and e.g. 15 gives "3" pm.
						if (newValue == 0) {
							hours = "12";
							ampm = "am";
						} else if (newValue > 0 && newValue < 12) {
							hours = Integer.toString(newValue);
							ampm = "am";
						} else if (newValue == 12) {
							hours = "12";
							ampm = "pm";
						} else if (newValue > 12) {
							hours = Integer.toString(newValue - 12);
							Log.d("hours =", hours);
							ampm = "pm";
						}
					} else {
						// The 12-hour wheel starts at 1, so index 0 is hour 1 and index 11 is hour
						// 12; ampm is left to its own wheel.
						hours = Integer.toString(newValue + 1);
					}

					setTime(hours, mins, ampm);
				}

				if (wheel == wheelmins) {
					// Pads to two digits, so index 5 becomes "05".
					mins = String.format("%02d", newValue);

					setTime(hours, mins, ampm);
				}
				if (wheel == wheelampm) {
					// Index 0 is "AM" and 1 is "PM", matching the adapter's array order.
					if (newValue == 0) {
						ampm = "am";
					} else {
						ampm = "pm";
					}
					setTime(hours, mins, ampm);
				}
			}
		};
		wheelhours.addChangingListener(listener);
		wheelmins.addChangingListener(listener);
		wheelampm.addChangingListener(listener);

		// The wheels start at the default 12:00 am: in 12-hour mode hour "12" sits at index 11.
		wheelhours.setCurrentItem(DateFormat.is24HourFormat(this) ? 0 : 11, true);
		wheelmins.setCurrentItem(0, true);
		wheelampm.setCurrentItem(0, true);
		// Fills the text view with the default time before any passed-in time replaces it.
		setTime(hours, mins, ampm);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			try {
				Bundle bun = b.getBundle("Bundle");

				// Only the presence of "hours" is checked, and the minutes are read from "minds",
				// the same key the back arrow writes. A missing nested bundle or a non-numeric
				// value throws and is caught, leaving whatever was set before.
				if (bun.getString("hours") != null) {
					hours = bun.getString("hours");
					mins = bun.getString("minds");
					ampm = bun.getString("ampm");

					setTime(hours, mins, ampm);
					if (DateFormat.is24HourFormat(this)) {
						// Reverses the listener's mapping: "12" am gives 0, "12" pm stays 12, and
						// "3" pm gives 15.
						int index = Integer.parseInt(hours);
						if (ampm.equals("am")) {
							if (index == 12) {
								index = 0;
							}
						} else {
							if (index != 12) {
								index = index + 12;
							}
						}
						wheelhours.setCurrentItem(index, false);
					} else {
						// In 12-hour mode hour h sits at index h − 1, e.g. "12" at 11.
						wheelhours.setCurrentItem(Integer.parseInt(hours) - 1,
								false);
					}
					wheelmins.setCurrentItem(Integer.parseInt(mins), false);
					if (ampm.equals("am")) {
						wheelampm.setCurrentItem(0, false);
					} else {
						wheelampm.setCurrentItem(1, false);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setTime(String hours, String mins, String ampm) {
		String str = hours + ":" + mins + " " + ampm;
		if (DateFormat.is24HourFormat(this)) {
			str = Utilities.convert12To24(Integer.parseInt(hours), Integer.parseInt(mins), ampm);
		}

		timeTextView.setText(str);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("hours", hours);
				returnIntent.putExtra("minds", mins);
				returnIntent.putExtra("ampm", ampm);
				setResult(RESULT_OK, returnIntent);
				SetTimeActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Unlike the back arrow, this sets no result, so the caller gets the platform default
		// RESULT_CANCELED and the picked time is dropped.
		SetTimeActivity.this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
