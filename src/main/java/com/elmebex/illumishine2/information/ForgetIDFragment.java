/*
 * Shows the stored key and lets the user go back or wipe the pairing. Both actions go through the
 * host InformationActivity, reached through the inherited mActivity. The key shown is read from
 * "savedPrefs" each time the view is built.
 */
package com.elmebex.illumishine2.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

public class ForgetIDFragment extends InformationMainFragment
{
	private ImageView backButton;
	private ImageView resetButton;
	private TextView idTextView; 
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
    
		    if(v == backButton) 
		    {  
			    mActivity.popFragments();
		    } 
		    else if (v == resetButton) 
		    {  
			    // Clears both KEY and ADDRESS, closes the information screen and broadcasts a
			    // disconnect request.
			    mActivity.reset();
		    }
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final View v = LayoutInflater.from(getActivity()).inflate(R.layout.forgetid_layout, null);
				
	    backButton = (ImageView) v.findViewById(R.id.backButton);
	    backButton.setOnClickListener(clickListener);
	    
	    resetButton = (ImageView) v.findViewById(R.id.resetButton);
	    resetButton.setOnClickListener(clickListener);
		
	    idTextView = (TextView) v.findViewById(R.id.id_textView);
	    // getKey returns null when no key has been stored.
	    idTextView.setText(mActivity.getKey());
	    
		return v;
	}
}
