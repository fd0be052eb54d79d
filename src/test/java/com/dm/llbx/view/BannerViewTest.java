/*
 * Builds one banner of each of the six DMSDK types in a plain activity and checks the names,
 * pictures and button text they get from StandIn's answer. printed is read before anything is
 * requested, so await only looks at lines this test caused.
 */
package com.dm.llbx.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.llbx.StandIn;
import com.dm.llbx.common.App;
import com.dm.llbx.sdk.DMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
	private Activity activity;

	private View find(View parent, String id) {
		return parent.findViewById(App.getIdByName(activity, "id", id));
	}

	private String name(View parent) {
		return ((TextView) find(parent, "dm_banner_bom_txt_name")).getText().toString();
	}

	@Test
	public void eachTypeShowsTheStandInsEntries() throws Exception {
		StandIn.start();
		int from = StandIn.printed();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] types = { DMSDK.BV_TYPE_BULE_VIEW, DMSDK.BV_TYPE_WHITE_VIEW, DMSDK.BV_TYPE_TWHP_VIEW,
				DMSDK.BV_TYPE_DOUBLE_VIEW, DMSDK.BV_TYPE_FULL_IMG_VIEW, DMSDK.BV_TYPE_ICON_VIEW };
		ViewGroup[] banners = new ViewGroup[types.length];
		for (int i = 0; i < types.length; i++) {
			// Every type gets the same flag and number; only the type string varies.
			banners[i] = (ViewGroup) DMSDK.getBannerView(activity, types[i], true, 10);
		}
		// the full image banner shows the entry's picture, the icon banner its icon
		StandIn.idleUntil(() -> find(banners[4], "dm_banner_bom_fullimg_con") != null
				&& ((ViewGroup) find(banners[4], "dm_banner_bom_fullimg_con")).getChildCount() == 1
				&& banners[5].getChildCount() == 1 && ((ImageView) banners[5].getChildAt(0)).getDrawable() != null);
		// The first three types each show 口袋记账 in the shared name view; the type string is the
		// assertion message.
		for (int i = 0; i < 3; i++) {
			assertEquals(types[i], "口袋记账", name(banners[i]));
		}
		assertEquals("下载", ((TextView) find(banners[2], "dm_twhp_banner_bom_txt_download")).getText().toString());
		// The double banner holds two entries, one per content slot.
		assertEquals("口袋记账", name(find(banners[3], "dm_double_banner_bom_cont_1")));
		assertEquals("天气通", name(find(banners[3], "dm_double_banner_bom_cont_2")));
		// The server must log a show record for page 103 naming both product ids, which the
		// banners report once they are shown.
		StandIn.await(from, "record 2 show", "pageId=103", "showProductId=1011#1012#");
	}
}
