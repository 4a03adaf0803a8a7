/*
 * Lets the user pick an alarm time on hour, minute and am/pm wheels and shows the result in a text
 * view. Whatever the device clock format, the time is held as three strings: a 12-hour hour, a
 * two-digit minute, and "am"/"pm". A single change listener updates these strings and calls
 * setTime to redraw the text. onCreateView first sets the wheels to 12:00 am, then, if the
 * arguments carry "hours", restores the strings and maps them back to wheel indexes. The back
 * button returns the strings under the keys "hours", "minds" and "ampm".
 */
package com.elmebex.illumishine2.setalarm;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SetTimeFragment extends SetAlarmFragment{

	private ImageView backButton;
	
	private TextView timeTextView;
	
	/**
	 * These defaults match the starting wheel positions set in onCreateView.
	 */
	private String hours = "12";
	private String mins = "00";
	private String ampm = "am";
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == backButton){
				Bundle b = new Bundle();
				b.putString("hours", hours);
				// The minute key is "minds", which is also the key read when restoring, so both
				// places must change together.
				b.putString("minds", mins);
				b.putString("ampm", ampm);
				mActivity.popFragments(b);
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.settime_layout, null);
		
		backButton = (ImageView) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(clickListener);
		
		timeTextView = (TextView) v.findViewById(R.id.time_textView);
		
		final WheelView wheelhours = (WheelView) v.findViewById(R.id.hour);
		final WheelView wheelmins = (WheelView) v.findViewById(R.id.mins);
		final WheelView wheelampm = (WheelView) v.findViewById(R.id.ampm);
		
		// 24-hour devices get a 0–23 hour wheel with the am/pm wheel GONE; 12-hour devices get
		// 1–12, so each wheel index is the hour minus one.
		if (DateFormat.is24HourFormat(mActivity)) {
			NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this.mActivity, 0, 23, "%02d");
			wheelhours.setViewAdapter(hourAdapter);
			
			wheelampm.setVisibility(View.GONE);
		} else {
			NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this.mActivity, 1, 12, "%02d");
			wheelhours.setViewAdapter(hourAdapter);
			
			ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this.mActivity, new String[] { "AM", 
			"PM" });
			wheelampm.setViewAdapter(ampmAdapter);
		}
		wheelhours.setCyclic(true);
		
		
		
		NumericWheelAdapter minsAdapter = new NumericWheelAdapter(this.mActivity, 0, 59, "%02d");
		wheelmins.setViewAdapter(minsAdapter);
		wheelmins.setCyclic(true);
		
				
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(wheel == wheelhours){
					// hours are always kept in 12-hour form with am/pm
					if (DateFormat.is24HourFormat(mActivity)){
						// Example: index 0 gives "12" am, 5 gives "5" am, 12 gives "12" pm, and 13
						// gives "1" pm.
						if(newValue == 0){
							hours = "12";
							ampm = "am";
						}else if(newValue>0 && newValue<12){
							hours = Integer.toString(newValue);
							ampm = "am";
						}else if(newValue == 12){
							hours = "12";
							ampm = "pm";
						}else if(newValue>12){
							hours = Integer.toString(newValue - 12);
							Log.d("hours =", hours);
							ampm = "pm";
						}
					}else{
						// In 12-hour mode index 0 is label 01, so index 11 gives "12"; am/pm comes
						// only from the separate wheel.
						hours = Integer.toString(newValue + 1);
					}
					setTime(hours, mins, ampm);
				}
				if(wheel == wheelmins){
					// The minute adapter starts at 0, so the index is the minute; "%02d" turns 5
					// into "05".
					mins = String.format("%02d", newValue);
					setTime(hours, mins, ampm);
				}
				if(wheel == wheelampm){
					// Index 0 is the "AM" entry and 1 is "PM", the order given to the adapter.
					if(newValue == 0){
						ampm = "am";
					}else{
						ampm = "pm";
					}
					setTime(hours, mins, ampm);
				}
			}
		};
		
		wheelhours.addChangingListener(wheelListener);
		wheelmins.addChangingListener(wheelListener);
		wheelampm.addChangingListener(wheelListener);
		
		// the wheels start at the default 12:00 am: in 12-hour mode hour "12" sits at index 11
		wheelhours.setCurrentItem(DateFormat.is24HourFormat(mActivity) ? 0 : 11,true);
		wheelmins.setCurrentItem(0,true);
		wheelampm.setCurrentItem(0,true);
		// This explicit call makes the text show the defaults whether or not the setCurrentItem
		// calls above reach the listener.
		setTime(hours, mins, ampm);
		
		if(this.getArguments() != null){
			try {
				Bundle args = getArguments();
				// The restored strings replace the defaults first, and only then are they turned
				// into wheel indexes.
				if(args.getString("hours") != null){
					hours = args.getString("hours");
					mins = args.getString("minds");
					ampm = args.getString("ampm");
					setTime(hours, mins, ampm);
					if (DateFormat.is24HourFormat(mActivity)){
						// Example: "1" pm gives index 13, "12" am gives 0, and "12" pm stays 12.
						int index = Integer.parseInt(hours);
						if (ampm.equals("am")) {
							if (index == 12)
								index = 0;
						} else {
							if (index != 12)
								index = index + 12;
						}
						wheelhours.setCurrentItem(index, false);
					}else{
						wheelhours.setCurrentItem(Integer.parseInt(hours) - 1, false);
					}
					// parseInt("05") gives 5, which is the minute wheel index.
					wheelmins.setCurrentItem(Integer.parseInt(mins), false);
					if(ampm.equals("am"))
						wheelampm.setCurrentItem(0, false);
					else
						wheelampm.setCurrentItem(1, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}
	
	/**
	 * Example in 12-hour mode: "7", "05", "pm" gives "7:05 pm"; in 24-hour mode the text is
	 * whatever Utilities.convert12To24 returns for 7, 5, "pm".
	 */
	private void setTime(String hours, String mins, String ampm){
		String s = hours + ":" + mins + " " + ampm;
		if (DateFormat.is24HourFormat(mActivity)){
			s = Utilities.convert12To24(Integer.parseInt(hours), Integer.parseInt(mins), ampm);	
		}
		timeTextView.setText(s);
	}
}
