/*
 * Shows an end screen whose header and optional first column come from fragment arguments and
 * static DMSDK settings, followed by a list of recommended items fetched in the background. init
 * binds the views and starts GetEndViewInfoThread with this fragment's handler. When the handler
 * receives message 1, it parses the JSON array into infos, filters it through ADInfoHelper and
 * calls showListView. showListView builds one row per item according to its show type, fills each
 * row when OtherSdk.checkJD calls back, and then reports all of infos to ADRecord.appShow. Clicks
 * on the back image and the column's go button are handled in onClick.
 */
package com.dm.llbx.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.TextUtil;
import com.dm.host.EntranceActivity;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.SDKString;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.sdk.DMSDK;
import com.dm.llbx.thread.GetEndViewInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every view and resource is looked up by name through App.getIdByName, so the layouts and ids
 * named here must exist under those exact names.
 */
public class EndViewFragment extends Fragment implements View.OnClickListener {
	/**
	 * Only TYPE_NOTITLE and TYPE_Service are tested in init. Any other value takes the basic
	 * branch, including the 0 left when no arguments are given.
	 */
	public static final int TYPE_BASIC = 1;
	public static final int TYPE_NOTITLE = 2;
	public static final int TYPE_Service = 3;

	/**
	 * If the bundle is null or a key is absent, the defaults stay: 0 for type and iconid, null for
	 * title and con, and false for hideSpeed.
	 */
	private int type;
	private int iconid;
	private String title;
	private String con;
	private boolean hideSpeed;// 是否隐藏加速
	private ImageView img_back;
	private LinearLayout lin_top;
	private TextView tv_title;
	private TextView tv_con;
	private ImageView img_icon;

	private LinearLayout lin_ColumnOne;
	private ImageView img_ColumnOne_icon;
	private TextView tv_ColumnOne_title;
	private TextView tv_ColumnOne_con;
	private TextView tv_ColumnOne_go;
	private LinearLayout lin_applist;
	/**
	 * Replaced wholesale by each successful result in the handler, and empty until then, so
	 * showListView before any result adds no rows.
	 */
	private ArrayList<AppInfo> infos = new ArrayList<AppInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(App.getIdByName(getActivity(), "layout",
				"dm_endview"), container, false);
		// Arguments are read before init, because init branches on type, iconid, title, con and
		// hideSpeed.
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
			iconid = bundle.getInt("iconid");
			title = bundle.getString("title");
			con = bundle.getString("con");
			hideSpeed = bundle.getBoolean("hideSpeed");
		}
		init(view);
		return view;
	}

	private void init(View view) {
		img_back = (ImageView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_img_back"));

		lin_top = (LinearLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_lin_top"));
		tv_title = (TextView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_tv_title"));
		tv_con = (TextView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_tv_con"));
		img_icon = (ImageView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_img_icon"));

		lin_ColumnOne = (LinearLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_lin_appone"));
		img_ColumnOne_icon = (ImageView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_img_appone_icon"));
		tv_ColumnOne_title = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_tv_appone_title"));
		tv_ColumnOne_con = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_tv_appone_con"));
		tv_ColumnOne_go = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_tv_appone_go"));
		lin_applist = (LinearLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_list"));

		// These are the only two views given this listener, and onClick tells them apart by
		// reference.
		img_back.setOnClickListener(this);
		tv_ColumnOne_go.setOnClickListener(this);

		// These cached strings are the column's default texts. They are overwritten just below
		// when DMSDK.STATE_Full_ColumnOne is set.
		tv_ColumnOne_title.setText(SDKStringCacheUtil.getString(
				"END_VIEW_COLUMN_ONE_TITLE",
				SDKString.END_VIEW_COLUMN_ONE_TITLE, getActivity()));
		tv_ColumnOne_con
				.setText(SDKStringCacheUtil.getString("END_VIEW_COLUMN_ONE_CON",
						SDKString.END_VIEW_COLUMN_ONE_CON, getActivity()));
		// 设置外部传进来的图标
		if (DMSDK.STATE_Full_ColumnOne) {
			lin_ColumnOne.setVisibility(View.VISIBLE);
			// An icon id of 0 means no external icon, so the layout's own image is kept. The same
			// rule applies to iconid further down.
			if (DMSDK.Full_ColumnOne_ICONID != 0) {
				img_ColumnOne_icon.setImageResource(DMSDK.Full_ColumnOne_ICONID);
			}
			tv_ColumnOne_title.setText(DMSDK.Full_ColumnOne_Title);
			tv_ColumnOne_con.setText(DMSDK.Full_ColumnOne_Con);
			tv_ColumnOne_go.setText(DMSDK.Full_ColumnOne_Go);
		}

		if (iconid != 0) {
			img_icon.setImageResource(iconid);
		}
		// When title or con fails TextUtil.notNull, the text from the layout stays in place.
		if (TextUtil.notNull(title)) {
			tv_title.setText(title);
		}
		if (TextUtil.notNull(con)) {
			tv_con.setText(con);
		}

		// This runs after the custom title was applied, so for these two types a passed "title" is
		// always replaced by the resource string. The column is hidden here unless
		// DMSDK.setFullViewColumnOne supplied it above.
		if (type == TYPE_NOTITLE || type == TYPE_Service) {
			if (!DMSDK.STATE_Full_ColumnOne) {
				lin_ColumnOne.setVisibility(View.GONE);
			}
			// Both non-basic types also hide the top bar, whatever DMSDK's column state is.
			lin_top.setVisibility(View.GONE);
			tv_title.setText(getActivity().getString(
					App.getIdByName(getActivity(), "string",
							"dm_findcenter_title")));
		} else {
			// hideSpeed only matters for the basic type, and hides the column even when DMSDK
			// supplied one above.
			if (hideSpeed) {
				lin_ColumnOne.setVisibility(View.GONE);
			}
		}

		// A new request starts every time onCreateView runs, so recreating the view fetches the
		// list again.
		Map<String, String> map = App
				.getUserBaseDeviceInfo(getActivity());
		ThreadPoolUtil
				.doThread(new GetEndViewInfoThread(handler, map,
						getActivity()));
	}

	/**
	 * Built with the no-argument constructor, this handler posts to the looper of the thread that
	 * creates the fragment. GetEndViewInfoThread is handed this handler to report its result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// isAdded drops results that arrive after the fragment has left its activity, when
			// getActivity would no longer give a context for the calls below.
			if (EndViewFragment.this != null && isAdded()) {
				switch (msg.what) {
				// Only message 1 is handled, and any other what value is ignored.
				case 1: {
					String result = (String) msg.obj;
					// An empty result leaves the previous list and rows as they were.
					if (TextUtil.notNull(result)) {
						try {
							JSONArray jsonArray = new JSONArray(result);
							// If the JSON fails to parse, the exception is thrown before this
							// assignment, so infos and the existing rows stay unchanged.
							infos = ADInfoHelper.getCanShowAppInfoArray(
									getActivity(), jsonArray);
							showListView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				}
			}
		};
	};

	protected void showListView() {
		// Clearing first keeps repeated results from stacking duplicate rows.
		lin_applist.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			final AppInfo info = infos.get(i);
			if (info != null) {
				String showType = info.getShowType();
				// Show types "0" to "3" each inflate their own row layout. Any other value adds no
				// row, but the item is still included in the appShow report at the end.
				if (showType.equals("0")) {
					// App模块
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_appview"), null);
					final TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_tv_name"));
					final TextView ms = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_tv_ms"));
					final TextView download = (TextView) view
							.findViewById(App.getIdByName(getActivity(), "id",
									"dm_endview_appview_tv_download"));
					final ImageView icon = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_img_icon"));
					final ImageView pic = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_img_pic"));
					// Each row's views are filled only inside this callback. The callback's info
					// parameter hides the loop variable, so whatever object checkJD passes back is
					// what gets shown.
					OtherSdk.checkJD(getActivity(), info,
							new OtherSdk.TaskListener() {
								@Override
								public void ok(AppInfo info) {
									if (info != null) {
										name.setText(info.getAppName());
										ms.setText(info.getAppMs());
										ImageDownloader.imageDownload(
												info.getAppIconUrl(),
												getActivity(),
												new ImageDownloader.OnImageDownload() {
													@Override
													public void onDownloadSucc(
															Bitmap bitmap,
															String filePath) {
														if (bitmap != null) {
															icon.setImageBitmap(bitmap);
														}
													}
												}, 200);
										ImageDownloader
												.imageDownload(
														info.getAppPicUrl(),
														getActivity(),
														new ImageDownloader.OnImageDownload() {
															@Override
															public void onDownloadSucc(
																	Bitmap bitmap,
																	String filePath) {
																if (bitmap != null) {
																	pic.setImageBitmap(bitmap);
																}
															}
														}, 400);
										// PAGEID_ENDVIEW is passed to every ViewOm and ADRecord call
										// in this class, ViewOm.doJiaSu below included.
										ViewOm.setTextView(getActivity(),
												download, info,
												ADRecord.PAGEID_ENDVIEW);
										ViewOm.setBaseView(getActivity(),
												view, info,
												ADRecord.PAGEID_ENDVIEW);
									}
								}
							});

					// The row is added right away, without waiting for the callback, so it keeps
					// the layout's defaults until checkJD calls back.
					lin_applist.addView(view);
				} else if (showType.equals("1")) {
					// 阅读模块
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_readview"), null);
					final TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_name"));
					final TextView ms = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_ms"));
					final TextView category = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_category"));
					final TextView download = (TextView) view
							.findViewById(App.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_download"));
					final ImageView icon = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_img_icon"));
					OtherSdk.checkJD(getActivity(), info,
							new OtherSdk.TaskListener() {
								@Override
								public void ok(AppInfo info) {
									if (info != null) {
										name.setText(info.getAppName());
										ms.setText(info.getLongMs());
										// For example, category "Books" with download count "1200"
										// gives "Books·1200".
										category.setText(info.getAppCategory()
												+ "·" + info.getDownloadNums());
										ImageDownloader.imageDownload(
												info.getAppIconUrl(),
												getActivity(),
												new ImageDownloader.OnImageDownload() {
													@Override
													public void onDownloadSucc(
															Bitmap bitmap,
															String filePath) {
														if (bitmap != null) {
															icon.setImageBitmap(bitmap);
														}
													}
												}, 200);
										ViewOm.setTextView(getActivity(),
												download, info,
												ADRecord.PAGEID_ENDVIEW);
										ViewOm.setBaseView(getActivity(),
												view, info,
												ADRecord.PAGEID_ENDVIEW);
									}
								}
							});
					lin_applist.addView(view);
				} else if (showType.equals("2")) {
					// 视频模块
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_videoview"), null);
					final TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_videoview_tv_name"));
					final TextView category = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_videoview_tv_category"));
					final ImageView pic = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_videoview_img_pic"));
					final ImageView play = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_videoview_img_play"));
					OtherSdk.checkJD(getActivity(), info,
							new OtherSdk.TaskListener() {
								@Override
								public void ok(AppInfo info) {
									if (info != null) {
										// The video row has no description view, so getAppMs fills
										// the name view.
										name.setText(info.getAppMs());
										category.setText(info.getAppCategory()
												+ "·" + info.getDownloadNums());
										ImageDownloader
												.imageDownload(
														info.getAppPicUrl(),
														getActivity(),
														new ImageDownloader.OnImageDownload() {
															@Override
															public void onDownloadSucc(
																	Bitmap bitmap,
																	String filePath) {
																if (bitmap != null) {
																	pic.setImageBitmap(bitmap);
																}
															}
														}, 400);
										ViewOm.setBaseView(getActivity(),
												view, info,
												ADRecord.PAGEID_ENDVIEW);
									}
								}
							});
					lin_applist.addView(view);
				} else if (showType.equals("3")) {
					// 新闻模块
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_newsview"), null);
					final TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_tv_name"));
					final TextView nums = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_tv_nums"));
					final ImageView one = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_img_one"));
					final ImageView two = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_img_two"));
					final ImageView three = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_img_three"));
					OtherSdk.checkJD(getActivity(), info,
							new OtherSdk.TaskListener() {
								@Override
								public void ok(AppInfo info) {
									if (info != null) {
										name.setText(info.getAppName());
										nums.setText(info.getDownloadNums());
										if (TextUtil.notNull(info.getPhotos())) {
											// Photo URLs are separated by '#' and only positions 0
											// to 2 are shown. For "a#b#c#d", the images go to one,
											// two and three, and d is downloaded but not shown.
											// For "a##c", the empty entry is skipped but c keeps
											// index 2 and goes to three.
											String[] picUrls = info.getPhotos()
													.split("#");
											for (int j = 0; j < picUrls.length; j++) {
												String picUrl = picUrls[j];
												if (TextUtil.notNull(picUrl)) {
													// The loop index is copied into a final local so the
													// anonymous download callback can capture it.
													final int index = j;
													ImageDownloader
															.imageDownload(
																	picUrl,
																	getActivity(),
																	new ImageDownloader.OnImageDownload() {
																		@Override
																		public void onDownloadSucc(
																				Bitmap bitmap,
																				String filePath) {
																			if (bitmap != null) {
																				if (index == 0) {
																					one.setImageBitmap(bitmap);
																				} else if (index == 1) {
																					two.setImageBitmap(bitmap);
																				} else if (index == 2) {
																					three.setImageBitmap(bitmap);
																				}
																			}
																		}
																	}, 300);
												}
											}
										}
										ViewOm.setBaseView(getActivity(),
												view, info,
												ADRecord.PAGEID_ENDVIEW);
									}
								}
							});
					lin_applist.addView(view);
				}
			}
		}
		// The whole list is reported as one group, including null entries and unknown show types.
		// This runs as soon as the rows are added, without waiting for any checkJD callback.
		ArrayList<ArrayList<AppInfo>> array = new ArrayList<>();
		array.add(infos);
		ADRecord.appShow(getActivity(), array, ADRecord.PAGEID_ENDVIEW);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_ColumnOne_go) {
			// When DMSDK supplied the column, its own listener handles the click. Otherwise the
			// click goes to ViewOm.doJiaSu.
			if (DMSDK.STATE_Full_ColumnOne) {
				DMSDK.Full_ColumnOne_OnClickListener
						.onclick(v, getActivity());
			} else {
				ViewOm.doJiaSu(getActivity(), ADRecord.PAGEID_ENDVIEW);
			}
		} else if (v == img_back) {
			// Going back only works when the host is an EntranceActivity. In any other activity
			// the back image does nothing.
			if (getActivity() instanceof EntranceActivity) {
				((EntranceActivity) getActivity()).backFragment();
			}
		}
	}
}
