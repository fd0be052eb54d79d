/*
 * Robolectric tests of ResidentService driven the way DMSDK drives it: each DMSDK call starts the
 * service with a command Intent, and deliver hands that Intent to the single service built in
 * setUp, so its state carries across commands. windows lists the views the service has added to
 * the shadow window manager, and nextActivity takes the next started activity and requires it to
 * be EntranceActivity. The tests cover the floating bar and ball per mode, the kept floating
 * position, the ongoing notification's buttons, and the desktop edge strip gated by the
 * desktopsideslip preference.
 */
package com.dm.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.sdk.DMSDK;
import com.dm.llbx.view.DesktopLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ResidentServiceTest {
	private Application app;
	private ResidentService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A fresh service per test; create does not run onStartCommand, so commands arrive only
		// through deliver.
		service = Robolectric.buildService(ResidentService.class).create().get();
	}

	/** Hands the command DMSDK just sent to the running service, as the system would. */
	private void deliver() {
		// getNextStartedService removes the Intent it returns, so each deliver consumes one DMSDK
		// command.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
	}

	private List<View> windows() {
		// Shadow.extract gives the window manager's shadow, whose getViews lists the views added
		// and not yet removed.
		ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private Intent nextActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails at once if a tap started some other activity.
		assertEquals(EntranceActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void eachModeGivesItsForm() {
		// mode -> {bar shown, ball shown, ball turning}
		boolean[][] forms = { { true, false, false }, { false, true, true }, { true, true, true }, { false, true, false } };
		// Same order as forms: single shows only the bar, launcher only a turning ball, all both,
		// and single-launcher a ball that does not turn.
		int[] modes = { DMSDK.FL_MODE_SINGLE, DMSDK.FL_MODE_LAUNCHER, DMSDK.FL_MODE_ALL, DMSDK.FL_MODE_SINGLE_LAUNCHER };
		for (int i = 0; i < modes.length; i++) {
			DMSDK.setFlViewMode(app, modes[i]);
			DMSDK.startFLView(app);
			deliver();
			TextView bar = null;
			ImageView ball = null;
			// The bar is the TextView window and the ball the ImageView one; any other view is
			// ignored.
			for (View v : windows()) {
				if (v instanceof TextView) {
					bar = (TextView) v;
				} else if (v instanceof ImageView) {
					ball = (ImageView) v;
				}
			}
			assertEquals("mode " + modes[i], forms[i][0], bar != null);
			assertEquals("mode " + modes[i], forms[i][1], ball != null);
			if (bar != null) {
				assertEquals(app.getString(App.getIdByName(app, "string", "dm_findcenter_title")), bar.getText().toString());
				bar.performClick();
				assertEquals(EntranceActivityUtil.Fragment_FindCenter, nextActivity().getIntExtra(EntranceActivityUtil.FragmnetType, 0));
			}
			if (ball != null) {
				// A non-null animation on the ball counts as turning.
				assertEquals("mode " + modes[i], forms[i][2], ball.getAnimation() != null);
				ball.performClick();
				// Only that the ball opens EntranceActivity is checked, not which page.
				nextActivity();
			}
			// Closing after each mode lets the next mode start with no windows, as the size check
			// confirms.
			DMSDK.closeFLView(app);
			deliver();
			assertEquals(0, windows().size());
		}
	}

	@Test
	public void flViewPositionIsKept() {
		DMSDK.showFlView(app);
		deliver();
		// Left side at 50 puts the view at top-left gravity with y equal to half the display
		// height, as checked below.
		DMSDK.setFlViewPosition(app, true, 50);
		deliver();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
		int half = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 2;
		assertEquals(Gravity.TOP | Gravity.LEFT, lp.gravity);
		assertEquals(half, lp.y);
		DMSDK.closeFLView(app);
		deliver();
		// Reopening after close must give the same y, so the position outlives the window.
		DMSDK.showFlView(app);
		deliver();
		assertEquals(half, ((WindowManager.LayoutParams) windows().get(0).getLayoutParams()).y);
	}

	@Test
	public void residentNotificationSearchCleanClose() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		DMSDK.startMNTView(app);
		deliver();
		Notification n = shadowOf(nm).getNotification(ResidentService.NOTIFY_ID_MNV);
		assertNotNull(n);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The RemoteViews are inflated into a real view so their click actions can be fired; each
		// fires a PendingIntent whose result the test reads back.
		View v = n.contentView.apply(app, null);
		v.findViewById(App.getIdByName(app, "id", "dm_mnfv_lin_search")).performClick();
		// The search button opens the base web page with a fixed url and the title 搜索.
		Intent search = nextActivity();
		assertEquals(EntranceActivityUtil.Fragment_BaseWebView, search.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		assertEquals("http://m.baidu.com/?from=YOUR_FROM_ID", search.getStringExtra("url"));
		assertEquals("搜索", search.getStringExtra("title"));
		v.findViewById(App.getIdByName(app, "id", "dm_mnfv_lin_clean")).performClick();
		// The clean button goes through the service, so its command is delivered before any toast
		// exists.
		deliver();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		v.findViewById(App.getIdByName(app, "id", "dm_mnfv_lin_close")).performClick();
		// Close also goes through the service and cancels the notification.
		deliver();
		assertNull(shadowOf(nm).getNotification(ResidentService.NOTIFY_ID_MNV));
		// Started once more and closed through DMSDK, nothing remains in the notification manager.
		DMSDK.startMNTView(app);
		deliver();
		DMSDK.closeMNTView(app);
		deliver();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void onlyDesktopSideSlipOneOpensStrip() {
		// For 0 and 2 the sent command carries the same command_xfc value, and it is never
		// delivered, so no window appears.
		for (int value : new int[] { 0, 2 }) {
			SharedPreferencesUtil.putInt(app, "desktopsideslip", value);
			DMSDK.startXFCView(app);
			assertEquals(360079908, shadowOf(app).getNextStartedService().getIntExtra("command_xfc", 0));
		}
		// Only the value 1 makes the delivered command add the strip as the single window.
		SharedPreferencesUtil.putInt(app, "desktopsideslip", 1);
		DMSDK.startXFCView(app);
		deliver();
		assertEquals(1, windows().size());
		View strip = windows().get(0);
		assertTrue(strip instanceof DesktopLayout);
		assertEquals(Gravity.LEFT | Gravity.TOP, ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);
		long now = SystemClock.uptimeMillis();
		// A touch-down near the left edge, at x 5 and y 100, opens the end view with type 3.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
		Intent side = nextActivity();
		assertEquals(EntranceActivityUtil.Fragment_EndView, side.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		assertEquals(3, side.getIntExtra("type", 0));
		DMSDK.closeXFCView(app);
		deliver();
		assertFalse(windows().contains(strip));
	}
}
