/*
 * Hosts the set-alarm flow as fragments swapped into the single container R.id.maincontent. A
 * stack stored under "set_alarm_identifier" starts with a SetAlarmFragment that receives the
 * launching extras. pushFragments records and shows a fragment, and popFragments and back handling
 * return to that root. Fragments also call helpers here: show or hide the keyboard, finish with a
 * slide-down animation (optionally returning RESULT_OK with an intent), open
 * AlarmConflictActivity, and broadcast light and sound commands.
 */
package com.elmebex.illumishine2.setalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elmebex.illumishine2.popup.AlarmConflictActivity;

import java.util.HashMap;
import java.util.Stack;

/**
 * @mainpage this activity is set alarm.
 */
public class SetAlarmBaseActivity extends FragmentActivity {
	/**
	 * Only "set_alarm_identifier" is ever created, so pushFragments with shouldAdd true needs that
	 * tag.
	 */
	private HashMap<String, Stack<Fragment>> mStacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setalarmbase);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mStacks = new HashMap<String, Stack<Fragment>>();
		mStacks.put("set_alarm_identifier", new Stack<Fragment>());

		Bundle b = getIntent().getExtras();
		SetAlarmFragment fragment = new SetAlarmFragment();
		if (b != null) {

			// The launching extras are handed to the root fragment unchanged.
			fragment.setArguments(b);
		}
		// The root is recorded on the stack and shown without animation.
		pushFragments("set_alarm_identifier", fragment, false, true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * With shouldAdd false the fragment is shown but not recorded, so the stack size used by back
	 * handling does not count it. replace removes whatever the container held.
	 */
	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
		if (shouldAdd)
			mStacks.get(tag).push(fragment);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		if (shouldAnimate) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		ft.replace(R.id.maincontent, fragment);
		ft.commit();
	}

	/**
	 * Always shows the root fragment at index 0 but pops only one entry. For example, a stack of
	 * root, A, B shows root and leaves root, A on the stack.
	 */
	public void popFragments(Bundle b) {
		/*
		 * Select the root fragment in the stack, which will be shown after
		 * the fragment transaction given below
		 */
		Fragment fragment = mStacks.get("set_alarm_identifier").elementAt(0);
		// The given bundle replaces the root's arguments before the root is shown again.
		fragment.setArguments(b);
		/* pop current fragment from stack.. */
		mStacks.get("set_alarm_identifier").pop();

		/*
		 * We have the target fragment in hand.. Just show it.. Show a standard
		 * navigation animation
		 */
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.maincontent, fragment);
		ft.commit();
	}

	public void popFragments() {
		/*
		 * Select the root fragment in the stack, which will be shown after
		 * the fragment transaction given below
		 */
		Fragment fragment = mStacks.get("set_alarm_identifier").elementAt(0);

		/* pop current fragment from stack.. */
		mStacks.get("set_alarm_identifier").pop();

		/*
		 * We have the target fragment in hand.. Just show it.. Show a standard
		 * navigation animation
		 */
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.maincontent, fragment);
		ft.commit();
	}

	/**
	 * @function show the keyboard.
	 */
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so calling this while the keyboard is up
		// hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	}

	/**
	 * @function hide the keyboard.
	 */
	public void hideKeyboard(EditText editText) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so the field must belong to the window currently shown.
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/*
	 * Leaves the activity when only the root fragment is shown, otherwise
	 * goes back to the root fragment.
	 */
	@Override
	public void onBackPressed() {
		// A size of 1 means only the root is recorded, so back leaves the activity; otherwise back
		// returns to the root.
		if (mStacks.get("set_alarm_identifier").size() == 1) {
			super.onBackPressed();
		} else {
			popFragments();
		}
	}

	public void cancelActivity() {

		finish();
		// Called right after finish so the slide-down animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	public void cancelActivity(Intent intent) {

		// The result is set before finish so the calling activity receives the intent.
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}
	
	public void presentAlarmConflictActivty() {
		Intent intent = new Intent(this, AlarmConflictActivity.class); 
		startActivity(intent);
	}

	/**
	 * Sound type and sound level share ACTION_SET_LIGHT_SOUND but fill different slots: 1 for the
	 * type and 2 for the level. The int is cast to a byte, so 200 is sent as -56.
	 */
	public void setSoundType(int soundType) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
		mIntent.putExtra("COMMAND_VALUE_1", (byte) soundType);
		mIntent.setPackage(getPackageName());
		sendBroadcast(mIntent);
	}

	public void setSoundLevel(int soundLevel) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elmebex.illumishine");
		mIntent.putExtra("ACTION", Constants.ACTION_SET_LIGHT_SOUND);
		mIntent.putExtra("COMMAND_VALUE_2", (byte) soundLevel);
		mIntent.setPackage(getPackageName());
		sendBroadcast(mIntent);
	}
}
