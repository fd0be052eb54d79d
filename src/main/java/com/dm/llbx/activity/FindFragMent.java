/*
 * Builds a discovery page by filling one vertical container, lin_main, with rows. Rows come first
 * from locally registered columns in DMSDK.ColumnInfos_Find, then from a JSON reply that a
 * background GetFindMainInfoThread hands back through the handler. setInfo parses that reply into
 * a list of find entries and four category lists with counts. It then adds the find entries and
 * four category blocks, and reports all shown items to ADRecord. Every row is inserted at the
 * shared counter index_addview, so rows keep the order they were added, ahead of any children the
 * layout already gives lin_main. Rows whose AppInfo goes through OtherSdk.checkJD appear only once
 * its callback returns a non-null AppInfo.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.TextUtil;
import com.dm.host.EntranceActivity;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.common.ViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.ColumnInfo;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.sdk.DMSDK;
import com.dm.llbx.thread.GetFindMainInfoThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragMent extends Fragment implements View.OnClickListener{

	private LinearLayout lin_main;
	private ImageView img_back;
	private TextView tv_title;
	private RelativeLayout re_top;
	/**
	 * Only message 1 is handled; its obj must be the reply JSON string, and any other what value
	 * is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// isAdded guards against the reply arriving after the fragment was detached, where
				// getActivity and getString in setInfo could not be used.
				if(FindFragMent.this!=null&&FindFragMent.this.isAdded()){
				setInfo((String) msg.obj);
				}
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the returned root keeps no layout params from the
		// container.
		View vi = inflater.inflate(App.getIdByName(getActivity(), "layout", "dm_findcenter_fragment"),null);
		lin_main = (LinearLayout) vi.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_lin_main"));
		img_back = (ImageView) vi.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_img_back"));
		tv_title = (TextView) vi.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_tv_title"));
		re_top = (RelativeLayout) vi.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_re_top"));
		tv_title.setText(getString(App.getIdByName(getActivity(), "string", "dm_findcenter_title")));
		img_back.setOnClickListener(this);
		// Reset on every new view so insertion into the freshly inflated lin_main starts at the
		// top again, since the field outlives onCreateView.
		index_addview=0;
		// Local columns are added before the request starts, so they always sit above the rows
		// that setInfo adds later.
		addLoaclColumn();
		Bundle bu = getArguments();
		if(bu!=null){
			int type = bu.getInt("type");
			// The top bar is forced visible only for this argument type; for other types or no
			// arguments it keeps the layout's own visibility.
			if(type==EntranceActivityUtil.Fragment_FindCenter){
				//设置top可见
				re_top.setVisibility(View.VISIBLE);
			}
		}
		Map<String, String> map = App.getUserBaseDeviceInfo(getActivity());
		// The device info map is handed to the thread together with the handler, and the reply
		// comes back through handleMessage.
		ThreadPoolUtil.doThread(new GetFindMainInfoThread(handler, map,getActivity()));
		return vi;
	}
	/**
	 *    如果有需要在发现页面,加一个本地的view条目，请在DMSDK中添加列表
	 */
	private void addLoaclColumn(){
		// Each ColumnInfo needs a non-zero icon id, a non-empty title and a click listener; an
		// entry missing any of these is skipped and does not advance index_addview.
		if(DMSDK.ColumnInfos_Find!=null&&DMSDK.ColumnInfos_Find.size()>0){
			for(int i=0;i<DMSDK.ColumnInfos_Find.size();i++){
				final ColumnInfo info =  DMSDK.ColumnInfos_Find.get(i);
				View ve = LayoutInflater.from(getActivity()).inflate(App.getIdByName(getActivity(), "layout", "dm_findcenter_fragment_item_js"), null);
				// The row is already inflated here, so a skipped entry only costs the discarded
				// inflation.
				if(info.getIconid()==0||!TextUtil.notNull(info.getTitle())||info.getColumnOnclickListener()==null){
					//对数据进行检查，不完整则过滤
					continue;
				}
				ImageView icon = (ImageView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_item_img_icon"));
				TextView title = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_item_tv_title"));
				LinearLayout main = (LinearLayout) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_item_lin_main"));
				icon.setImageResource(info.getIconid());
				title.setText(info.getTitle());
				main.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The captured ColumnInfo decides the action, receiving the clicked view
						// and the host activity.
						info.getColumnOnclickListener().onclick(v,getActivity());
					}
				});
				lin_main.addView(ve,index_addview);
				index_addview++;
			}
		}
	}
	
	
	/**
	 * Fills one app row: the name, a combined category and size line, a description from getAppMs,
	 * and an icon loaded asynchronously.
	 */
	private void setOneView(AppInfo info,final ImageView icon,TextView tv_name,TextView tv_size,TextView tv_ms){
		tv_name.setText(info.getAppName());
		// For category "Game" and size "12" the line reads "Game·12MB"; with only one of them it
		// shows that part alone, and with neither it is hidden.
		if(TextUtil.notNull(info.getAppCategory())&&TextUtil.notNull(info.getAppSize())){
			tv_size.setText(info.getAppCategory()+"·"+info.getAppSize()+"MB");
		}else if(TextUtil.notNull(info.getAppCategory())){
			tv_size.setText(info.getAppCategory());
		}else if(TextUtil.notNull(info.getAppSize())){
			tv_size.setText(info.getAppSize()+"MB");
		}else{
			tv_size.setVisibility(View.GONE);
		}
		tv_ms.setText(info.getAppMs());
		ImageDownloader.imageDownload(info.getAppIconUrl(),getActivity(), new ImageDownloader.OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bmp, String url) {
				// A null bitmap leaves whatever image the layout already shows.
				if(bmp!=null){
					icon.setImageBitmap(bmp);
				}
			}
		},200);
	}
	
	/**
	     * 单个游戏发现条目展示
	 * @param number  分类游戏数量
	 * @param list	      游戏信息list
	 * @param title      标签名称
	 * @param iconid     标签的icon
	 * @param position   用来区分点击那一个
	 */
	private void setOneClassView(int number,ArrayList<AppInfo> list,String title,int iconid,final int position){
		// A count of -1 drops the whole block, so nothing is inserted and index_addview stays
		// unchanged.
		if(number==-1){return;}
		View ve = LayoutInflater.from(getActivity()).inflate(App.getIdByName(getActivity(), "layout", "dm_findcenter_fragment_item_class"), null);
		final TextView tv_more = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_more"));
		final TextView tv_line_one = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_line_one"));
		final TextView tv_line_two = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_line_two"));
		final RelativeLayout re_one = (RelativeLayout) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_re_one"));
		final RelativeLayout re_two = (RelativeLayout) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_re_two"));
		
		// Zero hides the count badge; any other value, including negatives below -1, is shown as
		// plain text.
		if(number==0){
			tv_more.setVisibility(View.GONE);
		}else{
			tv_more.setVisibility(View.VISIBLE);
			tv_more.setText(""+number);
		}
		LinearLayout lin_shop = (LinearLayout) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_lin_shop"));
		lin_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position matches the loop index in setInfo: 0 game, 1 app, 2 read, 3 shop; any
				// other value makes the header click do nothing.
				switch (position) {
				case 0:
					OmAction.showGameCenter(getActivity());
					break;
				case 1:
					OmAction.showAppCenter(getActivity());
					break;
				case 2:
					OmAction.showReadCenter(getActivity());
					break;
				case 3:
					OmAction.showShopCenter(getActivity());
					break;
				}
			}
		});
		//------展示类 标签
		final ImageView img_icon = (ImageView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_img_classicon"));
		final TextView tv_name = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_tv_classname"));
		if(iconid!=0){
			img_icon.setImageResource(iconid);
		}
		if(TextUtil.notNull(title)){
			tv_name.setText(title);
		}
		// At most the first two entries are used. Each row becomes visible only inside its checkJD
		// callback, so a null result leaves that row as the layout defines it.
		if(list!=null&&list.size()>0){
			
			final ImageView img_icon_one = (ImageView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_img_icon_one"));
			final ImageView img_icon_two = (ImageView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_img_icon_two"));
			
			final TextView tv_name_one = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_name_one"));
			final TextView tv_name_two = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_name_two"));
			
			final TextView tv_size_one = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_size_one"));
			final TextView tv_size_two = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_size_two"));
			
			final TextView tv_ms_one = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_ms_one"));
			final TextView tv_ms_two = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_find_shop_tv_ms_two"));
			
			if(list.size()==1){
				AppInfo info = list.get(0);
				// The callback works on the AppInfo that checkJD hands back, which shadows the
				// outer info.
				OtherSdk.checkJD(getActivity(), info, new OtherSdk.TaskListener() {
					@Override
					public void ok(AppInfo info) {
						//判断是否京东
						if(info!=null){
							re_one.setVisibility(View.VISIBLE);
							tv_line_one.setVisibility(View.VISIBLE);
							setOneView(info, img_icon_one, tv_name_one, tv_size_one, tv_ms_one);
							ViewOm.setBaseView(getActivity(), re_one, info, ADRecord.PAGEID_FINDCENTER);
						}
						
					}
				});
				
				
			}else{
				
				// In this branch the list size is at least two, so list.get(1) below is within
				// range.
				AppInfo info = list.get(0);
				OtherSdk.checkJD(getActivity(), info, new OtherSdk.TaskListener() {
					@Override
					public void ok(AppInfo info) {
						if(info!=null){
							re_one.setVisibility(View.VISIBLE);
							tv_line_one.setVisibility(View.VISIBLE);
							setOneView(info, img_icon_one, tv_name_one, tv_size_one, tv_ms_one);
							ViewOm.setBaseView(getActivity(), re_one, info, ADRecord.PAGEID_FINDCENTER);
						}
					}
				});
				
				AppInfo info2 = list.get(1);
				OtherSdk.checkJD(getActivity(), info2, new OtherSdk.TaskListener() {
					@Override
					public void ok(AppInfo info) {
						if(info!=null){
							re_two.setVisibility(View.VISIBLE);
							tv_line_two.setVisibility(View.VISIBLE);
							setOneView(info, img_icon_two, tv_name_two, tv_size_two, tv_ms_two);
							ViewOm.setBaseView(getActivity(), re_two, info, ADRecord.PAGEID_FINDCENTER);
						}
					}
				});
				
				
				
			}
		}else{
			// With a null or empty list both app rows and their separators are hidden explicitly,
			// leaving only the header.
			tv_line_one.setVisibility(View.GONE);
			tv_line_two.setVisibility(View.GONE);
			re_one.setVisibility(View.GONE);
			re_two.setVisibility(View.GONE);
		}
		// The block is inserted even while its rows wait on checkJD, so its position is fixed now.
		lin_main.addView(ve,index_addview);
		index_addview++;
	}
	
	
	private void setInfo(String jsonStr){
		// Counts default to 0 and lists to null, so a missing key or an empty reply still yields
		// four visible headers with hidden rows.
		int game_number = 0;
		ArrayList<AppInfo> game_list = null;
		
		int app_number = 0;
		ArrayList<AppInfo> app_list = null;
		
		int read_number = 0;
		ArrayList<AppInfo> read_list = null;
		
		int shop_number = 0;
		ArrayList<AppInfo> shop_list = null;
		
		ArrayList<AppInfo> find_listAppInfos = null;
		
		// Parsing runs top to bottom inside one try, so a JSONException keeps every value read
		// before the failure and leaves the rest at their defaults.
		if(TextUtil.notNull(jsonStr)){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				/**
				 * 游戏中心
				 */
				if(jsonObject.has("gameMateriainfo")){
					JSONArray game_array = jsonObject.getJSONArray("gameMateriainfo");
					// The four category arrays go through the overload that takes a third argument
					// of 2, while find items use the two-argument form.
					game_list = ADInfoHelper.getCanShowAppInfoArray(getActivity(), game_array, 2);
					
				}
				/**
				 * 软件中心
				 */
				if(jsonObject.has("applicationMateriainfo")){
					JSONArray app_array = jsonObject.getJSONArray("applicationMateriainfo");
					app_list = ADInfoHelper.getCanShowAppInfoArray(getActivity(), app_array, 2);
				}
				
				/**
				 * 阅读中心
				 */
				if(jsonObject.has("readMateriainfo")){
					JSONArray read_array = jsonObject.getJSONArray("readMateriainfo");
					read_list = ADInfoHelper.getCanShowAppInfoArray(getActivity(), read_array, 2);
				}
				
				/**
				 * 商城中心
				 */
				if(jsonObject.has("shopMateriainfo")){
					JSONArray shop_array = jsonObject.getJSONArray("shopMateriainfo");
					shop_list = ADInfoHelper.getCanShowAppInfoArray(getActivity(), shop_array, 2);
				}
				
				/**
				 * 发现页的物料引用
				 */
				if(jsonObject.has("findInfos")){
					JSONArray find_array = jsonObject.getJSONArray("findInfos");
					find_listAppInfos = ADInfoHelper.getCanShowAppInfoArray(getActivity(), find_array);
				}
				
				
				
				
				/**
				 * 游戏中心更多对应文字数
				 */
				if(jsonObject.has("gamenumber")){
					// getInt throws if the value cannot be read as an int, which ends parsing of
					// the remaining counts through the catch below.
					game_number = jsonObject.getInt("gamenumber");
				}
				/**
				 * 应用对应文字数
				 */
				if(jsonObject.has("applicationnumber")){
					app_number = jsonObject.getInt("applicationnumber");
				}
				/**
				 * 阅读对应文字数
				 */
				if(jsonObject.has("readnumber")){
					read_number = jsonObject.getInt("readnumber");
				}
				/**
				 * 对应文字数
				 */
				if(jsonObject.has("dsnumber")){
					shop_number = jsonObject.getInt("dsnumber");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Find entries are added before the category blocks, so they sit between the local columns
		// and the four categories.
		setFindListView(find_listAppInfos);
		// The loop index doubles as the position argument, tying each block to its click action in
		// setOneClassView.
		for (int i= 0; i < 4; i++) {
			if(i==0){
				setOneClassView(game_number, game_list, getString(App.getIdByName(getActivity(), "string", "dm_gamecenter_title")), App.getIdByName(getActivity(), "drawable", "dm_icon_find_gamecenter"),i);
			}else if(i==1){
				setOneClassView(app_number, app_list, getString(App.getIdByName(getActivity(), "string", "dm_appcenter_title")), App.getIdByName(getActivity(), "drawable", "dm_icon_find_appcenter"),i);
			}else if(i==2){
				LOG.v("zzzzzzzzzz");
				setOneClassView(read_number, read_list, getString(App.getIdByName(getActivity(), "string", "dm_readcenter_title")), App.getIdByName(getActivity(), "drawable", "dm_icon_find_readcenter"),i);
			}else if(i==3){
				setOneClassView(shop_number, shop_list, getString(App.getIdByName(getActivity(), "string", "dm_shopcenter_title")), App.getIdByName(getActivity(), "drawable", "dm_icon_find_shop"),i);
			}
		}
		// Entries may be null when their key was missing. All five lists are handed over together
		// so the shown items are recorded under the same PAGEID_FINDCENTER used for ViewOm.
		ArrayList<ArrayList<AppInfo>> list_display =new ArrayList<ArrayList<AppInfo>>();
		list_display.add(game_list);
		list_display.add(app_list);
		list_display.add(read_list);
		list_display.add(shop_list);
		list_display.add(find_listAppInfos);
		ADRecord.appShow(getActivity(), list_display, ADRecord.PAGEID_FINDCENTER);
		
		
		
	}
	
	/**
	 * Shared insertion index into lin_main, advanced by addLoaclColumn, setFindListView and
	 * setOneClassView each time one of them adds a row.
	 */
	private int index_addview=0;
	private void setFindListView(ArrayList<AppInfo> list){
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				final AppInfo info = list.get(i);
				// Each row starts hidden and is inserted right away, so its place in the order is
				// kept even though checkJD may reveal it later or never.
				final View ve = LayoutInflater.from(getActivity()).inflate(App.getIdByName(getActivity(), "layout", "dm_findcenter_fragment_item_js"), null);
				ve.setVisibility(View.GONE);
				final ImageView icon = (ImageView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_item_img_icon"));
				final ImageView icon_more = (ImageView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_item_img_more"));
				final TextView title = (TextView) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_item_tv_title"));
				final LinearLayout lin = (LinearLayout) ve.findViewById(App.getIdByName(getActivity(), "id", "dm_findcenter_item_lin_main"));
				OtherSdk.checkJD(getActivity(), info, new OtherSdk.TaskListener() {
					@Override
					public void ok(AppInfo info) {
						if(info!=null){
							// Shown only for a non-null result; otherwise the row stays in
							// lin_main but GONE.
							ve.setVisibility(View.VISIBLE);
							//icon
							ImageDownloader.imageDownload(info.getAppPicUrl(),getActivity(), new ImageDownloader.OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bmp, String url) {
									if(bmp!=null){
										icon.setImageBitmap(bmp);
									}
								}
							},200);
							//icon_more
							if(info.getShowType().equals("2")){
								ImageDownloader.imageDownload(info.getPhotos(),getActivity(), new ImageDownloader.OnImageDownload() {
									@Override
									public void onDownloadSucc(Bitmap bmp, String url) {
										if(bmp!=null){
											icon_more.setImageBitmap(bmp);
										}
									}
								},200);
							}
							// The title here comes from getAppMs, not from the app name used in
							// category rows.
							title.setText(info.getAppMs());
							
							// Click and view handling for the row is set up on the inner
							// container, not on the hidden outer view.
							ViewOm.setBaseView(getActivity(), lin, info, ADRecord.PAGEID_FINDCENTER);
						}
					}
				});
				lin_main.addView(ve,index_addview);
				index_addview++;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Back navigation works only when the host is EntranceActivity; under any other host the
		// click does nothing.
		if(getActivity() instanceof EntranceActivity){
			((EntranceActivity)getActivity()).backFragment();
		}
		
	}
}
