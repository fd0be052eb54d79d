/*
 * Downloads app packages and reports their progress. goToDownloadApk looks up or inserts a
 * download_info row for the gameid and package name pair. From that row it either offers the
 * installer for a finished file that passes checkValidity, or resets the row and calls
 * prepareDownload, which posts a waiting notification and starts DownLService with action
 * "download_basic". doHttpDownloadApk does the transfer: it probes the URL through
 * getHttpFileInfo, resumes from the local file length with a Range header, and reports
 * "#_#"-joined status strings by broadcast on the getACTION_DOWNLOAD action. Failed attempts call
 * the method again after 3 seconds, with times increased by one.
 */
package com.dm.codelib.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.MathUtil;
import com.dm.codelib.utils.SDCardUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.codelib.utils.encryption.MD5Encoder;
import com.dm.host.DownLService;
import com.dm.llbx.common.SDKStringCacheUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadFileUtil {
	/**
	 * 下载action
	 */
	public static String getACTION_DOWNLOAD(Context context) {
		// The action is the host package name plus a fixed suffix, so for package a.b it is
		// "a.bBroadCast_download_app". Every status broadcast in doHttpDownloadApk uses this
		// value.
		return context.getPackageName() + "BroadCast_download_app";
	}

	/**
	 * This is 104857600 bytes. When the server size is unknown, doHttpDownloadApk uses it as the
	 * progress total, unless SDKStringCacheUtil returns a different value under key "APPSIZE_MAX".
	 */
	public static final long APPSIZE_MAX = 100 * 1024 * 1024;//100M

	/***
	 * 下载apk
	 * 
	 * @param context
	 * @param appID
	 * @param appName
	 * @param downloadUrl
	 * @param type
	 * @param filePath
	 * @param fileSize
	 * @param picUrl
	 * @param adId
	 * @param adPackageName
	 * @param popupType
	 * @param popUpText
	 * @param pageId
	 * @param crc32
	 * @param dlCallBackUrl
	 */
	public static void goToDownloadApk(Context context, String appID,
			String appName, String downloadUrl, String type, String filePath,
			String fileSize, String picUrl, int adId, String adPackageName,
			String popupType, String popUpText, int pageId, long crc32, String dlCallBackUrl) {
		// appSize stays "10" when fileSize is not numeric or is not above zero. The value is
		// stored in the appsize column and shown as the notification total in megabytes.
		String appSize = "10";//APP大小，默认10M
		double dSize = 0;
		// Any parse failure, such as a null or non-numeric fileSize, skips the rest of this block,
		// so filePath is left unchanged and appSize keeps its default.
		try {
			// fileSize is read as megabytes and capped at 35 for the space check only. For
			// example, "50" asks canUserSDCard for 35*1024*1024*3 = 110100480 bytes, while appSize
			// still becomes "50".
			dSize = Double.valueOf(fileSize);
			if (dSize>35) {
				dSize = 35;
			}
			if (!SDCardUtil.canUserSDCard((long) (dSize * 1024 * 1024 * 3))) {//再留空间
				// The trailing slash is needed because the file name is later added straight onto
				// this path.
				filePath = context.getFilesDir().getAbsolutePath()+"/";
				LOG.v(filePath);
			}
			if ((dSize > 0)) {
				appSize = fileSize;
			}
		} catch (Exception e) {
		}
		
		final String downloadUrl_final;//下载地址
		final String iconUrl = picUrl;//ICON地址
		final String name = appName;//应用名字
		final String gameid = appID;//应用ID
		final String packagename = adPackageName;//应用包名
		final String filepathString = filePath;//文件下载路径
		// 广告参数
		final String popuptype = popupType;
		final String popupText = popUpText;
		
		// A null URL, or one not starting with "http", produces only the toast; no row is written
		// and no service is started.
		if (TextUtil.notNull(downloadUrl) && downloadUrl.startsWith("http")) {
			downloadUrl_final = downloadUrl.trim();
			final String appsize_final = appSize;
			final DownloadDB downloadDB = new DownloadDB(context);
			// The gameid plus package name pair identifies the download, and an existing row
			// decides whether a file on disk can be reused.
			Cursor cursor = downloadDB.query("select * from download_info where gameid = ? and packagename = ? ", new String[] { gameid, packagename});
			if (cursor.getCount() == 0) {
				LOG.v("数据库没数据");
				// 将下载信息写入数据库
				downloadDB.execSQL("insert into download_info(name,gameid,type,url,state,filepath,iconurl,adid,packagename,popuptype,popupText,appsize,pageid,crc32,dlcallbackurl) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[] { name, gameid, type, 
						downloadUrl_final, "0", filepathString, iconUrl, adId, packagename, popuptype, popupText, appsize_final, 
						pageId, crc32, dlCallBackUrl});
				
				//准备下载，下载广告添加通知栏
				prepareDownload(context, type, gameid, appName, packagename,appsize_final,iconUrl,false);
				/***************************将数据加到数据库结束***********************************/
			} else {
				LOG.v("数据库有数据");
				// Only the first matching row is read.
				cursor.moveToNext();
				String adPkgName = cursor.getString(8);
				// The saved file name is name.value.filetype, where filetype is the extension that
				// doHttpDownloadApk writes after probing the URL.
				String savePathfileName = name + "." + adPkgName + "." + cursor.getString(cursor.getColumnIndex("filetype"));
				String filePath_now = filepathString + savePathfileName;
				File playFile = new File(filePath_now);
				if (playFile.exists()) {
					LOG.v("文件已存在");
					// A value of "1" in column 5 means a finished download. Any other value keeps
					// the row but restarts the service with isEnd true, so the notification shows
					// the stored progress.
					if (cursor.getString(5).equals("1")) {
						LOG.v("数据库记录已经下载完成");
						// 以下是在sdcard中找到游戏后对数据库和sdcard内游戏文件大小进行校验
						long dbTotalFileSize = -1;
						try {
							// Column 6 is read as the expected byte count. If it is empty or
							// unparsable the value stays -1, which no file length can equal, so
							// the file is deleted and downloaded again.
							String dbTemp = cursor.getString(6);
							if (TextUtil.notNull(dbTemp)) {
								dbTotalFileSize = Long.valueOf(dbTemp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (checkValidity(playFile, dbTotalFileSize, crc32)) {
							String apkPath = filepathString + savePathfileName;
							// 改变文件权限
							String[] command = { "chmod", "644", apkPath };
							try {
								Runtime.getRuntime().exec(command);
							} catch (IOException e) {
								e.printStackTrace();
							}
							final Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(apkPath)),
									"application/vnd.android.package-archive");
							// With popuptype "3" the user confirms in a system-level alert before
							// the installer opens. With "2" the installer opens at once. Any other
							// value shows nothing.
							if (popuptype.equals("3")) {
								Dialog dialog = new AlertDialog.Builder(context).setCancelable(false)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// FLAG_ACTIVITY_NEW_TASK is required because the
												// context need not be an Activity.
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intent);
											}
										}).setMessage(popupText).create();
								dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dialog.show();
							} else if (popuptype.equals("2")) {// 下载完了直接弹出安装程序
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								// Closing system dialogs collapses open panels such as the
								// notification shade, so the installer screen is visible.
								context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
							}
						} else {// sdcard中目标文件存在 但是与数据库记录不一致 所以删除文件 从头开始下载
							LOG.v("本地和数据库文件大小不一致,删除本地文件重新下载");
							// Deleting the file and zeroing downloadfilesize makes the next
							// transfer start from byte 0, and the notification starts at 0M.
							playFile.delete();
							downloadDB.execSQL("update download_info set state = ?,downloadfilesize = ? where gameid = ? and packagename = ? ", new Object[] { "0", "0",
									"" + gameid, packagename });
							//准备下载，下载广告添加通知栏
							prepareDownload(context, type, gameid, appName, packagename,appsize_final,iconUrl,false);
						}
					} else {
						LOG.v("数据库记录下载未完成,重新下载");
						// downloadfilesize is kept here, so prepareDownload (isEnd true) can show
						// the earlier percentage.
						downloadDB.execSQL("update download_info set state = ? where gameid = ? and packagename = ? ", new Object[] { "0", gameid, packagename });
						//准备下载，下载广告添加通知栏
						prepareDownload(context, type, gameid, appName, packagename,appsize_final,iconUrl,true);
					}
				} else {
					LOG.v("文件不存在");
					// 将状态修改成0表示未完成
					downloadDB.execSQL(
							"update download_info set state = ?,downloadfilesize = ? where gameid = ? and packagename = ? ",
							new Object[] { "0", "0", "" + gameid, packagename });
					//准备下载，下载广告添加通知栏
					prepareDownload(context, type, gameid, appName, packagename,appsize_final,iconUrl,false);
				}
			}
			// These close calls run on every branch that queried the table.
			cursor.close();
			downloadDB.close();
		} else {
			Toast.makeText(context, "下载地址异常!", Toast.LENGTH_SHORT).show();
		}
	}
	
	//对下载的文件进行校验
	private static boolean checkValidity(File playFile, long dbTotalFileSize, long crc32) {
		// The length must match exactly before any checksum is computed. For example, expected
		// 5000 against a 4999-byte file returns false at once. A crc32 of 0 skips the checksum.
		if (dbTotalFileSize == playFile.length()) {
			LOG.v("checkValidity crc32 = "+crc32);
			return (crc32 == 0 || MD5Encoder.sysstatisCrcCalcFile(playFile) == crc32);
		}
		return false;
	}
	
	private static void prepareDownload(final Context context,final String type,final String appId,final String appName,final String adPkgName,
			final String appsizeM,final String icon,final boolean isEnd){
		// The view is shown only from the icon success callback, so the waiting notification
		// depends on the icon loading.
		final DownloadNotifyView top_pop = new DownloadNotifyView(context);
		ImageDownloader.imageDownload(icon, context, new ImageDownloader.OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String imgUrl) {
				if (isEnd) {
					// 中断下载后再下载
					DownloadDB db = new DownloadDB(context);
					// The resume path rebuilds progress from the byte counts stored by earlier
					// attempts.
					DownloadInfo dri = db.getDownloadInfoForId(appId, adPkgName);
					String currentFileSize = dri.getDownloadFileSize();
					String totalFileSize = dri.getTotalFileSize();
					// file size数据异常
					if (dri == null || !TextUtil.notNull(currentFileSize) || !TextUtil.notNull(totalFileSize)) {
						top_pop.showDownloadView(appName, 0,
								bitmap, "0M/"+appsizeM+"M",
								0, "等待下载", Integer.valueOf(appId),null,false);
					} else {
						double totalFileSize_l = Double.parseDouble(totalFileSize);
						double currentFileSize_l = Double.parseDouble(currentFileSize);
						// For example, 3000000 of 12000000 bytes gives 25 percent; with an app
						// dummy size of "10" the text becomes "2.5M/10M".
						double percent = (currentFileSize_l / totalFileSize_l) * 100;
						String totalFileSize_M = dri.getAppDummySize();
						String currentFileSize_M = MathUtil.roundDouble((percent / 100) * Double.parseDouble(totalFileSize_M), 2) + "";
						// 中断时更新下载进度
						top_pop.showDownloadView(appName, 0,
								bitmap, currentFileSize_M + "M/" + totalFileSize_M+"M",
								(int) percent, "等待下载", Integer.valueOf(appId),null,false);
					}
				}else{
					top_pop.showDownloadView(appName, 0,
							bitmap, "0M/"+appsizeM+"M",
							0, "等待下载", Integer.valueOf(appId),null,false);
				}
			}
		}, 0);
		
		/** 启动下载服务 **/
		Intent intent = new Intent(context, DownLService.class);
		// The service is started straight after the icon request is made, without waiting for the
		// callback.
		intent.setAction("download_basic");
		context.startService(intent);
	}
	/***
	 * 下载apk核心代码
	 * 
	 * @param url
	 *            下载地址
	 * @param filePath
	 * @param adId
	 *            为1时定时广播下载进度
	 * @param context
	 * @param gameid
	 * @param downloadDB
	 *            本地数据库
	 * @param type
	 * @param pageid
	 * @param loadSpace
	 * @param adPkgName
	 * @param picUrl
	 * @param apkName
	 * @param popuptype
	 * @param lcAdID
	 * @param crc32
	 * @param popupText
	 * @param times
	 *            当前重试次数
	 */
	public static void doHttpDownloadApk(String url, String filePath, int adId, Context context, String gameid,
			DownloadDB downloadDB, String type, String pageid, int loadSpace, String adPkgName,
			String picUrl, String apkName, String popuptype, int lcAdID, long crc32, String popupText, int times) {// crc32=0表示不需要crc校验
		
		LOG.v("doHttpDownloadApk times = " + times + " ...");
		InputStream is = null;
		RandomAccessFile randomAccessFile = null;
		
		// This is a separate GET request, made before the transfer, to learn the size and file
		// extension.
		HttpFileInfo hfi = getHttpFileInfo(url);
		LOG.v("doHttpDownloadApk getName = " + hfi.getName()  + ", getSize = " + hfi.getSize() + ", getFormat = " + hfi.getFormat());
		// localSize is the byte offset where writing starts, readSize is the bytes written in this
		// attempt, and their sum is the position reported in broadcasts.
		long localSize  = 0; // 当前文件大小
		long realSize = 0;      // 现在文件后台读取的大小
		long readSize = 0; // 读取文件大小
		boolean retry = false; // 是否需要重试
		String format = hfi.getFormat();
		String fullPath = filePath;
		/******** start for apk rename ***************/
		//从url路径下读取文件名等，直接拼接
		if(format!=null){
			downloadDB.execSQL("update download_info set filetype = ? where gameId = ?  and packagename = ? ",
					new Object[] { format, gameid, adPkgName });
			// The extension is appended with no separator, so filePath must already end with the
			// dot that matches goToDownloadApk's name.value.filetype pattern. Storing filetype
			// lets goToDownloadApk rebuild the same path later.
			fullPath = filePath + format;
			
		}
		/******** end for apk rename ***************/
		LOG.v(fullPath+"filePath");

		File localFile = new File(fullPath);
		localSize = localFile.length(); 
		LOG.v("localSize = " + localSize);
		
		// An empty URL does nothing at all, including no failure broadcast.
		if(!TextUtils.isEmpty(url)){
			
			try {
				
				// hfi's size is "-1" when the length is unknown or 20 KB or less.
				realSize = Long.valueOf(hfi.getSize()); // 实际文件大小
				LOG.v("realSize = " + realSize);
								
				downloadDB.execSQL("update download_info set totalFileSize = ? where gameId = ? and packagename = ? ",
						new Object[] { realSize + "", gameid, adPkgName });
				//如果实际文件大小小于本地文件
				if (realSize < localSize && realSize!=-1) {
					// 比较文件大小是否正确
					localFile.delete();//删除文件
					localSize = 0;//从头开始下载
				}
				// A file already complete and valid is reported as YES with no transfer. Full info
				// fields: id, status, current, total, type, pageid, loadSpace, package, picUrl,
				// apkName, fullPath, popuptype, adId, lcAdID, popupText.
				if (checkValidity(localFile, realSize, crc32)) {
					
					String infoString = gameid + "#_#" + "YES" + "#_#" + (localSize + 0) + "#_#" + realSize
							+ "#_#"+type+"#_#"+pageid+"#_#"+loadSpace+"#_#"+adPkgName+
							"#_#"+picUrl+"#_#"+apkName+"#_#"+fullPath+"#_#"+popuptype+"#_#"+adId+"#_#"+lcAdID+"#_#"+popupText;
					Intent intent = new Intent(getACTION_DOWNLOAD(context));
					intent.putExtra("info", infoString);
					context.sendBroadcast(intent);
				}else{
					DefaultHttpClient client = HttpConnent.getHttpClient();
					HttpGet get = new HttpGet(url);
					if (localSize > 0) {// 支持断点续传
						// For example, with 4096 bytes on disk the header is "bytes=4096-", asking
						// only for the rest of the file.
						BasicHeader bh = new BasicHeader("Range", "bytes=" + localSize + "-");
						LOG.v("设置"+localSize+"-"+realSize);
						get.addHeader(bh);
					}

					HttpResponse httpResponse = client.execute(get);
					// 200表示服务器忽略了Range，返回整个文件，从头写入；其他状态不写入文件
					int status = httpResponse.getStatusLine().getStatusCode();
					// On 200 the whole body arrives, so writing restarts at offset 0. On 206 the
					// existing offset is kept. Any other status throws into the catch, which
					// retries or reports failure.
					if (status == 200) {
						localSize = 0;
					} else if (status != 206) {
						throw new RuntimeException("http status " + status);
					}
					HttpEntity entity = httpResponse.getEntity();

					if (realSize > 0 || realSize == -1) {//文件大小为-1时表示未知
						is = entity.getContent();
						if (is != null) {
							if(realSize ==-1 ){
								//假定一个最大值
								realSize = SDKStringCacheUtil.getLong("APPSIZE_MAX", APPSIZE_MAX, context);
								LOG.v("available"+realSize);
							}
							randomAccessFile = new RandomAccessFile(localFile, "rw"); // 用来保存在sdcard中的文件
							// Writing resumes after the bytes already on disk (or at 0 after a
							// 200).
							randomAccessFile.seek(localSize); // 文件跳过已下载的大小
							byte[] buffer = new byte[8192]; // 设置缓冲区
							int length = 0; // 某次读取的字节数
							
							LOG.v("read http ...");
							long firstTime = 0, secondTime = 0;
							firstTime = System.currentTimeMillis();
							// The loop ends when read returns -1 at end of stream.
							while ((length = is.read(buffer)) > 0) {
								randomAccessFile.write(buffer, 0, length);
								readSize += length;
								// 每隔1000毫秒广播一次此时文件下载大小
								if (adId == 1) {
									secondTime = System.currentTimeMillis();
									if ((secondTime - firstTime) > 1000) {
										firstTime = secondTime;
										// 发送广播，通知下载进度
										String infoString = gameid + "#_#" + "ING" + "#_#" + (localSize + readSize) + "#_#"
												+ realSize + "#_#"+type+"#_#"+pageid+"#_#"+loadSpace+"#_#"+adPkgName+
												"#_#"+picUrl+"#_#"+apkName+"#_#"+fullPath+"#_#"+popuptype+"#_#"+adId+"#_#"+lcAdID+"#_#"+popupText;
										Intent intent = new Intent(getACTION_DOWNLOAD(context));
										intent.putExtra("info", infoString);
										context.sendBroadcast(intent);
									}

								}
							}
							LOG.v("read http over");
							if(is!=null){
								is.close();
							}
							File targetFile = new File(fullPath);
							// The expected length is the bytes written, so a resume at 4096
							// followed by 8000 read bytes must give a 12096-byte file. This also
							// lets unknown-size downloads pass the length test.
							if (checkValidity(targetFile, localSize + readSize, crc32)) {
								// 发送成功广播
								String infoString = gameid + "#_#" + "YES" + "#_#" + (localSize + readSize) + "#_#" + (localSize + readSize)
										+ "#_#"+type+"#_#"+pageid+"#_#"+loadSpace+"#_#"+adPkgName+
										"#_#"+picUrl+"#_#"+apkName+"#_#"+fullPath+"#_#"+popuptype+"#_#"+adId+"#_#"+lcAdID+"#_#"+popupText;
								Intent intent = new Intent(getACTION_DOWNLOAD(context));
								intent.putExtra("info", infoString);
								context.sendBroadcast(intent);
							} else if (times < 3) {
								localFile.delete();// 大小或crc32不对，删除后从头重试
								retry = true;

							} else { // 失败
								
								String infoString = gameid + "#_#" + "NO" + "#_#" + (localSize + readSize) + "#_#"
										+ realSize +"#_#"+type+"#_#"+pageid+"#_#"+loadSpace+"#_#"+adPkgName;
								Intent intent = new Intent(getACTION_DOWNLOAD(context));
								intent.putExtra("info", infoString);
								context.sendBroadcast(intent);
							}
						} else {
							throw new RuntimeException("stream is null");
						}
					}
				}

			} catch (Exception e) {
				LOG.v("download Exception");
				e.printStackTrace();
				String infoString;
				// When no size string was obtained or nothing was read this attempt, progress
				// comes from the stored row, or "0" of "100" as a last resort. Otherwise the
				// reached position is reported and saved in downloadfilesize for the next resume.
				if( !TextUtil.notNull(hfi.getSize()) || readSize==0 ){
					DownloadInfo downloadinfo = downloadDB.getDownloadInfoForId(gameid,adPkgName);
					if (downloadinfo != null && TextUtil.notNull(downloadinfo.getDownloadFileSize())&& TextUtil.notNull(downloadinfo.getTotalFileSize())) {
					//获取到文件信息而且本次下载文件大小为0
						String downloadFileSize = downloadinfo.getDownloadFileSize();
						String totalFileSize = downloadinfo.getTotalFileSize();
						infoString = gameid + "#_#" + "NO" + "#_#" + downloadFileSize + "#_#" + totalFileSize +"#_#"+type+"#_#"+pageid+"#_#"+loadSpace+"#_#"+adPkgName;
					}else{
					//连文件最大值也没得到
						infoString = gameid + "#_#" + "NO" + "#_#0#_#100"+"#_#"+type+"#_#"+pageid+"#_#"+loadSpace+"#_#"+adPkgName;
					}
				}else{
					//数据记录
					infoString = gameid + "#_#" + "NO" + "#_#" + (localSize + readSize) + "#_#"
							+ realSize +"#_#"+type+"#_#"+pageid+"#_#"+loadSpace+"#_#"+adPkgName;
					downloadDB
					.execSQL(
							"update download_info set downloadfilesize = ? where gameid = ? and packagename = ? ",
							new Object[] { (localSize + readSize) + "", "" + gameid, adPkgName });
				}
				// The failure broadcast is sent only once retries are used up, so a receiver never
				// sees NO followed by a later retry.
				if (times < 3) {
					retry = true;
				} else {
					LOG.v(infoString);
					Intent intent = new Intent(getACTION_DOWNLOAD(context));
					intent.putExtra("info", infoString);
					
					context.sendBroadcast(intent);
				}
			}finally{
				// The stream and file are closed before the retry below, so the recursive call
				// reopens the file itself.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The retry runs recursively on the same thread, with the original filePath, so
				// the extension is appended again instead of twice.
				if(retry){
					//重试
					try {
						Thread.sleep(3000);//休息一会然后重试
					} catch (Exception e) {}
					doHttpDownloadApk(url, filePath, adId, context, gameid, downloadDB,
							type, pageid, loadSpace, adPkgName, picUrl, apkName, popuptype,lcAdID, crc32, popupText, times+1);
				}
				
			}

		}
	}
	
	public static HttpFileInfo getHttpFileInfo(String urlString){
		HttpFileInfo hfi = new HttpFileInfo();
		String fileName = "";
		// A null or empty URL returns null instead of an info object.
		if( !TextUtil.notNull(urlString) ){
			return null;
		}
		HttpURLConnection con = null;
		try {
			// 对url中的特殊字符进行编码
			urlString = TextUtil.DmURLEncoder(urlString);
			URL url = new URL(urlString);
			con = (HttpURLConnection) url.openConnection();
			/** **** 使用request方法我们可以传送一些自定义的数据以及服务器端所需要的信息 ******* */
			con.setRequestProperty("Accept-Encoding", "identity"); // 不使用压缩编码
			con.setConnectTimeout(5 * 1000); // 连接超时
			con.setRequestMethod("GET"); // 默认使用get方法
			con.setRequestProperty("Referer", urlString); // 设置所谓的来源地址
			con.setRequestProperty("Charset", "UTF-8"); // 设置接受的字符集
			con.setRequestProperty("Connection", "Keep-Alive"); // 一直保持连接

			/** 真正联网获取***** */
		
			con.connect();
			// getResponseCode makes the request complete; the status itself is not checked.
			con.getResponseCode();

			LOG.v(con.getHeaderField("Accept-Ranges")+"-----------"); // bytes标识服务器端支持断点续传
			// After redirects are followed, getURL gives the final location, which is where the
			// file name comes from.
			URL realUrl = con.getURL(); // 获取真实的url
			int contentLength = con.getContentLength(); // 获取文件大小
			LOG.v("appSize"+contentLength);
			// The limit is 20480 bytes. Shorter or unknown (-1) lengths are recorded as "-1", so
			// small replies such as error pages are not taken as the real size.
			if (contentLength > 20 * 1024) {
				hfi.setSize(""+con.getContentLength());
			}else{
				hfi.setSize("-1");
			}
			
			// 针对不能直接取到文件名的情况
			fileName = realUrl.getFile();
			if( !TextUtil.notNull(fileName) ){
				// When the URL has no path, the Content-Disposition header is used. For example,
				// attachment; filename="a.apk" later yields "apk" once the quotes are removed.
				fileName = con.getHeaderField("Content-Disposition");
			}else{
				// 去掉文件名后带的参数
				if(fileName.contains("?")){
					// For example, "/files/game.v2.apk?x=1" becomes "/files/game.v2.apk", and the
					// text after the last dot gives format "apk".
					fileName = fileName.substring(0, fileName.indexOf("?"));
				}
			}
			hfi.setName(fileName);
			
		} catch (MalformedURLException e) {
			
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		if(!TextUtil.notNull(fileName) || !fileName.contains(".")){
			// With no name or no dot, including after a connection error, the format defaults to
			// "apk", so a format is set on every path that reaches here.
			fileName = "apk";
		} else{
			fileName = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).replaceAll("\"", "");
		}
		hfi.setFormat(fileName);
		return hfi;
	}

}
