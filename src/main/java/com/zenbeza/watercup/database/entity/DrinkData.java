/*
 * Serializable record of one drinking event: the user, the device, the start time, the date string
 * it is filed under and the amount. The proxies store and query these rows, and instances sort by
 * start time.
 */
package com.zenbeza.watercup.database.entity;

import java.io.Serializable;

/**
 * 喝水信息
 * 
 */
public class DrinkData implements  Serializable,Comparable<DrinkData>{
	/**
	 * Leaves every String field null and both ints 0 until the setters fill them.
	 */
	public DrinkData() {}

	public DrinkData(String _id) {
		this._id = _id;
	}

	public DrinkData(String _id,String userId, String deviceId, int startTime,
			String dateTime, int drinkWaterCount) {
		this._id = _id;
		this.userId = userId;
		this.deviceId = deviceId;
		this.startTime = startTime;
		this.dateTime = dateTime;
		this.drinkWaterCount = drinkWaterCount;
	}

	/**
	 * id
	 */
	private  String _id;
	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 设备id
	 */
	private String deviceId;
	/**
	 * 喝水的开始时间
	 */
	private int startTime;
	/**
	 * 记录时间，字符串
	 */
	private String dateTime;
	/**
	 * 喝水量
	 */
	private int drinkWaterCount;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getDrinkWaterCount() {
		return drinkWaterCount;
	}

	public void setDrinkWaterCount(int drinkWaterCount) {
		this.drinkWaterCount = drinkWaterCount;
	}

	/**
	 * Orders by start time alone, ascending: a record starting at 300 against one at 500 gives 300
	 * - 500 = -200, so it sorts first; equal start times give 0 even when other fields differ.
	 */
	@Override
	public int compareTo(DrinkData another) {
		return this.startTime - another.startTime;
	}

	@Override
	public String toString() {
		return "DrinkData [_id=" + _id + ", userId=" + userId + ", deviceId=" + deviceId
				+ ", startTime=" + startTime + ", dateTime=" + dateTime
				+ ", drinkWaterCount=" + drinkWaterCount + "]";
	}
	
}
