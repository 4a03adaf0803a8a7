/*
 * Lets the user pick one of five sounds or off, marking the choice with a tick and storing it. The
 * selection is kept in mCurrentSound as a string code from "0" to "5". onCreateView seeds it from
 * the "soundType" argument, and onResume then overrides it with the "SoundType" entry in
 * "savedPrefs" when one exists. Each row click moves the tick, tells mActivity about the sound and
 * writes the new code to preferences at once. The back button returns the code under "soundType"
 * through mActivity.popFragments.
 */
package com.elmebex.illumishine2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SetSoundFragment extends BaseFragment {
	private RelativeLayout offSoundView;
	private RelativeLayout sound1View;
	private RelativeLayout sound2View;
	private RelativeLayout sound3View;
	private RelativeLayout sound4View;
	private RelativeLayout sound5View;
	private ImageView offImageView;
	private ImageView sound1ImageView;
	private ImageView sound2ImageView;
	private ImageView sound3ImageView;
	private ImageView sound4ImageView;
	private ImageView sound5ImageView;
	private ImageView backButton;
	/**
	 * Code "0" means off and "1" to "5" match the numbered rows; the default shows no tick until
	 * checkCurrentSound runs.
	 */
	private String mCurrentSound = "0";

	/**
	 * Hides all six ticks, then shows the given one, so only the chosen row stays marked.
	 */
	private void turnOffAllExcept(ImageView view) {
		this.offImageView.setVisibility(View.INVISIBLE);
		this.sound1ImageView.setVisibility(View.INVISIBLE);
		this.sound2ImageView.setVisibility(View.INVISIBLE);
		this.sound3ImageView.setVisibility(View.INVISIBLE);
		this.sound4ImageView.setVisibility(View.INVISIBLE);
		this.sound5ImageView.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * onResume runs after onCreateView, so a stored "SoundType" wins over the value passed in
	 * arguments; a null result keeps the argument value.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String soundType = mActivity.getStringPref("savedPrefs", "SoundType");
		if (soundType != null) {
			mCurrentSound = soundType;
			checkCurrentSound();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.setsound_layout, null);
		offSoundView = (RelativeLayout) v
				.findViewById(R.id.off_sound_relativeLayout);
		sound1View = (RelativeLayout) v
				.findViewById(R.id.sound_1_relativeLayout);
		sound2View = (RelativeLayout) v
				.findViewById(R.id.sound_2_relativeLayout);
		sound3View = (RelativeLayout) v
				.findViewById(R.id.sound_3_relativeLayout);
		sound4View = (RelativeLayout) v
				.findViewById(R.id.sound_4_relativeLayout);
		sound5View = (RelativeLayout) v
				.findViewById(R.id.sound_5_relativeLayout);
		// listener is an instance-field initializer, so it is already set when this method runs.
		offSoundView.setOnClickListener(listener);
		sound1View.setOnClickListener(listener);
		sound2View.setOnClickListener(listener);
		sound3View.setOnClickListener(listener);
		sound4View.setOnClickListener(listener);
		sound5View.setOnClickListener(listener);

		offImageView = (ImageView) v
				.findViewById(R.id.off_sound_tick_imageView);
		sound1ImageView = (ImageView) v
				.findViewById(R.id.sound_1_tick_imageView);
		sound2ImageView = (ImageView) v
				.findViewById(R.id.sound_2_tick_imageView);
		sound3ImageView = (ImageView) v
				.findViewById(R.id.sound_3_tick_imageView);
		sound4ImageView = (ImageView) v
				.findViewById(R.id.sound_4_tick_imageView);
		sound5ImageView = (ImageView) v
				.findViewById(R.id.sound_5_tick_imageView);
		
		// The labels are built in code as a number plus a localized name, for example "3. "
		// followed by the Bird_Song string; SleepTimerFragment.setCurrentSoundText builds the same
		// text for the same codes.
		TextView sound1 = (TextView)v.findViewById(R.id.sound_1_textView);
		TextView sound2 = (TextView)v.findViewById(R.id.sound_2_textView);
		TextView sound3 = (TextView)v.findViewById(R.id.sound_3_textView);
		TextView sound4 = (TextView)v.findViewById(R.id.sound_4_textView);
		TextView sound5 = (TextView)v.findViewById(R.id.sound_5_textView);
		
		sound1.setText("1. " + this.getResources().getString(R.string.Renew));
		sound2.setText("2. " + this.getResources().getString(R.string.Relax));
		sound3.setText("3. " + this.getResources().getString(R.string.Bird_Song));
		sound4.setText("4. " + this.getResources().getString(R.string.Ocean_Waves));
		sound5.setText("5. " + this.getResources().getString(R.string.Raindrops));
		
		backButton =(ImageView)v.findViewById(R.id.backButton);
		backButton.setOnClickListener(listener);
		// A missing "soundType" key gives null, so equals in checkCurrentSound throws and the
		// catch only prints the trace.
		if (this.getArguments() != null) {
			try{
				mCurrentSound =this.getArguments().getString("soundType");
				checkCurrentSound();
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return v;
	}

	/**
	 * Maps the code to its tick; any other string leaves the ticks as they are.
	 */
	private void checkCurrentSound(){
		if(mCurrentSound.equals("0"))
			turnOffAllExcept(offImageView);
		else if(mCurrentSound.equals("1"))
			turnOffAllExcept(sound1ImageView);
		else if(mCurrentSound.equals("2"))
			turnOffAllExcept(sound2ImageView);
		else if(mCurrentSound.equals("3"))
			turnOffAllExcept(sound3ImageView);
		else if(mCurrentSound.equals("4"))
			turnOffAllExcept(sound4ImageView);
		else if(mCurrentSound.equals("5"))
			turnOffAllExcept(sound5ImageView);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The off row calls setSoundLevel(0), while the numbered rows call setSoundType with
			// their number; all of them store their code in preferences.
			if(v== offSoundView){
				turnOffAllExcept(offImageView);
				mCurrentSound = "0";
				mActivity.setSoundLevel(0);
				// Storing on each click means the choice persists without pressing back, and it is
				// the value onResume reads back.
				mActivity.putStringPref("savedPrefs", "SoundType", "0");
			}else if(v== sound1View){
				turnOffAllExcept(sound1ImageView);
				mCurrentSound = "1";
				mActivity.setSoundType(1);
				mActivity.putStringPref("savedPrefs", "SoundType", "1");
			}else if(v== sound2View){
				turnOffAllExcept(sound2ImageView);
				mCurrentSound = "2";
				mActivity.setSoundType(2);
				mActivity.putStringPref("savedPrefs", "SoundType", "2");
			}else if(v== sound3View){
				turnOffAllExcept(sound3ImageView);
				mCurrentSound = "3";
				mActivity.setSoundType(3);
				mActivity.putStringPref("savedPrefs", "SoundType", "3");
			}else if(v== sound4View){
				turnOffAllExcept(sound4ImageView);
				mCurrentSound = "4";
				mActivity.setSoundType(4);
				mActivity.putStringPref("savedPrefs", "SoundType", "4");
			}else if(v== sound5View){
				turnOffAllExcept(sound5ImageView);
				mCurrentSound = "5";
				mActivity.setSoundType(5);
				mActivity.putStringPref("savedPrefs", "SoundType", "5");
			}else if(v==backButton){
				Bundle b = new Bundle();
				b.putString("soundType", mCurrentSound);
				mActivity.popFragments(b);

			}

		}
	};
}
