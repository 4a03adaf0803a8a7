/*
 * Gathers the app's shared constants: integer codes for Bluetooth actions and their results,
 * request codes for activity results, and string keys and values for saved preferences, extras and
 * tab identifiers. Every user of a code reads the same constant, so changing a value here changes
 * it for all of them at once. Preference keys are looked up by their text, so values already saved
 * under a key are not found once that key's string changes.
 */
package com.elmebex.illumishine2;

public class Constants {

	
	// Bluetooth actions
	public static final int ACTION_ENABLE_ACCESS = 100;
	public static final int ACTION_CONNECT_WITH_KEY = 101;
	public static final int ACTION_READ_ALARM_SLEEP_STAGE = 102;
	public static final int ACTION_READ_ALARM_PROFILES = 103;
	public static final int ACTION_READ_CLOCK = 104;
	public static final int ACTION_SET_LIGHT_SOUND = 105;
	public static final int ACTION_SET_CLOCK = 106;
	public static final int ACTION_SET_ALARM_PROFILES = 107;
	public static final int ACTION_CANCEL_SLEEP = 108;
	public static final int ACTION_SNOOZE = 109;
	public static final int ACTION_TRACKER_ALARM_NOW = 110;
	public static final int ACTION_STOP_ALARM = 111;
	public static final int ACTION_SET_SLEEP_TIMER = 112;
	public static final int ACTION_CONNECT_WITH_ADDRESS = 113;
	public static final int ACTION_DISCONNECT = 114;
	
	//=========================================//
	// Bluetooth Result                        //
	//=========================================//
	
	public static final int ON_DEVICE_FOUND = 201;
	public static final int ON_READ_ALARM_SLEEP_STAGE = 202;
	public static final int ON_READ_ALARM_PROFILES = 203;
	public static final int ON_READ_CLOCK = 204;
	public static final int ON_SET_LIGHT_SOUND = 205;
	public static final int ON_SET_CLOCK = 206;
	public static final int ON_SET_ALARM_PROFILES = 207;
	public static final int ON_CANCEL_SLEEP = 208;
	public static final int ON_SNOOZE = 209;
	public static final int ON_TRACKER_ALARM_NOW = 210;
	public static final int ON_STOP_ALARM = 211;
	public static final int ON_SET_SLEEP_TIMER = 212;
	public static final int ON_DEVICE_ENABLED = 213;
	public static final int ON_NO_DEVICE_FOUND = 214;
	public static final int ON_ENABLE_ACCESS = 215;
	public static final int ON_DISCONNECTED = 216;
	
	/**
	 * One preference key per profile slot, five slots in all.
	 */
	public static final String PREF_PROFILE_1 = "profile1";
	public static final String PREF_PROFILE_2 = "profile2";
	public static final String PREF_PROFILE_3 = "profile3";
	public static final String PREF_PROFILE_4 = "profile4";
	public static final String PREF_PROFILE_5 = "profile5";
	
	// Profile values	
	public static final String DATA_TOGGLEBUTTON = "togglebutton";
	public static final String DATA_TIME = "time";
	public static final String DATA_HOURS = "hours";
	public static final String DATA_MINS = "minds";
	public static final String DATA_AMPM = "ampm";
	public static final String DATA_SOUND = "soundType";
	public static final String DATA_LIGHT = "LightOn";
	public static final String DATA_PROFILE_TITLE = "profileTitle";
	public static final String DATA_SNOOZE = "snoozeOn";
	public static final String DATA_VOLUME = "volume";
	public static final String DATA_INTENSITY = "intensity";
	
	/**
	 * One key per day; the stored values are the ON and OFF strings below.
	 */
	public static final String DATA_MONDAY = "monday";
	public static final String DATA_TUESDAY = "tuesday";
	public static final String DATA_WEDNESDAY = "wednesday";
	public static final String DATA_THURSDAY = "thursday";
	public static final String DATA_FRIDAY = "friday";
	public static final String DATA_SATURDAY = "saturday";
	public static final String DATA_SUNDAY = "sunday";
	
	public static final String DATA_ALARM = "alarm";

	/**
	 * The same lowercase strings that AlarmProfile compares against for light, snooze and
	 * weekdays, so their case must not change.
	 */
	public static final String ON = "on";
	public static final String OFF = "off";
	
	// Alarm profile values
	
	public static final String ALARM_PROFILE_NAME = "profile_name";
	public static final String ALARM_TIME = "alarm_time";
	public static final String ALARM_STAGE = "alarm_stage";
	public static final String ALARM_SOUND = "alarm_sound";
	
	public static final String ALARM_SLEEP_STAGE = "sleep_stage";
	public static final String ALARM_SNOOZE_REMAINING = "snooze_remaining";	
	
	// BLE command
	
	public static final String ACTION = "ACTION";
	
	public static final boolean allowTimeFormat = true;
	
	/**
	 * Tab identifiers are compared by value, so only their exact text and their being distinct
	 * from one another matter.
	 */
	public static final String TAB_INSTRUCTION = "tab_instruction_identifer";
	
	public static final String TAB_SLEEP_TRACKER = "tab_sleep_tracker_identifier";
	public static final String TAB_SLEEP_TIMER = "tab_sleep_timer_identifier";
	public static final String TAB_SOUND = "tab_sound_identifier";
	public static final String TAB_LIGHT = "tab_light_identifier";
	public static final String TAB_WAKE_UP = "tab_wake_up_identifier";
	public static final String TAB_FAKE = "tab_fake_identifer";
	public static final String TAB_STATISTICS = "tab_statistics_identifer";
	public static final String TAB_RETRY = "tab_retry_identifer";
	
	/**
	 * Sound types are digit strings rather than ints; AlarmProfile's default soundType "1" equals
	 * TYPE_1.
	 */
	public static final String TYPE_1 = "1";
	public static final String TYPE_2 = "2";
	public static final String TYPE_3 = "3";
	public static final String TYPE_4 = "4";
	public static final String TYPE_5 = "5";
	public static final String TYPE_6 = "6";
	public static final String TYPE_0 = "0";
	
	/**
	 * Name of the preference file that LightFragment opens with MODE_PRIVATE to save and restore
	 * the light level.
	 */
	public static final String PREFS = "savedPrefs";
	public static final String PREF_PROFILE_SLEEP_TRACKER = "profile_sleep_tracker";
	public static final String PREF_PROFILE_DEVICE = "profile_device";
	
	/**
	 * Duration choices kept as decimal strings, not ints.
	 */
	public static final String TIME_30 = "30";
	public static final String TIME_60 = "60";
	public static final String TIME_90 = "90";
	public static final String TIME_120 = "120";
	
	/**
	 * Request codes for activities started for a result; each value is distinct so a returning
	 * result can be matched to its request.
	 */
	public static final int SET_ALARM_INTENT = 2280;
	public static final int ALARM_INTENT = 2281;
	public static final int RESULT_STOP = 2283;
	public static final int INFORMATION_INTENT = 2284;
	public static final int SLEEP_INTENT = 2285;
	public static final int RESULT_NO_BLUETOOTH= 2286;
	public static final int SET_TIME_INTENT = 2287;
	public static final int SET_SOUND_INTENT = 2288;
	public static final int REMINDER_INTENT = 2289;
	public static final int SLEEP_TRACKER_INTENT = 2290;
	public static final int TRACK_INTENT = 2291;
	public static final int ALARM_CONFLICT_INTENT = 2292;
	public static final int SET_SOUND_LIGHT_INTENT = 2882;
	
	public static final String INFORMATION = "information_identifier";
	public static final String SET_ALARM = "set_alarm_identifier";
	public static final String RECEIVE = "RECEIVE";
	
	public static final String ACTION_FILTER = "com.elmebex.illumishine";	
			
	/**
	 * These codes and ACTION_UPDATE_ALARM_TIMES 300 do not collide with any Bluetooth action or
	 * result code above.
	 */
	public static final int ACTION_SNOOZE_UPDATE = 1102;
	public static final int ACTION_UPDATE_SLEEP_TIME = 1100;
	public static final int ACTION_DEVICE_FOUND = 1103;
	public static final int ACTION_NO_DEVICE_FOUND = 1104;
	
	public static final String VALUE_SLEEP_ID = "VALUE_SLEEP_ID";
	public static final String VALUE_ALARM_TIMES = "VALUE_ALARM_TIMES";
	public static final int ACTION_UPDATE_ALARM_TIMES = 300;

	/****************************************************/
	/* Bluetooth Constants								*/
	/****************************************************/
	
	// Intent request codes
	public static final int REQUEST_SELECT_DEVICE = 1;
	public static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Key names for up to seven command values; each key's text equals its constant name.
	 */
	public static final String COMMAND_VALUE_1 = "COMMAND_VALUE_1";
	public static final String COMMAND_VALUE_2 = "COMMAND_VALUE_2";
	public static final String COMMAND_VALUE_3 = "COMMAND_VALUE_3";
	public static final String COMMAND_VALUE_4 = "COMMAND_VALUE_4";
	public static final String COMMAND_VALUE_5 = "COMMAND_VALUE_5";
	public static final String COMMAND_VALUE_6 = "COMMAND_VALUE_6";
	public static final String COMMAND_VALUE_7 = "COMMAND_VALUE_7";
	
}
