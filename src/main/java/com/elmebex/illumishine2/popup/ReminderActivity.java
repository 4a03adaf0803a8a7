/*
 * Asks for confirmation through two buttons, and only OK reports RESULT_OK to the caller.
 */
package com.elmebex.illumishine2.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elmebex.illumishine2.R;

/**
 * Popup shown before sleep tracking starts: OK answers RESULT_OK, Cancel closes it without.
 */
public class ReminderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and the back key both leave the default RESULT_CANCELED, so a caller
				// cannot tell them apart.
				finish();
			}
		});
	}
}
