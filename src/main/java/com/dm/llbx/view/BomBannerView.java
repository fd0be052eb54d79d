/*
 * A bottom popup banner that fetches one ad in the background and, once an ad passes the checks,
 * fills itself with the app's icon, name, description and action label, then shows itself.
 * showView hands GetBomBannerInfoThread the handler and the device info map, and the handler
 * expects a message with what=1 carrying a JSON array string. The handler picks an AppInfo with
 * ADInfoHelper and passes it through OtherSdk.checkJD. In the callback it records the impression,
 * shows the popup, wires the click handlers and starts a timer that later posts what=123 to close
 * the banner. dismiss is shared by the clicks and the timer path, and it stops any pending timer.
 */
package com.dm.llbx.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.thread.GetBomBannerInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * The context must be an Activity, because the show path casts it to reach the window's decor
 * view.
 */
public class BomBannerView extends PopupWindow {
	private Context context;
	/**
	 * Non-null only from the moment the auto-close task is scheduled until the next dismiss.
	 */
	private Timer timer = null;
	private RelativeLayout content;
	private ImageView icon;
	private ImageView close;
	private TextView name;
	private TextView ms;
	private TextView download;

	/**
	 * View and layout ids are looked up by name at runtime, so these resource names must exist in
	 * the host package or the later setters will fail on null views.
	 */
	public BomBannerView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				App.getIdByName(context, "layout", "dm_banner_bom"), null);
		content = (RelativeLayout) contentView.findViewById(App.getIdByName(
				context, "id", "dm_banner_bom_content"));
		icon = (ImageView) contentView.findViewById(App.getIdByName(context,
				"id", "dm_banner_bom_img_icon"));
		close = (ImageView) contentView.findViewById(App.getIdByName(context,
				"id", "dm_banner_bom_img_close"));
		name = (TextView) contentView.findViewById(App.getIdByName(context,
				"id", "dm_banner_bom_txt_name"));
		ms = (TextView) contentView.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_ms"));
		download = (TextView) contentView.findViewById(App.getIdByName(context,
				"id", "dm_banner_bom_txt_download"));
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(App.getIdByName(context, "style", "dm_style_pop_bom"));
	}

	@Override
	public void dismiss() {
		// Cancelling before super.dismiss stops a pending auto-close task; nulling the field lets
		// a later dismiss skip the cancel.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.dismiss();
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, so the banner must
	 * be created on the UI thread for the view updates below to run there.
	 */
	private Handler handler_info = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A parse failure or any other exception here is caught below and only printed, so
				// nothing is shown.
				String json = (String) msg.obj;
				try {
					JSONArray jsonArray = new JSONArray(json);
					AppInfo info_to = ADInfoHelper
							.getCanShowAppInfo(context, jsonArray);
					OtherSdk.checkJD(context, info_to,
							new OtherSdk.TaskListener() {

								@Override
								public void ok(final AppInfo app) {
									// The callback can arrive after the activity has finished, so
									// it checks again here before touching its window.
									if (app != null
											&& ActivityUtil.exists(context)) {
										ADRecord.appShow(context,
												app.getAppId(), app
														.getAD_ID() + "",
												ADRecord.PAGEID_BOMBANNER);
										// The popup is shown on the activity's window before the icon
										// download finishes, so the default icon stays until
										// onDownloadSucc replaces it.
										showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
										ImageDownloader.imageDownload(
												app.getAppIconUrl(),
												context,
												new ImageDownloader.OnImageDownload() {

													@Override
													public void onDownloadSucc(
															Bitmap bitmap,
															String url) {
														if (bitmap != null) {
															icon.setImageBitmap(bitmap);
														}
													}
												}, 200);
										name.setText(app.getAppName());
										ms.setText(app.getAppMs());
										ViewOm.setTextViewText(context,
												download, app);
										download.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// The popup closes first, then processClick handles
														// the ad with the flag set to true; the content area
														// below passes false instead.
														dismiss();
														ViewOm.processClick(
																context,
																app,
																ADRecord.PAGEID_BOMBANNER,
																true);
													}
												});
										content.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dismiss();
												ViewOm.processClick(
														context,
														app,
														ADRecord.PAGEID_BOMBANNER,
														false);
											}
										});
										close.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dismiss();
											}
										});
										// The timer thread is a daemon, and its task only posts
										// message 123 instead of dismissing directly, so the popup
										// is only touched on the handler's thread.
										timer = new Timer(true);
										// auto-close the banner after five seconds
										TimerTask task = new TimerTask() {
											public void run() {
												handler_info
														.sendEmptyMessage(123);
											}
										};
										timer.schedule(task, 1000 * 5);
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 123:
				// The timer may fire after the user has already closed the banner or the activity
				// has ended; these checks turn the message into a no-op in those cases.
				if (ActivityUtil.exists(context) && isShowing()) {
					try {
						dismiss();
					} catch (Exception e) {
						LOG.v("AppStartDialog. e = " + e.toString());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns at once; the popup appears only later, and only if the thread posts what=1 and an ad
	 * passes the checks.
	 */
	public void showView() {
		Map<String, String> user = App.getUserBaseDeviceInfo(context);
		ThreadPoolUtil.doThread(new GetBomBannerInfoThread(handler_info, user,
				context));

	}

}
