/*
 * Sets up the shared image loader and gives HealthyCommentSession the app context at start-up,
 * keeping the context in a static field for the reminder helpers. DrinkPlan start times are
 * minutes after midnight. setNextRemind picks the first plan still ahead today, and setRemindAlarm
 * registers a daily repeating broadcast to RemindReceiver for it. cancelRemind rebuilds the
 * matching PendingIntent to remove that alarm. setDrinkPlan sends all stored plans to the bound
 * cup over BLE. Every helper reads mContext, which exists only after onCreate.
 */
package com.zenbeza.watercup;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.healthy.business.http.session.HealthyCommentSession;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.watercup.bean.DrinkWaterData;
import com.zenbeza.watercup.bletask.BleSetDrinkPlanTask;
import com.zenbeza.watercup.database.entity.DrinkPlan;
import com.zenbeza.watercup.database.proxy.DrinkPlanProxy;
import com.zenbeza.watercup.receiver.RemindReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class WaterCupApplication extends Application {
	private static Context mContext;
	public static WaterCupApplication waterCupApplication;

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;
		initImageLoader(mContext); //初始化ImageLoader
		HealthyCommentSession.setmContext(mContext);
		waterCupApplication = this;
		Log.d("WaterCupApplication" , "WaterCupApplication setNextRemind");
	
	}
	
	public static void initImageLoader(Context context) {
		
        // Loader threads run below normal priority, and only one size per image is kept in memory.
        // Disk files get MD5 names, and the LIFO order serves the newest requests first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        ImageLoader.getInstance().init(config);
        
    }
	
	
    public static final int WATER_REMIND_ID = 1;
    //根据DrinkPlan 设置每天重复的提醒
    public void setRemindAlarm(DrinkPlan drinkPlan){
    	Log.i("do setRemindAlarm","setRemindAlarm");
        Calendar c = Calendar.getInstance();
        // For example, a start time of 570 gives hour 9 and minute 30, set on today's date with
        // zero seconds.
        int hour  = drinkPlan.getStartTime()/60;
        int minute = drinkPlan.getStartTime()%60;
        c.set(Calendar.HOUR_OF_DAY,  hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		Intent intent = new Intent(mContext, RemindReceiver.class);
		int drinkCount = drinkPlan.getDrinkWaterCount();
		HealthyAccountHolder.setRemindDrinkCount(mContext, drinkCount);
		Log.i("WaterCupApplication drinkcount",""+drinkCount);
		intent.setAction(RemindReceiver.DRINGK_WATER_REMIND_ACTION);
	    // The code differs for each minute of the day, so plans at different times get separate
	    // PendingIntents and alarms.
	    int requestcode =  createRemindRequesCode(hour,minute);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, requestcode, intent, 1);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),  AlarmManager.INTERVAL_DAY, pi);
    }
    
   // 设置下一次提醒
    public void  setNextRemind(){
    	// Only the first plan in sorted order whose start is later than the current minute is
    	// scheduled, and then the loop stops. A plan at exactly the current minute is skipped, and
    	// nothing is set once all of today's plans have passed. For example, at 14:05 (845), with
    	// plans ordered by time at 480, 840 and 900, the 900 plan is chosen.
    	List<DrinkPlan> drinkPlanList = DrinkPlanProxy.queryDrinkPlanByUserId(mContext);
        Collections.sort(drinkPlanList);
        for(DrinkPlan drinkPlan:drinkPlanList){
        	Log.d("drinkPlan",drinkPlan.toString());
        	int remindTime = drinkPlan.getStartTime();
        	Calendar calendar = Calendar.getInstance();
        	int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        	int nowMinute = calendar.get(Calendar.MINUTE);
        	int nowTime = nowHour*60+nowMinute;
        	if(remindTime>nowTime){
        		setRemindAlarm(drinkPlan);
        		break;
        	}
        }
    }
    
    /**
     * Seconds since midnight, for example 9:30 gives 34200.
     */
    public int createRemindRequesCode(int hour,int minute){
    	return hour*60*60+minute*60;
    }
    
    /**
     * Receiver, action and request code must match those used in setRemindAlarm for the
     * PendingIntent to refer to the same alarm.
     */
    public void cancelRemind(DrinkPlan drinkPlan){
    	int hour  = drinkPlan.getStartTime()/60;
        int minute = drinkPlan.getStartTime()%60;
		Intent intent = new Intent(mContext, RemindReceiver.class);
		intent.setAction(RemindReceiver.DRINGK_WATER_REMIND_ACTION);
	    int requestcode =  createRemindRequesCode(hour,minute);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, requestcode, intent, 1);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
    }
    
    /**
     * 判断当前程序是否在后台运行
     * @param context 
     * @return true 为在后台  否则  false
     */
    public static boolean isApplicationBroughtToBackground(final Context context) { 
        // Looks only at the top task. It returns true only when that task's top activity belongs
        // to another package, and false when the list is empty.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1); 
        if (!tasks.isEmpty()) { 
            ComponentName topActivity = tasks.get(0).topActivity; 
            if (!topActivity.getPackageName().equals(context.getPackageName())) { 
                return true; 
            } 
        } 
        return false; 
    }
    
    //把本地保存的提醒计划设置到 水杯上
    public void setDrinkPlan(){
        // Runs only when a cup's MAC address is stored. Each plan's start time and drink count are
        // copied into a DrinkWaterData, and the whole list is sent in one task.
        if(!Keeper.getBindDeviceMacAddress(mContext).equals("")){
        	     List<DrinkPlan> drinkPlanList  = DrinkPlanProxy.queryDrinkPlanByUserId(mContext);
        	     List<DrinkWaterData> bledrinkPlanList = new ArrayList<DrinkWaterData>();
        	     for(DrinkPlan drinkPlan:drinkPlanList){
        	    	     DrinkWaterData drinkWaterData = new DrinkWaterData();
        	    	     drinkWaterData.startTime = drinkPlan.getStartTime();
        	    	     drinkWaterData.drinkWaterCount =  drinkPlan.getDrinkWaterCount();
        	    	     bledrinkPlanList.add(drinkWaterData);
        	     }
        	     BleSetDrinkPlanTask bleSetDrinkPlanTask  = new BleSetDrinkPlanTask(mContext, new BleCallBack(new Handler()), bledrinkPlanList);
        	     bleSetDrinkPlanTask.work();      
     }
    }
	
}
