/*
 * Plain record shared by the sync and plan tasks.
 */
package com.zenbeza.watercup.bean;

/**
 * One drink as the cup keeps it, or one slot of a plan: startTime in minutes of the day, dateTime
 * in the stored date format.
 */
public class DrinkWaterData {
	/**
	 * Minutes since midnight, e.g. 08:30 gives 8 * 60 + 30 = 510.
	 */
	public int startTime;
	public int drinkWaterCount;
	public String dateTime;
	public String deviceId;

	@Override
	public String toString() {
		return "DrinkWaterData [startTime=" + startTime + ", drinkWaterCount=" + drinkWaterCount + ", dateTime="
				+ dateTime + ", deviceId=" + deviceId + "]";
	}
}
