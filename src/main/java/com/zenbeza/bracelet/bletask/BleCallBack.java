/*
 * Turns a task's events into messages on the Handler it was given, so the screen handles them on
 * that Handler's thread. Each call obtains a message with the matching what code and sends it at
 * once.
 */
package com.zenbeza.bracelet.bletask;

import android.os.Handler;

/**
 * How a task reports to its screen's handler: 1000 started, 1001 failed, 1002 progress, 1003 done
 * (obj is the result).
 */
public class BleCallBack {
	public static final int START = 1000;
	public static final int FAILED = 1001;
	public static final int PROGRESS = 1002;
	public static final int SUCCESS = 1003;

	private final Handler handler;

	public BleCallBack(Handler handler) {
		this.handler = handler;
	}

	public void onStart() {
		// sendToTarget queues the message, so the handler sees events in the order they were sent.
		handler.obtainMessage(START).sendToTarget();
	}

	public void onFailed() {
		handler.obtainMessage(FAILED).sendToTarget();
	}

	public void onProgress(Object progress) {
		handler.obtainMessage(PROGRESS, progress).sendToTarget();
	}

	public void onSuccess(Object result) {
		handler.obtainMessage(SUCCESS, result).sendToTarget();
	}
}
