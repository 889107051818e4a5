/*
 * Serializable record of one planned drink for a user and device: a start time and an amount, with
 * an id that createId builds from user id and start time. Plans sort by start time, and
 * DrinkPlanProxy stores them and looks them up by user and by id.
 */
package com.zenbeza.watercup.database.entity;

import java.io.Serializable;

public class DrinkPlan implements  Serializable,Comparable<DrinkPlan>{
	

	public DrinkPlan() {
		
	}

	public DrinkPlan(String _id) {
		this._id = _id;
	}

	public DrinkPlan(String _id,String userId, String deviceId, int startTime, int drinkWaterCount) {
		super();
		this._id = _id;
		this.userId = userId;
		this.deviceId = deviceId;
		this.startTime = startTime;
		this.drinkWaterCount = drinkWaterCount;
	}

	/**
	 *id为String[userId+startTime] ，可以生成唯一标识
	 * drinkPlanId
	 */
	private String _id;
	/*
	 * 用户id
	 */
	private String userId;
	/*
	 * 设备id
	 */
	private String deviceId;
    /*
     * 开始时间
     */
	private int startTime;
	/*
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
	
	public int getDrinkWaterCount() {
		return drinkWaterCount;
	}
	public void setDrinkWaterCount(int drinkWaterCount) {
		this.drinkWaterCount = drinkWaterCount;
	}
	

	/**
	 * 作为id
	 * @param userId
	 * @param startTime
	 * @return
	 */
	public static String createId(String userId,int startTime) {
		// Plain string concatenation with no separator: user id "u1" and start time 480 give
		// "u1480".
		return userId+startTime;
	}
	

	/**
	 * Ascending by start time only, by subtraction: 600 against 480 gives 120, so the later plan
	 * sorts after the earlier one.
	 */
	@Override
	public int compareTo(DrinkPlan another) {
		return this.startTime-another.startTime;
	}
	@Override
	public String toString() {
		return "DrinkPlan [_id=" + _id + ", userId=" + userId + ", deviceId=" + deviceId
				+ ", startTime=" + startTime + ", drinkWaterCount="
				+ drinkWaterCount + "]";
	}
	
	

}
