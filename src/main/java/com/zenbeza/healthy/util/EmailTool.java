/*
 * Regex checks for sign-in and sign-up input; null fails both.
 */
package com.zenbeza.healthy.util;

import java.util.regex.Pattern;

public class EmailTool {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Only ASCII letters and digits, so any symbol or a 17th character fails.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/** 6 to 16 letters or digits, as str_input_passwd_remind says. */
	public static boolean isPassWord(String text) {
		return text != null && PASSWORD.matcher(text).matches();
	}
}
