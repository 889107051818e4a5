/*
 * Firmware upload built on BleTask. work reads the whole image from filePath before the exchange
 * starts, and the first frame announces its length. Each acknowledged answer triggers the next
 * part until the image is sent, then an END frame goes out. The cup's END answer finishes the task
 * with a null result.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.healthy.util.FileUtil;
import com.zenbeza.watercup.bletask.CupProtocol;

import java.io.IOException;

/**
 * Sends a ROM image to the cup in parts, reporting the percent sent; when done the cup reboots
 * with the new version.
 */
public class BleUpdateFirmWareTask extends BleTask {
	private final String filePath;
	private byte[] image;
	private int sent;

	public BleUpdateFirmWareTask(Context context, BleCallBack callBack, String filePath) {
		super(context, callBack, CupProtocol.FIRMWARE);
		this.filePath = filePath;
	}

	@Override
	public void work() {
		try {
			image = FileUtil.getFileByte(filePath);
		} catch (IOException e) {
			callBack.onFailed();
			return;
		}
		super.work();
	}

	@Override
	protected byte[] firstFrame() {
		// Six bytes: command, begin code, then the image length written by putInt at offset 2.
		byte[] frame = new byte[6];
		frame[0] = CupProtocol.FIRMWARE;
		frame[1] = CupProtocol.FIRMWARE_BEGIN;
		CupProtocol.putInt(frame, 2, image.length);
		return frame;
	}

	@Override
	protected void onAnswer(byte[] answer) {
		// answer[2] is a status; a short answer or any status other than 1 fails the task.
		if (answer.length < 3 || answer[2] != 1) {
			fail();
			return;
		}
		if (answer[1] == CupProtocol.FIRMWARE_END) {
			finish(null);
			return;
		}
		if (answer[1] == CupProtocol.FIRMWARE_DATA) {
			// Percent of bytes sent before this answer, e.g. 5000 of 20000 gives 25; the integer
			// division rounds down.
			callBack.onProgress(sent * 100 / image.length);
		}
		if (sent < image.length) {
			// end is clamped to the image length, so the last part may be shorter than
			// FIRMWARE_PART_SIZE.
			int end = Math.min(sent + CupProtocol.FIRMWARE_PART_SIZE, image.length);
			byte[] frame = new byte[2 + end - sent];
			frame[0] = CupProtocol.FIRMWARE;
			frame[1] = CupProtocol.FIRMWARE_DATA;
			System.arraycopy(image, sent, frame, 2, end - sent);
			sent = end;
			send(frame);
		} else {
			send(new byte[] { CupProtocol.FIRMWARE, CupProtocol.FIRMWARE_END });
		}
	}
}
