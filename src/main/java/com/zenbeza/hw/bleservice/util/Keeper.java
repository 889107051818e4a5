/*
 * Reads and writes the bound cup's MAC address, device id and ROM version in one private
 * SharedPreferences file. The BLE tasks fill the id and version, and the service manager reads the
 * address when it connects. Every getter returns an empty string when nothing is stored, and the
 * service treats an empty address as no cup.
 */
package com.zenbeza.hw.bleservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbeza.hw.devicetype.pojo.W002N;

/**
 * Stored facts of the bound cup.
 */
public class Keeper {
	private static final String PREFS = "bound_device";
	private static final String MAC_ADDRESS = "mac_address";
	private static final String DEVICE_ID = "device_id";
	private static final String ROM_VERSION = "rom_version";

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getBindDeviceMacAddress(Context context) {
		return prefs(context).getString(MAC_ADDRESS, "");
	}

	public static void setBindDeviceMacAddress(Context context, String address) {
		// commit writes before returning, so a following read in any component sees the new value.
		prefs(context).edit().putString(MAC_ADDRESS, address).commit();
	}

	public static String getDeviceId(Context context) {
		return prefs(context).getString(DEVICE_ID, "");
	}

	public static void setDeviceId(Context context, String deviceId) {
		prefs(context).edit().putString(DEVICE_ID, deviceId).commit();
	}

	public static String getDeviceRomVersion(Context context) {
		return prefs(context).getString(ROM_VERSION, "");
	}

	public static void setDeviceRomVersion(Context context, String version) {
		prefs(context).edit().putString(ROM_VERSION, version).commit();
	}

	/** The cup is the only device type this app drives. */
	public static String getDeviceType(Context context) {
		// Always the simple name of W002N, whatever is stored; the context is not read.
		return W002N.class.getSimpleName();
	}
}
