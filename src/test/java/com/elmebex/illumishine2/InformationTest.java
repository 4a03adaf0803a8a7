/*
 * Walks the Information screen from a connected main: the version and sync labels, the About web
 * page, the product tour paged by buttons and swipes, and Forget ID. Forget ID must return to the
 * keypad with the key, the address and the connection all gone. swipe is also used by
 * SleepTrackerTest's instruction tab.
 */
package com.elmebex.illumishine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.elmebex.illumishine2.connect.KeyInActivity;
import com.elmebex.illumishine2.information.InformationActivity;

import org.junit.Test;

public class InformationTest extends AppTest {

	/** A finger drawn across the view, right to left (next) or left to right (previous). */
	static void swipe(View view, boolean toNext) {
		long t = SystemClock.uptimeMillis();
		// This is a 180 px drag at y 50: next runs 200→20, previous runs 20→200, with one move at
		// the midpoint 110.
		float from = toNext ? 200 : 20, to = toNext ? 20 : 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 50, 0));
	}

	@Test
	public void informationShowsVersionsAboutTheTourAndForgetIdResetsTheKey() {
		connectedMain();
		click(R.id.infoButton);
		top(InformationActivity.class);
		assertEquals("12", text(R.id.firmware_indicate_textView));
		assertEquals("1.0 - Build 1", text(R.id.app_indicate_textView));
		// The label must show the lastsync string exactly as sync stored it.
		assertEquals(prefs("savedPrefs").getString("lastsync", null), text(R.id.sync_indicate_textView));

		click(R.id.about_relativeLayout);
		WebView page = (WebView) host.top().findViewById(R.id.mainWebView);
		assertEquals("http://corporate.company.example/index.asp", shadowOf(page).getLastLoadedUrl());
		click(R.id.backButton);

		click(R.id.product_tour_relativeLayout);
		assertEquals("Welcome", text(R.id.instruction_Title));
		// Seven taps move from the first page to the eighth, and the swipe then reaches the last
		// page, where startView takes the place of nextButton.
		for (int next = 1; next < 8; next++) {
			click(R.id.nextButton);
		}
		swipe(host.top().findViewById(R.id.description_textView), true); // to the last page
		host.run(100);
		assertEquals("Bluetooth connection", text(R.id.instruction_Title));
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.startView).getVisibility());
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.nextButton).getVisibility());
		swipe(host.top().findViewById(R.id.instructionImageView), false);
		host.run(100);
		assertEquals("Sleep Tracker", text(R.id.instruction_Title));
		click(R.id.prevButton);
		assertEquals("Light and Sound control", text(R.id.instruction_Title));
		click(R.id.backButton);

		click(R.id.forget_id_relativeLayout);
		assertEquals("1234", text(R.id.id_textView));
		// Reset must drop the connection and finish MainActivity as well as clear KEY and ADDRESS.
		click(R.id.resetButton);
		host.run(500);
		top(KeyInActivity.class);
		assertNull(host.find(MainActivity.class));
		assertNull(prefs("savedPrefs").getString("KEY", null));
		assertNull(prefs("savedPrefs").getString("ADDRESS", null));
		assertFalse(unit.isConnected());
	}
}
