package com.dm.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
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
		while (shadowOf(app).getNextStartedService() != null) {
		}
		return activity;
	}

	private Intent click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		return service != null ? service : shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void eachViewReachesItsJob() {
		MainActivity activity = start();
		assertEquals(1001, SharedPreferencesUtil.getInt(app, "appID", 0));
		click(activity, R.id.radioButton3);
		assertEquals(DMSDK.FL_MODE_ALL, DMSDK.getFLViewMode(activity));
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
		SharedPreferencesUtil.putInt(app, "desktopsideslip", 1);
		assertEquals(360079905, click(activity, R.id.regTooltip).getIntExtra("command_xfc", 0));
		ViewGroup banners = (ViewGroup) activity.findViewById(R.id.bannerview).getParent();
		int count = banners.getChildCount();
		click(activity, R.id.showHengView);
		assertTrue(banners.getChildAt(count) instanceof BannerView);
		click(activity, R.id.showAppStartView);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppStartDialog);
		click(activity, R.id.startPNT);
		click(activity, R.id.startThread);
		click(activity, R.id.showBomBannerView);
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
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void initShowsShortAndBottomBannersAtTheirWaittime() throws Exception {
		StandIn.start();
		start();
		for (int i = 0; i < 100 && SDKStringCacheUtil.getString("GeAllInfo", "", app).isEmpty(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(popupShows(ShortBannerView.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(popupShows(BomBannerView.class));
	}

	private boolean popupShows(Class<?> type) throws Exception {
		for (int i = 0; i < 100 && !type.isInstance(shadowOf(app).getLatestPopupWindow()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return type.isInstance(shadowOf(app).getLatestPopupWindow()) && shadowOf(app).getLatestPopupWindow().isShowing();
	}

	private String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(App.getIdByName(dialog.getContext(), "id", name))).getText().toString();
	}
}
