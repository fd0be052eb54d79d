/*
 * Robolectric tests that start the demo MainActivity, tap its views and check where each tap
 * lands: a ResidentService intent with a given int extra, a started activity, a dialog, a popup, a
 * notification or launcher shortcut broadcasts. Tests that need server answers call
 * StandIn.start() first and pass their waits to StandIn.idleUntil and StandIn.await. start and
 * click share one rule: started services are drained after start, so a service intent that click
 * reads comes from its own tap.
 */
package com.dm.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.host.EntranceActivity;
import com.dm.host.ResidentService;
import com.dm.llbx.StandIn;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.sdk.DMSDK;
import com.dm.llbx.view.AppStartDialog;
import com.dm.llbx.view.BannerView;
import com.dm.llbx.view.BomBannerView;
import com.dm.llbx.view.HintDialog;
import com.dm.llbx.view.LoadingDialog;
import com.dm.llbx.view.ShortBannerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app = RuntimeEnvironment.getApplication();

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Empty loop: pops started services until none remain, so those started by the launch
		// don't reach a later click.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		return activity;
	}

	private Intent click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// A tap that starts a service returns that intent; otherwise the next started activity,
		// which may be null.
		return service != null ? service : shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void eachViewReachesItsJob() throws Exception {
		StandIn.start();
		MainActivity activity = start();
		// Waits until GeAllInfoThread has stored its body, so the views built from it have data.
		StandIn.idleUntil(() -> !SDKStringCacheUtil.getString("GeAllInfo", "", app).isEmpty());
		assertEquals(1001, SharedPreferencesUtil.getInt(app, "appID", 0));
		click(activity, R.id.radioButton3);
		assertEquals(DMSDK.FL_MODE_ALL, DMSDK.getFLViewMode(activity));
		// Each row holds a view id, an int extra key and the expected value; the loop checks that
		// the tap reached ResidentService with that value.
		Object[][] commands = { { R.id.openlanch, "command_fl", 360079652 }, { R.id.closelanch, "command_fl", 360079650 },
				{ R.id.startMNT, "command_mnv", 1 }, { R.id.closeMNT, "command_mnv", 2 },
				{ R.id.closeTooltip, "command_xfc", 360079908 } };
		for (Object[] command : commands) {
			Intent intent = click(activity, (Integer) command[0]);
			assertEquals(ResidentService.class.getName(), intent.getComponent().getClassName());
			assertEquals(command[2], intent.getIntExtra((String) command[1], 0));
		}
		Intent find = click(activity, R.id.showAppFindView);
		assertEquals(EntranceActivity.class.getName(), find.getComponent().getClassName());
		Intent full = click(activity, R.id.showFullView);
		assertEquals(EntranceActivityUtil.Fragment_EndView, full.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		Intent noTitle = click(activity, R.id.showNoTitleFullView);
		assertEquals(2, noTitle.getIntExtra("type", 0));
		// desktopsideslip is one of GeAllInfoThread's int keys; here it is written directly, just
		// before the regTooltip tap that is checked with it.
		SharedPreferencesUtil.putInt(app, "desktopsideslip", 1);
		assertEquals(360079905, click(activity, R.id.regTooltip).getIntExtra("command_xfc", 0));
		BannerView inLayout = (BannerView) activity.findViewById(R.id.bannerview);
		ViewGroup banners = (ViewGroup) inLayout.getParent();
		// Counted before the tap, so the banner the tap adds is the child at the old count.
		int count = banners.getChildCount();
		click(activity, R.id.showHengView);
		BannerView added = (BannerView) banners.getChildAt(count);
		StandIn.idleUntil(() -> added.getChildCount() > 0 && inLayout.getChildCount() > 0);
		for (BannerView banner : new BannerView[] { inLayout, added }) {
			assertEquals("口袋记账", ((TextView) banner.findViewById(App.getIdByName(app, "id", "dm_banner_bom_txt_name")))
					.getText().toString());
		}
		click(activity, R.id.showAppStartView);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppStartDialog);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		click(activity, R.id.startPNT);
		// PushNotifiView posts only after its icon download, hence the wait instead of a direct
		// check.
		StandIn.idleUntil(() -> shadowOf(nm).getNotification(ResidentService.NOTIFY_ID_PUSH) != null);
		click(activity, R.id.startThread);
		assertTrue(popupShows(ShortBannerView.class));
		click(activity, R.id.showBomBannerView);
		assertTrue(popupShows(BomBannerView.class));
		click(activity, R.id.showcloseDialog);
		assertTrue(ShadowDialog.getLatestDialog() instanceof HintDialog);
		click(activity, R.id.dm_main_text_find_center);
		assertNotNull(activity.findViewById(App.getIdByName(activity, "id", "dm_findcenter_lin_main")));
	}

	@Test
	public void loadingDialogShowsEachTextWhereItsNameSays() {
		MainActivity activity = start();
		click(activity, R.id.showLoadingView);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoadingDialog);
		// Each text is checked in the view its id names, so a text set on the wrong view fails.
		assertEquals("正在加载", text(dialog, "dm_loadingdialog_tv_big"));
		assertEquals("请稍候", text(dialog, "dm_loadingdialog_tv_small"));
		assertEquals("马上就好", text(dialog, "dm_loadingdialog_tv_con"));
	}

	@Test
	public void startDialogShowsAppIconAndClosesAfterTheSecondsGiven() throws Exception {
		MainActivity activity = start();
		DMSDK.showAppStartView(activity, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppStartDialog);
		ImageView local = dialog.findViewById(App.getIdByName(activity, "id", "dm_appstart_main_img_local"));
		assertEquals(activity.getApplicationInfo().icon, shadowOf(local.getDrawable()).getCreatedFromResId());
		// Real time passes rather than looper time, then idle runs what was posted meanwhile; 1500
		// ms leaves half a second over the 1 passed.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deskShortcutsComeAfterTheCountedInits() {
		// i = 0, 1 and 2 check before the 1st, 2nd and 3rd start, so three inits must give no
		// shortcut; i = 3 and 4 only start, and after the fifth start the three names must exist.
		for (int i = 0; i < 5; i++) {
			assertTrue(i > 2 || shortcuts().isEmpty());
			start();
		}
		assertEquals(Arrays.asList("发现中心", "游戏中心", "搜索"), shortcuts());
		// A sixth start must add none, which the size check would catch, since getBroadcastIntents
		// keeps every broadcast.
		start();
		assertEquals(3, shortcuts().size());
	}

	private List<String> shortcuts() {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT"
				.equals(i.getAction())).map(i -> i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)).collect(Collectors.toList());
	}

	@Test
	public void initReportsTheStartAndShowsShortAndBottomBannersAtTheirWaittime() throws Exception {
		StandIn.start();
		// Marks the printed count before the launch; await gets it together with the fragments the
		// start report must hold.
		int from = StandIn.printed();
		start();
		StandIn.await(from, "record 1 start", "appId=1001", "channelName=dm");
		StandIn.idleUntil(() -> !SDKStringCacheUtil.getString("GeAllInfo", "", app).isEmpty());
		// Looper time moves 5 s for the short banner, then 3 s more, 8 s in all, for the bottom
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(popupShows(ShortBannerView.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(popupShows(BomBannerView.class));
	}

	private boolean popupShows(Class<?> type) throws Exception {
		// Waits for the newest popup to be of the given type, then reports whether it is showing.
		StandIn.idleUntil(() -> type.isInstance(shadowOf(app).getLatestPopupWindow()));
		return shadowOf(app).getLatestPopupWindow().isShowing();
	}

	private String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(App.getIdByName(dialog.getContext(), "id", name))).getText().toString();
	}
}
