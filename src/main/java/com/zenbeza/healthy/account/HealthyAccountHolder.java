/*
 * Static getters and setters over one private SharedPreferences file: the login ids, saved
 * credentials, reminder switches, drink count, a just-updated flag, the last sync time and when
 * the firmware reminder was last shown. Every write uses commit, so it is on disk when the call
 * returns, and every read supplies a default for a missing key. logOut removes only the ids;
 * credentials and settings stay.
 */
package com.zenbeza.healthy.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbeza.healthy.business.http.pojo.LoginResponse;

/**
 * The signed-in account and the app's settings, kept in one preferences file.
 */
public class HealthyAccountHolder {
	/**
	 * Changing this file name makes every stored value unreadable.
	 */
	private static final String PREFS = "healthy_account";
	private static final String USER_ID = "uid";
	private static final String SESSION_ID = "session_id";
	private static final String USER_NAME = "user_name";
	private static final String PASSWORD = "password";
	private static final String SOUND = "sound_on_off";
	private static final String VIBRATION = "vibration_on_off";
	private static final String REMIND_DRINK_COUNT = "remind_drink_count";
	private static final String JUST_UPDATE = "just_update";
	private static final String LAST_SYNC_TIME = "last_sync_time";
	private static final String UPDATE_REMIND_TIME = "update_fireware_remind_time";

	/** The firmware reminder shows at most once in this many milliseconds. */
	public static final long UPDATE_REMIND_INTERVAL = 24L * 60 * 60 * 1000;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getUserId(Context context) {
		// Empty when nobody has signed in or after logOut.
		return prefs(context).getString(USER_ID, "");
	}

	public static String getSessionId(Context context) {
		return prefs(context).getString(SESSION_ID, "");
	}

	/**
	 * Only the two ids are kept here; the profile fields of the reply are not stored.
	 */
	public static void saveLoginResponse(Context context, LoginResponse response) {
		prefs(context).edit().putString(USER_ID, response.uid)
				.putString(SESSION_ID, response.sessionId).commit();
	}

	public static void saveUserNameAndPassWord(Context context, String userName, String password) {
		prefs(context).edit().putString(USER_NAME, userName).putString(PASSWORD, password).commit();
	}

	/** Ends the session: the ids of the signed-in account are forgotten. */
	public static void logOut(Context context) {
		prefs(context).edit().remove(USER_ID).remove(SESSION_ID).commit();
	}

	public static boolean getSoundOnOff(Context context) {
		// Sound and vibration both count as on until set.
		return prefs(context).getBoolean(SOUND, true);
	}

	public static boolean getVibrationOnOff(Context context) {
		return prefs(context).getBoolean(VIBRATION, true);
	}

	public static void setRemindSetting(Context context, boolean soundOnOff, boolean vibrationOnOff) {
		prefs(context).edit().putBoolean(SOUND, soundOnOff).putBoolean(VIBRATION, vibrationOnOff).commit();
	}

	public static void setRemindDrinkCount(Context context, int drinkCount) {
		prefs(context).edit().putInt(REMIND_DRINK_COUNT, drinkCount).commit();
	}

	public static int getRemindDrinkCount(Context context) {
		// Zero until a count is saved.
		return prefs(context).getInt(REMIND_DRINK_COUNT, 0);
	}

	public static void setJustUpdate(Context context, boolean justUpdate) {
		prefs(context).edit().putBoolean(JUST_UPDATE, justUpdate).commit();
	}

	public static boolean isJustUpdate(Context context) {
		// False until set.
		return prefs(context).getBoolean(JUST_UPDATE, false);
	}

	public static void setLastSyncTime(Context context, String time) {
		prefs(context).edit().putString(LAST_SYNC_TIME, time).commit();
	}

	public static String getLastSyncTime(Context context) {
		// Empty until the first sync; DateTimeUtil.getLastSyncDate reads an empty string as the
		// epoch.
		return prefs(context).getString(LAST_SYNC_TIME, "");
	}

	/**
	 * Takes milliseconds, compared against System.currentTimeMillis by
	 * isNeedShowUpdateFirewareDialog.
	 */
	public static void setUpdateFirewareRemidTime(Context context, long time) {
		prefs(context).edit().putLong(UPDATE_REMIND_TIME, time).commit();
	}

	public static boolean isNeedShowUpdateFirewareDialog(Context context) {
		// With no saved time the default 0 makes the gap huge, so it is true; a time saved one
		// hour ago gives 3,600,000, below 86,400,000, so false.
		return System.currentTimeMillis() - prefs(context).getLong(UPDATE_REMIND_TIME, 0) > UPDATE_REMIND_INTERVAL;
	}
}
