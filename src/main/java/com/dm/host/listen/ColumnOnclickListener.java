/*
 * Click callback for a column, given the clicked view and the hosting activity.
 */
package com.dm.host.listen;

import android.app.Activity;
import android.view.View;

/**
 * 查找中心栏目和完成界面栏目的点击，activity是展示栏目的界面
 */
public interface ColumnOnclickListener {
	void onclick(View v, Activity activity);
}
