package com.elmebex.illumishine2;

import android.bluetooth.BluetoothAdapter;

public class Utilities {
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
		return new StringBuilder().append(resultHour).append(":")
				.append(String.format("%02d",minute)).toString();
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
