/*
 * Robolectric tests of the app, game and read centers, each opened as a page of EntranceActivity
 * whose list fills from the StandIn server's answer. setUp starts the server before each test,
 * open builds the activity for one page type, and names waits until the list adapter has rows,
 * then reads each row's name by building it through getView. The tests check which entries are
 * left out, what taps do per showform, that an empty answer shows a hint, and that with the server
 * stopped each center toasts a network error.
 */
package com.dm.llbx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.host.EntranceActivity;
import com.dm.llbx.StandIn;
import com.dm.llbx.common.App;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CenterAnswerTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test; start returns at once when the server is already running, and
		// the last test restarts it in its finally after stopping it.
		StandIn.start();
	}

	private EntranceActivity open(int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class);
		intent.putExtra(EntranceActivityUtil.FragmnetType, page);
		return Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
	}

	private View view(View parent, String id) {
		// Ids are resolved by name against the parent's context.
		return parent.findViewById(App.getIdByName(parent.getContext(), "id", id));
	}

	/** The names in a center's list once the stand-in's answer has filled it. */
	private List<String> names(int page, String listId, String nameId) throws Exception {
		// Each call opens a new activity, so names reads one freshly fetched list.
		ListView list = (ListView) view(open(page).getWindow().getDecorView(), listId);
		// The count is read once the first rows appear, so all rows have to be added in one update
		// for the list to be complete.
		StandIn.idleUntil(() -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds each row afresh; appending an empty string
			// turns the CharSequence into a String for the list comparison.
			names.add(((TextView) view(list.getAdapter().getView(i, null, list), nameId)).getText() + "");
		}
		return names;
	}

	/**
	 * Each expected list keeps the answer's order, with the entries that cannot show dropped.
	 */
	@Test
	public void centersListOnlyTheEntriesThatCanShow() throws Exception {
		// the stand-in's app center "bottom": 日历助手 (showform 1), 手电筒 (104), 无包名应用 (1 without
		// pkgname), 文件管理 (4), 未知类型 (99)
		assertEquals(Arrays.asList("日历助手", "手电筒", "文件管理"),
				names(EntranceActivityUtil.Fragment_AppCenter, "dm_appcenter_listview", "dm_applist_txt_name"));
		// the game center's: 王者赛车 (1), 萌宠大作战 (3), 本机已装 (installed), 无包名游戏 (104 without
		// pkgname), 京东秒杀 (JD without a link, and no JD link kept)
		assertEquals(Arrays.asList("王者赛车", "萌宠大作战"),
				names(EntranceActivityUtil.Fragment_GameCenter, "dm_appcenter_listview", "dm_applist_txt_name"));
		// the read center's: three books, and 下架图书 (showform 5)
		assertEquals(Arrays.asList("山海异闻录", "星辰之上", "都市奇缘"),
				names(EntranceActivityUtil.Fragment_ReadCenter, "dm_readcenter_listview", "dm_readlist_txt_name"));
	}

	@Test
	public void tapsOnGameCenterEntriesActByTheirShowform() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		View page = open(EntranceActivityUtil.Fragment_GameCenter).getWindow().getDecorView();
		ViewGroup strip = (ViewGroup) view(page, "dm_appcenter_hs_lin");
		ListView list = (ListView) view(page, "dm_appcenter_listview");
		// The game center has a horizontal strip above its list; the wait covers both and the
		// second strip item's name, which can be filled after the item is added.
		StandIn.idleUntil(() -> list.getAdapter().getCount() > 0 && strip.getChildCount() == 2
				&& ((TextView) view(strip.getChildAt(1), "dm_appcenter_hs_list_txt_name")).getText().length() > 0);
		// 天天酷跑 (showform 1) is downloaded, and opened once it is installed
		strip.getChildAt(0).performClick();
		// Before install, the tap hands a download_basic action to a service.
		assertEquals("download_basic", shadowOf(app).getNextStartedService().getAction());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.dm.demo.m2";
		// Installing the package into the shadow package manager is enough for the same tap to
		// launch it; the launched class is the package name plus .Main.
		shadowOf(app.getPackageManager()).installPackage(installed);
		strip.getChildAt(0).performClick();
		assertEquals("com.dm.demo.m2.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// 围棋大师 (6) opens in the SDK's web page, 萌宠大作战 (3) in the browser
		strip.getChildAt(1).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(EntranceActivityUtil.Fragment_BaseWebView, web.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		assertEquals("围棋大师", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/p/m3"));
		// Row 1 of the list is 萌宠大作战, per the order checked in the first test; it is built through
		// getView so its content view can be tapped.
		view(list.getAdapter().getView(1, null, list), "dm_applist_content").performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Showform 3 opens an ACTION_VIEW Intent whose data is the entry's link.
		assertTrue(browser.getDataString().endsWith("/p/m5"));
	}

	@Test
	public void anEmptyAnswerShowsTheHint() throws Exception {
		EntranceActivity activity = open(EntranceActivityUtil.Fragment_AppCenter);
		View hint = view(activity.getWindow().getDecorView(), "dm_appcenter_maind_tv_ts");
		ListView list = (ListView) view(activity.getWindow().getDecorView(), "dm_appcenter_listview");
		StandIn.idleUntil(() -> list.getAdapter().getCount() > 0);
		// The first answer filled the list, so the hint is not showing yet.
		assertNotEquals(View.VISIBLE, hint.getVisibility());
		Object page = activity.getSupportFragmentManager()
				.findFragmentById(App.getIdByName(activity, "id", "dm_entrance_framelayout"));
		// The fragment's private handler is reached through reflection to give it message 1 with
		// an empty JSON object as its answer.
		Field field = AppCenterFragment.class.getDeclaredField("handler");
		field.setAccessible(true);
		((Handler) field.get(page)).obtainMessage(1, "{}").sendToTarget();
		// The message is only handled once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void withTheStandInStoppedTheCentersSayNetworkError() throws Exception {
		// Stopping the server makes each center's request fail.
		StandIn.stop();
		try {
			int[] pages = { EntranceActivityUtil.Fragment_AppCenter, EntranceActivityUtil.Fragment_GameCenter,
					EntranceActivityUtil.Fragment_ReadCenter };
			for (int i = 0; i < pages.length; i++) {
				open(pages[i]);
				// The toast count is cumulative across the loop, so page i must bring it to i + 1:
				// for example the read center, third, expects 3, one toast per page.
				int shown = i + 1;
				StandIn.idleUntil(() -> ShadowToast.shownToastCount() >= shown);
				assertEquals("page " + pages[i], shown, ShadowToast.shownToastCount());
				assertEquals("page " + pages[i], "网络异常!", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			// Restarted even after a failure so later tests find it running.
			StandIn.start();
		}
	}
}
