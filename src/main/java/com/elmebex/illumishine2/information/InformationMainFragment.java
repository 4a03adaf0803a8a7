/*
 * Builds the main information page: the firmware version, app version and last sync time, plus
 * entries for about, product tour and forget ID. Each entry is pushed onto the host's stack with a
 * slide animation, and the cancel button closes the host. The subclasses inherit mActivity from
 * here and use it to reach the host's navigation and preferences.
 */
package com.elmebex.illumishine2.information;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

public class InformationMainFragment extends Fragment
{
	/**
	 * Set in onCreate by casting the host, so any fragment of this family must be hosted by
	 * InformationActivity or the cast throws.
	 */
	public InformationActivity mActivity;
	
	private ImageView cancelButton; 
	private TextView firmwareIndicate, appIndicate, lastSyncIndicate;  
	private RelativeLayout aboutLayout, productTourLayout, forgetIdLayout; 
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
        
		    // The listener compares view identity, so each branch matches only the view captured
		    // in onCreateView.
		    if(v == aboutLayout) 
		    {  
		    	AboutFragment fragment_webpage = new AboutFragment (); 
		    	mActivity.pushFragments("information_identifier", fragment_webpage, true, true);
		    	
		    } 
		    else if(v == productTourLayout)
		    {
		    	ProductTourFragment fragment_producttour = new ProductTourFragment (); 
		    	mActivity.pushFragments("information_identifier", fragment_producttour, true, true);
		    }
		    else if(v == forgetIdLayout)
		    {
		    	ForgetIDFragment fragment_forgetid = new ForgetIDFragment(); 
		    	mActivity.pushFragments("information_identifier", fragment_forgetid, true, true);
		    }
		    else if(v == cancelButton)
		    {
		    	mActivity.cancelActivity();
		    }
		}
    };



	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
       super.onCreate(savedInstanceState);
       mActivity = (InformationActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final View v = LayoutInflater.from(getActivity()).inflate(R.layout.information_layout, null);
	     
		cancelButton = (ImageView) v.findViewById(R.id.cancelButton);  
        
		firmwareIndicate = (TextView) v.findViewById(R.id.firmware_indicate_textView); 
	    appIndicate = (TextView) v.findViewById(R.id.app_indicate_textView);
	    lastSyncIndicate = (TextView) v.findViewById(R.id.sync_indicate_textView); 
	    
	    aboutLayout = (RelativeLayout) v.findViewById(R.id.about_relativeLayout); 
	    productTourLayout = (RelativeLayout) v.findViewById(R.id.product_tour_relativeLayout); 
	    forgetIdLayout =  (RelativeLayout) v.findViewById(R.id.forget_id_relativeLayout);
	    
	    cancelButton.setOnClickListener(clickListener); 
	    aboutLayout.setOnClickListener(clickListener);
	    productTourLayout.setOnClickListener(clickListener);
	    forgetIdLayout.setOnClickListener(clickListener);
	    
	    firmwareIndicate.setText(Integer.toString(mActivity.getIntPref("savedPrefs", "firmwareVersion")));
		appIndicate.setText(appVersion()); 
		// This is null when no sync time has been saved, because getStringPref defaults to null.
		lastSyncIndicate.setText(mActivity.getStringPref("savedPrefs", "lastsync"));
	    
		return v;
	}
	
	/**
	 * Builds "<versionName> - Build <versionCode>", for example "2.1 - Build 7" for versionName
	 * 2.1 and versionCode 7. It falls back to "Unknown" if the package lookup fails.
	 */
	private String appVersion() 
	{
		String appVersion = "Unknown";
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info = null;
		
		try 
		{
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			appVersion = String.format("%s - Build %d", info.versionName, info.versionCode);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return appVersion;
    }
}
