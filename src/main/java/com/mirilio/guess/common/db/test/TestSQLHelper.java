/*
 * Opens a SQLite file named word_guess.db at the root of external storage and offers helpers
 * around it. open caches one writable handle. selectAll copies rows of a word table into
 * PictureEntry objects. checkDataBase tests whether the file opens as a database. onCreate and
 * onUpgrade leave the file as it is, so every table must already be present for queries to
 * succeed.
 */
package com.mirilio.guess.common.db.test;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TestSQLHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to decide whether
	 * onCreate or onUpgrade runs.
	 */
	public static final int DATABASE_VERSION = 1;
	// 数据库文件名称
	private static final String DATABASE_NAME = 
			Environment.getExternalStorageDirectory().getPath() + "/word_guess.db";
	/**
	 * Handle shared by callers of open. It is replaced only when it is null or closed.
	 */
	private SQLiteDatabase db;   
	
	// 建表语句
	private final String CREATE_ADDED_DB =
			"CREATE TABLE level("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "pictureAnswer VARCHAR, "
			+ "pictureDesc VARCHAR,"
			+ "picturePath VARCHAR,"
			+ "pictureType VARCHAR,"
			+ "isPass VARCHAR,"
			+ "picturePassSort VARCHAR"
			+ ");";
	
	public TestSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Reads the word table, not level, mapping answer1, srcPath and explication to the answer,
	 * path and description fields. Returns null only when the query yields no cursor; otherwise it
	 * returns a list, which may be empty.
	 */
	public List<PictureEntry> selectAll(SQLiteDatabase db) {   
        List<PictureEntry> list = new ArrayList<PictureEntry>();   
        Cursor cursor = db.query("word", new String[] { "answer1", "srcPath", "explication" },   
                null, null, null, null, null);   
        if (cursor != null){   
            while (cursor.moveToNext()) {   
            	PictureEntry pictureEntry = new PictureEntry();
            	pictureEntry.col_pictureAnswer = cursor.getString(cursor.getColumnIndex("answer1"));
            	pictureEntry.col_picturePath = cursor.getString(cursor.getColumnIndex("srcPath"));
            	pictureEntry.col_pictureDesc = cursor.getString(cursor.getColumnIndex("explication"));
                list.add(pictureEntry);   
            }   
            cursor.close();   
            return list;   
        }   
        return null;   
    }
	
	/**
	 * Opening read-only succeeds only when the file exists and opens as a database. A thrown
	 * SQLiteException is swallowed and reported as false, and a handle that did open is closed at
	 * once.
	 */
	private synchronized boolean checkDataBase() {
		// 检验数据库是否存在
		SQLiteDatabase checkDb = null;
		try {
			checkDb = SQLiteDatabase.openDatabase(DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if(checkDb != null) {
			checkDb.close();
		}
		LogUtil.e(null, "检查数据库==" + (checkDb != null));
		return checkDb != null;
	}
	
	/**
	 * Synchronized, so concurrent callers get the same handle instead of each opening another.
	 */
	public synchronized SQLiteDatabase open() throws SQLException {
    	if (db == null || !db.isOpen()) {
    		db = getWritableDatabase();
    	}
    	return db;
    }
}
