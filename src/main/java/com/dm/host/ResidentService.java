/*
 * Background service that turns intent extras into overlay windows, notifications and actions.
 * Each onStartCommand call reads three separate integer commands (command_fl for the find-center
 * bar and ball, command_mnv for the resident notification, command_xfc for the edge strip), then
 * the push flag and the push-click JSON. One intent may therefore trigger several actions. The
 * three overlay views are kept in fields so later commands and onDestroy can remove them, and
 * addWindow and removeWindow catch window-manager failures. The notification buttons and the push
 * alarms send their intents back to this same service.
 */
package com.dm.host;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.activity.EndViewFragment;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.push.PushNotifiView;
import com.dm.llbx.sdk.DMSDK;
import com.dm.llbx.view.DesktopLayout;

import org.json.JSONObject;

/**
 * Resident service acting on the commands DMSDK sends: the floating find-center entry, the
 * resident notification, the left-edge side strip and the push alarms.
 */
public class ResidentService extends Service {
	//推送闹钟的命令（true）
	public static final String COMMAND_PUSH = "command_push";
	//推送通知点击，带条目的JSON
	public static final String COMMAND_PUSH_CLICK = "command_pushclick";
	//常驻通知的清理命令，command_mnv的值
	public static final int MNV_CLEAN = 3;
	/**
	 * Fixed id, so each startMNTView replaces the earlier resident notification and command 2 can
	 * cancel it; it is also the base request code for that notification's pending intents.
	 */
	public static final int NOTIFY_ID_MNV = 360079701;
	public static final int NOTIFY_ID_PUSH = 360079702;
	private static final String CHANNEL_ID = "dm_resident";

	/**
	 * Set in onCreate; every add, update and removal of the overlays goes through it.
	 */
	private WindowManager wm;
	//底部查找中心
	private TextView barView;
	//角落小球
	private ImageView ballView;
	//侧滑栏
	private DesktopLayout xfcView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings a null intent; the windows are then left closed.
		if (intent == null) {
			return START_STICKY;
		}
		// Only the listed command_fl values act; any other value, including the default 0 when the
		// extra is absent, does nothing.
		switch (intent.getIntExtra("command_fl", 0)) {
		case 360079652:
			startFLView();
			break;
		case 360079649:
			int mode = DMSDK.getFLViewMode(this);
			// Only the launcher and all modes make the ball spin; in other modes it shows without
			// spinning, and showBall creates the ball if it does not exist yet.
			showBall(mode == DMSDK.FL_MODE_LAUNCHER || mode == DMSDK.FL_MODE_ALL);
			break;
		case 360079650:
			closeFLView();
			break;
		case 360079664:
			// The position is stored first because getBallParams reads it from preferences, both
			// for this update and when the ball is created later; percent defaults to 80.
			SharedPreferencesUtil.putInt(this, "fl_atLeft", intent.getBooleanExtra("atLeft", false) ? 1 : 0);
			SharedPreferencesUtil.putInt(this, "fl_percent", intent.getIntExtra("percent", 80));
			// Only an existing ball is moved; without one, the stored values wait for the next
			// creation.
			if (ballView != null) {
				try {
					wm.updateViewLayout(ballView, getBallParams());
				} catch (Exception e) {
					LOG.v("ResidentService updateViewLayout e = " + e.toString());
				}
			}
			break;
		}
		switch (intent.getIntExtra("command_mnv", 0)) {
		case 1:
			startMNTView();
			break;
		case 2:
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID_MNV);
			break;
		case MNV_CLEAN:
			// Sent by the notification's clean button; runs the memory cleanup under the
			// notification page id.
			ViewOm.doJiaSu(this, ADRecord.PAGEID_MIANNOTIFICATION);
			break;
		}
		switch (intent.getIntExtra("command_xfc", 0)) {
		case 360079905:
			startXFCView();
			break;
		case 360079908:
			// removeWindow does nothing for null, so closing a strip that is not shown only clears
			// the field.
			removeWindow(xfcView);
			xfcView = null;
			break;
		}
		// Set by the pending intents that PushAlarmCom schedules.
		if (intent.getBooleanExtra(COMMAND_PUSH, false)) {
			new PushNotifiView(this).show();
		}
		// JSON of the clicked push entry; a parse error is printed and the click is dropped.
		String click = intent.getStringExtra(COMMAND_PUSH_CLICK);
		if (TextUtil.notNull(click)) {
			try {
				ViewOm.processClick(this, ADInfoHelper.getAppInfo(new JSONObject(click)), ADRecord.PAGEID_MIANNOTIFICATION, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// All three overlays are removed here, because views added through the window manager are
		// not removed along with the service.
		closeFLView();
		removeWindow(xfcView);
		xfcView = null;
		super.onDestroy();
	}

	/**
	 * 按模式打开查找中心入口
	 */
	private void startFLView() {
		// Clearing the old bar and ball first stops repeated start commands from stacking
		// duplicate windows.
		closeFLView();
		int mode = DMSDK.getFLViewMode(this);
		// Modes: SINGLE gives only the bar, LAUNCHER a spinning ball, ALL both, SINGLE_LAUNCHER a
		// still ball, any other mode nothing.
		if (mode == DMSDK.FL_MODE_SINGLE || mode == DMSDK.FL_MODE_ALL) {
			barView = new TextView(this);
			barView.setText(App.getIdByName(this, "string", "dm_findcenter_title"));
			barView.setTextColor(Color.WHITE);
			barView.setBackgroundColor(0xcc000000);
			barView.setGravity(Gravity.CENTER);
			barView.setPadding(0, 10, 0, 10);
			barView.setCompoundDrawablesWithIntrinsicBounds(App.getIdByName(this, "drawable", "dm_icon_find_huojian"), 0, 0, 0);
			barView.setOnClickListener(findListener);
			// Full width and content height, pinned to the bottom edge.
			WindowManager.LayoutParams lp = getParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM;
			addWindow(barView, lp);
		}
		if (mode == DMSDK.FL_MODE_LAUNCHER || mode == DMSDK.FL_MODE_ALL) {
			showBall(true);
		} else if (mode == DMSDK.FL_MODE_SINGLE_LAUNCHER) {
			showBall(false);
		}
	}

	/**
	 * Creates the ball window once and reuses it afterwards, so turn only switches the endless
	 * two-second spin around its center on or off.
	 */
	private void showBall(boolean turn) {
		if (ballView == null) {
			ballView = new ImageView(this);
			ballView.setImageResource(App.getIdByName(this, "drawable", "dm_icon_ball_one"));
			ballView.setOnClickListener(findListener);
			addWindow(ballView, getBallParams());
		}
		if (turn) {
			RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(2000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			ballView.startAnimation(anim);
		} else {
			ballView.clearAnimation();
		}
	}

	/**
	 * 小球位置：左/右边缘，按屏幕高度百分比，默认右下角
	 */
	private WindowManager.LayoutParams getBallParams() {
		WindowManager.LayoutParams lp = getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		boolean atLeft = SharedPreferencesUtil.getInt(this, "fl_atLeft", 0) == 1;
		int percent = SharedPreferencesUtil.getInt(this, "fl_percent", 80);
		lp.gravity = Gravity.TOP | (atLeft ? Gravity.LEFT : Gravity.RIGHT);
		// Example: a 1920-pixel-high display with percent 80 puts the ball's top at y = 1536; the
		// multiplication runs before the division so percent is not cut to 0.
		lp.y = wm.getDefaultDisplay().getHeight() * percent / 100;
		return lp;
	}

	private void closeFLView() {
		if (ballView != null) {
			// The animation is stopped before removal, and the fields are nulled so the next
			// showBall or startFLView creates fresh views.
			ballView.clearAnimation();
		}
		removeWindow(barView);
		removeWindow(ballView);
		barView = null;
		ballView = null;
	}

	/**
	 * Shared by the bar and the ball, so both open the same find-center page.
	 */
	private View.OnClickListener findListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OmAction.showFindCenter(ResidentService.this);
		}
	};

	/**
	 * 常驻通知：搜索、清理、关闭
	 */
	private void startMNTView() {
		// Each button has its own request code (base, base + 3, base + 2), so the two service
		// intents are not merged into one pending intent; FLAG_UPDATE_CURRENT refreshes the extras
		// of one that already exists.
		RemoteViews rv = new RemoteViews(getPackageName(), App.getIdByName(this, "layout", "dm_mainnotifiview"));
		Intent search = new Intent(this, EntranceActivity.class);
		search.putExtra(EntranceActivityUtil.FragmnetType, EntranceActivityUtil.Fragment_BaseWebView);
		search.putExtra("title", "搜索");
		search.putExtra("url", "http://m.baidu.com/?from=YOUR_FROM_ID");
		search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		rv.setOnClickPendingIntent(App.getIdByName(this, "id", "dm_mnfv_lin_search"),
				PendingIntent.getActivity(this, NOTIFY_ID_MNV, search, flag));
		rv.setOnClickPendingIntent(App.getIdByName(this, "id", "dm_mnfv_lin_clean"),
				PendingIntent.getService(this, NOTIFY_ID_MNV + MNV_CLEAN, new Intent(this, ResidentService.class).putExtra("command_mnv", MNV_CLEAN), flag));
		rv.setOnClickPendingIntent(App.getIdByName(this, "id", "dm_mnfv_lin_close"),
				PendingIntent.getService(this, NOTIFY_ID_MNV + 2, new Intent(this, ResidentService.class).putExtra("command_mnv", 2), flag));
		// Ongoing, so the user cannot swipe it away; the close button sends command 2 instead.
		Notification n = getBuilder(this).setContent(rv).setOngoing(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID_MNV, n);
	}

	/**
	 * 左边缘侧滑栏，触摸打开侧滑页面
	 */
	private void startXFCView() {
		// Only one strip at a time; a repeated start command is ignored.
		if (xfcView != null) {
			return;
		}
		xfcView = new DesktopLayout(this);
		xfcView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is consumed, but only the down event opens the end view, so a drag
				// opens it once.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					OmAction.showEndView(ResidentService.this, 0, "", "", EndViewFragment.TYPE_Service, false);
				}
				return true;
			}
		});
		// Content width and full height, at the top-left edge.
		WindowManager.LayoutParams lp = getParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		addWindow(xfcView, lp);
	}

	private WindowManager.LayoutParams getParams(int width, int height) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// From API 26, TYPE_PHONE cannot be used for app overlays, so the overlay type is chosen
		// there.
		lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// Not focusable, so keys and text input go to the app underneath, while touches on the
		// view still arrive here.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.format = PixelFormat.RGBA_8888;
		lp.width = width;
		lp.height = height;
		return lp;
	}

	private void addWindow(View view, WindowManager.LayoutParams lp) {
		// Without the overlay permission the window manager refuses the window.
		try {
			wm.addView(view, lp);
		} catch (Exception e) {
			LOG.v("ResidentService addView e = " + e.toString());
		}
	}

	/**
	 * removeView throws for a view that is not attached, for example after addWindow failed; that
	 * case is caught and logged.
	 */
	private void removeWindow(View view) {
		if (view != null) {
			try {
				wm.removeView(view);
			} catch (Exception e) {
				LOG.v("ResidentService removeView e = " + e.toString());
			}
		}
	}

	/**
	 * 通知构造，API 26起使用通知渠道
	 */
	public static Notification.Builder getBuilder(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating the channel on every call is allowed; creating a channel id that already
			// exists does not reset the user's settings. Low importance means no sound.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(App.getIdByName(context, "drawable", "dm_icon_download"));
	}
}
