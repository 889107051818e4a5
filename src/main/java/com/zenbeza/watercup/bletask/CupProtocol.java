/*
 * Command codes, firmware phase values and big-endian helpers for building and parsing cup frames.
 * The tasks write frames with putShort and putInt and read answers with getShort and getInt at the
 * offsets the protocol gives.
 */
package com.zenbeza.watercup.bletask;

/**
 * The cup's command frames. Each command is written as [code, payload]; the cup answers with
 * [code | 0x80, payload]. Numbers are big-endian; times are seconds since 1970.
 * <ul>
 * <li>SYNC_PARAMS [time(4)] sets the clock; answer [romVersion(2), deviceId (ASCII)].</li>
 * <li>SET_PLAN [count(1), {startMinute(2), amount(2)} * count]; answer [].</li>
 * <li>QUERY_STATE []; answer [todayAmount(2), temperature(1, signed), lastDrink(4, 0 = none),
 * needCheck(1)].</li>
 * <li>FETCH_RECORDS [from(4), to(4)]; one answer a record [total(2), index(2), time(4),
 * amount(2)], or [0, 0] when there is none.</li>
 * <li>CORRECT [mode(1), step(1): 0 start, 1 zero]; answer [step].</li>
 * <li>FIRMWARE [0, size(4)] begins, [1, data] sends a part, [2] ends and reboots the cup with
 * the image, whose first two bytes are its version; answer [phase, 1 accepted / 0 refused].</li>
 * </ul>
 */
public class CupProtocol {
	public static final int SYNC_PARAMS = 0x01;
	public static final int SET_PLAN = 0x02;
	public static final int QUERY_STATE = 0x03;
	public static final int FETCH_RECORDS = 0x04;
	public static final int CORRECT = 0x05;
	public static final int FIRMWARE = 0x06;

	public static final int FIRMWARE_BEGIN = 0;
	public static final int FIRMWARE_DATA = 1;
	public static final int FIRMWARE_END = 2;
	/**
	 * Payload bytes carried by one firmware data frame.
	 */
	public static final int FIRMWARE_PART_SIZE = 16;

	public static void putShort(byte[] frame, int offset, int value) {
		// Keeps only the low 16 bits, e.g. 510 gives 0x01, 0xFE.
		frame[offset] = (byte) (value >> 8);
		frame[offset + 1] = (byte) value;
	}

	public static void putInt(byte[] frame, int offset, long value) {
		for (int i = 0; i < 4; i++) {
			// Writes the low 32 bits, most significant first; the frame needs 4 bytes from offset.
			frame[offset + i] = (byte) (value >> (24 - 8 * i));
		}
	}

	public static int getShort(byte[] frame, int offset) {
		// Masking with 0xff stops sign extension, e.g. 0xFF, 0x10 give 65296, not a negative
		// number.
		return ((frame[offset] & 0xff) << 8) | (frame[offset + 1] & 0xff);
	}

	public static long getInt(byte[] frame, int offset) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			// Built in a long, so the result stays unsigned from 0 to 4294967295.
			value = (value << 8) | (frame[offset + i] & 0xff);
		}
		return value;
	}
}
