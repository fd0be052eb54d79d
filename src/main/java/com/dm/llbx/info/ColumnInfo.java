/*
 * Holds a local column's icon resource id, title and click callback; the callback gets the clicked
 * view and the activity that shows the column.
 */
package com.dm.llbx.info;

import com.dm.host.listen.ColumnOnclickListener;

/**
 * 开发者添加的本地栏目
 */
public class ColumnInfo {
	private int iconid;
	private String title;
	/**
	 * Null until set; nothing in this class checks it.
	 */
	private ColumnOnclickListener columnOnclickListener;

	public int getIconid() {
		return iconid;
	}

	public void setIconid(int iconid) {
		this.iconid = iconid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ColumnOnclickListener getColumnOnclickListener() {
		return columnOnclickListener;
	}

	public void setColumnOnclickListener(ColumnOnclickListener columnOnclickListener) {
		this.columnOnclickListener = columnOnclickListener;
	}
}
