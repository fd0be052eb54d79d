/*
 * Only sets requestType "loadingdialog"; the raw body goes to the handler and nothing is stored
 * here.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 等待弹框的条目列表
 */
public class GetLoadingDialogInfoThread extends BaseRequestThread {
	public GetLoadingDialogInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "loadingdialog");
	}
}
