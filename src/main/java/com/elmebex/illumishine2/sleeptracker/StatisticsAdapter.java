/*
 * Binds each record map to a list row showing the day of month, the short weekday name and the
 * total sleep as hours and minutes. Each map uses the same keys and value types as the maps
 * StatisticsActivity builds: a Calendar under sleep_time, and a String minute count under
 * total_sleep_time only when graphs is present.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StatisticsAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private LayoutInflater mInflater;
	private int mResourceId = 0;

	public StatisticsAdapter(Context context, int resourceId,
			List<HashMap<String, Object>> listItems) {
		// Resource 0 goes to the base class because getView inflates mResourceId itself.
		super(context, 0, listItems);
		
		mResourceId = resourceId;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(mResourceId, parent, false);
		TextView dayLabel = (TextView) view.findViewById(R.id.dayTextView);
		TextView weekdayLabel = (TextView) view.findViewById(R.id.weekdayTextView);
		TextView hourLabel = (TextView) view.findViewById(R.id.sleeptimehourTextView);
		TextView minuteLabel = (TextView) view.findViewById(R.id.sleeptimeminTextView);


		HashMap<String, Object> data = getItem(position);

		Calendar calendar = (Calendar)data.get("sleep_time");
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.getDefault());
		String weekdayInString = formatter.format(calendar.getTime());

		dayLabel.setText(""+day);
		weekdayLabel.setText(weekdayInString);

		ArrayList<Integer> graphs = (ArrayList<Integer> ) data.get("graphs");
		int totalSleepTime = 0;
		// Minutes split into hours and remainder, so 423 shows 7 and 3. Without graphs the block
		// is made INVISIBLE, which keeps its space so rows stay aligned.
		if (graphs != null) {
			totalSleepTime = Integer.parseInt((String)data.get("total_sleep_time"));
			hourLabel.setText(""+totalSleepTime / 60);
			minuteLabel.setText(""+totalSleepTime % 60);
		}
		else {
			LinearLayout sleepTimeLayout = (LinearLayout)view.findViewById(R.id.sleepTimeLayout);
			sleepTimeLayout.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
