/*
 * Package checks and home-screen shortcuts. checkApkExist asks the package manager and turns a
 * missing package into false. The shortcut methods build a launch intent for the given class that
 * carries the page type, wrap it in the launcher's INSTALL_SHORTCUT broadcast, and send it.
 */
package com.dm.codelib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dm.llbx.activity.EntranceActivityUtil;

public class AppUtil {

	/**
	 * 应用是否已安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or blank names return false without querying the package manager.
		if (!TextUtil.notNull(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 创建桌面快捷方式，点击打开cls的type页面
	 */
	public static void createDeskShortCut(Context context, String name, int iconId, Class<?> cls, int type) {
		createDeskShortCut(context, name, iconId, cls, type, null, null);
	}

	/**
	 * 创建桌面快捷方式，网页类型带入标题和地址
	 */
	public static void createDeskShortCut(Context context, String name, int iconId, Class<?> cls, int type,
			String title, String url) {
		Intent open = new Intent(context, cls);
		open.setAction(Intent.ACTION_MAIN);
		open.putExtra(EntranceActivityUtil.FragmnetType, type);
		// The title travels only together with a url. The shorter overload passes null for both,
		// so plain pages get only the type extra.
		if (url != null) {
			open.putExtra("title", title);
			open.putExtra("url", url);
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// duplicate=false asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconId));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		context.sendBroadcast(shortcut);
	}
}
