/*
 * Holds one drink-water entry: a time string, an integer amount and a float temperature.
 */
package com.zenbeza.healthy.business.http.pojo;

public class DrinkWaterRecord {
	public String time;
	public int amount;
	public float temp;

	public DrinkWaterRecord(String time, int amount, float temp) {
		super();
		this.time = time;
		this.amount = amount;
		this.temp = temp;
	}
}
