/*
 * Builds the download-finished broadcast action by appending a fixed suffix straight onto the
 * package name, with no separator, so "com.a" gives "com.aBroadCast_download_ok".
 */
package com.dm.codelib.download;

import android.content.Context;

public class DownLServiceUtil {
	/**
	 * 下载完成广播的action
	 */
	public static String getBROADCAST_DOWNLOAD_OK(Context context) {
		return context.getPackageName() + "BroadCast_download_ok";
	}
}
