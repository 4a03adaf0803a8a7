/*
 * Draws a digital clock face as a compound view inflated from clock_layout, with four digit
 * images, am/pm and dot indicators, four top status icons and a light overlay whose transparency
 * follows brightness. setTime splits an hour and minute into four digits and picks the am/pm
 * indicator from the device's 12/24-hour setting. setHourDigit lets callers put any values in the
 * four slots, and a value outside 0–9 hides its slot. resetWidth takes a width and height so the
 * digit row can be inset once the view's size is known.
 */
package com.elmebex.illumishine2;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Clock extends RelativeLayout{
	

	/**
	 * Holds the four digit images; resetWidth replaces its layout params to inset it horizontally.
	 */
	private LinearLayout digitalValueLinearLayout;
	
	/**
	 * Clock ImageViews
	 */
	private ImageView lightClockImageView;
	
	/**
	 * Top Indicators
	 */
	private ImageView alarmImageView;
	private ImageView soundImageView;
	private ImageView snoozeImageView;
	private ImageView lightImageView;
	
	/**
	 * Hour Indicators
	 */
	private ImageView amImageView;
	private ImageView pmImageView;
	private ImageView dotImageView; 
	
	/**
	 * Hour digits
	 */
	private ImageView firstDigitImageView;
	private ImageView secondDigitImageView;
	private ImageView thirdDigitImageView;
	private ImageView fourthDigitImageView;
	
	/**
	 * Set only after init, so init must not call setTime, which reads it.
	 */
	private Context mContext;
	
	public Clock(Context context) {
		super(context);
		init(context);
		mContext = context;
	}

	public Clock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		mContext = context;
	}

	public Clock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		mContext = context;
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.clock_layout, this);
		
		lightClockImageView = (ImageView) findViewById(R.id.lightclock_imageView);
		digitalValueLinearLayout = (LinearLayout) findViewById(R.id.digitalValue_LinearLayout);
		
		alarmImageView = (ImageView) findViewById(R.id.alarmImageView);
		soundImageView = (ImageView) findViewById(R.id.soundImageView);
		snoozeImageView = (ImageView) findViewById(R.id.snoozeImageView);
		lightImageView = (ImageView) findViewById(R.id.lightImageView);
		
		amImageView = (ImageView) findViewById(R.id.amImageView);
		pmImageView = (ImageView) findViewById(R.id.pmImageView);
		dotImageView = (ImageView) findViewById(R.id.dotImageView);
		
		firstDigitImageView = (ImageView) findViewById(R.id.firstDigitImageView);
		secondDigitImageView = (ImageView) findViewById(R.id.secondDigitImageView);
		thirdDigitImageView = (ImageView) findViewById(R.id.thirdDigitImageView);
		fourthDigitImageView = (ImageView) findViewById(R.id.fourthDigitImageView);
		
	}
	
	/**
	 * Insets the digit row by half the excess of the longer side, which is the margin of a
	 * centered square with the shorter side, plus a fifth of the shorter side. Example: width 1000
	 * and height 600 give 600*0.2 + 400/2 = 320 on both left and right.
	 */
	public void resetWidth(float width, float height) {
		int margin;
		if(width> height) {
			margin = (int) (height * 0.2 + (width-height)/2);
		} else {
			margin = (int) (width * 0.2 + (height-width)/2);
		}
		
		// Fresh MATCH_PARENT params replace whatever the layout file set, with zero top and bottom
		// margins.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(margin, 0, margin, 0);
		digitalValueLinearLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * Passed straight to View.setAlpha, where 0 is fully transparent and 1 fully opaque.
	 */
	public void setLightIntensity(float alpha) {
		lightClockImageView.setAlpha(alpha);
	}
	
	public void setTopIndicators(boolean alarm, boolean sound, boolean snooze, boolean light) {
		setVisibilityOfIndicator(alarmImageView, alarm);
		setVisibilityOfIndicator(soundImageView, sound);
		setVisibilityOfIndicator(snoozeImageView, snooze);
		setVisibilityOfIndicator(lightImageView, light);
	}
	
	public void setHourIndicator(boolean am, boolean pm, boolean dot) {
		setVisibilityOfIndicator(amImageView, am);
		setVisibilityOfIndicator(pmImageView, pm);
		setVisibilityOfIndicator(dotImageView, dot);
	}
	
	/**
	 * Each argument goes to one slot in order; a value outside 0–9, such as -1, hides that slot
	 * instead of drawing a digit.
	 */
	public void setHourDigit(int number1, int number2, int number3, int number4) {
		setDigit(firstDigitImageView,number1);
		setDigit(secondDigitImageView,number2);
		setDigit(thirdDigitImageView,number3);
		setDigit(fourthDigitImageView,number4);
	}
	
	/**
	 * Digits are split after any 12-hour conversion, so the am/pm mapping below decides what the
	 * first two slots show.
	 */
	public void setTime(int hour, int min) {
		// take into account whether 12 or 24 hour format is selected in settings
		if (DateFormat.is24HourFormat(mContext)) {
			setHourIndicator(false,false,true);
		} else {
			boolean am = true;
			boolean pm = false;
			// 12-hour mapping: 0 becomes 12 am, 12 stays 12 pm, 13–23 drop 12 and show pm, and
			// 1–11 stay am.
			if (hour == 0) {
				hour = 12;
			} else if (hour == 12) {
				am = false;
				pm = true;
			} else if (hour > 12) {
				am = false;
				pm = true;
				hour = hour - 12;
			}
			setHourIndicator(am,pm,true);
		}
		
		// Leading zeros are drawn, not hidden: hour 9 and min 5 give 0, 9, 0, 5. An hour or minute
		// of 100 or more gives a first digit above 9, and that slot is hidden.
		int firstDigit = hour / 10;
		int secondDigit = hour - firstDigit * 10;
		int thirdDigit = min / 10;
		int fourthDigit = min - thirdDigit * 10;
		setDigit(firstDigitImageView,firstDigit);
		setDigit(secondDigitImageView,secondDigit);
		setDigit(thirdDigitImageView,thirdDigit);
		setDigit(fourthDigitImageView,fourthDigit);
	}
	
	private void setDigit(ImageView imageView, int number) {
		
		// Made visible first so a slot hidden by an earlier call reappears when a valid digit
		// arrives.
		imageView.setVisibility(ImageView.VISIBLE);
		
		switch (number) {
		case 0:
			imageView.setImageResource(R.drawable.clock_digit_0);
			break;
		case 1:
			imageView.setImageResource(R.drawable.clock_digit_1);
			break;
		case 2:
			imageView.setImageResource(R.drawable.clock_digit_2);
			break;
		case 3:
			imageView.setImageResource(R.drawable.clock_digit_3);
			break;
		case 4:
			imageView.setImageResource(R.drawable.clock_digit_4);
			break;
		case 5:
			imageView.setImageResource(R.drawable.clock_digit_5);
			break;
		case 6:
			imageView.setImageResource(R.drawable.clock_digit_6);
			break;
		case 7:
			imageView.setImageResource(R.drawable.clock_digit_7);
			break;
		case 8:
			imageView.setImageResource(R.drawable.clock_digit_8);
			break;
		case 9:
			imageView.setImageResource(R.drawable.clock_digit_9);
			break;
		default:
			// INVISIBLE keeps the slot's space, so the remaining digits do not shift position.
			imageView.setVisibility(ImageView.INVISIBLE);
			break;
		}

	}
	
	/**
	 * Uses INVISIBLE rather than GONE so hidden indicators keep their place in the layout.
	 */
	private void setVisibilityOfIndicator(ImageView imageView, boolean vis) {
		if (vis) {
			imageView.setVisibility(ImageView.VISIBLE);
		} else {
			imageView.setVisibility(ImageView.INVISIBLE);
		}
	}
	
}
