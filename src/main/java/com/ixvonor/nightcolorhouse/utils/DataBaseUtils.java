/*
 * SQLite schema for rows of search history text: onCreate makes the table with an autoincrement
 * id. Any version change drops the table and recreates it, so stored history is lost on upgrade.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.database.BaseDatabase;

/**
 * The app database: the goods search history.
 */
public class DataBaseUtils extends BaseDatabase {
    public static final String TABLE_HISTORY = "history";

    public DataBaseUtils(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_HISTORY);
        onCreate(db);
    }
}
