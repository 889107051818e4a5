/*
 * Carries the callbacks from CaldroidFragment. onSelectDate must be implemented, while the others
 * do nothing by default, so a host overrides only the ones it needs.
 */
package com.zenbeza.watercup.view.calendar;

import android.view.View;

import java.util.Date;

/**
 * What the calendar tells its host.
 */
public abstract class CaldroidListener {
	public abstract void onSelectDate(Date date, View view);

	public void onLongClickDate(Date date, View view) {
	}

	public void onChangeMonth(int month, int year) {
	}

	public void onCaldroidViewCreated() {
	}
}
