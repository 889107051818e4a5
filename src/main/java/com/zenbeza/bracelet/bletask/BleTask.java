/*
 * Base of a request and answer exchange with the cup over BluetoothLeService. work registers the
 * task as a data listener, reports start and sends the subclass's first frame. Every send rearms
 * one answer timer on the main looper, and onData passes only matching answers to onAnswer.
 * onAnswer replies through send, finish or fail, and both of those end in stop, which unregisters
 * the listener.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenbeza.hw.bleservice.BluetoothLeService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;

/**
 * One exchange with the cup: writes a command frame and reads the answers whose first byte is the
 * command with its high bit set. A task fails when the cup is not connected or stays silent.
 */
public abstract class BleTask implements BluetoothLeService.BleDataListener {
	/**
	 * Milliseconds allowed for each answer; the timer restarts with every frame sent.
	 */
	public static final int ANSWER_TIMEOUT = 10000;

	protected final Context mContext;
	protected final BleCallBack callBack;
	private final byte command;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothLeService service;
	private boolean running;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			fail();
		}
	};

	protected BleTask(Context context, BleCallBack callBack, int command) {
		this.mContext = context;
		this.callBack = callBack;
		this.command = (byte) command;
	}

	public void work() {
		service = VLBleServiceManager.getInstance().getService();
		if (service == null || !service.isReady()) {
			callBack.onFailed();
			return;
		}
		running = true;
		service.addDataListener(this);
		callBack.onStart();
		send(firstFrame());
	}

	protected abstract byte[] firstFrame();

	/** Handles one answer: sends the next frame, reports progress, finishes or fails. */
	protected abstract void onAnswer(byte[] answer);

	@Override
	public void onData(byte[] data) {
		// The cast is needed because command | 0x80 is an int: for command 0x12 it is 146, which
		// never equals a byte, while the cast gives -110, the byte 0x92.
		if (running && data.length > 0 && data[0] == (byte) (command | 0x80)) {
			// The timer is cancelled before onAnswer, which may send and so rearm it.
			handler.removeCallbacks(timeout);
			onAnswer(data);
		}
	}

	protected void send(byte[] frame) {
		// Removing first keeps at most one timeout pending.
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, ANSWER_TIMEOUT);
		// A refused write fails the task at once instead of waiting for the timeout.
		if (!service.write(frame)) {
			fail();
		}
	}

	protected void finish(Object result) {
		stop();
		callBack.onSuccess(result);
	}

	protected void fail() {
		// The guard makes a timeout or second failure after finish or stop report nothing.
		if (running) {
			stop();
			callBack.onFailed();
		}
	}

	/** Ends the task without reporting. */
	public void stop() {
		running = false;
		handler.removeCallbacks(timeout);
		if (service != null) {
			service.removeDataListener(this);
		}
	}
}
