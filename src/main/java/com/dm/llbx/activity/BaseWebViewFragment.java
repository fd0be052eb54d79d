/*
 * Shows one web page in a WebView under a title bar with a progress bar, a back button and a share
 * button. The title and URL come from the fragment arguments, which the two-argument constructor
 * sets; init wires the views, applies setSettings, loads the URL and installs the download, chrome
 * and view clients. shareUrl starts as the given URL and is updated whenever a page starts
 * loading, so share sends the current page address. onKeyDown, from the OnKeyDown interface,
 * returns true only when it used Back to go back one page in the WebView history.
 */
package com.dm.llbx.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.codelib.utils.ShareUtil;
import com.dm.host.EntranceActivity;
import com.dm.llbx.activity.EntranceActivityUtil.OnKeyDown;
import com.dm.llbx.common.App;
import com.dm.llbx.common.SDKStringCacheUtil;

public class BaseWebViewFragment extends Fragment implements OnKeyDown {

	private WebView webview;
	private ProgressBar progressBar;
	private ImageView back;
	private ImageView share;
	private String url, title, shareUrl;
	private TextView tv_title;

	/**
	 * onCreateView reads title and url from the arguments, so arguments must be set before the
	 * view is created.
	 */
	public BaseWebViewFragment() {
	}

	/**
	 * Title and URL are put in the arguments, so a fragment that the system recreates keeps them.
	 */
	public BaseWebViewFragment(String title, String url) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments on each view creation rather than kept only in fields.
		title = getArguments().getString("title");
		url = getArguments().getString("url");
		View v = inflater.inflate(App.getIdByName(getActivity(), "layout",
				"dm_base_webview_main"), null);
		init(v);
		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(View v) {
		progressBar = (ProgressBar) v.findViewById(App.getIdByName(
				getActivity(), "id", "dm_base_webview_progressBar"));
		webview = (WebView) v.findViewById(App.getIdByName(getActivity(), "id",
				"dm_base_webview_webview"));
		back = (ImageView) v.findViewById(App.getIdByName(getActivity(), "id",
				"dm_base_webview_img_back"));
		share = (ImageView) v.findViewById(App.getIdByName(getActivity(), "id",
				"dm_base_webview_img_share"));
		tv_title = (TextView) v.findViewById(App.getIdByName(getActivity(),
				"id", "dm_base_webview_tv_title"));
		tv_title.setText(title);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof EntranceActivity) {
					((EntranceActivity) getActivity()).backFragment();
				}
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares shareUrl as text; the target package name is read from SDKStringCacheUtil
				// with a fixed fallback.
				ShareUtil.sharedLocalAppTxt(
						getActivity(),
						shareUrl,
						SDKStringCacheUtil.getString("WEI_XIN_PACKAGE_NAME",
								"com.tencent.mm", getActivity()));
			}
		});
		setSettings(webview);
		// Set before loading so share has an address even before the first onPageStarted.
		shareUrl = url;
		webview.loadUrl(url);
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			};

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value shows it again if hidden and sets its
				// progress, so each new navigation brings the bar back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
					}
					progressBar.setProgress(newProgress);// 设置进度值
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the WebView load every link itself instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Updated at each navigation start, redirects included.
				shareUrl = url;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// Every SSL error cancels the load, so a page with a certificate error is not
				// shown.
				handler.cancel();
			}

			public void onPageFinished(WebView view, String url) {
				// Pairs with setSettings: below KitKat images start off and are switched on when
				// the page finishes; from KitKat on the setting is already true and nothing
				// changes.
				if (!webview.getSettings().getLoadsImagesAutomatically()) {
					webview.getSettings().setLoadsImagesAutomatically(true);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resends the form data at once without asking the user.
				resend.sendToTarget();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back with history behind it is consumed; any other key, or Back on the first page,
		// returns false.
		if (webview.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		// Pause and resume are forwarded so the WebView stops and restarts its processing with the
		// fragment.
		webview.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		webview.onResume();
		super.onResume();
	}

	@SuppressLint("NewApi")
	private void setSettings(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Before KitKat automatic image loading starts off and onPageFinished turns it on once the
		// page is done.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to another app by a VIEW intent. If no activity can take the
			// URI, the download is dropped.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
