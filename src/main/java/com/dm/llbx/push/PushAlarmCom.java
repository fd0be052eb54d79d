/*
 * Schedules and cancels daily repeating alarms that start ResidentService with the push flag.
 * Alarms differ only by request code, which is the index, so adding the same index again replaces
 * that alarm. PushAlarm_Set holds one more than the highest index added. initAlarm cancels every
 * index below the larger of that value and PushAlarm_Nums, then resets PushAlarm_Set to 0.
 */
package com.dm.llbx.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.host.ResidentService;

import java.util.Calendar;

/**
 * Daily push alarms; each reaches ResidentService with the push command, one request code per
 * index.
 */
public class PushAlarmCom {

	/**
	 * 取消之前设置的推送闹钟
	 */
	public static void initAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The indices set are kept in PushAlarm_Set; PushAlarm_Nums (the entry count DMSDK keeps)
		// bounds them as well.
		int count = Math.max(SharedPreferencesUtil.getInt(context, "PushAlarm_Set", 0),
				SharedPreferencesUtil.getInt(context, "PushAlarm_Nums", 0));
		for (int i = 0; i < count; i++) {
			// Cancel matches on request code and intent identity (not extras), so a newly built
			// PendingIntent finds the alarm set earlier.
			am.cancel(getPendingIntent(context, i));
		}
		SharedPreferencesUtil.putInt(context, "PushAlarm_Set", 0);
	}

	/**
	 * 每天time（HH:mm）重复的推送闹钟
	 */
	public static void addAlarm(Context context, String time, int index) {
		try {
			// Example: " 8:30 " gives hour 8 and minute 30; a string without a colon throws and is
			// only logged.
			String[] hm = time.trim().split(":");
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// A time already past today, or equal to now, moves to tomorrow so the first alarm
			// does not fire at once.
			if (c.getTimeInMillis() <= System.currentTimeMillis()) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					getPendingIntent(context, index));
			// Example: adding index 2 when the stored value is 1 raises it to 3; lower indices
			// leave it as it is.
			if (index + 1 > SharedPreferencesUtil.getInt(context, "PushAlarm_Set", 0)) {
				SharedPreferencesUtil.putInt(context, "PushAlarm_Set", index + 1);
			}
		} catch (Exception e) {
			LOG.v("PushAlarmCom addAlarm " + time + " e = " + e.toString());
		}
	}

	private static PendingIntent getPendingIntent(Context context, int index) {
		Intent intent = new Intent(context, ResidentService.class);
		intent.putExtra(ResidentService.COMMAND_PUSH, true);
		// The index as request code keeps each alarm's PendingIntent separate even though the
		// intents are identical.
		return PendingIntent.getService(context, index, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
