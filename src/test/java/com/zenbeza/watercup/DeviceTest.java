/*
 * Exercises binding and managing the cup over BLE with CupStandIn installed into the app. bind is
 * shared with PlanTest: it walks from My Device through the scan screen to a bound cup, and the
 * tests then check what the app stored through Keeper and HealthyAccountHolder, what the screens
 * show and which commands the cup received. The other tests cover leaving a scan that finds no
 * cup, unbinding, which deletes only the records carrying that cup's device id, and the two-step
 * zero calibration.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.stubs.cup.CupStandIn;
import com.zenbeza.watercup.bletask.CupProtocol;
import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.proxy.DrinkDataProxy;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

public class DeviceTest extends AppTest {

	/** Binds the cup through My Device and the scan, as a user does. */
	static void bind(CupStandIn cup, MyDeviceActivity myDevice) throws Exception {
		// With no cup bound, this button starts ScanDeviceActivity; its intent is taken and passed
		// on so that the scan gets its extras.
		click(myDevice, R.id.bind_unbind_btn);
		Intent intent = shadowOf(myDevice).getNextStartedActivity();
		ActivityController<ScanDeviceActivity> controller = Robolectric.buildActivity(ScanDeviceActivity.class, intent).setup();
		final ScanDeviceActivity scan = controller.get();
		// The cup advertises only after the scan screen has been set up.
		cup.advertise();
		final ListView list = (ListView) scan.findViewById(R.id.device_list);
		// Exactly one entry is expected, the advertised cup, and it is clicked at position 0.
		waitFor("the cup in the list", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The scan screen finishes itself once binding completes, so isFinishing is the sign to
		// wait for before tearing it down.
		waitFor("binding", () -> scan.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void bindingScansConnectsSyncsAndShowsTheCup() throws Exception {
		CupStandIn cup = CupStandIn.install(app);
		signIn("bind@example.com");
		ActivityController<MyDeviceActivity> controller = Robolectric.buildActivity(MyDeviceActivity.class).setup();
		MyDeviceActivity myDevice = controller.get();
		// Before binding, the screen shows its no-device tip.
		assertEquals(View.VISIBLE, myDevice.findViewById(R.id.tip_text).getVisibility());
		bind(cup, myDevice);
		assertEquals(CupStandIn.ADDRESS, Keeper.getBindDeviceMacAddress(app));
		// A clock above zero means the app set the cup's time while syncing after binding.
		assertTrue(cup.clock > 0);
		// The test relies on the resume to show the newly bound cup's device id.
		controller.pause().resume();
		assertEquals(cup.deviceId, text(myDevice, R.id.imei));
		assertEquals(View.VISIBLE, myDevice.findViewById(R.id.check_zero).getVisibility());
		assertEquals(String.valueOf(cup.romVersion), text(open(SettingActivity.class), R.id.firmware_version));
	}

	@Test
	public void leavingTheScanWithoutBindingForgetsTheCupAndNoCupEndsWithTheNoDeviceText() throws Exception {
		CupStandIn cup = CupStandIn.install(app);
		// The cup is out of range, so its advertisement should not reach the scan.
		cup.inRange = false;
		// A previous binding is stored first, so the test can see that leaving the scan clears it.
		Keeper.setBindDeviceMacAddress(app, "AA:BB:CC:DD:EE:FF");
		Keeper.setDeviceId(app, "OLD");
		ActivityController<ScanDeviceActivity> controller = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
		cup.advertise();
		// 11 s of looper time lets the scan run its course and show the no-devices text.
		idleFor(11000);
		assertEquals(app.getString(R.string.no_available_devices), text(controller.get(), R.id.avable_text));
		// Pausing the scan without a bind leaves both stored values as empty strings.
		controller.pause();
		assertEquals("", Keeper.getBindDeviceMacAddress(app));
		assertEquals("", Keeper.getDeviceId(app));
	}

	@Test
	public void unbindClearsTheCupAndItsRecords() throws Exception {
		CupStandIn cup = CupStandIn.install(app);
		// The cup holds a record before sign-in, so binding has something to sync.
		cup.addRecord(Calendar.getInstance(), 120);
		signIn("unbind@example.com");
		MyDeviceActivity myDevice = open(MyDeviceActivity.class);
		bind(cup, myDevice);
		// A sync time and two records, one for this cup's id and one for another device, are
		// stored after binding so that unbinding has to tell them apart.
		HealthyAccountHolder.setLastSyncTime(app, "2026-01-01 10:00:00");
		DrinkDataProxy.addDrinkData(app, new DrinkData("r1", "u", cup.deviceId, 480, "2026-01-01", 100));
		DrinkDataProxy.addDrinkData(app, new DrinkData("r2", "u", "OTHER", 480, "2026-01-01", 100));
		// A second My Device screen opens in the bound state, so the same button now unbinds.
		MyDeviceActivity again = open(MyDeviceActivity.class);
		click(again, R.id.bind_unbind_btn);
		assertEquals(app.getString(R.string.unbind_remind_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Lets the work posted by the confirmation run before the stored state is checked.
		idleFor(100);
		assertEquals("", Keeper.getDeviceId(app));
		assertEquals("", Keeper.getBindDeviceMacAddress(app));
		assertEquals("", HealthyAccountHolder.getLastSyncTime(app));
		// Only the record from the other device survives.
		assertEquals(1, DrinkDataProxy.queryAllDrinkData(app).size());
		assertEquals("OTHER", DrinkDataProxy.queryAllDrinkData(app).get(0).getDeviceId());
		assertEquals(View.VISIBLE, again.findViewById(R.id.tip_text).getVisibility());
	}

	@Test
	public void calibrationRunsBothStepsAndClearsTheCupsFlag() throws Exception {
		final CupStandIn cup = CupStandIn.install(app);
		// With needCheck set, the calibration entry is offered and the test can watch the flag
		// clear.
		cup.needCheck = true;
		signIn("calibrate@example.com");
		bind(cup, open(MyDeviceActivity.class));
		MyDeviceActivity myDevice = open(MyDeviceActivity.class);
		click(myDevice, R.id.check_zero);
		ShadowDialog.getLatestDialog().findViewById(R.id.long_btn).performClick();
		waitFor("calibrated", () -> !cup.needCheck);
		// One CORRECT command is expected per calibration step, two in all.
		assertEquals(2, Collections.frequency(cup.commandsReceived, CupProtocol.CORRECT));
	}
}
