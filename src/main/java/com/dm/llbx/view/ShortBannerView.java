/*
 * Fills a bottom popup from the "smallBar" array of the kept "GeAllInfo" answer, at most two rows,
 * then records one show for the rows shown. A message with what 123, posted five seconds after
 * showing, closes it. dismiss clears that message, so every close path drops a pending tick: the
 * timer, the close button or a row tap. The context must be an Activity, since showView casts it
 * to reach the window.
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
import android.widget.TextView;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brief bottom popup with one or two displayable entries of the kept smallBar list, closed by
 * itself after five seconds.
 */
public class ShortBannerView extends PopupWindow {
	private Context context;
	private View contentView;

	/**
	 * Built with no Looper, so it runs on the looper of the thread that creates the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 123 is the auto-close tick; the activity may be gone or the banner closed by then.
			if (msg.what == 123 && ActivityUtil.exists(context) && isShowing()) {
				try {
					dismiss();
				} catch (Exception e) {
					LOG.v("ShortBannerView. e = " + e.toString());
				}
			}
		}
	};

	public ShortBannerView(Context context) {
		super(context);
		this.context = context;
		// Inflated with no parent, so the root's layout params are dropped; width and height are
		// set just below instead.
		contentView = LayoutInflater.from(context).inflate(
				App.getIdByName(context, "layout", "dm_shortbanner_bom"), null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(App.getIdByName(context, "style", "dm_style_pop_bom"));
	}

	@Override
	public void dismiss() {
		// Removing first keeps a tick left from an earlier show from closing a later one.
		handler.removeMessages(123);
		super.dismiss();
	}

	public void showView() {
		// A second call while visible returns here, so the timer is not restarted and no second
		// show is recorded.
		if (!ActivityUtil.exists(context) || isShowing()) {
			return;
		}
		ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
		try {
			JSONObject all = new JSONObject(SDKStringCacheUtil.getString("GeAllInfo", "", context));
			// The limit 2 matches the two rows; a parse failure leaves the empty list and the size
			// check below returns.
			infos = ADInfoHelper.getCanShowAppInfoArray(context, new JSONArray(all.getString("smallBar")), 2);
		} catch (Exception e) {
			LOG.v("ShortBannerView e = " + e.toString());
		}
		if (infos.size() == 0) {
			return;
		}
		final ImageView icon = (ImageView) find("dm_shortbanner_bom_img_icon");
		// With one entry, i = 0 fills row 1 and i = 1 hides row 2; view names are built like
		// dm_shortbanner_bom_content_1.
		for (int i = 0; i < 2; i++) {
			View content = find("dm_shortbanner_bom_content_" + (i + 1));
			if (i >= infos.size()) {
				content.setVisibility(View.GONE);
				continue;
			}
			final AppInfo info = infos.get(i);
			content.setVisibility(View.VISIBLE);
			((TextView) find("dm_shortbanner_bom_txt_name_" + (i + 1) + "_name")).setText(info.getAppName());
			((TextView) find("dm_shortbanner_bom_txt_name_" + (i + 1) + "_ms")).setText(info.getAppMs());
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closed before processClick, so the popup is gone whatever that call goes on
					// to do.
					dismiss();
					ViewOm.processClick(context, info, ADRecord.PAGEID_SHORTBANNER, false);
				}
			});
		}
		find("dm_shortbanner_bom_img_close").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Only the first entry's icon fills the one icon view; a null bitmap keeps the layout's
		// own image.
		ImageDownloader.imageDownload(infos.get(0).getAppIconUrl(), context, new ImageDownloader.OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String url) {
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
			}
		}, 200);
		showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		// appShow takes groups of entries, so the shown list is wrapped as one group.
		ArrayList<ArrayList<AppInfo>> shown = new ArrayList<ArrayList<AppInfo>>();
		shown.add(infos);
		ADRecord.appShow(context, shown, ADRecord.PAGEID_SHORTBANNER);
		handler.sendEmptyMessageDelayed(123, 1000 * 5);
	}

	private View find(String name) {
		return contentView.findViewById(App.getIdByName(context, "id", name));
	}
}
