/*
 * Robolectric tests that open EntranceActivity with an Intent whose FragmnetType extra picks the
 * page, then check what each page shows and where its taps lead. The page helper builds that
 * Intent, id resolves view ids by resource name through App.getIdByName, and idle drains the main
 * looper so posted fragment work and key handling finish before a test asserts. Tests whose pages
 * fill from a server answer start StandIn first and wait on its idleUntil. The tapped array is
 * shared with click callbacks registered on DMSDK, which store the Activity they receive so a test
 * can check which activity the SDK passed in.
 */
package com.dm.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dm.llbx.StandIn;
import com.dm.llbx.activity.AppCenterFragment;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.sdk.DMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One-slot holder that a lambda can write to, since a lambda cannot assign a local; DMSDK
	 * column callbacks store the Activity they are given here.
	 */
	private final Activity[] tapped = new Activity[1];

	/**
	 * Every page-opening Intent in this class goes through here; the int extra under
	 * EntranceActivityUtil.FragmnetType is what selects the fragment, as the title checks below
	 * show.
	 */
	private Intent page(int type) {
		return new Intent(app, EntranceActivity.class).putExtra(EntranceActivityUtil.FragmnetType, type);
	}

	/**
	 * Ids are looked up by resource name at run time rather than through generated R fields.
	 */
	private int id(String name) {
		return App.getIdByName(app, "id", name);
	}

	/**
	 * Runs every task already queued on the paused main looper; without it, work the activity
	 * posts, such as fragment commits after back, would not have happened yet when the test
	 * asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a back key-down straight to the activity, requires onKeyDown to report it handled,
	 * then idles so a popped back stack or a finish takes effect before the caller checks.
	 */
	private static void back(Activity activity) {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
	}

	@Test
	public void findCenterShowsColumnsFindItemsAndBlocksThatOpenTheCenters() throws Exception {
		// The find center fills its rows from the server's answer, so the server must be up before
		// the activity is created.
		StandIn.start();
		// ColumnInfos_Find is static and outlives a single test, so it is cleared to make the
		// added column the only custom one and keep it at index 0.
		DMSDK.ColumnInfos_Find.clear();
		DMSDK.addFindCenterColumn(app, App.getIdByName(app, "drawable", "dm_search"), "我的栏目", (v, a) -> tapped[0] = a);
		EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class,
				page(EntranceActivityUtil.Fragment_FindCenter)).setup().get();
		ViewGroup main = (ViewGroup) activity.findViewById(id("dm_findcenter_lin_main"));
		// Seven rows: the added column at index 0, two more rows at 1 and 2, then four shop rows
		// at indexes 3 to 6, which the loop below taps in order.
		StandIn.idleUntil(() -> main.getChildCount() == 7);
		View column = main.getChildAt(0);
		assertEquals("我的栏目", ((TextView) column.findViewById(id("dm_findcenter_item_tv_title"))).getText().toString());
		column.findViewById(id("dm_findcenter_item_lin_main")).performClick();
		// The callback received the hosting activity, not the application context.
		assertSame(activity, tapped[0]);
		assertEquals(View.VISIBLE, main.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, main.getChildAt(2).getVisibility());

		// Expected FragmnetType of the Intent started by the shop row at index 3 + i; for example
		// i = 1 taps row 4 and expects the app center.
		int[] opens = { EntranceActivityUtil.Fragment_GameCenter, EntranceActivityUtil.Fragment_AppCenter,
				EntranceActivityUtil.Fragment_ReadCenter, EntranceActivityUtil.Fragment_BaseWebView };
		Intent next = null;
		for (int i = 0; i < 4; i++) {
			main.getChildAt(3 + i).findViewById(id("dm_findcenter_lin_shop")).performClick();
			// getNextStartedActivity removes the Intent it returns, so each tap is checked against
			// its own start.
			next = shadowOf(app).getNextStartedActivity();
			assertEquals(opens[i], next.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		}
		// Only the last Intent, from row 6, is checked for a title: the base web page is given the
		// shop center title string.
		assertEquals(app.getString(App.getIdByName(app, "string", "dm_shopcenter_title")), next.getStringExtra("title"));
	}

	@Test
	public void eachPageTypeOpensItsOwnPage() {
		// Each row is {page type, title view id name, expected title}. The end view reuses the
		// find center title, the game center shares the app center's title view, and only the base
		// web page shows the title extra passed in.
		Object[][] pages = { { EntranceActivityUtil.Fragment_FindCenter, "dm_findcenter_tv_title", "发现中心" },
				{ EntranceActivityUtil.Fragment_EndView, "dm_endview_tv_title", "发现中心" },
				{ EntranceActivityUtil.Fragment_BaseWebView, "dm_base_webview_tv_title", "标题" },
				{ EntranceActivityUtil.Fragment_AppCenter, "dm_appcenter_tv_title", "应用中心" },
				{ EntranceActivityUtil.Fragment_GameCenter, "dm_appcenter_tv_title", "游戏中心" },
				{ EntranceActivityUtil.Fragment_ReadCenter, "dm_readcenter_tv_title", "阅读中心" } };
		for (Object[] p : pages) {
			// The title and url extras go on every Intent so the base web page has something to
			// show; the other pages' fixed titles above show they do not display the title extra.
			Intent intent = page((Integer) p[0]).putExtra("title", "标题").putExtra("url", "about:blank");
			EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
			// The page type goes into the message so a failure names its row.
			assertEquals("page " + p[0], p[2], ((TextView) activity.findViewById(id((String) p[1]))).getText().toString());
		}
	}

	@Test
	public void linkPageTypeOpensThatPageAndTheActivityClosesCleanly() {
		// A VIEW Intent with no FragmnetType extra, so the pageType query parameter alone has to
		// select the app center.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dm://x?pageType=AppCenter")).setClass(app,
				EntranceActivity.class);
		ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class, link).setup();
		assertTrue(controller.get().getSupportFragmentManager()
				.findFragmentById(id("dm_entrance_framelayout")) instanceof AppCenterFragment);
		// recreate restarts the activity as on a configuration change; the check after it shows
		// the app center is in the container again.
		controller.recreate();
		assertTrue(controller.get().getSupportFragmentManager()
				.findFragmentById(id("dm_entrance_framelayout")) instanceof AppCenterFragment);
		// Driving the rest of the lifecycle makes an exception in pause, stop or destroy fail the
		// test.
		controller.pause().stop().destroy();
	}

	@Test
	public void backStepsThroughThePagesThenCloses() {
		ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class,
				page(EntranceActivityUtil.Fragment_FindCenter)).setup();
		// Delivering a second page to the running activity adds it on top, so the back stack holds
		// one entry per page shown: two here.
		controller.newIntent(page(EntranceActivityUtil.Fragment_AppCenter));
		idle();
		EntranceActivity activity = controller.get();
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		// The first back pops the app center and leaves the find center showing.
		back(activity);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(activity.isFinishing());
		// With one entry left, back finishes the activity instead of emptying the stack.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webPageLoadsSharesAndGoesBackThroughItsHistoryFirst() {
		ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class,
				page(EntranceActivityUtil.Fragment_BaseWebView).putExtra("title", "网页").putExtra("url", "about:blank"))
				.setup();
		// Recreated before any check, so the title and url must survive the restart.
		controller.recreate();
		EntranceActivity activity = controller.get();
		assertEquals("网页", ((TextView) activity.findViewById(id("dm_base_webview_tv_title"))).getText().toString());
		WebView web = (WebView) activity.findViewById(id("dm_base_webview_webview"));
		// The shadow records the url passed to loadUrl without fetching it.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		activity.findViewById(id("dm_base_webview_img_share")).performClick();
		// The share tap starts a chooser; the shared Intent sits inside it under EXTRA_INTENT and
		// carries the page url as its text.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("about:blank", share.getStringExtra(Intent.EXTRA_TEXT));
		// a download that no installed app can take leaves the page as it is
		shadowOf(app).checkActivities(true);
		shadowOf(web).getDownloadListener().onDownloadStart("dm-none://x/app.apk", "", "", "", 0);
		// Two history entries make the WebView able to go back, so the first back steps its
		// history instead of closing the page.
		shadowOf(web).pushEntryToHistory("about:blank");
		shadowOf(web).pushEntryToHistory("about:blank#link");
		back(activity);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// After the one goBack the WebView is at its first entry, so this back closes the
		// activity.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noTitleEndViewShowsTheColumnSetForIt() {
		// Registers the end view's first column with a title, two texts and a tap callback;
		// STATE_Full_ColumnOne is static, so the test clears it at the end to keep the column out
		// of later tests.
		DMSDK.setFullViewColumnOne(app, App.getIdByName(app, "drawable", "dm_search"), "栏目", "上行", "下行",
				(v, a) -> tapped[0] = a);
		// This call only starts an activity; its Intent is taken from the shadow and used to build
		// the activity, so the test runs with the extras DMSDK chose.
		DMSDK.showNoTitleFullView(app);
		EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(id("dm_endview_lin_appone")).getVisibility());
		assertEquals("栏目", ((TextView) activity.findViewById(id("dm_endview_tv_appone_title"))).getText().toString());
		assertEquals("上行", ((TextView) activity.findViewById(id("dm_endview_tv_appone_con"))).getText().toString());
		// The third text is also the column's tap target.
		TextView go = (TextView) activity.findViewById(id("dm_endview_tv_appone_go"));
		assertEquals("下行", go.getText().toString());
		go.performClick();
		assertSame(activity, tapped[0]);
		DMSDK.STATE_Full_ColumnOne = false;
	}

	@Test
	public void fullViewShowsItsTextsTheEntriesOfEachShowTypeAndSpeedsUp() throws Exception {
		StandIn.start();
		// The end view's list comes from the server's answer, hence the start above.
		DMSDK.showFullView(app, App.getIdByName(app, "drawable", "dm_icon_endview_ok"), "清理完成", "已为您清理内存", true);
		EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("清理完成", ((TextView) activity.findViewById(id("dm_endview_tv_title"))).getText().toString());
		assertEquals("已为您清理内存", ((TextView) activity.findViewById(id("dm_endview_tv_con"))).getText().toString());
		// the stand-in's endview: one of an unknown showType, one of each showType 0 to 3, and one whose showform 99 can't show
		String[][] rows = { { "dm_endview_appview_tv_name", "清理大师" }, { "dm_endview_readview_tv_name", "山海异闻录" },
				{ "dm_endview_videoview_tv_name", "今天最好笑的视频" }, { "dm_endview_newsview_tv_name", "周末去哪儿玩" } };
		ViewGroup list = (ViewGroup) activity.findViewById(id("dm_endview_list"));
		// The last row's name is awaited along with the count because a row can be added before
		// its text is filled.
		StandIn.idleUntil(() -> list.getChildCount() == 4
				&& ((TextView) list.getChildAt(3).findViewById(id(rows[3][0]))).getText().length() > 0);
		for (int i = 0; i < 4; i++) {
			assertEquals(rows[i][1], ((TextView) list.getChildAt(i).findViewById(id(rows[i][0]))).getText().toString());
		}
		// The first column's go button on this page shows the fixed toast text checked next.
		activity.findViewById(id("dm_endview_tv_appone_go")).performClick();
		assertEquals("手机已经很流畅了", ShadowToast.getTextOfLatestToast());
	}
}
