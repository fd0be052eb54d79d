/*
 * A LinearLayout fetches ad data as soon as it is constructed and fills itself with one of six
 * layouts chosen by the type string. init() starts GetBannerInfoThread on the thread pool.
 * handler_info parses the returned JSON array, filters it with ADInfoHelper, passes the result
 * through OtherSdk.checkJDs, and in the callback dispatches on type to a builder. Each builder
 * inflates a layout looked up by name, fills in text and image downloads, adds the result to this
 * view, records a show under its page id, and calls ViewOm.setBaseView. The blue item is the base:
 * the white item restyles it, and the double and TWHP layouts reuse the white item with the icon
 * container hidden.
 */
package com.dm.llbx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.thread.GetBannerInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BannerView extends LinearLayout {

	public static final String TYPE_DOUBLE_VIEW = "TYPE_DOUBLE_VIEW";

	public static final String TYPE_TWHP_VIEW = "TYPE_TWHP_VIEW";

	public static final String TYPE_BULE_VIEW = "TYPE_BULE_VIEW";

	public static final String TYPE_WHITE_VIEW = "TYPE_WHITE_VIEW";

	public static final String TYPE_FULL_IMG_VIEW = "TYPE_FULL_IMG_VIEW";
	
	public static final String TYPE_ICON_VIEW = "TYPE_ICON_VIEW";
	
	/**
	 * The default when the XML tag is empty; handler_info can also rewrite it from double to
	 * white.
	 */
	private String type = TYPE_BULE_VIEW;

	private Context context;

	/**
	 * Corner rounding applies only when roundCorner is true; pixels is the radius.
	 */
	private boolean roundCorner = false;// 是否需要圆角
	/**
	 * The radius in pixels, used both for GradientDrawable backgrounds and for toRoundCorner on
	 * downloaded bitmaps.
	 */
	private int pixels = 0;// 圆角程度

	public BannerView(Context context, String type) {

		super(context);
		this.type = type;
		this.context = context;
		init();
	}

	public BannerView(Context context, String type, boolean roundCorner, int pix) {

		super(context);

		this.type = type;

		this.roundCorner = roundCorner;

		this.context = context;

		this.pixels = pix;

		init();

	}

	/**
	 * 使用布局文件时，类型在这里选择
	 * 
	 * */
	public BannerView(Context context, AttributeSet attrs) {

		super(context, attrs);

		this.context = context;

		// The View constructor has already applied the android:tag attribute, so a layout file
		// picks its type through the tag.
		String tag = (String) BannerView.this.getTag();

		if (TextUtil.notNull(tag)) {
			this.type = tag;
		}

		init();

	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs);
		
		this.context = context;

		String tag = (String) BannerView.this.getTag();

		if (TextUtil.notNull(tag)) {
			this.type = tag;
		}

		init();
	}

	/**
	 * Every constructor calls this, so each BannerView starts its own fetch when it is built; the
	 * centre gravity places the single child that is added later.
	 */
	public void init() {

		setGravity(Gravity.CENTER);

		Map<String, String> rsmap = App.getUserBaseDeviceInfo(context);

		ThreadPoolUtil.doThread(new GetBannerInfoThread(handler_info, rsmap, context));

	}

	private View getBlueView() {

		return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				App.getIdByName(context, "layout", "dm_banner_view_bule"), null);

	}

	/**
	 * Fills an inflated blue item. When roundCorner is false, the layout's own background is kept;
	 * when it is true, the background is replaced with a rounded #0091ea shape.
	 */
	private void setBlueView(View blueView, final AppInfo app, final boolean roundCorner, final int pixels) {

		RelativeLayout content_con = (RelativeLayout) blueView.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_re_main"));
		final ImageView img = (ImageView) blueView.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_img_icon"));
		TextView txt_name = (TextView) blueView.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_name"));
		TextView txt_ms = (TextView) blueView.findViewById(App.getIdByName(context, "id", "dm_banner_bom_txt_ms"));

		if (roundCorner) {

			int bgColor = Color.parseColor("#0091ea");

			GradientDrawable shape = new GradientDrawable();
			shape.setColor(bgColor);
			shape.setCornerRadius(pixels);

			content_con.setBackgroundDrawable(shape);
		}

		content_con.setVisibility(View.VISIBLE);

		/** 图片 **/

		ImageDownloader.imageDownload(app.getAppIconUrl(), context, new ImageDownloader.OnImageDownload() {

			@Override
			public void onDownloadSucc(Bitmap b, String url) {

				if (b != null) {
					img.setImageBitmap(b);
				}

			}
		}, 200);

		txt_name.setText(app.getAppName());
		txt_ms.setText(app.getAppMs());

	}

	/**
	 * Inflates, fills and attaches a blue item, then records the show and registers the view with
	 * ViewOm.
	 */
	private void setBlueView(final AppInfo app, final boolean roundCorner, final int pixels) {

		LOG.v("setBlueView");

		View blueView = getBlueView();

		setBlueView(blueView, app, roundCorner, pixels);

		BannerView.this.addView(blueView);

		// 广告展示记录
		ADRecord.appShow(context, app.getAppId(), app.getAD_ID() + "", ADRecord.PAGEID_INBANNER);

		/** 展示协议 ---- 文本 **/
		ViewOm.setBaseView(context, blueView, app, ADRecord.PAGEID_INBANNER);

	}

	/**
	 * Runs the blue setup first, then overrides the background to white (rounded or square), the
	 * text colours, and the arrow drawable, so every white item is a restyled blue one.
	 */
	private void setWhiteView(View bview, final AppInfo app, final boolean roundCorner, final int pixels) {

		setBlueView(bview, app, roundCorner, pixels);

		RelativeLayout content_con = (RelativeLayout) bview.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_re_main"));

		TextView txt_name = (TextView) bview.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_name"));
		TextView txt_ms = (TextView) bview.findViewById(App.getIdByName(context, "id", "dm_banner_bom_txt_ms"));

		ImageView go_img = (ImageView) bview.findViewById(App.getIdByName(context, "id", "dm_banner_bom_img_go"));

		if (roundCorner) {

			int bgColor = Color.parseColor("#ffffff");

			GradientDrawable shape = new GradientDrawable();
			shape.setColor(bgColor);
			shape.setCornerRadius(pixels);

			content_con.setBackgroundDrawable(shape);

		} else {
			content_con.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		txt_name.setTextColor(Color.parseColor("#333333"));
		txt_ms.setTextColor(Color.parseColor("#666666"));

		go_img.setImageResource(App.getIdByName(context, "drawable", "dm_icon_bannerview_jiantou_hui"));

	}

	private void setWhiteView(final AppInfo app, final boolean roundCorner, final int pixels) {

		View bview = getBlueView();

		setWhiteView(bview, app, roundCorner, pixels);

		BannerView.this.addView(bview);

		// 广告展示记录
		ADRecord.appShow(context, app.getAppId(), app.getAD_ID() + "", ADRecord.PAGEID_INBANNER_WHITEHVIEW);

		/** 展示协议 ---- 文本 **/
		ViewOm.setBaseView(context, bview, app, ADRecord.PAGEID_INBANNER_WHITEHVIEW);

	}

	/** 建造图片 */
	private void setFullImgView(final AppInfo app, final boolean roundCorner, final int pixels) {

		// The picture view is created here but added to img_con only once the download succeeds,
		// so the container stays empty until then.
		View imgview = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				App.getIdByName(context, "layout", "dm_banner_view_fullimage"), null);

		final RelativeLayout img_con = (RelativeLayout) imgview.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_fullimg_con"));

		final ImageView img = new ImageView(context);
		img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		/** 图片 **/
		ImageDownloader.imageDownload(app.getAppPicUrl(), context, new ImageDownloader.OnImageDownload() {

			@Override
			public void onDownloadSucc(Bitmap b, String url) {

				if (b != null) {

					Bitmap shown = roundCorner ? BannerView.toRoundCorner(b, pixels) : b;

					// A measured width of 0 means no layout pass has happened yet, so the image
					// keeps MATCH_PARENT height.
					int wid = BannerView.this.getMeasuredWidth();
					int hei = wid;

					if (wid != 0) {

						ViewGroup.LayoutParams layoutParams = BannerView.this.getLayoutParams();
						// Only when this banner wraps its content is the height derived from the
						// picture's aspect ratio: a 1080 px width and a 640x100 bitmap give whr
						// 6.4 and hei 168.
						if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
							double whr = (double) b.getWidth() / (double) b.getHeight();
							hei = (int) (wid / whr);
							img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,hei));
						}

					}

					img.setImageBitmap(shown);
					img_con.addView(img);
				}
			}
		}, 800);

		// The item is attached and the show is recorded immediately, before the picture has
		// loaded.
		BannerView.this.addView(imgview);

		// 广告展示记录
		ADRecord.appShow(context, app.getAppId(), app.getAD_ID() + "", ADRecord.PAGEID_INBANNER_FULLIMAGE);

		/** 展示协议 ---- 图片 **/
		ViewOm.setBaseView(context, imgview, app, ADRecord.PAGEID_INBANNER_FULLIMAGE);
	}

	/** 图标建造图片 */
	private void setImgIconView(final AppInfo app, final boolean roundCorner, final int pixels) {
		
		Log.i("debug", "到这啦--》"+app.getAppIconUrl());

		final ImageView img = new ImageView(context);
		img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		LOG.v("info.getAppPicUrl()" + app.getAppIconUrl());

		/** 图片 **/
		ImageDownloader.imageDownload(app.getAppIconUrl(), context, new ImageDownloader.OnImageDownload() {

			@Override
			public void onDownloadSucc(Bitmap b, String url) {

				if (b != null) {

					Bitmap shown = roundCorner ? BannerView.toRoundCorner(b, pixels) : b;

					img.setImageBitmap(shown);
				}
			}
		}, 200);

		BannerView.this.addView(img);

		// 广告展示记录
		ADRecord.appShow(context, app.getAppId(), app.getAD_ID() + "", ADRecord.PAGEID_INBANNER_ICONVIEW);

		/** 展示协议 ---- 图片 **/
		ViewOm.setBaseView(context, img, app, ADRecord.PAGEID_INBANNER_ICONVIEW);
	}

	/**
	 * Handles only message 1, whose obj is the JSON array string. A parse failure is logged and
	 * leaves the banner empty.
	 */
	private Handler handler_info = new Handler() {

		public void handleMessage(Message msg) {

			LOG.v("msg.what = " + msg.what);

			switch (msg.what) {

			case 1:

				String data = (String) msg.obj;

				try {

					JSONArray array = new JSONArray(data);

					// 进行筛选
					final ArrayList<AppInfo> canshows = ADInfoHelper.getCanShowAppInfoArray(context, array);

					Log.i("debug", "type-->"+type);

					// Builders run from this callback, and only when at least one ad survives the
					// filtering.
					OtherSdk.checkJDs(context, canshows, new OtherSdk.TasksListener() {

						@Override
						public void ok(ArrayList<AppInfo> apps) {

							if (apps != null && apps.size() > 0) {

								AppInfo app = apps.get(0);

								// The double layout needs two ads, so with only one the field is
								// switched to white for good.
								if (type.equals(TYPE_DOUBLE_VIEW) && apps.size() < 2) {
									type = TYPE_WHITE_VIEW;
								}

								// A type matching none of the six constants adds nothing to the
								// banner.
								if (type.equals(BannerView.TYPE_BULE_VIEW)) {

									setBlueView(app, roundCorner, pixels);

								} else if (type.equals(BannerView.TYPE_WHITE_VIEW)) {

									setWhiteView(app, roundCorner, pixels);

								} else if (type.equals(BannerView.TYPE_FULL_IMG_VIEW)) {

									setFullImgView(app, roundCorner, pixels);

								} else if (type.equals(BannerView.TYPE_DOUBLE_VIEW)) {

									setDoubleView(apps,roundCorner, pixels);

								} else if (type.equals(BannerView.TYPE_TWHP_VIEW)) {

									setTWHPView(app, roundCorner, pixels);

								}else if (type.equals(BannerView.TYPE_ICON_VIEW)) {

									setImgIconView(app, roundCorner, pixels);

								}

							}

						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}
		}

	};

	/**
	 * 
	 * 将bitmap渲染成圆角的
	 * 
	 * @param bitmap
	 * 
	 * 初期化源位图
	 * 
	 * @param pixelsRoundradius
	 * 
	 * 圆角半径
	 * 
	 */

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixelsRoundradius) {
		// Draws an opaque rounded rectangle on a transparent ARGB_8888 canvas, then draws the
		// source with SRC_IN so it shows only inside that shape, which leaves the corners
		// transparent. The grey colour matters only for its full alpha. The result is a new bitmap
		// of the same size.
		Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent, so the pixels outside the rounded shape end up
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixelsRoundradius, pixelsRoundradius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return finalBitmap;
	}

	/** 建造双图片 */
	private void setDoubleView(View itemView, final AppInfo app, final boolean roundCorner, final int pixels) {

		setWhiteView(itemView, app, roundCorner, pixels);

		RelativeLayout img_con = (RelativeLayout) itemView.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_img_con"));
		img_con.setVisibility(View.GONE);

	}

	/** 展示doubleImg */
	private void setDoubleView(final ArrayList<AppInfo> apps, final boolean roundCorner,
			final int pixels) {

		// Uses apps.get(1), which the fallback in handler_info guarantees exists.
		View doubleView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(App.getIdByName(context, "layout", "dm_banner_view_double"), null);
		View left = doubleView.findViewById(App.getIdByName(context, "id", "dm_double_banner_bom_cont_1"));
		View right = doubleView.findViewById(App.getIdByName(context, "id", "dm_double_banner_bom_cont_2"));

		setDoubleView(left, apps.get(0), roundCorner, pixels);
		// Each half is registered separately with ViewOm, so each carries its own ad.
		ViewOm.setBaseView(context, left, apps.get(0), ADRecord.PAGEID_INBANNER_TWOVIEW);

		setDoubleView(right, apps.get(1), roundCorner, pixels);
		// The whole apps list, which may hold more than the two shown, is wrapped in one outer
		// list for ADRecord.appShow.
		ArrayList<ArrayList<AppInfo>> shown = new ArrayList<ArrayList<AppInfo>>();
		shown.add(apps);

		// 广告展示记录
		ADRecord.appShow(context, shown, ADRecord.PAGEID_INBANNER_TWOVIEW);

		ViewOm.setBaseView(context, right, apps.get(1), ADRecord.PAGEID_INBANNER_TWOVIEW);

		BannerView.this.addView(doubleView);
	}

	/** 建造title+treat+图片 */
	private void setTWHPView(final AppInfo app, final boolean roundCorner, final int pixels) {

		// Combines a downloaded picture with a white text block and a download label that
		// ViewOm.setTextView fills for this page id.
		View twhp_view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(App.getIdByName(context, "layout", "dm_banner_view_twhp"), null);

		// The inflated view fills this banner in both directions.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		twhp_view.setLayoutParams(lp);

		final ImageView picImg = (ImageView) twhp_view.findViewById(App.getIdByName(context, "id",
				"dm_twhp_banner_bom_img"));
		View content = twhp_view.findViewById(App.getIdByName(context, "id", "dm_twhp_banner_bom_cont"));
		TextView txt_download = (TextView) twhp_view.findViewById(App.getIdByName(context, "id",
				"dm_twhp_banner_bom_txt_download"));

		ImageDownloader.imageDownload(app.getAppPicUrl(), context, new ImageDownloader.OnImageDownload() {

			@Override
			public void onDownloadSucc(Bitmap b, String url) {

				if (b != null) {

					Bitmap shown = roundCorner ? BannerView.toRoundCorner(b, pixels) : b;
					picImg.setImageBitmap(shown);
				}

			}
		}, 200);

		setDoubleView(content, app, roundCorner, pixels);

		ViewOm.setTextView(context, txt_download, app, ADRecord.PAGEID_INBANNER_TWHPVIEW);

		// 广告展示记录
		ADRecord.appShow(context, app.getAppId(), app.getAD_ID() + "", ADRecord.PAGEID_INBANNER_TWHPVIEW);

		/** 展示协议 ---- 图片 **/
		ViewOm.setBaseView(context, twhp_view, app, ADRecord.PAGEID_INBANNER_TWHPVIEW);

		BannerView.this.addView(twhp_view);

	}

}
