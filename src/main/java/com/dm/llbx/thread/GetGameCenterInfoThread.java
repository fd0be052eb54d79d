/*
 * Only sets requestType "gamecenter"; the raw body goes to the handler and nothing is stored here.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 游戏中心：banner、scroll、bottom三组条目
 */
public class GetGameCenterInfoThread extends BaseRequestThread {
	public GetGameCenterInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "gamecenter");
	}
}
