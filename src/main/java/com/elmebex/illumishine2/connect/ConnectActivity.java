/*
 * Hosts a connection screen that animates three frames and asks the app's service, by broadcast,
 * to connect using either a saved device address or a saved key. The first broadcast, from
 * onStart, uses the address if one was saved and otherwise the key. The screen then waits for a
 * reply broadcast. A found device saves its address and ends the screen with RESULT_OK. A
 * not-found reply, or about ten seconds with no reply, ends it with Constants.RESULT_NO_BLUETOOTH.
 * The receiver is registered once, in onStart, and unregistered in onDestroy.
 */
package com.elmebex.illumishine2.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

public class ConnectActivity extends Activity
{
	
	public static final String TAG = "ConnectActivity";
	
	private ImageView connectImageView; 
	
	/**
	 * Frames shown in a loop, one every 500 ms, in array order.
	 */
	private int[] imageArray = {R.drawable.connecting_frame_01,R.drawable.connecting_frame_02,R.drawable.connecting_frame_03};
	
	/**
	 * Animation ticks so far. The screen gives up once this passes 20, which is on the 21st tick,
	 * about 21 × 500 ms = 10.5 s after onCreate.
	 */
	private int timer = 0; 
	
	/**
	 * Takes the code as this activity's result rather than as a request code, then finishes. Both
	 * the timeout and the receiver end the screen through here.
	 */
	@Override
	public void finishActivity(int resultCode)
	{
		setResult(resultCode);
	    finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_connect);
		
		// Leave the operation in vertical position only
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		connectImageView = (ImageView) findViewById(R.id.connectImageView); 
		
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable()
		{
			// Frame index, cycling 0, 1, 2, 0, and so on.
			int i = 0; 
		    @Override
		    public void run() {
		    	// a closed screen stops its frames: nothing reposts them
		    	if (isFinishing() || isDestroyed()) return;

		    	connectImageView.setImageResource(imageArray[i]);
		    	i++; 
		    	if( i > (imageArray.length - 1)){i = 0;}
		    	
		    	timer++;
		    	
		    	// The repost below still runs after this, but that next run returns at the
		    	// finishing check, so the loop ends.
		    	if(timer > 20){finishActivity(Constants.RESULT_NO_BLUETOOTH);}
		    	
		        handler.postDelayed(this, 500);
		    }
		};

		handler.postDelayed(runnable, 500);
	}
	
	/**
	 * Keeps a second onStart, after the activity was stopped and restarted, from registering the
	 * receiver twice.
	 */
	private boolean isReceiverRegistered = false;
	@Override
    public void onStart()
    {
        super.onStart();
        
        // registered once, until onDestroy
        if (!isReceiverRegistered) {
        	IntentFilter filter = new IntentFilter();
        	filter.addAction("com.elmebex.illumishine");
        	Utilities.registerAppReceiver(this, mReceiver, filter);
        	isReceiverRegistered = true;
        }
		
        // "savedPrefs" is the store shared with KeyInActivity and InformationActivity. ADDRESS is
        // only present after a successful connection, so a first connection always goes through
        // the key.
        SharedPreferences preference = getSharedPreferences("savedPrefs", MODE_PRIVATE);
		String address = preference.getString("ADDRESS", null);
		
		if (address != null)
		{
			Intent mainIntent = new Intent();
			mainIntent.setAction("com.elmebex.illumishine");
			mainIntent.putExtra("ACTION", Constants.ACTION_CONNECT_WITH_ADDRESS);
			mainIntent.putExtra("COMMAND_VALUE_1", address);
			this.sendBroadcast(mainIntent);
		}
		else
		{
			String key = preference.getString("KEY", null);  
			Intent mainIntent = new Intent();
			mainIntent.setAction("com.elmebex.illumishine");
			mainIntent.putExtra("ACTION", Constants.ACTION_CONNECT_WITH_KEY);
			mainIntent.putExtra("COMMAND_VALUE_1", key);
			// the key goes to this app's service alone
			mainIntent.setPackage(getPackageName());
			this.sendBroadcast(mainIntent);
		}
}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Defaults to 0 when the broadcast carries no RECEIVE extra.
			int receivedValue = intent.getIntExtra("RECEIVE", 0);
			if (receivedValue == Constants.ON_DEVICE_FOUND)
			{
				String address = intent.getStringExtra("COMMAND_VALUE_1");
				SharedPreferences pref = getSharedPreferences("savedPrefs", MODE_PRIVATE);
				// commit writes synchronously, so the address is stored before the result reaches
				// the caller, and the next onStart takes the address branch.
				pref.edit().putString("ADDRESS", address).commit();
				finishActivity(RESULT_OK);
			}
			
			if (receivedValue == Constants.ON_NO_DEVICE_FOUND)
			{
				finishActivity(Constants.RESULT_NO_BLUETOOTH);
			}

		}
	};

	@Override
    public void onStop()
    {
        super.onStop();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	
		unregisterReceiver(mReceiver);
	}
	
	
	/**
	 * The back key is ignored, so this screen ends only through finishActivity.
	 */
	@Override
	public void onBackPressed() {
	    // Do nothing
	}
	
}
