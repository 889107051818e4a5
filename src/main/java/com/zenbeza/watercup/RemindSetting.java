/*
 * Lets the user turn sound and vibration reminders on or off and saves each change at once. Both
 * flags are kept in fields because every save writes the two together.
 */
package com.zenbeza.watercup;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zenbeza.healthy.account.HealthyAccountHolder;

public class RemindSetting extends BaseActivity {
	ToggleButton sound_ToggleButton,vibratition_ToggleButton;
	boolean soundOnOff,vibrationOnOff;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindsetting);
		initView();
	}
	@Override
	protected void initView() {
		super.initView();
		titleBar.setTitle(getString(R.string.remind_setting));
		sound_ToggleButton = (ToggleButton) findViewById(R.id.sound_remind_on_off);
		vibratition_ToggleButton = (ToggleButton) findViewById(R.id.vibration_remind_on_off);
		soundOnOff = HealthyAccountHolder.getSoundOnOff(mContext);
		vibrationOnOff = HealthyAccountHolder.getVibrationOnOff(mContext);
		// Set before the listeners are attached, so loading the stored values does not trigger a
		// save.
		sound_ToggleButton.setChecked(soundOnOff);
		vibratition_ToggleButton.setChecked(vibrationOnOff);
		sound_ToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				soundOnOff = isChecked;
				System.out.println("声音开关:" + soundOnOff);
				// Saves both flags at once, so vibrationOnOff must hold its current value, either
				// loaded in initView or changed by the other toggle. The print after it reads the
				// saved value back.
				HealthyAccountHolder.setRemindSetting(mContext, soundOnOff, vibrationOnOff);
				System.out.println("保存后声音开关:" + HealthyAccountHolder.getSoundOnOff(mContext));
			}
		});
		vibratition_ToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				vibrationOnOff = isChecked;
				System.out.println("震动开关:" + vibrationOnOff);
				HealthyAccountHolder.setRemindSetting(mContext, soundOnOff, vibrationOnOff);
				System.out.println("保存后震动开关:" + HealthyAccountHolder.getVibrationOnOff(mContext));
			}
		});
	}


}
