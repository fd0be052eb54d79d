/*
 * Background service that works through the download_info rows whose state is not "1". A worker
 * thread starts one download at a time through DownloadFileUtil and waits up to 60 seconds for its
 * outcome broadcast before taking the next row. Progress broadcasts arrive on the main thread and
 * update the row and the notification; a YES outcome marks the row finished, posts a
 * tap-to-install notification, broadcasts download-ok, records the download and opens the
 * installer. Starts with action download_basic request a pass, and the service stops itself once a
 * pass ends with no new request.
 */
package com.dm.host;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.dm.codelib.download.DownLServiceUtil;
import com.dm.codelib.download.DownloadDB;
import com.dm.codelib.download.DownloadFileUtil;
import com.dm.codelib.download.DownloadInfo;
import com.dm.codelib.download.DownloadNotifyView;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.MathUtil;
import com.dm.llbx.common.ADRecord;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the unfinished rows of download_info one at a time and follows their progress
 * broadcasts; stops when a pass finds nothing left to do.
 */
public class DownLService extends Service {
	/**
	 * Static, so the install receiver is registered once per application context even when the
	 * service is created again.
	 */
	private static Context installContext;
	/**
	 * Holds the gameid#packagename keys handed out in the current pass, so one pass does not retry
	 * a row whose failed download left its state unchanged.
	 */
	private final Set<String> tried = new HashSet<String>();
	// released when the YES/NO broadcast of the running download has been handled
	private final Semaphore outcome = new Semaphore(0);
	private Handler handler;
	private DownloadDB db;
	private DownloadNotifyView notifyView;
	/**
	 * running and again are read and written only on the main thread: in onStartCommand and in the
	 * runnable posted after each pass.
	 */
	private boolean running;
	private boolean again;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String info = intent.getStringExtra("info");
			if (info != null) {
				// split with limit -1 keeps trailing empty fields, so fixed positions such as 7
				// and 10 stay in place when later fields are blank.
				onInfo(info.split("#_#", -1));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		db = new DownloadDB(this);
		notifyView = new DownloadNotifyView(this);
		IntentFilter filter = new IntentFilter(DownloadFileUtil.getACTION_DOWNLOAD(this));
		// From Android 13, the not-exported flag is passed so this receiver only gets broadcasts
		// from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// installs and removals come after the service has stopped, so their receiver lives with the application
		if (installContext != getApplicationContext()) {
			installContext = getApplicationContext();
			IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			installFilter.addDataScheme("package");
			installContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The package name comes from the package: data Uri. Each finished row (state
					// "1") for that package is reported once, as an install or an uninstall
					// depending on the action.
					String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
					if (pkg != null) {
						// A helper opened and closed for each broadcast, because this receiver
						// outlives the service and its db, which onDestroy closes.
						DownloadDB installDB = new DownloadDB(context);
						for (DownloadInfo d : installDB.getDownloadInfos("packagename = ? and state = ?", new String[] { pkg, "1" })) {
							if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
								ADRecord.appInstall(context, d.getAdid(), d.getGameid(), d.getPageid());
							} else {
								ADRecord.appUninstall(context, d.getAdid(), d.getGameid(), d.getPageid());
							}
						}
						installDB.close();
					}
				}
			}, installFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only download_basic starts request a pass; any other start just lets an idle service
		// stop itself.
		if (intent != null && "download_basic".equals(intent.getAction())) {
			again = true;
		}
		if (!running) {
			downloadAll();
		}
		// START_NOT_STICKY: if the system kills the process, the service is not restarted with a
		// null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		db.close();
		super.onDestroy();
	}

	/**
	 * One pass over the unfinished rows on a worker thread; another pass if a start came meanwhile.
	 */
	private void downloadAll() {
		// again is used up here; if no start has asked for work since the last pass, the service
		// stops.
		if (!again) {
			stopSelf();
			return;
		}
		again = false;
		running = true;
		// Cleared so that each new pass may try every unfinished row once again.
		tried.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker opens its own helper instead of using db, which the main-thread
				// broadcast handling uses.
				DownloadDB workDB = new DownloadDB(DownLService.this);
				DownloadInfo d;
				while ((d = next(workDB)) != null) {
					new File(d.getFilepath()).mkdirs();
					// goToDownloadApk looks for the file at filepath + name + "." + packagename + "." + filetype
					DownloadFileUtil.doHttpDownloadApk(d.getUrl(), d.getFilepath() + d.getName() + "." + d.getPackagename() + ".", 1,
							DownLService.this, d.getGameid(), workDB, d.getType(), d.getPageid() + "", 0, d.getPackagename(),
							d.getIconurl(), d.getName(), d.getPopuptype(), d.getAdid(), d.getCrc32(), d.getPopupText(), 0);
					// Waits until onInfo sees a YES or NO broadcast or 60 seconds pass; on timeout
					// or interruption the loop still moves on to the next row.
					try {
						outcome.tryAcquire(60, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				workDB.close();
				// running is reset on the main thread, and then downloadAll decides whether
				// another pass was requested while this one ran.
				handler.post(new Runnable() {
					@Override
					public void run() {
						running = false;
						downloadAll();
					}
				});
			}
		}).start();
	}

	private DownloadInfo next(DownloadDB workDB) {
		// Queries again on each call, so rows added or finished during the pass are seen. Returns
		// the first unfinished row not yet tried, or null when none is left.
		List<DownloadInfo> infos = workDB.getDownloadInfos("state <> ?", new String[] { "1" });
		for (DownloadInfo d : infos) {
			if (tried.add(d.getGameid() + "#" + d.getPackagename())) {
				return d;
			}
		}
		return null;
	}

	// info: gameid, ING/YES/NO, current, total, type, pageid, loadSpace, pkg, picUrl, apkName, filePath, ...
	private void onInfo(String[] info) {
		LOG.v("DownLService " + info[0] + " " + info[1]);
		// Every outcome other than ING releases the waiting worker, and it does so before the row
		// lookup, so even an unknown row frees it.
		if (!"ING".equals(info[1])) {
			outcome.release();
		}
		// The row is matched by gameid (field 0) and package name (field 7).
		DownloadInfo d = db.getDownloadInfoForId(info[0], info[7]);
		if (d == null) {
			return;
		}
		// The gameid, parsed as an int, is the notification id, so all updates for one app replace
		// a single notification.
		int id = Integer.valueOf(d.getGameid());
		int percent = 0;
		try {
			// Multiplies before dividing: 2,500,000 of 10,000,000 gives 25. A blank or zero total
			// throws and leaves percent at 0.
			percent = (int) (Long.parseLong(info[2]) * 100 / Long.parseLong(info[3]));
		} catch (Exception e) {
		}
		// Scales the stored MB figure by percent: 25% of "12.5" is 3.125, which rounds half up to
		// 3.13, giving "3.13M/12.5M".
		String size = MathUtil.roundDouble(percent / 100.0 * Double.parseDouble(d.getAppDummySize()), 2) + "M/" + d.getAppDummySize() + "M";
		if ("ING".equals(info[1])) {
			// While the download is in progress, only the downloaded size is saved and the
			// notification stays ongoing.
			db.execSQL("update download_info set downloadfilesize = ? where gameid = ? and packagename = ? ", new Object[] { info[2], info[0], info[7] });
			notifyView.showDownloadView(d.getName(), 0, null, size, percent, "正在下载", id, null, false);
			return;
		}
		if ("NO".equals(info[1])) {
			// NO leaves the row unfinished, so a later pass may try it again; this notification
			// can be dismissed.
			notifyView.showDownloadView(d.getName(), 0, null, size, percent, "下载失败", id, null, true);
			return;
		}
		// YES sets the row to state "1", which next() skips and which the install receiver looks
		// for.
		db.execSQL("update download_info set state = ?, downloadfilesize = ?, totalfilesize = ? where gameid = ? and packagename = ? ",
				new Object[] { "1", info[2], info[3], info[0], info[7] });
		Intent install = new Intent(Intent.ACTION_VIEW);
		// info[10] is taken as the downloaded file's path. The same intent serves as the
		// notification's tap action and is also started at once below.
		install.setDataAndType(Uri.fromFile(new File(info[10])), "application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifyView.showDownloadView(d.getName(), 0, null, d.getAppDummySize() + "M/" + d.getAppDummySize() + "M", 100, "下载完成", id, install, true);
		// setPackage keeps the broadcast within this app.
		sendBroadcast(new Intent(DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(this)).setPackage(getPackageName()));
		ADRecord.appDownload(this, d.getAdid(), d.getGameid(), d.getPageid());
		ADRecord.callBack(d.getDlcallbackurl());
		startActivity(install);
	}
}
