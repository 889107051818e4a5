/*
 * Runs the cup sync end to end against CupStandIn, which answers the app's Bluetooth commands from
 * its own records, and against the test server. boundAndOpen gives the cup one record from today
 * and one from yesterday, then signs in, opens MainActivity through a kept controller and binds
 * the cup. The tests check the stored and uploaded records, the home texts, calibration, and the
 * firmware prompt and transfer. They also check that destroying a screen mid-way through the
 * controller ends quietly.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.pojo.HealthTopSortResponse;
import com.zenbeza.healthy.business.http.session.HealthySortSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.stubs.cup.CupStandIn;
import com.zenbeza.stubs.server.StandInServer;
import com.zenbeza.watercup.bletask.CupProtocol;
import com.zenbeza.watercup.database.proxy.DrinkDataProxy;
import com.zenbeza.watercup.view.SinkingView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

public class SyncTest extends AppTest {
	private CupStandIn cup;
	private StandInServer.Account account;
	private ActivityController<MainActivity> mainController;

	private static Calendar minutesAgo(int minutes) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, -minutes);
		return time;
	}

	/** Signed in, with the cup bound and holding a record of today and one of yesterday. */
	private MainActivity boundAndOpen(String email) throws Exception {
		cup = CupStandIn.install(app);
		Calendar today = Calendar.getInstance();
		// The today record is 10 minutes back, or fewer just after midnight so it never falls into
		// yesterday: at 00:04 it is min(10, 4) = 4 minutes ago, and at midnight itself it is now.
		Calendar todayRecord = minutesAgo(Math.min(10, today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE)));
		cup.addRecord(todayRecord, 150);
		Calendar yesterday = minutesAgo(24 * 60);
		cup.addRecord(yesterday, 250);
		account = signIn(email);
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		DeviceTest.bind(cup, open(MyDeviceActivity.class));
		return main;
	}

	private static String homeText(MainActivity main, int id) {
		return ((TextView) page(main, R.id.billboard_btn).findViewById(id)).getText().toString();
	}

	@Test
	public void connectingSyncsThePlanStateAndRecordsAndASecondSyncFetchesOnlyNewerOnes() throws Exception {
		final MainActivity main = boundAndOpen("sync@example.com");
		waitFor("records stored", () -> DrinkDataProxy.queryAllDrinkData(app).size() == 2);
		assertEquals(7, cup.plan.size());
		// Only the today record counts on the home screen: 150 ml, not 150 + 250.
		assertEquals("150 ml", homeText(main, R.id.water_remain_tv));
		assertEquals(main.getString(R.string.temp_suit), homeText(main, R.id.water_temp_tv));
		waitFor("records uploaded", () -> server.recordsOf(account.uid).size() == 2);
		assertEquals("150 ml", ((TextView) page(main, R.id.share_btn).findViewById(R.id.drink_water_count)).getText().toString());
		assertTrue(MainActivity.hasDrinkDataMap.containsKey(DateTimeUtil.getDateString(-1)));

		// The cup keys records by whole seconds, and addRecord replaces an entry with the same
		// key. The wait puts the new record in a later second than any earlier one, which matters
		// when the today record was taken at now.
		Thread.sleep(1100);
		cup.addRecord(Calendar.getInstance(), 90);
		// Counted before the click, so the check below proves the second sync sent exactly one
		// more FETCH_RECORDS. The home text then reads 150 + 90 = 240 ml.
		int fetches = Collections.frequency(cup.commandsReceived, CupProtocol.FETCH_RECORDS);
		page(main, R.id.billboard_btn).findViewById(R.id.main_circlet).performClick();
		waitFor("second sync", () -> DrinkDataProxy.queryAllDrinkData(app).size() == 3);
		assertEquals(fetches + 1, Collections.frequency(cup.commandsReceived, CupProtocol.FETCH_RECORDS));
		assertEquals("240 ml", homeText(main, R.id.water_remain_tv));
		waitFor("newer record uploaded", () -> server.recordsOf(account.uid).size() == 3);

		// replies is reset before registering, so the condition turns true only on this ranking.
		// Yesterday's ranking must show the 250 of the yesterday record.
		replies = null;
		EventBus.getDefault().register(this);
		SimpleHttpSchedualer.ansycSchedual(app, new HealthySortSession(account.uid, DateTimeUtil.getDateString(-1), 0, 10,
						HealthyAccountHolder.getSessionId(app)));
		waitFor("ranking", () -> replies != null);
		assertEquals("250", replies.getTops().get(0).score);
	}

	private HealthTopSortResponse replies;

	public void onEvent(HealthTopSortResponse response) {
		replies = response;
	}

	@Test
	public void aCupThatAsksForCalibrationIsCalibratedAndTheSyncGoesOn() throws Exception {
		cup = CupStandIn.install(app);
		// With needCheck set, nothing is stored until the calibration dialog's long_btn is used.
		// Calibration must end with needCheck cleared on the cup.
		cup.needCheck = true;
		cup.addRecord(minutesAgo(1), 100);
		signIn("check@example.com");
		open(MainActivity.class);
		DeviceTest.bind(cup, open(MyDeviceActivity.class));
		waitFor("calibration dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, DrinkDataProxy.queryAllDrinkData(app).size());
		ShadowDialog.getLatestDialog().findViewById(R.id.long_btn).performClick();
		waitFor("records after calibration", () -> DrinkDataProxy.queryAllDrinkData(app).size() == 1);
		assertFalse(cup.needCheck);
	}

	@Test
	public void aNewerRomOnTheServerShowsTheUpdateDialog() throws Exception {
		server.setFirmware(5);
		boundAndOpen("remind@example.com");
		waitFor("update dialog", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title) != null
					&& app.getString(R.string.update_title).equals(((TextView) dialog.findViewById(R.id.title)).getText().toString());
		});
	}

	@Test
	public void leavingTheMainScreenMidSyncEndsItQuietly() throws Exception {
		MainActivity main = boundAndOpen("leave@example.com");
		waitFor("first sync", () -> DrinkDataProxy.queryAllDrinkData(app).size() == 2);
		Thread.sleep(1100);
		cup.addRecord(Calendar.getInstance(), 90);
		int fetches = Collections.frequency(cup.commandsReceived, CupProtocol.FETCH_RECORDS);
		page(main, R.id.billboard_btn).findViewById(R.id.main_circlet).performClick();
		// The cup posts its answers to the main looper. Running tasks one at a time until the new
		// FETCH_RECORDS reaches the cup destroys the screen before those answers are handled.
		while (Collections.frequency(cup.commandsReceived, CupProtocol.FETCH_RECORDS) == fetches) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		mainController.pause().stop().destroy();
		// Idling past BleTask.ANSWER_TIMEOUT lets the queued answers and any timeout run after
		// destruction. The 90 ml record must never be stored.
		idleFor(BleTask.ANSWER_TIMEOUT + 1000);
		assertEquals(2, DrinkDataProxy.queryAllDrinkData(app).size());
	}

	@Test
	public void leavingTheMainScreenBeforeTheFirmwareReplyEndsQuietly() throws Exception {
		server.setFirmware(5);
		boundAndOpen("later@example.com");
		waitFor("records stored", () -> DrinkDataProxy.queryAllDrinkData(app).size() == 2);
		mainController.pause().stop().destroy();
		// No assertion follows: the test passes if handling the firmware reply after MainActivity
		// is destroyed throws nothing. The sleep gives the reply real time to arrive before
		// idleFor.
		waitFor("firmware check", () -> server.methodsCalled.contains("cup.firmwareupgrade"));
		Thread.sleep(200);
		idleFor(1000);
	}

	@Test
	public void theFirmwareScreenDownloadsSendsAndShowsTheNewVersion() throws Exception {
		server.setFirmware(5);
		boundAndOpen("firmware@example.com");
		waitFor("first sync", () -> DrinkDataProxy.queryAllDrinkData(app).size() == 2);
		File dir = new File(StorageUtil.getMovnowDataDirPath());
		// An image file named after the device type and version 5 is placed in the data directory
		// before the screen opens. The cup must end at romVersion 5 after taking 1005 bytes, with
		// the progress full and Keeper holding "5".
		Files.write(new File(dir, Keeper.getDeviceType(app) + "_5.bin").toPath(), new byte[] {1, 2, 3});
		final FirmWareUpdateActivity update = open(FirmWareUpdateActivity.class);
		waitFor("new version shown", () -> text(update, R.id.rom_Version).equals(app.getString(R.string.rom_version, "5")));
		assertEquals(5, cup.romVersion);
		assertEquals(1005, cup.firmwareBytesReceived);
		SinkingView sinking = (SinkingView) update.findViewById(R.id.sinking);
		assertEquals(1f, sinking.getPercent(), 0);
		assertEquals("5", Keeper.getDeviceRomVersion(app));

		final FirmWareUpdateActivity again = open(FirmWareUpdateActivity.class);
		waitFor("latest", () -> app.getString(R.string.firmware_rom_is_latest).equals(
				((SinkingView) again.findViewById(R.id.sinking)).getRemindText()));

		server.setFirmware(6);
		// A directory now stands where the version 6 file would be, and the screen is expected to
		// show download_faield. An empty kept rom version must give the same text.
		new File(dir, Keeper.getDeviceType(app) + "_6.bin").mkdirs();
		final SinkingView failed = (SinkingView) open(FirmWareUpdateActivity.class).findViewById(R.id.sinking);
		waitFor("download failed", () -> app.getString(R.string.download_faield).equals(failed.getRemindText()));

		Keeper.setDeviceRomVersion(app, "");
		final SinkingView unread = (SinkingView) open(FirmWareUpdateActivity.class).findViewById(R.id.sinking);
		waitFor("unread rom version", () -> app.getString(R.string.download_faield).equals(unread.getRemindText()));
		ActivityController<FirmWareUpdateActivity> left = Robolectric.buildActivity(FirmWareUpdateActivity.class).setup();
		left.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(left.get()));
	}

	@Test
	public void withBluetoothOffTheCircleAsksTheSystemToTurnItOn() throws Exception {
		signIn("off@example.com");
		MainActivity main = open(MainActivity.class);
		// No cup is installed here. With the adapter turned off, tapping the circle must start
		// ACTION_REQUEST_ENABLE for result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		page(main, R.id.billboard_btn).findViewById(R.id.main_circlet).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
	}
}
