/*
 * Checks that external storage is mounted for writing and that its usable space reaches the
 * requested number of bytes; unmounted storage returns false at once.
 */
package com.dm.codelib.utils;

import android.os.Environment;

public class SDCardUtil {

	/**
	 * SD卡已挂载可写，并且剩余空间不少于bytes
	 */
	public static boolean canUserSDCard(long bytes) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		return Environment.getExternalStorageDirectory().getUsableSpace() >= bytes;
	}
}
