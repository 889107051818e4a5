/*
 * Task that writes the whole drink plan in one SET_PLAN frame and succeeds on any answer.
 */
package com.zenbeza.watercup.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.watercup.bean.DrinkWaterData;

import java.util.List;

/**
 * Writes the drink plan into the cup.
 */
public class BleSetDrinkPlanTask extends BleTask {
	private final List<DrinkWaterData> plan;

	public BleSetDrinkPlanTask(Context context, BleCallBack callBack, List<DrinkWaterData> plan) {
		super(context, callBack, CupProtocol.SET_PLAN);
		this.plan = plan;
	}

	@Override
	protected byte[] firstFrame() {
		// Two header bytes and 4 bytes a slot, e.g. 3 slots give 14 bytes.
		byte[] frame = new byte[2 + plan.size() * 4];
		frame[0] = CupProtocol.SET_PLAN;
		// Only the low byte of the count is sent, so more than 255 slots would wrap.
		frame[1] = (byte) plan.size();
		for (int i = 0; i < plan.size(); i++) {
			// Slot i takes offsets 2 + 4i and 4 + 4i, e.g. startTime 510 is written as 0x01, 0xFE.
			CupProtocol.putShort(frame, 2 + i * 4, plan.get(i).startTime);
			CupProtocol.putShort(frame, 4 + i * 4, plan.get(i).drinkWaterCount);
		}
		return frame;
	}

	@Override
	protected void onAnswer(byte[] answer) {
		// The answer is not checked; any answer completes the task.
		finish(null);
	}
}
