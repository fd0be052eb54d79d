/*
 * A styled dialog that shows text set by the caller and, once shown, fetches one ad and places it
 * either as a picture or as a text row. The text setters change nothing when TextUtil.notNull
 * rejects their input. show starts GetLoadingDialogInfoThread and shows the dialog at once.
 * handler_info then parses the reply, picks an AppInfo with ADInfoHelper and passes it through
 * OtherSdk.checkJD. It records the impression and fills one slot.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.thread.GetLoadingDialogInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadingDialog extends Dialog{
	
	private Context context;
	private ImageView img;
	private TextView tv_big;
	private TextView tv_small;
	private TextView tv_name;
	private TextView tv_con;
	private LinearLayout lin_gg;

	public LoadingDialog(Context context) {
		super(context,App.getIdByName(context, "style", "dm_style_dialog"));
		this.context = context;
		
		View view = LayoutInflater.from(context).inflate(App.getIdByName(context, "layout", "dm_loadingdialog"), null);
		img = (ImageView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_img_gg"));
		tv_big = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_big"));
		tv_small = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_small"));
		tv_name = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_name"));
		tv_con = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_con"));
		lin_gg = (LinearLayout) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_lin_gg"));
		setContentView(view);
	}
	
	/**
	 * Unlike the two setters below, this one leaves the view's visibility as the layout defines
	 * it.
	 */
	public void setCon(String content){
		if (TextUtil.notNull(content)) {
			tv_con.setText(content);
		}
		
	}
	
	/**
	 * The big line becomes visible only once it is given accepted text; once shown, it is never
	 * hidden again by this class.
	 */
	public void setBigTxt(String big){
		if (TextUtil.notNull(big)) {
			tv_big.setText(big);
			tv_big.setVisibility(View.VISIBLE);
		}		
	}
	
	public void setSmallTxt(String small){
		if (TextUtil.notNull(small)) {
			tv_small.setText(small);
			tv_small.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	private AppInfo info_w = null;
	@Override
	public void show() {
		Map<String, String> user = App.getUserBaseDeviceInfo(context);
		// The reply is handled on this thread's looper after show returns, so the dialog appears
		// first without the ad.
		ThreadPoolUtil.doThread(new GetLoadingDialogInfoThread(handler_info, user, context));
		super.show();
	}
	
	/**
	 * A Handler created without a Looper uses the constructing thread's looper, so the dialog must
	 * be built on the UI thread for the view changes below.
	 */
	private Handler handler_info = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				try {
					JSONArray jsonArray = new JSONArray(json);
					info_w = ADInfoHelper.getCanShowAppInfo(context, jsonArray);
					OtherSdk.checkJD(context, info_w, new OtherSdk.TaskListener() {
						
						@Override
						public void ok(final AppInfo appInfo) {
							if (appInfo != null) {
								ADRecord.appShow(context, appInfo.getAppId(), appInfo.getAD_ID()+"", ADRecord.PAGEID_LOADINGDIALOG);
								// A picture URL takes priority over the text row. The image view
								// is revealed and bound to the ad only after a bitmap arrives, so
								// if that download fails the text row is not tried.
								if (TextUtil.notNull(appInfo.getAppPicUrl())) {
									ImageDownloader.imageDownload(appInfo.getAppPicUrl(), context,new ImageDownloader.OnImageDownload() {
										
										@Override
										public void onDownloadSucc(Bitmap bitmap, String url) {
											if (bitmap != null) {

												img.setVisibility(View.VISIBLE);
												img.setImageBitmap(bitmap);
												ViewOm.setBaseView(context, img, appInfo, ADRecord.PAGEID_LOADINGDIALOG);
											}
										}
									} , 800);									
								}else if (TextUtil.notNull(appInfo.getAppMs())) {
									lin_gg.setVisibility(View.VISIBLE);
									tv_name.setText(appInfo.getAppMs());
									ViewOm.setBaseView(context, lin_gg, appInfo, ADRecord.PAGEID_LOADINGDIALOG);
								}
							}
						}
					});
				} catch (JSONException e) {
					// Only JSONException is caught; the record is cleared so it doesn't outlive a
					// bad reply.
					info_w = null;
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

}
