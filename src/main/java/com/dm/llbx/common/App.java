/*
 * Static helpers that look up resources by name in the caller's package, collect device details
 * for reports, and keep an application context for reading the server address. getServerUrl
 * depends on getUserBaseDeviceInfo having run at least once, because that is where the context
 * gets stored.
 */
package com.dm.llbx.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dm.codelib.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class App {
	//最近一次传入的应用Context，请求线程从这里读取服务器地址
	private static Context appContext;

	/**
	 * 按名字取本应用包内的资源id
	 */
	public static int getIdByName(Context context, String type, String name) {
		// Returns 0 when no resource with that type and name exists; callers use the value without
		// checking it.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 服务器地址，字符串资源dm_server_url
	 */
	public static String getServerUrl() {
		// Throws NullPointerException if getUserBaseDeviceInfo has not yet stored appContext.
		return appContext.getString(getIdByName(appContext, "string", "dm_server_url"));
	}

	/**
	 * 上报给服务器的本机信息，每次返回新的Map
	 */
	public static Map<String, String> getUserBaseDeviceInfo(Context context) {
		// Stores the application context, not the caller's, so the static field does not keep an
		// activity alive.
		appContext = context.getApplicationContext();
		Map<String, String> map = new HashMap<String, String>();
		map.put("appId", SharedPreferencesUtil.getInt(context, "appID", 0) + "");
		map.put("channelName", SharedPreferencesUtil.getString(context, "ChannelName", ""));
		map.put("packageName", context.getPackageName());
		// If the package lookup fails, the map just lacks the two version keys.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			map.put("versionName", info.versionName + "");
			map.put("versionCode", info.versionCode + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("model", Build.MODEL);
		map.put("brand", Build.BRAND);
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("sdkInt", Build.VERSION.SDK_INT + "");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: a 1080 by 1920 screen gives "1080*1920"; the values follow the current
		// orientation.
		map.put("screen", dm.widthPixels + "*" + dm.heightPixels);
		return map;
	}
}
