/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry here serves: only what
 * SetTimeFragment and SetTimeActivity use.
 */
package kankan.wheel.widget.adapters;

/** The items a WheelView shows. */
public interface WheelViewAdapter {
	/**
	 * Lacks android-wheel's item-view and observer methods.
	 */
	int getItemsCount();

	CharSequence getItemText(int index);
}
