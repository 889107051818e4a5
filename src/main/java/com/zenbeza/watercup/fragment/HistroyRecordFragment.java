/*
 * Shows one day's drink records: a header naming the day, the day's total, the target amount and a
 * graph of the single drinks. At view creation it loads today's records from the database and
 * fills all of these, and refreshData later swaps in another day's list from the caller.
 * setDrinkWaterCountToView sums each list and leaves the largest single drink in maxCountData,
 * which the graph then gets as its scale, so it must run first. The target comes from the stored
 * user weight. The two buttons toggle the calendar in MainActivity or open the share dialog.
 */
package com.zenbeza.watercup.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.MainActivity;
import com.zenbeza.watercup.R;
import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.proxy.DrinkDataProxy;
import com.zenbeza.watercup.view.HorizontalSlidingView;
import com.zenbeza.watercup.view.ShareDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HistroyRecordFragment extends Fragment implements OnClickListener {
	private Button drink_record_calender_btn;
	private HorizontalSlidingView horizontalSlidingView;
	private TextView last_drink_water_time_tv;
	private Context mContext;
	/**
	 * Static, so every instance shares it; each calendar button press flips it and passes the new
	 * value on, so true means the calendar was last asked to show.
	 */
	public static boolean isShowing = false;
	private int lastX;
	private int lastY;
	private PopupWindow popup;
	private TextView drink_water_count_tv, target_drink_water_count;
	private Button main_circlet;
	private Button share_btn;
	/**
	 * Largest single drink in the list last summed; only valid right after
	 * setDrinkWaterCountToView, which resets and refills it.
	 */
	private int maxCountData;

	private int mScreenX = 0;
	private int mScreenY = 0;
	private int dx = 0;
	private int dy = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_record_fragment, container, false);
		mContext = getActivity();
		ShareSDK.initSDK(mContext);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on each resume, so a weight saved while this screen was away shows on return.
		int targetDrinkCount = calTakgetDrinkCount();
		if (target_drink_water_count != null) {
			target_drink_water_count.setText(String.format(
					getString(R.string.target_drink_water_count), targetDrinkCount));
		}
	}

	private void initView(View view) {

		drink_record_calender_btn = (Button) view.findViewById(R.id.drink_record_calender_btn);
		share_btn = (Button) view.findViewById(R.id.share_btn);
		main_circlet = (Button) view.findViewById(R.id.main_circlet);
		drink_record_calender_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);

		horizontalSlidingView = (HorizontalSlidingView) view.findViewById(R.id.slidingView);
		last_drink_water_time_tv = (TextView) view.findViewById(R.id.last_drink_water_time);
		drink_water_count_tv = (TextView) view.findViewById(R.id.drink_water_count);
		target_drink_water_count = (TextView) view.findViewById(R.id.target_drink_water_count);

		// 今天的饮水记录
		List<DrinkData> drinkDataList = DrinkDataProxy.queryDrinkDataByDate(mContext,DateTimeUtil.getDateStringByDate(new Date()));
		// A null or empty list shows the no-record text. Otherwise the header names today as the
		// day of the records, as refreshData does for other days.
		if (drinkDataList == null || drinkDataList.size() == 0) {
			last_drink_water_time_tv.setText(getString(R.string.no_drink_record));
		} else {
			last_drink_water_time_tv.setText(String.format(getString(R.string.history_drink_water_time),DateTimeUtil.getHistoryDrinkWaterTime(new Date())));
		}

		// Must come before setMaxCount below, because this call is what fills maxCountData from
		// this list.
		setDrinkWaterCountToView(drinkDataList);

		// Creates the graph, with or without data; getTempGraphView has nothing to return until
		// this call.
		horizontalSlidingView.addDayTempView(drinkDataList);
		horizontalSlidingView.getTempGraphView().setMaxCount(maxCountData);
		horizontalSlidingView.getTempGraphView().setIsReordView(true);

		int targetDrinkCount = calTakgetDrinkCount();
		target_drink_water_count.setText(String.format(getString(R.string.target_drink_water_count),
				targetDrinkCount));
	}

	/**
	 * Called from outside with the records of a picked day. Before the views exist, or for a null
	 * or empty list, it returns without change, so the screen keeps the previous day; otherwise
	 * the total, scale, graph and header all move to the given date.
	 */
	public void refreshData(Date date, List<DrinkData> drinkDataList) {

		if (horizontalSlidingView == null || last_drink_water_time_tv == null) {
			return;
		}
		if (drinkDataList == null || drinkDataList.size() <= 0) {
			return;
		}
		setDrinkWaterCountToView(drinkDataList);
		horizontalSlidingView.getTempGraphView().setMaxCount(maxCountData);
		horizontalSlidingView.notifyDataChange(drinkDataList);
		last_drink_water_time_tv.setText(String.format(getString(R.string.history_drink_water_time),DateTimeUtil.getHistoryDrinkWaterTime(date)));
	}

	/* 统计当天总饮水量，并记录单次最大饮水量 */
	private void setDrinkWaterCountToView(List<DrinkData> drinkDataList) {
		int dayTotalWaterCount = 0;
		// Reset first so a null or empty list leaves 0, not the previous day's maximum. Example:
		// counts 120, 80 and 200 give a total of 400 and maxCountData 200; an empty list still
		// writes a total of 0.
		maxCountData = 0;
		if (drinkDataList != null && drinkDataList.size() > 0) {
			Iterator<DrinkData> iterator = drinkDataList.iterator();
			while (iterator.hasNext()) {
				DrinkData drinkData = iterator.next();
				 int count = drinkData.getDrinkWaterCount();
				dayTotalWaterCount += count;
				if (maxCountData < count) {
					maxCountData = count;
				}
			}
		}
		drink_water_count_tv.setText(String.format(getString(R.string.historywater_unit_format),
				dayTotalWaterCount));
	}

	/**
	 * Only the calendar and share buttons are registered with this listener, in initView.
	 */
	public void onClick(View v) {
		Intent intent = null;
		boolean isStartActivity = false;
		switch (v.getId()) {
		case R.id.drink_record_calender_btn:
			isShowing = !isShowing;
			MainActivity.mainActivity.showCaldroidFragment(isShowing);
			break;
		case R.id.share_btn:
			// While MainFragment.mDragging is set, sharing is refused with a toast and nothing
			// else runs.
			if (MainFragment.mDragging) {
				ToastUtil.showShortToast(mContext, mContext.getString(R.string.please_share_later));
				return;
			}
			// The dialog is given the current date, whichever day is on screen.
			ShareDialog dialog = new ShareDialog(mContext, new Date());
			dialog.show();
			break;
		default:
			break;
		}
		if (isStartActivity) {
			startActivity(intent);
		}
	}

	private void addTestData() {
		List<DrinkData> drinkDataList = new ArrayList<DrinkData>();
		for (int k = 0; k < 24; k++) {
			String userId = HealthyAccountHolder.getUserId(mContext);
			int startTime = 60 * k;
			int drinkWaterCount = 40 * (k % 5);
			String dateTime = DateTimeUtil.getDateString(0);
			String _id = HealthyAccountHolder.getUserId(mContext)
					+ Keeper.getDeviceId(mContext) + dateTime + startTime;
			DrinkData drinkData = new DrinkData(_id, userId, Keeper.getDeviceId(mContext),
					startTime, dateTime, drinkWaterCount);
			drinkDataList.add(drinkData);
		}
		DrinkDataProxy.addDrinkDataList(mContext, drinkDataList);
	}

	// 目标饮水量：体重 * 40 - 1000
	private int calTakgetDrinkCount() {

		// Read from storage on each call, so the result follows the last saved user info.
		UserInfo userInfo = (UserInfo) StorageUtil.readSerialObject(mContext,
				"userinfo.obg");

		// Example: weight 60 gives 60 * 40 - 1000 = 1400; a weight of 25 gives 0.
		return userInfo.weight * 40 - 1000;
	}
}
