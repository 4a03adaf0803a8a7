/*
 * Shows one saved alarm as a compound view inflated from alarmprofile_layout, and keeps every
 * setting as a public string that callers may read or assign directly. Each setter writes its
 * string field and refreshes the matching child view together. loadData pushes fields that were
 * assigned directly back into the views. Weekday flags are stored but never drawn: isOnce reads
 * them, and getHour turns the 12-hour fields into a 24-hour number.
 */
package com.elmebex.illumishine2;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class AlarmProfile extends RelativeLayout {

	private CustomTextView timeTextView;
	private CustomTextView soundTypeTextView;
	private TextView titleTextView;
	private ImageView lightImageView;
	public ToggleButton toggleButton;
	/**
	 * Assigned only after init returns, so nothing called from init may use it; setTime needs it
	 * for the 24-hour check.
	 */
	private Context mContext;
	
	/**
	 * Time is held as 12-hour text plus an "am"/"pm" marker; setTime and getHour parse hours and
	 * mins with Integer.parseInt, so both must hold decimal digits or a NumberFormatException
	 * follows.
	 */
	public String hours = "12";
	public String mins = "00";
	public String ampm = "am";
	public String soundType = "1";
	/**
	 * Only the exact text "on" counts as on; setLight treats every other value as off.
	 */
	public String lightOn = "off"; 
	public String snoozeOn = "off"; 

	public String profileTitle;
	
	/**
	 * Each day holds "on" or "off"; setWeekdays is the only setter, and it changes no view.
	 */
	public String monday = "off";
	public String tuesday = "off";
	public String wednesday = "off";
	public String thursday = "off";
	public String friday = "off";
	public String saturday = "off";
	public String sunday = "off";
	
	public AlarmProfile(Context context) {
		super(context);
		init(context);
		mContext = context;
	}

	public AlarmProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		mContext = context;
	}

	public AlarmProfile(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		mContext = context;
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.alarmprofile_layout, this);
		
		timeTextView = (CustomTextView) findViewById(R.id.timeTextView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		lightImageView = (ImageView) findViewById(R.id.lightIcon_ImageView);
		soundTypeTextView = (CustomTextView) findViewById(R.id.soundType_TextView);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		
	}
	
	public void setTime(String hour, String minute, String amORpm) {
		hours = hour;
		mins = minute;
		ampm = amORpm;
		
		// take into account whether 12 or 24 hour format is selected in settings
		String time = hour +":" + minute + ampm;
		if (DateFormat.is24HourFormat(mContext)) {
			time = Utilities.convert12To24(Integer.parseInt(hours), Integer.parseInt(mins), ampm);
		}
		
		timeTextView.setText(time);
		
	}
	
	public void setSoundType(String type) {
		soundType = type;
		soundTypeTextView.setText(type);
	}
	
	public void setLight(String on) {
		lightOn = on;
		// Any value other than exactly "on", including "On", shows the off icon; a null value
		// throws here after the field has already been set.
		if (on.equals("on")) {
			lightImageView.setImageResource(R.drawable.icon_light_on);
		} else {
			lightImageView.setImageResource(R.drawable.icon_light_off);
		}
	}
	
	public void setSnooze(String on) {
		snoozeOn = on;
	}
	
	public void setTitle(String title) {
		profileTitle = title;
		titleTextView.setText(title);
	}
	
	public void setWeekdays(String _monday, String _tuesday, String _wednesday,
            String _thursday, String _friday, String _saturday,
            String _sunday) {
		
		monday = _monday;
		tuesday = _tuesday;
		wednesday = _wednesday;
		thursday = _thursday;
		friday = _friday;
		saturday = _saturday;
		sunday = _sunday;
		
    }
	
	/**
	 * Leaves the weekday flags untouched, so set them separately through setWeekdays.
	 */
	public void setAll(String hour, String minute, String ampm, String soundType, 
			String Light, String title, String Snooze) {
		setTime(hour,minute,ampm);
		setSoundType(soundType);
		setLight(Light);
		setTitle(title);
		setSnooze(Snooze);
	}
	
	/**
	 * Re-applies the current field values through the setters so the views match fields that
	 * callers assigned directly.
	 */
	public void loadData() {
		setTime(hours,mins,ampm);
		setSoundType(soundType);
		setLight(lightOn);
		setTitle(profileTitle);
		setSnooze(snoozeOn);
	}
	
	/**
	 * True when no weekday is "on", meaning no repeat day is set; any value other than "on" counts
	 * as off.
	 */
	public boolean isOnce() {
		if (monday.equals("on") || 
				tuesday.equals("on") ||
				wednesday.equals("on") ||
				thursday.equals("on") ||
				friday.equals("on") ||
				saturday.equals("on") ||
				sunday.equals("on") 
		) {
			return false;
		} else {
			return true;
		}
	}
	
	public int getHour() {
		
		// Maps 12-hour to 24-hour: "12" am gives 0, "12" pm stays 12, "7" pm gives 19, "7" am
		// stays 7; any ampm other than "am" is treated as pm.
		int hour = Integer.parseInt(hours);
		if (ampm.equals("am")) {
			if (hour == 12) {
				hour = 0;
			}
		} else {
			if (hour != 12) {
				hour+=12;
			}
		}
		
		return hour;
	}
}
