/*
 * Turns server item JSON into `AppInfo` objects and decides which items may be displayed.
 * `canShow` judges an item by its showform value and, for some values, by whether its package is
 * installed. `getAppInfo` parses one object and returns null on any failure. The list helpers
 * combine the two: they keep objects that pass both checks, in array order, optionally capped in
 * length or reduced to one random pick.
 */
package com.dm.llbx.common;

import android.content.Context;

import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.MathUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.info.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADInfoHelper {
	/**
	 * The JSON field names the parser reads from each item object.
	 */
	public static final String Key_AppId		            ="appid";
	public static final String Key_AppName		            ="apkname";
	public static final String Key_AppSize		            ="size";
	public static final String Key_AppIconUrl               ="newicon";
	public static final String Key_AppPicUrl                ="basepic";
	public static final String Key_LongMs                   ="description";
	public static final String Key_AppMs                    ="slogan";
	public static final String Key_AppCategory              ="category";
	public static final String Key_DownloadNums             ="actioncount";
	public static final String Key_LunchActivity            ="openactivity";
	public static final String Key_LunchAction              ="openaction";
	public static final String Key_Innerlink                ="innerlink";
	public static final String Key_AppPackageName           ="pkgname";
	public static final String Key_AppDoType                ="showform";
	public static final String Key_AD_ID                    ="adId";
	public static final String Key_AppDownloadUrl           ="apk";
	public static final String Key_CKCallBackUrl            ="ckcallBackUrl";
	public static final String Key_DLCallBackUrl            ="dlcallBackUrl";
	public static final String Key_Crc32                    ="crc32";
	public static final String Key_IntentInfos              ="intentInfos";
	public static final String Key_BookState		        ="bookState";
	public static final String Key_BookAuthor		        ="bookAuthor";
	
	public static final String Key_ShowType                 ="showType";
	public static final String Key_ProductType              ="productType";
	public static final String Key_SerialState              ="serialState";
	public static final String Key_Photos                   ="intropic";
	public static final String Key_IsTwoConfigmation        ="isTwoConfirmation";
	
	public static final String Key_AppFullPicUrl            ="fullpic";
	public static final String Key_AppHPicUrl               ="hpic";
	
	
	/**
	 * Only "appid" and "apkname" are required; `getString` throws when either is missing, and the
	 * exception is caught so the method returns null. `info` is assigned only after every field
	 * parses, so a failure part-way never returns a half-filled object. A null argument also
	 * yields null.
	 */
	public static AppInfo getAppInfo(JSONObject jsonObject){
		AppInfo info = null;
		if (jsonObject != null) {
			try {
				AppInfo parsed = new AppInfo();
				parsed.setAppId(jsonObject.getString(Key_AppId));
				parsed.setAppName(jsonObject.getString(Key_AppName));
				if (jsonObject.has(Key_AppSize)) {
					parsed.setAppSize(jsonObject.getString(Key_AppSize));
				}
				if (jsonObject.has(Key_AppPackageName)) {
					parsed.setAppPackageName(jsonObject.getString(Key_AppPackageName));
				}
				if (jsonObject.has(Key_LunchActivity)) {
					parsed.setAppLunchActivity(jsonObject.getString(Key_LunchActivity));
				}
				if (jsonObject.has(Key_LunchAction)) {
					parsed.setAppLunchAction(jsonObject.getString(Key_LunchAction));
				}
				if (jsonObject.has(Key_AppIconUrl)) {
					parsed.setAppIconUrl(jsonObject.getString(Key_AppIconUrl));
				}
				if (jsonObject.has(Key_AppPicUrl)) {
					parsed.setAppPicUrl(jsonObject.getString(Key_AppPicUrl));
				}
				if (jsonObject.has(Key_LongMs)) {
					parsed.setLongMs(jsonObject.getString(Key_LongMs));
				}
				if (jsonObject.has(Key_AppMs)) {
					parsed.setAppMs(jsonObject.getString(Key_AppMs));
				}
				if (jsonObject.has(Key_AppCategory)) {
					parsed.setAppCategory(jsonObject.getString(Key_AppCategory));
				}
				if (jsonObject.has(Key_DownloadNums)) {
					parsed.setDownloadNums(jsonObject.getString(Key_DownloadNums));
				}
				if (jsonObject.has(Key_BookState)) {
					parsed.setBookState(jsonObject.getString(Key_BookState));
				}
				if (jsonObject.has(Key_BookAuthor)) {
					parsed.setBookAuthor(jsonObject.getString(Key_BookAuthor));
				}
				if (jsonObject.has(Key_AppDownloadUrl)) {
					parsed.setAppDownloadUrl(jsonObject.getString(Key_AppDownloadUrl));
				}
				if (jsonObject.has(Key_AppDoType)) {
					parsed.setAppDoType(jsonObject.getString(Key_AppDoType));
				}
				if (jsonObject.has(Key_ShowType)) {
					parsed.setShowType(jsonObject.getString(Key_ShowType));
				}
				if (jsonObject.has(Key_ProductType)) {
					parsed.setProductType(jsonObject.getString(Key_ProductType));
				}
				if (jsonObject.has(Key_SerialState)) {
					parsed.setSerialState(jsonObject.getString(Key_SerialState));
				}
				if (jsonObject.has(Key_Photos)) {
					parsed.setPhotos(jsonObject.getString(Key_Photos));
				}
				if (jsonObject.has(Key_AD_ID)) {
					// "adId", "innerlink" and "crc32" are read as numbers; a value that cannot be
					// converted throws and makes the whole item null.
					parsed.setAD_ID(jsonObject.getInt(Key_AD_ID));
				}
				if (jsonObject.has(Key_Innerlink)) {
					parsed.setInnerlink(jsonObject.getInt(Key_Innerlink));
				}
				if (jsonObject.has(Key_Crc32)) {
					parsed.setCrc32(jsonObject.getLong(Key_Crc32));
				}
				if (jsonObject.has(Key_DLCallBackUrl)) {
					parsed.setDlCallBackUrl(jsonObject.getString(Key_DLCallBackUrl));
				}
				if (jsonObject.has(Key_CKCallBackUrl)) {
					parsed.setCkCallBackUrl(jsonObject.getString(Key_CKCallBackUrl));
				}
				if (jsonObject.has(Key_IntentInfos)) {
					parsed.setIntentInfos(jsonObject.getString(Key_IntentInfos));
				}
				if (jsonObject.has(Key_AppFullPicUrl)) {
					parsed.setFullPic(jsonObject.getString(Key_AppFullPicUrl));
				}
				if (jsonObject.has(Key_AppHPicUrl)) {
					parsed.setHengpic(jsonObject.getString(Key_AppHPicUrl));
				}
				info = parsed;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Showform "0", "2", "3", "4", "6" and "103" always pass. "1" and "104" pass only when
	 * "pkgname" is non-empty and not installed. For example, showform "1" with an installed
	 * package falls through to false, and any other value is false. A missing "showform" or
	 * "pkgname" throws `JSONException` and gives false. A null object throws a
	 * `NullPointerException`, which this catch does not handle.
	 */
	public static boolean canShow(Context context,JSONObject jsonObject){
		try {
			String showForm = jsonObject.getString(Key_AppDoType);
			if (TextUtil.notNull(showForm)) {
				if (showForm.equals("1")) {
					String pkg = jsonObject.getString(Key_AppPackageName);
					if (TextUtil.notNull(pkg)&&!AppUtil.checkApkExist(context, pkg)) {
						return true;
					}
				}else if (showForm.equals("0")||showForm.equals("4")||
						showForm.equals("2")||showForm.equals("3")||
						showForm.equals("6")||showForm.equals("103")) {
					return true;
				}else if (showForm.equals("104")) {
					String pkg = jsonObject.getString(Key_AppPackageName);
					if (TextUtil.notNull(pkg)&&!AppUtil.checkApkExist(context, pkg)) {
						return true;
					}else {
						return false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the first displayable object in array order, or null for a null or empty array or
	 * when none pass. Elements that are not objects are skipped. Parsing is not checked here, so
	 * `getCanShowAppInfo` can return null even when a later element would parse.
	 */
	public static JSONObject getCanShowJSONObject(Context context,JSONArray jsonArray){
		if (jsonArray!= null&&jsonArray.length()>0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					if (canShow(context, json)) {
						return json;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static AppInfo getCanShowAppInfo(Context context,JSONArray jsonArray){
		return getAppInfo(getCanShowJSONObject(context, jsonArray));
	}
	
	public static AppInfo getRollShowAppInfo(Context context,JSONArray jsonArray){
		ArrayList<AppInfo> infos = getCanShowAppInfoArray(context, jsonArray);
		if (infos != null&&infos.size()>0) {
			// Picks the element at the index `MathUtil.getRoll` returns for the list size; it
			// returns null when nothing is displayable.
			return infos.get(MathUtil.getRoll(infos.size()));
		}else {
			return null;
		}
	}
	
	/**
	 * Never returns null: a null or empty array gives an empty list. Each object is parsed once
	 * here to prove it converts, so callers that parse it again get a non-null result.
	 */
	public static ArrayList<JSONObject> getCanShowJSONObjectArray(Context context,JSONArray jsonArray){
		ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
		if (jsonArray!= null&&jsonArray.length()>0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					if (canShow(context, json)&&getAppInfo(json) != null) {
						jsonList.add(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonList;
	}
	
	public static ArrayList<AppInfo> getCanShowAppInfoArray(Context context,JSONArray jsonArray){
		ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
		ArrayList<JSONObject> jsonList = getCanShowJSONObjectArray(context, jsonArray);
		AppInfo appInfo = null;
		for (JSONObject json : jsonList) {
			// Parses each object a second time. The null check repeats the filter's guarantee.
			appInfo = getAppInfo(json);
			if (appInfo != null) {
				infos.add(appInfo);
			}
		}
		return infos;
	}
	
	/**
	 * Caps the result at `rightSize`. With 5 displayable objects and `rightSize` 3, only the first
	 * three are kept. With `rightSize` zero or negative, the loop does not run and the list is
	 * empty.
	 */
	public static ArrayList<AppInfo> getCanShowAppInfoArray(Context context,JSONArray jsonArray,int rightSize){
		ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
		ArrayList<JSONObject> jsonList = getCanShowJSONObjectArray(context, jsonArray);
		int jSize = jsonList.size();
		int count = jSize<=rightSize?jSize:rightSize;
		AppInfo appInfo = null;
		for (int i = 0; i < count; i++) {
			appInfo = getAppInfo(jsonList.get(i));
			if (appInfo != null) {
				infos.add(appInfo);
			}
		}
		return infos;
	}
}
