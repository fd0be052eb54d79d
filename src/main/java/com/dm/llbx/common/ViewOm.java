/*
 * Binds ad entries to views and handles their clicks. setBaseView and setTextView both send clicks
 * to processClick. processClick records the click and calls the click-callback URL, then chooses
 * by the entry's type string: download types open an installed app or start a download, type 3
 * hands the URL to the system, and other types open the SDK web page. setTextViewText picks the
 * button label from the same install and download checks. doJiaSu is the memory cleanup started
 * from the resident notification.
 */
package com.dm.llbx.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.codelib.download.DownloadDB;
import com.dm.codelib.download.DownloadFileUtil;
import com.dm.codelib.download.DownloadInfo;
import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.ConFigFile;

import java.util.List;

/**
 * 物料的按钮文字和点击处理，pageId是ADRecord的PAGEID_
 */
public class ViewOm {

	/**
	 * Whole-item click; fromButton is passed as false.
	 */
	public static void setBaseView(final Context context, View view, final AppInfo info, final int pageId) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processClick(context, info, pageId, false);
			}
		});
	}

	/**
	 * 下载类物料（showform 1、104）：已安装“打开”，已下载完成“安装”，否则“下载”；其他物料“查看”
	 */
	public static void setTextViewText(Context context, TextView tv, AppInfo info) {
		// Installed is checked before downloaded, so an installed app shows 打开 even if its file is
		// still recorded as finished.
		if (isDownloadType(info)) {
			if (AppUtil.checkApkExist(context, info.getAppPackageName())) {
				tv.setText("打开");
			} else if (isDownloaded(context, info)) {
				tv.setText("安装");
			} else {
				tv.setText("下载");
			}
		} else {
			tv.setText("查看");
		}
	}

	public static void setTextView(final Context context, TextView tv, final AppInfo info, final int pageId) {
		setTextViewText(context, tv, info);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processClick(context, info, pageId, true);
			}
		});
	}

	/**
	 * 记录点击，再按showform处理：1、104已安装打开应用，未安装下载；3用浏览器打开链接；其他在SDK网页中打开链接
	 * fromButton：点击来自按钮（true）还是整个物料（false），两者处理相同
	 */
	public static void processClick(Context context, AppInfo info, int pageId, boolean fromButton) {
		// A null entry is ignored before any click is recorded.
		if (info == null) {
			return;
		}
		// Recording comes before every branch, so a click that ends with no action, such as one
		// with no url, is still counted.
		ADRecord.appOnClick(context, info.getAppId(), info.getAD_ID(), pageId);
		ADRecord.callBack(info.getCkCallBackUrl());
		String pkg = info.getAppPackageName();
		if (isDownloadType(info)) {
			if (AppUtil.checkApkExist(context, pkg)) {
				openApp(context, info);
			} else {
				// The file goes to the SDK folder from ConFigFile; the literals "2" and "" are
				// passed as they are.
				DownloadFileUtil.goToDownloadApk(context, info.getAppId(), info.getAppName(), info.getAppDownloadUrl(),
						info.getAppDoType(), ConFigFile.getSD_Path(context), info.getAppSize(), info.getAppIconUrl(),
						info.getAD_ID(), pkg, "2", "", pageId, info.getCrc32(), info.getDlCallBackUrl());
			}
		} else if (!TextUtil.notNull(info.getAppDownloadUrl())) {
			LOG.v("processClick no url " + info.getAppId());
		} else if ("3".equals(info.getAppDoType())) {
			// Type 3 leaves the choice of app to the system; if no app can view the URL,
			// startActivity logs and returns.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAppDownloadUrl()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(context, intent);
		} else {
			OmAction.showWebView(context, info.getAppName(), info.getAppDownloadUrl());
		}
	}

	/**
	 * 加速：结束其他应用的后台进程，提示释放的内存
	 */
	public static void doJiaSu(Context context, int pageId) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Free memory is read before and after, so the toast can report the difference.
		long before = getAvailMem(am);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.pkgList == null) {
					continue;
				}
				for (String pkg : process.pkgList) {
					// Skips this app's own package; every other package in the listed processes is
					// asked to stop its background processes.
					if (!pkg.equals(context.getPackageName())) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
		// Example: 1,200,000,000 bytes free before and 1,304,857,600 after gives 104,857,600
		// bytes, which is 100 MB; zero or a drop shows the already-smooth message instead.
		long freedMB = (getAvailMem(am) - before) / 1024 / 1024;
		if (freedMB > 0) {
			Toast.makeText(context, "已为您释放" + freedMB + "MB内存", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "手机已经很流畅了", Toast.LENGTH_SHORT).show();
		}
	}

	private static long getAvailMem(ActivityManager am) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	private static boolean isDownloadType(AppInfo info) {
		// Compares with the literal first, so a null type is simply not a download type.
		return "1".equals(info.getAppDoType()) || "104".equals(info.getAppDoType());
	}

	private static boolean isDownloaded(Context context, AppInfo info) {
		DownloadDB db = new DownloadDB(context);
		DownloadInfo downloadInfo = db.getDownloadInfoForId(info.getAppId(), info.getAppPackageName());
		db.close();
		// State "1" counts as finished; the database is closed before the result is checked.
		return downloadInfo != null && "1".equals(downloadInfo.getState());
	}

	/**
	 * 有openaction按action打开，有openactivity按包内的界面打开，否则打开应用的启动界面
	 */
	private static void openApp(Context context, AppInfo info) {
		String pkg = info.getAppPackageName();
		Intent intent;
		// If getLaunchIntentForPackage finds no launcher activity it returns null, and then
		// nothing opens.
		if (TextUtil.notNull(info.getAppLunchAction())) {
			intent = new Intent(info.getAppLunchAction());
			intent.setPackage(pkg);
		} else if (TextUtil.notNull(info.getAppLunchActivity())) {
			intent = new Intent();
			intent.setComponent(new ComponentName(pkg, info.getAppLunchActivity()));
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		}
		if (intent != null) {
			// The new-task flag is needed because callers may pass a service context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(context, intent);
		}
	}

	private static void startActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.v("no activity for " + intent);
		}
	}
}
