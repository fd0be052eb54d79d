/*
 * Read-only snapshot of one download_info row. The constructor copies each column by name from the
 * cursor's current row, and the getters return those values unchanged. Sizes, state and popup
 * fields stay as the stored text, adid and pageid are read as int, and crc32 is read as long. The
 * constructor is package-private, so only code in this package, such as DownloadDB, can build one.
 */
package com.dm.codelib.download;

import android.database.Cursor;

/**
 * One row of download_info.
 */
public class DownloadInfo {
	private String name;
	private String gameid;
	private String type;
	private String url;
	private String state;
	private String totalFileSize;
	private String downloadFileSize;
	private String packagename;
	private String filepath;
	private String iconurl;
	private int adid;
	private String popuptype;
	private String popupText;
	private String appsize;
	private int pageid;
	private long crc32;
	private String dlcallbackurl;

	/**
	 * The cursor must already sit on a row. Columns are found by name, so their order in the table
	 * does not matter here; the _id and filetype columns are not read.
	 */
	DownloadInfo(Cursor c) {
		name = c.getString(c.getColumnIndex("name"));
		gameid = c.getString(c.getColumnIndex("gameid"));
		type = c.getString(c.getColumnIndex("type"));
		url = c.getString(c.getColumnIndex("url"));
		state = c.getString(c.getColumnIndex("state"));
		totalFileSize = c.getString(c.getColumnIndex("totalfilesize"));
		downloadFileSize = c.getString(c.getColumnIndex("downloadfilesize"));
		packagename = c.getString(c.getColumnIndex("packagename"));
		filepath = c.getString(c.getColumnIndex("filepath"));
		iconurl = c.getString(c.getColumnIndex("iconurl"));
		adid = c.getInt(c.getColumnIndex("adid"));
		popuptype = c.getString(c.getColumnIndex("popuptype"));
		popupText = c.getString(c.getColumnIndex("popupText"));
		appsize = c.getString(c.getColumnIndex("appsize"));
		pageid = c.getInt(c.getColumnIndex("pageid"));
		// The column is declared integer; reading it as a long keeps the full 0..2^32-1 range a
		// CRC32 value can take.
		crc32 = c.getLong(c.getColumnIndex("crc32"));
		dlcallbackurl = c.getString(c.getColumnIndex("dlcallbackurl"));
	}

	public String getName() {
		return name;
	}

	public String getGameid() {
		return gameid;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * "1" when the download finished.
	 */
	public String getState() {
		return state;
	}

	public String getTotalFileSize() {
		return totalFileSize;
	}

	public String getDownloadFileSize() {
		return downloadFileSize;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getIconurl() {
		return iconurl;
	}

	public int getAdid() {
		return adid;
	}

	public String getPopuptype() {
		return popuptype;
	}

	public String getPopupText() {
		return popupText;
	}

	/**
	 * The app's size in MB as the ad entry gave it.
	 */
	public String getAppDummySize() {
		// Stored as text; DownLService parses it with Double.parseDouble to build its "xM/yM" size
		// strings.
		return appsize;
	}

	public int getPageid() {
		return pageid;
	}

	public long getCrc32() {
		return crc32;
	}

	public String getDlcallbackurl() {
		return dlcallbackurl;
	}
}
