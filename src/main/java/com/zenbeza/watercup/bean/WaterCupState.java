/*
 * Result of the cup state query, serializable so it can be passed in an intent or bundle.
 */
package com.zenbeza.watercup.bean;

import java.io.Serializable;

/**
 * The cup's state as last queried. last_drink_water_time is "yyyy-MM-dd HH:mm:ss", or null when
 * the cup has no record.
 */
public class WaterCupState implements Serializable {
	/**
	 * Fixed so that serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 3127589026154987342L;

	public int today_amount_of_count;
	/**
	 * Whole degrees, taken from a signed byte, so it ranges from -128 to 127.
	 */
	public float water_temperature;
	public String last_drink_water_time;
	/**
	 * True when the cup reports a nonzero needCheck byte.
	 */
	public boolean isNeeedCheck;

	@Override
	public String toString() {
		return "WaterCupState [today_amount_of_count=" + today_amount_of_count + ", water_temperature="
				+ water_temperature + ", last_drink_water_time=" + last_drink_water_time + ", isNeeedCheck="
				+ isNeeedCheck + "]";
	}
}
