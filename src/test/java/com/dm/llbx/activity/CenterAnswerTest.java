package com.dm.llbx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.host.EntranceActivity;
import com.dm.llbx.StandIn;
import com.dm.llbx.common.App;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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
		StandIn.start();
	}

	private EntranceActivity open(int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class);
		intent.putExtra(EntranceActivityUtil.FragmnetType, page);
		return Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
	}

	private View view(View parent, String id) {
		return parent.findViewById(App.getIdByName(parent.getContext(), "id", id));
	}

	/** Lets the pool's answers reach the main thread until done holds (10 s at most). */
	private void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void entriesThatCanShowDropsAreNotShown() throws Exception {
		EntranceActivity activity = open(EntranceActivityUtil.Fragment_AppCenter);
		ListView list = (ListView) view(activity.getWindow().getDecorView(), "dm_appcenter_listview");
		await(() -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) view(list.getAdapter().getView(i, null, list), "dm_applist_txt_name")).getText() + "");
		}
		// the stand-in's "bottom": 日历助手 (showform 1), 手电筒 (104), 无包名应用 (1 without pkgname),
		// 文件管理 (4), 未知类型 (99)
		assertEquals(Arrays.asList("日历助手", "手电筒", "文件管理"), names);
	}

	@Test
	public void anEmptyAnswerShowsTheHint() throws Exception {
		EntranceActivity activity = open(EntranceActivityUtil.Fragment_AppCenter);
		View hint = view(activity.getWindow().getDecorView(), "dm_appcenter_maind_tv_ts");
		ListView list = (ListView) view(activity.getWindow().getDecorView(), "dm_appcenter_listview");
		await(() -> list.getAdapter().getCount() > 0);
		assertNotEquals(View.VISIBLE, hint.getVisibility());
		Object page = activity.getSupportFragmentManager()
				.findFragmentById(App.getIdByName(activity, "id", "dm_entrance_framelayout"));
		Field field = AppCenterFragment.class.getDeclaredField("handler");
		field.setAccessible(true);
		((Handler) field.get(page)).obtainMessage(1, "{}").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void withTheStandInStoppedTheCentersSayNetworkError() throws Exception {
		assumeTrue("only a stand-in this run started can be stopped", StandIn.stop());
		try {
			int[] pages = { EntranceActivityUtil.Fragment_AppCenter, EntranceActivityUtil.Fragment_GameCenter,
					EntranceActivityUtil.Fragment_ReadCenter };
			for (int i = 0; i < pages.length; i++) {
				open(pages[i]);
				int shown = i + 1;
				await(() -> ShadowToast.shownToastCount() >= shown);
				assertEquals("page " + pages[i], "网络异常!", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			StandIn.start();
		}
	}
}
