/*
 * Tab fragments extend this to reach their host as a MainActivity.
 */
package com.elmebex.illumishine2;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments shown in MainActivity's tabs. mActivity is the hosting MainActivity.
 */
public class BaseFragment extends Fragment {
	public MainActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null until onCreate runs, and a host other than MainActivity throws
		// ClassCastException here.
		mActivity = (MainActivity) getActivity();
	}
}
