/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry here serves: only what
 * SetTimeFragment and SetTimeActivity use.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The numbers minValue to maxValue, each shown in the given format. */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = minValue + index;
		// The index is unchecked: past the end it gives numbers beyond maxValue, where
		// android-wheel returns null.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
