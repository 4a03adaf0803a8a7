/*
 * Shows a fixed web page inside the information screen. It reuses the base fragment's mActivity
 * reference, which is set in the base class's onCreate. Its back button returns to the main
 * information page through the host activity's popFragments.
 */
package com.elmebex.illumishine2.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elmebex.illumishine2.R;

public class AboutFragment extends InformationMainFragment
{
	private ImageView backButton; 
	private WebView mainWebView; 
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
		if(v == backButton) 
		    {  
			    // mActivity is inherited and set when the super.onCreate call below runs.
			    mActivity.popFragments();
		    } 
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
       super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated with no parent, so the layout's root layout parameters are not applied from a
		// container.
		final View v = LayoutInflater.from(getActivity()).inflate(R.layout.about_layout, null);
		
	    backButton = (ImageView) v.findViewById(R.id.backButton);
	    backButton.setOnClickListener(clickListener);
	    
	    mainWebView = (WebView) v.findViewById(R.id.mainWebView); 
	    mainWebView.loadUrl("http://corporate.company.example/index.asp");
		
		return v;
	}
	
}
