/*
 * Fetches "allinfo" and keeps the whole body under "GeAllInfo", where PushNotifiView and
 * ShortBannerView read it back, then copies the listed top-level keys to the two stores.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.llbx.common.SDKStringCacheUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部配置：保存整个返回内容(GeAllInfo)和其中的各项设置
 */
public class GeAllInfoThread extends BaseRequestThread {
	//以字符串保存在SDKStringCacheUtil中的设置
	private static final String[] STRING_KEYS = { "Just_JD", "HintDialog_Mode", "APPSIZE_MAX",
			"WEI_XIN_PACKAGE_NAME", "END_VIEW_COLUMN_ONE_TITLE", "END_VIEW_COLUMN_ONE_CON", "JD_URL", "SHOP_URL" };
	//以int保存在SharedPreferencesUtil中的设置
	private static final String[] INT_KEYS = { "desktopsideslip", "triggerrate" };

	public GeAllInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "allinfo");
	}

	@Override
	protected void keep(String body) {
		SDKStringCacheUtil.putString("GeAllInfo", body, context);
		try {
			JSONObject json = new JSONObject(body);
			for (String key : STRING_KEYS) {
				// Absent keys are skipped, so a value stored from an earlier answer stays.
				if (json.has(key)) {
					SDKStringCacheUtil.putString(key, json.getString(key), context);
				}
			}
			for (String key : INT_KEYS) {
				if (json.has(key)) {
					// A non-numeric value makes getInt throw; the catch ends the loop there,
					// leaving later keys unsaved, but the whole body is already stored.
					SharedPreferencesUtil.putInt(context, key, json.getInt(key));
				}
			}
		} catch (JSONException e) {
			LOG.v("GeAllInfo: " + e);
		}
	}
}
