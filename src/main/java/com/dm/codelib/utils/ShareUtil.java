/*
 * Shares plain text. When the named package is installed, the send intent is aimed straight at
 * that app; otherwise it is wrapped in a chooser titled 分享, which is also what happens for a null
 * or blank package name.
 */
package com.dm.codelib.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtil {

	/**
	 * 分享文字，应用已安装时通过该应用分享，否则弹出选择框
	 */
	public static void sharedLocalAppTxt(Context context, String text, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (AppUtil.checkApkExist(context, packageName)) {
			intent.setPackage(packageName);
		} else {
			intent = Intent.createChooser(intent, "分享");
		}
		context.startActivity(intent);
	}
}
