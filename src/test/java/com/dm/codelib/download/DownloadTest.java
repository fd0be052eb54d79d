/*
 * Robolectric tests of APK downloads against a local HttpServer that serves a fixed 40000-byte
 * payload at /app.apk, can start at a Range offset and can spoil leading answers. A tap goes
 * through ViewOm.processClick, and runService runs the DownLService intent that the tap started.
 * Results are read from the DownloadDB row state, the notification status text, the Range headers
 * seen, the file CRC and the installer intent.
 */
package com.dm.codelib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.codelib.utils.encryption.MD5Encoder;
import com.dm.host.DownLService;
import com.dm.host.EntranceActivity;
import com.dm.llbx.StandIn;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final String PKG = "com.test.app";
	private static final byte[] APK = new byte[40000];
	/**
	 * Each request's Range header, or "null" when it is absent.
	 */
	private static final List<String> ranges = new CopyOnWriteArrayList<String>();
	private static final AtomicInteger corrupt = new AtomicInteger();
	private static long CRC;
	private static String URL;
	private Application app;
	/**
	 * row(), apk() and status() look things up by these; the game center test swaps them for its
	 * own entry.
	 */
	private String gameid = "101", pkg = PKG, name = "TestApp";

	// serves /app.apk with Range requests; the first `corrupt` answers carry a flipped byte
	@BeforeClass
	public static void startServer() throws Exception {
		// Fixed seed, so the payload and its CRC are the same on every run.
		new Random(6).nextBytes(APK);
		CRC32 crc = new CRC32();
		crc.update(APK);
		CRC = crc.getValue();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Only the digits count: "bytes=15000-" becomes "15000".
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// Spoiled on a copy, so APK and CRC stay intact.
			byte[] body = APK.clone();
			// Counts down per answer: with corrupt at 2, answers 1 and 2 carry byte 100 plus one
			// and answer 3 is clean.
			if (corrupt.getAndDecrement() > 0) {
				body[100]++;
			}
			// For from 15000 this gives 206 with 25000 bytes; with no Range, 200 with all 40000.
			ex.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
			ex.getResponseBody().write(body, from, APK.length - from);
			ex.close();
		});
		server.start();
		URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The server state is static, so each test starts with no ranges and no spoiled answers.
		ranges.clear();
		corrupt.set(0);
	}

	@Test
	public void tapInTheGameCenterDownloadsReportsAndOpensInstaller() throws Exception {
		StandIn.start();
		int from = StandIn.printed();
		// the stand-in's game center lists 王者赛车 first, with a click and a download callback
		gameid = "1124";
		// row(), apk() and status() use these to find that entry's row, file and notification.
		pkg = "com.dm.demo.m4";
		name = "王者赛车";
		EntranceActivity page = Robolectric.buildActivity(EntranceActivity.class, new Intent(app, EntranceActivity.class)
				.putExtra(EntranceActivityUtil.FragmnetType, EntranceActivityUtil.Fragment_GameCenter)).setup().get();
		ListView list = (ListView) page.findViewById(App.getIdByName(app, "id", "dm_appcenter_listview"));
		StandIn.idleUntil(() -> list.getAdapter().getCount() > 0);
		StandIn.await(from, "record 2 show", "#1124#", "pageId=5");
		assertEquals("下载", button(list).getText().toString());
		button(list).performClick();
		StandIn.await(from, "record 3 click", "showProductId=1124", "pageId=5");
		StandIn.await(from, "callback /cb/ck1");
		// Right after the tap the row exists unfinished, before any service runs.
		assertEquals("0", row().getState());
		StandIn.idleUntil(() -> "等待下载".equals(status()));
		ServiceController<DownLService> service = runService();
		StandIn.idleUntil(() -> "1".equals(row().getState()));
		assertEquals("下载完成", status());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(app).equals(i.getAction())));
		assertInstaller();
		StandIn.await(from, "record 4 download", "showProductId=1124", "pageId=5");
		StandIn.await(from, "callback /cb/dl1");
		assertEquals("安装", button(list).getText().toString());
		StandIn.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		// Idle so that registered receivers handle the broadcast before the report is awaited.
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.await(from, "record 5 install", "showAdId=43", "showProductId=1124", "pageId=5");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.await(from, "record 6 uninstall", "showAdId=43", "showProductId=1124", "pageId=5");
	}

	private TextView button(ListView list) {
		// A fresh row view on each call, so its text reflects the adapter's current state.
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(App.getIdByName(app, "id", "dm_applist_txt_download"));
	}

	@Test
	public void failedDownloadEndsInFailure() throws Exception {
		// Opened and closed to get a port with no listener, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		tap("http://127.0.0.1:" + closed.getLocalPort() + "/app.apk");
		runService();
		StandIn.idleUntil(() -> "下载失败".equals(status()));
		assertEquals("0", row().getState());
	}

	@Test
	public void secondTapOnFinishedEntryOpensInstaller() throws Exception {
		tap(URL);
		download();
		// Drains the installer intent of the first download, so assertInstaller reads the one from
		// the second tap.
		shadowOf(app).getNextStartedActivity();
		tap(URL);
		assertInstaller();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void partialFileIsResumedWithRange() throws Exception {
		tap(URL);
		// The service intent is drained without running it; the row and file are then set up by
		// hand.
		shadowOf(app).getNextStartedService();
		DownloadDB db = new DownloadDB(app);
		// No WHERE clause, so every row is changed; the row from the tap above now says 15000 of
		// 40000 bytes are present.
		db.execSQL("update download_info set filetype = ?, downloadfilesize = ?, totalfilesize = ?",
				new Object[] { "apk", "15000", APK.length + "" });
		db.close();
		apk().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk());
		out.write(APK, 0, 15000);
		out.close();
		tap(URL);
		download();
		// The resume asked for byte 15000 onward, and the joined file has the full CRC.
		assertTrue(ranges.contains("bytes=15000-"));
		assertEquals(CRC, MD5Encoder.sysstatisCrcCalcFile(apk()));
	}

	@Test
	public void corruptFinishedFileIsDeletedAndDownloadedAgain() throws Exception {
		tap(URL);
		download();
		RandomAccessFile file = new RandomAccessFile(apk(), "rw");
		file.seek(100);
		// write(int) keeps the low 8 bits, so byte 100 becomes the payload's value plus one.
		file.write(APK[100] + 1);
		file.close();
		ranges.clear();
		tap(URL);
		download();
		// No Range at all: the spoiled file was fetched again from byte 0, not resumed.
		assertFalse(ranges.toString().contains("bytes"));
		assertEquals(CRC, MD5Encoder.sysstatisCrcCalcFile(apk()));
	}

	@Test
	public void crcMismatchAfterDownloadDeletesAndRestarts() throws Exception {
		corrupt.set(2);
		tap(URL);
		download();
		// No request carried a Range, so each retry started from byte 0, and the file kept is the
		// clean third answer.
		assertFalse(ranges.toString().contains("bytes"));
		assertEquals(CRC, MD5Encoder.sysstatisCrcCalcFile(apk()));
	}

	private void tap(String url) {
		ViewOm.processClick(app, entry(url), 4, true);
	}

	private AppInfo entry(String url) {
		AppInfo info = new AppInfo();
		info.setAppId("101");
		info.setAppName("TestApp");
		info.setAppPackageName(PKG);
		info.setAppDoType("1");
		info.setAppSize("1");
		info.setAppDownloadUrl(url);
		info.setCrc32(CRC);
		info.setAD_ID(7);
		return info;
	}

	// runs the service that the last tap started until the row is finished
	private void download() throws Exception {
		runService();
		StandIn.idleUntil(() -> "1".equals(row().getState()));
	}

	private ServiceController<DownLService> runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals("download_basic", intent.getAction());
		return Robolectric.buildService(DownLService.class, intent).create().startCommand(0, 1);
	}

	private DownloadInfo row() {
		DownloadDB db = new DownloadDB(app);
		DownloadInfo info = db.getDownloadInfoForId(gameid, pkg);
		db.close();
		return info;
	}

	private File apk() {
		// Joined with no separator, e.g. the filepath followed by "TestApp.com.test.app.apk".
		return new File(row().getFilepath() + name + "." + pkg + ".apk");
	}

	private String status() {
		// The notification id is gameid as an int: 101 or 1124 here.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(gameid));
		if (n == null) {
			return null;
		}
		// The RemoteViews are inflated into a throwaway FrameLayout to read the status text.
		View view = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(App.getIdByName(app, "id", "dm_downloadntview_networksd"))).getText().toString();
	}

	private void assertInstaller() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(apk().getPath(), intent.getData().getPath());
	}
}
