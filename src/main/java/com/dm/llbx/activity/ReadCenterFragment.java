/*
 * Shows a list of reading items inside the host activity. Creating the view starts a
 * `GetReadInfoThread` that reports back through `handler`. On success, `handler` swaps in a
 * filtered `infos_list`, refreshes `MainListAdapter` and records the shown items.
 * `RefreshDownLoadListBroadcast` redraws the rows after a download completes or a package is
 * installed. It is registered in `init` and unregistered in `onDestroyView`, so every view
 * creation pairs one registration with one removal.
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
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.TextUtil;
import com.dm.host.EntranceActivity;
import com.dm.host.MyListView;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.thread.GetReadInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadCenterFragment extends Fragment  implements View.OnClickListener{
	private MainListAdapter mAdapter;
	private ImageView img_back;
	private RelativeLayout re_top;
	private TextView tv_title;
	private MyListView mListView;
	/**
	 * Shared by `handler`, which replaces the whole list when data arrives, and by
	 * `MainListAdapter`, which reads it on the main thread. It starts empty, so the list shows no
	 * rows until the first successful response.
	 */
	private ArrayList<AppInfo> infos_list = new ArrayList<AppInfo>();
	private RefreshDownLoadListBroadcast refreshDownLoadListBroadcast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are looked up by resource name through `App.getIdByName`. The view
		// is inflated with a null parent, so the layout's root layout params are not applied.
		View view = inflater
				.inflate(
						App.getIdByName(getActivity(), "layout",
								"dm_readcenter_main"), null);
		init(view);
		return view;
	}

	private void init(View view) {
		img_back = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id",
				"dm_readcenter_img_back"));
		tv_title = (TextView) view.findViewById(App.getIdByName(getActivity(), "id",
				"dm_readcenter_tv_title"));
		tv_title.setText(getString(App.getIdByName(getActivity(), "string",
				"dm_readcenter_title")));
		img_back.setOnClickListener(this);
		
		mListView = (MyListView) view.findViewById(App.getIdByName(getActivity(), "id",
				"dm_readcenter_listview"));
		mListView.setDividerHeight(0);
		mAdapter = new MainListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		// The same receiver is registered under two filters. The package filter needs the
		// "package" data scheme because `ACTION_PACKAGE_ADDED` intents carry a package: URI, and
		// without a scheme the filter would never match them.
		refreshDownLoadListBroadcast = new RefreshDownLoadListBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(getActivity()));
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");
		getActivity().registerReceiver(refreshDownLoadListBroadcast, intentFilter);
		getActivity().registerReceiver(refreshDownLoadListBroadcast, packageFilter);
		
		// Fetches in the background; the result arrives in `handler` as a message with what 1 and
		// the JSON text, or what -1 on a network error.
		ThreadPoolUtil.doThread(new GetReadInfoThread(handler,getMaps(),getActivity()));
	}
	
	@Override
	public void onDestroyView() {
		// Balances the two registrations made in `init`. Leaving the receiver registered past this
		// point would leak it with the Activity.
		getActivity().unregisterReceiver(refreshDownLoadListBroadcast);
		super.onDestroyView();
	}
	
	protected Map<String, String> getMaps() {
		Map<String, String> maps = App
				.getUserBaseDeviceInfo(getActivity());
		// Adds the page-specific request type on top of the device fields that
		// `App.getUserBaseDeviceInfo` returns.
		maps.put("requestType", "applicationandgamepage");
		return maps;
	}

	/**
	 * This Handler is created without a Looper argument, so it delivers on the Looper of the
	 * thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The `isAdded()` check drops results that arrive after the fragment has left its
			// activity, when `getActivity()` would be null.
			if (ReadCenterFragment.this == null||!isAdded()) {
				return;
			}else {
				switch (msg.what) {
				case -1:
					Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_LONG).show();
					break;
				case 1:
					String jsonStr = (String) msg.obj;
					if (TextUtil.notNull(jsonStr)) {
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							if (jsonObject.has("list")) {
								infos_list = new ArrayList<AppInfo>();
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								// Keeps only the items that `ADInfoHelper` accepts for display and
								// can parse, so items whose showform is not listed, or whose
								// package is already installed, never reach the adapter.
								infos_list = ADInfoHelper.getCanShowAppInfoArray(getActivity(), jsonArray);
								// The adapter is refreshed only once `checkJDs` calls `ok`. The
								// callback reads `infos_list` rather than its `applist` argument,
								// and it reports a show only when that list is non-empty, with
								// `PAGEID_READCENTER` as the page.
								OtherSdk.checkJDs(getActivity(), infos_list, new OtherSdk.TasksListener() {
									@Override
									public void ok(ArrayList<AppInfo> applist) {
										if (infos_list!=null&&infos_list.size()>0) {
											mAdapter.notifyDataSetChanged();
											ArrayList<ArrayList<AppInfo>> array = new ArrayList<ArrayList<AppInfo>>();
											array.add(infos_list);
											ADRecord.appShow(getActivity(), array, ADRecord.PAGEID_READCENTER);
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Builds the subtitle from category and download count. With category "Novel" and count "1200"
	 * the text is "Novel · 1200". When only one is present, that value is shown alone, and when
	 * neither is present the view is hidden.
	 */
	private void setOneView(AppInfo info,TextView tv) {
		if (TextUtil.notNull(info.getAppCategory())&&TextUtil.notNull(info.getDownloadNums())) {
			tv.setText(info.getAppCategory()+" · "+info.getDownloadNums());
			tv.setVisibility(View.VISIBLE);
		}else if (TextUtil.notNull(info.getAppCategory())) {
			tv.setText(info.getAppCategory());
			tv.setVisibility(View.VISIBLE);
		}else if (TextUtil.notNull(info.getDownloadNums())) {
			tv.setText(info.getDownloadNums());
			tv.setVisibility(View.VISIBLE);
		}else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the `findViewById`
	 * lookups.
	 */
	static class ViewHolder {
		LinearLayout content;
		TextView name;
		TextView state;
		TextView title;
		TextView desc;
		TextView read;
		ImageView pic;
	}

	class MainListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public MainListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return infos_list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// The item is fetched for every bind, so `position` must stay below
			// `infos_list.size()`, which is what `getCount` reports.
			final AppInfo info = infos_list.get(position);
			if (convertView == null) {
				convertView = layoutInflater.inflate(
					App.getIdByName(getActivity(), "layout", "dm_readlist"),
							null);
				holder = new ViewHolder();
				holder.content = (LinearLayout) convertView
						.findViewById(App.getIdByName(getActivity(), "id", "dm_readlist_content"));
				holder.name = (TextView) convertView
						.findViewById(App.getIdByName(getActivity(), "id", "dm_readlist_txt_name"));
				holder.state= (TextView) convertView
						.findViewById(App.getIdByName(getActivity(), "id", "dm_readlist_txt_state"));
				holder.title= (TextView) convertView
						.findViewById(App.getIdByName(getActivity(), "id", "dm_readlist_txt_title"));
				holder.read = (TextView) convertView
						.findViewById(App.getIdByName(getActivity(), "id", "dm_readlist_txt_read"));
				holder.pic = (ImageView) convertView
						.findViewById(App.getIdByName(getActivity(), "id", "dm_readlist_img_pic"));
				holder.desc = (TextView) convertView
						.findViewById(App.getIdByName(getActivity(), "id", "dm_readlist_txt_desc"));
				convertView.setTag(holder);
			} else {
				// 取出holder
				holder = (ViewHolder) convertView.getTag();
			}
			
			ViewOm.setTextView(getActivity(), holder.read, info, ADRecord.PAGEID_READCENTER);
			ViewOm.setBaseView(getActivity(), holder.content, info, ADRecord.PAGEID_READCENTER);
			holder.name.setText(info.getAppName());
			// An empty book state falls back to the literal "完结".
			holder.state.setText(TextUtil.notNull(info.getBookState())?info.getBookState():"完结");
			holder.title.setText(info.getAppCategory()+" · "+info.getDownloadNums());
			// Replaces the text set just above and hides the view when both parts are missing.
			setOneView(info, holder.title);
			// The tag is reset on every bind, e.g. icon URL "u" at position 3 gives "u3". A
			// download started for the row's earlier item then no longer matches this view in
			// `loadImg`.
			holder.pic.setTag(info.getAppIconUrl() + position);
			if (TextUtil.notNull(info.getAppIconUrl())) {
				// When the icon URL is empty, no download starts and the image view keeps whatever
				// bitmap it already had.
				loadImg(info.getAppIconUrl(), info.getAppIconUrl() + position,
						holder.pic);
			}
			LOG.v(info.getLongMs()+"info.getLongMs()"); 
			holder.desc.setText(info.getLongMs());
			return convertView;
		}
	}
	
	/**
	 * The callback looks the ImageView up again by tag, because the row may have been recycled
	 * while the download ran. When no view with the tag is found, it falls back to the ImageView
	 * passed in while that view still holds the tag.
	 */
	private void loadImg(String url, final String tag, final ImageView img) {
		ImageDownloader.imageDownload(url, getActivity(),
				new ImageDownloader.OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap,
							String pathName) {
						if (bitmap != null) {
							ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
							} else if (tag.equals(img.getTag())) {
								img.setImageBitmap(bitmap);
							}
						}
					}
				}, 300);
	}
	
	@Override
	public void onClick(View v) {
		// Back navigation works only when the host is an `EntranceActivity`; otherwise the click
		// does nothing.
		if (getActivity() instanceof EntranceActivity) {
			((EntranceActivity) getActivity()).backFragment();
		}
	}
	
	/**
	 * Both actions just call `notifyDataSetChanged`, which rebinds every visible row through
	 * `getView` without reloading data. Each action is checked against `mAdapter` being null
	 * first.
	 */
	class RefreshDownLoadListBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownLServiceUtil.getBROADCAST_DOWNLOAD_OK(context))) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
