/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry here serves: only what
 * SetTimeFragment and SetTimeActivity use.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows its current item's text; a vertical drag moves the current item, one item per
 * ITEM_HEIGHT pixels (dragging up moves to the next item).
 */
public class WheelView extends TextView {
	private static final int ITEM_HEIGHT = 40;

	private WheelViewAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private float dragStartY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		currentItem = 0;
		showCurrentItem();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * The animated argument is ignored and the item changes at once, where android-wheel scrolls
	 * to it when animated is true.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			// A non-cyclic index out of range is clamped to the first or last item here, while
			// android-wheel leaves the current item unchanged.
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showCurrentItem();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragStartY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int steps = (int) ((dragStartY - event.getY()) / ITEM_HEIGHT);
			if (steps != 0) {
				dragStartY -= steps * ITEM_HEIGHT;
				setCurrentItem(currentItem + steps, false);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void showCurrentItem() {
		setText(adapter == null ? "" : adapter.getItemText(currentItem));
	}
}
