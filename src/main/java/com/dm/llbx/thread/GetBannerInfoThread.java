/*
 * Only sets requestType "banner"; the raw body goes to the handler and is not kept.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * banner的条目列表
 */
public class GetBannerInfoThread extends BaseRequestThread {
	public GetBannerInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "banner");
	}
}
