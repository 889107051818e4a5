/*
 * Hex helpers for digests; ServerUrl and StorageUtil both use toHex.
 */
package com.zenbeza.healthy.network.base;

import java.security.MessageDigest;

public class Encodes {

	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String MD5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff turns a negative byte into 0 to 255, so -1 becomes ff rather than ffffffff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
