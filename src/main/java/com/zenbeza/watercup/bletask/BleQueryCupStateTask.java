/*
 * Task that sends QUERY_STATE and parses the single answer into a WaterCupState passed to finish.
 */
package com.zenbeza.watercup.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.watercup.bean.WaterCupState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads today's amount, the water temperature, the last drink and whether the cup needs
 * calibrating.
 */
public class BleQueryCupStateTask extends BleTask {

	public BleQueryCupStateTask(Context context, BleCallBack callBack) {
		super(context, callBack, CupProtocol.QUERY_STATE);
	}

	@Override
	protected byte[] firstFrame() {
		return new byte[] { CupProtocol.QUERY_STATE };
	}

	@Override
	protected void onAnswer(byte[] answer) {
		// 9 bytes: the code, then a 2-byte amount, a 1-byte temperature, a 4-byte time and a
		// 1-byte flag.
		if (answer.length < 9) {
			fail();
			return;
		}
		WaterCupState state = new WaterCupState();
		state.today_amount_of_count = CupProtocol.getShort(answer, 1);
		// The byte stays signed, so 0xFB reads as -5 degrees.
		state.water_temperature = answer[3];
		long lastDrink = CupProtocol.getInt(answer, 4);
		// 0 means the cup has no record, and the time stays null.
		if (lastDrink != 0) {
			// Seconds times 1000 gives milliseconds; the time is formatted in the device's default
			// time zone.
			state.last_drink_water_time = new SimpleDateFormat(DateTimeUtil.TIME_FORMAT, Locale.US)
					.format(new Date(lastDrink * 1000));
		}
		state.isNeeedCheck = answer[8] != 0;
		finish(state);
	}

	public void stopTask() {
		stop();
	}
}
