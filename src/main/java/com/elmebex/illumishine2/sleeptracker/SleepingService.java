/*
 * Runs a foreground Android service that records one sleep session from accelerometer movement and
 * drives a smart-alarm check. Broadcasts with ACTION_FILTER start, pause, resume or stop the
 * session, and the static flags sIsSleeping and sIsPausing hold its state; start must come first
 * for the others to act on a session. Each accelerometer sample is compared with the previous one
 * and counted into five bins; at every five-minute boundary since start the bins are written as a
 * detail record, scored, and may fire an early alarm broadcast. A handler timer broadcasts the
 * next alarm time and the current time as JSON every 30 seconds. The start time and sleep id go
 * through the "WLPreferences" shared preferences, which stop reads back to compute the stored
 * duration.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.Utilities;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SleepingService extends Service implements SensorEventListener {
	public static final String TAG = "SleepingService";
	
	/**
	 * Intent extra key whose int value is one of the ACTION_* codes below; a missing extra reads
	 * as 0 and matches no case.
	 */
	public static final String ACTION = "ACTION";
	public static final String VALUE_WAKE_UP_DURATION = "VALUE_WAKE_UP_DURATION";
	public static final int ACTION_START = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_RESUME = 3;
	public static final int ACTION_STOP = 4;
	
	public static final String ACTION_FILTER = 
    	"com.elmebex.illumiShine.sleeptracker.SleepingService";
	
	/**
	 * Public and static so other code in the process can read the session state; both false means
	 * no session, and sIsPausing true means a started session whose samples are being ignored.
	 */
	public static boolean sIsSleeping = false;
	public static boolean sIsPausing = false;
	
	private BroadcastReceiver mBroadcastReceiver = null;
	private Gson mGson = new Gson();
	/**
	 * Set by updateTimeLeft only while the alarm is on; mEarlyAlarmTime is the alarm minus
	 * mWakeUpDuration minutes and stays null until then, which skips the alarm check in
	 * saveDataToDatabase.
	 */
	private Calendar mAlarmTime, mEarlyAlarmTime;
	private int mSleepId;
	private long mStartTimeInMillisecond;
		
	private SensorManager sensorManager;
	private SleepDatabase mSleepDatabase;
	private Handler updateTimeLeftHandler = new Handler();
	/**
	 * -1 means no previous sample yet, so the first sample only seeds x1..z1 and is not counted.
	 */
	private int mCount = -1;
	/**
	 * Keeps triggerAlarm to a single call per session; reset only in startSleepTracker.
	 */
	private boolean mTriggeredAlarm = false;
	/**
	 * Index 0 counts every sample in the current five-minute interval; indexes 1 to 4 count
	 * samples whose movement passed a rising threshold, so each count is never above the one
	 * before it.
	 */
	private int[] mSleepTrackingData = new int[5];
	/**
	 * Number of five-minute intervals already saved; it places the next boundary in
	 * onSensorChanged.
	 */
	private int mTimeCounter = 0;
	/**
	 * Previous accelerometer sample, kept across pause and resume.
	 */
	float x1=0, y1=0, z1=0;
	private Configuration mUserConfig;
	/**
	 * Minutes before the alarm when the early alarm window opens; 0 if the start broadcast omits
	 * it.
	 */
	private int mWakeUpDuration;
	
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// Captured once; its locale is used for every Calendar this service creates.
    	mUserConfig = getResources().getConfiguration();
    	
    	// for logging all data
    	mSleepDatabase = new SleepDatabase(this);
    	
    	// BroadcastReceiver
    	mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// The filter also matches this service's own "com.elmebex.illumishine"
            	// broadcasts, and this check drops them.
            	if(intent.getAction().equals(SleepingService.ACTION_FILTER)) {
            		final int actionId = intent.getIntExtra(ACTION, 0);
            		switch (actionId) {
            			case ACTION_START:
            				// Read before startSleepTracker, so a repeated start broadcast during
            				// a running session still replaces the window even though the start
            				// itself is ignored.
            				mWakeUpDuration = intent.getIntExtra(VALUE_WAKE_UP_DURATION, 0);
            				startSleepTracker();
            				break;
            			case ACTION_PAUSE:
            				pauseSleepTracker();
            				break;
            			case ACTION_RESUME:
            				resumeSleepTracker();
            				break;
            			case ACTION_STOP:
            				stopSleepTracker();
            				break;
            		}
            	}
            	
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FILTER);
        filter.addAction("com.elmebex.illumishine");
        Utilities.registerAppReceiver(this, mBroadcastReceiver, filter);
        
        // For keeping service alive
        Notification note = new Notification();
		note.flags |= Notification.FLAG_NO_CLEAR;
		// Id 1 matches the cancel(1) in onDestroy.
		startForeground(1, note); 
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mBroadcastReceiver);
    	// stopSleepTracker also runs here when no session was started, which it ignores; any
    	// exception it throws is caught.
    	try {
			stopSleepTracker();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    private void startSleepTracker() {
    	Log.d(TAG, "startSleepTracker");
    	
    	// A start during a running or paused session is ignored.
    	if(sIsSleeping || sIsPausing) return;
    	
    	mCount = -1;
		mTriggeredAlarm = false;
		initSleepTrackingData();
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        
        // new record in [sleep] table
        String currSleepTime = getCurrentTime();
        // The first ten characters of the getCurrentTime format are its yyyy-MM-dd date part.
        String recordDate = currSleepTime.substring(0, 10);
        mSleepDatabase.deleteSleepRecord(recordDate);
        mSleepId = (int)mSleepDatabase.addSleepRecord(currSleepTime);
        Log.v("Sleeping Sleep ID", "" + mSleepId);
        
        // store sleep start time and id in the preferences
        SharedPreferences settings = getSharedPreferences("WLPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("SLEEP_TIME", currSleepTime);
	    editor.putInt("SLEEP_ID", mSleepId);
	    editor.commit();
        
        // Base for the five-minute boundaries in onSensorChanged.
        mStartTimeInMillisecond = getCurrentTimeInMillisecond();
        mTimeCounter = 0;
        
        // start the periodic alarm time update
        startTimer();
        
        // Set last; onSensorChanged drops every sample until this flag is true.
        sIsSleeping = true;
    }

    private void pauseSleepTracker() {
    	Log.d(TAG, "pauseSleepTracker");
    	// Discards the counts of the unfinished interval; the sensor and the timer keep running,
    	// but onSensorChanged returns early while sIsSleeping is false, so no boundary is saved
    	// during the pause.
    	initSleepTrackingData();
    	sIsSleeping = false;
    	sIsPausing = true;
    }
    
    private void resumeSleepTracker() {
    	Log.d(TAG, "resumeSleepTracker");
    	// Sends an update at once and restarts the 30-second repeat. mCount and x1..z1 keep their
    	// values, so the first sample after resuming is compared with the last one before the
    	// pause.
    	startTimer();
    	sIsSleeping = true;
    	sIsPausing = false;
    }
    
    private void stopSleepTracker() {
    	Log.d(TAG, "stopSleepTracker");
    	// no session running: nothing to store, and the last night's record stays as it is
    	if (!sIsSleeping && !sIsPausing) return;
    	SharedPreferences settings = getSharedPreferences("WLPreferences", MODE_PRIVATE);
	    // Empty or 0 when preferences lack the values written by startSleepTracker.
	    String currSleepTime = settings.getString("SLEEP_TIME", "");
	    int sleepId = settings.getInt("SLEEP_ID", 0);
	    
	    String slpTime = getCurrentTime();
	    Calendar toSleepTime = Calendar.getInstance(mUserConfig.locale);
	    Calendar wakeUpTime = Calendar.getInstance(mUserConfig.locale);
	    Date toSleepDate = null, wakeUpDate = null;
	    
	    SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
   	    	toSleepDate = _dateFormat.parse(currSleepTime);
   	    	wakeUpDate = _dateFormat.parse(slpTime);
        } catch (Exception e) {
        	 Log.e("Exception", e.toString());
        }
        toSleepTime.setTime(toSleepDate);
        wakeUpTime.setTime(wakeUpDate);
        
        if (toSleepTime != null && wakeUpTime != null) {
        	// Elapsed whole minutes between the stored start time and now.
        	int timeDif = (int)((wakeUpTime.getTimeInMillis() - toSleepTime.getTimeInMillis()) / (60*1000));
        	
            // count of entries in [sleep_detail] table
            int detailCount = 0;
            Cursor detailCountCursor = mSleepDatabase.getSleepDetailRecordCount(sleepId);
            if( detailCountCursor != null && detailCountCursor.getCount() > 0 ) {
            	if( detailCountCursor.moveToFirst() ) detailCount = detailCountCursor.getInt(0); 
            }
            detailCountCursor.close();
            
            // store sleep duration
            int sleepDuration = detailCount*5 + timeDif%5;
            mSleepDatabase.updateSleepRecord(sleepId, slpTime, sleepDuration, 1);
        }
        
        initSleepTrackingData();
        // the accelerometer and the updates end with the session
        sensorManager.unregisterListener(this);
        updateTimeLeftHandler.removeCallbacks(updateTimeLeftTimer);
        sIsSleeping = false;
        sIsPausing = false;
    }
    
    /**
     * Also called from resumeSleepTracker.
     */
    private void startTimer() {
    	// Sends one update at once, and then updateTimeLeftTimer repeats it every 30 seconds, in
    	// place of any repeat already posted.
    	updateTimeLeft();
    	updateTimeLeftHandler.removeCallbacks(updateTimeLeftTimer);
    	updateTimeLeftHandler.postDelayed(updateTimeLeftTimer, 30000);
    }
    
    private void updateTimeLeft() {
    	SharedPreferences settings = getSharedPreferences("WLPreferences", MODE_PRIVATE);
        // JSON written elsewhere under this key; when it is empty or the alarm is off, an empty
        // jsonString is still broadcast.
        String json = settings.getString("MACHINE_SETTINGS", "");
        
        Calendar currentTime = Calendar.getInstance(mUserConfig.locale);
        
        /* send alarm time & current time to UI */
        String jsonString = "";

        if( json != null && json.length() > 0 ) {
        	MachineSettings machineSettings = mGson.fromJson(json, MachineSettings.class);
        	
        	if(machineSettings.isAlarmOn()) {
        		int alarm_hour = machineSettings.getAlarmHour();
        		int alarm_min = machineSettings.getAlarmMinute();
        		
        		// current time & date
        		String currDateTime = getCurrentTime();
        		String currDate = currDateTime.substring(0, 10);
        		
                Calendar wakeUpTime = Calendar.getInstance(mUserConfig.locale);
        		Date curDate = null, dateOnly = null;
        		
        		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                	curDate = dateFormat.parse(currDateTime);
	    	    	dateOnly = dateFormat.parse(currDate + " 00:00:00");
                } catch (Exception e) {
                	 Log.e("Exception", e.toString());
                }
                
                currentTime.setTime(curDate);
    	    	wakeUpTime.setTime(dateOnly);
                
                if (currentTime != null && wakeUpTime != null) {
                	
                	Calendar cal_curr = Calendar.getInstance(mUserConfig.locale);
    				int ampm = cal_curr.get(Calendar.AM_PM);
    				// Converts to a 24-hour value, e.g. 3 PM gives HOUR 3 plus 12 * AM_PM 1 = 15.
    				int time_hour = cal_curr.get(Calendar.HOUR)+(12*ampm);
    				int time_min = cal_curr.get(Calendar.MINUTE);
    				int alarmTimeTotalMin = alarm_hour * 60 + alarm_min;
    				int currTimeTotalMin = time_hour * 60 + time_min;

    				String alarm_hour_str = "";
    				String alarm_min_str = "";
					
					/* alarm time */
        			if(alarm_hour>=10) {
        				alarm_hour_str = alarm_hour + "";
        			} else {
        				alarm_hour_str = "0" + alarm_hour;
        			}
        			
        			if(alarm_min>=10) {
        				alarm_min_str = alarm_min + "";
        			} else {
        				alarm_min_str = "0" + alarm_min;
        			}
        			
        			String alarmTime = alarm_hour_str + ":" + alarm_min_str + ":00";
        				
        			/* alarm date */
    				String alarmDate = "";
    			    // An alarm earlier in the day than now belongs to tomorrow, e.g. alarm 06:30
    			    // (390) against now 23:10 (1390); an equal minute stays today.
    			    if(alarmTimeTotalMin < currTimeTotalMin) {
    			    	wakeUpTime.add(Calendar.DATE, 1);
                        alarmDate = dateFormat.format(wakeUpTime.getTime());
                        alarmDate = alarmDate.substring(0, 10);
		    		} else {
		    			alarmDate = currDate;
		    		}
				
                	// set alarm time
                	String alarmTimeInString = alarmDate + " " + alarmTime;
                	Date alarmTimeInDate = null;
                	mAlarmTime = Calendar.getInstance(mUserConfig.locale);
                	mEarlyAlarmTime = Calendar.getInstance(mUserConfig.locale);
                	
             		try {
             			alarmTimeInDate = dateFormat.parse(alarmTimeInString);
    	    	    } catch (Exception e) {
    	    	    	 Log.e("Exception", e.toString());
    	    	     }
    	    		try {
                     	mAlarmTime.setTime(alarmTimeInDate);
                     	mEarlyAlarmTime.setTime(alarmTimeInDate);
                     } catch (Exception e) {
                     	 Log.e("Exception", e.toString());
                     }
    	    		// E.g. alarm 06:30 with a 30-minute wake-up duration gives an early alarm time
    	    		// of 06:00.
    	    		mEarlyAlarmTime.add(Calendar.MINUTE, 0-mWakeUpDuration);
    	    		
    	    		// Only the alarm time and the current time are sent; mEarlyAlarmTime is used
    	    		// only by saveDataToDatabase.
    	    		AlarmTimes alarmTimes = new AlarmTimes();
    	    		alarmTimes.setAlarmTime(mAlarmTime);
    	    		alarmTimes.setCurrentTime(currentTime);
    	    		jsonString = mGson.toJson(alarmTimes);
                }
        	}
        }
    	
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra(ACTION, Constants.ACTION_UPDATE_ALARM_TIMES);
        intent.putExtra("VALUE_ALARM_TIMES", jsonString);
        sendBroadcast(intent);
    }
    
    /**
     * Reposts itself after every run until removeCallbacks in startTimer or stopSleepTracker.
     */
    private Runnable updateTimeLeftTimer = new Runnable() {
        public void run() {
        	updateTimeLeft();
            
            updateTimeLeftHandler.postDelayed(this, 30000);
        }
    };
    
    /** sum of the absolute per-axis differences between two acceleration samples */
    private float getMagnitude(float x, float y, float z, float x2, float y2, float z2) {
        // Scaling up and back down gives the sum of absolute axis differences up to float
        // rounding, e.g. (0, 0, 9.8) against (0.1, 0, 9.6) gives 0.1 + 0.2 = 0.3.
        final float scale = 1000000;
        float i = Math.abs(x * scale - x2 * scale);
        float j = Math.abs(y * scale - y2 * scale);
        float k = Math.abs(z * scale - z2 * scale);
        float res_sum = (i + j + k);
        // "res_sum" divide by "1000000" == change sum to real acceleration values
        float res = res_sum/scale;	
        return res;
    }
    
    private void saveData(float magnitude) {
    	// Every compared sample counts in index 0, whatever its size.
    	mSleepTrackingData[0]++;
    	double value = 0.51;
		for(int x=1; x<5; x++) {
			// The thresholds for x = 1 to 4 are 0.51 divided by 1.285 to the powers 4, 3, 2, 1,
			// about 0.187, 0.240, 0.309 and 0.397, so a movement of 0.3 counts in indexes 1 and 2.
			if( magnitude > (value/Math.pow(1.285, (5-x))) ) {
				mSleepTrackingData[x]++;
			}
		}	
    }
    
    private void initSleepTrackingData() {
    	for(int x=0; x<5; x++) {
        	mSleepTrackingData[x] = 0;
        }
    }
    
    /**
     * Writes the finished interval, scores it, and may ring the early alarm; called once per
     * five-minute boundary from onSensorChanged.
     */
    private void saveDataToDatabase() {
    	SharedPreferences settings = getSharedPreferences("WLPreferences", MODE_PRIVATE);
	    String currSleepTime = settings.getString("SLEEP_TIME", "");
	    
	    String slpTime = getCurrentTime();
	    Calendar toSleepTime = Calendar.getInstance(mUserConfig.locale);
	    Calendar wakeUpTime = Calendar.getInstance(mUserConfig.locale);
	    Date toSleepDate = null, wakeUpDate = null;
	    
	    SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
   	    	toSleepDate = _dateFormat.parse(currSleepTime);
   	    	wakeUpDate = _dateFormat.parse(slpTime);
        } catch (Exception e) {
        	 Log.e("Exception", e.toString());
        }
        toSleepTime.setTime(toSleepDate);
        wakeUpTime.setTime(wakeUpDate);
        
        if (toSleepTime != null && wakeUpTime != null) {
            
	        int duration = (int)((wakeUpTime.getTimeInMillis() - toSleepTime.getTimeInMillis()) / (60*1000));
	        // Zero-based interval number, e.g. a save at 5 elapsed minutes gives (5 - 1) / 5 = 0
	        // and one at 10 minutes gives 1.
	        int timeInterval = (duration-1) / 5;
	        
	        // store data into db
	        mSleepDatabase.addSleepDetailRecord(mSleepId, timeInterval, mSleepTrackingData[4], 
	        		mSleepTrackingData[3], mSleepTrackingData[2], 
	        		mSleepTrackingData[1], mSleepTrackingData[0]);
	        
	        // check is condition fulfilled
	        int sleepQuality = (mSleepTrackingData[2]+(mSleepTrackingData[3]-mSleepTrackingData[4])*10)/20;
	        if(sleepQuality>2) sleepQuality=2;
	        if( wakeUpTime != null && mEarlyAlarmTime != null ) {
	        	// Positive once the current time is past the early alarm time.
	        	long timeDif = wakeUpTime.getTimeInMillis() - mEarlyAlarmTime.getTimeInMillis();
				
				if (sleepQuality == 2 && (int)(timeDif) > 0) {
					if(!mTriggeredAlarm) {
						mTriggeredAlarm = true;
						triggerAlarm();
					}
				}
	        }
	        
            // init variables
            initSleepTrackingData();
        }
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
    	// Samples are dropped while paused or stopped, and from other sensor types.
    	if(!sIsSleeping || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
    		return;
    	}
    	
    	Log.i("ST", "onSensorChanged");
    	
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        
        // Skips the first sample, which has no predecessor to compare with.
        if(mCount>=0) {
        	this.saveData(this.getMagnitude(x, y, z, x1, y1, z1));
        }
        
        x1=x;y1=y;z1=z;
        mCount++;
        
        // count 5 minutes
        long currMilliSecond = getCurrentTimeInMillisecond();
        // Boundary of the next unsaved interval, e.g. 5 minutes after start for counter 0 and 10
        // for counter 1; one interval is saved per sample, so after a pause the missed boundaries
        // are caught up one sample at a time.
        long saveDataMilliSecond = mStartTimeInMillisecond + 5*(mTimeCounter+1)*60*1000;
        if(currMilliSecond > saveDataMilliSecond) {
        	mTimeCounter++;
        	Log.w("TIME: " + mTimeCounter, currMilliSecond + " > " + saveDataMilliSecond);
        	
        	// save the data into db
            this.saveDataToDatabase();
        }
    }
    
    /** Has the unit ring the tracker alarm at once. */
    private void triggerAlarm() {
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.illumishine");
        intent.putExtra(ACTION, Constants.ACTION_TRACKER_ALARM_NOW);
        // Restricts delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
	}
    
    private String getCurrentTime() {
        // The format that stopSleepTracker, updateTimeLeft and saveDataToDatabase parse and cut
        // the date part from.
        SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar c = Calendar.getInstance(mUserConfig.locale);

        return _dateFormat.format(c.getTime());
    }
    
    private long getCurrentTimeInMillisecond() {
        Calendar c = Calendar.getInstance(mUserConfig.locale);

        return c.getTimeInMillis();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
