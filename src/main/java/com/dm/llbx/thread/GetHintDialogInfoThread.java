/*
 * Only sets requestType "hintdialog"; the raw body goes to the handler and is not kept.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 提示弹框的条目列表
 */
public class GetHintDialogInfoThread extends BaseRequestThread {
	public GetHintDialogInfoThread(Handler handler, Map<String, String> map, Context context) {
		super(handler, map, context, "hintdialog");
	}
}
