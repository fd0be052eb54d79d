package com.dm.llbx.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.llbx.StandIn;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.SDKStringCacheUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestThreadTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<Object[]> got = new ArrayList<Object[]>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(new Object[] { msg.what, msg.obj });
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private Map<String, String> map() {
		return App.getUserBaseDeviceInfo(ctx);
	}

	/** Runs the thread on the pool; the message it sends to the main thread as {what, obj}. */
	private Object[] run(Runnable thread) throws Exception {
		ThreadPoolUtil.doThread(thread);
		for (int i = 0; i < 200 && got.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.remove(0);
	}

	private String ask(String requestType) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(App.getServerUrl()).openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(("requestType=" + requestType).getBytes("UTF-8"));
		return new String(con.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void eachThreadDeliversTheStandInsAnswerForItsType() throws Exception {
		Map<String, String> read = map();
		read.put("requestType", "applicationandgamepage");
		Object[][] jobs = { { "allinfo", new GeAllInfoThread(handler, map(), ctx) },
				{ "findmain", new GetFindMainInfoThread(handler, map(), ctx) },
				{ "appcenter", new GetAppCenterInfoThread(handler, map(), ctx) },
				{ "gamecenter", new GetGameCenterInfoThread(handler, map(), ctx) },
				{ "applicationandgamepage", new GetReadInfoThread(handler, read, ctx) },
				{ "endview", new GetEndViewInfoThread(handler, map(), ctx) },
				{ "banner", new GetBannerInfoThread(handler, map(), ctx) },
				{ "bombanner", new GetBomBannerInfoThread(handler, map(), ctx) },
				{ "appstart", new GetAppStartViewInfoThread(handler, map(), ctx) },
				{ "hintdialog", new GetHintDialogInfoThread(handler, map(), ctx) },
				{ "loadingdialog", new GetLoadingDialogInfoThread(handler, map(), ctx) } };
		for (Object[] job : jobs) {
			Object[] msg = run((Runnable) job[1]);
			String answer = ask((String) job[0]);
			assertNotEquals(job[0] + " has entries", "{}", answer);
			assertEquals(job[0] + "", 1, msg[0]);
			assertEquals(job[0] + "", answer, msg[1]);
		}
	}

	@Test
	public void allInfoKeepsTheAnswerAndItsSettings() throws Exception {
		String body = (String) run(new GeAllInfoThread(handler, map(), ctx))[1];
		JSONObject all = new JSONObject(body);
		assertEquals(body, SDKStringCacheUtil.getString("GeAllInfo", null, ctx));
		for (String key : new String[] { "Just_JD", "HintDialog_Mode", "APPSIZE_MAX", "WEI_XIN_PACKAGE_NAME",
				"END_VIEW_COLUMN_ONE_TITLE", "END_VIEW_COLUMN_ONE_CON", "JD_URL", "SHOP_URL" }) {
			assertEquals(key, all.getString(key), SDKStringCacheUtil.getString(key, null, ctx));
		}
		assertTrue(SDKStringCacheUtil.getString("SHOP_URL", "", ctx).startsWith(App.getServerUrl()));
		assertEquals(1, SharedPreferencesUtil.getInt(ctx, "desktopsideslip", 0));
		assertEquals(100, SharedPreferencesUtil.getInt(ctx, "triggerrate", 0));
	}

	@Test
	public void recordsReachTheStandIn() throws Exception {
		assumeTrue("the stand-in's output is read only when this run started it", StandIn.ours());
		String id = "t" + System.nanoTime();
		Map<String, String> start = map();
		start.put("mark", id);
		ThreadPoolUtil.doThread(new InitSdkThread(null, start));
		ADRecord.appOnClick(ctx, id, 7, ADRecord.PAGEID_APPCENTER);
		String begin = "", click = "";
		for (int i = 0; i < 100 && (begin.isEmpty() || click.isEmpty()); i++) {
			Thread.sleep(50);
			for (String line : StandIn.output().split("\n")) {
				if (line.startsWith("record 1 start") && line.contains("mark=" + id)) {
					begin = line;
				} else if (line.startsWith("record 3 click") && line.contains("showProductId=" + id)) {
					click = line;
				}
			}
		}
		assertNotEquals("start record", "", begin);
		assertTrue(click, click.contains("pageId=4") && click.contains("showAdId=7"));
	}
}
