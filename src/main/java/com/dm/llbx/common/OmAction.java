/*
 * Opens the SDK's pages by starting EntranceActivity with a fragment-type extra, and starts the
 * resident service. Every page method builds its intent through getIntent. getIntent adds the
 * new-task flag when the caller is a service or another non-activity context. Page-specific data
 * travels as further extras such as title, url or type.
 */
package com.dm.llbx.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dm.host.EntranceActivity;
import com.dm.host.ResidentService;
import com.dm.llbx.activity.EntranceActivityUtil;

/**
 * 打开SDK的各个页面和常驻服务
 */
public class OmAction {

	public static void initResidentService(Context context) {
		// Starts the service with no command extras, so onStartCommand runs but acts on nothing.
		context.startService(new Intent(context, ResidentService.class));
	}

	public static void showFindCenter(Context context) {
		context.startActivity(getIntent(context, EntranceActivityUtil.Fragment_FindCenter));
	}

	public static void showAppCenter(Context context) {
		context.startActivity(getIntent(context, EntranceActivityUtil.Fragment_AppCenter));
	}

	public static void showGameCenter(Context context) {
		context.startActivity(getIntent(context, EntranceActivityUtil.Fragment_GameCenter));
	}

	public static void showReadCenter(Context context) {
		context.startActivity(getIntent(context, EntranceActivityUtil.Fragment_ReadCenter));
	}

	/**
	 * 完成界面，type为EndViewFragment的TYPE_
	 * needEX：true显示背景底图false不显示背景图；完成界面没有背景底图，所以不带入
	 */
	public static void showEndView(Context context, int iconid, String title, String con, int type, boolean needEX) {
		context.startActivity(getIntent(context, EntranceActivityUtil.Fragment_EndView).putExtra("type", type)
				.putExtra("iconid", iconid).putExtra("title", title).putExtra("con", con));
	}

	/**
	 * 商城中心是接口配置的商城网页
	 */
	public static void showShopCenter(Context context) {
		// With no cached SHOP_URL, the page opens with an empty url.
		showWebView(context, context.getString(App.getIdByName(context, "string", "dm_shopcenter_title")),
				SDKStringCacheUtil.getString("SHOP_URL", "", context));
	}

	public static void showWebView(Context context, String title, String url) {
		context.startActivity(getIntent(context, EntranceActivityUtil.Fragment_BaseWebView).putExtra("title", title)
				.putExtra("url", url));
	}

	/**
	 * 不是Activity的context需要新的任务栈才能打开界面
	 */
	private static Intent getIntent(Context context, int fragmentType) {
		Intent intent = new Intent(context, EntranceActivity.class);
		intent.putExtra(EntranceActivityUtil.FragmnetType, fragmentType);
		// Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws
		// AndroidRuntimeException.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
