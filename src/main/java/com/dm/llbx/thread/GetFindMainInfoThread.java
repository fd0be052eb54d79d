/*
 * Only sets requestType "findmain"; the raw body goes to the handler and nothing is stored here.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 发现页：各中心的条目、数量和发现条目
 */
public class GetFindMainInfoThread extends BaseRequestThread {
	public GetFindMainInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "findmain");
	}
}
