/*
 * Covers drink plans: each is a start time in minutes after midnight with an amount, stored
 * through DrinkPlanProxy under an id from DrinkPlan.createId, drawn as a point on the home page's
 * graph, edited in AddWaterPlanActivity and reminded through AlarmManager alarms and
 * RemindReceiver notifications. graph opens the plan panel and draws the graph so that its
 * mapPointData links each drawn DrinkPoint to its plan; pointOf and touch then tap or hold those
 * points. setWheels and wheelAmount set and read the add screen's wheels. assertTheNextPlanIsArmed
 * works out the expected alarm from the stored plans and the current time, so it holds whatever
 * the hour; after the day's last plan it checks nothing.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.view.widget.wheel.WheelView;
import com.zenbeza.stubs.cup.CupStandIn;
import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.entity.DrinkPlan;
import com.zenbeza.watercup.database.proxy.DrinkPlanProxy;
import com.zenbeza.watercup.receiver.RemindReceiver;
import com.zenbeza.watercup.view.DrinkPoint;
import com.zenbeza.watercup.view.HorizontalSlidingView;
import com.zenbeza.watercup.view.TempGraphView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** On a 1080 px wide screen, as the graph is laid out for, plans two hours apart are 70 px apart. */
@Config(qualifiers = "w1080dp-h1920dp")
public class PlanTest extends AppTest {

	/**
	 * Ids are made from the user and the start time, so a plan at the same minute for the same
	 * user always has the same id.
	 */
	private String planId(int startTime) {
		return DrinkPlan.createId(HealthyAccountHolder.getUserId(app), startTime);
	}

	/**
	 * Opens the plan panel and draws the graph once so that mapPointData is filled; the size is at
	 * least 1 x 1 because createBitmap rejects zero sizes.
	 */
	private TempGraphView graph(MainActivity main) {
		main.findViewById(R.id.fold_btn).performClick();
		idleFor(100);
		TempGraphView graph = ((HorizontalSlidingView) page(main, R.id.billboard_btn).findViewById(R.id.slidingView)).getTempGraphView();
		graph.draw(new Canvas(Bitmap.createBitmap(Math.max(graph.getWidth(), 1), Math.max(graph.getHeight(), 1), Bitmap.Config.ARGB_8888)));
		return graph;
	}

	/**
	 * Down and up at the point's coordinates. The hold is both slept in real time and written into
	 * the up event's time; 0 is used as a tap and 400 ms as a long press.
	 */
	static void touch(TempGraphView graph, DrinkPoint point, long holdMillis) throws Exception {
		long down = SystemClock.uptimeMillis();
		graph.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		Thread.sleep(holdMillis);
		graph.onTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, point.x, point.y, 0));
	}

	/**
	 * Returns the first drawn point whose plan starts at that minute, and throws AssertionError
	 * when none was drawn.
	 */
	private static DrinkPoint pointOf(TempGraphView graph, int startTime) {
		for (Map.Entry<DrinkPoint, DrinkData> entry : graph.mapPointData.entrySet()) {
			if (entry.getValue().getStartTime() == startTime) {
				return entry.getKey();
			}
		}
		throw new AssertionError("no point at " + startTime);
	}

	/** The alarm set is the one of the first plan later today, when there is one. */
	private void assertTheNextPlanIsArmed() {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, e.g. 14:05 gives 14 * 60 + 5 = 845; a plan exactly at the
		// current minute counts as passed, because the comparison is strict.
		int minuteNow = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		Integer nextStart = null;
		for (DrinkPlan each : DrinkPlanProxy.queryDrinkPlanByUserId(app)) {
			if (each.getStartTime() > minuteNow && (nextStart == null || each.getStartTime() < nextStart)) {
				nextStart = each.getStartTime();
			}
		}
		if (nextStart != null) {
			Calendar at = Calendar.getInstance();
			// Today's hour and minute of that plan, with seconds zeroed but milliseconds left from
			// now, which is why both sides are compared in whole seconds.
			at.set(Calendar.HOUR_OF_DAY, nextStart / 60);
			at.set(Calendar.MINUTE, nextStart % 60);
			at.set(Calendar.SECOND, 0);
			AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			assertEquals(at.getTimeInMillis() / 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime / 1000);
		}
	}

	/**
	 * The amount is split into digits, e.g. 230 gives wheels 2, 3 and 0; the hour and minute
	 * wheels are set by index, and 7 with 30 yields the plan at 450.
	 */
	private static void setWheels(AddWaterPlanActivity add, int hour, int minute, int amount) {
		((WheelView) add.findViewById(R.id.cs_hour_wheelview)).setCurrentItem(hour);
		((WheelView) add.findViewById(R.id.cs_minute_wheelview)).setCurrentItem(minute);
		((WheelView) add.findViewById(R.id.hundred_wheelview)).setCurrentItem(amount / 100);
		((WheelView) add.findViewById(R.id.ten_wheelview)).setCurrentItem(amount / 10 % 10);
		((WheelView) add.findViewById(R.id.one_wheelview)).setCurrentItem(amount % 10);
	}

	/**
	 * Inverse of the digit split: wheels 1, 0, 0 read back as 100.
	 */
	private static int wheelAmount(AddWaterPlanActivity add) {
		return ((WheelView) add.findViewById(R.id.hundred_wheelview)).getCurrentItem() * 100
				+ ((WheelView) add.findViewById(R.id.ten_wheelview)).getCurrentItem() * 10
				+ ((WheelView) add.findViewById(R.id.one_wheelview)).getCurrentItem();
	}

	@Test
	public void firstOpenStoresAndDrawsSevenSlotsOf200() throws Exception {
		signIn("plan@example.com");
		MainActivity main = open(MainActivity.class);
		List<DrinkPlan> plans = DrinkPlanProxy.queryDrinkPlanByUserId(app);
		// Opening the main screen the first time creates seven plans of 200 ml each.
		assertEquals(7, plans.size());
		for (DrinkPlan plan : plans) {
			assertEquals(200, plan.getDrinkWaterCount());
		}
		assertEquals(7, graph(main).mapPointData.size());
		assertTheNextPlanIsArmed();
	}

	@Test
	public void addingAPlanStoresItArmsTheNextAlarmAndShowsIt() throws Exception {
		signIn("add@example.com");
		MainActivity main = open(MainActivity.class);
		page(main, R.id.billboard_btn).findViewById(R.id.add_water_plan_btn).performClick();
		AddWaterPlanActivity add = next(main, AddWaterPlanActivity.class);
		// 7:30 is 7 * 60 + 30 = 450, the start time looked up below.
		setWheels(add, 7, 30, 230);
		click(add, R.id.right_tv);
		assertTrue(add.isFinishing());
		DrinkPlan plan = DrinkPlanProxy.queryDrinkPlanById(app, planId(450));
		assertEquals(230, plan.getDrinkWaterCount());

		assertTheNextPlanIsArmed();
		MainActivity again = open(MainActivity.class);
		TempGraphView graph = graph(again);
		// The new 7:30 plan of 230 ml is expected to be drawn higher (smaller y) than the 8:00
		// plan of 200 ml.
		assertTrue(pointOf(graph, 450).y < pointOf(graph, 480).y);
	}

	@Test
	public void aZeroAmountIsRefusedAndTheButtonsStepWithin0To320() throws Exception {
		signIn("zero@example.com");
		AddWaterPlanActivity add = open(AddWaterPlanActivity.class);
		// The amount starts at 100 and each button click moves it by 10; 30 more clicks after 110
		// would reach 410, so the 320 shows the cap, and 40 reductions from 320 stop at 0.
		assertEquals(100, wheelAmount(add));
		click(add, R.id.add_drink_count_btn);
		assertEquals(110, wheelAmount(add));
		for (int i = 0; i < 30; i++) {
			click(add, R.id.add_drink_count_btn);
		}
		assertEquals(320, wheelAmount(add));
		for (int i = 0; i < 40; i++) {
			click(add, R.id.reduce_drink_count_btn);
		}
		assertEquals(0, wheelAmount(add));
		// Saving 0 must bring up a dialog, keep the screen open and store nothing; with only
		// signIn run, no plans exist yet.
		click(add, R.id.right_tv);
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		assertEquals(0, DrinkPlanProxy.queryDrinkPlanByUserId(app).size());
	}

	@Test
	public void tappingAPointEditsItAndALongPressDeletesItButNeverTheLast() throws Exception {
		signIn("edit@example.com");
		MainActivity main = open(MainActivity.class);
		TempGraphView graph = graph(main);
		// A tap on the 8:00 point starts the editor, with the plan as the "DrinkPlan" extra.
		touch(graph, pointOf(graph, 480), 0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(480, ((DrinkPlan) edit.getSerializableExtra("DrinkPlan")).getStartTime());
		AddWaterPlanActivity add = Robolectric.buildActivity(AddWaterPlanActivity.class, edit).setup().get();
		assertEquals(200, wheelAmount(add));
		// Keeping 8:00 keeps the same id, so the save updates that plan's amount to 150.
		setWheels(add, 8, 0, 150);
		click(add, R.id.right_tv);
		assertEquals(150, DrinkPlanProxy.queryDrinkPlanById(app, planId(480)).getDrinkWaterCount());

		// A new main screen is opened so its graph reflects the edit.
		graph = graph(open(MainActivity.class));
		// A 400 ms hold on the 10:00 point asks for confirmation, and OK deletes it, leaving six.
		touch(graph, pointOf(graph, 600), 400);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		assertEquals(6, DrinkPlanProxy.queryDrinkPlanByUserId(app).size());
		assertEquals(null, DrinkPlanProxy.queryDrinkPlanById(app, planId(600)));

		// All plans but 8:00 are removed through the proxy, so the graph opens with a single plan.
		for (DrinkPlan plan : DrinkPlanProxy.queryDrinkPlanByUserId(app)) {
			if (plan.getStartTime() != 480) {
				DrinkPlanProxy.delDrinkPlan(app, plan);
			}
		}
		MainActivity lone = open(MainActivity.class);
		graph = graph(lone);
		// With one plan left, a hold at (200, 100) is expected to bring the can't-delete toast and
		// leave the plan stored; a tap on it still opens the editor.
		touch(graph, new DrinkPoint(200, 100), 400);
		assertEquals(app.getString(R.string.cannot_delete_all_plan), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DrinkPlanProxy.queryDrinkPlanByUserId(app).size());
		touch(graph, pointOf(graph, 480), 0);
		assertEquals(480, ((DrinkPlan) shadowOf(lone).getNextStartedActivity().getSerializableExtra("DrinkPlan")).getStartTime());
	}

	@Test
	public void deletingAPlanTakesItOffTheBoundCup() throws Exception {
		final CupStandIn cup = CupStandIn.install(app);
		signIn("cupplan@example.com");
		MainActivity main = open(MainActivity.class);
		DeviceTest.bind(cup, open(MyDeviceActivity.class));
		// Binding pushes the seven plans to the cup, which keys them by start time.
		waitFor("plan on the cup", () -> cup.plan.size() == 7);
		TempGraphView graph = graph(main);
		touch(graph, pointOf(graph, 600), 400);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// After the delete the app pushes the plan list again, now without 600.
		waitFor("plan pushed", () -> cup.plan.size() == 6 && !cup.plan.containsKey(600));
	}

	@Test
	public void editingAPlansTimeCancelsItsOldAlarmAndFreesItsOldSlot() throws Exception {
		signIn("move@example.com");
		// A noon plan (720) is stored and its alarm set directly, so the test knows the old
		// trigger time.
		DrinkPlan noon = new DrinkPlan(planId(720), HealthyAccountHolder.getUserId(app), "", 720, 200);
		DrinkPlanProxy.addDrinkPlan(app, noon);
		WaterCupApplication.waterCupApplication.setRemindAlarm(noon);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long noonAt = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
		Intent edit = new Intent(app, AddWaterPlanActivity.class).putExtra("DrinkPlan", noon);
		AddWaterPlanActivity moved = Robolectric.buildActivity(AddWaterPlanActivity.class, edit).setup().get();
		// Moving it to 12:30 makes start time 750; no scheduled alarm may keep the old noon
		// trigger time.
		setWheels(moved, 12, 30, 200);
		click(moved, R.id.right_tv);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			assertTrue(alarm.triggerAtTime != noonAt);
		}
		// The freed 12:00 slot takes a new plan of 100 under id 720, while the moved plan stays at
		// 750.
		AddWaterPlanActivity add = open(AddWaterPlanActivity.class);
		setWheels(add, 12, 0, 100);
		click(add, R.id.right_tv);
		assertEquals(750, DrinkPlanProxy.queryDrinkPlanById(app, planId(750)).getStartTime());
		assertEquals(100, DrinkPlanProxy.queryDrinkPlanById(app, planId(720)).getDrinkWaterCount());
	}

	@Test
	public void theReminderNotifiesTheAmountAsRemindSettingLeftItAndArmsTheNext() throws Exception {
		signIn("remind@example.com");
		List<DrinkPlan> plans = new ArrayList<DrinkPlan>();
		for (int hour = 0; hour < 24; hour++) {
			// Twenty-four plans at half past each hour: 30, 90, … 1410.
			plans.add(new DrinkPlan(planId(hour * 60 + 30), HealthyAccountHolder.getUserId(app), "", hour * 60 + 30, 200));
		}
		DrinkPlanProxy.addDrinkPlanList(app, plans);
		// Adding plans through the proxy arms nothing; this shows no alarm was scheduled before
		// the receiver runs.
		assertEquals(null, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		RemindSetting settings = open(RemindSetting.class);
		((ToggleButton) settings.findViewById(R.id.sound_remind_on_off)).setChecked(false);
		assertFalse(HealthyAccountHolder.getSoundOnOff(app));
		// The stored reminder amount of 230 is what the notification text has to carry.
		HealthyAccountHolder.setRemindDrinkCount(app, 230);
		new RemindReceiver().onReceive(app, new Intent(RemindReceiver.DRINGK_WATER_REMIND_ACTION));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder notification is expected under id 0.
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals(app.getString(R.string.drink_water_remind_tip, 230), shadowOf(notification).getContentText());
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
		assertTheNextPlanIsArmed();
	}
}
