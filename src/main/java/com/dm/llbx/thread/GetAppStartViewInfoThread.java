/*
 * Only sets requestType "appstart"; the handler gets the raw body and nothing is stored here.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 开屏广告的条目列表(带fullpic)
 */
public class GetAppStartViewInfoThread extends BaseRequestThread {
	public GetAppStartViewInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "appstart");
	}
}
