/*
 * Only sets requestType "bombanner"; the raw body goes to the handler and is not kept.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 底部banner的条目列表
 */
public class GetBomBannerInfoThread extends BaseRequestThread {
	public GetBomBannerInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "bombanner");
	}
}
