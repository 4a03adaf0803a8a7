/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry here serves: only what
 * SetTimeFragment and SetTimeActivity use.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The given items, each shown as its toString(). */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside the array throws here, where android-wheel's adapter returns null.
		return items[index].toString();
	}
}
