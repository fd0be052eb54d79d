/*
 * Builds one push notification from the answer GeAllInfoThread keeps under "GeAllInfo": its
 * pushNotificationBar array goes to ADInfoHelper.getRollShowAppInfo, and a picked entry gets a
 * ResidentService PendingIntent. The notification is posted, and the show recorded, only inside
 * the icon download callback, so nothing appears until the icon has arrived.
 */
package com.dm.llbx.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.host.ResidentService;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.info.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push notification of one displayable entry of the kept pushNotificationBar list; a tap does the
 * entry's action through ResidentService.
 */
public class PushNotifiView {
	private Context context;

	public PushNotifiView(Context context) {
		this.context = context;
	}

	public void show() {
		try {
			JSONObject all = new JSONObject(SDKStringCacheUtil.getString("GeAllInfo", "", context));
			JSONArray ja = new JSONArray(all.getString("pushNotificationBar"));
			final AppInfo info = ADInfoHelper.getRollShowAppInfo(context, ja);
			if (info == null) {
				return;
			}
			// The tap reaches the service with the entry's JSON, picked again by its appid.
			String json = "";
			// First match wins; if no object carries the picked appid, json stays empty and the
			// tap still reaches the service with an empty string.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.optJSONObject(i);
				if (j != null && info.getAppId().equals(j.optString(ADInfoHelper.Key_AppId))) {
					json = j.toString();
					break;
				}
			}
			Intent intent = new Intent(context, ResidentService.class);
			intent.putExtra(ResidentService.COMMAND_PUSH_CLICK, json);
			// Request code NOTIFY_ID_PUSH with FLAG_UPDATE_CURRENT makes a later show reuse this
			// PendingIntent and overwrite its extra, so a tap carries the newest entry.
			final PendingIntent pi = PendingIntent.getService(context, ResidentService.NOTIFY_ID_PUSH, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			ImageDownloader.imageDownload(info.getAppIconUrl(), context, new ImageDownloader.OnImageDownload() {
				@Override
				public void onDownloadSucc(Bitmap bitmap, String url) {
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// The same id each time, so a new push replaces the earlier one; auto-cancel
					// removes it once tapped.
					nm.notify(ResidentService.NOTIFY_ID_PUSH, ResidentService.getBuilder(context).setLargeIcon(bitmap)
							.setContentTitle(info.getAppName()).setContentText(info.getAppMs())
							.setContentIntent(pi).setAutoCancel(true).build());
					ADRecord.appShow(context, info.getAppId(), info.getAD_ID() + "", ADRecord.PAGEID_MIANNOTIFICATION);
				}
			}, 200);
		} catch (Exception e) {
			// No kept answer or no pushNotificationBar list: nothing is shown.
			LOG.v("PushNotifiView e = " + e.toString());
		}
	}
}
