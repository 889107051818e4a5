/*
 * Android service that owns one GATT connection to the cup whose address it is given. connect
 * closes any earlier connection and opens a new one. The callback ignores reports from any gatt
 * but the current one, discovers the cup service once connected, turns on its notifications and
 * keeps the write characteristic. Each step is sent as a broadcast with one of the ACTION_
 * strings. write then sends command frames, and every notified answer is posted to the main thread
 * and given to all registered data listeners, which decide for themselves which answers are
 * theirs.
 */
package com.zenbeza.hw.bleservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenbeza.hw.bleservice.profile.WaterCupGattAttributes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the GATT connection to the bound cup: connects, discovers the cup's service, enables its
 * notifications, broadcasts each step, writes commands and hands the cup's answers to the
 * listening tasks on the main thread.
 */
public class BluetoothLeService extends Service {
	/**
	 * Actions of the plain broadcasts sent on connect, disconnect and successful discovery; the
	 * intents carry no extras.
	 */
	public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";

	/** Gets every answer the cup notifies. */
	public interface BleDataListener {
		void onData(byte[] data);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	/**
	 * Used to move GATT callbacks onto the main thread before listeners see them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Copy-on-write, so a listener may remove itself from inside onData while the list is being
	 * walked.
	 */
	private final List<BleDataListener> dataListeners = new CopyOnWriteArrayList<BleDataListener>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean connect(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// An empty address, which Keeper returns when no cup is stored, is refused without
		// touching the current connection.
		if (adapter == null || address == null || address.equals("")) {
			return false;
		}
		// Closing first detaches the old gatt, so its late callbacks fail the g != gatt checks
		// below.
		close();
		// With autoConnect false the platform tries a direct connection once rather than waiting
		// for the device to appear.
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		return gatt != null;
	}

	/** Drops the connection; what its gatt reports later is ignored. */
	public void close() {
		writeCharacteristic = null;
		if (gatt != null) {
			BluetoothGatt closing = gatt;
			// gatt is cleared before disconnecting, so any callback the closing gatt still
			// delivers no longer matches it.
			gatt = null;
			closing.disconnect();
			closing.close();
		}
	}

	/** True once the cup's service is found and commands can be written. */
	public boolean isReady() {
		return gatt != null && writeCharacteristic != null;
	}

	public boolean write(byte[] frame) {
		if (!isReady()) {
			return false;
		}
		writeCharacteristic.setValue(frame);
		// The result only says whether the write was started; the cup's answer arrives later
		// through onCharacteristicChanged.
		return gatt.writeCharacteristic(writeCharacteristic);
	}

	/** Each running task listens, and takes the answers to its own command. */
	public void addDataListener(BleDataListener listener) {
		dataListeners.add(listener);
	}

	public void removeDataListener(BleDataListener listener) {
		dataListeners.remove(listener);
	}

	private void broadcast(String action) {
		sendBroadcast(new Intent(action));
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Ignores callbacks from a gatt that has since been closed or replaced.
			if (g != gatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(ACTION_GATT_CONNECTED);
				// Discovery is started only after the link is up; it finishes in
				// onServicesDiscovered.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Clearing the characteristic makes isReady false until the next successful
				// discovery.
				writeCharacteristic = null;
				broadcast(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(WaterCupGattAttributes.SERVICE);
			// A stale gatt, a failed discovery or a device without the cup service leaves the
			// service not ready.
			if (g != gatt || status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			// Enables local delivery of NOTIFY changes to this callback.
			g.setCharacteristicNotification(service.getCharacteristic(WaterCupGattAttributes.NOTIFY), true);
			// Setting this is what makes isReady true.
			writeCharacteristic = service.getCharacteristic(WaterCupGattAttributes.WRITE);
			broadcast(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			final byte[] data = characteristic.getValue();
			if (data == null) {
				return;
			}
			// Listeners always run on the main thread, in the order they were added.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (BleDataListener listener : dataListeners) {
						listener.onData(data);
					}
				}
			});
		}
	};
}
