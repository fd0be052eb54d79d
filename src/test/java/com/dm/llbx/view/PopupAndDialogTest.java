/*
 * Robolectric tests that drive DMSDK's short banner, bottom banner and hint dialog on a bare
 * Activity. Each test checks that the popup or dialog shows entry text, closes after a timeout or
 * a tap, and, when an entry is chosen, starts an activity for the web-view fragment with the
 * entry's link. Views are found by resource name through App.getIdByName.
 */
package com.dm.llbx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dm.host.listen.ChooseListener;
import com.dm.llbx.StandIn;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.sdk.DMSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupAndDialogTest {
	private Application app = RuntimeEnvironment.getApplication();

	private static String entry(String id, String name) {
		return "{\"appid\":\"" + id + "\",\"apkname\":\"" + name + "\",\"slogan\":\"" + name + "好玩\",\"showform\":\"0\","
				+ "\"adId\":" + id + ",\"apk\":\"http://example.com/" + id + "\"}";
	}

	private View find(PopupWindow popup, String name) {
		// Looks the id up by its resource name and searches only the popup's content view.
		return popup.getContentView().findViewById(App.getIdByName(app, "id", name));
	}

	/** The popup is on the activity's window when its window carries the decor view's token. */
	private void assertOnActivityWindow(PopupWindow popup, Activity activity) {
		assertTrue(popup.isShowing());
		// The root view of a shown popup carries WindowManager.LayoutParams. Matching its token
		// against the decor view's token ties the popup to this activity's window.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		assertNotNull(lp.token);
		assertSame(activity.getWindow().getDecorView().getWindowToken(), lp.token);
	}

	@Test
	public void shortBannerShowsEntriesAndGoesAway() {
		// The entries are cached under "GeAllInfo" before the banner is shown, so the banner has
		// three smallBar entries, ids 1 to 3.
		SDKStringCacheUtil.putString("GeAllInfo", "{\"smallBar\":[" + entry("1", "甲") + "," + entry("2", "乙") + ","
				+ entry("3", "丙") + "]}", app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DMSDK.showShortBanner(activity);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertOnActivityWindow(popup, activity);
		assertEquals("甲", ((TextView) find(popup, "dm_shortbanner_bom_txt_name_1_name")).getText().toString());
		assertEquals("乙好玩", ((TextView) find(popup, "dm_shortbanner_bom_txt_name_2_ms")).getText().toString());
		// Moves the main looper's clock on six seconds and runs the delayed tasks that fall due,
		// so a timed close has run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(popup.isShowing());
		// shown again, a tap on the second entry does its action
		DMSDK.showShortBanner(activity);
		// The tap goes through the earlier popup reference, so the test expects the second show to
		// reuse the same PopupWindow.
		find(popup, "dm_shortbanner_bom_content_2").performClick();
		assertFalse(popup.isShowing());
		Intent page = shadowOf(app).getNextStartedActivity();
		// The extra defaults to 0 when absent, so a missing fragment type fails this check.
		assertEquals(EntranceActivityUtil.Fragment_BaseWebView, page.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		assertEquals("http://example.com/2", page.getStringExtra("url"));
	}

	@Test
	public void bomBannerShowsOnActivityWindowAndGoesAway() throws Exception {
		StandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DMSDK.showBomBanner(activity);
		// The bottom banner appears only after later work, so the test polls until a popup exists.
		StandIn.idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertOnActivityWindow(popup, activity);
		assertEquals("天天酷跑", ((TextView) find(popup, "dm_banner_bom_txt_name")).getText().toString());
		// BomBannerView closes itself from a Timer thread after five seconds
		Thread.sleep(5500);
		// Runs whatever the timer posted to the main looper, which is where the popup's dismissal
		// is expected to happen.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
	}

	@Test
	public void hintDialogTellsTheChoiceAndOkWithTheBoxTickedOpensTheEntry() throws Exception {
		StandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> chosen = new ArrayList<String>();
		ChooseListener listener = new ChooseListener() {
			@Override
			public void ok() {
				chosen.add("ok");
			}

			@Override
			public void cancel() {
				chosen.add("cancel");
			}
		};
		// There are three rounds: cancel with the box clear, ok with the box clear, and ok with
		// the box ticked (setChecked(i == 2)). Only the last round should start a page.
		String[] taps = { "dm_closedialog_tv_cancel", "dm_closedialog_tv_ok", "dm_closedialog_tv_ok" };
		for (int i = 0; i < taps.length; i++) {
			DMSDK.showHintDialog(activity, "确定要退出吗？", listener, true);
			Dialog dialog = ShadowDialog.getLatestDialog();
			View choice = dialog.findViewById(App.getIdByName(app, "id", "dm_closedialog_lin_choice"));
			// The entry text is read only after the choice row becomes visible.
			StandIn.idleUntil(() -> choice.getVisibility() == View.VISIBLE);
			// the stand-in's entry: 京东购物, whose link is the JD page
			assertEquals("京东购物", ((TextView) dialog.findViewById(App.getIdByName(app, "id",
					"dm_closedialog_lay_jd_right_up_text"))).getText().toString());
			((CheckBox) dialog.findViewById(App.getIdByName(app, "id", "dm_closedialog_checkbox"))).setChecked(i == 2);
			dialog.findViewById(App.getIdByName(app, "id", taps[i])).performClick();
			assertFalse(dialog.isShowing());
			Intent page = shadowOf(app).getNextStartedActivity();
			// Tapping cancel, or tapping ok without the tick, must start no activity.
			if (i < 2) {
				assertNull(page);
			} else {
				assertEquals(EntranceActivityUtil.Fragment_BaseWebView, page.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
				assertTrue(page.getStringExtra("url").endsWith("/jd"));
			}
		}
		// Each tap calls the listener exactly once and in order, so the three rounds give cancel,
		// ok, ok.
		assertEquals(Arrays.asList("cancel", "ok", "ok"), chosen);
	}
}
