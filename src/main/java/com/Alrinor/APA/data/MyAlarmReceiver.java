/*
 * Turns a received broadcast into a status-bar notification, unless notifications are turned off
 * in the default shared preferences; a missing flag counts as enabled. The notification id, title
 * and event time come from the intent extras ConstantData.INDEX, TITLE and NAME. A missing index
 * defaults to 0, so such alarms replace each other's notification. The notification cancels itself
 * when tapped and opens HomeActivity.
 */
package com.Alrinor.APA.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;

public class MyAlarmReceiver extends BroadcastReceiver {

	private String title;
	private String time;
	private int NOTIFICATION_ID_RECEIVED;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isNotificationEnabled = sharedPreferences.getBoolean(ConstantData.NOTIFICATION_ENABLE_FLAG, true);

		if (isNotificationEnabled) {
			NOTIFICATION_ID_RECEIVED = intent.getIntExtra(ConstantData.INDEX, 0); // notification id
			title = intent.getStringExtra(ConstantData.TITLE); // message title
			time = intent.getStringExtra(ConstantData.NAME); // event time

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The ticker text is the title followed by the Start_in string, and the expanded text
			// shows the time followed by that same string.
			CharSequence from = title + " " + context.getString(R.string.Start_in);
			Notification notification = new Notification(R.drawable.icon, from, System
					.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent notificationIntent = new Intent(context, HomeActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, title, time + " - " + context.getString(R.string.Start_in), pendingIntent);
			mNotificationManager.notify(NOTIFICATION_ID_RECEIVED, notification);
		}
	}
}
