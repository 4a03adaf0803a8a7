/*
 * Shows one calendar month of sleep records as a list, one row per day from the last day down to
 * the first, and lets the user page between months by tapping the date bar. setDateLabel is the
 * one path for changing month: it stores the year and month, queries SleepDatabase once per day,
 * turns each record and its detail rows into a map through getStatisticsData, and hands the list
 * to a StatisticsAdapter. Each map can carry total and deep sleep minutes, a per-window quality
 * graph, and the sleep and wake times. Tapping a row that has a graph passes its map to the
 * hosting activity. onCreate must run before onCreateView, because the view code reads mUserConfig
 * and mSleepDatabase.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class StatisticsFragment extends SleepTrackerFragment      
{   
	private ListView mListView;
	private TextView mDateLabel;
	private SleepDatabase mSleepDatabase;
	private RelativeLayout dateLayout;
	private ArrayList<HashMap<String, Object>> mStatisticsList;
	/**
	 * Months are zero-based like Calendar.MONTH. The pair 0,0 means no month has been chosen yet,
	 * so the first view shows the current month while a recreated view keeps the page last shown.
	 */
	private int mCurrentYear = 0, mCurrentMonth = 0;
	private ImageView backButton, infoButton;
	private Configuration mUserConfig;
	/**
	 * Moves the shown month by direction and rolls the year over. From month 0 of year Y, -1 gives
	 * month 11 of Y-1, and from month 11, +1 gives month 0 of Y+1. The touch listener passes only
	 * -1 or 1.
	 */
	private void switchPage(int direction)
	{
		int year = mCurrentYear;
		int month = mCurrentMonth + direction;
		
		// Months are zero-based as in Calendar.MONTH
		if (month < 0) {
			month = 11;
			--year;
		}
		else if (month > 11) {
			month = 0;
			++year;
		}
		
		setDateLabel(year, month);
	}
	
	/**
	 * The back button closes the host through finishActivity, and the info button opens the
	 * information screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton)
				mActivity.finishActivity();
			if(v==infoButton)
				mActivity.presentInformationActivity();
		}
	};
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press on the left half of the date bar goes back one month and a press on the
			// right half goes forward. Only ACTION_DOWN acts, so one touch switches once, and
			// returning true claims the rest of the gesture for this view.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getX() < (v.getWidth()/2))
					switchPage(-1);
				else
					switchPage(1);
			}
			return true;
		}
	};
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) 
    {
    	View v = LayoutInflater.from(getActivity()).inflate(R.layout.statistics_layout, null);
    	
		mListView = (ListView)v.findViewById(R.id.listView);
		mDateLabel = (TextView)v.findViewById(R.id.statisticsDateLabel);
		dateLayout = (RelativeLayout)v.findViewById(R.id.dateLayout);
		dateLayout.setOnTouchListener(touchListener);
		backButton = (ImageView)v.findViewById(R.id.backButton);
		backButton.setOnClickListener(clickListener); 
		infoButton=(ImageView)v.findViewById(R.id.infoButton);
		infoButton.setOnClickListener(clickListener);
    	Calendar calendar = Calendar.getInstance(mUserConfig.locale);
    	
    	if (mCurrentYear == 0  && mCurrentMonth == 0)
    		setDateLabel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    	else
    		setDateLabel(mCurrentYear, mCurrentMonth);
		
    	return v;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mUserConfig = getResources().getConfiguration();
		mSleepDatabase = new SleepDatabase(mActivity);
	}
    
    private void setDateLabel(int year, int month)
    {
    	mCurrentYear = year;
    	mCurrentMonth = month;
    	
		// The label shows the month name and year of day 1 of the chosen month.
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM  yyyy", java.util.Locale.getDefault());
		Calendar calendar = Calendar.getInstance(mUserConfig.locale);
		calendar.set(year, month, 1);
		String dateInString = formatter.format(calendar.getTime());
		mDateLabel.setText(dateInString);
		
		int numOfDay = getNumberOfDaysInMonth(year, month);
		mStatisticsList = new ArrayList<HashMap<String, Object>>();
		
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
		
		// Days are taken counting down: entry 0 is the last day of the month (day 30 of a 30-day
		// month) and entry 29 is day 1, so the newest day heads the list.
		for (int i=0; i<numOfDay; i++)
		{
			Calendar thisCalendar = Calendar.getInstance(mUserConfig.locale);
			thisCalendar.set(year, month, numOfDay - i);
			String thisDate = formatter1.format(thisCalendar.getTime()).substring(0, 10);
			// Records are looked up by a "yyyy-MM-dd" date string, and the cursor is closed as
			// soon as getStatisticsData has read it.
			Cursor sleepCursor = mSleepDatabase.getSleepRecord(thisDate);
			
			HashMap<String, Object> data = getStatisticsData(sleepCursor);
			sleepCursor.close();
			
			Calendar sleepTime = (Calendar)data.get("sleep_time");
			
			// A day without a record gets an otherwise empty map whose sleep_time is that day's
			// calendar, so every row still has a date.
			if (sleepTime == null)
				data.put("sleep_time", thisCalendar);
			
			mStatisticsList.add(data);
		}
		
		// A new adapter over the rebuilt list replaces the previous one on each month change.
		setListViewContent();
    }
    
    private void setListViewContent()
    {
    	StatisticsAdapter statisticsAdapter = new StatisticsAdapter(mActivity, 
    			R.layout.statistic_row, mStatisticsList);
    	
    	if (statisticsAdapter != null) {
			mListView.setAdapter(statisticsAdapter);
		
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					HashMap<String, Object> data = mStatisticsList.get(position);
					
					@SuppressWarnings("unchecked")
					ArrayList<Integer> graphs = (ArrayList<Integer>)data.get("graphs");
					
					// Only days whose detail rows produced a graph open the detail screen, so taps
					// on days without data do nothing.
					if (graphs != null)
					{
						mActivity.presentStatisticActivity(data);
					}
				}
			});
		}
    }
    
    /**
     * getActualMaximum gives the real length of the month, for example 29 for month 1 in a leap
     * year and 28 otherwise.
     */
    private int getNumberOfDaysInMonth(int year, int month)
    {
    	Calendar calendar = Calendar.getInstance(mUserConfig.locale);
    	calendar.set(year, month, 1);
    	int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	return days;
    }
    
    /**
     * Builds the row map for one sleep record. It reads the first row, takes column 0 as the sleep
     * id, parses the sleep and wake times, and then classifies each detail window. An empty or
     * null cursor, or an id of 0 or less, yields an empty map.
     */
    private HashMap<String, Object> getStatisticsData(Cursor sleepCursor)
    {
    	HashMap<String, Object> data = new HashMap<String, Object>();
		
		if (sleepCursor != null && sleepCursor.getCount() > 0)
		{
			if (sleepCursor.moveToFirst())
			{
				int sleepId = sleepCursor.getInt(0);
				
				if (sleepId > 0)
				{
					Cursor sleepDetailCursor;
					
					int sleepTimeIndex = sleepCursor.getColumnIndexOrThrow("sleep_time");
					int wakeUpTimeIndex = sleepCursor.getColumnIndexOrThrow("wake_up_time");
					
					String sleepTimeInString = sleepCursor.getString(sleepTimeIndex);
					String wakeUpTimeInString = sleepCursor.getString(wakeUpTimeIndex);
					
					Calendar sleepTime = Calendar.getInstance(mUserConfig.locale);
					Calendar wakeUpTime = Calendar.getInstance(mUserConfig.locale);
					
					Date sleepTimeInDate = null;
					Date wakeUpTimeInDate = null;
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
					
					try {  
						sleepTimeInDate = formatter.parse(sleepTimeInString);  
						wakeUpTimeInDate = formatter.parse(wakeUpTimeInString);
					} catch (Exception e) {
						Log.e("Exception", e.toString());
					}
					
					sleepTime.setTime(sleepTimeInDate);
					wakeUpTime.setTime(wakeUpTimeInDate);

					if (sleepTime != null && wakeUpTime != null)
					{
						// Elapsed whole minutes between sleep and wake, truncated. For example,
						// 23:10 to 07:12 the next day gives 482.
						int totalTime = (int)((wakeUpTime.getTimeInMillis() - sleepTime.getTimeInMillis()) / 60000);
						sleepDetailCursor = mSleepDatabase.getSleepDetailRecord(sleepId);
						
						if (sleepDetailCursor != null && sleepDetailCursor.getCount() > 0)
						{
							if (sleepDetailCursor.moveToFirst())
							{
								ArrayList<Integer> graphs = new ArrayList<Integer>();
								
								int deepSleepCount = 0;
								// windows are numbered from 0, as SleepingService stores them
								int index = 0;
								
								// The first pass collects only values below 1000 for the
								// statistics, so larger readings do not shift the mean or the
								// deviation.
								ArrayList<Integer> thresholdQuarters = new ArrayList<Integer>();
								
								sleepDetailCursor.moveToFirst();
								while (sleepDetailCursor.isAfterLast() == false) 
								{
									int thresholdQuarterIndex = sleepDetailCursor.getColumnIndexOrThrow(
											"threshold_quarter");
									
									int thresholdQuarter = sleepDetailCursor.getInt(thresholdQuarterIndex);
									
									if (thresholdQuarter < 1000)
										thresholdQuarters.add(thresholdQuarter);
									
									sleepDetailCursor.moveToNext();
								}
								
								int sumOfThresholdQuarter = StatisticsFragment.getSum(thresholdQuarters, 1);
								int sumOfThresholdQuarterSquare = StatisticsFragment.getSum(thresholdQuarters, 2);
								// Mean and population standard deviation from E[x²] − E[x]², all
								// in integer arithmetic. For 10, 20, 30: sum 60, squares 1400,
								// mean 20, mean square 466, deviation sqrt(66) = 8. With no value
								// below 1000 both stay 0, and every window counts as light.
								int meanOfThresholdQuarter = sumOfThresholdQuarter / Math.max(1, thresholdQuarters.size());
								int meanOfThresholdQuarterSquare = sumOfThresholdQuarterSquare / Math.max(1, thresholdQuarters.size());
								int squareOfThresholdQuarterMean = (int)Math.pow(meanOfThresholdQuarter, 2d);
								int standardDeviation = (int)Math.sqrt(meanOfThresholdQuarterSquare - squareOfThresholdQuarterMean);	
								
								// The second pass revisits every row, including those of 1000 or
								// more, and turns each one into a quality level.
								sleepDetailCursor.moveToFirst();
								while (sleepDetailCursor.isAfterLast() == false) 
								{
									int intervalIndexIndex = sleepDetailCursor.getColumnIndexOrThrow(
											"interval_index");
									int thresholdQuarterIndex = sleepDetailCursor.getColumnIndexOrThrow(
											"threshold_quarter");
									
									// Positions in graphs follow interval_index: rows with indexes
									// 0, 1 and 4 give [q0, q1, 0, 0, q4]. An index below the
									// running count adds no padding, so the rows need to arrive in
									// ascending index order.
									int intervalIndex = sleepDetailCursor.getInt(intervalIndexIndex);
									int thresholdQuarter = sleepDetailCursor.getInt(thresholdQuarterIndex);
									
									// Fill missing intervals with empty entries
									while (index < intervalIndex)
									{
										graphs.add(0);
										index++;
									}
									
									// 1 = deep, 2 = medium, 3 = light sleep
									int quality;
									
									// Cut-offs come from the statistics. With mean 20 and
									// deviation 8, values of 28 or more are light, values from
									// 22.4 up to 28 are medium, and values below 22.4 are deep.
									// The cap at 1000 makes every reading of 1000 or more light.
									if (thresholdQuarter >= Math.min(1000, meanOfThresholdQuarter + 1 * standardDeviation))
										quality = 3;
									else if (thresholdQuarter >= meanOfThresholdQuarter + 0.3 * standardDeviation)
										quality = 2;
									else 
										quality = 1;
									
									if (quality == 1)
										deepSleepCount++;
									
									graphs.add(quality);
									
									index++;
									sleepDetailCursor.moveToNext();
								}
								
								// Each graph entry, padding included, counts as 5 minutes, and the
								// remainder of the measured minutes is added. For 482 minutes and
								// 96 entries this gives 2 + 480 = 482. Both values are stored as
								// strings.
								int duration = totalTime%5 + graphs.size()*5;
								data.put("total_sleep_time", duration + "");
								data.put("deep_sleep_time", (deepSleepCount*5) + "");
								data.put("graphs", graphs);
							}
						}
						sleepDetailCursor.close();
						
						// The times are stored even when there are no detail rows, so the row
						// still shows them while graphs stays absent.
						data.put("sleep_time", sleepTime);
						data.put("wake_up_time", wakeUpTime);
					}
					
					data.put("sleep_id", sleepId + "");
				}
			}
		}
		
		return data;
    }
    
    /**
     * Sums each element raised to power, truncating each term to int. For [3, 4], power 1 gives 7
     * and power 2 gives 25.
     */
    public static int getSum(ArrayList<Integer> list, int power)
    {
    	int sum = 0;
    	
    	for (int i=0; i<list.size(); i++)
    		sum += (int)Math.pow((double)list.get(i), power);
    	
    	return sum;
    }
}
