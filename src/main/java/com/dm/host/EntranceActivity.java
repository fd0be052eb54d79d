/*
 * Single host activity for SDK pages. Every lifecycle, key, touch and configuration callback is
 * forwarded to one EntranceActivityUtil built with this activity, and that helper picks and runs
 * the page. The platform call comes first on create, start, restart and resume, and the helper's
 * call comes first on pause, stop and destroy, so the helper always acts while the activity is
 * fully set up.
 */
package com.dm.host;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dm.llbx.activity.EntranceActivityUtil;

/**
 * SDK所有页面的入口，页面由Intent的EntranceActivityUtil.FragmnetType决定，
 * 生命周期交给EntranceActivityUtil处理
 */
public class EntranceActivity extends FragmentActivity {
	private EntranceActivityUtil util = new EntranceActivityUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent runs before forwarding, so getIntent() inside the helper already returns the
		// new intent.
		setIntent(intent);
		util.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true result from the helper consumes the key; otherwise the default handling, such as
		// back, runs.
		if (util.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		util.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		util.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		util.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		util.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		util.onResume();
	}

	@Override
	protected void onPause() {
		util.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		util.onStop();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		util.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The helper sees each touch first, and the default handler runs only when the helper
		// returns false.
		return util.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/**
	 * 返回上一个页面，没有上一个页面时关闭
	 */
	public void backFragment() {
		util.backFragment();
	}
}
