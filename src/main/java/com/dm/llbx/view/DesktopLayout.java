/*
 * A full-size vertical LinearLayout holding one blank child whose width is one fifteenth of the
 * display width and whose height is the full display height. For example, a 1080×1920 display
 * gives a 72×1920 child.
 */
package com.dm.llbx.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DesktopLayout extends LinearLayout{

	public DesktopLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);// 一定要设置垂直

		WindowManager wmManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The display size is read once in the constructor, so the child keeps this size if the
		// display later changes.
		int width = wmManager.getDefaultDisplay().getWidth();
		int height = wmManager.getDefaultDisplay().getHeight();
		LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		this.setLayoutParams(vlp);
		
		View view = new View(getContext());
		LinearLayout.LayoutParams vlp2 = new LinearLayout.LayoutParams(
				width/15, height);
		view.setLayoutParams(vlp2);
		view.setBackgroundResource(0);
		addView(view);
	}
	
	
	
}
