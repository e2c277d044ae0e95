/*
 * Opens the recentlyplay.db SQLite database at schema version 1 and creates its single
 * recentlyPlayerList table on first use. RecentlyplayerListDao reads and writes that table through
 * this helper.
 */
package com.app.net.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHpler extends SQLiteOpenHelper{

    public DBHpler(Context context) {
        super(context, "recentlyplay.db", null, 1);
    }

    /**
     * Runs only when the database file does not yet exist; _id is INTEGER PRIMARY KEY, so SQLite
     * assigns it on insert and it grows with each new row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Table of recently played songs
    	db.execSQL("CREATE  TABLE recentlyPlayerList" +
    			"(_id INTEGER PRIMARY KEY , id INTEGER,name  NVARCHAR(100), singer NVARCHAR(100)," +
    			"path NVARCHAR(500),date NVARCHAR(500))");
    }

    /**
     * Called only when the version given to the constructor exceeds the stored one, so it does not
     * run while the version stays at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("DROP TABLE IF EXISTS recentlyPlayerList");
    }

}
