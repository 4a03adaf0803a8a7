/*
 * Shows the retry layout and passes a tap on its retry button to the hosting NoDeviceActivity's
 * retryConnect.
 */
package com.elmebex.illumishine2.notconnected;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmebex.illumishine2.R;

public class RetryFragment extends Fragment {

    private ImageView retryButton;
    private NoDeviceActivity mActivity;

    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 if (v == retryButton) {
                mActivity.retryConnect();
            }
			
		}
	};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.retry_layout, null);


        retryButton = (ImageView) v.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(clickListener);
        
        // The cast requires NoDeviceActivity as host; mActivity is set before the view is
        // returned, so it is ready before any click can arrive.
        mActivity = (NoDeviceActivity) getActivity();
        return v;
    }

}
