/*
 * Creates the reminder database, with its single user table, the first time it is opened at schema
 * version 1.
 */
package com.dalrivia.didi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 提醒数据库: 表 user(_id, mtext 内容, mtime 时间, isalarm)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, mtext TEXT, mtime TEXT, isalarm INTEGER)");
	}

	/**
	 * Empty, so raising the version number in the constructor leaves an existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
