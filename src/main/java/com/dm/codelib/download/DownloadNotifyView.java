/*
 * Builds and posts a custom download-progress notification from the dm_download_notify layout,
 * looking up every layout, view and drawable id by name through App.getIdByName. Posting again
 * with the same id replaces the earlier notification. A static map remembers the last bitmap for
 * each id, so later progress updates can pass null and keep the icon. On Android 8.0 and later,
 * the low-importance channel is created on every call before the builder uses it.
 */
package com.dm.codelib.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.dm.llbx.common.App;

import java.util.HashMap;
import java.util.Map;

/**
 * The download notification of one app, updated in place by its id.
 */
public class DownloadNotifyView {
	private static final String CHANNEL_ID = "dm_download";
	// the last icon shown for each id, so updates without a bitmap keep it
	private static final Map<Integer, Bitmap> ICONS = new HashMap<Integer, Bitmap>();
	private Context context;

	public DownloadNotifyView(Context context) {
		this.context = context;
	}

	/**
	 * @param iconRes drawable shown when there is no icon (0: dm_icon_download)
	 * @param intent activity opened on a tap, or null
	 * @param canClear false keeps the notification ongoing
	 */
	public void showDownloadView(String appName, int iconRes, Bitmap icon, String sizeText, int percent,
			String status, int id, Intent intent, boolean canClear) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same drawable serves as the status-bar icon and as the last fallback image.
		int smallIcon = App.getIdByName(context, "drawable", "dm_icon_download");
		// Icon order: a bitmap passed in is stored and used; otherwise the stored bitmap for this
		// id; otherwise iconRes, or the download drawable when iconRes is 0.
		if (icon != null) {
			ICONS.put(id, icon);
		} else {
			icon = ICONS.get(id);
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), App.getIdByName(context, "layout", "dm_download_notify"));
		if (icon != null) {
			views.setImageViewBitmap(App.getIdByName(context, "id", "dm_downloadntview_icon"), icon);
		} else {
			views.setImageViewResource(App.getIdByName(context, "id", "dm_downloadntview_icon"), iconRes != 0 ? iconRes : smallIcon);
		}
		views.setTextViewText(App.getIdByName(context, "id", "dm_downloadntview_filename"), appName);
		views.setTextViewText(App.getIdByName(context, "id", "dm_downloadntview_filesize"), sizeText);
		views.setTextViewText(App.getIdByName(context, "id", "dm_downloadntview_networksd"), status);
		views.setTextViewText(App.getIdByName(context, "id", "dm_downloadntview_precent"), percent + "%");
		// The bar's maximum is 100, so percent is expected in 0..100; the text beside it shows the
		// same number with a % sign.
		views.setProgressBar(App.getIdByName(context, "id", "dm_downloadntview_progressBar"), 100, percent, false);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second channel, so
			// repeating the call on every update is allowed.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// canClear true makes the notification dismissable and removes it on tap, while false
		// keeps it ongoing. setOnlyAlertOnce stops each progress update from alerting again.
		builder.setSmallIcon(smallIcon).setContent(views).setOngoing(!canClear).setAutoCancel(canClear).setOnlyAlertOnce(true);
		if (intent != null) {
			// The notification id doubles as the PendingIntent request code, so each app's tap
			// action stays separate. FLAG_UPDATE_CURRENT replaces the extras when that id is
			// posted again.
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}
}
