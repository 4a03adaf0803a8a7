/*
 * Lets the user choose which weekdays an alarm repeats on. Each day is kept as an "on"/"off"
 * string, and a tick image shows the "on" days. onCreateView wires one shared click listener to
 * the seven day rows and the back button. If the arguments carry a "monday" value, it loads all
 * seven flags from them and syncs the ticks through handleInitSetup. Tapping a row flips both its
 * tick and its string, and the back button packs the seven strings under the same lowercase day
 * keys into a Bundle for mActivity.popFragments.
 */
package com.elmebex.illumishine2.setalarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

public class SetRepeatFragment extends SetAlarmFragment{

	/**
	 * Day flags hold "on" or "off"; the "off" default is what the back button returns for any day
	 * that was neither loaded nor tapped.
	 */
	private String monday = "off";
	private String tuesday = "off";
	private String wednesday = "off";
	private String thursday = "off";
	private String friday = "off";
	private String saturday = "off";
	private String sunday = "off";
	
	private ImageView backButton;
	
	/**
	 * Rows are the tap targets; onClick tells them apart by reference comparison, so these fields
	 * must be assigned before any click can arrive.
	 */
	private RelativeLayout mondayRelativeLayout;
	private RelativeLayout tuesdayRelativeLayout;
	private RelativeLayout wednesdayRelativeLayout;
	private RelativeLayout thursdayRelativeLayout;
	private RelativeLayout fridayRelativeLayout;
	private RelativeLayout saturdayRelativeLayout;
	private RelativeLayout sundayRelativeLayout;
	
	/**
	 * Tick visibility doubles as state: onClick decides whether to switch a day on or off from its
	 * tick's current visibility, not from the day's string.
	 */
	private ImageView mondayTick;
	private ImageView tuesdayTick;
	private ImageView wednesdayTick;
	private ImageView thursdayTick;
	private ImageView fridayTick;
	private ImageView saturdayTick;
	private ImageView sundayTick;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so the container argument is not used.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.setrepeat_layout, null);
		backButton =(ImageView) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(clickListener);
		
		mondayRelativeLayout =(RelativeLayout) v.findViewById(R.id.monday_relativeLayout);
		tuesdayRelativeLayout =(RelativeLayout) v.findViewById(R.id.tuesday_relativeLayout);
		wednesdayRelativeLayout =(RelativeLayout) v.findViewById(R.id.wednesday_relativeLayout);
		thursdayRelativeLayout =(RelativeLayout) v.findViewById(R.id.thursday_relativeLayout);
		fridayRelativeLayout =(RelativeLayout) v.findViewById(R.id.friday_relativeLayout);
		saturdayRelativeLayout =(RelativeLayout) v.findViewById(R.id.saturday_relativeLayout);
		sundayRelativeLayout =(RelativeLayout) v.findViewById(R.id.sunday_relativeLayout);
		
		mondayRelativeLayout.setOnClickListener(clickListener);
		tuesdayRelativeLayout.setOnClickListener(clickListener);
		wednesdayRelativeLayout.setOnClickListener(clickListener);
		thursdayRelativeLayout.setOnClickListener(clickListener);
		fridayRelativeLayout.setOnClickListener(clickListener);
		saturdayRelativeLayout.setOnClickListener(clickListener);
		sundayRelativeLayout.setOnClickListener(clickListener);
		
		mondayTick = (ImageView) v.findViewById(R.id.monday_tick_imageView);
		tuesdayTick = (ImageView) v.findViewById(R.id.tuesday_tick_imageView);
		wednesdayTick = (ImageView) v.findViewById(R.id.wednesday_tick_imageView);
		thursdayTick = (ImageView) v.findViewById(R.id.thursday_tick_imageView);
		fridayTick = (ImageView) v.findViewById(R.id.friday_tick_imageView);
		saturdayTick = (ImageView) v.findViewById(R.id.saturday_tick_imageView);
		sundayTick = (ImageView) v.findViewById(R.id.sunday_tick_imageView);
		
		// Labels are set once from string resources and never touched again, so these stay local
		// variables.
		TextView mondayTextView = (TextView)v.findViewById(R.id.monday_textView);
		TextView tuesdayTextView = (TextView)v.findViewById(R.id.tuesday_textView);
		TextView wednesdayTextView = (TextView)v.findViewById(R.id.wednesday_textView);
		TextView thursdayTextView = (TextView)v.findViewById(R.id.thursday_textView);
		TextView fridayTextView = (TextView)v.findViewById(R.id.friday_textView);
		TextView saturdayTextView = (TextView)v.findViewById(R.id.saturday_textView);
		TextView sundayTextView = (TextView)v.findViewById(R.id.sunday_textView);
		
		mondayTextView.setText(getResources().getString(R.string.Monday));
		tuesdayTextView.setText(getResources().getString(R.string.Tuesday));
		wednesdayTextView.setText(getResources().getString(R.string.Wednesday));
		thursdayTextView.setText(getResources().getString(R.string.Thursday));
		fridayTextView.setText(getResources().getString(R.string.Friday));
		saturdayTextView.setText(getResources().getString(R.string.Saturday));
		sundayTextView.setText(getResources().getString(R.string.Sunday));
		
		// With no arguments, the call on args throws and the catch only prints it, leaving every
		// flag at its default.
		try {
			Bundle args = getArguments();
			// Only the "monday" key gates loading; once it is present, all seven keys are read and
			// nothing else is checked.
			if(args.getString("monday") != null){
				monday = args.getString("monday");
				tuesday = args.getString("tuesday");
				wednesday = args.getString("wednesday");
				thursday = args.getString("thursday");
				friday = args.getString("friday");
				saturday = args.getString("saturday");
				sunday = args.getString("sunday");
				// This must run after the tick views are looked up above, because it sets their
				// visibility.
				handleInitSetup();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return v;
	}
	
	/**
	 * Applies each loaded flag to its tick, one call per day, so the screen matches the arguments
	 * before any tap.
	 */
	private void handleInitSetup() {
		handleTick(mondayTick, monday);
		handleTick(tuesdayTick, tuesday);
		handleTick(wednesdayTick, wednesday);
		handleTick(thursdayTick, thursday);
		handleTick(fridayTick, friday);
		handleTick(saturdayTick, saturday);
		handleTick(sundayTick, sunday);
	}

	private void handleTick(ImageView imageView, String s) {
		// Only the exact string "on" shows the tick; "off" or any other value hides it, and
		// INVISIBLE keeps the row's layout space.
		if(s.equals("on"))
			imageView.setVisibility(View.VISIBLE);
		else
			imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * A single listener serves all eight views and branches on which one was clicked.
	 */
	View.OnClickListener clickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mondayRelativeLayout){
				// Example: a visible tick is hidden and the day set to "off"; a second tap shows
				// it again and sets "on".
				if(mondayTick.getVisibility() == View.VISIBLE){
					mondayTick.setVisibility(View.INVISIBLE);
					monday = "off";
				}
				else{
					mondayTick.setVisibility(View.VISIBLE);
					monday = "on";
				}
			}
			else if(v == tuesdayRelativeLayout){
				if(tuesdayTick.getVisibility() == View.VISIBLE){
					tuesdayTick.setVisibility(View.INVISIBLE);
					tuesday = "off";
				}
				else{
					tuesdayTick.setVisibility(View.VISIBLE);
					tuesday = "on";
				}
			}
			else if(v == wednesdayRelativeLayout){
				if(wednesdayTick.getVisibility() == View.VISIBLE){
					wednesdayTick.setVisibility(View.INVISIBLE);
					wednesday = "off";
				}
				else{
					wednesdayTick.setVisibility(View.VISIBLE);
					wednesday = "on";
				}
			}
			else if(v == thursdayRelativeLayout){
				if(thursdayTick.getVisibility() == View.VISIBLE){
					thursdayTick.setVisibility(View.INVISIBLE);
					thursday = "off";
				}
				else{
					thursdayTick.setVisibility(View.VISIBLE);
					thursday = "on";
				}
			}
			else if(v == fridayRelativeLayout){
				if(fridayTick.getVisibility() == View.VISIBLE){
					fridayTick.setVisibility(View.INVISIBLE);
					friday = "off";
				}
				else{
					fridayTick.setVisibility(View.VISIBLE);
					friday = "on";
				}
			}
			else if(v == saturdayRelativeLayout)
			{
				if(saturdayTick.getVisibility() == View.VISIBLE){
					saturdayTick.setVisibility(View.INVISIBLE);
					saturday = "off";
				}
				else{
					saturdayTick.setVisibility(View.VISIBLE);
					saturday = "on";
				}
			}
			else if(v == sundayRelativeLayout){
				if(sundayTick.getVisibility() == View.VISIBLE){
					sundayTick.setVisibility(View.INVISIBLE);
					sunday = "off";
				}
				else{
					sundayTick.setVisibility(View.VISIBLE);
					sunday = "on";
				}
			}
			else if(v == backButton){
				// The keys match the ones onCreateView reads, so a Bundle produced here has the
				// shape that loading expects.
				Bundle b = new Bundle();
				b.putString("monday", monday);
				b.putString("tuesday", tuesday);
				b.putString("wednesday", wednesday);
				b.putString("thursday", thursday);
				b.putString("friday", friday);
				b.putString("saturday", saturday);
				b.putString("sunday", sunday);
				mActivity.popFragments(b);
			}
		}
	};
}
