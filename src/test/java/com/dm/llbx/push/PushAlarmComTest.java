/*
 * Follows a daily push from alarm to page: DMSDK.init, with StandIn answering, schedules two daily
 * wake-up alarms; firing one's Intent at ResidentService posts the push notification; and sending
 * the notification's tap Intent to the same service opens the base web page. The shadows let the
 * test read scheduled alarms and posted notifications directly. The last step checks that
 * initAlarm leaves nothing scheduled.
 */
package com.dm.llbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dm.host.EntranceActivity;
import com.dm.host.ResidentService;
import com.dm.llbx.StandIn;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.sdk.DMSDK;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmComTest {
	private Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void alarmsSetByInitShowPushWhoseTapDoesTheAction() throws Exception {
		StandIn.start();
		// an alarm left from before is cancelled by init's reset
		PushAlarmCom.addAlarm(app, "07:00", 2);
		DMSDK.init(app);
		// The alarms are set only after the server answers, so the count is polled.
		StandIn.idleUntil(() -> alarms.getScheduledAlarms().size() == 2);
		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		for (ScheduledAlarm a : set) {
			assertEquals(AlarmManager.RTC_WAKEUP, a.type);
			assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
			// Each first trigger lies in the future and at most one day ahead, the next occurrence
			// of its time of day.
			long ahead = a.triggerAtTime - System.currentTimeMillis();
			assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
		}
		Intent fired = shadowOf(set.get(0).operation).getSavedIntent();
		// The saved Intent is what the alarm would deliver, so the service is built with it and
		// given one start command.
		ResidentService service = Robolectric.buildService(ResidentService.class, fired).create().startCommand(0, 1).get();
		StandIn.idleUntil(() -> shadowOf(nm).getNotification(ResidentService.NOTIFY_ID_PUSH) != null);
		Notification n = shadowOf(nm).getNotification(ResidentService.NOTIFY_ID_PUSH);
		assertEquals("每日精选", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今天的精选内容已更新，快来看看", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(n.getLargeIcon());
		// The tap's PendingIntent targets the same service, sent here with the next startId.
		service.onStartCommand(shadowOf(n.contentIntent).getSavedIntent(), 0, 2);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(EntranceActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(EntranceActivityUtil.Fragment_BaseWebView, page.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		assertTrue(page.getStringExtra("url").endsWith("/p/n1"));
		PushAlarmCom.initAlarm(app);
		// After initAlarm nothing stays scheduled.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
