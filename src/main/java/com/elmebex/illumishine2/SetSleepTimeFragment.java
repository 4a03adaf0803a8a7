/*
 * Presents four sleep-duration rows (30, 60, 90 and 120 minutes) and shows a tick beside the
 * selected one. onCreateView binds the views and labels the rows. When arguments carry a "time"
 * string, it marks the matching row via checkCurrentMin. Row clicks update mCurrentMin and move
 * the tick through turnOffAllExcept. The back button packs mCurrentMin under "time" into a Bundle
 * and hands it to mActivity.popFragments, so the choice travels back as a string.
 */
package com.elmebex.illumishine2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SetSleepTimeFragment extends BaseFragment {
	private RelativeLayout relativeLayout30;
	private RelativeLayout relativeLayout60;
	private RelativeLayout relativeLayout90;
	private RelativeLayout relativeLayout120;
	private ImageView tick30;
	private ImageView tick60;
	private ImageView tick90;
	private ImageView tick120;
	private TextView textView30;
	private TextView textView60;
	private TextView textView90;
	private TextView textView120;
	private ImageView backButton;
	/**
	 * Selected duration as a string; only "30", "60", "90" and "120" match a row, and the same
	 * string is returned under "time".
	 */
	private String mCurrentMin = "30";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.setsleeptime_layout, null);

		textView30 = (TextView) v.findViewById(R.id.textView30);
		textView60 = (TextView) v.findViewById(R.id.textView60);
		textView90 = (TextView) v.findViewById(R.id.textView90);
		textView120 = (TextView) v.findViewById(R.id.textView120);

		tick30 = (ImageView) v.findViewById(R.id.tick30);
		tick60 = (ImageView) v.findViewById(R.id.tick60);
		tick90 = (ImageView) v.findViewById(R.id.tick90);
		tick120 = (ImageView) v.findViewById(R.id.tick120);

		relativeLayout30 = (RelativeLayout) v
				.findViewById(R.id.relativeLayout30);
		relativeLayout60 = (RelativeLayout) v
				.findViewById(R.id.relativeLayout60);
		relativeLayout90 = (RelativeLayout) v
				.findViewById(R.id.relativeLayout90);
		relativeLayout120 = (RelativeLayout) v
				.findViewById(R.id.relativeLayout120);

		// The shared listener is an instance-field initializer, so it already exists when
		// onCreateView runs; it tells rows apart by comparing the clicked view with these fields.
		relativeLayout30.setOnClickListener(listener);
		relativeLayout60.setOnClickListener(listener);
		relativeLayout90.setOnClickListener(listener);
		relativeLayout120.setOnClickListener(listener);
		textView30.setText("30 " + this.getResources().getString(R.string.mins));
		textView60.setText("60 " + this.getResources().getString(R.string.mins));
		textView90.setText("90 " + this.getResources().getString(R.string.mins));
		textView120.setText("120 " + this.getResources().getString(R.string.mins));

		backButton = (ImageView) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(listener);
		// With no arguments, this code sets no tick. If "time" is absent, getString returns null,
		// equals in checkCurrentMin throws, and the catch only prints the trace.
		if (this.getArguments() != null) {
			try {
				mCurrentMin = this.getArguments().getString("time");
				checkCurrentMin();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return v;
	}

	/**
	 * Hides all four ticks, then shows the given one, so exactly one of the four is visible
	 * afterward; the view passed must be one of them.
	 */
	private void turnOffAllExcept(ImageView aView) {
		this.tick30.setVisibility(View.INVISIBLE);
		this.tick60.setVisibility(View.INVISIBLE);
		this.tick90.setVisibility(View.INVISIBLE);
		this.tick120.setVisibility(View.INVISIBLE);
		aView.setVisibility(View.VISIBLE);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == relativeLayout30) {
				mCurrentMin = "30";
				turnOffAllExcept(tick30);
			} else if (v == relativeLayout60) {
				mCurrentMin = "60";
				turnOffAllExcept(tick60);
			} else if (v == relativeLayout90) {
				mCurrentMin = "90";
				turnOffAllExcept(tick90);
			} else if (v == relativeLayout120) {
				mCurrentMin = "120";
				turnOffAllExcept(tick120);
			} else if (v == backButton) {
				Bundle b = new Bundle();
				b.putString("time", mCurrentMin);
				mActivity.popFragments(b);

			}
		}

	};

	/**
	 * Values other than the four durations match no branch and leave tick visibility unchanged.
	 */
	private void checkCurrentMin() {
		if (mCurrentMin.equals("30"))
			turnOffAllExcept(tick30);
		else if (mCurrentMin.equals("60"))
			turnOffAllExcept(tick60);
		else if (mCurrentMin.equals("90"))
			turnOffAllExcept(tick90);
		else if (mCurrentMin.equals("120"))
			turnOffAllExcept(tick120);
	}
}
