package com.elmebex.illumishine2;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class Utilities {
	/** The app's own signature permission: below API 33 only holders of it reach its receivers. */
	public static final String APP_BROADCAST_PERMISSION = "com.elmebex.illumishine2.permission.APP_BROADCAST";

	/**
	 * Registers a receiver for the app's own broadcasts only: not exported from API 33 on, and
	 * behind the app's signature permission below it, so no other app reaches it.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, APP_BROADCAST_PERMISSION, null);
		}
	}
	/**
	 * Only the exact lowercase "am" counts as morning; anything else is afternoon. 12 am gives
	 * "0:05", 3 pm gives "15:05", and the hour is not zero-padded.
	 */
	public static String convert12To24(int hour,int minute, String amPm){
		int resultHour;
		if(amPm.equals("am")){
			resultHour=hour;
			
			if(hour==12){
				resultHour=0;
			}
		}
		else{
			resultHour=hour;
			
			if(hour!=12){
			resultHour+=12;}
		}
		return resultHour + ":" + String.format("%02d",minute);
	}
	public static boolean isBluetoothEnabled(){
		BluetoothAdapter adapter;
		adapter=BluetoothAdapter.getDefaultAdapter();
		// devices without Bluetooth have no default adapter
		if(adapter!=null){
			if(adapter.isEnabled())
				return true;
		}
		return false;
	}
}
