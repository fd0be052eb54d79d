/*
 * Verbose logging under the tag DMSDK, printed only while CANPRINT is true; a null message prints
 * as "null".
 */
package com.dm.codelib.utils;

import android.util.Log;

public class LOG {
	//日志开关，DMSDK.init时存在log配置文件则打开
	public static boolean CANPRINT = false;

	public static void v(String msg) {
		if (CANPRINT) {
			Log.v("DMSDK", String.valueOf(msg));
		}
	}
}
