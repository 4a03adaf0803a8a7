/*
 * Shows one night's sleep record: its date, bed and wake times, total and deep sleep, a bar graph
 * with one slot per five-minute window, hour labels under it, and the average sleep time over all
 * nights. The first record arrives as a map in the launching intent. Later records are read from
 * SleepDatabase when the user taps the date area, and getStatisticsData turns each record row and
 * its detail rows into the same map shape that initStatisticsDetailView draws. Drawing waits for
 * the first window focus because bar and label sizes come from measured layout widths. The min and
 * max record ids loaded during that first draw let navigation wrap around.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.CustomTextView;
import com.elmebex.illumishine2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class StatisticsActivity extends Activity {

	private SleepDatabase mSleepDatabase;
	/**
	 * Lowest and highest record ids, loaded only by the first draw when that record has graph
	 * data; stepping past either end wraps to the other.
	 */
	private int mMinSleepId = 0;
	private int mMaxSleepId = 0;
	/**
	 * Id of the record on screen, taken from the map's sleep_id on every draw and used as the
	 * start point for the next step.
	 */
	private int mCurrentSleepId = 0;
	/**
	 * Map for the record on screen, with keys sleep_id, sleep_time and wake_up_time, plus graphs,
	 * total_sleep_time and deep_sleep_time when detail rows exist.
	 */
	private HashMap<String, Object> mData;
	/**
	 * Keeps the focus callback from redrawing and recomputing the average each time the window
	 * regains focus.
	 */
	private boolean isFirstTime = true;

	private ImageView backButton;
	private Configuration mUserConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statisticsdetail);

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(listener);
		mSleepDatabase = new SleepDatabase(this);
		mUserConfig = getResources().getConfiguration();
		// The extra must carry the keys initStatisticsDetailView reads, in the types
		// getStatisticsData stores: Strings for the id and minute counts, Calendars for times, and
		// an ArrayList of Integer for graphs.
		mData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");
		isFirstTime = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("StatisticsActivity", "onWindowFocusChanged");
		// Views report zero width and height until they are laid out, so the first draw happens
		// here instead of in onCreate; passing true also loads the min and max ids and the
		// average.
		if (isFirstTime) {
			initStatisticsDetailView(mData, true);
			isFirstTime = false;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	private void changeStatisticsRecord(int direction) {
		Cursor cursor = null;
		Log.d("mCurrentSleepId", Integer.toString(mCurrentSleepId));
		Log.d("mMinSleepId", Integer.toString(mMinSleepId));
		Log.d("mMaxSleepId", Integer.toString(mMaxSleepId));

		// Direction 1 steps forward and -1 steps back, wrapping at the ends: at mMaxSleepId
		// forward jumps to mMinSleepId, and at the minimum back jumps to the maximum. Any other
		// value leaves the cursor null.
		if (direction == 1) {
			if (mCurrentSleepId == mMaxSleepId)
				cursor = mSleepDatabase.getSleepRecord(mMinSleepId);
			else
				cursor = mSleepDatabase.getSleepRecord(mCurrentSleepId, 1);
		} else if (direction == -1) {
			if (mCurrentSleepId == mMinSleepId)
				cursor = mSleepDatabase.getSleepRecord(mMaxSleepId);
			else
				cursor = mSleepDatabase.getSleepRecord(mCurrentSleepId, -1);
		}
		// The cursor is fully read into the map before it is closed, and the redraw passes false
		// so the min and max ids and the average stay as first computed.
		mData = getStatisticsData(cursor);
		if (cursor != null)
			cursor.close();
		initStatisticsDetailView(mData, false);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press acts, and returning true claims the whole gesture, so one tap changes
			// the record once.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Left half shows the previous record, right half the next one
				if (event.getX() < v.getWidth() / 2) {
					changeStatisticsRecord(-1);
				} else {
					changeStatisticsRecord(1);
				}
			}
			return true;
		}

	};

	private void initStatisticsDetailView(HashMap<String, Object> data,
			boolean updateAverageSleepTime) {
		TextView statisticsDetailDateLabel = (TextView) findViewById(R.id.statisticsDetailDateLabel);
		TextView totalSleepHourLabel = (TextView) findViewById(R.id.totalSleepHourLabel);
		TextView totalSleepMinuteLabel = (TextView) findViewById(R.id.totalSleepMinuteLabel);
		TextView deepSleepHourLabel = (TextView) findViewById(R.id.deepSleepHourLabel);
		TextView deepSleepMinuteLabel = (TextView) findViewById(R.id.deepSleepMinuteLabel);
		TextView timeToBedTimeLabel = (TextView) findViewById(R.id.timeToBedTimeLabel);
		TextView timeWokeUpTimeLabel = (TextView) findViewById(R.id.timeWokeUpTimeLabel);
		TextView averageTimeLabel = (TextView) findViewById(R.id.averageTimeLabel);
		RelativeLayout statisticsDetailGraphLayout = (RelativeLayout) findViewById(R.id.statisticsDetailGraphLayout);
		RelativeLayout hourLabelLayout = (RelativeLayout) findViewById(R.id.hourLabelLayout);
		// Clears the previous record's bars, labels and totals so that switching records does not
		// stack them or show them for a record without data.
		statisticsDetailGraphLayout.removeAllViews();
		hourLabelLayout.removeAllViews();
		totalSleepHourLabel.setText("");
		totalSleepMinuteLabel.setText("");
		deepSleepHourLabel.setText("");
		deepSleepMinuteLabel.setText("");

		RelativeLayout dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
		dateLayout.setOnTouchListener(touchListener);

		// sleep_id is stored as a String, so it is parsed back here to become the navigation start
		// point.
		mCurrentSleepId = Integer.parseInt((String) data.get("sleep_id"));
		SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy",
				Locale.getDefault());
		statisticsDetailDateLabel.setText(formatter
				.format(((Calendar) data.get("sleep_time")).getTime()));

		SimpleDateFormat formatter1 = new SimpleDateFormat("h:mm aaa",
				Locale.getDefault());

		// Time labels follow the device's 12/24-hour setting, for example 11:30 PM versus 23:30.
		if (DateFormat.is24HourFormat(this)) {
			formatter1 = new SimpleDateFormat("H:mm", Locale.getDefault());
		}

		timeToBedTimeLabel.setText(formatter1.format(((Calendar) data
				.get("sleep_time")).getTime()));

		timeWokeUpTimeLabel.setText(formatter1.format(((Calendar) data
				.get("wake_up_time")).getTime()));

		ArrayList<Integer> graphs = (ArrayList<Integer>) data.get("graphs");
		int totalSleepTime = 0;
		int deepSleepTime = 0;
		// graphs exists only when the record has detail rows; without it the totals stay blank and
		// no bars, hour labels or average are drawn.
		if (graphs != null) {
			totalSleepTime = Integer.parseInt((String) data
					.get("total_sleep_time"));
			totalSleepHourLabel.setText("" + totalSleepTime / 60);
			totalSleepMinuteLabel.setText("" + totalSleepTime % 60);

			deepSleepTime = Integer.parseInt((String) data
					.get("deep_sleep_time"));
			deepSleepHourLabel.setText("" + deepSleepTime / 60);
			deepSleepMinuteLabel.setText("" + deepSleepTime % 60);

			// Indexed by quality minus one: 1 is deep, 2 is light and 3 is awake; entries of 0 get
			// no bar.
			Bitmap bars[] = new Bitmap[3];

			bars[0] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.deep_sleep_bar);

			bars[1] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.light_sleep_bar);

			bars[2] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.awake_bar);

			int itemCount = graphs.size();

			// Each window gets an equal slice of the graph width, for example 840 px over 84
			// windows is 10 px; graphs has at least one entry here, since entries are only added
			// per detail row.
			int width = statisticsDetailGraphLayout.getWidth()
					/ (itemCount);
			int height = statisticsDetailGraphLayout.getHeight();

			// About a tenth of the label strip's width, then cut to 80% by a compound assignment
			// that truncates to int: a 580 px strip gives 59, then 47.
			int paddingLeft = (int) (hourLabelLayout.getWidth()*0.10344);
			Log.d("paddingLeft", Integer.toString(paddingLeft));

			paddingLeft *= 0.8;
			Log.d("paddingLeft", Integer.toString(paddingLeft));

			Log.d("width", Integer.toString(width));

			ArrayList<HashMap<String, Object>> hourLabels = new ArrayList<HashMap<String, Object>>();

			
			// This Calendar is the one stored in the map, so advancing it below moves the map's
			// sleep_time forward five minutes per window; the date and bed-time labels were
			// already formatted from it.
			Calendar thisTime = (Calendar) data.get("sleep_time");
			
			// Each graph entry covers five minutes
			for (int i = 0; i < itemCount; i++) {
				
				int ampm = thisTime.get(Calendar.AM_PM);
				int hour = thisTime.get(Calendar.HOUR);
				int minute = thisTime.get(Calendar.MINUTE);
				if (hour == 0)
					hour = 12;
				// A label is recorded for each window that starts within the first five minutes of
				// an hour, at that window's x plus the offset; Calendar.HOUR runs 0 to 11, so 0
				// shows as 12, and AM_PM 0 means AM. A bed time of 22:58 gives windows at 22:58
				// and 23:03, and 11PM is placed at the 23:03 window.
				if (minute >= 0 && minute < 5) {
					HashMap<String, Object> hourDetail = new HashMap<String, Object>();
					hourDetail.put("text", hour + (ampm == 0 ? "AM" : "PM"));
					hourDetail.put("position", "" + (width * i + paddingLeft));
					hourLabels.add(hourDetail);
				}

				thisTime.add(Calendar.MINUTE, 5);

				// Gap entries of 0 skip the view but still advance i, so later bars keep their
				// time position.
				int quality = graphs.get(i);
				if (quality > 0) {

					ImageView imageView = new ImageView(this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							width, height);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The view spans from the layout's left edge to (i+1)*width, and the left
					// padding of width*i pushes the bitmap into the last width pixels, which
					// places bar i at x = width*i.
					imageView.setPadding(width * i, 0, 0, 0);
					imageView.setImageBitmap(bars[quality - 1]);
					imageView.setBaselineAlignBottom(true);
					statisticsDetailGraphLayout.addView(imageView,
							(i + 1) * width, height);
				}

				
			}

			// Show about six hour labels at most
			int step = (int)Math.round(hourLabels.size()/6.0);
			// Math.round takes the label count over six to the nearest step: 14 labels give 2 and
			// show indexes 0, 2, …, 12. Fewer than 3 labels round to 0, so the step is raised to 1
			// to keep the loop advancing.
			if (step == 0) {
				step = 1;
			}

			int hourLabelWidth =  (int) (hourLabelLayout.getWidth()*0.10344);
			Log.d("hourLabelWidth", Integer.toString(hourLabelWidth));
			int hourLabelHeight = hourLabelLayout.getHeight();
			Log.d("Layout width = ", Integer.toString(hourLabelLayout.getWidth()));

			for (int i = 0; i < hourLabels.size(); i+=step) {
				HashMap<String, Object> hourDetail = hourLabels.get(i);
				RelativeLayout.LayoutParams params = null;
				// Subtracting half the label width centres each label on its window's x, for
				// example position 347 with a 59 px label gives 318.
				int hourLabelPaddingLeft = (int) Math.round(Double.parseDouble(
						(String) hourDetail.get("position")))
						- (hourLabelWidth / 2);

				Log.d("data position", Integer.toString((int) Math.round(Double.parseDouble(
						(String) hourDetail.get("position")))));
				Log.d("hourLabelPaddingLeft", Integer.toString(hourLabelPaddingLeft));
				CustomTextView textView = new CustomTextView(this);

				params = new RelativeLayout.LayoutParams(hourLabelWidth,
						hourLabelHeight);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				textView.setText((String) hourDetail.get("text"));
				Log.d("StatisticsActivity", (String) hourDetail.get("text"));
				textView.setLayoutParams(params);
				textView.setPadding(hourLabelPaddingLeft, 0, 0, 0);
				textView.setTextColor(Color.WHITE);

				// As with the bars, the view reaches to the padding plus the label width, and the
				// padding shifts the text right, so the label fills the last hourLabelWidth
				// pixels.
				hourLabelLayout.addView(textView, hourLabelPaddingLeft
						+ (hourLabelWidth), hourLabelHeight);
			}

			// Runs only on the first draw, and only when that record has graph data.
			if (updateAverageSleepTime) {
				// Each query's first column on its first row is read: getSleepRecord(false) gives
				// mMinSleepId and getSleepRecord(true) gives mMaxSleepId.
				Cursor cursor = mSleepDatabase.getSleepRecord(false);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						mMinSleepId = cursor.getInt(0);
					}
				}
				cursor.close();
				cursor = mSleepDatabase.getSleepRecord(true);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						mMaxSleepId = cursor.getInt(0);
					}
				}
				cursor.close();

				int numOfNight = 0;
				cursor = mSleepDatabase.getSleepRecordCount();
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						numOfNight = cursor.getInt(0);
					}
				}
				cursor.close();
				// The average is the summed duration divided by the night count in whole minutes,
				// for example 1500 over 3 nights gives 500, shown as 8h 20m; with no nights it
				// shows --.
				if (numOfNight > 0) {
					cursor = mSleepDatabase.getSleepRecordDurationSum();
					if (cursor != null && cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							int avgOfDuration = cursor.getInt(0) / numOfNight;
							averageTimeLabel.setText(avgOfDuration / 60 + "h "
									+ avgOfDuration % 60 + "m");
						}
					}
					cursor.close();
				} else {
					averageTimeLabel.setText("--");
				}
			}

		}

	}

	/**
	 * Reads the first row of a sleep-record cursor, plus its detail rows, into the map
	 * initStatisticsDetailView draws. A null or empty cursor, or an id of 0 or less, yields an
	 * empty map. Graphs and both totals are added only when detail rows exist.
	 */
	private HashMap<String, Object> getStatisticsData(Cursor sleepCursor) {
		HashMap<String, Object> data = new HashMap<String, Object>();

		if (sleepCursor != null && sleepCursor.getCount() > 0) {
			if (sleepCursor.moveToFirst()) {
				int sleepId = sleepCursor.getInt(0);
				if (sleepId > 0) {
					int sleepTimeIndex = sleepCursor
							.getColumnIndexOrThrow("sleep_time");
					int wakeUpTimeIndex = sleepCursor
							.getColumnIndexOrThrow("wake_up_time");

					String sleepTimeInString = sleepCursor
							.getString(sleepTimeIndex);
					String wakeUpTimeInString = sleepCursor
							.getString(wakeUpTimeIndex);

					Calendar sleepTime = Calendar
							.getInstance(mUserConfig.locale);
					Calendar wakeUpTime = Calendar
							.getInstance(mUserConfig.locale);

					Date sleepTimeInDate = null;
					Date wakeUpTimeInDate = null;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					// Both times are stored as yyyy-MM-dd HH:mm:ss text; a parse failure is logged
					// and that Date stays null.
					try {
						sleepTimeInDate = formatter.parse(sleepTimeInString);
						wakeUpTimeInDate = formatter.parse(wakeUpTimeInString);
					} catch (Exception e) {
						Log.e("Exception", e.toString());
					}

					sleepTime.setTime(sleepTimeInDate);
					wakeUpTime.setTime(wakeUpTimeInDate);

					if (sleepTime != null && wakeUpTime != null) {
						// Whole minutes between sleep and wake, for example 22:58 to 06:01 is 423;
						// only its remainder mod 5 is kept below.
						int totalTime = 0;
						totalTime = (int) ((wakeUpTime.getTimeInMillis() - sleepTime
								.getTimeInMillis()) / (60 * 1000));

						Cursor sleepDetailCursor = mSleepDatabase
								.getSleepDetailRecord(sleepId);

						if (sleepDetailCursor != null
								&& sleepDetailCursor.getCount() > 0) {
							if (sleepDetailCursor.moveToFirst()) {
								ArrayList<Integer> graphs = new ArrayList<Integer>();

								int mean = 0;
								int variance = 0;
								int quality = 0;
								int sd = 0;

								// windows are numbered from 0, as SleepingService stores them
								int index = 0;
								// First pass collects readings under 1000 for the statistics;
								// larger readings are left out of the mean and sd but are still
								// classified in the second pass.
								ArrayList<Integer> thresholdQuarters = new ArrayList<Integer>();
								sleepDetailCursor.moveToFirst();
								while (!sleepDetailCursor.isAfterLast()) {
									int thresholdQuarterIndex = sleepDetailCursor
											.getColumnIndexOrThrow("threshold_quarter");
									int thresholdQuarter = sleepDetailCursor
											.getInt(thresholdQuarterIndex);

									if (thresholdQuarter < 1000)
										thresholdQuarters.add(thresholdQuarter);
									sleepDetailCursor.moveToNext();
								}

								int quarterSum = getSum(thresholdQuarters,
										1);
								int squareSum = getSum(thresholdQuarters,
										2);
								// Integer mean and mean of squares, with sd = sqrt(E[x²] - mean²).
								// For readings 10, 20 and 30: mean 20, variance 466, sd 8. With no
								// reading below 1000 both stay 0, and every window is awake.
								mean = quarterSum / Math.max(1, thresholdQuarters.size());
								variance = squareSum / Math.max(1, thresholdQuarters.size());
								int threshold = (int) Math.pow(mean, 2);
								sd = (int) Math.sqrt((double) variance
										- threshold);

								int deepSleepCount = 0;
								// Second pass, starting again from the first row, turns each
								// detail row into one entry per five-minute window.
								sleepDetailCursor.moveToFirst();
								while (!sleepDetailCursor.isAfterLast()) {
									int intervalIndexIndex = sleepDetailCursor
											.getColumnIndexOrThrow("interval_index");

									int thresholdQuarterIndex = sleepDetailCursor
											.getColumnIndexOrThrow("threshold_quarter");
									int intervalIndex = sleepDetailCursor
											.getInt(intervalIndexIndex);
									int thresholdQuarter = sleepDetailCursor
											.getInt(thresholdQuarterIndex);

									// Missing intervals are shown as empty entries
									while (index < intervalIndex) {
										// Rows with interval_index 0, 1 and 4 give [q, q, 0, 0,
										// q]; a repeated or lower index adds no padding, and each
										// row still appends one entry.
										graphs.add(0);
										index++;
									}
									// 1 = deep sleep, 2 = light sleep, 3 = awake
									quality = 1;

									// With mean 20 and sd 8, readings of 28 or more are awake, 23
									// to 27 are light and 22 or less are deep; the cap of 1000
									// makes any reading of 1000 or more awake, however large the
									// sd.
									if (thresholdQuarter >= Math.min(
											1000,
											(mean + (sd * 1)))) {
										quality = 3;
									}

									else if (thresholdQuarter >= mean
											+ (sd * 0.3)) {
										quality = 2;
									}

									if (quality == 1)
										deepSleepCount++;
									graphs.add(quality);
									index++;

									sleepDetailCursor.moveToNext();
								}

								// Window count times five plus the leftover minutes of the clock
								// span: 84 windows and a 423-minute span give 420 + 3 = 423. Gap
								// entries count toward the total as well.
								totalTime = (graphs.size() * 5)
										+ (totalTime % 5);
								data.put("total_sleep_time", totalTime + "");
								// Five minutes per deep window, for example 30 deep windows give
								// 150.
								data.put("deep_sleep_time",
										deepSleepCount * 5 + "");
								data.put("graphs", graphs);

							}
						}
						sleepDetailCursor.close();
						// The times are stored even without detail rows, so the view can still
						// show the date and times.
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
	 * Sums each value raised to power, truncating each term to int: [10, 20, 30] gives 60 for
	 * power 1 and 1400 for power 2.
	 */
	public static int getSum(ArrayList<Integer> list, int power) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += (int) Math.pow(list.get(i), power);
		}
		return sum;
	}

	/**
	 * The back button leaves with the same slide animation as the system back key.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}
	};
}
