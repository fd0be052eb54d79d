/*
 * Sends ad tracking records. Each record method adds `requestType`, `showAdId`, `showProductId`
 * and `pageId` to the device info map and queues a `RecodeThread` on the shared thread pool, so
 * callers never block. Show, click, download, install and uninstall are codes "2" through "6", and
 * the page is one of the `PAGEID_` constants. `callBack` fires a one-off GET to a material's
 * callback URL.
 */
package com.dm.llbx.common;

import android.content.Context;

import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.RecodeThread;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ADRecord {
	
	/**
	 * 应用启动广告
	 */
	public static final int PAGEID_APPSTART = 1;
	/**
	 * 应用发现广告
	 */
	public static final int PAGEID_FINDCENTER = 2;
	/**
	 * 应用推出广告
	 */
	public static final int PAGEID_ENDVIEW = 3;
	/**
	 * 应用中心广告
	 */
	public static final int PAGEID_APPCENTER = 4;
	public static final int PAGEID_GMAECENTER = 5;
	/**
	 * 阅读中心广告
	 */
	public static final int PAGEID_READCENTER = 6;
	/**
	 * 商店广告
	 */
	public static final int PAGEID_SHOPCENTER = 7;
	/**
	 * 基础插屏广告
	 */
	public static final int PAGEID_BASICPUSH = 8;
	/**
	 * 图片插屏广告
	 */
	public static final int PAGEID_PICCPUSH = 9;
	/**
	 * 内部banner广告
	 */
	public static final int PAGEID_INBANNER = 10;
	/**
	 * 底部banner广告
	 */
	public static final int PAGEID_BOMBANNER = 11;
	/**
	 * 短轮滚动广告
	 */
	public static final int PAGEID_SHORTBANNER = 12;
	/**
	 * 提示弹框广告
	 */
	public static final int PAGEID_HINTDIALOG = 13;
	/**
	 * 等待弹框广告
	 */
	public static final int PAGEID_LOADINGDIALOG = 14;
	/**
	 * 通知广告
	 */
	public static final int PAGEID_MIANNOTIFICATION = 15;
	/**
	 * 图文信息流广告
	 */
	public static final int PAGEID_FLVIEW = 16;
	
	/**
	 * 内banner-白框
	 */
	public static final int PAGEID_INBANNER_WHITEHVIEW = 101;
	/**
	 * 内banner-大图
	 */
	public static final int PAGEID_INBANNER_FULLIMAGE = 102;
	/**
	 * 内banner-二合一
	 */
	public static final int PAGEID_INBANNER_TWOVIEW = 103;
	public static final int PAGEID_INBANNER_TWHPVIEW = 104;
	/**
	 * 内banner-图标
	 */
	public static final int PAGEID_INBANNER_ICONVIEW = 105;
	

	/**
	 * 记录应用展示信息
	 */
	public static void appShow(Context context,String appIds,String adIds,final int pageNum){
		// The ids arrive as '#'-joined strings from the list overload; `pageNum` is sent as its
		// decimal text.
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "2");
		maps.put("showAdId", adIds);
		maps.put("showProductId", appIds);
		maps.put("pageId", pageNum+"");
		ThreadPoolUtil.doThread(new RecodeThread(null,maps));
	}
	/**
	 * 解析appinfo拼接展示信息，以#分隔
	 */
	public static void appShow(Context context,ArrayList<ArrayList<AppInfo>> appInfos,final int pageNum){
		// Items with an empty app id or an ad id of 0 are skipped. For [[a1 with adId 7], [b2 with
		// adId 9]], the result is appIds "a1#b2#" and adIds "7#9#", each with a trailing '#'.
		String appIds = "";
		String adIds = "";
		if (appInfos != null&&appInfos.size()>0) {
			for (int i = 0; i < appInfos.size(); i++) {
				ArrayList<AppInfo> infos = appInfos.get(i);
				if (infos != null&&infos.size()>0) {
					for (int j = 0; j < infos.size(); j++) {
						AppInfo appInfo = infos.get(j);
						if (appInfo != null&&TextUtil.notNull(appInfo.getAppId())&&appInfo.getAD_ID()!= 0) {
							appIds += appInfo.getAppId()+"#";
							adIds += appInfo.getAD_ID()+"#";
						}
					}
				}
			}
		}
		// No request is sent when no item qualified.
		if (TextUtil.notNull(appIds)&&TextUtil.notNull(adIds)) {
			appShow(context, appIds, adIds, pageNum);
		}
	}
	
	/**
	 * 记录应用点击信息
	 */
	public static void appOnClick(Context context,String appId,int adId,final int pageNum){
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		// Same fields as the show record, but a single ad id and product id per call.
		maps.put("requestType", "3");
		maps.put("showAdId", adId+"");
		maps.put("showProductId", appId);
		maps.put("pageId", pageNum+"");
		ThreadPoolUtil.doThread(new RecodeThread(null,maps));
	}
	
	/**
	 * 记录应用下载信息
	 */
	public static void appDownload(Context context,int adId,String productId,final int pageNum) {
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "4");
		maps.put("showAdId", adId+"");
		maps.put("showProductId", productId);
		maps.put("pageId", pageNum+"");
		ThreadPoolUtil.doThread(new RecodeThread(null,maps));
	}
	/**
	 * 记录应用安装信息
	 */
	public static void appInstall(Context context,int adId,String productId,final int pageNum) {
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "5");
		maps.put("showAdId", adId+"");
		maps.put("showProductId", productId);
		maps.put("pageId", pageNum+"");
		ThreadPoolUtil.doThread(new RecodeThread(null,maps));
	}
	/**
	 * 记录应用卸载信息
	 */
	public static void appUninstall(Context context,int adId,String productId,final int pageNum) {
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "6");
		maps.put("showAdId", adId+"");
		maps.put("showProductId", productId);
		maps.put("pageId", pageNum+"");
		ThreadPoolUtil.doThread(new RecodeThread(null,maps));
	}
	/**
	 * 物料的点击、下载回调地址：有地址时GET一次，不看返回
	 */
	public static void callBack(final String url) {
		// A null or empty URL returns before any thread is queued.
		if (!TextUtil.notNull(url)) {
			return;
		}
		ThreadPoolUtil.doThread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = HttpConnent.getHttpClient();
				try {
					client.execute(new HttpGet(url));
				} catch (Exception e) {
					LOG.v("callBack failed: " + e);
				} finally {
					// Shutting down in `finally` releases the client's connections whether
					// `execute` succeeds or throws.
					client.getConnectionManager().shutdown();
				}
			}
		});
	}
}
