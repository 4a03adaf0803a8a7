/*
 * Hosts three tabs (sleep tracker, statistics and instruction) that all show their fragment in one
 * shared container. It keeps a fragment stack per tab, so pushFragments, popFragments and
 * onTabChanged can bring back each tab's top screen. It starts the sleeping service on creation
 * and stops it on destroy. Child screens are started from here for a result, so onActivityResult
 * handles the alarm, tracking and information results itself and passes the rest to the fragment
 * in the container. A receiver registered in onStart turns alarm and sleep-stage reports into the
 * tracker alarm screen, while setSleepTracker and setSleepTrackerOff save the alarm and broadcast
 * it.
 */
package com.elmebex.illumishine2.sleeptracker;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;
import com.elmebex.illumishine2.information.InformationActivity;
import com.elmebex.illumishine2.popup.ReminderActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Stack;

public class SleepTrackerBaseActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {
	private TabHost mTabHost;
	/**
	 * Per-tab history of fragments keyed by tab tag; the top of each stack is what that tab shows,
	 * and the keys must match the tab tags exactly.
	 */
	private HashMap<String, Stack<Fragment>> mStacks;
	/**
	 * Tag of the selected tab; both popFragments overloads work on this tab's stack.
	 */
	private String mCurrentTab;
	private final String TAG = "SleepTrackerBaseActivity";
	private boolean isSleepTrackerAlarmActivityPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The keys are the same strings passed to newTabSpec, so the tabId that onTabChanged
		// receives finds its stack.
		mStacks = new HashMap<String, Stack<Fragment>>();
		mStacks.put("tab_sleep_tracker_identifier", new Stack<Fragment>());
		mStacks.put("tab_statistics_identifer", new Stack<Fragment>());
		mStacks.put("tab_instruction_identifer", new Stack<Fragment>());
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabHost.TabSpec spec = mTabHost
				.newTabSpec("tab_sleep_tracker_identifier");
		// Every tab returns the same container view, so switching tabs swaps no views; the
		// fragment transactions in pushFragments fill that container instead.
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(getResources().getString(
				R.string.Sleep_Tracker), R.drawable.tab_sleep_tracker));
		mTabHost.addTab(spec);
		spec = mTabHost.newTabSpec("tab_statistics_identifer");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(getResources().getString(
				R.string.Statistics), R.drawable.tab_statistics));
		mTabHost.addTab(spec);
		spec = mTabHost.newTabSpec("tab_instruction_identifer");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(getResources().getString(
				R.string.Instruction), R.drawable.tab_instruction));
		mTabHost.addTab(spec);
		// The listener is attached only after all tabs are added, so adding them runs no
		// onTabChanged; the first tab's fragment is pushed by hand below.
		mTabHost.setOnTabChangedListener(this);
		// Set before the first push so that popFragments and onTabChanged agree with the tab shown
		// at start.
		mCurrentTab = "tab_sleep_tracker_identifier";
		pushFragments("tab_sleep_tracker_identifier", new SleepTrackerFragment(), false, true);
		Intent sleepingServiceIntent = new Intent(SleepTrackerBaseActivity.this, SleepingService.class);
		try{
			startService(sleepingServiceIntent);
		}
		catch(Exception e){
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered without checking isReceiverRegistered; onStart registers it on the first
		// start.
		unregisterReceiver(mBroadcastReceiver);
		Intent sleepingServiceIntent = new Intent(SleepTrackerBaseActivity.this, SleepingService.class);
		stopService(sleepingServiceIntent);
	}

	private boolean isReceiverRegistered = false;
	@Override
	public void onStart() {
		super.onStart();
		// registered once, until onDestroy
		if (!isReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elmebex.illumishine");
			Utilities.registerAppReceiver(this, mBroadcastReceiver, filter);
			isReceiverRegistered = true;
		}
	}

	/**
	 * Shows fragment in the shared container, sliding it in from the right if asked. With
	 * shouldAdd the fragment is also pushed onto tag's stack; with false an existing entry is
	 * shown again without growing the stack. replace removes whatever the container held, so only
	 * one fragment is attached at a time.
	 */
	public void pushFragments(String tag, Fragment fragment,
			boolean shouldAnimate, boolean shouldAdd) {
		if (shouldAdd)
			mStacks.get(tag).push(fragment);
		FragmentManager manager = getSupportFragmentManager();
		
		FragmentTransaction ft = manager.beginTransaction();
		
		if (shouldAnimate) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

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
	 * Goes back one screen in the current tab: takes the entry below the top, gives it b as
	 * arguments, pops the top and shows the entry sliding in from the left. The stack needs at
	 * least two entries; with [A, B], A receives b and becomes the only entry.
	 */
	public void popFragments(Bundle b) {
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(
				mStacks.get(mCurrentTab).size() - 2);
		fragment.setArguments(b);
		mStacks.get(mCurrentTab).pop();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

	/**
	 * Same as popFragments(Bundle), but the earlier fragment keeps its arguments as they are.
	 */
	public void popFragments() {
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(
				mStacks.get(mCurrentTab).size() - 2);
		mStacks.get(mCurrentTab).pop();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

	/**
	 * On a tab's first visit its stack is empty, so its root fragment is created and pushed. Later
	 * visits show the stack's top again with shouldAdd false, so the stack does not grow.
	 */
	public void onTabChanged(String tabId) {
		mCurrentTab = tabId;
		if (mStacks.get(tabId).size() == 0) {
			if (tabId.equals("tab_sleep_tracker_identifier")) {
				pushFragments(tabId, new SleepTrackerFragment(), false, true);
			} else if (tabId.equals("tab_statistics_identifer")) {
				pushFragments(tabId, new StatisticsFragment(), false, true);
			} else if (tabId.equals("tab_instruction_identifer")) {
				pushFragments(tabId, new InstructionFragment(), false, true);
			}
		} else {
			pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
		}
	}

	/**
	 * Back leaves the whole activity rather than popping the tab's fragment stack.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Same exit as the back key, for fragments that hold this activity.
	 */
	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void presentInformationActivity() {
		Intent intent = new Intent(this, InformationActivity.class);
		// The result comes back to onActivityResult, which also finishes this activity on
		// RESULT_OK.
		startActivityForResult(intent, Constants.INFORMATION_INTENT);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	public void presentSetTimeActivity(Bundle b) {
		Intent intent = new Intent(this, SetTimeActivity.class);
		// The bundle is nested under the Bundle extra rather than spread into the intent's own
		// extras.
		intent.putExtra("Bundle", b);
		startActivityForResult(intent, Constants.SET_TIME_INTENT);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void presentSetSoundActivity(Bundle b) {
		Intent intent = new Intent(this, SetSoundActivity.class);
		intent.putExtra("Bundle", b);
		// shares the set-time request code; the fragment handles both alike
		startActivityForResult(intent, Constants.SET_TIME_INTENT);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void presentReminderActivity() {
		Intent intent = new Intent(this, ReminderActivity.class);
		// Its result reaches the fragment through the last branch of onActivityResult; the
		// fragment opens tracking on RESULT_OK.
		startActivityForResult(intent, Constants.REMINDER_INTENT);
	}

	public void presentTrackActivity(Bundle b) {
		Intent intent = new Intent(this, TrackingActivity.class);
		intent.putExtra("data", b);
		// Whatever the tracking screen returns, onActivityResult stops the sleeping service and
		// turns the alarm off.
		startActivityForResult(intent, Constants.TRACK_INTENT);
	}

	public void presentStatisticActivity(HashMap<String, Object> data) {
		Intent intent = new Intent(this, StatisticsActivity.class);
		intent.putExtra("data", data);
		// Started without a request code, so no result comes back here.
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Every child screen is started from this activity, so all results land here. Alarm, tracking
	 * and information results are handled here; set-time, set-sound, reminder and any other codes
	 * go to the fragment now in the container.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.INFORMATION_INTENT) {
			if (resultCode == Activity.RESULT_OK) {
				// Passes the OK to the caller of this activity before closing it.
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if (requestCode == Constants.ALARM_INTENT) {
			// Clearing the flag, however the alarm screen closed, lets the next tracker alarm open
			// it again.
			isSleepTrackerAlarmActivityPresent = false;
			if (resultCode == Constants.RESULT_STOP) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.illumishine");
				intent.putExtra("ACTION", Constants.ACTION_STOP_ALARM);
				intent.setPackage(getPackageName());
				// Tells in-package listeners for this action to stop the alarm, then has the
				// fragment turn its alarm off, which saves and broadcasts the off state.
				this.sendBroadcast(intent);
				SleepTrackerFragment myFragment = (SleepTrackerFragment) getSupportFragmentManager()
						.findFragmentById(R.id.realtabcontent);
				myFragment.turnOffAlarm();
			}
		} else if (requestCode == Constants.TRACK_INTENT) {
			Intent intent = new Intent();
			// A broadcast with the service's action asks SleepingService to stop.
			intent.setAction("com.elmebex.illumiShine.sleeptracker.SleepingService");
			intent.putExtra("ACTION", SleepingService.ACTION_STOP);
			intent.setPackage(getPackageName());
			this.sendBroadcast(intent);
			SleepTrackerFragment myFragment = (SleepTrackerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.realtabcontent);
			myFragment.turnOffAlarm();
		} else {
			SleepTrackerFragment myFragment = (SleepTrackerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.realtabcontent);
			myFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Saves the alarm as on and broadcasts the alarm profile with COMMAND_VALUE_3 true. b comes
	 * from the fragment's setupBundle, whose hours are already 24-hour. setSleepTrackerOff differs
	 * only in saving and sending false.
	 */
	public void setSleepTracker(Bundle b) {
		saveMachineSettings(b, true);
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumishine");
		intent.putExtra("ACTION", Constants.ACTION_SET_ALARM_PROFILES);
		// Same value as the alarm type that onReadAlarmAndSleepStage acts on.
		intent.putExtra("COMMAND_VALUE_1", 6);
		intent.putExtra("COMMAND_VALUE_2", b);
		intent.putExtra("COMMAND_VALUE_3", true);
		intent.setPackage(getPackageName());
		this.sendBroadcast(intent);
	}

	public void setSleepTrackerOff(Bundle b) {
		saveMachineSettings(b, false);
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumishine");
		intent.putExtra("ACTION", Constants.ACTION_SET_ALARM_PROFILES);
		intent.putExtra("COMMAND_VALUE_1", 6);
		intent.putExtra("COMMAND_VALUE_2", b);
		intent.putExtra("COMMAND_VALUE_3", false);
		intent.setPackage(getPackageName());
		this.sendBroadcast(intent);
	}

	/**
	 * Keeps the tracker alarm where SleepingService reads it for the smart wake-up: b holds the
	 * 24-hour "hours" and "minds".
	 */
	private void saveMachineSettings(Bundle b, boolean alarmOn) {
		MachineSettings settings = new MachineSettings();
		settings.setAlarmOn(alarmOn);
		// parseInt throws NumberFormatException when either key is missing or not numeric. From
		// setupBundle, 7:30 pm arrives as "19" and "30", so hour 19 and minute 30 are saved.
		settings.setAlarmHour(Integer.parseInt(b.getString("hours")));
		settings.setAlarmMinute(Integer.parseInt(b.getString("minds")));
		// Stored as one JSON string under one key, so each call replaces the whole settings
		// object.
		getSharedPreferences("WLPreferences", MODE_PRIVATE).edit()
				.putString("MACHINE_SETTINGS", new Gson().toJson(settings)).commit();
	}

	/**
	 * Acts only when the RECEIVE extra equals the alarm and sleep-stage read; a missing byte extra
	 * defaults to 0xff, which reads as -1 in a signed byte.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int actionId = intent.getIntExtra("RECEIVE", 0);
			switch (actionId) {
			case Constants.ON_READ_ALARM_SLEEP_STAGE:
				byte alarmStage = intent.getByteExtra(
						"COMMAND_VALUE_1", (byte) 0xff);
				byte snooze = intent.getByteExtra(
						"COMMAND_VALUE_2", (byte) 0xff);
				byte sleepStage = intent.getByteExtra(
						"COMMAND_VALUE_3", (byte) 0xff);
				byte alarmType = intent.getByteExtra(
						"COMMAND_VALUE_4", (byte) 0xff);
				onReadAlarmAndSleepStage(alarmStage, snooze, sleepStage, alarmType);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * alarmStage 0 returns at once; stages 1 to 3 become strings for the alarm screen, and any
	 * other value leaves aStage null. Only alarmType 6 does anything; other types fall through.
	 */
	public void onReadAlarmAndSleepStage(byte alarmStage, byte snooze, byte sleepStage, byte alarmType) {
		Log.d(TAG, "onReadAlarmAndSleepStage");
		Log.d(TAG, "Sleep Stage = " + Integer.toString(sleepStage));
		String aStage = null;
		switch (alarmStage) {
		case 0:
			return;
		case 1:
			aStage = "1";
			break;
		case 2:
			aStage = "2";
			break;
		case 3:
			aStage = "3";
			break;
		}
		// Null when no sound was ever saved, because the two-argument getStringPref has no
		// default.
		String sound = getStringPref("profile_sleep_tracker", "soundType");
		switch (alarmType) {
		case 6: // Tracker alarm
			Log.d(TAG, "AlarmType_TrackerAlarm");
			// This flag stops a second alarm screen from opening while one is shown. The 2281
			// result clears it. The screen opens only when sleepStage is 0.
			if (isSleepTrackerAlarmActivityPresent == false && sleepStage == 0) {
				Intent intent = new Intent(this, SleepTrackerAlarmActivity.class);
				intent.putExtra("alarm_stage", aStage);
				// snooze is a signed byte, so an absent extra shows as -1.
				intent.putExtra("snooze_remaining", Integer.toString(snooze));
				intent.putExtra("alarm_sound", sound);
				// The text the fragment's setCurrentTime last saved, in 12- or 24-hour form.
				intent.putExtra("alarm_time", getStringPref("savedPrefs", "SleepTrackerAlarm"));
				isSleepTrackerAlarmActivityPresent = true;
				startActivityForResult(intent, Constants.ALARM_INTENT);
			}
			break;
		}
	}

	/**
	 * commit writes before returning, so a read that follows sees the value.
	 */
	public void putStringPref(String pref, String key, String value) {
		SharedPreferences preference = getSharedPreferences(pref, MODE_PRIVATE);
		preference.edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getStringPref(String pref, String key) {
		SharedPreferences prefs = getSharedPreferences(pref, MODE_PRIVATE);
		String s = prefs.getString(key, null);
		return s;
	}

	public String getStringPref(String pref, String key, String defaultKey) {
		SharedPreferences preference = getSharedPreferences(pref, MODE_PRIVATE);
		String s = preference.getString(key, defaultKey);
		return s;
	}
}
