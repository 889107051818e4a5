/*
 * Configures one device product: hides its light, power, anti-loss, drink-reminder and find-device
 * views and sets both way flags to 1.
 */
package com.zenbeza.hw.devicetype.pojo;

public class W002N extends BaseDeviceProduct {
	public W002N() {
		//	灯
		canShowLightView = INVISIBLE;
		//	电量
		canShowPowerView = INVISIBLE;
		//	是否显示防丢
		canShowKeptView = INVISIBLE;
		
		//	喝水提醒
		canShowRemindModule = INVISIBLE;
		//	寻找设备
		canShowFindDeviceView = INVISIBLE;
		
		updateFirewareWay = 1;
		bindDeviceWay = 1;
	}
}
