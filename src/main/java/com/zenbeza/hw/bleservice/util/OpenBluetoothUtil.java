/*
 * Checks whether Bluetooth is on and asks the system to turn it on through its own dialog.
 */
package com.zenbeza.hw.bleservice.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class OpenBluetoothUtil {
	/**
	 * Request code the calling activity should match in onActivityResult to see the user's answer.
	 */
	public static final int REQUEST_ENABLE_BT = 1;

	public static boolean bluetoothIsOpen(Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// False on devices with no Bluetooth adapter as well as when it is off.
		return adapter != null && adapter.isEnabled();
	}

	/** Asks the system to turn Bluetooth on. */
	public static void openBluetoothWithSystemDialog(Activity activity) {
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}
}
