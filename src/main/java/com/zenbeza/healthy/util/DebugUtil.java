/*
 * Thin logging wrappers: logv writes to Android's verbose log, println to standard out.
 */
package com.zenbeza.healthy.util;

import android.util.Log;

public class DebugUtil {
	public static void logv(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void println(String msg) {
		System.out.println(msg);
	}
}
