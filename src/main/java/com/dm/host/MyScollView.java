/*
 * ScrollView subclass that adds only the layout-inflation constructor and keeps every base
 * behavior.
 */
package com.dm.host;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 各中心页面的滚动容器
 */
public class MyScollView extends ScrollView {

	public MyScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
