/*
 * A two-button confirm dialog that, while shown, loads an ad in the background and places it in
 * one of three slots, with an optional checkbox row. The constructor binds the views and reads the
 * cached HintDialog_Mode to decide which button carries the OK label. show starts
 * GetHintDialogInfoThread and shows the dialog at once, so the ad fills in later through
 * handler_info. The handler stores its chosen record in info_w, which doOk reads when the dialog
 * closes; doOk and doCancel both dismiss the dialog and then notify the ChooseListener.
 */
package com.dm.llbx.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.MathUtil;
import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.host.listen.ChooseListener;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.thread.GetHintDialogInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HintDialog extends Dialog  implements View.OnClickListener{

	/**
	 * Must be non-null: doOk and doCancel call it without a check.
	 */
	private ChooseListener listener;
	private TextView leftBtn;
	private TextView rightBtn;
	private LinearLayout lin_choice;
	private CheckBox checkBox;
	private TextView tv_choice;
	private RelativeLayout img_con;
	private ImageView img;
	private LinearLayout lay_jd;
	private ImageView lay_jd_left_img;
	private TextView lay_jd_right_up_text;
	private TextView lay_jd_right_down_text;
	private LinearLayout lin_gg;
	private TextView tv_ggname;
	
	
	private String cancelText = "退出";
	private String okText = "确定";
	private Context context;
	private int HintDialog_Mode = 0;//0是正常模式，1是颠倒模式
	public HintDialog(Context context, ChooseListener listener, String title) {
		super(context,App.getIdByName(context, "style", "dm_style_dialog"));
		this.context = context;
		
		View view = LayoutInflater.from(context).inflate(App.getIdByName(context, "layout", "dm_closedialog"), null);
		TextView tv_topline = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_tv_topline"));
		TextView tv_topTitle = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_tv_title"));
		TextView tv_centerContent = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_tv_con"));
		leftBtn = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_tv_cancel"));
		rightBtn = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_tv_ok"));
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		
		
		lin_choice = (LinearLayout) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_lin_choice"));
		checkBox = (CheckBox) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_checkbox"));
		tv_choice = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_tv_check"));
	
		img_con = (RelativeLayout) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_img_gg_con"));
		img = (ImageView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_img_gg"));
		
		lay_jd = (LinearLayout) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_lay_jd"));
		lay_jd_left_img = (ImageView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_lay_jd_left_img"));
		lay_jd_right_up_text = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_lay_jd_right_up_text"));
		lay_jd_right_down_text = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_lay_jd_right_down_text"));
		
		lin_gg = (LinearLayout) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_lin_gg"));
		tv_ggname = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_closedialog_tv_name"));
		
		this.listener = listener;
		// When TextUtil.notNull rejects the title, the host's package name is shown instead.
		if (TextUtil.notNull(title)) {
			tv_topTitle.setText(title);
		}else {
			tv_topTitle.setText(context.getPackageName());
		}	
		
		// The content text and top line are always hidden, so the dialog body holds only the ad
		// slots and the checkbox row.
		tv_centerContent.setVisibility(View.GONE);
		tv_topline.setVisibility(View.GONE);
		
		// Any value other than 0 swaps the labels and colors, and onClick swaps the actions to
		// match, so the left button becomes OK.
		HintDialog_Mode = SDKStringCacheUtil.getInt("HintDialog_Mode", context);
		if (HintDialog_Mode == 0) {
			rightBtn.setText(okText);
			leftBtn.setText(cancelText);
		}else {
			leftBtn.setTextColor(Color.parseColor("#0091ea"));
			leftBtn.setText(okText);
			rightBtn.setTextColor(Color.parseColor("#9c9c9c"));
			rightBtn.setText(cancelText);
		}
		
		setContentView(view);
	}

	@Override
	public void show() {
		Map<String, String> user = App.getUserBaseDeviceInfo(context);
		// The handler runs on this thread's looper, so a result can't be applied until show
		// returns; the dialog first appears with empty ad slots.
		ThreadPoolUtil.doThread(new GetHintDialogInfoThread(handler_info, user, context));
		super.show();
	}
			

	
	private Handler handler_info = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				LOG.v(json);
				try {
					// triggerrate defaults to 100; the single MathUtil.getWin result decides, for
					// each slot below, whether the checkbox row may appear.
					int rate = SharedPreferencesUtil.getInt(context,
							"triggerrate", 100);
					boolean isShowExitSelected = MathUtil.getWin(rate);
					JSONArray jsonArray = new JSONArray(json);
					// doOk later acts on this record taken before checkJD, not on the appInfo
					// passed back to ok().
					info_w = ADInfoHelper.getCanShowAppInfo(context, jsonArray);
					OtherSdk.checkJD(context, info_w, new OtherSdk.TaskListener() {
						
						@Override
						public void ok(final AppInfo appInfo) {
							if (appInfo != null) {	
								// Do types "1" and "104" get the download wording on the checkbox
								// label, and every other type gets the open wording.
								if (appInfo.getAppDoType().equals("1") || appInfo.getAppDoType().equals("104")) {
									tv_choice.setText("点击“" + okText + "”退出并下载下图推荐的应用");
								}else {
									tv_choice.setText("点击“" + okText + "”退出并打开下图推荐的内容");
								}
								ADRecord.appShow(context, appInfo.getAppId(), appInfo.getAD_ID()+"", ADRecord.PAGEID_HINTDIALOG);
								// For type "103", the lay_jd slot shows the picture on the left
								// with name and description on the right, and the checkbox row may
								// appear before the image arrives.
								if (appInfo.getAppDoType().equals("103")) {
									if (isShowExitSelected) {
										lin_choice.setVisibility(View.VISIBLE);
									}
									lay_jd.setVisibility(View.VISIBLE);
									ViewOm.setBaseView(context, lay_jd, appInfo, ADRecord.PAGEID_HINTDIALOG);
									ImageDownloader.imageDownload(appInfo.getAppPicUrl(), context,new ImageDownloader.OnImageDownload() {
										
										@Override
										public void onDownloadSucc(Bitmap bitmap, String url) {
											if (bitmap != null) {
												lay_jd_left_img.setImageBitmap(bitmap);
											}
										}
									} , 800);
									lay_jd_right_up_text.setText(appInfo.getAppName());
									lay_jd_right_down_text.setText(appInfo.getAppMs());
								} else {
									// Otherwise the picture slot is used when a picture URL
									// exists, revealed only once a bitmap arrives, so a failed
									// download leaves no slot and no checkbox row; the text slot
									// is used only when there is no picture URL.
									if (TextUtil.notNull(appInfo.getAppPicUrl())) {
										ImageDownloader.imageDownload(appInfo.getAppPicUrl(), context,new ImageDownloader.OnImageDownload() {
											
											@Override
											public void onDownloadSucc(Bitmap bitmap, String url) {
												if (bitmap != null) {
													if (isShowExitSelected) {
														lin_choice.setVisibility(View.VISIBLE);
													}
													img_con.setVisibility(View.VISIBLE);
													img.setImageBitmap(bitmap);
													ViewOm.setBaseView(context, img_con, appInfo, ADRecord.PAGEID_HINTDIALOG);
												}
											}
										} , 800);	
									} else if (TextUtil.notNull(appInfo.getAppMs())) {
										if (isShowExitSelected) {
											lin_choice.setVisibility(View.VISIBLE);
										}
										lin_gg.setVisibility(View.VISIBLE);
										tv_ggname.setText(appInfo.getAppMs());
										ViewOm.setBaseView(context, lin_gg, appInfo, ADRecord.PAGEID_HINTDIALOG);
									}
								}
							}
						}
					});
				} catch (JSONException e) {
					// Clearing the record keeps doOk from acting on one left by an earlier
					// response; only JSONException is caught here.
					info_w = null;
					e.printStackTrace();
				}
				break;		
			default:
				break;
			}
		}
	};
	
	/**
	 * The last record picked by the handler; stays null until a response parses.
	 */
	private AppInfo info_w = null;

	/**
	 * processClick runs only when the box is ticked, the checkbox row was made visible and a
	 * record exists; with no ad placed, OK just closes the dialog and notifies the listener.
	 */
	private void doOk(){
		dismiss();
		if (checkBox.isChecked() && lin_choice.getVisibility() == View.VISIBLE && info_w != null) {
			ViewOm.processClick(context, info_w, ADRecord.PAGEID_HINTDIALOG, true);
		}
		listener.ok();
	}
	
	private void doCancel(){
		dismiss();
		listener.cancel();
	}

	/**
	 * Mode 0: left is cancel and right is OK; any other mode reverses this, matching the labels
	 * set in the constructor.
	 */
	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			if (HintDialog_Mode == 0) {
				doCancel();
			}else {
				doOk();
			}			
		} else if(v == rightBtn) {
			if (HintDialog_Mode == 0) {
				doOk();
			}else {
				doCancel();
			}
		}
	}
}
