/*
 * A full-screen dialog shows a local image while a remote ad is fetched on a pool thread, and
 * closes itself after a set number of seconds. The constructor starts GetAppStartViewInfoThread
 * with handler_info. handler_info expects message 1 carrying a JSON array string. It picks an
 * AppInfo, passes it through OtherSdk.checkJD, and from the callback records a show and downloads
 * the full picture into img_remote. show() arms a Timer whose task posts to handler, which
 * dismisses the dialog. Clicking the remote image dismisses the dialog and passes info_w to
 * ViewOm.processClick.
 */
package com.dm.llbx.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.thread.GetAppStartViewInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AppStartDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ImageView img_remote;
	private Timer timer;
	private int time;
	/**
	 * The ad picked from the fetched list, which a click hands to ViewOm.processClick; it is set
	 * to null when the JSON cannot be parsed.
	 */
	AppInfo info_w;

	private Handler handler_info = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				String data = (String) msg.obj;

				try {

					JSONArray array = new JSONArray(data);

					info_w = ADInfoHelper.getCanShowAppInfo(context, array);

					// The callback's app decides which picture loads, while onClick still uses
					// info_w.
					OtherSdk.checkJD(context, info_w, new OtherSdk.TaskListener() {

						@Override
						public void ok(AppInfo app) {
							if (app != null) {
								if (TextUtil.notNull(app.getFullPic())) {
									// The show is recorded before the download starts, not when
									// the bitmap arrives.
									ADRecord.appShow(getContext(), app.getAppId(), app.getAD_ID() + "", ADRecord.PAGEID_APPSTART);
									ImageDownloader.imageDownload(app.getFullPic(), context,
											new ImageDownloader.OnImageDownload() {

												@Override
												public void onDownloadSucc(Bitmap b, String url) {

													img_remote.setImageBitmap(b);
													// The listener is attached only once a bitmap
													// arrives, so the remote image cannot be clicked
													// before then.
													img_remote.setOnClickListener(AppStartDialog.this);

												}
											}, 800);

									return;
								}
							}
							
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
					info_w = null;
					return;
				}

				break;
			}
		}

	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				// The timer can fire after the host activity has gone, so the dialog is dismissed
				// only while the context still exists and is showing; any exception is logged.
				if (ActivityUtil.exists(context)) {

					if (AppStartDialog.this.isShowing()) {

						try {

							AppStartDialog.this.dismiss();
							
						} catch (Exception e) {
							LOG.v("AppStartDialog. e = " + e.toString());
						}

					}

				}

				break;
			default:
				break;
			}
		}

	};

	public AppStartDialog(Context context, int defId, int time) {

		super(context, App.getIdByName(context, "style", "dm_style_dialog_full"));

		// A zero or negative time falls back to 3, so a time of 0 closes the dialog after 3000 ms.
		this.time = time <= 0 ? 3 : time;

		this.context = context;

		View view = LayoutInflater.from(context).inflate(
				App.getIdByName(context, "layout", "dm_appstart_main"), null);
		img_remote = (ImageView) view
				.findViewById(App.getIdByName(context, "id", "dm_appstart_main_img_remote"));
		ImageView img_local = (ImageView) view
				.findViewById(App.getIdByName(context, "id", "dm_appstart_main_img_local"));

		// A defId of 0 means no image was given, so the application's icon is used.
		if (defId == 0) {

			img_local.setImageResource(context.getApplicationInfo().icon);

		} else {

			img_local.setImageResource(defId);

		}

		Map<String, String> rsmap = App.getUserBaseDeviceInfo(context);

		// The fetch starts in the constructor, so its result can arrive before or after show().
		ThreadPoolUtil.doThread(new GetAppStartViewInfoThread(handler_info, rsmap, context));

		this.setContentView(view);

	}

	public void show() {

		super.show();

		// A daemon timer runs its task on its own thread, so the task only posts message 1 and
		// handler does the dismiss.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {

			public void run() {
				handler.sendEmptyMessage(1);
			}
		};

		// The time is in seconds; for example, 5 schedules the dismiss 5000 ms after show.
		timer.schedule(task, time * 1000);

	}

	public void onClick(View v) {

		if (v == img_remote) {
			
			AppStartDialog.this.dismiss();
			
			ViewOm.processClick(context, info_w, ADRecord.PAGEID_APPSTART, false);

		}

	}

}
