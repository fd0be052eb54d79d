/*
 * Builds a game center screen from one JSON response that has up to three sections: a banner
 * image, a horizontal row of items and a vertical list. When the view is created, the fragment
 * looks up its widgets by resource name, registers a broadcast receiver and starts a background
 * fetch that posts its result to the handler. The banner and each row item go one at a time
 * through OtherSdk.checkJD and are bound only when the callback hands back a non-null item. The
 * list goes through OtherSdk.checkJDs as a whole. Download-complete and package-added broadcasts
 * refresh the list until onDestroyView unregisters the receiver.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.codelib.download.DownLServiceUtil;
import com.dm.codelib.utils.ImageDownloader;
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
import com.dm.llbx.thread.GetGameCenterInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterFragment extends Fragment implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private MyScollView scrollView;
	private ImageView img_top;
	/**
	 * Stays null until a response with a "banner" section arrives; the list callback later adds
	 * it, as it stands, to the shown-record upload.
	 */
	private AppInfo info_top = null;
	private LinearLayout lin_hs;
	/**
	 * Starts empty and is replaced as a whole when a "scroll" section arrives; initHsLin reads it
	 * by index, so the row follows whatever this field holds.
	 */
	private ArrayList<AppInfo> infos_heng = new ArrayList<AppInfo>();
	private LayoutInflater layoutInflater;
	private MyListView mListView;
	/**
	 * Starts empty so getCount returns 0 before any data arrives; the adapter reads this field on
	 * every call, so assigning a new list and then notifying is enough to show it.
	 */
	private ArrayList<AppInfo> infos_list = new ArrayList<AppInfo>();
	private MainListAdapter mAdapter;
	private RefreshDownLoadListBroadcast refreshDownLoadListBroadcast;
	private TextView tv_pis;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layouts, ids and strings are all resolved at run time from their names through
		// App.getIdByName, not through generated resource constants.
		View view = inflater.inflate(App.getIdByName(getActivity(), "layout", "dm_appcenter_main"), container, false);
		init(view);
		return view;
	}
	/**
	 * Order matters: widgets and the adapter must exist before the fetch is started, because the
	 * handler touches tv_pis, lin_hs, img_top and mAdapter when the result arrives.
	 */
	private void init(View view) {
		img_back = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_img_back"));
		tv_title = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_tv_title"));
		scrollView = (MyScollView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_main_scrollview"));
		img_top = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_main_topbg"));
		lin_hs = (LinearLayout) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_lin"));
		mListView = (MyListView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_listview"));
		tv_pis = (TextView)view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_maind_tv_ts"));
		img_back.setOnClickListener(this);
		tv_title.setText(getString(App.getIdByName(getActivity(), "string", "dm_gamecenter_title")));
		mListView.setDividerHeight(0);
		mAdapter = new MainListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		refreshDownLoadListBroadcast = new RefreshDownLoadListBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(getActivity()));
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, and a filter without that
		// scheme would never match them.
		packageFilter.addDataScheme("package");
		// One receiver instance is registered under two filters, so a single unregisterReceiver
		// call in onDestroyView removes both registrations.
		getActivity().registerReceiver(refreshDownLoadListBroadcast, intentFilter);
		getActivity().registerReceiver(refreshDownLoadListBroadcast, packageFilter);
		
		// 获取数据
		Map<String, String> map = App.getUserBaseDeviceInfo(getActivity());
		// The thread reports back through handler: what == -1 means the fetch failed, and what ==
		// 1 carries the JSON text in obj.
		ThreadPoolUtil.doThread(new GetGameCenterInfoThread(handler, map,
				getActivity()));
	}
	@Override
	public void onDestroyView() {
		// Pairs with the registration in init, which runs once per onCreateView, so every created
		// view registers and unregisters exactly once.
		getActivity().unregisterReceiver(refreshDownLoadListBroadcast);
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Results can arrive after the fragment has been detached, when getActivity() would be
			// null, so the message is dropped unless isAdded() is true.
			if (GameCenterFragment.this == null
					|| !GameCenterFragment.this.isAdded()) {
				return;
			}
			switch (msg.what) {
			// 获取数据错误
			case -1:
				Toast.makeText(getActivity(),
						"网络异常!", Toast.LENGTH_LONG).show();
				break;
			case 1:
				String jsonStr = (String) msg.obj;
				// A blank response or "{}" only reveals the hint text; parsing still runs
				// afterwards, and a failure there is caught below.
				if(!TextUtil.notNull(jsonStr) || jsonStr.equals("{}")){
					tv_pis.setVisibility(View.VISIBLE);
				}
				try {
					JSONObject jObject = new JSONObject(jsonStr);
					if (jObject.has("banner")) {
						JSONArray jsonArray = jObject.getJSONArray("banner");
						info_top = ADInfoHelper.getCanShowAppInfo(getActivity(), jsonArray);
						if(info_top != null){
							setTopImageView();
						}
					}
					
					if (jObject.has("scroll")) {
						// The new list is immediately overwritten by the helper's result; the row
						// is rebuilt only when that result is non-null and non-empty.
						infos_heng = new ArrayList<AppInfo>();
						JSONArray jsonArray = jObject.getJSONArray("scroll");
						infos_heng = ADInfoHelper.getCanShowAppInfoArray(getActivity(), jsonArray);
						if(infos_heng != null && infos_heng.size()>0){
							initHsLin();
						}
					}
					if (jObject.has("bottom")) {
						infos_list = new ArrayList<AppInfo>();
						JSONArray jsonArray = jObject.getJSONArray("bottom");
						infos_list = ADInfoHelper.getCanShowAppInfoArray(getActivity(), jsonArray);
						OtherSdk.checkJDs(getActivity(), infos_list, new OtherSdk.TasksListener() {
							
							@Override
							public void ok(ArrayList<AppInfo> list) {
								// The callback ignores its list argument and reads the field, so
								// the adapter shows whatever infos_list holds when the check
								// finishes.
								if(infos_list != null && infos_list.size()>0){
									mAdapter.notifyDataSetChanged();
									ArrayList<ArrayList<AppInfo>> be_upload = new ArrayList<ArrayList<AppInfo>>();
									// Copies the row list so that adding the banner entry does not
									// add it to infos_heng itself.
									ArrayList<AppInfo> topInfos = new ArrayList<AppInfo>(infos_heng);
									topInfos.add(info_top);
									be_upload.add(topInfos);
									be_upload.add(infos_list);
									// Records one show event for two groups: the horizontal items
									// plus the banner, then the bottom list; PAGEID_GMAECENTER is the same
									// page id passed to every ViewOm call in this screen.
									ADRecord.appShow(getActivity(), be_upload, ADRecord.PAGEID_GMAECENTER);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every what == 1 message, including one whose JSON failed to parse.
				scrollView.smoothScrollTo(0, 20);
				break;
			}
		}
	};
	
	/**
	 * The banner image and its ViewOm binding are applied only if the check callback returns a
	 * non-null item; otherwise img_top keeps its layout default.
	 */
	private void setTopImageView() {
		OtherSdk.checkJD(getActivity(), info_top, new OtherSdk.TaskListener() {
			
			@Override
			public void ok(AppInfo info) {
				if(info != null){
					ImageDownloader.imageDownload(
							info.getAppPicUrl(), getActivity(),
							new ImageDownloader.OnImageDownload() {
								public void onDownloadSucc(Bitmap bmp, String url) {
									if (bmp != null) {
										img_top.setImageBitmap(bmp);
									}
								}
							}, 200);
					ViewOm.setBaseView(getActivity(), img_top, info, ADRecord.PAGEID_GMAECENTER);
				}
			}
		});
	}
	/**
	 * Clears the row, then inflates one item per entry in infos_heng. The item's container is
	 * added at index i at once, so the row order matches the list order even though each check
	 * callback fills in its item later.
	 */
	private void initHsLin() {
		lin_hs.removeAllViews();
		layoutInflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < infos_heng.size(); i++) {
			final View view = layoutInflater.inflate(App.getIdByName(getActivity(), "layout", "dm_appcenter_hs_list"), null);
			// The container added to the row is the parent of the inner layout, not the inflated
			// root, and ViewOm binds this same container.
			final LinearLayout lin = (LinearLayout) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_list_lin")).getParent();
			final AppInfo info = infos_heng.get(i);
			OtherSdk.checkJD(getActivity(), info, new OtherSdk.TaskListener() {
				
				@Override
				public void ok(AppInfo info) {
					if(info != null){
						ViewOm.setBaseView(getActivity(), lin, info, ADRecord.PAGEID_GMAECENTER);
						final ImageView img = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_list_img_icon"));
						final TextView txt_name = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_list_txt_name"));
						txt_name.setText(info.getAppName());
						ImageDownloader.imageDownload(
								info.getAppIconUrl(), getActivity(),
								new ImageDownloader.OnImageDownload() {
									public void onDownloadSucc(Bitmap bmp, String url) {
										if (bmp != null) {
											img.setImageBitmap(bmp);
										}
									}
								}, 200);
					}else{
						// A rejected item is hidden rather than removed, so the indices of the
						// other row children do not shift.
						view.setVisibility(View.GONE);
					}
				}
			});
			lin_hs.addView(lin, i);
		}
	}
	private void setOneView(AppInfo info, TextView size) {
		if(TextUtil.notNull(info.getDownloadNums()) && TextUtil.notNull(info.getAppSize())){
			size.setText(info.getDownloadNums() + "　　" + info.getAppSize() + "MB");
			size.setVisibility(View.VISIBLE);
		}else if(TextUtil.notNull(info.getDownloadNums())){
			size.setText(info.getDownloadNums());
			size.setVisibility(View.VISIBLE);
		}else if(TextUtil.notNull(info.getAppSize())){
			size.setText(info.getAppSize() + "MB");
			size.setVisibility(View.VISIBLE);
		}else{
			size.setVisibility(View.GONE);
		}
	}
	class MainListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public MainListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return infos_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when the list passes one in, keeping the child lookups in a
		 * ViewHolder tag so only new rows call findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final AppInfo info = infos_list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(App.getIdByName(getActivity(), "layout", "dm_applist"), null);
				holder.content = (RelativeLayout) convertView.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_content"));
				holder.name = (TextView) convertView.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_name"));
				holder.ms = (TextView) convertView.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_ms"));
				holder.size = (TextView) convertView.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_size"));
				holder.icon = (ImageView) convertView.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_img_icon"));
				holder.download = (TextView) convertView.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_download"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(info.getAppName());
			holder.ms.setText(info.getAppMs());
			setOneView(info, holder.size);
			// The tag combines the URL and the position, for example "icon.png" at position 3
			// gives "icon.png3", which loadImg uses to find the row's current icon.
			holder.icon.setTag(info.getAppIconUrl() + position);
			if(TextUtil.notNull(info.getAppIconUrl())){
				loadImg(info.getAppIconUrl(), info.getAppIconUrl() + position, holder.icon);
			}
			// Both ViewOm calls run on every bind, so a recycled row is rebound to the item at its
			// new position.
			ViewOm.setTextView(getActivity(), holder.download, info, ADRecord.PAGEID_GMAECENTER);
			ViewOm.setBaseView(getActivity(), holder.content, info, ADRecord.PAGEID_GMAECENTER);
			return convertView;
		}
	}
	/**
	 * When the download finishes, the bitmap goes to the ImageView in the list that still carries
	 * this tag; if none is found, it goes to the ImageView captured when the load started.
	 */
	private void loadImg(String url, final String tag, final ImageView img) {
		ImageDownloader.imageDownload(url,
				getActivity(),
				new ImageDownloader.OnImageDownload() {
					public void onDownloadSucc(Bitmap bmp, String url) {
						if (bmp != null) {
							ImageView imageView = (ImageView) mListView
								.findViewWithTag(tag);
							if (imageView != null) {
								imageView.setImageBitmap(bmp);
							} else {
								img.setImageBitmap(bmp);
							}
						}
					}
				}, 200);
	}
	static class ViewHolder {
		RelativeLayout content;
		TextView name;
		TextView ms;
		TextView size;
		TextView download;
		ImageView icon;
	}

	static class ViewHolder_FenLei {
		TextView name;
	}

	/**
	 * Only img_back is given this listener; the back action happens only when the host activity is
	 * an EntranceActivity.
	 */
	@Override
	public void onClick(View v) {
		if (getActivity() instanceof EntranceActivity) {
			((EntranceActivity) getActivity()).backFragment();
		}
	}
	class RefreshDownLoadListBroadcast extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions just rebind the visible rows, so ViewOm.setTextView runs again for each
			// row's download text after a download finishes or an app is installed.
			if(intent.getAction().equals(DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(context))){
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
