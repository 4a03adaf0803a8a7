/*
 * Runs a portrait countdown screen for the sleep timer. onCreate reads five string extras and
 * paints the starting settings onto a Clock view through setAll. It then registers a receiver that
 * redraws the remaining minutes from each broadcast carrying the ON_READ_ALARM_SLEEP_STAGE code.
 * The screen closes when a broadcast reports zero minutes, after storing 0 under "Light" in
 * "savedPrefs", or when the cancel button broadcasts ACTION_CANCEL_SLEEP on the same action
 * string.
 */
package com.elmebex.illumishine2.sleep;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.illumishine2.Clock;
import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.Utilities;

/**
 * Shows a running sleep timer. It reads its settings from string extras, then counts down from
 * broadcasts sent on the "com.elmebex.illumishine" action.
 */
public class SleepActivity extends Activity {
    /**
     * Raw extra values kept as strings; Bundle.getString gives null for any absent key, and setAll
     * dereferences all five.
     */
    private String sleepTime;
    private String soundType;
    private String volume;
    private String lightOn;
    private String lightIntensity;
    private ImageView cancelButton;
    private ImageView lightIndicateImageView;
    private TextView volumeIndicateTextView;
    private TextView soundIndicateTextView;
    /**
     * Created in onCreate and unregistered in onDestroy, so both calls must stay paired for the
     * activity's lifetime.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    private Clock clock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cancelButton = (ImageView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(clickListener);
        
        lightIndicateImageView = (ImageView) findViewById(R.id.light_indicate);
        volumeIndicateTextView = (TextView) findViewById(R.id.volume_Indicate);
        soundIndicateTextView = (TextView) findViewById(R.id.sound_Indicate);
        
        clock = (Clock) findViewById(R.id.clock);
        // Starts at zero intensity; setAll replaces this only when extras are present and parse.
        clock.setLightIntensity(0f);
        ViewTreeObserver vto = clock.getViewTreeObserver();
        // The listener is never removed, so every layout pass hands the clock its current size;
        // getWidth and getHeight return 0 before the first layout, which is why this is not read
        // directly in onCreate.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                clock.resetWidth(clock.getWidth(), clock.getHeight());
                clock.setHourIndicator(false, false, false);
            }
        });
        
        Bundle b = getIntent().getExtras();
        if (b != null) { 
            // A missing key or non-numeric intensity throws inside setAll and is only printed
            // here, leaving the later indicators as the layout set them.
            try {
                sleepTime = b.getString("time");
                
                soundType = b.getString("soundType");
                volume = b.getString("volume");
                lightOn = b.getString("LightOn");
                lightIntensity = b.getString("intensity");
                
                setAll();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing RECEIVE extra reads as 0; any code other than
                // ON_READ_ALARM_SLEEP_STAGE is ignored.
                int RECEIVE = intent.getIntExtra("RECEIVE", 0);
                switch (RECEIVE) {
                    case Constants.ON_READ_ALARM_SLEEP_STAGE:
                        // Remaining sleep timer minutes; 0 means the timer has ended
                        byte time = intent.getByteExtra("COMMAND_VALUE_3", (byte) -1);
                        // Widening a byte keeps time2 within -128..127, so the above-99 branch
                        // covers only 100 to 127; a missing extra gives -1, which takes the
                        // under-10 branch and is passed as the last digit.
                        int time2 = time;

                        int second, third;
                        if (time2 == 0) {
                            // Zero means the timer ended; commit writes synchronously, so the
                            // value is stored before finish closes the screen.
                            putIntPref("savedPrefs", "Light", 0);
                            finish();
                        } else if (time2 > 99) {
                            // Above 99 the value is split as a leading 1 plus two digits: 115
                            // becomes 15, second = 1, third = 5, and the call passes (-1, 1, 1,
                            // 5).
                            time2 -= 100;
                            second = time2 / 10;
                            third = time2 - (second * 10);
                            clock.setHourDigit(-1, 1, second, third);
                        } else if (time2 < 10) {
                            clock.setHourDigit(-1, -1, -1, time2);
                        } else {
                            // Two-digit case: 45 gives second = 4 and third = 5; the subtraction
                            // equals time2 % 10.
                            second = time2 / 10;
                            third = time2 - (second * 10);
                            clock.setHourDigit(-1, -1, second, third);
                        }
                        break;
                }

            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elmebex.illumishine");
        Utilities.registerAppReceiver(this, mBroadcastReceiver, filter);
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the cancel request on the action the receiver listens on, then closes;
            // overridePendingTransition must come right after finish to animate this exit.
            if (v == cancelButton) {
                Intent intent = new Intent();
                intent.setAction("com.elmebex.illumishine");
                intent.putExtra("ACTION", Constants.ACTION_CANCEL_SLEEP);
                sendBroadcast(intent);
                finish();
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }

        }

    };
    
    /**
     * Writes one int through commit, which blocks the calling thread until the preference is
     * stored.
     */
    public void putIntPref(String pref, String key, int value) {
        SharedPreferences preference = getSharedPreferences(pref, Context.MODE_PRIVATE);
        preference.edit().putInt(key, value).commit();
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    private void setAll() {
        Log.d("Light", lightOn);
        // The intensity extra is divided by 20, so "10" gives 0.5f; parseInt throws on non-digits,
        // which onCreate catches.
        clock.setLightIntensity(Integer.parseInt(lightIntensity) / 20f);
        boolean light = false, sound = false;

        
        // A value other than "off" or "on" leaves the image untouched and light false.
        if (lightOn.equals("off")) {
            lightIndicateImageView.setImageResource(R.drawable.icon_light_off);
        } else if (lightOn.equals("on")) {
            lightIndicateImageView.setImageResource(R.drawable.icon_light_on_white);
            light = true;
        }
        
        // Any soundType besides "0" sets the sound indicator; the raw type and volume strings are
        // shown as text unchanged.
        if (!soundType.equals("0")) {
            sound = true;
        }
        
        volumeIndicateTextView.setText(volume);
        soundIndicateTextView.setText(soundType);
        
        // Only 30, 60, 90 and 120 are drawn; 120 passes 1, 2, 0 to the last three positions, and
        // any other value leaves the digits untouched until the first broadcast.
        if (sleepTime.equals("30")) {
            clock.setHourDigit(-1, -1, 3, 0);
        } else if (sleepTime.equals("60")) {
            clock.setHourDigit(-1, -1, 6, 0);
        } else if (sleepTime.equals("90")) {
            clock.setHourDigit(-1, -1, 9, 0);
        } else if (sleepTime.equals("120")) {
            clock.setHourDigit(-1, 1, 2, 0);
        }
        
        // The third flag is always true here; sound and light come from the checks above.
        clock.setTopIndicators(false, sound, true, light);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
