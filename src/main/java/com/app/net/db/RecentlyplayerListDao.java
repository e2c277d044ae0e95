/*
 * Stores and reads recently played song entries in the recentlyPlayerList table through DBHpler,
 * mapping each row to and from MusicListInfo. searchAll and getCount open a database, read from
 * it, then close it; add inserts one row stamped with the current time.
 */
package com.app.net.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.net.bean.MusicListInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentlyplayerListDao {

	/**
	 * Each method asks this helper for a database handle rather than keeping one open across
	 * calls.
	 */
	private DBHpler dbHpler;

	public RecentlyplayerListDao(Context context) {
		super();
		dbHpler = new DBHpler(context);
	}

	/**
	 * 查询所有最近所有播放的
	 * 
	 * @return
	 */
	public List<MusicListInfo> searchAll() {
		List<MusicListInfo> list = new ArrayList<MusicListInfo>();

		SQLiteDatabase db = dbHpler.getReadableDatabase();

		// Descending _id puts the most recently inserted row first.
		Cursor cr = db.rawQuery("SELECT * FROM recentlyPlayerList ORDER BY _id DESC", null);

		while (cr.moveToNext()) {
			// Rows with a null id column are skipped, so the returned list can be shorter than
			// getCount.
			if (cr.getString(cr.getColumnIndex("id")) != null) {
				MusicListInfo info = new MusicListInfo();
				info.setSongid(cr.getString(cr.getColumnIndex("id")));
				info.setSingername(cr.getString(cr
						.getColumnIndex("singer")));
				info.setSongname(cr.getString(cr.getColumnIndex("name")));
				info.setMusic_url(cr.getString(cr.getColumnIndex("path")));
				info.setDate(cr.getString(cr.getColumnIndex("date")));
				list.add(info);
			}
		}

		cr.close();
		db.close();

		return list;
	}

	/**
	 * 添加最新播放
	 * 
	 * @param info
	 * @return
	 */
	public long add(MusicListInfo info) {
		SQLiteDatabase db = dbHpler.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", info.getSongid());
		values.put("name", info.getSongname());
		// The millisecond timestamp goes into an NVARCHAR column, which has text affinity, so
		// SQLite stores it as text and searchAll reads it back with getString.
		values.put("date", Long.valueOf(System.currentTimeMillis()));
		values.put("singer", info.getSingername());
		values.put("path", info.getMusic_url());

		// date is the null-column hack, used only if values were empty; the result is the new row
		// id, or -1 if the insert fails.
		long rs = db.insert("recentlyPlayerList", "date", values);
		return rs;
	}

	/**
	 * 获取表条数
	 * 
	 * @return
	 */
	public int getCount() {
		SQLiteDatabase db = dbHpler.getReadableDatabase();

		// COUNT(*) returns a single row, so count keeps its default of zero only if that row
		// cannot be read.
		Cursor cr = db.rawQuery("SELECT COUNT(*) FROM recentlyPlayerList", null);
		int count = 0;

		if (cr.moveToNext()) {
			count = cr.getInt(0);
		}
		cr.close();
		db.close();

		return count;
	}

}
