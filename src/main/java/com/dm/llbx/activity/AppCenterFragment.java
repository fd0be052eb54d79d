/*
 * Builds an app-center screen from one JSON reply with three sections: a banner image, a
 * horizontal strip of app cards and a vertical list. init inflates every view by resource name and
 * registers a receiver for download-complete and package-added broadcasts. It then starts
 * GetAppCenterInfoThread on the pool, whose reply reaches handler as what 1 with a JSON string in
 * obj, or as what -1. The handler turns the "banner", "scroll" and "bottom" arrays into info_top,
 * infos_heng and infos_list, runs them through ADInfoHelper and OtherSdk.checkJD or checkJDs
 * before drawing, and records the shown items with ADRecord. The receiver is registered in init
 * and unregistered in onDestroyView, so both follow the view's lifetime.
 */
package com.dm.llbx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.codelib.download.DownLServiceUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.ImageDownloader.OnImageDownload;
import com.dm.codelib.utils.TextUtil;
import com.dm.host.EntranceActivity;
import com.dm.host.MyListView;
import com.dm.host.MyScollView;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.other.OtherSdk.TaskListener;
import com.dm.llbx.other.OtherSdk.TasksListener;
import com.dm.llbx.thread.GetAppCenterInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCenterFragment extends Fragment implements OnClickListener {

	private ImageView img_top, img_back;
	private LinearLayout lin_hs;
	private MyListView mListView;
	private MyScollView scrollView;
	private MainListAdapter mAdapter;
	private LayoutInflater layoutInflater;

	/**
	 * Banner app picked from the "banner" array; null until the handler sets it.
	 */
	private AppInfo info_top = null;
	/**
	 * Both lists are replaced whole by the handler rather than changed in place, and the adapter
	 * reads infos_list on every getCount and getView call.
	 */
	private ArrayList<AppInfo> infos_heng = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> infos_list = new ArrayList<AppInfo>();

	private TextView tv_title, tv_pis;

	/**
	 * One receiver is registered under two filters; the single unregisterReceiver in onDestroyView
	 * drops it from both.
	 */
	private RefreshDownLoadListBroadcast receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts and ids are found by name through App.getIdByName instead of generated R
		// constants; inflated with no parent.
		View v = inflater
				.inflate(
						App.getIdByName(getActivity(), "layout",
								"dm_appcenter_main"), null);
		init(v);
		return v;
	}

	private void init(View v) {
		img_back = (ImageView) v.findViewById(App.getIdByName(getActivity(),
				"id", "dm_appcenter_img_back"));
		tv_title = (TextView) v.findViewById(App.getIdByName(getActivity(),
				"id", "dm_appcenter_tv_title"));
		img_top = (ImageView) v.findViewById(App.getIdByName(getActivity(),
				"id", "dm_appcenter_main_topbg"));
		scrollView = (MyScollView) v.findViewById(App.getIdByName(getActivity(),
				"id", "dm_appcenter_main_scrollview"));
		mListView = (MyListView) v.findViewById(App.getIdByName(getActivity(),
				"id", "dm_appcenter_listview"));
		lin_hs = (LinearLayout) v.findViewById(App.getIdByName(getActivity(),
				"id", "dm_appcenter_hs_lin"));
		tv_pis = (TextView) v.findViewById(App.getIdByName(getActivity(), "id",
				"dm_appcenter_maind_tv_ts"));
		tv_title.setText(getString(App.getIdByName(getActivity(), "string",
				"dm_appcenter_title")));
		img_back.setOnClickListener(this);
		mListView.setDividerHeight(0);
		mAdapter = new MainListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		receiver = new RefreshDownLoadListBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(getActivity()));
		// ACTION_PACKAGE_ADDED arrives with a package: URI, so this filter needs the "package"
		// scheme to match; it is kept apart because adding a scheme to the download filter would
		// stop intents without data from matching it.
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");
		getActivity().registerReceiver(receiver, intentFilter);
		getActivity().registerReceiver(receiver, packageFilter);
		Map<String, String> map = App.getUserBaseDeviceInfo(getActivity());
		// The request runs on a pool thread and answers through handler, so all view updates below
		// happen on the thread that created the handler.
		ThreadPoolUtil.doThread(new GetAppCenterInfoThread(handler, map,
				getActivity()));
	}

	@Override
	public void onDestroyView() {
		// Paired with the registration in init, so each new view registers a fresh receiver only
		// after the old one is gone.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	// =================set top img=======================
	private void setTopImageView() {
		// checkJD hands back an AppInfo or null through ok; only a non-null result gets its
		// picture loaded and gets click and record behaviour from ViewOm.setBaseView, and it is
		// the returned info that is used.
		OtherSdk.checkJD(getActivity(), info_top, new TaskListener() {

			@Override
			public void ok(AppInfo info) {
				if (info != null) {
					ImageDownloader.imageDownload(info.getAppPicUrl(),
							getActivity(), new OnImageDownload() {

								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String url) {
									if (bitmap != null) {
										img_top.setImageBitmap(bitmap);
									}
								}
							}, 200);
					ViewOm.setBaseView(getActivity(), img_top, info, ADRecord.PAGEID_APPCENTER);
				}
			}

		});

	}

	// =================set h s view=======================
	private void initHsLin() {
		// Cleared first so a later reply replaces the cards instead of adding to them.
		lin_hs.removeAllViews();
		layoutInflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < infos_heng.size(); i++) {
			View view = layoutInflater.inflate(
					App.getIdByName(getActivity(), "layout",
							"dm_appcenter_hs_list"), null);
			// The parent of the named inner layout is the view that gets added to lin_hs.
			LinearLayout lin = (LinearLayout) view.findViewById(App
					.getIdByName(getActivity(), "id",
							"dm_appcenter_hs_list_lin")).getParent();
			final AppInfo info = infos_heng.get(i);
			// The card is filled when checkJD answers; a null answer hides the inflated card with
			// GONE instead of removing it, so the addView index below stays in step with i.
			OtherSdk.checkJD(getActivity(), info, new TaskListener() {
				@Override
				public void ok(AppInfo info) {
					if (info != null) {
						ViewOm.setBaseView(getActivity(), lin, info, ADRecord.PAGEID_APPCENTER);
						final ImageView img = (ImageView) view
								.findViewById(App.getIdByName(getActivity(),
										"id", "dm_appcenter_hs_list_img_icon"));
						TextView tv_name = (TextView) view
								.findViewById(App.getIdByName(getActivity(),
										"id", "dm_appcenter_hs_list_txt_name"));
						tv_name.setText(info.getAppName());
						ImageDownloader.imageDownload(info.getAppIconUrl(),
								getActivity(), new OnImageDownload() {
									@Override
									public void onDownloadSucc(Bitmap bitmap,
											String url) {
										if (bitmap != null) {
											img.setImageBitmap(bitmap);
										}
									}
								}, 200);
					} else {
						view.setVisibility(View.GONE);
					}
				}
			});
			// Inserting at index i keeps the cards in the order of infos_heng.
			lin_hs.addView(lin, i);
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow acts only when the host is an EntranceActivity; in any other activity the
		// tap does nothing.
		if (v == img_back) {
			if (getActivity() instanceof EntranceActivity) {
				((EntranceActivity) getActivity()).backFragment();
			}
		}
	}

	class RefreshDownLoadListBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either broadcast just redraws the list, so getView runs again and ViewOm.setTextView
			// can update each row's download label.
			if (intent.getAction().equals(
					DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(context))) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// set list view
	class MainListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MainListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		// 绑定的数据数目
		@Override
		public int getCount() {
			// Reflects whichever list infos_list holds now; after the handler swaps it,
			// notifyDataSetChanged is what makes the list view ask again.
			return infos_list.size();
		}

		@Override
		public Object getItem(int pos) {
			// getView reads infos_list directly, so getItem returning null and getItemId returning
			// 0 are not relied on here.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			final AppInfo info = infos_list.get(pos);
			ViewHolder holder = null;
			// Views are looked up once per inflated row and kept in a ViewHolder tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				convertView = mInflater.inflate(
						App.getIdByName(getActivity(), "layout", "dm_applist"),
						null);
				holder = new ViewHolder();
				holder.content = (RelativeLayout) convertView
						.findViewById(App.getIdByName(getActivity(), "id",
								"dm_applist_content"));
				holder.name = (TextView) convertView.findViewById(App
						.getIdByName(getActivity(), "id", "dm_applist_txt_name"));
				holder.ms = (TextView) convertView.findViewById(App
						.getIdByName(getActivity(), "id", "dm_applist_txt_ms"));
				holder.size = (TextView) convertView.findViewById(App
						.getIdByName(getActivity(), "id", "dm_applist_txt_size"));
				holder.icon = (ImageView) convertView.findViewById(App
						.getIdByName(getActivity(), "id", "dm_applist_img_icon"));
				holder.download = (TextView) convertView.findViewById(App
						.getIdByName(getActivity(), "id", "dm_applist_txt_download"));
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.name.setText(info.getAppName());
			holder.ms.setText(info.getAppMs());
			setOneView(info, holder.size);
			// The tag is the icon URL plus the position, for example "icon.png" at position 3
			// gives "icon.png3", so rows that share a URL still get distinct tags for loadImg to
			// look up.
			holder.icon.setTag(info.getAppIconUrl() + pos);
			if (TextUtil.notNull(info.getAppIconUrl()))
				loadImg(info.getAppIconUrl(), info.getAppIconUrl() + pos,
						holder.icon);
			ViewOm.setTextView(getActivity(), holder.download, info, ADRecord.PAGEID_APPCENTER);
			ViewOm.setBaseView(getActivity(), holder.content, info, ADRecord.PAGEID_APPCENTER);
			return convertView;
		}
	}

	// 载入网络图片
	private void loadImg(final String url, final String tag,
			final ImageView img) {
		ImageDownloader.imageDownload(url, getActivity(), new OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String pathName) {
				if (bitmap != null) {
					// The download may finish after the row has been recycled for another
					// position; finding the view by tag targets whichever ImageView still shows
					// this position, and only if none does is the original img used.
					ImageView view = (ImageView) mListView.findViewWithTag(tag);
					if (view != null)
						view.setImageBitmap(bitmap);
					else
						img.setImageBitmap(bitmap);
				}
			}
		}, 200);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies arrive asynchronously, so isAdded keeps getActivity() and the views from
			// being used once the fragment is detached.
			if (AppCenterFragment.this != null && isAdded()) {
				switch (msg.what) {
				case 1:
					String jsonStr = (String) msg.obj;
					// An empty reply or "{}" shows the tv_pis hint; parsing still runs, "{}"
					// simply has no keys, and text that is not a JSON object ends in the catch
					// below.
					if (!TextUtil.notNull(jsonStr) || jsonStr.equals("{}"))
						tv_pis.setVisibility(View.VISIBLE);
					try {
						JSONObject jObject = new JSONObject(jsonStr);
						// set top img
						if (jObject.has("banner")) {
							JSONArray array = jObject.getJSONArray("banner");
							info_top = ADInfoHelper
									.getCanShowAppInfo(getActivity(), array);
							if (info_top != null) {
								setTopImageView();
							}
						}
						// set h s view
						if (jObject.has("scroll")) {
							infos_heng = new ArrayList<AppInfo>();
							JSONArray array = jObject.getJSONArray("scroll");
							// ADInfoHelper returns only items that can be shown; the result may be
							// null, which is checked before initHsLin.
							infos_heng = ADInfoHelper.getCanShowAppInfoArray(
									getActivity(), array);
							if (infos_heng != null && infos_heng.size() > 0) {
								initHsLin();
							}
						}
						// set list view
						if (jObject.has("bottom")) {
							infos_list = new ArrayList<AppInfo>();
							JSONArray array = jObject.getJSONArray("bottom");
							infos_list = ADInfoHelper.getCanShowAppInfoArray(
									getActivity(), array);
							// The callback ignores its infos argument and reads infos_list, then
							// refreshes the adapter and records both groups.
							OtherSdk.checkJDs(getActivity(), infos_list, new TasksListener() {
								@Override
								public void ok(ArrayList<AppInfo> infos) {
									if (infos_list != null
											&& infos_list.size() > 0) {
										mAdapter.notifyDataSetChanged();
										ArrayList<ArrayList<AppInfo>> groups = new ArrayList<ArrayList<AppInfo>>();
										// topInfos is a copy, so adding info_top leaves infos_heng as it is.
										ArrayList<AppInfo> topInfos = new ArrayList<AppInfo>(infos_heng);
										topInfos.add(info_top);
										groups.add(topInfos);
										groups.add(infos_list);
										// The strip and banner go in as the first group and the
										// list as the second, and both are recorded under PAGEID_APPCENTER.
										ADRecord.appShow(getActivity(), groups,
												ADRecord.PAGEID_APPCENTER);
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every what 1 reply, including one whose JSON failed to parse.
					scrollView.smoothScrollTo(0, 20);
					break;
				// A -1 reply only shows a long network-error toast; the views keep what they had.
				case -1:
					Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		}
	};

	/**
	 * Static, so a holder keeps no reference to the fragment.
	 */
	static class ViewHolder {
		RelativeLayout content;
		TextView name;
		TextView ms;
		TextView size;
		ImageView icon;
		TextView download;
	}

	private void setOneView(AppInfo info, TextView txt) {
		if (TextUtil.notNull(info.getDownloadNums())
				&& TextUtil.notNull(info.getAppSize())) {
			txt.setText(info.getDownloadNums() + "　　" + info.getAppSize()
					+ "MB");
			txt.setVisibility(View.VISIBLE);
		} else if (TextUtil.notNull(info.getDownloadNums())) {
			txt.setText(info.getDownloadNums());
			txt.setVisibility(View.VISIBLE);
		} else if (TextUtil.notNull(info.getAppSize())) {
			txt.setText(info.getAppSize() + "MB");
			txt.setVisibility(View.VISIBLE);
		} else
			txt.setVisibility(View.GONE);
	}
}
