/*
 * Plain settings object for a device type, with public fields that callers read directly.
 */
package com.zenbeza.hw.devicetype.pojo;

/**
 * What a device type offers: which optional views show, and how it is updated and bound.
 */
public class BaseDeviceProduct {
	public static final int VISIBLE = 0;
	/**
	 * Flag values for the canShow fields; VISIBLE is 0, so every view shows unless set otherwise.
	 */
	public static final int INVISIBLE = 1;

	public int canShowLightView = VISIBLE;
	public int canShowPowerView = VISIBLE;
	public int canShowKeptView = VISIBLE;
	public int canShowRemindModule = VISIBLE;
	public int canShowFindDeviceView = VISIBLE;

	/**
	 * Both default to 0; no other values are defined here.
	 */
	public int updateFirewareWay;
	public int bindDeviceWay;
}
