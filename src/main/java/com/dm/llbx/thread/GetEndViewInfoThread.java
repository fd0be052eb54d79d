/*
 * Only sets requestType "endview"; the raw body goes to the handler and is not kept.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 完成界面的条目列表
 */
public class GetEndViewInfoThread extends BaseRequestThread {
	public GetEndViewInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "endview");
	}
}
