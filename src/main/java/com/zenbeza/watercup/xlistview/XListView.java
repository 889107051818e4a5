/*
 * Extends a ListView with a header and a footer that only change their hint text. onTouchEvent
 * records the y position at ACTION_DOWN. At ACTION_UP it calls onRefresh for a pull down of more
 * than 60 px while the first row is visible, or starts load-more for a push up of more than 60 px
 * while the last row is visible. The refreshing and loading flags block repeat calls until the
 * host calls stopRefresh or stopLoadMore. Every event is still passed to ListView, so normal
 * scrolling continues.
 */
package com.zenbeza.watercup.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.watercup.R;

/**
 * A ListView that refreshes when pulled down from its top and loads more from its footer.
 */
public class XListView extends ListView {
	/** How far, in pixels, the list must be pulled down to refresh. */
	public static final int PULL_TO_REFRESH = 60;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final View header;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footer;
	private final TextView footerHint;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * The value -1 means no ACTION_DOWN has been seen, so a gesture without one triggers nothing.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Passing false makes the header unselectable, so it does not react like a list item.
		addHeaderView(header, null, false);
		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Load-more stays hidden and disarmed until the host calls setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Shows and arms the load-more footer, or hides it. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public boolean isPullLoadEnable() {
		return pullLoadEnable;
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void startLoadMore() {
		// Both the footer click and the push-up gesture pass through here, so a load starts only
		// when enabled, not already loading and a listener is set.
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Shows the ready hint once the pull passes the threshold at the top of the list.
			if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_TO_REFRESH && !refreshing) {
				headerHint.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_TO_REFRESH && !refreshing
					&& listener != null) {
				refreshing = true;
				headerHint.setText(R.string.xlistview_header_hint_loading);
				listener.onRefresh();
			} else if (getLastVisiblePosition() >= getCount() - 1 && downY - ev.getY() > PULL_TO_REFRESH) {
				startLoadMore();
			}
			// Reset so that the next gesture must start with its own ACTION_DOWN.
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
