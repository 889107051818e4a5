/*
 * Lets the user pick a daily start time on hour and minute wheels and a drink amount on three
 * digit wheels (hundreds, tens, ones), then saves it as a drink plan. A new plan is stored and the
 * application is asked to schedule the next reminder. An edited plan has its old reminder
 * cancelled and its old record deleted, is re-keyed by its new start time, and is stored again.
 * The digit wheels share the drinkCount field; their change listeners keep it capped at 320 by
 * snapping the wheels back, and the step handlers in onClick move it by 10 and write it back to
 * the wheels.
 */
package com.zenbeza.watercup;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.view.widget.wheel.OnWheelChangedListener;
import com.zenbeza.healthy.view.widget.wheel.WheelView;
import com.zenbeza.healthy.view.widget.wheel.adapter.NumericWheelAdapter;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.database.entity.DrinkPlan;
import com.zenbeza.watercup.database.proxy.DrinkPlanProxy;
import com.zenbeza.watercup.view.BaseRemindDialog;

public class AddWaterPlanActivity extends BaseActivity  {
	private DrinkPlan drinkPlan;
	private WaterCupApplication waterCupApplication;
	private Button add_drink_count_btn,reduce_drink_count_btn;
	 protected WheelView hourWheel, minuteWheel, hundredWheel, tenWheel, oneWheel;
	/**
	 * Amount last computed from or written to the digit wheels, and the base that the step cases
	 * in onClick add to or subtract from.
	 */
	private int drinkCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_water_plan);
		waterCupApplication=(WaterCupApplication)getApplication();
		// A null plan means a new plan is being added; otherwise the passed plan is replaced by
		// one stored under the id of its new start time.
		drinkPlan = (DrinkPlan) getIntent().getSerializableExtra("DrinkPlan");
		// Order matters: initData sets items on wheels that initView looks up, so calling initData
		// first would reach null wheels.
		initView();
		initData();
	}
	@Override
	protected void initView() {
		super.initView();
		titleBar.setTitle(getString(R.string.add_drink_water_plan));
		titleBar.setRightVisisble(View.VISIBLE);
		titleBar.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read straight from the wheels, not from drinkCount, e.g. wheels 2, 5, 0 give
				// 250.
				int drinkWaterCount=(hundredWheel.getCurrentItem()*100)+(tenWheel.getCurrentItem())*10+(oneWheel.getCurrentItem());
				// A zero amount only shows a reminder dialog and returns, so nothing is saved and
				// the screen stays open.
				if (drinkWaterCount==0) {
					BaseRemindDialog baseRemindDialog=new BaseRemindDialog(mContext);
					baseRemindDialog.setLongBtnStyle();
					baseRemindDialog.setTitle(getString(R.string.remind));
					baseRemindDialog.setContent(getString(R.string.drink_remind_content));
					baseRemindDialog.show();
					return;
				}
				if (drinkPlan==null) {
					// Start time is stored as minutes after midnight, e.g. 07:30 gives 7*60+30 =
					// 450.
					int startTime=(hourWheel.getCurrentItem())*60+(minuteWheel.getCurrentItem());
					String deviceId=Keeper.getDeviceId(mContext);
					String planId=DrinkPlan.createId(HealthyAccountHolder.getUserId(mContext), startTime);
					drinkPlan=new DrinkPlan(planId, HealthyAccountHolder.getUserId(mContext), deviceId, startTime, drinkWaterCount);
					DrinkPlanProxy.addDrinkPlan(mContext, drinkPlan);
					Log.d("AddWaterPlan setNextRemind", "AddWaterPlan setNextRemind");
					waterCupApplication.setNextRemind();
				}else {
					//取消这个计划原有的提醒，再重新设置下一个提醒
					waterCupApplication.cancelRemind(drinkPlan);
					// Deletion runs before set_id below changes the id, so it is given the plan
					// still carrying its old id.
					DrinkPlanProxy.delDrinkPlan(mContext, drinkPlan);
					int startTime=(hourWheel.getCurrentItem())*60+(minuteWheel.getCurrentItem());
					drinkPlan.set_id(DrinkPlan.createId(HealthyAccountHolder.getUserId(mContext), startTime));
					drinkPlan.setStartTime(startTime);
					drinkPlan.setDrinkWaterCount(drinkWaterCount);
					DrinkPlanProxy.addDrinkPlan(mContext, drinkPlan);
					Log.d("EditWaterPlan setNextRemind", "AddWaterPlan setNextRemind");
					waterCupApplication.setNextRemind();
				}
				// Runs after both branches, once the plan is stored and the next reminder
				// requested.
				waterCupApplication.setDrinkPlan();
				finish();
			}
		});
		titleBar.setRightText(getString(R.string.save));
		
		hourWheel = (WheelView) findViewById(R.id.cs_hour_wheelview);
        minuteWheel = (WheelView) findViewById(R.id.cs_minute_wheelview);
        hundredWheel = (WheelView) findViewById(R.id.hundred_wheelview);
        tenWheel = (WheelView) findViewById(R.id.ten_wheelview);
        oneWheel = (WheelView) findViewById(R.id.one_wheelview);
		
        // Hours 0 to 23, shown with two digits; the wheel is cyclic, so scrolling past 23 wraps to
        // 00.
        NumericWheelAdapter hourNumbericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d", R.layout.wheel_view_item);
        hourWheel.setViewAdapter(hourNumbericWheelAdapter);
        hourWheel.setCyclic(true);
        
        NumericWheelAdapter minuterNumbericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d", R.layout.wheel_view_item);
        minuteWheel.setViewAdapter(minuterNumbericWheelAdapter);
        minuteWheel.setCyclic(true);
        
        //设置当前选择的wheel的size值
        int currentItemSize=getResources().getInteger(R.integer.remind_wheelview_current_item_textsize);
        hourWheel.setCurrentItemSize(currentItemSize);
        minuteWheel.setCurrentItemSize(currentItemSize);
        //设置wheel的背景图片
        hourWheel.setWheelBackground(R.drawable.transparent);
        minuteWheel.setWheelBackground( R.drawable.transparent);
        
        // New plans start at 00:00; initData overrides this for an edited plan.
        hourWheel.setCurrentItem(0);
        minuteWheel.setCurrentItem(0);
        
        // Hundreds go only up to 3, since the amount never exceeds 320.
        NumericWheelAdapter hundredWheelAdapter=new NumericWheelAdapter(this, 0, 3, "%01d",R.layout.drink_count_wheel_view_item);
        hundredWheel.setViewAdapter(hundredWheelAdapter);
        hundredWheel.setCyclic(true);
        hundredWheel.setCurrentItemSize(currentItemSize);
        hundredWheel.setWheelForeground(R.drawable.drink_count_square_bg);
        hundredWheel.setWheelBackground(R.drawable.transparent);
        hundredWheel.setCurrentItemColor(getResources().getColor(R.color.white));
        hundredWheel.setCurrentItem(0);
        
        NumericWheelAdapter tenNumbericWheelAdapter=new NumericWheelAdapter(this, 0, 9, "%01d",R.layout.drink_count_wheel_view_item);
        tenWheel.setViewAdapter(tenNumbericWheelAdapter);
        tenWheel.setCyclic(true);
        NumericWheelAdapter oneNumbericWheelAdapter=new NumericWheelAdapter(this, 0, 9, "%01d",R.layout.drink_count_wheel_view_item);
        oneWheel.setViewAdapter(oneNumbericWheelAdapter);
        oneWheel.setCyclic(true);
        
        tenWheel.setCurrentItemSize(currentItemSize);
        oneWheel.setCurrentItemSize(currentItemSize);
        tenWheel.setWheelForeground(R.drawable.drink_count_square_bg);
        oneWheel.setWheelForeground(R.drawable.drink_count_square_bg);
        
        
        
        tenWheel.setWheelBackground(R.drawable.transparent);
        oneWheel.setWheelBackground(R.drawable.transparent);
        
        tenWheel.setCurrentItemColor(getResources().getColor(R.color.white));
        oneWheel.setCurrentItemColor(getResources().getColor(R.color.white));
        
        tenWheel.setCurrentItem(0);
        oneWheel.setCurrentItem(0);
        
        
        //饮水量最多为320，超过时退回到320
        hundredWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recomputes the amount and clamps it, e.g. moving hundreds to 3 while tens shows
				// 5 gives 350, which snaps the wheels to 3, 2, 0.
				drinkCount=(hundredWheel.getCurrentItem()*100)+(tenWheel.getCurrentItem())*10+(oneWheel.getCurrentItem());
				setmaxValune();
			}
		});
        
        tenWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// With hundreds at 3, tens above 2 is forced back to 2, so 3, 7, x becomes 3, 2, x
				// before the amount is recomputed.
				if (hundredWheel.getCurrentItem()==3) {
					if (newValue > 2) {
						tenWheel.setCurrentItem(2);
					}
				}
				drinkCount=(hundredWheel.getCurrentItem()*100)+(tenWheel.getCurrentItem())*10+(oneWheel.getCurrentItem());
				setmaxValune();
			}
		});
        
        oneWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// With hundreds at 3 and tens at 2, any ones change is reset to 0, keeping the
				// value at 320.
				if (hundredWheel.getCurrentItem()==3) {
					if (tenWheel.getCurrentItem() == 2) {
						oneWheel.setCurrentItem(0);
					}
				}
				drinkCount=(hundredWheel.getCurrentItem()*100)+(tenWheel.getCurrentItem())*10+(oneWheel.getCurrentItem());
				setmaxValune();
			}
		});
	}

	/**
	 * Only lowers values: anything at or below 320 leaves the wheels untouched, and anything above
	 * sets them to 3, 2, 0.
	 */
	private void setmaxValune() {
		if (drinkCount>320) {
			hundredWheel.setCurrentItem(3);
			tenWheel.setCurrentItem(2);
			oneWheel.setCurrentItem(0);
		}
	}
	private void initData() {
		if (drinkPlan!=null) {
			// Splits the stored minutes back into wheel positions, e.g. 450 gives hour 7 and
			// minute 30.
			hourWheel.setCurrentItem(drinkPlan.getStartTime()/60);
			minuteWheel.setCurrentItem(drinkPlan.getStartTime()%60);
			drinkCount=drinkPlan.getDrinkWaterCount();
			
			// Digit split, e.g. 250 gives 2, 5, 0; the %1000 keeps only the hundreds digit for
			// amounts of 1000 or more.
			int hundred=(drinkCount%1000)/100;
			int ten=(drinkCount%100)/10;
			int one=(drinkCount%100)%10;
			
			hundredWheel.setCurrentItem(hundred);
			tenWheel.setCurrentItem(ten);
			oneWheel.setCurrentItem(one);
		}else {
			// A new plan defaults to 100; only the hundreds wheel is moved, because tens and ones
			// were already set to 0 in initView.
			drinkCount=100;
			hundredWheel.setCurrentItem(1);			
		}
	}
	/**
	 * Same digit split as initData, used to push a stepped drinkCount back onto the wheels.
	 */
	private void setWheelData(int drinkCount) {
		int hundred=(drinkCount % 1000) / 100;
		int ten=(drinkCount % 100) / 10;
		int one=(drinkCount % 100) % 10;

		hundredWheel.setCurrentItem(hundred);
		tenWheel.setCurrentItem(ten);
		oneWheel.setCurrentItem(one);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_drink_count_btn:
			// Steps up by 10 and clamps, e.g. 315 becomes 325 and then 320; at 320 nothing is
			// added.
			if (drinkCount<320) {
				drinkCount += 10;
			}
			if (drinkCount > 320) {
				drinkCount = 320;
			}
			
			setWheelData(drinkCount);
			break;
		case R.id.reduce_drink_count_btn:
			// Steps down by 10 and clamps, e.g. 5 becomes -5 and then 0; at 0 nothing is
			// subtracted.
			if (drinkCount > 0) {
				drinkCount -= 10;
			}
			if (drinkCount < 0) {
				drinkCount = 0;
			}
			
			setWheelData(drinkCount);
			break;
			
		}
	}
	
}
