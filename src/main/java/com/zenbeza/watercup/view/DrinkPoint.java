/*
 * Mutable float x/y pair; with no equals override, map keys match by identity.
 */
package com.zenbeza.watercup.view;

public class DrinkPoint {
	
	public float x;
	public float y;
	
	public DrinkPoint(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	public DrinkPoint(){}
}
