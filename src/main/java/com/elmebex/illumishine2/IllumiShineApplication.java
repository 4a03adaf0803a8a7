/*
 * Starts IllumiShineService when the application object is created and asks to stop it in
 * onTerminate. Also holds an in-memory connected flag that any component can set and read through
 * the application object; it starts false in each new process.
 */
package com.elmebex.illumishine2;

import android.app.Application;
import android.content.Intent;

import com.elmebex.illumishine2.service.IllumiShineService;

public class IllumiShineApplication extends Application {
	private boolean mConnected = false;
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		Intent intent = new Intent(this, IllumiShineService.class);
		startService(intent);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		Intent intent = new Intent(this, IllumiShineService.class);
		stopService(intent);
	}

	public void setConnected(boolean isConnected) {
		mConnected = isConnected;
	}
	
	public boolean isConnected() {
		return mConnected ;
	}
	
}
