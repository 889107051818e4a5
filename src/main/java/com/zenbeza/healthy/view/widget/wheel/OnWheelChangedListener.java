/*
 * Callback through which a WheelView reports its previous and new current item index after each
 * change of the current item.
 */
package com.zenbeza.healthy.view.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
