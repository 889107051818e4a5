/*
 * UUIDs of the cup's GATT service and characteristics that BluetoothLeService looks up after
 * discovery.
 */
package com.zenbeza.hw.bleservice.profile;

import java.util.UUID;

/**
 * The cup's GATT service: commands are written to WRITE, answers come as notifications of NOTIFY.
 */
public class WaterCupGattAttributes {
	/**
	 * All four are 16-bit values written in the Bluetooth base UUID form.
	 */
	public static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor UUID.
	 */
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
