/*
 * Builds a sound settings screen with one row for "off" and five sound rows, each with a tick
 * image, plus a volume indicator the user drags a finger across. Tapping a row ticks only that row
 * through turnOffAllExcept, informs the hosting activity, and stores the choice in "savedPrefs"
 * under "SoundType" as a string from "0" to "5". Dragging sets a level from 1 to 3, which is saved
 * under "SoundLevel" only when the finger lifts. onResume redraws both from the saved prefs, and
 * setSound redraws them from values the caller passes in. onCreateView must run first, because it
 * fills every view field the other methods use.
 */
package com.elmebex.illumishine2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SoundFragment extends BaseFragment {
	private RelativeLayout offSoundView, sound1View, sound2View, sound3View, sound4View, sound5View;
	private ImageView offImageView, sound1ImageView, sound2ImageView, sound3ImageView, sound4ImageView, sound5ImageView, volumeIndicator, infoButton;
	/**
	 * Last level picked by the touch listener, from 1 to 3, kept between touch events so that
	 * lifting the finger saves the most recent level.
	 */
	private int soundLevel;

	@Override
	public void onResume ( ) {

		super.onResume();

		// volumeIndicator stays null until onCreateView has run.
		if ( volumeIndicator != null ) {
			int volume = this.mActivity.getIntPref("savedPrefs", "SoundLevel");

			// Any value other than 1, 2 or 3 matches no case and leaves the image as inflated.
			switch ( volume ) {

			case 1:
				volumeIndicator.setImageResource(R.drawable.volume_1);
				break;

			case 2:
				volumeIndicator.setImageResource(R.drawable.volume_2);
				break;

			case 3:
				volumeIndicator.setImageResource(R.drawable.volume_3);
				break;

			}	// switch ( volume )
		}



		// Strings "0" to "5" match what onClick stores; null or any other string leaves every tick
		// as it is.
		String type = this.mActivity.getStringPref("savedPrefs", "SoundType");
		if ( type != null ) {
			if ( type.equals("0") )
				this.turnOffAllExcept(offImageView);
			
			else if ( type.equals("1") )
				this.turnOffAllExcept(sound1ImageView);

			else if ( type.equals("2") )
				this.turnOffAllExcept(sound2ImageView);

			else if ( type.equals("3") )
				this.turnOffAllExcept(sound3ImageView);

			else if ( type.equals("4") )
				this.turnOffAllExcept(sound4ImageView);

			else if ( type.equals("5") )
				this.turnOffAllExcept(sound5ImageView);
		}

	}	// public void onResume ( )

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.sound_layout, null);

		offSoundView = (RelativeLayout) v.findViewById(R.id.off_sound_relativeLayout);

		sound1View = (RelativeLayout) v.findViewById(R.id.sound_1_relativeLayout);
		sound2View = (RelativeLayout) v.findViewById(R.id.sound_2_relativeLayout);
		sound3View = (RelativeLayout) v.findViewById(R.id.sound_3_relativeLayout);
		sound4View = (RelativeLayout) v.findViewById(R.id.sound_4_relativeLayout);
		sound5View = (RelativeLayout) v.findViewById(R.id.sound_5_relativeLayout);

		// One listener serves all rows and the info button, and tells them apart by view identity.
		offSoundView.setOnClickListener(listener);

		sound1View.setOnClickListener(listener);
		sound2View.setOnClickListener(listener);
		sound3View.setOnClickListener(listener);
		sound4View.setOnClickListener(listener);
		sound5View.setOnClickListener(listener);

		offImageView = (ImageView) v.findViewById(R.id.off_sound_tick_imageView);
		sound1ImageView = (ImageView) v.findViewById(R.id.sound_1_tick_imageView);
		sound2ImageView = (ImageView) v.findViewById(R.id.sound_2_tick_imageView);
		sound3ImageView = (ImageView) v.findViewById(R.id.sound_3_tick_imageView);
		sound4ImageView = (ImageView) v.findViewById(R.id.sound_4_tick_imageView);
		sound5ImageView = (ImageView) v.findViewById(R.id.sound_5_tick_imageView);

		volumeIndicator = (ImageView) v.findViewById(R.id.volume_indicator);

		volumeIndicator.setEnabled(true);
		// The indicator gets a touch listener rather than a click listener, so the finger's x
		// position can choose the level.
		volumeIndicator.setOnTouchListener(touchListener);

		TextView sound1, sound2, sound3, sound4, sound5;

		sound1 = (TextView) v.findViewById(R.id.sound_1_textView);
		sound2 = (TextView) v.findViewById(R.id.sound_2_textView);
		sound3 = (TextView) v.findViewById(R.id.sound_3_textView);
		sound4 = (TextView) v.findViewById(R.id.sound_4_textView);
		sound5 = (TextView) v.findViewById(R.id.sound_5_textView);

		infoButton = (ImageView) v.findViewById(R.id.infoButton);

		infoButton.setOnClickListener(listener);

		// The number prefix on each label matches the SoundType value that row stores.
		sound1.setText("1. " + getResources().getString(R.string.Renew));
		sound2.setText("2. " + getResources().getString(R.string.Relax));
		sound3.setText("3. " + getResources().getString(R.string.Bird_Song));
		sound4.setText("4. " + getResources().getString(R.string.Ocean_Waves));
		sound5.setText("5. " + getResources().getString(R.string.Raindrops));
		
		if ( getArguments() != null ) {
		

		}

		return v;

	}// public View onCreateView(...)

	/**
	 * Hides all six ticks and then shows the given one, so afterwards only that tick is visible,
	 * even if it was already showing.
	 */
	private void turnOffAllExcept ( ImageView image ) {
		offImageView.setVisibility(View.INVISIBLE);
		sound1ImageView.setVisibility(View.INVISIBLE);
		sound2ImageView.setVisibility(View.INVISIBLE);
		sound3ImageView.setVisibility(View.INVISIBLE);
		sound4ImageView.setVisibility(View.INVISIBLE);
		sound5ImageView.setVisibility(View.INVISIBLE);
		
		image.setVisibility(View.VISIBLE);
	
	}	// turnOffAllExcept ( ImageView image )

	View.OnClickListener	listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			

			// Compares by reference against the fields set in onCreateView.
			if (v == offSoundView) {
				turnOffAllExcept ( offImageView );
				mActivity.setSoundLevel(0);
				// Stores "0" so that onResume restores the off tick.
				mActivity.putStringPref("savedPrefs", "SoundType", "0");
			}
			else if (v == sound1View) {
				turnOffAllExcept (sound1ImageView);
				mActivity.setSoundType(1);
				mActivity.putStringPref("savedPrefs", "SoundType", "1");
			}
			else if (v == sound2View) {
				turnOffAllExcept (sound2ImageView);
				mActivity.setSoundType(2);
				mActivity.putStringPref("savedPrefs", "SoundType", "2");
			}
			else if (v == sound3View) {
				turnOffAllExcept (sound3ImageView);
				mActivity.setSoundType(3);
				mActivity.putStringPref("savedPrefs", "SoundType", "3");
			}
			else if (v == sound4View) {
				turnOffAllExcept (sound4ImageView);
				mActivity.setSoundType(4);
				mActivity.putStringPref("savedPrefs", "SoundType", "4");
			}
			else if (v == sound5View) {
				turnOffAllExcept (sound5ImageView);
				mActivity.setSoundType(5);
				mActivity.putStringPref("savedPrefs", "SoundType", "5");
			} else if ( v == infoButton ) {
				mActivity.presentInfomationActivity();
			
			}

		}// public void onClick(View v)

	};	// View.OnClickListener	listener



	View.OnTouchListener	touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Float x1 = event.getX();

			// Clamps touches left of the view to 0, so dragging past the left edge still gives
			// level 1.
			if (event.getX() < 0) {
				x1 = (float) 0;
			}//if (event.getX()<0){
			String x = Float.toString(x1);
			Log.d("event.getX", x);

			int rounded;

			// map the touch position across the indicator width onto 0..3
			rounded = Math.round((x1 / v.getWidth() )*3);

			// A rounded value of 0 or 1 maps to level 1, 2 maps to level 2 and 3 maps to level 3.
			// A value above 3, from a touch past the right edge, matches nothing, so soundLevel
			// and the image keep their previous values.
			if (rounded <= 1 && rounded >= 0) {
				volumeIndicator.setImageResource(R.drawable.volume_1);
				soundLevel = 1;
			}
			else if (rounded > 1 && rounded < 3) {
				volumeIndicator.setImageResource(R.drawable.volume_2);
				soundLevel = 2;
			}
			else if (rounded == 3) {
				volumeIndicator.setImageResource(R.drawable.volume_3);
				soundLevel = 3;
			}

			//if the finger swipe and the swipe has stopped, the level will be saved 
			if(event.getAction()==MotionEvent.ACTION_UP){

				mActivity.setSoundLevel(soundLevel);
				mActivity.putIntPref("savedPrefs", "SoundLevel", soundLevel);
			}

			// Returning true consumes the gesture, so the later MOVE and UP events reach this
			// listener.
			return true;

		}// public boolean onTouch(View v, MotionEvent event)

	};	// View.OnTouchListener	touchListener = new View.OnTouchListener()



	/**
	 * Redraws the screen from values pushed by the caller, without calling the activity or writing
	 * prefs. A level outside 1 to 3 leaves the image unchanged, and a type outside 0 to 5 leaves
	 * the ticks unchanged. The tick switch uses the tick fields directly, so onCreateView must
	 * have run before this is called.
	 */
	public void setSound(int soundLevel, int soundType) {

		if (volumeIndicator != null) {
			switch (soundLevel) {
			
			case 1:
				volumeIndicator.setImageResource(R.drawable.volume_1);
				break;

			case 2:
				volumeIndicator.setImageResource(R.drawable.volume_2);
				break;

			case 3:
				volumeIndicator.setImageResource(R.drawable.volume_3);
				break;
			}

		}

		switch (soundType) {
			case 0:
				turnOffAllExcept(offImageView);
				break;
			case 1:
				turnOffAllExcept(sound1ImageView);
				break;
			case 2:
				turnOffAllExcept(sound2ImageView);
				break;
			case 3:
				turnOffAllExcept(sound3ImageView);
				break;
			case 4:
				turnOffAllExcept(sound4ImageView);
				break;
			case 5:
				turnOffAllExcept(sound5ImageView);
				break;
		}
	}
}
