/*
 * Adds nothing to BaseRequestThread but the requestType "appcenter"; the body only reaches the
 * handler and is not stored.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 应用中心：banner、scroll、bottom三组条目
 */
public class GetAppCenterInfoThread extends BaseRequestThread {
	public GetAppCenterInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "appcenter");
	}
}
