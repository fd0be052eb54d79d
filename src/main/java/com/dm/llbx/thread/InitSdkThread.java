/*
 * Sends requestType "1" with a null Context, which the base never reads while keep is empty.
 */
package com.dm.llbx.thread;

import android.os.Handler;

import java.util.Map;

/**
 * SDK启动上报(requestType 1)
 */
public class InitSdkThread extends BaseRequestThread {
	public InitSdkThread(Handler handler, Map<String, String> map) {
		super(handler, map, null, "1");
	}
}
