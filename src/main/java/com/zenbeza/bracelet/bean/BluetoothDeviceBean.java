/*
 * Holds the name, address and signal strength of one scanned device; BleScanDeviceTask builds one
 * for each new address and passes it as progress.
 */
package com.zenbeza.bracelet.bean;

/**
 * A cup found by a scan.
 */
public class BluetoothDeviceBean {
	private String device_name;
	private String device_address;
	private int rssi;

	public BluetoothDeviceBean(String device_name, String device_address, int rssi) {
		this.device_name = device_name;
		this.device_address = device_address;
		this.rssi = rssi;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getDevice_address() {
		return device_address;
	}

	public int getRssi() {
		return rssi;
	}
}
