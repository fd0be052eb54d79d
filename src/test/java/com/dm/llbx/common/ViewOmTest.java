package com.dm.llbx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.dm.codelib.download.DownloadDB;
import com.dm.host.EntranceActivity;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.info.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewOmTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private AppInfo entry(String showform, String url) {
		AppInfo info = new AppInfo();
		info.setAppId("7");
		info.setAppName("示例");
		info.setAppDoType(showform);
		info.setAppPackageName("com.example.game");
		info.setAppDownloadUrl(url);
		return info;
	}

	private Intent tap(AppInfo info) {
		shadowOf(app).clearNextStartedActivities();
		ViewOm.processClick(app, info, 4, false);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void downloadEntryDownloadsThenInstallsThenOpens() {
		AppInfo info = entry("1", "http://127.0.0.1:1/app.apk");
		TextView button = new TextView(app);
		ViewOm.setTextView(app, button, info, 4);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		DownloadDB db = new DownloadDB(app);
		assertNotNull(db.getDownloadInfoForId("7", "com.example.game"));
		db.execSQL("update download_info set state = ? where gameid = ?", new Object[] { "1", "7" });
		db.close();
		ViewOm.setTextViewText(app, button, info);
		assertEquals("安装", button.getText().toString());

		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.game";
		shadowOf(app.getPackageManager()).installPackage(pkg);
		info.setAppLunchActivity("com.example.game.Main");
		ViewOm.setTextViewText(app, button, info);
		assertEquals("打开", button.getText().toString());
		assertEquals("com.example.game.Main", tap(info).getComponent().getClassName());
	}

	@Test
	public void otherShowformsOpenTheLink() {
		Intent browser = tap(entry("3", "http://example.com/a"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/a", browser.getDataString());

		Intent page = tap(entry("0", "http://example.com/b"));
		assertEquals(EntranceActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(EntranceActivityUtil.Fragment_BaseWebView, page.getIntExtra(EntranceActivityUtil.FragmnetType, 0));
		assertEquals("示例", page.getStringExtra("title"));
		assertEquals("http://example.com/b", page.getStringExtra("url"));
		TextView button = new TextView(app);
		ViewOm.setTextViewText(app, button, entry("0", "x"));
		assertEquals("查看", button.getText().toString());

		assertNull(tap(null));
	}
}
