/*
 * Tests the main screen's two pager pages: the home page, found through R.id.billboard_btn, and
 * the history page, found through R.id.share_btn. Records go straight into the local database
 * through store, and the cup state goes into the cache file the home page reads, so no cup is
 * involved and the server is used only for sign-in. cell, pick and fling drive the calendar that
 * the history page opens, turning months with the arrow buttons or a swipe. The last test follows
 * the share dialog into the share library's activity for two targets.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDKUIShell;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.watercup.bean.WaterCupState;
import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.proxy.DrinkDataProxy;
import com.zenbeza.watercup.view.DrinkPoint;
import com.zenbeza.watercup.view.HorizontalSlidingView;
import com.zenbeza.watercup.view.TempGraphView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainScreenTest extends AppTest {

	/**
	 * The record id joins user id, date string and start time, so two stores for the same day and
	 * start time share an id; the device id is always "WC1".
	 */
	private void store(Calendar day, int startTime, int amount) {
		String date = DateTimeUtil.getDateStringByDate(day.getTime());
		List<DrinkData> list = new ArrayList<DrinkData>();
		list.add(new DrinkData(HealthyAccountHolder.getUserId(app) + date + startTime, HealthyAccountHolder.getUserId(app), "WC1",
				startTime, date, amount));
		DrinkDataProxy.addDrinkDataList(app, list);
	}

	/**
	 * Today plus offset days, keeping the current time of day; Calendar rolls over month and year,
	 * so -3 on the 2nd of a month lands in the previous one.
	 */
	private static Calendar day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return day;
	}

	/** The calendar's cell for the date, turning its months as a user would. */
	private static View cell(MainActivity main, Calendar date) {
		GridView grid = (GridView) main.findViewById(R.id.calendar_gridview);
		Calendar shown = Calendar.getInstance();
		// Position 15 is taken as a day of the displayed month, since the first cells of the grid
		// can belong to the month before.
		shown.setTime((Date) grid.getAdapter().getItem(15));
		// Month distance, e.g. grid on month index 2 and the wanted date in month index 11 of the
		// year before: -12 + 11 - 2 = -3, so three left-arrow clicks.
		int months = (date.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(months); i++) {
			click(main, months < 0 ? R.id.calendar_left_arrow : R.id.calendar_right_arrow);
		}
		String wanted = DateTimeUtil.getDateStringByDate(date.getTime());
		// Cells are matched by formatted date, so the time of day in the Calendar does not matter.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (DateTimeUtil.getDateStringByDate((Date) grid.getAdapter().getItem(i)).equals(wanted)) {
				View cell = grid.getAdapter().getView(i, null, grid);
				// The position is kept in the tag so that pick can pass it to performItemClick.
				cell.setTag(i);
				return cell;
			}
		}
		throw new AssertionError("no cell for " + wanted);
	}

	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Three events 20 ms apart along y 100; the test relies on one direction changing the
		// month and the opposite swipe bringing it back.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static void pick(MainActivity main, Calendar date) {
		View cell = cell(main, date);
		GridView grid = (GridView) main.findViewById(R.id.calendar_gridview);
		// The cell's position serves as both the position and the id given to the item click
		// listener.
		grid.performItemClick(cell, (Integer) cell.getTag(), (Integer) cell.getTag());
	}

	@Test
	public void theMainScreenShowsTheCachedCupStateFoldsThePlanAndPagesWithDots() throws Exception {
		signIn("main@example.com");
		WaterCupState state = new WaterCupState();
		state.today_amount_of_count = 350;
		state.water_temperature = 60;
		state.last_drink_water_time = DateTimeUtil.getDateString(0) + " 09:15:00";
		// The state file is written before the activity opens, because the home page reads it when
		// it is created.
		StorageUtil.writeSerialObject(app, state, "watercupstate.obg");
		MainActivity main = open(MainActivity.class);
		View home = page(main, R.id.billboard_btn);
		// The time label keeps only the hours and minutes of the stored time.
		assertEquals("350 ml", ((TextView) home.findViewById(R.id.water_remain_tv)).getText().toString());
		assertEquals(main.getString(R.string.last_drink_water_time, "09:15"),
				((TextView) home.findViewById(R.id.last_drink_water_time)).getText().toString());
		// No cup is bound, so the temperature label shows the not-bound text even though the state
		// holds 60.
		assertEquals(main.getString(R.string.not_bind_device), ((TextView) home.findViewById(R.id.water_temp_tv)).getText().toString());

		// fold_btn toggles the plan layout, so two clicks open it and close it again.
		click(main, R.id.fold_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.water_plan_layout).getVisibility());
		click(main, R.id.fold_btn);
		assertEquals(View.GONE, main.findViewById(R.id.water_plan_layout).getVisibility());

		android.view.ViewGroup dots = (android.view.ViewGroup) main.findViewById(R.id.main_dots);
		// One dot per page; the selected dot follows the pager's current item.
		assertEquals(2, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
	}

	@Test
	public void historyShowsADayWithItsTotalAndTheCalendarPicksDays() throws Exception {
		signIn("history@example.com");
		// Today gets 120 + 80 = 200 ml, and three days back gets 300 ml.
		store(day(0), 480, 120);
		store(day(0), 600, 80);
		Calendar earlier = day(-3);
		store(earlier, 540, 300);
		MainActivity main = open(MainActivity.class);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		View history = page(main, R.id.share_btn);
		// The history page opens on today, showing the sum of today's records.
		assertEquals("200 ml", ((TextView) history.findViewById(R.id.drink_water_count)).getText().toString());
		assertEquals(main.getString(R.string.target_drink_water_count, 60 * 40 - 1000),
				((TextView) history.findViewById(R.id.target_drink_water_count)).getText().toString());

		history.findViewById(R.id.drink_record_calender_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.caldroid_fragment).getVisibility());
		String month = text(main, R.id.calendar_month_year_textview);
		fling(main.findViewById(R.id.calendar_gridview), 300, 20);
		assertFalse(month.equals(text(main, R.id.calendar_month_year_textview)));
		fling(main.findViewById(R.id.calendar_gridview), 20, 300);
		assertEquals(month, text(main, R.id.calendar_month_year_textview));
		// A future day is refused with a toast, and a past day without records gets the no-record
		// toast.
		pick(main, day(1));
		assertEquals(main.getString(R.string.dear_you_cannot_done), ShadowToast.getTextOfLatestToast());
		pick(main, day(-1));
		assertEquals(main.getString(R.string.this_date_no_record), ShadowToast.getTextOfLatestToast());
		// The day with a record is expected to show as selected, while the empty day is not.
		assertTrue(cell(main, earlier).isSelected());
		assertFalse(cell(main, day(-1)).isSelected());
		// Picking a day with a record shows its total and closes the calendar.
		pick(main, earlier);
		assertEquals("300 ml", ((TextView) history.findViewById(R.id.drink_water_count)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.caldroid_fragment).getVisibility());
	}

	@Test
	public void historyIsARecordGraphHeadedWithItsDayAndTakesADayOfSmallSips() throws Exception {
		signIn("sips@example.com");
		store(day(0), 480, 320);
		store(day(0), 600, 100);
		Calendar earlier = day(-2);
		// 5 ml checks that a very small day total is still shown as is.
		store(earlier, 540, 5);
		MainActivity main = open(MainActivity.class);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		View history = page(main, R.id.share_btn);
		TextView header = (TextView) history.findViewById(R.id.last_drink_water_time);
		// The header names the day being shown, here today.
		assertEquals(main.getString(R.string.history_drink_water_time, DateTimeUtil.getDateString(0)), header.getText().toString());
		TempGraphView graph = ((HorizontalSlidingView) history.findViewById(R.id.slidingView)).getTempGraphView();
		// Drawing onto a 1080 x 800 bitmap fills mapPointData with the points that were drawn.
		graph.draw(new Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)));
		// Tapping every point on the history graph must start nothing, unlike the plan graph in
		// PlanTest, where a tap opens the editor.
		for (DrinkPoint point : graph.mapPointData.keySet()) {
			PlanTest.touch(graph, point, 0);
		}
		assertNull(shadowOf(main).getNextStartedActivity());

		history.findViewById(R.id.drink_record_calender_btn).performClick();
		pick(main, earlier);
		assertEquals("5 ml", ((TextView) history.findViewById(R.id.drink_water_count)).getText().toString());
		assertEquals(main.getString(R.string.history_drink_water_time, DateTimeUtil.getDateStringByDate(earlier.getTime())), header.getText().toString());
	}

	@Test
	public void shareWritesTheScreenshotAndEachChoiceEndsAsTheShareSdkAnswers() throws Exception {
		signIn("share@example.com");
		MainActivity main = open(MainActivity.class);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		View history = page(main, R.id.share_btn);
		history.findViewById(R.id.share_btn).performClick();
		// The share button writes a screenshot to water_icon.png in the data dir; waiting for a
		// non-empty file means the write has finished.
		final File shot = new File(StorageUtil.getMovnowDataDirPath(), "water_icon.png");
		waitFor("screenshot", () -> shot.length() > 0);
		// The first target's client isn't available, so this choice ends in that toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_wxfriend).performClick();
		waitForToast(main.getString(R.string.wechat_client_inavailable));

		// The dialog is opened again for the second target.
		history.findViewById(R.id.share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_sina).performClick();
		// The authorization intent is started through the Application, so it is read from the
		// app's shadow rather than the activity's.
		Intent authorize = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareSDKUIShell.class.getName(), authorize.getComponent().getClassName());
		ShareSDKUIShell page = Robolectric.buildActivity(ShareSDKUIShell.class, authorize).setup().get();
		// Building that activity shows the install-the-client toast and has it finish itself.
		assertEquals(main.getString(R.string.str_please_install_sina_weibo), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
