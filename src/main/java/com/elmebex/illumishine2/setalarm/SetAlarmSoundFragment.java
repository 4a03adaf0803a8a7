/*
 * A sound picker that shows six numbered sound rows, each with a tick image, and keeps at most one
 * tick visible. Tapping a row shows its tick, stores its number as a string and passes the same
 * number to mActivity.setSoundType. Back calls setSoundLevel(0) and hands the chosen number to
 * popFragments under "soundType", the key SetAlarmFragment reads. The initial tick comes from the
 * "soundType" argument.
 */
package com.elmebex.illumishine2.setalarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

/**
 * Inherits onCreate, which sets mActivity, but replaces onCreateView, so none of the parent's
 * views or argument handling are used here.
 */
public class SetAlarmSoundFragment extends SetAlarmFragment {
	private RelativeLayout sound1View;
	private RelativeLayout sound2View;
	private RelativeLayout sound3View;
	private RelativeLayout sound4View;
	private RelativeLayout sound5View;
	private RelativeLayout sound6View;
	
	private ImageView backButton;
	private ImageView sound1ImageView;
	private ImageView sound2ImageView;
	private ImageView sound3ImageView;
	private ImageView sound4ImageView;
	private ImageView sound5ImageView;
	private ImageView sound6ImageView;
	/**
	 * This field hides the parent's private mCurrentSound; the two hold separate values.
	 */
	private String mCurrentSound="1";
	
	/**
	 * Each row branch updates the tick, the stored number and the activity's sound type together,
	 * so they stay in step.
	 */
	View.OnClickListener listener= new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v== sound1View){
				
				turnOffAllExcept(sound1ImageView);
				mCurrentSound="1";
				mActivity.setSoundType(1);
				
			}else if(v==sound2View){
				turnOffAllExcept(sound2ImageView);
				mCurrentSound="2";
				mActivity.setSoundType(2);
			}else if(v==sound3View){
				
				turnOffAllExcept(sound3ImageView);
				mCurrentSound="3";
				mActivity.setSoundType(3);
			}
			else if(v==sound4View){
				
				turnOffAllExcept(sound4ImageView);
				mCurrentSound="4";
				mActivity.setSoundType(4);
			}
			else if(v==sound5View){
				
				turnOffAllExcept(sound5ImageView);
				mCurrentSound="5";
				mActivity.setSoundType(5);
			}
			else if(v==sound6View){
				
				turnOffAllExcept(sound6ImageView);
				mCurrentSound="6";
				mActivity.setSoundType(6);
			}else if (v==backButton){
				// The sound level is set to 0 before leaving, and the chosen number is sent back
				// even if no row was tapped.
				mActivity.setSoundLevel(0);
				Bundle b = new Bundle();
				b.putString("soundType", mCurrentSound);
				mActivity.popFragments(b);
			}
		}
		
	};
	/**
	 * Hides all six ticks before showing the given one, so the order of these steps keeps exactly
	 * one tick visible.
	 */
	private void turnOffAllExcept(ImageView v){
		sound1ImageView.setVisibility(View.INVISIBLE);
		sound2ImageView.setVisibility(View.INVISIBLE);
		sound3ImageView.setVisibility(View.INVISIBLE);
		sound4ImageView.setVisibility(View.INVISIBLE);
		sound5ImageView.setVisibility(View.INVISIBLE);
		sound6ImageView.setVisibility(View.INVISIBLE);
		
		v.setVisibility(View.VISIBLE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater infla=LayoutInflater.from(getActivity());
		View v = infla.inflate(R.layout.setalarmsound_layout,null);
		
		// The row, tick and text ids are numbered 1 to 6 in the same order as the sound numbers
		// used in the listener.
		sound1View= (RelativeLayout) v.findViewById(R.id.sound_1_relativeLayout);
		sound2View= (RelativeLayout) v.findViewById(R.id.sound_2_relativeLayout);
		sound3View=(RelativeLayout) v.findViewById(R.id.sound_3_relativeLayout);
		sound4View=(RelativeLayout) v.findViewById(R.id.sound_4_relativeLayout);
		sound5View=(RelativeLayout) v.findViewById(R.id.sound_5_relativeLayout);
		sound6View=(RelativeLayout) v.findViewById(R.id.sound_6_relativeLayout);
		
		sound1View.setOnClickListener(listener);
		sound2View.setOnClickListener(listener);
		sound3View.setOnClickListener(listener);
		sound4View.setOnClickListener(listener);
		sound5View.setOnClickListener(listener);
		sound6View.setOnClickListener(listener);
		
		sound1ImageView= (ImageView) v.findViewById(R.id.sound_1_tick_imageView);
		sound2ImageView= (ImageView) v.findViewById(R.id.sound_2_tick_imageView);
		sound3ImageView= (ImageView) v.findViewById(R.id.sound_3_tick_imageView);
		sound4ImageView= (ImageView) v.findViewById(R.id.sound_4_tick_imageView);
		sound5ImageView= (ImageView) v.findViewById(R.id.sound_5_tick_imageView);
		sound6ImageView= (ImageView) v.findViewById(R.id.sound_6_tick_imageView);
		
		TextView sound1TextView =(TextView) v.findViewById(R.id.sound_1_textView);
		TextView sound2TextView =(TextView) v.findViewById(R.id.sound_2_textView);
		TextView sound3TextView =(TextView) v.findViewById(R.id.sound_3_textView);
		TextView sound4TextView =(TextView) v.findViewById(R.id.sound_4_textView);
		TextView sound5TextView =(TextView) v.findViewById(R.id.sound_5_textView);
		TextView sound6TextView =(TextView) v.findViewById(R.id.sound_6_textView);
		
		sound1TextView.setText("1. "+getResources().getString(R.string.Renew));
		sound2TextView.setText("2. "+getResources().getString(R.string.Relax));
		sound3TextView.setText("3. "+getResources().getString(R.string.Bird_Song));
		sound4TextView.setText("4. "+getResources().getString(R.string.Ocean_Waves));
		sound5TextView.setText("5. "+getResources().getString(R.string.Raindrops));
		sound6TextView.setText("6. "+getResources().getString(R.string.Beep));
		
		backButton = (ImageView) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(listener);
		// Without arguments, the ticks stay as the layout defines them until a row is tapped.
		if(getArguments()!= null){
			Bundle b;
			try{
				b=getArguments();
				// If "soundType" is absent, the current sound is kept.
				mCurrentSound = b.getString("soundType", mCurrentSound);
				checkCurrentSound();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		return v;
	}
	/**
	 * For a value outside "1" to "6", no branch matches and the ticks are left unchanged.
	 */
	private void checkCurrentSound(){
		if(mCurrentSound.equals("1")){
			
			turnOffAllExcept(sound1ImageView);
		}else if(mCurrentSound.equals("2")){
			
			turnOffAllExcept(sound2ImageView);
		}else if(mCurrentSound.equals("3")){
			
			turnOffAllExcept(sound3ImageView);
		}else if(mCurrentSound.equals("4")){
			
			turnOffAllExcept(sound4ImageView);
		}else if(mCurrentSound.equals("5")){
			
			turnOffAllExcept(sound5ImageView);
		}else if(mCurrentSound.equals("6")){
			
			turnOffAllExcept(sound6ImageView);
		}
	}
}
