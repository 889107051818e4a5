/*
 * Task that asks for the records between two times and receives them one answer at a time. Each
 * answer is turned into a DrinkWaterData added to records, and progress is reported. The task
 * finishes with the whole list after the last index, or at once with an empty list when the cup
 * has none.
 */
package com.zenbeza.watercup.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.healthy.util.DateTimeUtil;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.bean.DrinkWaterData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fetches the cup's drink records between two times (all of them without a span), reporting the
 * percent done.
 */
public class BleSyncWaterCupDrinkDataTask extends BleTask {
	private final Date from;
	private final Date to;
	private final List<DrinkWaterData> records = new ArrayList<DrinkWaterData>();

	public BleSyncWaterCupDrinkDataTask(Context context, BleCallBack callBack) {
		// From the epoch to now, which asks for every record.
		this(context, callBack, new Date(0), new Date());
	}

	public BleSyncWaterCupDrinkDataTask(Context context, BleCallBack callBack, Date from, Date to) {
		super(context, callBack, CupProtocol.FETCH_RECORDS);
		this.from = from;
		this.to = to;
	}

	@Override
	protected byte[] firstFrame() {
		byte[] frame = new byte[9];
		frame[0] = CupProtocol.FETCH_RECORDS;
		// Milliseconds divided by 1000 give the seconds the protocol uses.
		CupProtocol.putInt(frame, 1, from.getTime() / 1000);
		CupProtocol.putInt(frame, 5, to.getTime() / 1000);
		return frame;
	}

	@Override
	protected void onAnswer(byte[] answer) {
		int total = CupProtocol.getShort(answer, 1);
		// total 0 means the cup holds no record in the span.
		if (total == 0) {
			finish(records);
			return;
		}
		Calendar time = Calendar.getInstance();
		// Converted to the device's local time zone before the minute of the day is taken.
		time.setTimeInMillis(CupProtocol.getInt(answer, 5) * 1000);
		DrinkWaterData data = new DrinkWaterData();
		// E.g. a drink at 14:05 local time gives 14 * 60 + 5 = 845.
		data.startTime = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
		data.dateTime = DateTimeUtil.getDateStringByDate(time.getTime());
		data.drinkWaterCount = CupProtocol.getShort(answer, 9);
		// Every record is tagged with the stored device id, not an id taken from the answer.
		data.deviceId = Keeper.getDeviceId(mContext);
		records.add(data);
		int index = CupProtocol.getShort(answer, 3);
		// Index is 0-based, so index 4 of total 10 reports (4 + 1) * 100 / 10 = 50.
		callBack.onProgress((index + 1) * 100 / total);
		// The list keeps growing across answers until the last index arrives.
		if (index + 1 >= total) {
			finish(records);
		}
	}

	public void stopSyncTask() {
		stop();
	}
}
