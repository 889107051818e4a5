/*
 * Task that sends one CORRECT command with a mode and a step and succeeds when the cup echoes that
 * step. Each instance handles one step, chosen by which constructor is used.
 */
package com.zenbeza.watercup.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;

/**
 * Calibrates the cup's zero point in two steps: the "start" step, then the zeroing step.
 */
public class BleCorrectParamsTask extends BleTask {
	public static final int STEP_START = 0;
	public static final int STEP_ZERO = 1;

	private final byte mode;
	private final int step;

	/**
	 * The String overload selects step 0, start.
	 */
	public BleCorrectParamsTask(Context context, BleCallBack callBack, byte mode, String start) {
		super(context, callBack, CupProtocol.CORRECT);
		this.mode = mode;
		this.step = STEP_START;
	}

	/**
	 * The boolean overload selects step 1, zero.
	 */
	public BleCorrectParamsTask(Context context, BleCallBack callBack, byte mode, boolean zero) {
		super(context, callBack, CupProtocol.CORRECT);
		this.mode = mode;
		this.step = STEP_ZERO;
	}

	@Override
	protected byte[] firstFrame() {
		// E.g. mode 2 on the start step gives the frame 0x05, 2, 0.
		return new byte[] { CupProtocol.CORRECT, mode, (byte) step };
	}

	@Override
	protected void onAnswer(byte[] answer) {
		// answer[1] must echo the step sent; any other or too short answer fails the task.
		if (answer.length > 1 && answer[1] == step) {
			finish(null);
		} else {
			fail();
		}
	}
}
