/*
 * Main screen with a two-page ViewPager (MainFragment, then HistroyRecordFragment), indicator
 * dots, a settings button and a collapsible Caldroid calendar pane. Picking a calendar date loads
 * that day's drink records into the history page and collapses the calendar when records exist.
 * onCreate binds the BLE service when a bound device MAC address is saved and onDestroy unbinds it
 * under the same check. It also loads the map of dates that have drink data into static
 * hasDrinkDataMap and schedules the next reminder.
 */
package com.zenbeza.watercup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.profile.WaterCupGattAttributes;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.proxy.DrinkDataProxy;
import com.zenbeza.watercup.fragment.HistroyRecordFragment;
import com.zenbeza.watercup.fragment.MainFragment;
import com.zenbeza.watercup.view.calendar.CaldroidFragment;
import com.zenbeza.watercup.view.calendar.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity {

	private final int SERVICE_DISCONVERED = 6;

	public static MainActivity mainActivity;

	private ViewPager viewPager;
	private LinearLayout main_dosts_layout;
	private Button settting_btn;

	private HistroyRecordFragment histroyRecordFragment;//日历对应的日期所喝的数据的界面
	private MainFragment mainFragment;	//每天的饮用记录
	private CaldroidFragment caldroidFragment;

	private View root_layout;
	private View caldroid_fragment_view;

	/**
	 * Static map refreshed only in onCreate from DrinkDataProxy, readable by other classes without
	 * an instance.
	 */
	public static HashMap<String, String> hasDrinkDataMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initFragment();
		mainActivity = this;
		//已绑定设备
		if (!Keeper.getBindDeviceMacAddress(MainActivity.this).equals("")) {
			VLBleServiceManager.getInstance().bindService(getApplication(),
					new WaterCupGattAttributes());
		}
		hasDrinkDataMap = DrinkDataProxy.getHasDrinkDataDateMap(mainActivity);
		WaterCupApplication.waterCupApplication.setNextRemind();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//已绑定设备
		if (!Keeper.getBindDeviceMacAddress(MainActivity.this).equals("")) {
			VLBleServiceManager.getInstance().unBindService(getApplication());
		}
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Tapping the pager collapses the calendar pane.
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCaldroidFragment(false);
			}
		});

		//设置按钮
		settting_btn = (Button) findViewById(R.id.setting_btn);
		settting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		//用于表示ViewPager说在的位置的点
		main_dosts_layout = (LinearLayout) findViewById(R.id.main_dots);
		caldroid_fragment_view = findViewById(R.id.caldroid_fragment);

		// Marks the first dot so it matches page 0, which is shown at start.
		main_dosts_layout.getChildAt(0).setSelected(true);
		final SimpleDateFormat formatter_year_month = new SimpleDateFormat(
				"yyyy-MM");
		final SimpleDateFormat formatter_day = new SimpleDateFormat("dd");

		caldroidFragment = new CaldroidFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so March (2) is passed as 3.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));

		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);

		caldroidFragment.setArguments(args);

		caldroidFragment.setShowsDialog(true);
		caldroidFragment.setCancelable(true);

		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.caldroid_fragment, caldroidFragment);
		t.commit();
		// Captured once when the view is built; every later future-date check compares against
		// this value.
		final String nowDateString = DateTimeUtil
				.getDateStringByDate(new Date());
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {		//点击日历日期，刷新该日的饮水记录
				int month = date.getMonth() + 1;
				String selectDateString = DateTimeUtil
						.getDateStringByDate(date);
				// Compares the two date strings as text. A positive result means the selected date
				// sorts after today and is treated as a future date: it is rejected before any
				// query.
				if (selectDateString.compareTo(nowDateString) > 0) {
					ToastUtil.showShortToast(mainActivity,
							getString(R.string.dear_you_cannot_done));
					return;
				}
				List<DrinkData> drinkDataList = DrinkDataProxy
						.queryDrinkDataByDate(mainActivity,
								DateTimeUtil.getDateStringByDate(date));
				histroyRecordFragment.refreshData(date, drinkDataList);
				//有饮水记录时收起日历
				if (drinkDataList != null && drinkDataList.size() != 0) {
					showCaldroidFragment(false);
				} else {
					ToastUtil.showShortToast(mainActivity,
							getString(R.string.this_date_no_record));
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {

			}

		};
		caldroidFragment.setCaldroidListener(listener);
	}

	/**
	 * Reloads the history page with today's records, for example after new data is stored.
	 */
	public void refreshHistroyRecordFrament() {
		Date date = new Date();
		List<DrinkData> drinkDataList = DrinkDataProxy.queryDrinkDataByDate(
				mainActivity, DateTimeUtil.getDateStringByDate(date));
		histroyRecordFragment.refreshData(date, drinkDataList);
	}

	/**
	 * Keeps HistroyRecordFragment.isShowing in step with the pane's visibility.
	 */
	public void showCaldroidFragment(boolean flag) {
		if (flag) {
			caldroid_fragment_view.setVisibility(View.VISIBLE);
			HistroyRecordFragment.isShowing = true;
		} else {
			caldroid_fragment_view.setVisibility(View.GONE);
			HistroyRecordFragment.isShowing = false;
		}

	}

	private void initFragment() {
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}

		if (histroyRecordFragment == null) {
			histroyRecordFragment = new HistroyRecordFragment();
		}
		fragmentList.add(mainFragment);
		fragmentList.add(histroyRecordFragment);
		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both fragments alive while the other page is
		// shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Updates the dots so only the selected position is marked. Because i == 0 occurs
				// on every pass when dots exist, any page selection also collapses the calendar.
				for (int i = 0; i < main_dosts_layout.getChildCount(); i++) {
					if (i == position) {
						main_dosts_layout.getChildAt(i).setSelected(true);
					} else {
						main_dosts_layout.getChildAt(i).setSelected(false);
					}
					if (i == 0) {
						showCaldroidFragment(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Serves the fixed fragment list built in initFragment. Its destroyItem does nothing, so pages
	 * are never removed by the adapter.
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		private List<Fragment> fragmentList;
	}
}
