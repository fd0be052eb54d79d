/*
 * Builds the SDK's storage paths under external storage, or under the app's files folder when
 * external storage is not mounted. Each app gets its own subfolder, while the shortcut record sits
 * in a folder that is shared by name.
 */
package com.dm.llbx.info;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SDK在SD卡上的目录
 */
public class ConFigFile {
	private static final String FOLDER = "dmsdk";
	//所有使用SDK的应用共用的目录，记录创建快捷方式的应用
	private static final String SHARED_FOLDER = "dmshare";

	/**
	 * SDK目录，以"/"结尾；SD卡不可用时使用应用自己的目录
	 */
	public static String getSD_Path(Context context) {
		// Example: package com.a.b with storage mounted at /storage/emulated/0 gives
		// /storage/emulated/0/dmsdk/com.a.b/.
		return getRoot(context) + FOLDER + "/" + context.getPackageName() + "/";
	}

	public static String getSD_Log(Context context) {
		return getSD_Path(context) + "log";
	}

	public static String getFile_DeskShortCutRecord(Context context) {
		return getRoot(context) + SHARED_FOLDER + "/shortcut.info";
	}

	public static void creatSDCardFolder(Context context) {
		// mkdirs also creates the parent folders, so the log path makes the SDK and package
		// folders too; the results are not checked.
		new File(getSD_Log(context)).mkdirs();
		new File(getRoot(context) + SHARED_FOLDER).mkdirs();
	}

	private static String getRoot(Context context) {
		// The storage state is read on each call, so the root can change between calls.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return context.getFilesDir().getAbsolutePath() + "/";
	}
}
