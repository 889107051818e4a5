/*
 * Runs one timed Bluetooth LE scan on the default adapter and reports devices through a
 * BleCallBack. execute starts the scan and schedules endScan after SCAN_PERIOD. Scan results are
 * posted to the main looper, where the scanning flag and the found set filter them. stopScanTask
 * ends the scan early or on the timer, cancels the timer and reports 1001.
 */
package com.zenbeza.bracelet.bletask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;

import java.util.HashSet;
import java.util.Set;

/**
 * Scans for a while, reports each new device once (1002, a BluetoothDeviceBean), then 1001 when
 * the scan ends.
 */
public class BleScanDeviceTask {
	/**
	 * Milliseconds before endScan stops the scan, i.e. ten seconds.
	 */
	public static final long SCAN_PERIOD = 10000;

	private final BleCallBack callBack;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> found = new HashSet<String>();
	private boolean scanning;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// found.add returns false for an address already seen, so each device is
					// reported once per task; a false scanning flag drops results that were queued
					// before the stop.
					if (scanning && found.add(device.getAddress())) {
						callBack.onProgress(new BluetoothDeviceBean(device.getName(), device.getAddress(), rssi));
					}
				}
			});
		}
	};

	private final Runnable endScan = new Runnable() {
		@Override
		public void run() {
			stopScanTask();
		}
	};

	public BleScanDeviceTask(Context context, BleCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * The argument is ignored. When there is no adapter, it is off, or startLeScan refuses, the
	 * task reports 1001 at once and no timer is set.
	 */
	public void execute(int unused) {
		if (adapter == null || !adapter.isEnabled() || !adapter.startLeScan(scanCallback)) {
			callBack.onFailed();
			return;
		}
		scanning = true;
		handler.postDelayed(endScan, SCAN_PERIOD);
	}

	public void stopScanTask() {
		// The guard makes a second call do nothing, so 1001 is reported once per scan.
		if (scanning) {
			scanning = false;
			handler.removeCallbacks(endScan);
			adapter.stopLeScan(scanCallback);
			callBack.onFailed();
		}
	}
}
