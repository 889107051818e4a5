/*
 * Task that sends the phone's current time and, from the one answer, stores the cup's ROM version
 * and device id in Keeper.
 */
package com.zenbeza.watercup.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.hw.bleservice.util.Keeper;

/**
 * Sets the cup's clock and stores its device id and ROM version in Keeper.
 */
public class BleSyncWaterCupParams extends BleTask {

	public BleSyncWaterCupParams(Context context, BleCallBack callBack) {
		super(context, callBack, CupProtocol.SYNC_PARAMS);
	}

	@Override
	protected byte[] firstFrame() {
		byte[] frame = new byte[5];
		frame[0] = CupProtocol.SYNC_PARAMS;
		// Current time in seconds since 1970, as the protocol expects.
		CupProtocol.putInt(frame, 1, System.currentTimeMillis() / 1000);
		return frame;
	}

	@Override
	protected void onAnswer(byte[] answer) {
		// At least the code, two version bytes and one id byte.
		if (answer.length < 4) {
			fail();
			return;
		}
		// Stored as a decimal string of the 16-bit value, e.g. bytes 0x01, 0x02 give "258".
		Keeper.setDeviceRomVersion(mContext, String.valueOf(CupProtocol.getShort(answer, 1)));
		// Every byte after the version is the id, decoded with the platform default charset.
		Keeper.setDeviceId(mContext, new String(answer, 3, answer.length - 3));
		finish(null);
	}
}
