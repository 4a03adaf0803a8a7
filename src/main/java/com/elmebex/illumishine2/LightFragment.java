/*
 * Lets the user set a light level with a seek bar and a toggle, and mirrors the value on a Clock
 * view. Moving the bar updates the number, the clock's digits and overlay alpha, and the toggle's
 * state. Releasing the bar sends the level to the hosting activity through mActivity and saves it
 * in shared preferences under "Light", which onResume reads back. Turning the toggle off resets
 * the bar and sends level 0.
 */
package com.elmebex.illumishine2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class LightFragment extends BaseFragment{
	
	private String TAG = "LightFragment";
	
	private ToggleButton lightSwitch;
	private SeekBar lightSeekBar;
	private Clock clock;

	private TextView seekbarIndicator;
	
	private ImageView infoButton;
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		Log.d(TAG,"onResume");
		
		// Defaults to 0 if nothing was saved; setProgress fires onProgressChanged when the value
		// differs, which redraws the clock and the toggle. The null check covers a call before
		// onCreateView has built the views.
		int light = mActivity.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE).getInt("Light", 0);
		if (lightSeekBar != null) {
			lightSeekBar.setProgress(light);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(TAG,"onCreateView");
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.light_layout, null);
		
		lightSwitch = (ToggleButton) v.findViewById(R.id.light_toggleButton);
		lightSeekBar = (SeekBar) v.findViewById(R.id.light_seekbar);
		seekbarIndicator = (TextView) v.findViewById(R.id.seekbar_indicator);
		clock = (Clock) v.findViewById(R.id.light_clock);

		// Starts fully transparent to match the initial "0" readout.
		clock.setLightIntensity(0.0f);
		lightSeekBar.setOnSeekBarChangeListener(seekbarListener);
		lightSeekBar.setThumbOffset(0);
		
		// for setting a nice margin on the clock at runtime.
		ViewTreeObserver vto = clock.getViewTreeObserver(); 
		// The listener is never removed, so it runs on every layout pass and reapplies the margins
		// for the clock's current size; width and height are only nonzero after layout, which is
		// why the margins are not set directly here.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() {
				clock.resetWidth(clock.getWidth(), clock.getHeight());
				clock.setTopIndicators(false, false, false, true);
				clock.setHourIndicator(false, false, false);
				// A zero level shows a single 0 in the last slot, since onProgressChanged does not
				// fire when the bar already starts at 0.
				if (lightSeekBar.getProgress() == 0) {
					clock.setHourDigit(-1,-1,-1,0);
				}
			} 
		});
		
		infoButton = (ImageView) v.findViewById(R.id.infoButton);
		infoButton.setOnClickListener(clickListener);
		
		seekbarIndicator.setText("0");
		
		Typeface tf = Typeface.createFromAsset(lightSwitch.getContext().getAssets(), "handel_gothic_os.ttf");
		lightSwitch.setTypeface(tf);
		
		lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Only unchecking acts. Dragging the bar to 0 also reaches here through
				// onProgressChanged, so level 0 is sent before the drag ends; setProgress(0) then
				// calls setChecked(false) again, which changes nothing and does not call back.
				if (!isChecked) {
					lightSeekBar.setProgress(0);
					mActivity.setLightLevel(0);
				}
			}
		});
		if(getArguments() !=null){
		}
		
		return v;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if (v == infoButton) {
				mActivity.presentInfomationActivity();
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			// Sends the level only on release, not on every step, and then saves it; commit writes
			// synchronously.
			mActivity.setLightLevel(seekBar.getProgress());
			
			SharedPreferences pref = mActivity.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
			pref.edit().putInt("Light",seekBar.getProgress()).commit();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			seekbarIndicator.setText(Integer.toString(progress));
			// Example: progress 10 gives alpha 0.5, and progress 20 gives full opacity.
			clock.setLightIntensity(progress / 20.0f);
			
			// Draws the value in the last two slots and hides a leading zero: 37 shows 3 and 7,
			// and 5 shows a blank and 5. A value of 100 or more gives a first digit above 9, which
			// Clock hides.
			int firstValue = progress / 10;
			if (firstValue == 0) firstValue = -1;
			int secondValue = progress % 10;
			clock.setHourDigit(-1, -1, firstValue , secondValue);
				
			// Keeps the toggle in step with the bar; setChecked calls the change listener only
			// when the state actually changes.
			if (progress == 0) {
				lightSwitch.setChecked(false);
			} else {
				lightSwitch.setChecked(true);
			}
		}
	};

	/**
	 * Moves the bar without saving or sending the level; the redraw happens through
	 * onProgressChanged, and the call is ignored before onCreateView has run.
	 */
	public void setLight(int lightLevel) {
		
		if (lightSeekBar != null) {
			lightSeekBar.setProgress(lightLevel);
		}

	}
}
