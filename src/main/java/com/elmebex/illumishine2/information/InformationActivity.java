/*
 * Hosts the information screens and keeps its own back stack of fragments in one stack under
 * "information_identifier". Fragments move forward through pushFragments and go back through
 * popFragments, or through the back key once more than one fragment is stacked. The activity also
 * reads from and clears the "savedPrefs" store that the connection screens write, for the
 * fragments it hosts.
 */
package com.elmebex.illumishine2.information;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.R;

import java.util.HashMap;
import java.util.Stack;

public class InformationActivity extends FragmentActivity
{
	/**
	 * Only the "information_identifier" entry is ever created. Any other tag passed to
	 * pushFragments finds no stack.
	 */
	private HashMap<String, Stack<Fragment>> mStacks;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_setalarmbase);

		// Leave the operation in vertical position only
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mStacks = new HashMap<String, Stack<Fragment>>();
		mStacks.put("information_identifier", new Stack<Fragment>());

		// The main fragment is recorded, so the stack holds exactly one entry whenever the main
		// page is showing.
		pushFragments("information_identifier", new InformationMainFragment(), false, true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	
		super.onSaveInstanceState(outState);
		
	}
	
	/**
	 * With shouldAdd false the fragment is shown but not recorded, so a later pop would not count
	 * it.
	 */
	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd)
	{
		if (shouldAdd)
			mStacks.get(tag).push(fragment);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		if (shouldAnimate) ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		ft.replace(R.id.maincontent, fragment);
		ft.commit();
	}
	
	public void popFragments(Bundle b)
	{
		// Always shows the bottom entry, which is the main fragment, and then pops the top. For a
		// stack of [main, about], this shows main and leaves [main].
		Fragment fragment = mStacks.get("information_identifier").elementAt(0);
		
		fragment.setArguments(b);
		mStacks.get("information_identifier").pop();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.maincontent, fragment);
		ft.commit();
	}

	public void popFragments()
	{
		Fragment fragment = mStacks.get("information_identifier").elementAt(0);
		
		mStacks.get("information_identifier").pop();		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);	
		ft.replace(R.id.maincontent, fragment);		
		ft.commit();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() 
	{			
		// A stack size of 1 means only the main page is recorded, so back closes the activity
		// instead of popping.
		if (mStacks.get("information_identifier").size() == 1) 
		{
			// Dismiss the activity
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		else 
		{
			popFragments();
		}
		
	}
	
	public String getKey()
	{
		SharedPreferences pref = getSharedPreferences("savedPrefs", MODE_PRIVATE);
		return pref.getString("KEY", null);
		
	}
	
	public void showKeyboard()
	{
		((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 1);	
	}  
	
	public void hideKeyboard(EditText editText)
	{
		InputMethodManager mgr = (InputMethodManager) getSystemService("input_method");
	    mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	public void cancelActivity()
	{
		finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);	
	}
	
	/**
	 * Writing null for a key in SharedPreferences removes it, so afterwards both getKey and
	 * ConnectActivity's ADDRESS lookup read null.
	 */
	public void reset()
	{
		SharedPreferences pref = getSharedPreferences("savedPrefs", MODE_PRIVATE);
		pref.edit().putString("KEY", null).commit();
		pref.edit().putString("ADDRESS", null).commit();
	
		// The result is set before finish so that the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	    Intent mIntent = new Intent();
	    mIntent.setAction("com.elmebex.illumishine");
	    mIntent.putExtra("ACTION", Constants.ACTION_DISCONNECT);
	    sendBroadcast(mIntent);
       
	}
	
	public String getStringPref(String stringPref,String stringVal)
	{
		SharedPreferences preference = getSharedPreferences(stringPref, MODE_PRIVATE);
		String s = preference.getString(stringVal, null);
		return s; 
	}
	
	public int getIntPref(String stringPref, String stringVal)
	{
	    SharedPreferences preference = getSharedPreferences(stringPref, MODE_PRIVATE);
	    // Returns 1 when the value was never saved, so the firmware field shows "1" before any
	    // value is stored.
	    int s = preference.getInt(stringVal, 1);
	    return s; 
	}
	
}
