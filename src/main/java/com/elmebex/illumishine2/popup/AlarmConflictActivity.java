/*
 * Shows the alarm-conflict layout and closes on OK without setting a result, so a caller waiting
 * for one gets the default RESULT_CANCELED.
 */
package com.elmebex.illumishine2.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elmebex.illumishine2.R;

/**
 * Popup that explains that the alarm clashes with another one; OK closes it.
 */
public class AlarmConflictActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmconflict);
		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
