/*
 * Tells whether a context is an Activity that can still host a window, meaning it is not finishing
 * and not destroyed; any non-Activity context gives false.
 */
package com.dm.codelib.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {

	/**
	 * 只有未结束、未销毁的Activity才可用来显示窗口
	 */
	public static boolean exists(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isFinishing() && !activity.isDestroyed();
		}
		return false;
	}
}
