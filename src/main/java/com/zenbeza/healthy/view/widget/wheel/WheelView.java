/*
 * A vertical picker that shows three consecutive items from a NumericWheelAdapter, with the
 * current one in the middle row, and moves by whole items as the user drags. setViewAdapter builds
 * the three rows, and every setter then redraws them through updateItems. Touch handling turns
 * drag distance into steps and passes them to setCurrentItem. setCurrentItem wraps or clamps the
 * index and notifies the listeners. An adapter must be set before setCurrentItem is called or a
 * drag happens, because setCurrentItem reads the item count from it.
 */
package com.zenbeza.healthy.view.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.healthy.view.widget.wheel.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of items with the current one in the middle. Dragging up or down by an item's height
 * moves the current item by one; every change is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {
	/**
	 * Must be odd so that VISIBLE_ITEMS / 2 (here 1) names the one middle row.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private NumericWheelAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private int currentItemSize;
	/**
	 * Boxed so that null means no colour was set and the middle row keeps its layout colour.
	 */
	private Integer currentItemColor;
	private Drawable foreground;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Y of the touch point at the last whole step; the leftover drag distance below one item is
	 * carried here between move events.
	 */
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setWillNotDraw(false);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Replaces any rows from an earlier adapter, so calling this again never stacks extra
		// rows.
		removeAllViews();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			addView(viewAdapter.createItemView(this));
		}
		updateItems();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		updateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter.getItemsCount();
		if (cyclic) {
			// Wraps in both directions, e.g. index -1 with 10 items gives ((-1 % 10) + 10) % 10 =
			// 9, the last item.
			index = ((index % count) + count) % count;
		} else {
			// Clamps to the ends, e.g. 12 with 10 items gives 9 and -3 gives 0.
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Setting the same index again redraws nothing and calls no listener.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		updateItems();
		// Iterates over a copy, so a listener may add listeners during the callback without
		// breaking the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItemSize(int size) {
		currentItemSize = size;
		updateItems();
	}

	public void setCurrentItemColor(int color) {
		currentItemColor = color;
		updateItems();
	}

	public void setWheelBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setWheelForeground(int resId) {
		foreground = getResources().getDrawable(resId);
		invalidate();
	}

	private void updateItems() {
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			// Row 0 shows the item before the current one and row 2 the item after it, e.g.
			// current 5 gives 4, 5, 6.
			int index = currentItem + i - VISIBLE_ITEMS / 2;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			// Without wrapping, the rows beyond the first and last item are left blank.
			item.setText(index >= 0 && index < count ? viewAdapter.getItemText(index) : "");
			if (i == VISIBLE_ITEMS / 2) {
				// Only the middle row gets the size and colour; a size of 0 or less keeps the
				// layout's text size.
				if (currentItemSize > 0) {
					item.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentItemSize);
				}
				if (currentItemColor != null) {
					item.setTextColor(currentItemColor);
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before the children, so the highlight sits behind the middle row's text and spans
		// the full width.
		if (foreground != null && getChildCount() > VISIBLE_ITEMS / 2) {
			TextView middle = (TextView) getChildAt(VISIBLE_ITEMS / 2);
			foreground.setBounds(0, middle.getTop(), getWidth(), middle.getBottom());
			foreground.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// At least 1, so the division below never divides by zero before layout has given the rows
		// a height.
		int itemHeight = getChildCount() > 0 ? Math.max(getChildAt(0).getHeight(), 1) : 1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// A finger moving up gives positive steps, which advance to later items; the cast
			// truncates, e.g. 100 px up with 40 px rows gives 2 steps.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				// Moves lastY only by the whole steps taken, so in the example 20 px stay pending
				// for the next event.
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
