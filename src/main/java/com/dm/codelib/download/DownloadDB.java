/*
 * SQLite store for download records. The helper creates table download_info in dm_download.db at
 * version 1, and the methods below run raw SQL against it through the writable database.
 * getDownloadInfos turns each matching row into a DownloadInfo, and getDownloadInfoForId narrows
 * that to one gameid and packagename pair.
 */
package com.dm.codelib.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of table download_info, one row per downloaded app.
 */
public class DownloadDB extends SQLiteOpenHelper {

	public DownloadDB(Context context) {
		super(context, "dm_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DownloadFileUtil reads "select *" by position: 5 state ("1" finished), 6 totalfilesize, 8 packagename.
		db.execSQL("create table download_info(_id integer primary key autoincrement, name text, gameid text, type text, url text, "
				+ "state text, totalfilesize text, downloadfilesize text, packagename text, filepath text, filetype text, "
				+ "iconurl text, adid integer, popuptype text, popupText text, appsize text, pageid integer, crc32 integer, "
				+ "dlcallbackurl text)");
	}

	/**
	 * The schema has a single version, and this method does nothing, so raising the version number
	 * on its own changes no table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	public void execSQL(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * The rows that match where (with ? parameters).
	 */
	public List<DownloadInfo> getDownloadInfos(String where, String[] args) {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		// where is appended as raw SQL text, so callers should pass values through args as ?
		// parameters.
		Cursor cursor = query("select * from download_info where " + where, args);
		while (cursor.moveToNext()) {
			infos.add(new DownloadInfo(cursor));
		}
		// DownloadInfo reads every column in its constructor, so the returned objects stay usable
		// after the cursor is closed.
		cursor.close();
		return infos;
	}

	public DownloadInfo getDownloadInfoForId(String gameid, String packagename) {
		List<DownloadInfo> infos = getDownloadInfos("gameid = ? and packagename = ?", new String[] { gameid, packagename });
		// Returns null when no row matches; when several rows match, returns the first one the
		// query gives back.
		return infos.isEmpty() ? null : infos.get(0);
	}
}
