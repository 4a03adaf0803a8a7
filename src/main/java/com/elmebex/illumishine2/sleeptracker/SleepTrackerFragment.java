/*
 * Shows the sleep tracker screen: the chosen wake time and sound, light and alarm switches, and a
 * start button. Time and sound choices come back through the host activity's onActivityResult and
 * are saved to the profile_sleep_tracker preferences, which onResume reads back each time the
 * fragment shows. Start sends the alarm to the host when the alarm switch is on, then opens the
 * reminder screen, whose OK opens tracking; the host calls turnOffAlarm to switch the alarm off
 * afterwards. Times stay as 12-hour strings and become 24-hour only in setupBundle.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

/*for SleepTracker of the main UI component*/
public class SleepTrackerFragment extends Fragment {

	private ImageView backButton;
	private ImageView infoButton;
	private RelativeLayout timeRelativeLayout;
	private RelativeLayout soundRelativeLayout;
	private ImageView startButton;
	/**
	 * Set in onCreate; every preference access and screen change goes through it, so the host must
	 * be a SleepTrackerBaseActivity or the cast fails.
	 */
	public SleepTrackerBaseActivity mActivity;
	private ToggleButton lightSwitch;
	private ToggleButton alarmSwitch;
	private TextView timeIndicateTextView;
	private TextView soundTypeTextView;

	/**
	 * 12-hour wake time as strings; minutes use the key minds in every bundle and preference.
	 */
	private String hours = "12", mins = "00", ampm = "am";
	/**
	 * Sound number as a string; setCurrentSoundText names the values 1 to 6.
	 */
	private String mCurrentSound = "1";
	/**
	 * Kept as the same on/off strings that are stored in preferences.
	 */
	private String lightOn = "off";
	private String alarmOn = "off";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (SleepTrackerBaseActivity) getActivity();
		
	}
	
	/**
	 * Set-time and set-sound both return under 2287 with only their own keys. Each missing key
	 * keeps its current value, and all four are saved so onResume reloads them. Backed out of,
	 * they return nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {

		case Constants.SET_TIME_INTENT:
		case Constants.SET_SOUND_INTENT:
			if (resultCode != Activity.RESULT_OK)
				break;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				hours = extras.getString("hours", hours);
				mins = extras.getString("minds", mins);
				ampm = extras.getString("ampm", ampm);
				mCurrentSound = extras.getString("soundType", mCurrentSound);
				mActivity.putStringPref("profile_sleep_tracker", "soundType", mCurrentSound);
				mActivity.putStringPref("profile_sleep_tracker", "hours", hours);
				mActivity.putStringPref("profile_sleep_tracker", "minds", mins);
				mActivity.putStringPref("profile_sleep_tracker", "ampm", ampm);
				// Redrawing also saves the display time that the host's alarm screen reads.
				setCurrentTime();
				setCurrentSoundText();
			}
			break;
		// Tracking opens only after the reminder is confirmed. This bundle keeps the 12-hour time
		// and calls the alarm flag alarm, unlike the togglebutton key in setupBundle.
		case Constants.REMINDER_INTENT:
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = new Bundle();
				b.putString("soundType", mCurrentSound);
				b.putString("hours", hours);
				b.putString("minds", mins);
				b.putString("ampm", ampm);
				b.putString("LightOn", lightOn);
				b.putString("alarm", alarmOn);
				mActivity.presentTrackActivity(b);
			}
		}
	}
	
	/**
	 * Builds the alarm profile in 24-hour form: 12 am becomes 0, 12 pm stays 12 and other pm hours
	 * add 12, so 7 pm gives 19. Every weekday and snooze is off, and the other fields copy the
	 * current choices.
	 */
	private Bundle setupBundle() {
		Bundle b = new Bundle();
		String ahours;
		
		if (ampm.equals("am")) {
			if (hours.equals("12"))
				ahours = "0";
			else
				ahours = hours;
		} else {
			if (hours.equals("12"))
				ahours = "12";
			else {
				ahours = Integer.toString(Integer.parseInt(hours) + 12);
			}
		}
		b.putString("hours", ahours);
		b.putString("minds", mins);
		b.putString("sunday", "off");
		b.putString("monday", "off");
		b.putString("tuesday", "off");
		b.putString("wednesday", "off");
		b.putString("thursday", "off");
		b.putString("friday", "off");
		b.putString("saturday", "off");
		b.putString("snoozeOn", "off");
		b.putString("soundType", mCurrentSound);
		b.putString("LightOn", lightOn);
		b.putString("togglebutton", alarmOn);
		return b;
	}

	@Override
	public void onResume() {
		// Saved values win; the current fields serve only as defaults for keys never saved.
		hours = mActivity.getStringPref("profile_sleep_tracker", "hours", hours);
		mins = mActivity.getStringPref("profile_sleep_tracker", "minds", mins);
		ampm = mActivity.getStringPref("profile_sleep_tracker", "ampm", ampm);
		mCurrentSound = mActivity.getStringPref("profile_sleep_tracker", "soundType", mCurrentSound);
		lightOn = mActivity.getStringPref("profile_sleep_tracker", "LightOn", lightOn);
		alarmOn = mActivity.getStringPref("profile_sleep_tracker", "togglebutton", alarmOn);
		setCurrentTime();
		setCurrentSoundText();
		
		// When this changes the switch, its listener runs and writes the same light value back to
		// preferences.
		if (lightOn.equals("off")) {
			if (lightSwitch != null)
				lightSwitch.setChecked(false);
		}
		else {
			if (lightSwitch != null)
				lightSwitch.setChecked(true);
		}
		// The alarm switch listener only updates the field, so restoring it saves nothing.
		if (alarmOn.equals("off")) {
			if (alarmSwitch != null)
				alarmSwitch.setChecked(false);
		}
		else {
			if (alarmSwitch != null)
				alarmSwitch.setChecked(true);
		}
		
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.sleeptracker_layout, null);
		timeRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.time_relativeLayout);
		soundRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.sound_relativeLayout);
		timeRelativeLayout.setOnClickListener(clickListener);
		soundRelativeLayout.setOnClickListener(clickListener);
		backButton = (ImageView) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(clickListener);
		infoButton = (ImageView) v.findViewById(R.id.infoButton);
		infoButton.setOnClickListener(clickListener);
		lightSwitch = (ToggleButton) v.findViewById(R.id.light_toggleButton);
		alarmSwitch = (ToggleButton) v.findViewById(R.id.alarm_toggleButton);
		// Attached here, before onResume restores the switches, so those restores pass through the
		// listeners.
		lightSwitch.setOnCheckedChangeListener(lightSwitchListener);
		alarmSwitch.setOnCheckedChangeListener(alarmSwitchListener);
		Typeface tf = Typeface.createFromAsset(lightSwitch.getContext()
				.getAssets(), "handel_gothic_os.ttf");
		lightSwitch.setTypeface(tf);
		alarmSwitch.setTypeface(tf);
		startButton = (ImageView) v.findViewById(R.id.startButton);
		startButton.setOnClickListener(clickListener);
		timeIndicateTextView = (TextView) v.findViewById(R.id.time_textView);
		soundTypeTextView = (TextView) v.findViewById(R.id.soundType_textView);
		// Drawn from the field defaults; onResume draws again after loading the saved values.
		setCurrentTime();
		setCurrentSoundText();
		return v;
	}

	/**
	 * Does nothing until the view exists. 7:30 pm shows as "7:30 pm", or as the text from
	 * Utilities.convert12To24 when the device uses 24-hour time; that text is saved as
	 * SleepTrackerAlarm for the host's alarm screen.
	 */
	private void setCurrentTime() {
		if (timeIndicateTextView != null)
		{
			String s = hours + ":" + mins + " " + ampm;
			if(DateFormat.is24HourFormat(mActivity)){
				s = Utilities.convert12To24(Integer.parseInt(hours), Integer.parseInt(mins), ampm);
			}
			timeIndicateTextView.setText(s);
			mActivity.putStringPref("savedPrefs", "SleepTrackerAlarm", s);
		}
	}

	/**
	 * Values outside 1 to 6 leave the text as it was.
	 */
	private void setCurrentSoundText() {
		if (soundTypeTextView != null) {
			if (mCurrentSound.equals("1"))
				soundTypeTextView.setText("1. " + getResources().getString(R.string.Renew));
			else if (mCurrentSound.equals("2"))
				soundTypeTextView.setText("2. " + getResources().getString(R.string.Relax));
			else if (mCurrentSound.equals("3"))
				soundTypeTextView.setText("3. " + getResources().getString(R.string.Bird_Song));
			else if (mCurrentSound.equals("4"))
				soundTypeTextView.setText("4. " + getResources().getString(R.string.Ocean_Waves));
			else if (mCurrentSound.equals("5"))
				soundTypeTextView.setText("5. " + getResources().getString(R.string.Raindrops));
			else if (mCurrentSound.equals("6"))
				soundTypeTextView.setText("6. " + getResources().getString(R.string.Beep));
		}
	}

	/**
	 * Saves the light choice at once, so onResume and the reminder bundle see it.
	 */
	CompoundButton.OnCheckedChangeListener lightSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
			if (buttonview == lightSwitch) {
				if (isChecked == true) {
					lightOn = "on";
					mActivity.putStringPref("profile_sleep_tracker", "LightOn", lightOn);
				} else {
					lightOn = "off";
					mActivity.putStringPref("profile_sleep_tracker", "LightOn", lightOn);
				}
			}
		}
	};

	/**
	 * The alarm choice lives only in alarmOn, which the start button and setupBundle read.
	 */
	CompoundButton.OnCheckedChangeListener alarmSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
			if (buttonview == alarmSwitch) {
				if (isChecked == true) {
					alarmOn = "on";
				} else {
					alarmOn = "off";
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == backButton) {
				mActivity.finishActivity();
			}
			if (v == infoButton) {
				mActivity.presentInformationActivity();
			}
			if (v == timeRelativeLayout) {
				Bundle b = new Bundle();
				b.putString("hours", hours);
				b.putString("minds", mins);
				b.putString("ampm", ampm);
				mActivity.presentSetTimeActivity(b);
			}
			if (v == soundRelativeLayout) {
				Bundle b = new Bundle();
				b.putString("soundType", mCurrentSound);
				mActivity.presentSetSoundActivity(b);
			}
			// With the alarm on, the profile is saved and sent before the reminder opens; with it
			// off, only the reminder opens.
			if (v == startButton) {
				if (alarmOn.equals("on")) {
					mActivity.setSleepTracker(setupBundle());
				}
				mActivity.presentReminderActivity();
			}
		}
	};

	/**
	 * Sends the off profile built from the current choices, then clears the alarm choice; the
	 * switch is unchecked only when the view exists.
	 */
	public void turnOffAlarm() {
		mActivity.setSleepTrackerOff(setupBundle());
		alarmOn = "off";
		if (alarmSwitch != null)
			alarmSwitch.setChecked(false);
	}
}
