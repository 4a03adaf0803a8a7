/*
 * Packages device events into in-app broadcasts, all sent on the action "com.elmebex.illumishine".
 * Each method builds a fresh Intent carrying an int "RECEIVE" code from Constants, plus up to six
 * positional payload extras named COMMAND_VALUE_1 to COMMAND_VALUE_6. The only state shared
 * between calls is the Context. Receivers such as AlarmActivity switch on "RECEIVE" and then read
 * the payload slots by number, so the slot order here is part of the contract with them.
 */
package com.elmebex.illumishine2.service;

import android.content.Context;
import android.content.Intent;

import com.elmebex.illumishine2.Constants;

public class IllumiShineBroadcastUtil {

	/**
	 * Supplies both the package name and sendBroadcast; it is held for the whole life of this
	 * object.
	 */
	private Context mContext;

	public IllumiShineBroadcastUtil(Context context) {
		this.mContext = context;
	}

	// 213
	public void onDeviceEnabled() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_DEVICE_ENABLED);
		// setPackage limits delivery to receivers inside this app's package, so other apps
		// listening for the same action do not get these events.
		mIntent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(mIntent);
	}

	// 214
	public void onNoDeviceFound() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_NO_DEVICE_FOUND);
		mIntent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(mIntent);
	}

	// 216
	public void onDisconnected() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_DISCONNECTED);
		mIntent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(mIntent);
	}

	// 201
	public void onDeviceFound(String address) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_DEVICE_FOUND);
		mIntent.setPackage(mContext.getPackageName());
		// This is the only String payload; receivers must read it with getStringExtra, since every
		// other slot carries a byte.
		mIntent.putExtra("COMMAND_VALUE_1", address);
		mContext.sendBroadcast(mIntent);
	}

	// 215
	public void onEnableAccess(byte softVer, byte resetStatus) {

		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_ENABLE_ACCESS);
		mIntent.setPackage(mContext.getPackageName());
		// Bytes are stored as byte extras, so a receiver reading them must use getByteExtra;
		// AlarmActivity passes 0xff as the default for a missing slot.
		mIntent.putExtra("COMMAND_VALUE_1", softVer);
		mIntent.putExtra("COMMAND_VALUE_2", resetStatus);

		mContext.sendBroadcast(mIntent);

	}

	// 202
	public void onReadAlarmAndSleepStage(byte alarmStage, byte snooze,
			byte sleepStage, byte alarmType) {

		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_READ_ALARM_SLEEP_STAGE);
		mIntent.setPackage(mContext.getPackageName());
		// AlarmActivity reads slot 1 as the stage, slot 2 as the snooze count and slot 4 as the
		// alarm type, and ignores slot 3, so reordering these lines changes what it shows.
		mIntent.putExtra("COMMAND_VALUE_1", alarmStage);
		mIntent.putExtra("COMMAND_VALUE_2", snooze);
		mIntent.putExtra("COMMAND_VALUE_3", sleepStage);
		mIntent.putExtra("COMMAND_VALUE_4", alarmType);

		mContext.sendBroadcast(mIntent);
	}

	// 206
	public void onSetClock() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_SET_CLOCK);
		mIntent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(mIntent);

	}

	// 203
	public void onReadAlarmProfiles(byte deviceProfile, byte soundType,
			byte minute, byte hour, byte weekday, byte alarm) {

		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_READ_ALARM_PROFILES);
		mIntent.setPackage(mContext.getPackageName());
		// Six positional values, each in its own slot; a receiver has to match each slot number to
		// the order of this method's parameters.
		mIntent.putExtra("COMMAND_VALUE_1", deviceProfile);
		mIntent.putExtra("COMMAND_VALUE_2", soundType);
		mIntent.putExtra("COMMAND_VALUE_3", minute);
		mIntent.putExtra("COMMAND_VALUE_4", hour);
		mIntent.putExtra("COMMAND_VALUE_5", weekday);
		mIntent.putExtra("COMMAND_VALUE_6", alarm);
		mContext.sendBroadcast(mIntent);

	}

	// 205

	public void onReadLightSound(byte lightLevel, byte soundLevel,
			byte soundType) {

		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("RECEIVE", Constants.ON_SET_LIGHT_SOUND);
		mIntent.setPackage(mContext.getPackageName());
		mIntent.putExtra("COMMAND_VALUE_1", lightLevel);
		mIntent.putExtra("COMMAND_VALUE_2", soundLevel);
		mIntent.putExtra("COMMAND_VALUE_3", soundType);
		mContext.sendBroadcast(mIntent);

	}

	// 207
	public void onSetAlarmProfile(boolean success) {
		// A false result sends nothing, so receivers only ever hear of successful writes and get
		// no failure event.
		if (success) {
			Intent mIntent = new Intent();
			mIntent.setAction("com.elmebex.illumishine");
			mIntent.putExtra("RECEIVE", Constants.ON_SET_ALARM_PROFILES);
			mIntent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(mIntent);
		}
	}

}
