/*
 * Stores server-sent settings as strings in shared preferences and parses numbers from them when
 * they are read.
 */
package com.dm.llbx.common;

import android.content.Context;

import com.dm.codelib.utils.SharedPreferencesUtil;

/**
 * 接口下发的配置，以字符串保存
 */
public class SDKStringCacheUtil {

	public static String getString(String key, String defValue, Context context) {
		return SharedPreferencesUtil.getString(context, key, defValue);
	}

	public static int getInt(String key, Context context) {
		// A missing or non-numeric value yields 0.
		return (int) getLong(key, 0, context);
	}

	public static long getLong(String key, long defValue, Context context) {
		try {
			// The default is turned into a string so that a missing key parses back to it;
			// example: " 42 " gives 42, and "abc" gives defValue.
			return Long.parseLong(getString(key, defValue + "", context).trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static void putString(String key, String value, Context context) {
		SharedPreferencesUtil.putString(context, key, value);
	}
}
