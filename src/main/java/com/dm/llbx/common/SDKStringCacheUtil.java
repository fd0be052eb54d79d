package com.dm.llbx.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 接口下发的配置，以字符串保存
 */
public class SDKStringCacheUtil {
	private static final String NAME = "dm_sdk_string";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue, Context context) {
		return get(context).getString(key, defValue);
	}

	public static int getInt(String key, Context context) {
		return (int) getLong(key, 0, context);
	}

	public static long getLong(String key, long defValue, Context context) {
		try {
			return Long.parseLong(get(context).getString(key, defValue + "").trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static void putString(String key, String value, Context context) {
		get(context).edit().putString(key, value).commit();
	}
}
