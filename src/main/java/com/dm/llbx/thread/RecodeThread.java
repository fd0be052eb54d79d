/*
 * Both Context and requestType are null, so the map is sent exactly as the caller filled it.
 */
package com.dm.llbx.thread;

import android.os.Handler;

import java.util.Map;

/**
 * 展示、点击、下载、安装、卸载的上报，map中已带requestType(2到6)
 */
public class RecodeThread extends BaseRequestThread {
	public RecodeThread(Handler handler, Map<String, String> map) {
		super(handler, map, null, null);
	}
}
