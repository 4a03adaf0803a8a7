/*
 * Shows six selectable sounds and keeps the tick visible only for the current choice, held in
 * mCurrentSound as a string from "1" to "6". The starting choice comes from a nested "Bundle"
 * extra under "soundType". onCreate applies it through checkCurrentSound, and each tap applies a
 * new one through the click listener. Every applied choice is broadcast with the sound number as a
 * byte and stamps the "lastsync" preference with the current time. Leaving by the back arrow or
 * the system back key first broadcasts a sound level of 0, then returns the choice to the caller
 * as "soundType" with RESULT_OK.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SetSoundActivity extends Activity {

	private RelativeLayout sound1View, sound2View, sound3View, sound4View,
			sound5View, sound6View;
	private ImageView sound1ImageView, sound2ImageView, sound3ImageView,
			sound4ImageView, sound5ImageView, sound6ImageView, backButton;
	/**
	 * Defaults to "1" when the intent carries no sound. checkCurrentSound matches only "1" through
	 * "6", so any other string leaves the ticks as the layout set them and broadcasts nothing.
	 */
	private String mCurrentSound = "1";

	/**
	 * Hides all six ticks and then shows the given one; the order matters, because showing first
	 * would be undone when the given view is one of the six. The tick fields must already be
	 * bound, which onCreate does before its first call.
	 */
	private void turnOffAllExcept(ImageView view) {
		sound1ImageView.setVisibility(View.INVISIBLE);
		sound2ImageView.setVisibility(View.INVISIBLE);
		sound3ImageView.setVisibility(View.INVISIBLE);
		sound4ImageView.setVisibility(View.INVISIBLE);
		sound5ImageView.setVisibility(View.INVISIBLE);
		sound6ImageView.setVisibility(View.INVISIBLE);

		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setsound);

		// Initiate layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sound1View = (RelativeLayout) findViewById(R.id.sound_1_relativeLayout);
		sound2View = (RelativeLayout) findViewById(R.id.sound_2_relativeLayout);
		sound3View = (RelativeLayout) findViewById(R.id.sound_3_relativeLayout);
		sound4View = (RelativeLayout) findViewById(R.id.sound_4_relativeLayout);
		sound5View = (RelativeLayout) findViewById(R.id.sound_5_relativeLayout);
		sound6View = (RelativeLayout) findViewById(R.id.sound_6_relativeLayout);

		// The listener is a field initialised when the instance is built, so it is already
		// non-null here, before onCreate runs.
		sound1View.setOnClickListener(listener);
		sound2View.setOnClickListener(listener);
		sound3View.setOnClickListener(listener);
		sound4View.setOnClickListener(listener);
		sound5View.setOnClickListener(listener);
		sound6View.setOnClickListener(listener);

		sound1ImageView = (ImageView) findViewById(R.id.sound_1_tick_imageView);
		sound2ImageView = (ImageView) findViewById(R.id.sound_2_tick_imageView);
		sound3ImageView = (ImageView) findViewById(R.id.sound_3_tick_imageView);
		sound4ImageView = (ImageView) findViewById(R.id.sound_4_tick_imageView);
		sound5ImageView = (ImageView) findViewById(R.id.sound_5_tick_imageView);
		sound6ImageView = (ImageView) findViewById(R.id.sound_6_tick_imageView);

		TextView sound1 = (TextView) findViewById(R.id.sound_1_textView);
		TextView sound2 = (TextView) findViewById(R.id.sound_2_textView);
		TextView sound3 = (TextView) findViewById(R.id.sound_3_textView);
		TextView sound4 = (TextView) findViewById(R.id.sound_4_textView);
		TextView sound5 = (TextView) findViewById(R.id.sound_5_textView);
		TextView sound6 = (TextView) findViewById(R.id.sound_6_textView);

		sound1.setText("1. " + getResources().getString(R.string.Renew));
		sound2.setText("2. " + getResources().getString(R.string.Relax));
		sound3.setText("3. " + getResources().getString(R.string.Bird_Song));
		sound4.setText("4. " + getResources().getString(R.string.Ocean_Waves));
		sound5.setText("5. " + getResources().getString(R.string.Raindrops));
		sound6.setText("6. " + getResources().getString(R.string.Beep));

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(listener);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			try {
				// A missing nested bundle makes bun null and the next call throws; the catch
				// prints it and keeps the default sound.
				Bundle bun = b.getBundle("Bundle");
				if (bun.getString("soundType") != null) {
					mCurrentSound = bun.getString("soundType", mCurrentSound);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Broadcasts the starting sound at once, so opening the screen also stamps "lastsync" even
		// if the user picks nothing.
		checkCurrentSound();

	}

	private void checkCurrentSound() {
		if (mCurrentSound.equals("1")) {
			turnOffAllExcept(sound1ImageView);
			setSoundType(1);
		} else if (mCurrentSound.equals("2")) {
			turnOffAllExcept(sound2ImageView);
			setSoundType(2);
		} else if (mCurrentSound.equals("3")) {
			turnOffAllExcept(sound3ImageView);
			setSoundType(3);
		} else if (mCurrentSound.equals("4")) {
			turnOffAllExcept(sound4ImageView);
			setSoundType(4);
		} else if (mCurrentSound.equals("5")) {
			turnOffAllExcept(sound5ImageView);
			setSoundType(5);
		} else if (mCurrentSound.equals("6")) {
			turnOffAllExcept(sound6ImageView);
			setSoundType(6);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Views are matched by identity against the bound fields. Each sound row sets the
			// tick, the stored string and the broadcast value to the same number.
			if (v == sound1View) {
				turnOffAllExcept(sound1ImageView);
				mCurrentSound = "1";
				setSoundType(1);
			} else if (v == sound2View) {
				turnOffAllExcept(sound2ImageView);
				mCurrentSound = "2";
				setSoundType(2);
			} else if (v == sound3View) {
				turnOffAllExcept(sound3ImageView);
				mCurrentSound = "3";
				setSoundType(3);
			} else if (v == sound4View) {
				turnOffAllExcept(sound4ImageView);
				mCurrentSound = "4";
				setSoundType(4);
			} else if (v == sound5View) {
				turnOffAllExcept(sound5ImageView);
				mCurrentSound = "5";
				setSoundType(5);
			} else if (v == sound6View) {
				turnOffAllExcept(sound6ImageView);
				mCurrentSound = "6";
				setSoundType(6);
			} else if (v == backButton) {
				// Sends level 0 before returning the choice, the same steps onBackPressed takes,
				// so both ways out leave the same state.
				setSoundLevel(0);

				Intent returnIntent = new Intent();
				returnIntent.putExtra("soundType", mCurrentSound);
				setResult(Activity.RESULT_OK, returnIntent);

				SetSoundActivity.this.finish();
				// Called right after finish so the closing uses the slide animations instead of
				// the default transition.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}

		}

	};

	@Override
	public void onBackPressed() {
		setSoundLevel(0);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("soundType", mCurrentSound);
		setResult(Activity.RESULT_OK, returnIntent);

		SetSoundActivity.this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void setSoundType(int i) {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumishine");
		intent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
		// The number is sent as a byte under COMMAND_VALUE_1; values 1 to 6 fit without change.
		intent.putExtra("COMMAND_VALUE_1", (byte) i);
		sendBroadcast(intent);
		updateSyncTime();
	}

	public void updateSyncTime(){
		// Minute resolution, formatted in the device's default locale; a new formatter is made on
		// each call.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date now = new Date();
        String strDate = sdfDate.format(now);
        this.putStringPref("savedPrefs", "lastsync", strDate);
	}
	
	public void putStringPref(String pref, String key, String value) {
		SharedPreferences preference = this.getSharedPreferences(pref,
				Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		preference.edit().putString(key, value).commit();
	}
	public void setSoundLevel(int i) {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.illumishine");
		intent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
		// Same action as setSoundType, but the value goes under COMMAND_VALUE_2, so a receiver can
		// tell the two apart by key.
		intent.putExtra("COMMAND_VALUE_2", (byte) i);
		sendBroadcast(intent);
		updateSyncTime();
	}
}
