/*
 * Checks that after DMSDK.init, with Just_JD turned on, a dialog holding a WebView on the stored
 * JD_URL appears ten seconds later and not before. Time runs on Robolectric's paused main looper,
 * so the test advances it in steps and waits on real time only for the settings answer to come
 * back from StandIn.
 */
package com.dm.llbx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dm.llbx.StandIn;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.sdk.DMSDK;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OtherSdkTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void jdPageShowsTenSecondsAfterInitWhenJustJdIsOn() throws Exception {
		StandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Restored in finally so later tests run with auto show on again.
		DMSDK.setAutoShow(activity, false);
		try {
			DMSDK.init(activity);
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			main.idle();
			// The settings' answer comes to the paused main looper after they are stored; the
			// stand-in's have Just_JD off, so it is turned on before the init handler reads it.
			for (int i = 0; i < 300 && main.isIdle(); i++) {
				Thread.sleep(50);
			}
			SDKStringCacheUtil.putString("Just_JD", "true", app);
			// Nine seconds of looper time is one short of the delay, so no dialog yet; the next
			// second reaches it.
			main.idleFor(Duration.ofSeconds(9));
			assertNull(ShadowDialog.getLatestDialog());
			main.idleFor(Duration.ofSeconds(1));
			main.idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The dialog's content view holds the WebView as its first child.
			WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(SDKStringCacheUtil.getString("JD_URL", "", app), shadowOf(web).getLastLoadedUrl());
			assertTrue(dialog.isShowing());
		} finally {
			DMSDK.setAutoShow(activity, true);
		}
	}
}
