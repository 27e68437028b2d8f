/*
 * Defines the app's SQLite database with its single level table and hands out one shared writable
 * connection. open() caches the database from getWritableDatabase and reopens it only once it has
 * been closed, so DataBaseUtil calls reuse one connection per helper.
 */
package com.mirilio.guess.common.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirilio.guess.common.utils.LogUtil;

public class SQLHelper extends SQLiteOpenHelper {
	
	private SQLiteDatabase db ;
	private static final String DATABASE_NAME ="chengyu"; 
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Run by onCreate the first time the database is created; id autoincrements, and every other
	 * column, isPass included, is declared VARCHAR.
	 */
	private final String CREATE_ADDED_DB = "CREATE TABLE level(id INTEGER PRIMARY KEY AUTOINCREMENT, pictureAnswer VARCHAR, pictureDesc VARCHAR,picturePath VARCHAR,pictureType VARCHAR,isPass VARCHAR,picturePassSort VARCHAR);"; 

	public SQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public  synchronized void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_ADDED_DB);
			LogUtil.e(null, "创建数据库");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * With no upgrade steps, raising DATABASE_VERSION leaves existing tables unchanged.
	 */
	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private  synchronized boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		LogUtil.e(null, "检查数据库==" + (checkDB != null));
		return checkDB == null ? false : true;
	}
	
	/**
	 * Synchronized so two threads cannot both see a closed db and open it twice.
	 */
	public synchronized SQLiteDatabase open() throws SQLException {
		if(db == null || !db.isOpen()){
			db = this.getWritableDatabase();
		}
		return db;
	}
}
