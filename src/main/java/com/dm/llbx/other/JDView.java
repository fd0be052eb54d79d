/*
 * Shows a URL in a WebView inside a dialog, with JavaScript on and the dialog style looked up by
 * name. The caller's context must be able to host a window. showView returns without showing
 * anything when it cannot, or when the URL is empty.
 */
package com.dm.llbx.other;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.App;

/**
 * 在弹框的网页中打开京东页面
 */
public class JDView {
	/**
	 * Must be able to show a dialog, normally an activity.
	 */
	private Context context;

	public JDView(Context context) {
		this.context = context;
	}

	/**
	 * 没有链接或context已不能显示窗口时不展示
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void showView(String url) {
		if (!TextUtil.notNull(url) || !ActivityUtil.exists(context)) {
			return;
		}
		Dialog dialog = new Dialog(context, App.getIdByName(context, "style", "dm_style_dialog"));
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接留在这个网页中打开
		webView.setWebViewClient(new WebViewClient());
		// Loading starts before the dialog is shown; each call creates a new dialog and WebView.
		webView.loadUrl(url);
		dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
	}
}
