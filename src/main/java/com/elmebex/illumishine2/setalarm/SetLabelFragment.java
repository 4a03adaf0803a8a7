/*
 * Edits the profile label in a text field filled from the "profileTitle" argument. The keyboard is
 * shown once the activity is created. Back hides it and hands the field's text to popFragments
 * under the same key.
 */
package com.elmebex.illumishine2.setalarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.elmebex.illumishine2.R;

public class SetLabelFragment extends SetAlarmFragment {

	private EditText mainEditText;
	private ImageView backButton;
	
	/**
	 * This field hides the parent's private clickListener, so the parent's click handling is not
	 * used here.
	 */
	View.OnClickListener clickListener= new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v==backButton){
				// The keyboard is hidden using the edit text before the fragment is popped.
				mActivity.hideKeyboard(mainEditText);
				Bundle b = new Bundle();
				// An empty field is sent as an empty string, not left out.
				b.putString("profileTitle", mainEditText.getText().toString());
				mActivity.popFragments(b);
			}
		}
		
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater infla=LayoutInflater.from(getActivity());
		View v=infla.inflate(R.layout.setlabel_layout,null);
		backButton= (ImageView) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(clickListener);
		mainEditText= (EditText) v.findViewById(R.id.mainEditText);
		
		if(getArguments()!= null){
			Bundle b;
			try{
				b=getArguments();
				if(b.getString("profileTitle")!= null){
					mainEditText.setText(b.getString("profileTitle"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.showKeyboard();
	}

}
