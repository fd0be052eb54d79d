/*
 * Checks ad entries of type 103 and fills an empty URL from the cached JD_URL setting, dropping
 * the entry when that setting is empty too. The check runs on the calling thread and changes the
 * entries in place; only the listener call is posted to the main looper.
 */
package com.dm.llbx.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.info.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 京东物料检查：showform为103的是京东物料，没有链接时用接口配置的京东链接，都没有时不展示（回调null）
 * 回调都在主线程
 */
public class OtherSdk {

	public interface TaskListener {
		void ok(AppInfo info);
	}

	public interface TasksListener {
		void ok(ArrayList<AppInfo> infos);
	}

	public static void checkJD(Context context, AppInfo info, final TaskListener listener) {
		// check changes info in place when it fills the URL, so the result is the same object or
		// null.
		final AppInfo result = check(context, info);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.ok(result);
			}
		});
	}

	/**
	 * 从传入的列表中去掉不能展示的京东物料，再回调同一个列表
	 */
	public static void checkJDs(Context context, final ArrayList<AppInfo> infos, final TasksListener listener) {
		// A null list reaches the listener as null.
		if (infos != null) {
			Iterator<AppInfo> it = infos.iterator();
			while (it.hasNext()) {
				// Removing through the iterator avoids ConcurrentModificationException; the
				// caller's own list is changed.
				if (check(context, it.next()) == null) {
					it.remove();
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.ok(infos);
			}
		});
	}

	private static AppInfo check(Context context, AppInfo info) {
		// A non-103 entry, or a 103 entry that already has a URL, passes through unchanged; a null
		// entry returns null.
		if (info == null || !"103".equals(info.getAppDoType()) || TextUtil.notNull(info.getAppDownloadUrl())) {
			return info;
		}
		String url = SDKStringCacheUtil.getString("JD_URL", "", context);
		if (!TextUtil.notNull(url)) {
			return null;
		}
		info.setAppDownloadUrl(url);
		return info;
	}
}
