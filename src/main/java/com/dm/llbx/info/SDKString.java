/*
 * Constant Chinese texts for the end view's first column, the speed-up entry.
 */
package com.dm.llbx.info;

/**
 * 接口未下发时使用的默认文字
 */
public class SDKString {
	public static final String END_VIEW_COLUMN_ONE_TITLE = "手机加速";
	public static final String END_VIEW_COLUMN_ONE_CON = "一键清理后台，释放内存";
}
