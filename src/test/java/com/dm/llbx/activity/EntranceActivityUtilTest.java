package com.dm.llbx.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dm.host.EntranceActivity;
import com.dm.llbx.common.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityUtilTest {

	@Test
	public void eachPageTypeOpensItsPage() {
		Object[][] pages = { { EntranceActivityUtil.Fragment_FindCenter, "dm_findcenter_lin_main" },
				{ EntranceActivityUtil.Fragment_EndView, "dm_endview_list" },
				{ EntranceActivityUtil.Fragment_BaseWebView, "dm_base_webview_webview" },
				{ EntranceActivityUtil.Fragment_AppCenter, "dm_appcenter_listview" },
				{ EntranceActivityUtil.Fragment_GameCenter, "dm_appcenter_listview" },
				{ EntranceActivityUtil.Fragment_ReadCenter, "dm_readcenter_listview" } };
		for (Object[] page : pages) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class);
			intent.putExtra(EntranceActivityUtil.FragmnetType, (Integer) page[0]);
			intent.putExtra("title", "标题");
			intent.putExtra("url", "about:blank");
			EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
			assertNotNull("page " + page[0], activity.findViewById(App.getIdByName(activity, "id", (String) page[1])));
		}
	}
}
