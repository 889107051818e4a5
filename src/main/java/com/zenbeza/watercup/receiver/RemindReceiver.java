/*
 * Handles a drink reminder broadcast: posts a notification with the reminder amount read from the
 * account settings, then asks the application to schedule the next reminder and broadcasts
 * TempGraphView.REFRESH_VIEW_ACTION so listening graphs can redraw. sendNotification builds the
 * notification with MainActivity as its tap target and picks sound, vibration or lights from the
 * user's two switches.
 */
package com.zenbeza.watercup.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.watercup.MainActivity;
import com.zenbeza.watercup.R;
import com.zenbeza.watercup.WaterCupApplication;
import com.zenbeza.watercup.view.TempGraphView;

public class RemindReceiver extends BroadcastReceiver {

	public static final String DRINGK_WATER_REMIND_ACTION = "dringk_water_remind_action";

	/**
	 * Set at the start of each onReceive and read by sendNotification, so sendNotification only
	 * works after that assignment.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		mContext = context;

		String title = mContext.getString(R.string.app_name);
		int drinkWaterCount = HealthyAccountHolder
				.getRemindDrinkCount(WaterCupApplication.waterCupApplication);
		Log.i("RemindReceiver drinkWaterCount", "" + drinkWaterCount);
		String content = String.format(
				mContext.getString(R.string.drink_water_remind_tip),
				drinkWaterCount);
		// Notification id 0 is used for every reminder, so a new reminder replaces one still shown
		// instead of adding another.
		sendNotification(R.drawable.ic_launcher, 0, title, content);
		Log.i("RemindReceiver setNextRemind", "RemindReceiver setNextRemind");
		// Runs even when building the notification failed, since sendNotification catches its own
		// exceptions, so the chain of reminders continues.
		WaterCupApplication.waterCupApplication.setNextRemind();
		Intent newIntent = new Intent(TempGraphView.REFRESH_VIEW_ACTION);
		context.sendBroadcast(newIntent);

	}

	private void sendNotification(int iconId, int notifyId,
			CharSequence title, CharSequence content) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Built like the launcher's own intent, so a tap opens the app as tapping its icon would.
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(mContext, MainActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext);

		boolean soundOnOff = HealthyAccountHolder.getSoundOnOff(mContext);
		boolean vibrationOnOff = HealthyAccountHolder
				.getVibrationOnOff(mContext);

		Log.i("RemindReceiver", "soundOnOff:" + soundOnOff);
		Log.i("RemindReceiver", "vibrationOnOff:" + vibrationOnOff);

		try {
			Notification notification;

			builder.setSmallIcon(iconId).setAutoCancel(true)
					.setContentTitle(title).setContentText(content)
					.setContentIntent(contentIntent);

			notification = builder.build();

	
			// Both switches on gives sound and vibration; both off gives lights only; exactly one
			// on reaches the else branch, where only one of the two ifs can match.
			if (soundOnOff && vibrationOnOff) {
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			} else if (!soundOnOff && !vibrationOnOff) {
				notification.defaults = Notification.DEFAULT_LIGHTS;
			} else {
				if (vibrationOnOff) {
					notification.defaults = Notification.DEFAULT_VIBRATE;
				}
				if (soundOnOff) {
					notification.defaults = Notification.DEFAULT_SOUND;
				}
			}

			manager.notify(notifyId, notification);
		} catch (Exception e) {
			Log.d("uri", "uriString----e---:" + e.getMessage());
			e.printStackTrace();
		}
	}

}
