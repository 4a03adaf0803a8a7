/*
 * Edits one alarm profile by holding its time, sound number, light and snooze flags, label and
 * seven weekday flags as strings, showing them in the layout's indicator rows and passing them on.
 * onCreateView first draws the defaults, then replaces each group with values from the arguments
 * bundle where present and redraws that row. Tapping a row pushes an editor fragment for time,
 * sound, repeat days or label through the host activity, with the current values as its arguments.
 * The sound and label editors shown here hand their result to popFragments under the keys this
 * fragment reads. OK packs every value into an Intent for cancelActivity, and cancel calls
 * cancelActivity with no data.
 */
package com.elmebex.illumishine2.setalarm;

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

import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

public class SetAlarmFragment extends Fragment {
	private ImageView cancelButton;
	private TextView timeIndicateTextView;
	private TextView soundTypeTextView;
	private TextView repeatIndicateTextView;
	private TextView labelIndicateTextView;
	private RelativeLayout soundRelativeLayout;
	private RelativeLayout timeRelativeLayout;
	private RelativeLayout repeatRelativeLayout;
	private RelativeLayout labelRelativeLayout;
	private ImageView okButton;
	/**
	 * Sound number as a string, "1" to "6"; setCurrentSoundText leaves the row text unchanged for
	 * any other value.
	 */
	private String mCurrentSound="1";
	private ToggleButton lightSwitch;
	private ToggleButton snoozeSwitch;
	
	/**
	 * Set in onCreate and left public so the editor subclasses can reach the host activity through
	 * it.
	 */
	public SetAlarmBaseActivity mActivity;
	/**
	 * Each weekday flag is "on" or "off", read by setCurrentRepeatText and sent under the
	 * lower-case day name.
	 */
	private String mMonday="off";
	private String mTuesday="off";
	private String mWednesday="off";
	private String mThursday="off";
	private String mFriday="off";
	private String mSaturday="off";
	private String mSunday="off";
	private String mLabel="Alarm Profile";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the hosting activity is not a
		// SetAlarmBaseActivity.
		mActivity=(SetAlarmBaseActivity)this.getActivity();
	}
	/**
	 * Hours and minutes are kept as digit strings because setCurrentTime parses them with
	 * Integer.parseInt when the device uses 24-hour format; ampm is paired with them.
	 */
	private String hours= "12";
	private String mins= "00";
	private String ampm = "am";
	/**
	 * These mirror the toggle states and are only changed by the two checked-change listeners and
	 * by the arguments read in onCreateView.
	 */
	private String lightOn="off";
	private String snoozeOn="off";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a new inflater and a null parent, so the supplied inflater and container
		// are not used.
		LayoutInflater infla=LayoutInflater.from(getActivity());
		View v = infla.inflate(R.layout.setalarm_layout,null);
		cancelButton = (ImageView) v.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(clickListener);
		okButton = (ImageView) v.findViewById(R.id.okButton);
		okButton.setOnClickListener(clickListener);
		timeIndicateTextView = (TextView) v.findViewById(R.id.time_indicate_textView);
		soundTypeTextView = (TextView) v.findViewById(R.id.soundType_textView);
		repeatIndicateTextView = (TextView) v.findViewById(R.id.repeat_indicate_textView);
		labelIndicateTextView = (TextView) v.findViewById(R.id.label_indicate_textView);
		
		soundRelativeLayout = (RelativeLayout) v.findViewById(R.id.sound_relativeLayout);
		soundRelativeLayout.setOnClickListener(clickListener);
		timeRelativeLayout = (RelativeLayout) v.findViewById(R.id.time_relativeLayout);
		timeRelativeLayout.setOnClickListener(clickListener);
		repeatRelativeLayout = (RelativeLayout) v.findViewById(R.id.repeat_relativeLayout);
		repeatRelativeLayout.setOnClickListener(clickListener);
		
		lightSwitch = (ToggleButton) v.findViewById(R.id.light_toggleButton);
		snoozeSwitch = (ToggleButton) v.findViewById(R.id.snooze_toggleButton);
		
		labelRelativeLayout = (RelativeLayout) v.findViewById(R.id.label_relativeLayout);
		labelRelativeLayout.setOnClickListener(clickListener);
		// Listeners are attached before the argument values call setChecked, so a restored state
		// that changes a switch also runs its listener.
		setUpToggleButton(lightSwitch);
		setUpToggleButton(snoozeSwitch);
		// Draws the defaults first, so every row has text even when no arguments arrive.
		setCurrentSoundText();
		setCurrentRepeatText();
		setCurrentTime();

		labelIndicateTextView.setText(mLabel);
		
		Bundle b;
		// Only this block checks for a null bundle; in the blocks below, a null bundle throws
		// NullPointerException, which is caught and printed and leaves the defaults in place.
		if(getArguments()!= null){
		try{
			b=getArguments();
			if(b.getString("profileTitle")!= null){
				mLabel = b.getString("profileTitle");
				labelIndicateTextView.setText(mLabel);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
		
		try{
			b=getArguments();
			if(b.getString("soundType")!= null){
				mCurrentSound = b.getString("soundType");
				setCurrentSoundText();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//light on or not
		try{
			b=getArguments();
			if(b.getString("LightOn")!= null){
				// Any stored value other than "on" shows the switch unchecked.
				lightOn = b.getString("LightOn");
				
				if(lightOn.equals("on")){
					lightSwitch.setChecked(true);
				}else{
					lightSwitch.setChecked(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		//snooze on or not
		try{
			b=getArguments();
			if(b.getString("snoozeOn")!= null){
				snoozeOn = b.getString("snoozeOn");
				
				if(snoozeOn.equals("on")){
					snoozeSwitch.setChecked(true);
				}else{
					snoozeSwitch.setChecked(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		//check repeat infos
		try{
			b=getArguments();
			// Only "monday" is checked, so all seven days are read together whenever it is
			// present.
			if(b.getString("monday")!= null){
				mMonday = b.getString("monday");
				mTuesday = b.getString("tuesday");
				mWednesday = b.getString("wednesday");
				mThursday = b.getString("thursday");
				mFriday = b.getString("friday");
				mSaturday = b.getString("saturday");
				mSunday = b.getString("sunday");
				setCurrentRepeatText();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//check time info
		try{
			b=getArguments();
			if(b.getString("hours")!= null){
				hours = b.getString("hours");
				// The minutes key is "minds". It must stay identical to the key used by the OK
				// intent and the time row's bundle.
				mins = b.getString("minds");
				ampm= b.getString("ampm");
				setCurrentTime();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return v;
	}
	/**
	 * Loads the font from assets on each call, then chooses the listener by comparing object
	 * identity with the two switch fields, so the fields must be assigned before this runs.
	 */
	private void setUpToggleButton(ToggleButton tb){
		Typeface tf=Typeface.createFromAsset(tb.getContext().getAssets(), "handel_gothic_os.ttf");
		tb.setTypeface(tf);
		if(tb == lightSwitch){
			tb.setOnCheckedChangeListener(lightSwitchListener);
		}else if (tb == snoozeSwitch){
			tb.setOnCheckedChangeListener(snoozeSwitchListener);
		}
	}
	/**
	 * Handles every clickable view in this layout and picks the branch by comparing identity with
	 * the stored view fields.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v== cancelButton){
				mActivity.cancelActivity();
			}else if (v==okButton){
				// These keys are the same ones onCreateView reads from its arguments, so the
				// caller can feed the result back to reopen the profile.
				Intent intent= new Intent();
				
				intent.putExtra("hours", hours );
				intent.putExtra("minds",mins);
				intent.putExtra("ampm", ampm);
				intent.putExtra("soundType", mCurrentSound);
				intent.putExtra("LightOn", lightOn);
				intent.putExtra("profileTitle", mLabel);
				intent.putExtra("snoozeOn", snoozeOn);
				
				intent.putExtra("monday",mMonday);
				intent.putExtra("tuesday",mTuesday );
				intent.putExtra("wednesday", mWednesday);
				intent.putExtra("thursday",mThursday);
				intent.putExtra("friday", mFriday);
				intent.putExtra("saturday", mSaturday);
				intent.putExtra("sunday", mSunday);
				
				mActivity.cancelActivity(intent);
			}else if (v==timeRelativeLayout){
				SetTimeFragment childFragment = new SetTimeFragment();
				Bundle b= new Bundle();
				
				b.putString("hours", hours);
				b.putString("minds", mins);
				b.putString("ampm", ampm);
				
				childFragment.setArguments(b);
				// Each editor is pushed under the same "set_alarm_identifier" tag with both flags
				// true; the editor returns its value by popping itself.
				mActivity.pushFragments("set_alarm_identifier", childFragment, true, true);
			}else if (v==soundRelativeLayout){
				SetAlarmSoundFragment fragment = new SetAlarmSoundFragment();
				Bundle b = new Bundle();
				b.putString("soundType", mCurrentSound);
				fragment.setArguments(b);
				
				mActivity.pushFragments("set_alarm_identifier", fragment, true, true);
			}else if (v== repeatRelativeLayout){
				Bundle b = new Bundle();
				b.putString("monday",mMonday);
				b.putString("tuesday",mTuesday);
				b.putString("wednesday",mWednesday);
				b.putString("thursday",mThursday);
				b.putString("friday",mFriday);
				b.putString("saturday",mSaturday);
				b.putString("sunday",mSunday);
				SetRepeatFragment fragment = new SetRepeatFragment();
				fragment.setArguments(b);
				mActivity.pushFragments("set_alarm_identifier",fragment,true,true);
			}else if ( v== labelRelativeLayout){
				Bundle b = new Bundle();
				// The label is taken from the text view rather than mLabel; both are set together
				// whenever the label changes here.
				b.putString("profileTitle", labelIndicateTextView.getText().toString());
				SetLabelFragment fragment = new SetLabelFragment();
				fragment.setArguments(b);
				mActivity.pushFragments("set_alarm_identifier", fragment, true, true);
			}
		}
		
	};
	/**
	 * Maps the number to a prefixed name, for example "4" shows "4. " followed by the Ocean_Waves
	 * string.
	 */
	private void setCurrentSoundText(){
		if(mCurrentSound.equals("1")){
			soundTypeTextView.setText("1. "+getResources().getString(R.string.Renew));
		}else if(mCurrentSound.equals("2")){
			soundTypeTextView.setText("2. "+getResources().getString(R.string.Relax));
		}else if(mCurrentSound.equals("3")){
			soundTypeTextView.setText("3. "+getResources().getString(R.string.Bird_Song));
		}else if(mCurrentSound.equals("4")){
			soundTypeTextView.setText("4. "+getResources().getString(R.string.Ocean_Waves));
		}else if(mCurrentSound.equals("5")){
			soundTypeTextView.setText("5. "+getResources().getString(R.string.Raindrops));
		}else if(mCurrentSound.equals("6")){
			soundTypeTextView.setText("6. "+getResources().getString(R.string.Beep));
		}
		
	}
	
	CompoundButton.OnCheckedChangeListener lightSwitchListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			if(buttonView== lightSwitch ){
				if(isChecked){
					lightOn="on";
				}else{
					
					lightOn="off";
				}
			}
		}
		
	};
	CompoundButton.OnCheckedChangeListener snoozeSwitchListener =new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(buttonView== snoozeSwitch ){
				if(isChecked){
					snoozeOn="on";
				}else{
					
					snoozeOn="off";
				}
			}
		}
		
	};
	/**
	 * All seven "on" shows Every_day, and all seven "off" shows Once. Otherwise the short names of
	 * the "on" days are joined, for example Monday and Wednesday give "Mo We " with a trailing
	 * space; Sunday, the last day, gets none.
	 */
	private void setCurrentRepeatText(){
		if(mMonday.equals("on")&&mTuesday.equals("on")&&mWednesday.equals("on")&&mThursday.equals("on")&&mFriday.equals("on")&&mSaturday.equals("on")&&mSunday.equals("on")){
			repeatIndicateTextView.setText(getResources().getString(R.string.Every_day));
		}else if(mMonday.equals("off")&&mTuesday.equals("off")&&mWednesday.equals("off")&&mThursday.equals("off")&&mFriday.equals("off")&&mSaturday.equals("off")&&mSunday.equals("off")){
			repeatIndicateTextView.setText(getResources().getString(R.string.Once));
		}else{
			String repeatText="";
			
			if(mMonday.equals("on")){
				repeatText+=getResources().getString(R.string.Mo)+" ";
			}
			if(mTuesday.equals("on")){
				repeatText+=getResources().getString(R.string.Tu)+" ";
			}
			if(mWednesday.equals("on")){
				repeatText+=getResources().getString(R.string.We)+" ";
			}
			if(mThursday.equals("on")){
				repeatText+=getResources().getString(R.string.Th)+" ";
			}
			if(mFriday.equals("on")){
				repeatText+=getResources().getString(R.string.Fr)+" ";
			}
			if(mSaturday.equals("on")){
				repeatText+=getResources().getString(R.string.Sa)+" ";
			}
			if(mSunday.equals("on")){
				repeatText+=getResources().getString(R.string.Su);
			}
			repeatIndicateTextView.setText(repeatText);
			
		}
	}
	
	/**
	 * In 12-hour mode, hours "7", mins "05" and ampm "pm" show "7:05 pm". In 24-hour mode the
	 * parsed numbers go to Utilities.convert12To24 instead, so non-digit hours or minutes throw
	 * NumberFormatException.
	 */
	private void setCurrentTime(){
		String mTimeToShow = hours+":"+mins+" "+ampm;
		if(DateFormat.is24HourFormat(mActivity)){
			mTimeToShow=Utilities.convert12To24(Integer.parseInt(hours), Integer.parseInt(mins), ampm);
		}
		timeIndicateTextView.setText(mTimeToShow);
	}
}
