/*
 * Runs the main tabbed screen and relays between its fragments, its child screens and the unit.
 * All traffic with the unit uses broadcasts on the action "com.elmebex.illumishine". Outgoing
 * commands carry an ACTION code and COMMAND_VALUE_n extras, and each one stamps a "lastsync"
 * preference. Incoming reports arrive in mBroadcastReceiver, which decodes them into
 * SharedPreferences files ("savedPrefs", "profile_device", "profile1".."profile5",
 * "profile_sleep_tracker") and refreshes any visible fragment. Alarm profiles are synced one at a
 * time: each reply from the unit starts the next read or write, driven by the shared counters
 * mCurrentReadAlarmProfile and mCurrentAlarmProfile.
 */
package com.elmebex.illumishine2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.elmebex.illumishine2.connect.ConnectActivity;
import com.elmebex.illumishine2.connect.KeyInActivity;
import com.elmebex.illumishine2.information.InformationActivity;
import com.elmebex.illumishine2.notconnected.NoDeviceActivity;
import com.elmebex.illumishine2.popup.AlarmConflictActivity;
import com.elmebex.illumishine2.setalarm.AlarmActivity;
import com.elmebex.illumishine2.setalarm.SetAlarmBaseActivity;
import com.elmebex.illumishine2.sleep.SleepActivity;
import com.elmebex.illumishine2.sleeptracker.SleepTrackerBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Listens to its own TabHost, so every tab switch goes through onTabChanged, which swaps the
 * per-tab fragment stacks and sends the sleep tracker tab to a separate screen.
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	private TabHost mTabHost;
	/**
	 * Fragment history for each tab, keyed by tab tag. Index 0 is the tab's root fragment, which
	 * the device callbacks cast to WakeUpFragment, LightFragment, SleepTimerFragment or
	 * SoundFragment. The top entry is the fragment being shown.
	 */
	private HashMap<String, Stack<Fragment>> mStacks;
	/**
	 * Tag of the tab whose stack is on screen. It never holds the sleep tracker tag, because
	 * onTabChanged reverts that selection and returns before assigning.
	 */
	private String mCurrentTab;
	private String TAG = "MainActivity";
	/**
	 * Index (1..5) of the stored profile being written to the unit during a post-reset sync, or -1
	 * when no write chain is running. Each ON_SET_ALARM_PROFILES reply advances it.
	 */
	private int mCurrentAlarmProfile = -1;
	/**
	 * Index of the profile being read back from the unit. It starts at 0, rises with each
	 * ON_READ_ALARM_PROFILES reply, and is -1 when no read chain is running.
	 */
	private int mCurrentReadAlarmProfile = -1;
	/**
	 * Set while AlarmActivity is open, so repeated stage reports don't open it again. It is
	 * cleared when that screen returns under ALARM_INTENT.
	 */
	private boolean isAlarmActivityPresent = false;
	/**
	 * True while SleepTrackerBaseActivity is open. A disconnect then only sets deviceDisconnected
	 * instead of opening the connect screen on top of the tracker.
	 */
	private boolean isSleepTrackerPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the five tabs and shows the wake-up root fragment, then picks a start path. No
		// stored KEY ends this screen and opens key entry. No connection opens the connect screen.
		// Otherwise the unit's clock is set right away.
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Every tab tag gets an empty stack up front, so mStacks.get(tag) never returns null for
		// the five tags used in this class.
		mStacks = new HashMap<String, Stack<Fragment>>();
		mStacks.put("tab_wake_up_identifier", new Stack<Fragment>());
		mStacks.put("tab_sleep_timer_identifier", new Stack<Fragment>());
		mStacks.put("tab_light_identifier", new Stack<Fragment>());
		mStacks.put("tab_sound_identifier", new Stack<Fragment>());
		mStacks.put("tab_sleep_tracker_identifier", new Stack<Fragment>());

		// setup() must run before addTab because the TabHost is looked up by id rather than hosted
		// by a TabActivity.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		TabSpec tabSpec = mTabHost.newTabSpec("tab_wake_up_identifier");
		// Every tab returns the same realtabcontent view. The TabHost only draws the indicators;
		// the visible page is whatever fragment pushFragments placed in that container.
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tabSpec.setIndicator(createIndicator(getResources().getString(R.string.Wake_Up), R.drawable.tab_wake_up));
		mTabHost.addTab(tabSpec);

		tabSpec = mTabHost.newTabSpec("tab_sleep_timer_identifier");
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tabSpec.setIndicator(createIndicator(getResources().getString(R.string.Sleep_Timer), R.drawable.tab_sleep_timer));
		mTabHost.addTab(tabSpec);

		tabSpec = mTabHost.newTabSpec("tab_light_identifier");
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tabSpec.setIndicator(createIndicator(getResources().getString(R.string.Light), R.drawable.tab_light));
		mTabHost.addTab(tabSpec);

		tabSpec = mTabHost.newTabSpec("tab_sound_identifier");
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tabSpec.setIndicator(createIndicator(getResources().getString(R.string.Sound), R.drawable.tab_sound));
		mTabHost.addTab(tabSpec);

		tabSpec = mTabHost.newTabSpec("tab_sleep_tracker_identifier");
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tabSpec.setIndicator(createIndicator(getResources().getString(R.string.Sleep_Tracker), R.drawable.tab_sleep_tracker));
		mTabHost.addTab(tabSpec);

		// The listener is attached only after all tabs are added. Adding the first tab makes it
		// current, and with this order that does not run onTabChanged before mCurrentTab is set.
		mTabHost.setOnTabChangedListener(this);

		mCurrentTab = "tab_wake_up_identifier";
		// The root fragment is pushed by hand because the wake-up tab becomes current without any
		// tab change event. shouldAdd=true makes it index 0 of the stack, where
		// onReadAlarmProfiles looks for it.
		pushFragments("tab_wake_up_identifier", new WakeUpFragment(), false, true);

		// finish() before starting KeyInActivity leaves the key screen as the only one, so backing
		// out of it does not return here.
		if (getStringPref("savedPrefs", "KEY") == null) {
			this.finish();
			presentKeyInActivity();
		}
		else if (!( (IllumiShineApplication) this.getApplication()).isConnected()) {
			presentConnectActivity();
		}
		else {
			// Sends the phone's local time with 0 ms. Time.weekDay counts from Sunday as 0.
			Time now = new Time(Time.getCurrentTimezone());
			now.setToNow();
			setClock(now.hour, now.minute, now.second, 0, now.weekDay);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// finished in onCreate for the keypad, it never came to onStart's registering
		if (isReceiverRegistered)
			unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Guards both the one-time registration in onStart and the unregister in onDestroy, so
	 * unregisterReceiver never runs for a receiver that was not registered.
	 */
	private boolean isReceiverRegistered = false;
    @Override
    public void onStart(){
    	// registered once, until onDestroy: it takes the unit's reports while other screens cover this one
    	if (!isReceiverRegistered) {
    		IntentFilter filter = new IntentFilter();
    		filter.addAction("com.elmebex.illumishine");
    		Utilities.registerAppReceiver(this, mBroadcastReceiver, filter);
    		isReceiverRegistered = true;
    	}
    	super.onStart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		
		Log.d(TAG, "onResume");
    }

	/**
	 * Shows fragment in the shared container. With shouldAdd it is also pushed on the tab's stack;
	 * shouldAdd=false re-shows a fragment already on top, as onTabChanged does. replace() drops
	 * what the container held, so only the stack keeps older fragments. The transaction is not
	 * added to the back stack, so back navigation relies on onBackPressed and popFragments.
	 */
	public void pushFragments(
			String tag,
			Fragment fragment,
			boolean shouldAnimate,
			boolean shouldAdd) {
		if (shouldAdd)
			mStacks.get(tag).push(fragment);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// Slide-in from the right is the forward animation; popFragments uses the mirrored pair
		// when going back.
		if (shouldAnimate)
			ft.setCustomAnimations(
					R.anim.slide_in_right,
					R.anim.slide_out_left);
		ft.replace(R.id.realtabcontent,fragment);
		ft.commit();
	}

	/**
	 * Inflates one tab header from tab_indicator with the given label and icon. With a null
	 * parent, the layout params come from the TabWidget when addTab attaches the view.
	 */
	private View createIndicator(String name, int resid) {
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null, false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(name);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(resid);
		return tabIndicator;
	}

	/**
	 * Opens the alarm editor with every field as a string extra. Minutes go under the key "minds",
	 * the same key used throughout the profile preferences. A RESULT_OK from the editor is
	 * forwarded to the WakeUpFragment in onActivityResult.
	 */
	public void presentSetAlarmActivity(String hours, String mins, String ampm, String soundType, String LightOn, String profileTitle, String snoozeOn, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday){
		Intent intent = new Intent(this, SetAlarmBaseActivity.class);
		intent.putExtra("hours", hours);
		intent.putExtra("minds", mins);
		intent.putExtra("ampm", ampm);
		intent.putExtra("soundType", soundType);
		intent.putExtra("LightOn", LightOn);
		intent.putExtra("profileTitle", profileTitle);
		intent.putExtra("snoozeOn", snoozeOn);
		intent.putExtra("monday", monday);
		intent.putExtra("tuesday", tuesday);
		intent.putExtra("wednesday", wednesday);
		intent.putExtra("thursday", thursday);
		intent.putExtra("friday", friday);
		intent.putExtra("saturday", saturday);
		intent.putExtra("sunday", sunday);

		startActivityForResult(intent, Constants.SET_ALARM_INTENT);
        // overridePendingTransition has to follow the start call to apply to that transition.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	/**
	 * A RESULT_OK from this screen ends the main screen and sends the user back to key entry, as
	 * handled under INFORMATION_INTENT.
	 */
	public void presentInfomationActivity(){
		Intent intent = new Intent(this, InformationActivity.class);
		startActivityForResult(intent, Constants.INFORMATION_INTENT);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	public void presentSleepActivity(String time, String sound, String volume, String LightOn, String intensity){
		// The flag is set before launching, so further sleep-stage reports in
		// onReadAlarmAndSleepStage don't start a second copy. It clears on SLEEP_INTENT or on an
		// ACTION_CANCEL_SLEEP broadcast.
		isSleepActivityPresent = true;
		Intent intent = new Intent(this, SleepActivity.class);
		intent.putExtra("time",time);
		intent.putExtra("soundType",sound);
		intent.putExtra("volume",volume);
		intent.putExtra("LightOn",LightOn);
		intent.putExtra("intensity",intensity);

		startActivityForResult(intent, Constants.SLEEP_INTENT);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	
	/**
	 * Stops connect screens from stacking when several disconnect reports or start paths ask for
	 * one. It is reset only when REQUEST_SELECT_DEVICE returns.
	 */
	private boolean isConnectActivityPresent = false;
	
	public void presentConnectActivity(){
		if(isConnectActivityPresent == false)
		{
			isConnectActivityPresent = true;
			Intent intent = new Intent(this, ConnectActivity.class);
			startActivityForResult(intent, Constants.REQUEST_SELECT_DEVICE);
		}
	}
    
	public void presentKeyInActivity(){

		// Started without a result request, so nothing comes back to onActivityResult. Callers
		// finish this screen themselves first.
		Intent intent = new Intent(this, KeyInActivity.class);
		startActivity(intent);
	}
	/**
	 * Same single-instance guard as the connect screen, cleared on ALARM_CONFLICT_INTENT.
	 */
	private boolean isAlarmConflictActivityPresent = false;
	public void presentAlarmConflictActivty(){
		if(isAlarmConflictActivityPresent == false)
		{
			Intent intent = new Intent(this, AlarmConflictActivity.class);
			isAlarmConflictActivityPresent = true;
			startActivityForResult(intent, Constants.ALARM_CONFLICT_INTENT);
		}
	}
	/**
	 * Writes one value with commit(), which blocks until the value is stored, so a following
	 * getStringPref on the same file sees it. The first argument names the private preferences
	 * file, such as "savedPrefs" or a profile name.
	 */
	public void putStringPref(String pref,String key, String value)
	{
		SharedPreferences preference =    
				getSharedPreferences(pref,MODE_PRIVATE); 
		preference.edit().putString(key,value).commit(); 
	}
	/**
	 * Returns null when the key was never written. Callers treat that as "not set": a missing KEY
	 * in onCreate, an incomplete profile in setupBundle.
	 */
	public String getStringPref(String pref,String key)
	{
		SharedPreferences preference =    
				getSharedPreferences(pref,MODE_PRIVATE); 
		String s = preference.getString(key,null);
		return s;
	}
	public void putIntPref(String pref,String key, int value)
	{
		SharedPreferences preference =    
				getSharedPreferences(pref,MODE_PRIVATE); 
		preference.edit().putInt(key,value).commit(); 
	}
	/**
	 * A missing key reads as 0, so an unset light or sound level looks the same as a stored zero.
	 */
	public int getIntPref(String pref,String key)
	{
		SharedPreferences preference =    
				getSharedPreferences(pref,MODE_PRIVATE); 
		int s = preference.getInt(key,0);
		return s;
	}
	private boolean isSleepActivityPresent = false;
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		// connect screen
		case Constants.REQUEST_SELECT_DEVICE:
			isConnectActivityPresent = false;
			// no device was found
			if(resultCode == Constants.RESULT_NO_BLUETOOTH){
				this.finish();
				Intent intent = new Intent();
				intent.setClass(this, NoDeviceActivity.class);
				startActivity(intent);
			}
			break;
		// set alarm screen
		case Constants.SET_ALARM_INTENT:
			if(resultCode == Activity.RESULT_OK)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        // Takes whatever fragment is in the container and casts it to WakeUpFragment. The
		        // wake-up tab's current fragment must therefore be showing when this result
		        // arrives.
		        WakeUpFragment myFragment = (WakeUpFragment)fm.findFragmentById(R.id.realtabcontent);
		        myFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		// sleep screen
		case Constants.SLEEP_INTENT:
			isSleepActivityPresent = false;
			break;
		// information screen
		case Constants.INFORMATION_INTENT:
			// RESULT_OK here ends the main screen and returns to key entry.
			if(resultCode == Activity.RESULT_OK){
				this.finish();
				Intent intent = new Intent();
				intent.setClass(this, KeyInActivity.class);
				startActivity(intent);
			}
			break;
		// alarm screen
		case Constants.ALARM_INTENT:
			isAlarmActivityPresent = false;
			break;
		// sleep tracker screen
		case Constants.SLEEP_TRACKER_INTENT:
			

			// From the sleep tracker, RESULT_OK also returns to key entry. Otherwise a lost link
			// is handled now, because ON_DISCONNECTED held back the connect screen while
			// isSleepTrackerPresent was true.
			if(resultCode == Activity.RESULT_OK){
				this.finish();
				Intent intent = new Intent();
				intent.setClass(this, KeyInActivity.class);
				startActivity(intent);
			}
			else if(!( (IllumiShineApplication) this.getApplication()).isConnected()){
				presentConnectActivity();
			}
			// Cleared last, so from here on ON_DISCONNECTED opens the connect screen directly
			// again.
			isSleepTrackerPresent = false;
			break;
		// alarm conflict screen
		case Constants.ALARM_CONFLICT_INTENT:
			isAlarmConflictActivityPresent = false;
			break;
		}

	}

	/**
	 * Goes back one level in the current tab. The entry under the top is shown again with b as its
	 * arguments, and the top is discarded. The stack must hold at least two entries so that index
	 * size()-2 exists; onBackPressed checks this before popping.
	 */
	public void popFragments(Bundle b) {
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
		fragment.setArguments(b);
		// The fragment was read at size()-2 before the pop, so it becomes the new top and matches
		// what is shown.
		mStacks.get(mCurrentTab).pop();

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(
				R.anim.slide_in_left,
				R.anim.slide_out_right);
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}
	/**
	 * Same as popFragments(Bundle), but leaves the lower fragment's arguments as they were.
	 */
	public void popFragments() {
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
		mStacks.get(mCurrentTab).pop();

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(
				R.anim.slide_in_left,
				R.anim.slide_out_right);
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}


	@Override 
	public void onBackPressed() {
		// Back first unwinds the current tab's stack. Only at the tab's root does it fall through
		// to the default, which finishes this activity.
		if (mStacks.get(mCurrentTab).size() == 1) {
			super.onBackPressed();
			return;
		} else
			popFragments();
	}

	/**
	 * Selecting the sleep tracker tab never shows a page. The selection is put back and the
	 * tracker opens as its own screen. Any other tab becomes current and shows either a new root
	 * fragment on its first visit or the top of its saved stack.
	 */
	public void onTabChanged(String tabId) {

		if(tabId.equals("tab_sleep_tracker_identifier") ){
			// setCurrentTabByTag runs this method again with the old tag, which just re-shows that
			// tab's top fragment. mCurrentTab is unchanged because this branch returns before
			// assigning it.
			mTabHost.setCurrentTabByTag(mCurrentTab);
			Intent intent = new Intent(this, SleepTrackerBaseActivity.class);
			isSleepTrackerPresent = true;
			startActivityForResult(intent, Constants.SLEEP_TRACKER_INTENT);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			return;
		}
		mCurrentTab = tabId;
		// An empty stack means the tab has never been visited. The tracker tag never gets this
		// far, so the four branches cover every tag that does.
		if (mStacks.get(tabId).size() == 0) {
			if (tabId.equals("tab_wake_up_identifier")) {
				pushFragments(tabId, new WakeUpFragment(), false, true);
			}else if(tabId.equals("tab_sleep_timer_identifier")) {

				pushFragments(tabId, new SleepTimerFragment(), false, true);
			}else if(tabId.equals("tab_light_identifier")) {
				pushFragments(tabId, new LightFragment(), false, true);
			}else if(tabId.equals("tab_sound_identifier")) {
				pushFragments(tabId, new SoundFragment(), false, true);
			}

		} else {
			// shouldAdd=false re-shows the saved top without pushing it a second time.
			pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
		}
	}

    /**
     * Handles every broadcast on the shared action. An ACTION of ACTION_CANCEL_SLEEP is handled on
     * its own. Everything else is read as a report from the unit, selected by the RECEIVE extra,
     * with its payload in COMMAND_VALUE_n bytes that default to -1 when missing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	int actionId = intent.getIntExtra("ACTION", 0);
        	// Cancel-sleep only clears the flag, so the next sleep-stage report may open the sleep
        	// screen again.
        	if(actionId == Constants.ACTION_CANCEL_SLEEP)
        	{
                isSleepActivityPresent = false;
        	}
        	else
        	{

		        actionId = intent.getIntExtra("RECEIVE", 0);

		        Log.d(TAG, "onReceive with actionId = " + actionId);
		        byte value1, value2, value3, value4, value5, value6;
		        switch(actionId)
		    	{

		    	// alarm and sleep stage
		    	case Constants.ON_READ_ALARM_SLEEP_STAGE:
		    	{
		        	// Bytes are passed on unchanged as alarm stage, snooze countdown, sleep stage
		        	// and alarm type, the order onReadAlarmAndSleepStage takes them.
		        	value1 = intent.getByteExtra("COMMAND_VALUE_1", (byte) -1);
		        	value2 = intent.getByteExtra("COMMAND_VALUE_2", (byte) -1);
		        	value3 = intent.getByteExtra("COMMAND_VALUE_3", (byte) -1);
		        	value4 = intent.getByteExtra("COMMAND_VALUE_4", (byte) -1);
		        	onReadAlarmAndSleepStage(value1, value2, value3, value4);
		            
		    		break;
		    	}
		    	// light and sound setting
		    	case Constants.ON_SET_LIGHT_SOUND:
		    	{
		        	value1 = intent.getByteExtra("COMMAND_VALUE_1", (byte) -1);
		        	value2 = intent.getByteExtra("COMMAND_VALUE_2", (byte) -1);
		        	value3 = intent.getByteExtra("COMMAND_VALUE_3", (byte) -1);
		        	// onReadLightSound takes (light, soundLevel, soundType), so here
		        	// COMMAND_VALUE_1 is the light level and COMMAND_VALUE_3 the sound type. This
		        	// is the reverse of the outgoing ACTION_SET_LIGHT_SOUND layout, where
		        	// COMMAND_VALUE_1 is the type and COMMAND_VALUE_3 the light.
		        	onReadLightSound(value1, value2, value3);
		    		break;
		    	}
		    	// alarm profile
		    	case Constants.ON_READ_ALARM_PROFILES:
		    	{
		        	value1 = intent.getByteExtra("COMMAND_VALUE_1", (byte) -1);
		        	value2 = intent.getByteExtra("COMMAND_VALUE_2", (byte) -1);
		        	value3 = intent.getByteExtra("COMMAND_VALUE_3", (byte) -1);
		        	value4 = intent.getByteExtra("COMMAND_VALUE_4", (byte) -1);
		        	value5 = intent.getByteExtra("COMMAND_VALUE_5", (byte) -1);
		        	value6 = intent.getByteExtra("COMMAND_VALUE_6", (byte) -1);
		        	// The six bytes are profile index, sound type, minutes, hours, weekday mask
		        	// and status mask. They widen to int with their sign, and onReadAlarmProfiles
		        	// masks the two bit fields back to eight bits.
		        	onReadAlarmProfiles(value1, value2, value3, value4, value5, value6);
		    		break;
		    	}

		    	case Constants.ON_SET_CLOCK:
		    	{
		    		// Once the unit accepts the clock, access is enabled. Its ON_ENABLE_ACCESS
		    		// reply then carries the firmware version and reset status that start the
		    		// profile sync.
		    		Intent mIntent = new Intent();
		    		mIntent.setAction("com.elmebex.illumishine");
		    		mIntent.putExtra("ACTION", Constants.ACTION_ENABLE_ACCESS);
		    		sendBroadcast(mIntent);
		    		break;
		    	}
		    	// device ready, sync its clock
                case Constants.ON_DEVICE_ENABLED:
                {
                	deviceDisconnected = false;
                	// Each time the unit reports ready, its clock is synced, which starts the
                	// clock, access and profile sync chain.
                	Time now = new Time(Time.getCurrentTimezone());
            		now.setToNow();
            		setClock(now.hour, now.minute, now.second, 0, now.weekDay);
                	break;
                }
    	        // device disconnected
    	        case Constants.ON_DISCONNECTED:
    	        {
    		        
    				// While the sleep tracker is open, the connect screen is held back and only
    				// the flag is set. The tracker's return in onActivityResult checks the
    				// connection instead.
    				if(isSleepTrackerPresent==false)
    				{
    					presentConnectActivity();
    				}
    				else
    				{
    					deviceDisconnected = true;
    				}
    	        	break;
    	        }
    	        // firmware version and reset status
    	        case Constants.ON_ENABLE_ACCESS:
    	        {
    	        	byte firmwareVersion, resetStatus;
    	            // These defaults are 1 rather than -1, so a reply without the reset byte takes
    	            // the read-back path.
    	            firmwareVersion = intent.getByteExtra("COMMAND_VALUE_1", (byte) 1);
    	            resetStatus = intent.getByteExtra("COMMAND_VALUE_2", (byte) 1);
    	            Log.d(TAG, "RS" + resetStatus);
    	            // Reset status 0 starts a write chain: the first complete stored profile in
    	            // 1..5 is sent, and local light, sound and the unit's own profile go back to
    	            // defaults. Status 1 starts a read chain from index 0. Any other value starts
    	            // neither.
    	            if(resetStatus == 0)
    	            {
    		            mCurrentAlarmProfile  = 1;
    		            Bundle b = setupBundle(mCurrentAlarmProfile);
    		            // Skips profiles that setupBundle can't build. For example, with only
    		            // profile3 complete, indexes 1 and 2 give null and the write starts at 3.
    		            // If none is complete, the counter stops at 6 and nothing is sent.
    		            while(b == null)
    		            {
    		            	mCurrentAlarmProfile++;
    		            	if(mCurrentAlarmProfile > 5)
    		            	{
    		            		break;
    		            	}
    		            	b = setupBundle(mCurrentAlarmProfile);
    		            }
    		            if(b!=null)
    		            	setAlarmProfileAtIndex(mCurrentAlarmProfile, b);
    		            
    		            // Reset values meaning off: light 0, level 0, sound type "0".
    		            // onReadAlarmAndSleepStage reads "0" as no sound and intensity 0 as light
    		            // off.
    		            putIntPref("savedPrefs", "Light", 0);
    		            putIntPref("savedPrefs", "SoundLevel", 0);
    		            putStringPref("savedPrefs", "SoundType", "0");
    		            
    		            // profile_device is rewritten as a disabled alarm at 12:00 am with sound
    		            // type 1, using the same keys onReadAlarmProfiles fills for index 0.
    		            putStringPref("profile_device", "togglebutton", "off");
    		            putStringPref("profile_device", "soundType","1");
    		            putStringPref("profile_device", "snoozeOn", "off");
    		            putStringPref("profile_device", "LightOn", "off");
    		            putStringPref("profile_device", "sunday", "off");
    		            putStringPref("profile_device", "monday", "off");
    		            putStringPref("profile_device", "tuesday", "off");
    		            putStringPref("profile_device", "wednesday", "off");
    		            putStringPref("profile_device", "thursday", "off");
    		            putStringPref("profile_device", "friday", "off");
    		            putStringPref("profile_device", "saturday", "off");
    		            putStringPref("profile_device", "hours", "12");
    		            putStringPref("profile_device", "minds", "00");
    		            putStringPref("profile_device", "ampm", "am");
    	            }else if(resetStatus == 1)
    	            {
    		            mCurrentReadAlarmProfile  = 0;
    	            	readAlarmProfileAtIndex(mCurrentReadAlarmProfile);
    	            }    	            
    	            // The byte widens with its sign, so a firmware byte above 127 is stored as a
    	            // negative int.
    	            putIntPref("savedPrefs", "firmwareVersion", firmwareVersion);
    	            updateSyncTime();
    	            break;
    	        }
                // alarm profile written, send the next stored one
                case Constants.ON_SET_ALARM_PROFILES:
                	// Continues the write chain after the unit confirms a profile. From 1..4 it
                	// moves to the next complete profile, skipping gaps as above. At 5, at 6 after
                	// an exhausted search, or at -1 it ends the chain with -1, so a confirmation
                	// with no chain running leaves it at -1.
                	if(mCurrentAlarmProfile>0 && mCurrentAlarmProfile<5)
                    {
                		mCurrentAlarmProfile++;
                		Bundle b = setupBundle(mCurrentAlarmProfile);
    		            while(b == null)
    		            {
    		            	mCurrentAlarmProfile++;
    		            	if(mCurrentAlarmProfile > 5)
    		            	{
    		            		break;
    		            	}
    		            	b = setupBundle(mCurrentAlarmProfile);
    		            }
    		            if(b!=null)
    		            	setAlarmProfileAtIndex(mCurrentAlarmProfile, b);
                    }
                    else
                    	mCurrentAlarmProfile=-1;

    	            break;
		    	}
        	}
        }
    };
	
    private boolean deviceDisconnected = true;
	/**
	 * Broadcasts ACTION_DEVICE_FOUND with no payload. Unlike the command senders below, it does
	 * not update the sync time.
	 */
	public void onDeviceFound(){
		Log.d(TAG, "onDeviceFound");
        Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_DEVICE_FOUND);
        sendBroadcast(intent);
    }
	public void onDeviceNoFound(){
		Log.d(TAG, "onDeviceNoFound");
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumishine");
		intent.putExtra("ACTION", Constants.ACTION_NO_DEVICE_FOUND);
		sendBroadcast(intent);
    }
	
	/**
	 * Decodes one profile report and stores it in the matching preferences file, in the string
	 * form the editor uses: 12-hour hours, two-digit "minds", "am"/"pm" and "on"/"off" flags.
	 * During a read chain it then asks for the next index, and last it reloads the wake-up root
	 * fragment if that is visible.
	 */
	public void onReadAlarmProfiles(int deviceProfile, int soundType, int minds, int hours, int weekDay, int status){
		Log.d(TAG, "onReadAlarmProfiles" + Integer.toString(deviceProfile));
		String newSoundType = null;
	
	    // Sound types 1..6 become their digit strings. Any other value leaves null, and writing
	    // null removes soundType from the profile, so setupBundle then treats the profile as
	    // incomplete.
	    switch(soundType)
	    {
	        case 1:
	        	newSoundType = "1";
	            break;
	        case 2:
	        	newSoundType = "2";
	            break;
	        case 3:
	        	newSoundType = "3";
	            break;
	        case 4:
	        	newSoundType = "4";
	            break;
	        case 5:
	        	newSoundType = "5";
	            break;
	        case 6:
	        	newSoundType = "6";
	            break;
	    }

	    // the unit's bytes come signed: only their own eight bits are read
	    String binary = Integer.toBinaryString(status & 0xFF);
	    Log.d(TAG, "Alarm binary = "  + binary);
	    Log.d(TAG, "Length = " + Integer.toString(binary.length()));

	    // toBinaryString drops leading zeros, so the string is left-padded to 8 characters and
	    // charAt(i) reads bit 7-i. Example: status 0x18 gives "11000", padded to "00011000";
	    // charAt(3) and charAt(4) are '1', so snooze and the alarm are on and the light is off.
	    int iAppend =8 - binary.length();

	    for(int i = 0; i < iAppend; i++) {
	        binary = "0" + binary;
	    }
	    Log.d(TAG, "Alarm binary = "  + binary);

	    String togglebutton;
	    // Only three status bits are read: bit 3 is the alarm on/off (togglebutton), bit 1 the
	    // light, bit 4 the snooze. The rest are ignored.
	    if(binary.charAt(4) == '0')
	    {
	        togglebutton = "off";
	    }else
	    {
	        togglebutton = "on";
	    }
	    String LightOn;
	    if(binary.charAt(6) == '0')
	    {
	        LightOn = "off";
	    }else
	    {
	        LightOn = "on";
	    }
	    String snoozeOn;
	    if(binary.charAt(3) == '0')
	    {
	        snoozeOn = "off";
	    }else
	    {
	        snoozeOn = "on";
	    }


	    Log.d(TAG, "Weekday = "  + Integer.toString(weekDay));
	    // The weekday mask is padded the same way: bit 0 is Sunday up to bit 6 for Saturday, and
	    // bit 7 is not read. Example: 0x3E, "00111110", turns Monday to Friday on and Sunday and
	    // Saturday off.
	    binary = Integer.toBinaryString(weekDay & 0xFF);
	    Log.d(TAG, "Weekday binary = "  + binary);
	    Log.d(TAG, "Length = " + Integer.toString(binary.length()));
	    iAppend =8 - binary.length();

	    for(int i = 0; i < iAppend; i++) {
	        binary = "0" + binary;
	    }
	    Log.d(TAG, "Weekday binary = "  + binary);

	    String sunday;
	    if(binary.charAt(7) == '0')
	    {
	        sunday = "off";
	    }else
	    {
	        sunday = "on";
	    }
	    String monday;
	    if(binary.charAt(6) == '0')
	    {
	        monday = "off";
	    }else
	    {
	        monday = "on";
	    }
	    String tuesday;
	    if(binary.charAt(5) == '0')
	    {
	        tuesday = "off";
	    }else
	    {
	        tuesday = "on";
	    }
	    String wednesday;
	    if(binary.charAt(4) == '0')
	    {
	        wednesday = "off";
	    }else
	    {
	        wednesday = "on";
	    }
	    String thursday;
	    if(binary.charAt(3) == '0')
	    {
	        thursday = "off";
	    }else
	    {
	        thursday = "on";
	    }
	    String friday;
	    if(binary.charAt(2) == '0')
	    {
	        friday = "off";
	    }else
	    {
	        friday = "on";
	    }
	    String saturday;
	    if(binary.charAt(1) == '0')
	    {
	        saturday = "off";
	    }else
	    {
	        saturday = "on";
	    }

		
		String profile = null;
		// Index 0 is the unit's own profile, 1..5 the app's profiles and 6 the sleep tracker's.
		// Any other index leaves profile null.
		switch(deviceProfile)
	    {
	        case 0:
	        	profile = "profile_device";
	            break;
	        case 1:
	        	profile = "profile1";
	            break;
	        case 2:
	        	profile = "profile2";
	            break;
	        case 3:
	        	profile = "profile3";
	            break;
	        case 4:
	        	profile = "profile4";
	            break;
	        case 5:
	        	profile = "profile5";
	            break;
	        case 6:
	        	profile = "profile_sleep_tracker";
	            break;
	    }


		// Converts the unit's 24-hour value to the stored 12-hour form: 0 becomes 12 am, 12
		// becomes 12 pm, 13..23 become 1..11 pm, and 1..11 stay as am. Example: 18 is stored as
		// "6" with "pm". setupBundle reverses this.
		int mHours = hours;
		String mAMPM = "am";
	    if (mHours == 0) {
	        mAMPM = "am";
	        mHours = 12;
	    } else if (mHours == 12) {
	        mAMPM = "pm";

	    } else if (mHours > 12) {
	        mAMPM = "pm";
	        mHours = (mHours - 12);
	    }
		
	    
		this.putStringPref(profile,"togglebutton", togglebutton);
		this.putStringPref(profile,"soundType",newSoundType);
		this.putStringPref(profile,"snoozeOn", snoozeOn);
		this.putStringPref(profile,"LightOn", LightOn);
		this.putStringPref(profile,"sunday", sunday);
		this.putStringPref(profile,"monday", monday);
		this.putStringPref(profile,"tuesday", tuesday);
		this.putStringPref(profile,"wednesday", wednesday);
		this.putStringPref(profile,"thursday", thursday);
		this.putStringPref(profile,"friday", friday);
		this.putStringPref(profile,"saturday", saturday);
		
		this.putStringPref(profile,"hours", Integer.toString(mHours));

		
		// Minutes are zero-padded, so 5 is stored as "05".
		this.putStringPref(profile,"minds", String.format("%02d", minds));
		this.putStringPref(profile,"ampm", mAMPM);
		// A read chain covers indices 0 through 6. Each reply with the counter in 0..5 asks for
		// the next index, and the reply at 6 ends the chain with -1. The next index comes from the
		// counter, not from deviceProfile.
		if (mCurrentReadAlarmProfile>=0 && mCurrentReadAlarmProfile<6)
        {
		    
            mCurrentReadAlarmProfile ++;
            readAlarmProfileAtIndex(mCurrentReadAlarmProfile);
        }
        else
        	mCurrentReadAlarmProfile=-1;
	    
	    // Index 0 of the wake-up stack is the root pushed in onCreate. It is reloaded only while
	    // visible.
	    if(mStacks.get("tab_wake_up_identifier").size() != 0)
	    {
	        WakeUpFragment myFragment = (WakeUpFragment)mStacks.get("tab_wake_up_identifier").get(0);
	        if(myFragment.isVisible())
	        	myFragment.reloadData();
	    }
	}
	
	/**
	 * Reacts to the unit's stage report. An active alarm stage opens AlarmActivity with the
	 * ringing profile's title, sound and time; a nonzero sleep stage opens the sleep screen with
	 * the stored light and sound. Alarm types -1 and 6 return at once, so neither screen opens for
	 * them, even with a sleep stage set.
	 */
	public void onReadAlarmAndSleepStage(byte alarmStage, byte snoozeCountDown, byte sleepStage, byte alarmType){
		Log.d(TAG, "onReadAlarmAndSleepStage");
		Log.d(TAG, "Sleep Stage = "  + Integer.toString(sleepStage));
		String currentAlarmStage = null;
		// Stages outside 0..3 leave currentAlarmStage null, and null is then passed as the stage
		// extra.
		switch (alarmStage)
	    {
	        case 0:
	        	currentAlarmStage = "0";
	            break;
	        case 1:
	        	currentAlarmStage = "1";
	            break;
	        case 2:
	        	currentAlarmStage = "2";
	            break;
	        case 3:
	        	currentAlarmStage = "3";
	            break;
	    }
		String mAlarmType = null;
		String mSoundType = null;
		String time = null;
		switch (alarmType)
		{
		case -1:
		{
			Log.d(TAG, "AlarmType_NoCurrentAlarm");
			return;
		}
		// Type 0 takes a fixed title from resources because profile_device stores no profileTitle.
		// Types 1..5 take title, sound and time from their own profile file.
		case 0:
		{
			Log.d(TAG, "AlarmType_DeviceProfile");
			mAlarmType = getResources().getString(R.string.Main_Units_Alarm);
			mSoundType = getStringPref("profile_device", "soundType");
			time = alarmTime("profile_device");
			break;
		}
		case 1:
	    {
			Log.d(TAG, "AlarmType_Profile1");
	        mAlarmType = getStringPref("profile1", "profileTitle");
			mSoundType = getStringPref("profile1", "soundType");
			time = alarmTime("profile1");
	        break;
	    }
		case 2:
	    {
			Log.d(TAG, "AlarmType_Profile2");
	        mAlarmType = getStringPref("profile2", "profileTitle");
			mSoundType = getStringPref("profile2", "soundType");
			time = alarmTime("profile2");
	        break;
	    }
		case 3:
	    {
			Log.d(TAG, "AlarmType_Profile3");
	        mAlarmType = getStringPref("profile3", "profileTitle");
			mSoundType = getStringPref("profile3", "soundType");
			time = alarmTime("profile3");
	        break;
	    }
		case 4:
	    {
			Log.d(TAG, "AlarmType_Profile4");
	        mAlarmType = getStringPref("profile4", "profileTitle");
			mSoundType = getStringPref("profile4", "soundType");
			time = alarmTime("profile4");
	        break;
	    }
		case 5:
	    {
			Log.d(TAG, "AlarmType_Profile5");
	        mAlarmType = getStringPref("profile5", "profileTitle");
			mSoundType = getStringPref("profile5", "soundType");
			time = alarmTime("profile5");
	        break;
	    }
		case 6:
	    {
			Log.d(TAG, "AlarmType_TrackerAlarm");
	        return;
	    }
		// Other types continue with title, sound and time still null.
		default:
			break;
		}

		// The alarm screen opens only when none is showing, no sleep stage is running and the
		// stage is nonzero. Stage 2 with sleepStage 0 opens it; the same stage with sleepStage 1
		// goes to the sleep branch instead.
		if(isAlarmActivityPresent == false && sleepStage == 0 && alarmStage != 0)
		{

			Intent intent = new Intent(this, AlarmActivity.class);
			intent.putExtra("alarm_stage",currentAlarmStage);
			// snoozeCountDown is a signed byte, so Integer.toString shows values above 127 as
			// negative.
			intent.putExtra("snooze_remaining",Integer.toString(snoozeCountDown));
			intent.putExtra("profile_name",mAlarmType);
			intent.putExtra("alarm_sound",mSoundType);
			intent.putExtra("alarm_time",time);
			isAlarmActivityPresent = true;
			startActivityForResult(intent, Constants.ALARM_INTENT);
		}

		// sleepStage is a signed byte, so only 1..127 count as a running sleep stage.
		if(isSleepActivityPresent == false && sleepStage > 0)
		{

			String soundType = this.getStringPref("savedPrefs", "SoundType");
			// no light/sound report read yet: Off, as the Sleep Timer tab shows it
			if (soundType == null)
				soundType = "0";
			String volume = Integer.toString(this.getIntPref("savedPrefs", "SoundLevel"));

			// Sound type "0" means no sound, so the volume is forced to "0" whatever level is
			// stored.
			if(soundType.contentEquals("0"))
			{
				volume = "0";
			}
			// The light counts as on exactly when the stored intensity is nonzero. 0, including a
			// value never stored, shows as off.
			String intensity = Integer.toString(this.getIntPref("savedPrefs", "Light"));
			String LightOn = "on";
			if(intensity.contentEquals("0"))
			{
				LightOn = "off";
			}
			this.presentSleepActivity(Integer.toString(sleepStage),soundType,volume,LightOn,intensity);
		}
	}

	/**
	 * Stores the unit's light level, sound level and sound type in "savedPrefs" and passes them to
	 * whichever of the light, sleep timer and sound root fragments is visible. These stored values
	 * are what the sleep screen starts with in onReadAlarmAndSleepStage.
	 */
	public void onReadLightSound(int light, int soundLevel, int soundType){
		
		this.putIntPref("savedPrefs", "Light", light);
		this.putIntPref("savedPrefs", "SoundLevel", soundLevel);
		String SoundType = null;
		// Types outside 0..6 leave null, and storing null removes "SoundType", which the sleep
		// branch then reads as "0".
		switch (soundType)
	    {
	        case 0:
	        	SoundType = "0";
	            break;
	        case 1:
	        	SoundType = "1";
	            break;
	        case 2:
	        	SoundType = "2";
	            break;
	        case 3:
	        	SoundType = "3";
	            break;
	        case 4:
	        	SoundType = "4";
	            break;
	        case 5:
	        	SoundType = "5";
	            break;
	        case 6:
	        	SoundType = "6";
	            break;
	    }
		
		this.putStringPref("savedPrefs", "SoundType", SoundType);
		
	    // Each tab's index-0 entry is its root fragment from onTabChanged. A stack stays empty
	    // until its tab is first visited, hence the size checks.
	    if(mStacks.get("tab_light_identifier").size() != 0)
	    {
	        LightFragment fragment = (LightFragment)mStacks.get("tab_light_identifier").get(0);
	        if(fragment.isVisible())
	        {
	        	fragment.setLight(light);
	        }
	    }
	    if(mStacks.get("tab_sleep_timer_identifier").size() != 0)
	    {
	        SleepTimerFragment fragment = (SleepTimerFragment)mStacks.get("tab_sleep_timer_identifier").get(0);
	        if(fragment.isVisible())
	        {
	        	fragment.setSoundandLight(light, soundLevel, soundType);
	        }
	    }
	    if(mStacks.get("tab_sound_identifier").size() != 0)
	    {
	        SoundFragment fragment = (SoundFragment)mStacks.get("tab_sound_identifier").get(0);
	        if(fragment.isVisible())
	        {
	        	fragment.setSound(soundLevel, soundType);
	        }
	    }
	}
	
    /**
     * Asks the unit for the profile at index, sent as an int extra. The answer comes back as
     * ON_READ_ALARM_PROFILES and, during a read chain, triggers the next request.
     */
    public void readAlarmProfileAtIndex(int index)
    {
    	Log.d(TAG, "readAlarmProfileAtIndex" + Integer.toString(index));
    	
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_READ_ALARM_PROFILES);
        intent.putExtra("COMMAND_VALUE_1", index);
        sendBroadcast(intent);
        updateSyncTime();
    }

    /**
     * Sends a profile write with the on/off flag given explicitly. The unit confirms with
     * ON_SET_ALARM_PROFILES, which may advance the write chain.
     */
    public void setAlarmProfileAtIndex(int index, Bundle b, boolean on)
    {
		Log.d(TAG, "setAlarmProfileAtIndex" + Integer.toString(index));
		
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_ALARM_PROFILES);
        intent.putExtra("COMMAND_VALUE_1", index);
        intent.putExtra("COMMAND_VALUE_2", b);
        intent.putExtra("COMMAND_VALUE_3", on);
        sendBroadcast(intent);
        updateSyncTime();
    }
    /**
     * Same write, with the flag taken from the bundle's togglebutton: only "on" gives true. b must
     * contain that key; bundles from setupBundle always do.
     */
    public void setAlarmProfileAtIndex(int index, Bundle b)
    {
		Log.d(TAG, "setAlarmProfileAtIndex" + Integer.toString(index));
		
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_ALARM_PROFILES);
        intent.putExtra("COMMAND_VALUE_1", index);
        intent.putExtra("COMMAND_VALUE_2", b);
        boolean on = false;

        if(b.getString("togglebutton").equals("on"))
        {
        	on = true;
        }
        intent.putExtra("COMMAND_VALUE_3", on);
        sendBroadcast(intent);
        updateSyncTime();
    }
    /**
     * All fields go as int extras. The unit's ON_SET_CLOCK reply makes the receiver enable access.
     */
    public void setClock(int hours, int minds, int seconds, int ms, int weekDay)
    {
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_CLOCK);
        intent.putExtra("COMMAND_VALUE_1", hours);
        intent.putExtra("COMMAND_VALUE_2", minds);
        intent.putExtra("COMMAND_VALUE_3", seconds);
        intent.putExtra("COMMAND_VALUE_4", ms);
        intent.putExtra("COMMAND_VALUE_5", weekDay);
        sendBroadcast(intent);
        updateSyncTime();
    }
    /**
     * In ACTION_SET_LIGHT_SOUND, COMMAND_VALUE_1 is the sound type, COMMAND_VALUE_2 the sound
     * level and COMMAND_VALUE_3 the light level. Each is cast to byte, so only the low 8 bits
     * travel; 300, for example, goes as 44.
     */
    public void setSoundTypeAndLevel(int type, int level){
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
        intent.putExtra("COMMAND_VALUE_1", (byte) type);
        intent.putExtra("COMMAND_VALUE_2", (byte) level);
        sendBroadcast(intent);
        updateSyncTime();
    }
    /**
     * Only the type extra is set; this command carries no level or light value.
     */
    public void setSoundType(int type)
    {
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
        intent.putExtra("COMMAND_VALUE_1", (byte) type);
        sendBroadcast(intent);
        updateSyncTime();
    }
    public void setSoundLevel(int level)
    {
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
        intent.putExtra("COMMAND_VALUE_2", (byte) level);
        sendBroadcast(intent);
        updateSyncTime();
    }
    public void setLightLevel(int level)
    {
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
        intent.putExtra("COMMAND_VALUE_3", (byte) level);
        sendBroadcast(intent);
        updateSyncTime();
    }
    /**
     * Same action with no COMMAND_VALUE extras at all.
     */
    public void checkSoundAndLight()
    {
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
        sendBroadcast(intent);
        updateSyncTime();
    }
    /**
     * sleepTime is cast to byte, so values above 127 go as negative bytes and values above 255
     * wrap.
     */
    public void setSleepTimer(int sleepTime){
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra("ACTION", Constants.ACTION_SET_SLEEP_TIMER);
        intent.putExtra("COMMAND_VALUE_1", (byte) sleepTime);
        sendBroadcast(intent);
        updateSyncTime();
    }
    /**
     * Stores the current local time as "lastsync" in "savedPrefs", using a 12-hour pattern with an
     * AM/PM marker or a 24-hour pattern to match the phone's setting. It runs after each outgoing
     * command, so it records the last send, not a confirmed reply.
     */
    public void updateSyncTime(){
    	Log.d(TAG, "updateSyncTime");
    	SimpleDateFormat sdfDate;  
    	sdfDate = new SimpleDateFormat("yyyy-MM-dd h:mm aaa",Locale.getDefault());
    	if(DateFormat.is24HourFormat(this))
    	{
        	sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
    	}
        Date now = new Date();  
        String strDate = sdfDate.format(now);  
        Log.d(TAG, strDate);
        this.putStringPref("savedPrefs", "lastsync", strDate);
    }
    /**
     * Builds the write payload for stored profile 1..5 from its preferences, with hours converted
     * back to 24-hour form. Returns null if the profile has no hours or any other field is
     * missing, and the write chain uses that to skip the profile.
     */
    private Bundle setupBundle(int index)
    {
		String prefstring = null;
		switch(index)
	    {
	        case 1:
	        	prefstring = "profile1";
	            break;
	        case 2:
	        	prefstring = "profile2";
	            break;
	        case 3:
	        	prefstring = "profile3";
	            break;
	        case 4:
	        	prefstring = "profile4";
	            break;
	        case 5:
	        	prefstring = "profile5";
	            break;
	    }

	    Bundle b = new Bundle();
	    String temp = getStringPref(prefstring, "hours");
	    String temphour;
	    if(temp!= null)
	    {
	        //hours, converted to 24-hour form
	        temphour = getStringPref(prefstring, "hours");
	        // 12-hour to 24-hour: "12" am becomes "0", "12" pm stays "12", other pm hours get 12
	        // added ("6" pm becomes "18"), and other am hours stay as stored.
	        if(getStringPref(prefstring, "ampm").equals("am"))
	        {
	            if(temphour.equals("12"))
	            {
	                temphour = "0";
	            }
	        }else
	        {
	            if(temphour.equals("12"))
	            {
	                temphour = "12";
	            }else
	            {
	                int mHour = Integer.parseInt(temphour);
	                mHour += 12;
	                temphour = Integer.toString(mHour);
	            }
	        }
	        b.putString("hours", temphour);

	        //minds
	        temp = getStringPref(prefstring, "minds");
	        if(temp != null)
	            b.putString("minds", temp);
	        else
	        	return null;

	        //sunday
	        temp = getStringPref(prefstring, "sunday");
	        if(temp != null)
	            b.putString("sunday", temp);
	        else
	        	return null;

	        //monday
	        temp = getStringPref(prefstring, "monday");
	        if(temp != null)
	            b.putString("monday", temp);
	        else
	        	return null;

	        //tuesday
	        temp = getStringPref(prefstring, "tuesday");
	        if(temp != null)
	            b.putString("tuesday", temp);
	        else
	        	return null;

	        //wednesday
	        temp = getStringPref(prefstring, "wednesday");
	        if(temp != null)
	            b.putString("wednesday", temp);
	        else
	        	return null;

	        //thursday
	        temp = getStringPref(prefstring, "thursday");
	        if(temp != null)
	            b.putString("thursday", temp);
	        else
	        	return null;

	        //friday
	        temp = getStringPref(prefstring, "friday");
	        if(temp != null)
	            b.putString("friday", temp);
	        else
	        	return null;

	        //saturday
	        temp = getStringPref(prefstring, "saturday");
	        if(temp != null)
	            b.putString("saturday", temp);
	        else
	        	return null;

	        //snoozeOn
	        temp = getStringPref(prefstring, "snoozeOn");
	        if(temp != null)
	            b.putString("snoozeOn", temp);
	        else
	        	return null;

	        //LightOn
	        temp = getStringPref(prefstring, "LightOn");
	        if(temp != null)
	            b.putString("LightOn", temp);
	        else
	        	return null;

	        //soundType
	        temp = getStringPref(prefstring, "soundType");
	        if(temp != null)
	            b.putString("soundType", temp);
	        else
	        	return null;
	        //alarm on/off
	        temp = getStringPref(prefstring, "togglebutton");
	        if(temp != null)
	            b.putString("togglebutton", temp);
	        else
	        	return null;

	    }else
	    {
	    	return null;
	    }
		return b;
    }
    /**
     * Formats a profile's alarm time for the alarm screen, falling back to 12, "0", am if any part
     * is missing. The 12-hour form is plain concatenation: "7", "05", "am" gives "7:05am". With
     * 24-hour display the conversion is left to Utilities.convert12To24.
     */
    private String alarmTime(String pref)
	{
		String hours = getStringPref(pref,"hours");
		String mins = getStringPref(pref,"minds");
		String ampm= getStringPref(pref,"ampm");
		if((hours == null) || (mins == null) || (ampm == null))
		{
			hours = "12";
			mins = "0";
			ampm = "am";
		}
		
		String time = hours+":"+mins+ampm;
		
		if(DateFormat.is24HourFormat(this))
		{
			time = Utilities.convert12To24(Integer.parseInt(hours), Integer.parseInt(mins), ampm);
		}
		return time;
	}
}
