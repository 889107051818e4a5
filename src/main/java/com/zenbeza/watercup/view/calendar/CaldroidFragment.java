/*
 * Shows a month grid as a DialogFragment. onCreateView reads the arguments and routes the arrow
 * buttons and optional horizontal flings into moveMonth, which updates month and year, redraws and
 * notifies the listener. DateAdapter works out every cell date from month and year on each call,
 * so changing those two fields and notifying the adapter is all a redraw needs. Record marks are
 * read from the static MainActivity.hasDrinkDataMap at bind time, so refreshView must be called
 * after that map changes.
 */
package com.zenbeza.watercup.view.calendar;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.watercup.MainActivity;
import com.zenbeza.watercup.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month calendar. Arguments: month (1..12), year, enableSwipe (a sideways fling turns the
 * month), sixWeeksInCalendar. Days that have drink records (MainActivity.hasDrinkDataMap) are
 * marked.
 */
public class CaldroidFragment extends DialogFragment {
	/**
	 * Stored as 1 to 12, whereas Calendar months are 0-based; firstOfMonth and moveMonth convert
	 * between the two.
	 */
	private int month;
	private int year;
	private boolean sixWeeksInCalendar = true;
	private CaldroidListener caldroidListener;
	private TextView monthTitleView;
	private final DateAdapter dateAdapter = new DateAdapter();

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		// Missing arguments fall back to the current month and year, six-week layout and swipe
		// enabled.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		month = args.getInt("month", now.get(Calendar.MONTH) + 1);
		year = args.getInt("year", now.get(Calendar.YEAR));
		sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", true);
		boolean enableSwipe = args.getBoolean("enableSwipe", true);

		View view = inflater.inflate(R.layout.calendar_view, container, false);
		monthTitleView = (TextView) view.findViewById(R.id.calendar_month_year_textview);
		view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		GridView grid = (GridView) view.findViewById(R.id.calendar_gridview);
		grid.setAdapter(dateAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				if (caldroidListener != null) {
					caldroidListener.onSelectDate(dateAdapter.getItem(position), cell);
				}
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View cell, int position, long id) {
				if (caldroidListener != null) {
					caldroidListener.onLongClickDate(dateAdapter.getItem(position), cell);
				}
				return true;
			}
		});
		if (enableSwipe) {
			final GestureDetector swipe = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Flings that are more vertical than horizontal are left alone. A fling to the
					// right (positive velocityX) shows the previous month.
					if (Math.abs(velocityX) <= Math.abs(velocityY)) {
						return false;
					}
					moveMonth(velocityX > 0 ? -1 : 1);
					return true;
				}
			});
			// When the detector does not consume an event the grid still receives it, so taps and
			// long presses keep working.
			grid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return swipe.onTouchEvent(event);
				}
			});
		}
		refreshView();
		// Called on every view creation, after the grid has been filled for the current month.
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return so that records added in the meantime are marked.
		refreshView();
	}

	private void moveMonth(int delta) {
		// Starting from day 1 avoids end-of-month clamping. Month 12 plus 1 gives month 1 of the
		// next year, and month 1 minus 1 gives month 12 of the previous year.
		Calendar calendar = firstOfMonth();
		calendar.add(Calendar.MONTH, delta);
		month = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

	private Calendar firstOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the time fields, so each computed date falls at midnight.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar;
	}

	/** Redraws the month, with the marks of the dates that now have records. */
	public void refreshView() {
		if (monthTitleView != null) {
			monthTitleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(firstOfMonth().getTime()));
		}
		dateAdapter.notifyDataSetChanged();
	}

	private class DateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// 6 weeks × 7 days = 42 cells keeps the grid the same height for every month.
			if (sixWeeksInCalendar) {
				return 42;
			}
			Calendar first = firstOfMonth();
			// Weeks start on Sunday, since Calendar.SUNDAY is 1. A 31-day month starting on a
			// Wednesday (4) needs 3 + 31 = 34 cells, which round up to 35, or five rows.
			int cells = first.get(Calendar.DAY_OF_WEEK) - 1 + first.getActualMaximum(Calendar.DAY_OF_MONTH);
			return (cells + 6) / 7 * 7;
		}

		@Override
		public Date getItem(int position) {
			Calendar calendar = firstOfMonth();
			// Position 0 is the Sunday on or before the 1st. If the 1st is a Wednesday, position 0
			// is three days earlier and position 3 is the 1st.
			calendar.add(Calendar.DAY_OF_MONTH, position - (calendar.get(Calendar.DAY_OF_WEEK) - 1));
			return calendar.getTime();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, so every attribute below is set on each bind to clear the
			// previous day's look.
			TextView cell = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.date_cell, parent, false));
			Calendar day = Calendar.getInstance();
			day.setTime(getItem(position));
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// Days from the neighbouring months are shown in grey.
			boolean inMonth = day.get(Calendar.MONTH) + 1 == month;
			cell.setTextColor(getResources().getColor(inMonth ? R.color.caldroid_black : R.color.caldroid_darker_gray));
			String date = DateTimeUtil.getDateStringByDate(day.getTime());
			// The map is keyed by the date string from DateTimeUtil; if the map is null, no day is
			// marked.
			boolean hasRecord = MainActivity.hasDrinkDataMap != null && MainActivity.hasDrinkDataMap.containsKey(date);
			cell.setSelected(hasRecord);
			cell.setBackgroundResource(hasRecord ? R.color.caldroid_sky_blue : R.color.caldroid_white);
			return cell;
		}
	}
}
