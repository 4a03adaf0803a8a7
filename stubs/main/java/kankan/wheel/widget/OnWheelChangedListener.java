/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry here serves: only what
 * SetTimeFragment and SetTimeActivity use.
 */
package kankan.wheel.widget;

/** Told each time a wheel's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
