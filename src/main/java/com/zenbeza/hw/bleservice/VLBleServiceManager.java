/*
 * Process-wide holder that binds BluetoothLeService to the application and, once bound, tells it
 * to connect to the cup address stored in Keeper. The bound flag guards against double binding and
 * lets a connection that arrives after unbinding be ignored. Callers get the service through
 * getService, which stays null until the binding completes.
 */
package com.zenbeza.hw.bleservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenbeza.hw.bleservice.profile.WaterCupGattAttributes;
import com.zenbeza.hw.bleservice.util.Keeper;

/**
 * Binds the app's Bluetooth service, which then connects to the cup stored in Keeper.
 */
public class VLBleServiceManager {
	/**
	 * Created on first use by getInstance and kept for the life of the process.
	 */
	private static VLBleServiceManager instance;

	private BluetoothLeService service;
	/**
	 * True from a successful bindService call until unBindService; a refused bind leaves it false
	 * so a later call can retry.
	 */
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A connection that arrives after unBindService, or with an unexpected binder, is
			// ignored.
			if (!bound || !(binder instanceof BluetoothLeService.LocalBinder)) {
				return;
			}
			service = ((BluetoothLeService.LocalBinder) binder).getService();
			// When no cup is stored, Keeper returns an empty address and connect does nothing.
			service.connect(Keeper.getBindDeviceMacAddress(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	public static synchronized VLBleServiceManager getInstance() {
		if (instance == null) {
			instance = new VLBleServiceManager();
		}
		return instance;
	}

	public void bindService(Application application, WaterCupGattAttributes attributes) {
		// Repeated calls while bound do nothing.
		if (!bound) {
			bound = application.bindService(new Intent(application, BluetoothLeService.class), connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void unBindService(Application application) {
		if (!bound) {
			return;
		}
		// Cleared before unbinding so a late onServiceConnected is ignored.
		bound = false;
		if (service != null) {
			// Closes the GATT link before unbinding, since the service would otherwise keep it
			// open.
			service.close();
			service = null;
		}
		application.unbindService(connection);
	}

	/** The bound service, or null while none is bound. */
	public BluetoothLeService getService() {
		return service;
	}
}
