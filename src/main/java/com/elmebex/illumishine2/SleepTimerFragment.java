/*
 * Main sleep-timer screen: it gathers duration, sound type, volume level and light intensity, then
 * starts the sleep session through mActivity. Duration and sound type are chosen on
 * SetSleepTimeFragment and SetSoundFragment, which this fragment pushes with the current value in
 * arguments. Values coming back arrive as "time" and "soundType" arguments read in onCreateView.
 * Volume comes from touches on an indicator image, and light from a seek bar tied to a toggle;
 * both are sent to mActivity and saved in "savedPrefs". onResume and setSoundandLight refresh
 * these controls, and the start button passes everything to presentSleepActivity.
 */
package com.elmebex.illumishine2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SleepTimerFragment extends BaseFragment {
	private final String TAG = "SleepTimerFragment";
	private ToggleButton lightSwitch;
	private SeekBar lightSeekBar;
	private ImageView volumeIndicator;
	private ImageView startButton;
	private ImageView infoButton;
	private RelativeLayout sleepTimeRelativeLayout;
	private RelativeLayout soundRelativeLayout;
	private TextView timeTextView;
	private TextView soundTypeTextView;
	private TextView seekbarIndicator;
	/**
	 * All four settings are held as strings: mCurrentMin uses "30" to "120", mCurrentSound "0" to
	 * "5", mCurrentVolume "1" to "3" and lightIntensity the seek bar progress.
	 */
	private String mCurrentMin = "30";
	private String mCurrentSound = "0";
	private String mCurrentVolume = "2";
	private String lightIntensity = "0";

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// A negative x, from a drag past the left edge, is clamped to 0; an x beyond the width
			// is not clamped and simply yields level 3.
			float a = event.getX();
			if (event.getX() < 0)
				a = 0;
			Log.d("event.getX", Float.toString(a));
			// Map the touch position across the view width to a level from 0 to 3
			float b = (a / v.getWidth()) * 3;
			int number = Math.round(b);
			int soundLevel = 1;
			if (number <= 1 && number >= 0) {
				mCurrentVolume = "1";
				volumeIndicator.setImageResource(R.drawable.volume_1);
				soundLevel = 1;
			} else if (number > 1 && number < 3) {
				mCurrentVolume = "2";
				volumeIndicator.setImageResource(R.drawable.volume_2);
				soundLevel = 2;
			} else if (number >= 3) {
				mCurrentVolume = "3";
				volumeIndicator.setImageResource(R.drawable.volume_3);
				soundLevel = 3;
			}
			// Moves only update the indicator; the level reaches mActivity and preferences once,
			// when the finger lifts.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mActivity.setSoundLevel(soundLevel);
				mActivity.putIntPref("savedPrefs", "SoundLevel", soundLevel);
			}
			// Returning true consumes the gesture so that the later move and up events reach this
			// listener.
			return true;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		mActivity.checkSoundAndLight();
		// volumeIndicator is null until onCreateView has run; stored levels outside 1 to 3 leave
		// the indicator unchanged.
		if (volumeIndicator != null) {
			int soundLevel = mActivity
					.getIntPref("savedPrefs", "SoundLevel");
			switch (soundLevel) {
			case 1:
				mCurrentVolume = "1";
				volumeIndicator.setImageResource(R.drawable.volume_1);
				break;
			case 2:
				mCurrentVolume = "2";
				volumeIndicator.setImageResource(R.drawable.volume_2);
				break;
			case 3:
				mCurrentVolume = "3";
				volumeIndicator.setImageResource(R.drawable.volume_3);
				break;
			default:
				break;
			}

		}
		String soundType = mActivity.getStringPref("savedPrefs", "SoundType");
		if (soundType != null) {
			mCurrentSound = soundType;
			setCurrentSoundText();
		}
		
	}

	SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {

			// Programmatic setProgress calls also land here when the value changes, so the label
			// and toggle follow setSoundandLight and the toggle handler too.
			seekbarIndicator.setText(Integer.toString(progress));
			lightIntensity = Integer.toString(progress);
			// Unchecking the switch triggers its listener, which resets progress to 0 and sends
			// light level 0; setChecked fires the listener only when the state actually changes.
			if (progress == 0) {
				lightSwitch.setChecked(false);
			} else {
				lightSwitch.setChecked(true);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// The light level is sent and saved only when dragging stops, not on each step; commit
			// writes synchronously.
			mActivity.setLightLevel(seekBar.getProgress());

			SharedPreferences pref = mActivity.getSharedPreferences(
					"savedPrefs", Context.MODE_PRIVATE);
			pref.edit().putInt("Light", seekBar.getProgress()).commit();

		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == sleepTimeRelativeLayout) {
				BaseFragment fragment = new SetSleepTimeFragment();
				Bundle b = new Bundle();
				b.putString("time", mCurrentMin);
				fragment.setArguments(b);
				mActivity.pushFragments("tab_sleep_timer_identifier", fragment,
						true, true);
			} else if (v == soundRelativeLayout) {
				BaseFragment fragment = new SetSoundFragment();
				Bundle b = new Bundle();
				b.putString("soundType", mCurrentSound);
				fragment.setArguments(b);
				mActivity.pushFragments("tab_sleep_timer_identifier", fragment,
						true, true);
			} else if (v == startButton) {
				int sleepTime= 0;
				// Maps the duration to an index, for example "90" to 3; any other string leaves 0.
				if (mCurrentMin.equals("30"))
					sleepTime = 1;
				else if (mCurrentMin.equals("60"))
					sleepTime = 2;
				else if (mCurrentMin.equals("90"))
					sleepTime = 3;
				else if (mCurrentMin.equals("120"))
					sleepTime = 4;
				
				mActivity.setSleepTimer(sleepTime);
				String tempLightOn = "on";
				// Light is reported "off" when progress is 0, while lightIntensity carries the
				// last progress string.
				if (lightSeekBar.getProgress() == 0)
					tempLightOn = "off";
				mActivity
						.presentSleepActivity(mCurrentMin, mCurrentSound,
								mCurrentVolume, tempLightOn, lightIntensity);
			} else if (v == infoButton) {
				mActivity.presentInfomationActivity();
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.sleeptimer_layout, null);

		lightSwitch = (ToggleButton) v.findViewById(R.id.light_toggleButton);
		lightSeekBar = (SeekBar) v.findViewById(R.id.light_seekbar);
		seekbarIndicator = (TextView) v.findViewById(R.id.seekbar_indicator);
		lightSeekBar.setOnSeekBarChangeListener(seekbarListener);
		timeTextView = (TextView) v.findViewById(R.id.time_textView);
		soundTypeTextView = (TextView) v.findViewById(R.id.soundType_textView);
		volumeIndicator = (ImageView) v.findViewById(R.id.volume_indicator);
		volumeIndicator.setEnabled(true);
		volumeIndicator.setOnTouchListener(touchListener);
		sleepTimeRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.sleepTime_relativeLayout);
		sleepTimeRelativeLayout.setOnClickListener(clickListener);
		soundRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.sound_relativeLayout);
		soundRelativeLayout.setOnClickListener(clickListener);

		startButton = (ImageView) v.findViewById(R.id.startButton);
		startButton.setOnClickListener(clickListener);
		infoButton = (ImageView) v.findViewById(R.id.infoButton);
		infoButton.setOnClickListener(clickListener);

		Typeface tf = Typeface.createFromAsset(lightSwitch.getContext()
				.getAssets(), "handel_gothic_os.ttf");
		lightSwitch.setTypeface(tf);
		seekbarIndicator.setText("0");

		lightSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						if (!isChecked) {
							lightSeekBar.setProgress(0);
							mActivity.setLightLevel(0);
						}
					}
				});
		// Defaults are shown first, then overwritten by any arguments returned from the picker
		// screens.
		timeTextView.setText(mCurrentMin + " "
				+ this.getResources().getString(R.string.mins));
		setCurrentSoundText();

		// Each key has its own try, so a failure reading "time" does not skip "soundType".
		if (this.getArguments() != null) {
			try {
				Bundle args = this.getArguments();
				if (args.getString("time") != null) {
					mCurrentMin = this.getArguments().getString("time");
					timeTextView.setText(mCurrentMin
							+ " "
							+ this.getResources().getString(R.string.mins));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Bundle args = this.getArguments();
				if (args.getString("soundType") != null) {
					mCurrentSound = this.getArguments().getString("soundType");
					setCurrentSoundText();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return v;
	}

	/**
	 * Produces the same labels as the SetSoundFragment rows; codes outside "0" to "5" leave the
	 * text as it was.
	 */
	private void setCurrentSoundText() {
		if (mCurrentSound.equals("0"))
			soundTypeTextView.setText(this.getResources().getString(
					R.string.OFF));
		else if (mCurrentSound.equals("1")) {
			soundTypeTextView.setText("1. "
					+ this.getResources().getString(R.string.Renew));
		} else if (mCurrentSound.equals("2"))
			soundTypeTextView.setText("2. "
					+ this.getResources().getString(R.string.Relax));
		else if (mCurrentSound.equals("3"))
			soundTypeTextView.setText("3. "
					+ this.getResources().getString(R.string.Bird_Song));
		else if (mCurrentSound.equals("4"))
			soundTypeTextView.setText("4. "
					+ this.getResources().getString(R.string.Ocean_Waves));
		else if (mCurrentSound.equals("5"))
			soundTypeTextView.setText("5. "
					+ this.getResources().getString(R.string.Raindrops));

	}

	/**
	 * May run before the views exist, so each view is null-checked. Setting progress also runs
	 * onProgressChanged, which updates the label and switch. soundType is accepted only from 0 to
	 * 5, the range setCurrentSoundText handles.
	 */
	public void setSoundandLight(int light, int soundLevel, int soundType) {
		if (lightSeekBar != null)
			lightSeekBar.setProgress(light);
		if (volumeIndicator != null) {
			switch (soundLevel) {
			case 1:
				mCurrentVolume = "1";
				volumeIndicator.setImageResource(R.drawable.volume_1);
				break;
			case 2:
				mCurrentVolume = "2";
				volumeIndicator.setImageResource(R.drawable.volume_2);
				break;
			case 3:
				mCurrentVolume = "3";
				volumeIndicator.setImageResource(R.drawable.volume_3);
				break;
			default:
				break;
			}
		}if(soundType >-1 && soundType<6){
			mCurrentSound = Integer.toString(soundType);
			if (soundTypeTextView != null)
				setCurrentSoundText();
		}
		
	}
}
