/*
 * Stand-in for the smart water cup, a device that can not be had here. It plays the cup's side of
 * the app's Bluetooth protocol (com.zenbeza.watercup.bletask.CupProtocol) on Robolectric's
 * Bluetooth shadows: it advertises under a name, accepts the connection, offers the cup's service
 * and answers each command from its own state. Installing it also lets Robolectric hand the app's
 * Bluetooth service to the app when the app binds it, as Android would.
 */
package com.zenbeza.stubs.cup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.zenbeza.hw.bleservice.BluetoothLeService;
import com.zenbeza.hw.bleservice.profile.WaterCupGattAttributes;
import com.zenbeza.watercup.bletask.CupProtocol;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Installing it has to come before the app binds its service or starts a scan, because the
 * constructor enables the shadow adapter, registers the bound service and sets the connection
 * interceptor. A connection is accepted on the main looper, and the app's callback is wrapped so
 * that each write is answered through the notify characteristic in posted tasks. Tests therefore
 * idle the main looper to see the replies. The public fields are the cup's state, which tests set
 * beforehand and read afterwards.
 */
public class CupStandIn {
	public static final String ADDRESS = "0C:61:CF:00:12:34";
	public static final String NAME = "Quintic Cup";

	public String deviceId = "WC0012345";
	public int romVersion = 1;
	public long clock;
	public boolean inRange = true;
	public boolean needCheck;
	public int temperature = 40;
	/** The plan: start minute to amount. */
	public final Map<Integer, Integer> plan = new TreeMap<Integer, Integer>();
	/** Drink records: seconds since 1970 to amount. */
	public final TreeMap<Long, Integer> records = new TreeMap<Long, Integer>();
	public final List<Integer> commandsReceived = new ArrayList<Integer>();
	public int firmwareBytesReceived;

	private final BluetoothDevice device;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int correctStep = -1;
	private ByteArrayOutputStream firmware;
	private int firmwareSize;
	private BluetoothGatt gatt;

	private CupStandIn(Application application) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, BluetoothLeService.class), service.onBind(null));
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(final BluetoothGatt newGatt) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						accept(newGatt);
					}
				});
			}
		});
	}

	public static CupStandIn install(Application application) {
		return new CupStandIn(application);
	}

	/** Answers the scans that are running, as a cup in range does. */
	public void advertise() {
		if (!inRange) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			// Every scan gets a fixed signal strength of -50 and an empty scan record, whereas a
			// real advertising device reports a measured strength and its advertisement bytes.
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	public void addRecord(Calendar time, int amount) {
		records.put(time.getTimeInMillis() / 1000, amount);
	}

	private void accept(final BluetoothGatt newGatt) {
		if (!inRange) {
			return;
		}
		gatt = newGatt;
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		final BluetoothGattCallback app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(WaterCupGattAttributes.SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WaterCupGattAttributes.WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(WaterCupGattAttributes.NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				app.onCharacteristicWrite(g, characteristic, status);
				for (final byte[] answer : answer(shadow.getLatestWrittenBytes())) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							notify.setValue(answer);
							app.onCharacteristicChanged(gatt, notify);
						}
					});
				}
			}
		});
		shadow.notifyConnection(ADDRESS);
	}

	/** The cup restarts: the connection drops. */
	private void reboot() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				shadowOf(gatt).notifyDisconnection(ADDRESS);
			}
		});
	}

	private List<byte[]> answer(byte[] frame) {
		List<byte[]> answers = new ArrayList<byte[]>();
		int command = frame[0];
		commandsReceived.add(command);
		byte code = (byte) (command | 0x80);
		switch (command) {
		case CupProtocol.SYNC_PARAMS: {
			clock = CupProtocol.getInt(frame, 1);
			byte[] id = deviceId.getBytes();
			byte[] answer = new byte[3 + id.length];
			answer[0] = code;
			CupProtocol.putShort(answer, 1, romVersion);
			System.arraycopy(id, 0, answer, 3, id.length);
			answers.add(answer);
			break;
		}
		case CupProtocol.SET_PLAN:
			plan.clear();
			for (int i = 0; i < frame[1]; i++) {
				plan.put(CupProtocol.getShort(frame, 2 + i * 4), CupProtocol.getShort(frame, 4 + i * 4));
			}
			answers.add(new byte[] { code });
			break;
		case CupProtocol.QUERY_STATE: {
			Calendar midnight = Calendar.getInstance();
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			int today = 0;
			for (Map.Entry<Long, Integer> record : records.tailMap(midnight.getTimeInMillis() / 1000).entrySet()) {
				today += record.getValue();
			}
			byte[] answer = new byte[9];
			answer[0] = code;
			CupProtocol.putShort(answer, 1, today);
			answer[3] = (byte) temperature;
			CupProtocol.putInt(answer, 4, records.isEmpty() ? 0 : records.lastKey());
			answer[8] = (byte) (needCheck ? 1 : 0);
			answers.add(answer);
			break;
		}
		case CupProtocol.FETCH_RECORDS: {
			Map<Long, Integer> wanted = records.subMap(CupProtocol.getInt(frame, 1), false, CupProtocol.getInt(frame, 5), true);
			if (wanted.isEmpty()) {
				answers.add(new byte[] { code, 0, 0 });
			}
			int index = 0;
			for (Map.Entry<Long, Integer> record : wanted.entrySet()) {
				byte[] answer = new byte[11];
				answer[0] = code;
				CupProtocol.putShort(answer, 1, wanted.size());
				CupProtocol.putShort(answer, 3, index++);
				CupProtocol.putInt(answer, 5, record.getKey());
				CupProtocol.putShort(answer, 9, record.getValue());
				answers.add(answer);
			}
			break;
		}
		case CupProtocol.CORRECT:
			if (frame[2] == 0) {
				correctStep = 0;
				answers.add(new byte[] { code, 0 });
			} else if (correctStep == 0) {
				correctStep = -1;
				needCheck = false;
				answers.add(new byte[] { code, 1 });
			} else {
				answers.add(new byte[] { code, -1 });
			}
			break;
		case CupProtocol.FIRMWARE:
			if (frame[1] == CupProtocol.FIRMWARE_BEGIN) {
				firmware = new ByteArrayOutputStream();
				firmwareSize = (int) CupProtocol.getInt(frame, 2);
				answers.add(new byte[] { code, frame[1], 1 });
			} else if (frame[1] == CupProtocol.FIRMWARE_DATA && firmware != null) {
				firmware.write(frame, 2, frame.length - 2);
				firmwareBytesReceived = firmware.size();
				answers.add(new byte[] { code, frame[1], 1 });
			} else if (frame[1] == CupProtocol.FIRMWARE_END && firmware != null && firmware.size() == firmwareSize) {
				byte[] image = firmware.toByteArray();
				romVersion = CupProtocol.getShort(image, 0);
				firmware = null;
				answers.add(new byte[] { code, frame[1], 1 });
				reboot();
			} else {
				answers.add(new byte[] { code, frame[1], 0 });
			}
			break;
		default:
			break;
		}
		return answers;
	}
}
