/*
 * Provides a WheelView with the integers from minValue to maxValue inclusive. Each one is
 * formatted with format, and each row view is inflated from itemLayoutId. Item index 0 stands for
 * minValue.
 */
package com.zenbeza.healthy.view.widget.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

/**
 * The numbers from min to max, each shown in a view of itemLayoutId (a TextView) with format.
 */
public class NumericWheelAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private final int itemLayoutId;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int itemLayoutId) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.itemLayoutId = itemLayoutId;
	}

	public int getItemsCount() {
		// Inclusive range, e.g. 0 to 23 gives 24 items; a max below min gives 0 or fewer.
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		// Locale.US keeps the digits the same on every device locale, e.g. format "%02d" with min
		// 0 and index 5 gives "05".
		return String.format(Locale.US, format, minValue + index);
	}

	public TextView createItemView(ViewGroup parent) {
		// The layout root must be a TextView; it is not attached here because WheelView adds it
		// itself.
		return (TextView) LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
	}
}
