/*
 * Passes null, so run sends whatever requestType the caller's map holds; the body only reaches the
 * handler.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 阅读中心：map中已带requestType(applicationandgamepage)
 */
public class GetReadInfoThread extends BaseRequestThread {
	public GetReadInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, null);
	}
}
