/*
 * Shows the main unit's alarm and five alarm profile rows, lets the user edit and switch each
 * profile, and refuses to switch one on when it clashes with another alarm. All state lives in
 * string preferences reached through mActivity: the group "profile_device" for the main unit and
 * "profile1" to "profile5" for the rows, with flags stored as "on" or "off". onResume calls
 * reloadData, which fills each row from its group and draws the main unit summary. A tap on a row
 * stores it in currentProfile and opens the edit screen, and onActivityResult writes the returned
 * values back into that row, runs handlesSwitch and saves them. handlesSwitch, also reached from a
 * pressed toggle, checks for clashes with validateAlarmSettingsWithHour and passes a bundle with
 * 24-hour hours to mActivity.setAlarmProfileAtIndex.
 */
package com.elmebex.illumishine2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class WakeUpFragment extends BaseFragment {
    private TextView timeTextView;
    private TextView soundTypeTextView;
    /**
     * The five rows are matched by reference in handlesSwitch, switchListener and savePref to the
     * preference groups "profile1" to "profile5". validateAlarmSettingsWithHour receives them in
     * this order as an array indexed from 0.
     */
    public AlarmProfile profile1;
    public AlarmProfile profile2;
    public AlarmProfile profile3;
    public AlarmProfile profile4;
    public AlarmProfile profile5;
    private ImageView lightImageView;
    private ImageView onOffImageView;
    private ImageView infoButton;
    /**
     * Row that was tapped last. clickListener sets it before the edit screen opens, and
     * onActivityResult writes the returned settings into it, so it stays null until the first row
     * tap.
     */
    private AlarmProfile currentProfile;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("WakeUpFragment","onCreateView");
    
        LayoutInflater li = LayoutInflater.from(getActivity()); 
        // The layout is inflated without a parent, so the container argument is not used here and
        // the fragment framework attaches the returned view.
        View v = li.inflate(R.layout.wakeup_layout, null);
        
        infoButton = (ImageView) v.findViewById(R.id.infoButton);
        // One clickListener serves the info button and all five rows and tells them apart by
        // reference.
        infoButton.setOnClickListener(clickListener);
        
        timeTextView = (TextView) v.findViewById(R.id.timeTextView);
        lightImageView = (ImageView) v.findViewById(R.id.lightIcon_ImageView);
        soundTypeTextView = (TextView) v.findViewById(R.id.soundType_TextView);
        onOffImageView = (ImageView) v.findViewById(R.id.onOff_ImageView);
        
        profile1 = (AlarmProfile) v.findViewById(R.id.profile1);
        profile2 = (AlarmProfile) v.findViewById(R.id.profile2);
        profile3 = (AlarmProfile) v.findViewById(R.id.profile3);
        profile4 = (AlarmProfile) v.findViewById(R.id.profile4);
        profile5 = (AlarmProfile) v.findViewById(R.id.profile5);

        profile1.setOnClickListener(clickListener);
        profile2.setOnClickListener(clickListener);
        profile3.setOnClickListener(clickListener);
        profile4.setOnClickListener(clickListener);
        profile5.setOnClickListener(clickListener);


        // The stored "togglebutton" state is read here, but setUpToggleButton only logs it. The
        // checked state the user sees comes from setupProfile and onResume.
        setUpToggleButton(profile1.toggleButton,stringToBoolean(mActivity.getStringPref("profile1", "togglebutton")));
        setUpToggleButton(profile2.toggleButton,stringToBoolean(mActivity.getStringPref("profile2", "togglebutton")));
        setUpToggleButton(profile3.toggleButton,stringToBoolean(mActivity.getStringPref("profile3", "togglebutton")));
        setUpToggleButton(profile4.toggleButton,stringToBoolean(mActivity.getStringPref("profile4", "togglebutton")));
        setUpToggleButton(profile5.toggleButton,stringToBoolean(mActivity.getStringPref("profile5", "togglebutton")));
        
        
        return v;
    }
    
    public void reloadData(){
        // Each row is refreshed from its own preference group. The localized name is the title
        // used when the group has no "profileTitle".
        setupProfile(profile1, "profile1", getResources().getString(R.string.Alarm_Profile_1));
        setupProfile(profile2, "profile2", getResources().getString(R.string.Alarm_Profile_2));
        setupProfile(profile3, "profile3", getResources().getString(R.string.Alarm_Profile_3));
        setupProfile(profile4, "profile4", getResources().getString(R.string.Alarm_Profile_4));
        setupProfile(profile5, "profile5", getResources().getString(R.string.Alarm_Profile_5));
        
        // The "profile_device" group describes the main unit's own alarm. Minutes are stored under
        // the key "minds" here, as in every other group.
        String hours = mActivity.getStringPref("profile_device", "hours");
        String mins = mActivity.getStringPref("profile_device", "minds");
        String ampm = mActivity.getStringPref("profile_device", "ampm");
        
        // If any of the three parts is missing, all three fall back together, so the display reads
        // 12:00am and never mixes stored and default parts.
        if(hours == null || mins == null || ampm == null){
            hours = "12";
            mins = "00";
            ampm = "am";
        }
        // Example: hours "7", mins "05" and ampm "pm" give "7:05pm". When the system uses 24-hour
        // time, the text is replaced by what Utilities.convert12To24 returns for 7, 5 and "pm", so
        // hours and mins must then parse as integers.
        String timeText = hours + ":" + mins + ampm;
        if(DateFormat.is24HourFormat(mActivity)){
            timeText = Utilities.convert12To24(Integer.parseInt(hours), Integer.parseInt(mins), ampm); 
        }
        
        // Any exception while setting the text is caught and dropped, so the icon and sound
        // updates below still run.
        try{
        	timeTextView.setText(timeText); 
        }catch(Exception e){
        	
        }
        
        
        String lightOn = mActivity.getStringPref("profile_device", "LightOn");
        // Only the exact value "on" counts as lit. A missing value shows the off icon.
        if (stringToBoolean(lightOn)) {
        	lightImageView.setImageResource(R.drawable.icon_light_on_white);
        }else{
            lightImageView.setImageResource(R.drawable.icon_light_off);
        }
        String soundType = mActivity.getStringPref("profile_device", "soundType");
        soundTypeTextView.setText(soundType);
        String alarmOn = mActivity.getStringPref("profile_device", "togglebutton");
        if (stringToBoolean(alarmOn)) {
            onOffImageView.setImageResource(R.drawable.icon_alarm_on_white);
        }else{
            onOffImageView.setImageResource(R.drawable.main_alarm_off);
        }
    }

    private void handlesSwitch(AlarmProfile profile,boolean isSwitchOn){
        Log.d("handlesSwitch","handlesSwitch");
        // The index counts from 1 for setAlarmProfileAtIndex. The clash check is given index minus
        // one because its array starts at 0.
        int handlesSwitchAtIndex = 0;
        String profileString = "profile1";
        if(profile == profile1){
            handlesSwitchAtIndex = 1;
            profileString = "profile1";
        }else if (profile == profile2){
            handlesSwitchAtIndex = 2;
            profileString = "profile2";
        }else if (profile == profile3){
            handlesSwitchAtIndex = 3;
            profileString = "profile3";
        }else if (profile == profile4){
            handlesSwitchAtIndex = 4;
            profileString = "profile4";
        }else if (profile == profile5){
            handlesSwitchAtIndex = 5;
            profileString = "profile5";
        }
        Log.d("handlesSwitch","handlesSwitchAtIndex" + handlesSwitchAtIndex);
        
        // Turning on must first pass the clash check. On a clash the button is unchecked, the
        // conflict screen is opened and "off" is stored, so the preference matches the button.
        if(isSwitchOn){
            AlarmProfile[] ap = new AlarmProfile[]{profile1,profile2,profile3,profile4,profile5};
            if(validateAlarmSettingsWithHour(handlesSwitchAtIndex - 1, ap)){
                Bundle b = setupBundle(profile);
                mActivity.setAlarmProfileAtIndex(handlesSwitchAtIndex, b,isSwitchOn);
                mActivity.putStringPref(profileString, "togglebutton", "on");
            }else{
                profile.toggleButton.setChecked(false);
                mActivity.presentAlarmConflictActivty();
                mActivity.putStringPref(profileString, "togglebutton", "off");
            }

        }else{
            // Turning off skips the check but still passes a full bundle to
            // setAlarmProfileAtIndex, with false as the switch state.
            Bundle b = setupBundle(profile);
            mActivity.setAlarmProfileAtIndex(handlesSwitchAtIndex, b,isSwitchOn);
            mActivity.putStringPref(profileString, "togglebutton", "off");
        }

    }
    
    /**
     * Builds the bundle for setAlarmProfileAtIndex from the row's fields. Weekday and option
     * values are copied as stored and minutes go under "minds". ampm is left out because the hours
     * are converted to 24-hour form.
     */
    private Bundle setupBundle(AlarmProfile profile){
        Bundle b = new Bundle();
        b.putString("sunday", profile.sunday);
        b.putString("monday", profile.monday);
        b.putString("tuesday", profile.tuesday);
        b.putString("wednesday", profile.wednesday);
        b.putString("thursday", profile.thursday);
        b.putString("friday", profile.friday);
        b.putString("saturday", profile.saturday);
        b.putString("LightOn", profile.lightOn);
        b.putString("snoozeOn", profile.snoozeOn);
        b.putString("soundType", profile.soundType);
        b.putString("minds", profile.mins);
        
        // Conversion: 12am becomes "0", 12pm stays "12", other pm hours gain 12 (7pm gives "19"),
        // and other am hours keep their text. ampm and hours must be non-null here, and a pm hour
        // other than 12 must be numeric.
        String hours = "";
        if(profile.ampm.equals("am")){
            if(profile.hours.equals("12")){
                hours = "0";
            }else{
                hours = profile.hours;
            }
            
        }else{
            if(profile.hours.equals("12")){
                hours = "12";
            }else{
                hours = Integer.toString(Integer.parseInt(profile.hours) + 12 );
                
            }
        }
        
        b.putString("hours", hours);
        
        return b;
    }
    
    
    /**
     * Applies the asset font and the shared listener. isSwitchOn only chooses the log message, and
     * the button always starts unchecked.
     */
    private void setUpToggleButton(ToggleButton tb,boolean isSwitchOn){
        if(isSwitchOn){
            Log.d("Checking","YES");
        }else{
            Log.d("Checking","NO");
        }
        
        Typeface tf = Typeface.createFromAsset(tb.getContext().getAssets(),"handel_gothic_os.ttf");
        tb.setTypeface(tf);
        // The button is unchecked before the listener is attached, so this change never reaches
        // switchListener.
        tb.setChecked(false);
        tb.setOnCheckedChangeListener(switchListener);
        
    }
    
    /**
     * Shared by all five toggle buttons. It maps the changed button back to its row by reference
     * and calls handlesSwitch with the new state.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            
            Log.d("WakeUpFragment","onCheckedChanged");
            // Only changes made while the button reports being pressed are handled. Changes from
            // setChecked outside a touch, as in setupProfile and onResume, do not reach
            // handlesSwitch, so they neither schedule nor cancel an alarm.
            if(buttonView.isPressed()){
                if(buttonView == profile1.toggleButton){
                    handlesSwitch(profile1,isChecked);
                }else if(buttonView == profile2.toggleButton){
                    handlesSwitch(profile2,isChecked);
                }else if(buttonView == profile3.toggleButton){
                    handlesSwitch(profile3,isChecked);
                }else if(buttonView == profile4.toggleButton){
                    handlesSwitch(profile4,isChecked);
                }else if(buttonView == profile5.toggleButton){
                    handlesSwitch(profile5,isChecked);
                }
            }
            
            
            
        }
        
    };
    
       
    /**
     * Copies each stored value into the row only when it is present, so a missing key keeps
     * whatever the row already held. Only the title falls back, to profileName.
     */
    private void setupProfile(AlarmProfile profile,String prefstring,String profileName){
        String temp = null;

        temp = mActivity.getStringPref(prefstring, "hours");
        if(temp != null){ 
            profile.hours = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "minds");
        if(temp != null){
            profile.mins = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "ampm");
        if(temp!= null){
            profile.ampm = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "sunday");
        if(temp!=null){
            profile.sunday = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "monday");
        if(temp!=null){
            profile.monday = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "tuesday");
        if(temp!= null){
            profile.tuesday = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "wednesday");
        if(temp!= null){
            profile.wednesday = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "thursday");
        if(temp!= null){
            profile.thursday = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "friday");
        if(temp!= null){
            profile.friday = temp;
        }
        
        
        temp = mActivity.getStringPref(prefstring, "saturday");
        if(temp!= null){
            profile.saturday = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "snoozeOn");
        if(temp!= null){
            profile.snoozeOn = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "LightOn");
        if(temp!= null){
            profile.lightOn = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "soundType");
        if(temp!= null){
            profile.soundType = temp;
        }
        
        temp = mActivity.getStringPref(prefstring, "profileTitle");
        if(temp!= null){
            profile.profileTitle = temp;
        }else{
            profile.profileTitle = profileName;
        }
        // Any stored value other than "off" checks the button, while stringToBoolean accepts only
        // "on". With nothing stored, the button keeps its current state.
        temp = mActivity.getStringPref(prefstring, "togglebutton");
        if(temp!= null){
            if(temp.equals("off")){
                profile.toggleButton.setChecked(false);
            }else{
                profile.toggleButton.setChecked(true);
            }
        }


        // loadData runs last, after every field and the toggle have been set.
        profile.loadData();
        
    }
    
    /**
     * Shared by the info button and the five rows. Any view other than infoButton is cast to
     * AlarmProfile, so only those six views may use this listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v == infoButton){
                mActivity.presentInfomationActivity();
            }else{
                // Remembered for onActivityResult, which applies the edited values to this same
                // row. The weekdays are passed from monday to sunday.
                currentProfile = (AlarmProfile)v;
                mActivity.presentSetAlarmActivity(currentProfile.hours, 
                        currentProfile.mins, 
                        currentProfile.ampm, 
                        currentProfile.soundType, 
                        currentProfile.lightOn,
                        currentProfile.profileTitle, 
                        currentProfile.snoozeOn, 
                        currentProfile.monday, 
                        currentProfile.tuesday, 
                        currentProfile.wednesday, 
                        currentProfile.thursday, 
                        currentProfile.friday, 
                        currentProfile.saturday, 
                        currentProfile.sunday);
            }
        }
        
    };

    /**
     * Stores the returned extras under the row's group: fourteen keys, seven settings and seven
     * weekdays. "togglebutton" is not written here because handlesSwitch writes it. If profile
     * matches no row, prefString stays null.
     */
    private void savePref(AlarmProfile profile,Bundle b){
        String prefString = null;
        if(profile == profile1){
            prefString="profile1";
        }else if(profile == profile2){
            prefString="profile2";
        }else if(profile == profile3){
            prefString="profile3";
        }else if(profile == profile4){
            prefString="profile4";
        }else if(profile == profile5){
            prefString="profile5";
        }
        
        mActivity.putStringPref(prefString, "hours", b.getString("hours"));
        mActivity.putStringPref(prefString, "minds", b.getString("minds"));
        mActivity.putStringPref(prefString, "ampm", b.getString("ampm"));
        mActivity.putStringPref(prefString, "soundType", b.getString("soundType"));
        mActivity.putStringPref(prefString, "LightOn", b.getString("LightOn"));
        mActivity.putStringPref(prefString, "profileTitle", b.getString("profileTitle"));
        mActivity.putStringPref(prefString, "snoozeOn", b.getString("snoozeOn"));
        
        mActivity.putStringPref(prefString, "monday", b.getString("monday"));
        mActivity.putStringPref(prefString, "tuesday", b.getString("tuesday"));
        mActivity.putStringPref(prefString, "wednesday", b.getString("wednesday"));
        mActivity.putStringPref(prefString, "thursday", b.getString("thursday"));
        mActivity.putStringPref(prefString, "friday", b.getString("friday"));
        mActivity.putStringPref(prefString, "saturday", b.getString("saturday"));
        mActivity.putStringPref(prefString, "sunday", b.getString("sunday"));
        

    }
    
    /**
     * reloadData runs before super.onResume, and the stored toggle states are then applied again
     * to all five rows.
     */
    @Override  
    public void onResume() {
        Log.d("WakeUpFragment","onResume");
        reloadData();
        super.onResume();
        String temp = null;
        // The same rule as in setupProfile applies, where anything but "off" checks the button.
        // This repeats the toggle step that reloadData already ran through setupProfile.
        temp = mActivity.getStringPref("profile1", "togglebutton");
        if(temp != null){
            if(temp.equals("off")){
                profile1.toggleButton.setChecked(false);
            }else{
                profile1.toggleButton.setChecked(true);
            }
        }
        
        temp = mActivity.getStringPref("profile2", "togglebutton");
        if(temp != null){
            if(temp.equals("off")){
                profile2.toggleButton.setChecked(false);
            }else{
                profile2.toggleButton.setChecked(true);
            }
        }
        
        temp = mActivity.getStringPref("profile3", "togglebutton");
        if(temp != null){
            if(temp.equals("off")){
                profile3.toggleButton.setChecked(false);
            }else{
                profile3.toggleButton.setChecked(true);
            }
        }
        
        temp = mActivity.getStringPref("profile4", "togglebutton");
        if(temp != null){
            if(temp.equals("off")){
                profile4.toggleButton.setChecked(false);
            }else{
                profile4.toggleButton.setChecked(true);
            }
        }
        
        temp = mActivity.getStringPref("profile5", "togglebutton");
        if(temp != null){
            if(temp.equals("off")){
                profile5.toggleButton.setChecked(false);
            }else{
                profile5.toggleButton.setChecked(true);
            }
        }
        
        
        
    }
    
    /**
     * Handles the edit screen's result. requestCode and resultCode are not checked, so any result
     * with extras is applied to currentProfile. intent must be non-null because getExtras is
     * called on it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("WakeUpFragment", "onActivityResult");
        //1.Set the attributes on to the corresponding profile;
        Bundle extras = intent.getExtras();
        if(extras != null){
            // The new values go into the row before handlesSwitch, so the clash check and
            // setupBundle read the edited time and options. handlesSwitch then turns the alarm on,
            // or unchecks it and stores "off" on a clash. savePref stores the settings in either
            // case.
            currentProfile.setAll(extras.getString("hours"),
                                  extras.getString("minds"),
                                  extras.getString("ampm"),
                                  extras.getString("soundType"),
                                  extras.getString("LightOn"),
                                  extras.getString("profileTitle"),
                                  extras.getString("snoozeOn"));
            currentProfile.setWeekdays(extras.getString("monday"),
                                    extras.getString("tuesday"),
                                    extras.getString("wednesday"),
                                    extras.getString("thursday"),
                                    extras.getString("friday"),
                                    extras.getString("saturday"),
                                    extras.getString("sunday"));
            handlesSwitch(currentProfile, true);
            //2.Update this settings to corresponding shared preferences;
            savePref(currentProfile,extras);
        }
    }    
    
    
    
    /**
     * True only for exactly "on", and the test is case-sensitive. null, empty, "off" and "ON" all
     * give false.
     */
    public boolean stringToBoolean(String spref){
        if(spref != null && !spref.isEmpty() && spref.equals("on")){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Returns false when the profile at this index (counting from 0) would clash with the main
     * unit's alarm or with another checked profile, and true otherwise. Each time is turned into
     * minutes since midnight, and each profile's window is widened by its wake-up light and snooze
     * options.
     */
    public boolean validateAlarmSettingsWithHour(int index,AlarmProfile[] alarmProfiles){
       
      //1. find profileHour and profileMin for candidate
        int hour = Integer.parseInt(alarmProfiles[index].hours);
        // 12-hour to 24-hour conversion: 12am is 0, 12pm stays 12, and other pm hours add 12.
        if(alarmProfiles[index].ampm.equals("am")){
            if(hour == 12){
                hour = 0;
            }
        }else{
            if(hour == 12){
                
            }else{
                hour = hour + 12;
            }
            
        }
        int minute = Integer.parseInt(alarmProfiles[index].mins);
        
      //2.Check main unit
        String alarmOn = mActivity.getStringPref("profile_device", "togglebutton");
        // The main unit clashes only at the exact same hour and minute, with no weekday or window
        // check. When its toggle is on, its stored hours, minds and ampm must all be present, and
        // hours and minds must be numeric.
        if(stringToBoolean(alarmOn)){
            int mainUnitHour = Integer.parseInt(mActivity.getStringPref("profile_device", "hours"));
            int mainUnitMins = Integer.parseInt(mActivity.getStringPref("profile_device", "minds"));
            String mainUnitAMPM = mActivity.getStringPref("profile_device", "ampm");
            if(mainUnitAMPM.equals("am")){
                if(mainUnitHour == 12){
                    mainUnitHour = 0;
                }
            }else{
                if(mainUnitHour == 12){
                    
                }else{
                    mainUnitHour = mainUnitHour + 12;
                }
                
            }
            if(hour == mainUnitHour && minute == mainUnitMins){
                return false;
            }
        }
        
      //3.Check other profiles.
        final int minutesInDay = 1440;
        // Example: 6:45am gives 405. Wake-up light widens the window 20 minutes back, and snooze
        // widens it 30 minutes forward.
        int candidateTime = hour * 60 + minute; 
        int candidatePeriodStart = candidateTime;
        int candidatePeriodEnd = candidateTime;
        
        final int wakeUpLightPeriod = 20;
        final int snoozePeriod = 30;
        
        // followings are 7 intergers for sunday, monday, tuesday, wednesday, thursday, friday, saturday;
        // 0 means there is no alarm on that day.
        int[] candidateWeekdays = getWeekdays(alarmProfiles[index]);
        
        // wake up light period is valid;
        if(alarmProfiles[index].lightOn.equals("on")){  
            candidatePeriodStart = candidateTime - wakeUpLightPeriod;
            
            // A start before midnight wraps to the end of the previous day. For example, 0:10 with
            // light on gives -10, stored as 1430, so the start ends up greater than the end (1430
            // > 10).
            if(candidatePeriodStart < 0){
                candidatePeriodStart = candidatePeriodStart + minutesInDay;
            }
        }
        
        // snooze period is valid;
        if(alarmProfiles[index].snoozeOn.equals("on")){
            candidatePeriodEnd= candidateTime + snoozePeriod;
            // Example: 23:50 with snooze gives 1460, which wraps to 20. An end of exactly 1440
            // (23:30 with snooze) is not wrapped.
            if(candidatePeriodEnd > minutesInDay){
                candidatePeriodEnd = candidatePeriodEnd - minutesInDay;
            }
        }
        
        for (int i = 0; i < alarmProfiles.length; i++) {
            if(i == index){
                continue;
            }
            // Only the other rows whose button is checked are compared. Unchecked rows never cause
            // a clash.
            if(alarmProfiles[i].toggleButton.isChecked()){
                
                int mhour = Integer.parseInt(alarmProfiles[i].hours);
                if(alarmProfiles[i].ampm.equals("am")){
                    if(mhour == 12){
                        mhour = 0;
                    }
                }else{
                    if(mhour == 12){
                        
                    }else{
                        mhour = mhour + 12;
                    }
                    
                }
                int mmin = Integer.parseInt(alarmProfiles[i].mins);
                int thisTime = mhour * 60 + mmin;
                int thisPeriodStart = thisTime;
                int thisPeriodEnd = thisTime;
                
                int[] thisWeekdays = getWeekdays(alarmProfiles[i]);
                
                boolean requiredValidateAlarmTime = false;
                // Two alarms are compared only if they share at least one weekday index. For a
                // once-only alarm, that is the day getWeekdays predicts for its next ring.
                for (int j = 0; j < 7; j++) {
                    if(candidateWeekdays[j] == 1){
                        if(thisWeekdays[j] == 1){
                            requiredValidateAlarmTime = true;
                            break;
                        }
                    }
                }
                
                if(requiredValidateAlarmTime){
                    // The other alarm's window is not wrapped, so it may start below 0 or end
                    // above 1440. The split below handles both cases.
                    if(alarmProfiles[i].lightOn.equals("on")){
                        thisPeriodStart = thisPeriodStart - 20;
                        
                    }
                    if(alarmProfiles[i].snoozeOn.equals("on")){
                        thisPeriodEnd = thisPeriodEnd +30;
                    }
                    
                    // Identical times on a shared day always clash, whatever the options.
                    if(candidateTime == thisTime){
                        return false;
                    }
                    
                    if(thisPeriodStart == thisPeriodEnd){
                        // 1.this alarm has no wakeup light and no snooze on, thisperiodStart =  thisTime == thisPeriodEnd.
                        // we should check if candidate has wakelight and snooze on, if so, candidateTime should not inside the period.
                        if(candidatePeriodStart == candidatePeriodEnd){
                            // we know neither candidate and this alarm trigger wakeup light and snooze.
                            continue;
                        }else{
                            // A window crossing midnight, wrapped above so that it starts after it
                            // ends, is split into two blocks, one ending at 1440 and one starting
                            // at 0. A block start of -1 means there is no second block.
                            int block1Start = candidatePeriodStart;
                            int block1End = candidatePeriodEnd;
                            int block2Start = -1;
                            int block2End = -1;
                            
                            // Example: candidate 0:10 with light on has the window 1430..10, split
                            // into 1430..1440 and 0..10. Another alarm at 0:05 (5) falls in the
                            // second block, so it is a clash.
                            if(candidatePeriodStart > candidatePeriodEnd){
                                block1Start = candidatePeriodStart;
                                block1End = minutesInDay;
                                block2Start = 0;
                                block2End = candidatePeriodEnd;
                            }else if (candidatePeriodEnd > minutesInDay){
                                block1Start = candidatePeriodStart;
                                block1End = minutesInDay;
                                block2Start = 0;
                                block2End = candidatePeriodEnd - minutesInDay;
                            }
                            
                            if(timePoint(thisTime, block1Start, block1End)){
                                return false;
                            }
                            
                            if(block2Start >= 0 && block2End >= 0){
                                if(timePoint(thisTime, block2Start, block2End)){
                                    return false;
                                }
                            }
                            
                        }
                    }else{
                        // 2.this alarm has wakeup light or snooze, check the candidate's period ends against its period
                        int block1Start = thisPeriodStart;
                        int block1End = thisPeriodEnd;
                        int block2Start = -1;
                        int block2End = -1;
                        
                        // Example: another alarm at 0:10 with light on starts at -10, which gives
                        // the blocks 1430..1440 and 0..10. A candidate at 23:55 (1435) with no
                        // options has both ends at 1435, inside the first block, so it clashes.
                        if (thisPeriodStart <0){
                            block1Start = thisPeriodStart + minutesInDay;
                            block1End = minutesInDay;
                            block2Start = 0;
                            block2End = thisPeriodEnd;
                        }else if (thisPeriodEnd > minutesInDay){
                            block1Start = thisPeriodStart;
                            block1End = minutesInDay;
                            block2Start = 0;
                            block2End = thisPeriodEnd - minutesInDay;
                        }
                        
                        Log.d("CHECKING", "block1Start = " + block1Start);
                        Log.d("CHECKING", "block1End = " + block1End);
                        Log.d("CHECKING", "block2Start = " + block2Start);
                        Log.d("CHECKING", "block2End = " + block2End);
                        
                        // The candidate window's two ends are tested against the other window,
                        // with both bounds inclusive. An other window wholly inside the
                        // candidate's holds neither end, but its alarm time lies in the candidate's.
                        if(timePoint(thisTime, candidatePeriodStart, candidatePeriodEnd)
                                || (candidatePeriodStart > candidatePeriodEnd
                                    && (thisTime >= candidatePeriodStart || thisTime <= candidatePeriodEnd))){
                            return false;
                        }
                        if(timePoint(candidatePeriodStart, block1Start, block1End)){
                            return false;
                        }
                        if(timePoint(candidatePeriodEnd, block1Start, block1End )){
                            return false;
                        }
                        
                        if(block2Start >= 0 && block2End >= 0){
                            if(timePoint(candidatePeriodStart, block2Start, block2End)){
                                return false;
                            }
                            
                            if(timePoint(candidatePeriodEnd, block2Start, block2End)){
                                return false;
                            }
                            
                        }   
                    }
                }
        
            }
        }
        // Reached only when no clash with the main unit or any checked profile was found.
        return true;
        
    }
    
    
    /**
     * Seven flags indexed from Sunday 0 to Saturday 6, where 1 means the alarm rings that day.
     */
    public int[] getWeekdays(AlarmProfile alarmProfile){
        int[] weekdays = new int[7];
        for (int k = 0; k < 7; k++) {
            weekdays[k] = 0;
        }
        
        // A once-only alarm gets one flag, for the day it will next ring from the current local
        // time. A repeating alarm gets a flag for each weekday whose value is exactly "on".
        if(alarmProfile.isOnce()){
            int chour= Integer.parseInt(alarmProfile.hours);
            if(alarmProfile.ampm.equals("am")){
                if(chour == 12){
                    chour = 0;
                }
            }else{
                if(chour == 12){
                    
                }else{
                    chour = chour + 12;
                }
                
            }
            int cmin = Integer.parseInt(alarmProfile.mins);
            
            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();
            
            int i = determineWeekday(chour,cmin,today);
            weekdays[i] = 1;
        }else{
            if(alarmProfile.monday.equals("on")){weekdays[1] = 1;}
            if(alarmProfile.tuesday.equals("on")){weekdays[2] = 1;}
            if(alarmProfile.wednesday.equals("on")){weekdays[3] = 1;}
            if(alarmProfile.thursday.equals("on")){weekdays[4] = 1;}
            if(alarmProfile.friday.equals("on")){weekdays[5] = 1;}
            if(alarmProfile.saturday.equals("on")){weekdays[6] = 1;}
            if(alarmProfile.sunday.equals("on")){weekdays[0] = 1;}
        }
        return weekdays;
    }
    
    // 0 means sunday, 1 means monday and so on;
    public int determineWeekday(int alarmHour,int alarmMins,Time today){
        // Gives today's index if the alarm time is still ahead, otherwise the next day, with
        // Saturday (6) wrapping to Sunday (0). Example: on Saturday at 22:00, an alarm at 7:30
        // gives 0 (Sunday). An alarm at the current minute also moves to the next day because the
        // minute test is inclusive.
        int result = today.weekDay;
        if(alarmHour < today.hour){
            if(today.weekDay == 6){
                result = 0;
            }else{
                result = result + 1;
            }
        }else if(alarmHour == today.hour){
            if(alarmMins <= today.minute){
                if(today.weekDay == 6){
                    result = 0;
                }else{
                    result = result + 1;
                }
            }
        }
        return result;
    }
    
    /**
     * Both ends are inclusive. When from is above to, no value can pass, which is why windows that
     * wrap are split into blocks before testing.
     */
    public boolean timePoint(int candidate, int from, int to){
        if(candidate >= from && candidate <= to){
            return true;
        }else{
            return false;
        }
    }

}
