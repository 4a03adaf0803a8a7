/*
 * Shows the tab bar with the wake-up, sleep-timer, light and sound tabs greyed and only the
 * sleep-tracker tab active. All five tabs render into the same realtabcontent view, whose content
 * comes from fragment transactions, not from the tabs. onTabChanged snaps every selection back to
 * the retry tab; choosing the sleep tracker also starts SleepTrackerBaseActivity for a result. An
 * OK result closes this screen and opens KeyInActivity. pushFragments and popFragments keep a
 * fragment stack per tab tag, starting with RetryFragment.
 */
package com.elmebex.illumishine2.notconnected;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.MainActivity;
import com.elmebex.illumishine2.R;
import com.elmebex.illumishine2.connect.KeyInActivity;
import com.elmebex.illumishine2.sleeptracker.SleepTrackerBaseActivity;

import java.util.HashMap;
import java.util.Stack;

/**
 * When no connection to base, disable the functions except sleep track setting.
 * Show retry button, which restarts {@link MainActivity}.
 */
public class NoDeviceActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	/**
	 * Tag of the tab whose stack pushFragments and popFragments use; onTabChanged always resets it
	 * to the retry tab.
	 */
	private String mCurrentTab;
	/**
	 * Fragment history per tab tag; only the retry and sleep-tracker tags have entries, so
	 * pushFragments with shouldAdd true needs one of those two tags.
	 */
	private HashMap<String, Stack<Fragment>> mStacks;
	private TabHost mTabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mStacks = new HashMap<String, Stack<Fragment>>();
		mStacks.put("tab_retry_identifer", new Stack<Fragment>());
		mStacks.put("tab_sleep_tracker_identifier", new Stack<Fragment>());
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabHost.TabSpec spec = mTabHost.newTabSpec("tab_retry_identifer");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(getResources().getString(R.string.Wake_Up), R.drawable.tab_bar_wake_up_disable,true));
		mTabHost.addTab(spec);

		// The three greyed tabs share one tag and have no stack; selecting any of them is undone
		// by onTabChanged.
		spec = mTabHost.newTabSpec("tab_fake_identifer");

		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(
				getResources().getString(R.string.Sleep_Timer),
				R.drawable.tab_bar_sleep_timer_disable,true));
		mTabHost.addTab(spec);


		spec = mTabHost.newTabSpec("tab_fake_identifer");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(getResources().getString(R.string.Light), R.drawable.tab_bar_light_disable,true));
		mTabHost.addTab(spec);

		spec = mTabHost.newTabSpec("tab_fake_identifer");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(getResources().getString(R.string.Sound), R.drawable.tab_bar_sound_disable,true));
		mTabHost.addTab(spec);
		
		
		spec = mTabHost.newTabSpec("tab_sleep_tracker_identifier");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(createIndicator(getResources().getString(R.string.Sleep_Tracker), R.drawable.tab_sleep_tracker,false));
		mTabHost.addTab(spec);
		// Registered after all tabs are added, so the automatic selection of the first added tab
		// never reaches onTabChanged.
		mTabHost.setOnTabChangedListener(this);

		mCurrentTab = "tab_retry_identifer";
		// shouldAdd true makes RetryFragment the bottom of the retry stack, and shouldAnimate
		// false shows it without a slide.
		pushFragments("tab_retry_identifer", new RetryFragment(), false, true);

	}

	/**
	 * @param tag
	 * @param fragment
	 * @param shouldAnimate
	 * @param shouldAdd
	 */
	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
		// With shouldAdd false the fragment is shown but left off the stack, so popFragments will
		// not count it.
		if (shouldAdd)
			mStacks.get(tag).push(fragment);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		if (shouldAnimate)
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		// replace swaps out whatever fills realtabcontent; nothing goes on the fragment manager's
		// back stack, so history lives only in mStacks.
		ft.replace(R.id.realtabcontent, fragment);

		ft.commit();
	}

	/**
	 * Builds a tab's label view; greyed tabs get dark gray text, and the icon is whatever resid is
	 * passed.
	 */
	private View createIndicator(String name, int resid,boolean isDisable) {
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null, false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(name);
		
		if(isDisable)
			title.setTextColor(getResources().getColor(R.color.darkgray));
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(resid);
		
		
		return tabIndicator;
	}

	/**
	 * Needs at least two fragments on the current stack: it reads the one under the top, pops the
	 * top and shows the one it read. Example: [RetryFragment, A] shows RetryFragment and leaves
	 * [RetryFragment]. With a single entry, size() - 2 is -1 and elementAt throws.
	 */
	public void popFragments(Bundle bundle) {
		/**
		 * Select the second last fragment in current tab's stack.. which will
		 * be shown after the fragment transaction given below
		 */
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

		// The bundle reaches the fragment being returned to before it is shown again.
		fragment.setArguments(bundle);
		/* pop current fragment from stack.. */
		mStacks.get(mCurrentTab).pop();

		/* We have the target fragment in hand.. Just show it.. Show a standard navigation animation */
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

	/**
	 * Same steps as popFragments(Bundle), without passing arguments.
	 */
	public void popFragments() {
		/**
		 * Select the second last fragment in current tab's stack.. which will
		 * be shown after the fragment transaction given below
		 */

		Fragment fragment = mStacks.get(mCurrentTab).elementAt(
				mStacks.get(mCurrentTab).size() - 2);

		/* pop current fragment from stack.. */
		mStacks.get(mCurrentTab).pop();

		/*
		 * We have the target fragment in hand.. Just show it.. Show a standard
		 * navigation animation
		 */
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("tab_sleep_tracker_identifier")) {
			mCurrentTab = "tab_retry_identifer";
			// This call re-enters onTabChanged with the retry tag, which takes the else branch;
			// selecting the tab that is already current fires no further change, so the recursion
			// stops.
			mTabHost.setCurrentTabByTag(mCurrentTab);
			Intent i=new Intent(this,SleepTrackerBaseActivity.class);
			// The request code lets onActivityResult pick out the sleep tracker's reply.
			startActivityForResult(i, Constants.SLEEP_TRACKER_INTENT);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		} else {
			mCurrentTab = "tab_retry_identifer";
			mTabHost.setCurrentTabByTag(mCurrentTab);
		}

	}
	/**
	 * When retry button clicked, close this screen and restart {@link MainActivity}.
	 */
	public void retryConnect(){
		// finish only schedules this activity to close, so the startActivity below still runs and
		// MainActivity takes its place.
		this.finish();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		if(requestCode==Constants.SLEEP_TRACKER_INTENT){
			// Only RESULT_OK for this request leaves the screen; any other result keeps the user
			// here on the retry tab.
			if (resultCode == Activity.RESULT_OK) {
				finish();
				Intent i = new Intent();  
				i.setClass(NoDeviceActivity.this, KeyInActivity.class);  
				startActivity(i);  
			} 
		
		}
		
	}
}
