/*
 * Provides a generic data-access base over one SQLite table, where each subclass supplies the
 * table name, the column list, and conversions between its row type T and ContentValues or a
 * Cursor. Every operation goes through SQLHelper.open(), which returns the same cached writable
 * database until it is closed, so calls made inside a transaction here join that transaction. The
 * first entry of getQueryKeyList() acts as the key column for get, for update by id and for the
 * single and array forms of delete. Methods that return a Cursor leave closing it to the caller,
 * while the list and count helpers close their own.
 */
package com.mirilio.guess.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirilio.guess.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBaseUtil<T> {

	private static final String TAG = "DataBaseUtil";

	/**
	 * Created per instance in the constructor; closeDB and finalize close it.
	 */
	private SQLHelper dbHelper;
	
	protected String tag;

	public DataBaseUtil(Context context) {
		this(null, context);
	}
	public DataBaseUtil(String tag, Context context) {
		if (dbHelper == null) {
			dbHelper = new SQLHelper(context);
		}
		// A null tag falls back to the subclass's simple name, which then appears in log lines.
		this.tag = tag == null ? this.getClass().getSimpleName() : tag;
	}

	public long insert(T value) {
		LogUtil.d(TAG, "[insert]<" + tag + ">:" + value.toString());
		return dbHelper.open().insert(getTableName(), null, getInsertContentValues(value));
	}

	/**
	 * All rows go in one transaction that is committed only after the loop finishes; an exception
	 * rolls back every row and returns false. SQLiteDatabase.insert reports a failed row as -1
	 * rather than throwing, so such a row does not stop the loop.
	 */
	public boolean insert(final List<T> values) {
		LogUtil.d(TAG, "[insert]<" + tag + ">:" + values.toString());
		
		SQLiteDatabase sqLiteDatabase = dbHelper.open();
		sqLiteDatabase.beginTransaction();
		try {
			for (T t : values) {
				sqLiteDatabase.insert(getTableName(), null, getInsertContentValues(t));
			}
			sqLiteDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			LogUtil.e(tag, "insert values error!", e);
			return false;
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * An empty or null id drops the where clause and updates every row in the table; otherwise
	 * only rows whose key column equals id change. Returns true when at least one row changed.
	 */
	public boolean update(T value, String id) {
		LogUtil.d(TAG, "[update]<" + tag + ">:" + value.toString());
		if (TextUtils.isEmpty(id)){
			return dbHelper.open().update(getTableName(), getUpdateContentValues(value), null, null) > 0;
		}else{
			return dbHelper.open().update(getTableName(), getUpdateContentValues(value), getQueryKeyList()[0]+"=?", new String[] { id }) > 0;
		}
	}
	
	public boolean update(ContentValues contentValues, String where, String[] whereArgs) {
		return dbHelper.open().update(getTableName(), contentValues, where, whereArgs) > 0;
	}
	public boolean delete(String value) {
		LogUtil.d(TAG, "[delete]<" + tag + ">:" + value);
		return dbHelper.open().delete(getTableName(), getQueryKeyList()[0]+"=?", new String[]{value}) > 0;
	}
	public boolean delete(String where, String[] whereArgs) {
		LogUtil.d(TAG, "[delete]<" + tag + ">:" + where + whereArgs);
		return dbHelper.open().delete(getTableName(), where, whereArgs) > 0;
	}
	/**
	 * Deletes each key inside one transaction; any exception rolls back all of the deletes and
	 * returns false.
	 */
	public boolean delete(String[] values) {
		LogUtil.d(TAG, "[delete]<" + tag + ">:" + values);
		SQLiteDatabase sqLiteDatabase = dbHelper.open();
		sqLiteDatabase.beginTransaction();
		try {
			for (int i = 0; i < values.length; i++) {
				sqLiteDatabase.delete(getTableName(), getQueryKeyList()[0]+"=?", new String[]{values[i]});
			}
			sqLiteDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			LogUtil.e(tag, "delete :["+values.length+"] error.", e);
		} finally {
			sqLiteDatabase.endTransaction();
		}
		return false;
	}

	/**
	 * condition is used as the where clause with no arguments, so a null condition deletes every
	 * row.
	 */
	public boolean deleteAll(String condition) {
		LogUtil.d(TAG, "[deleteAll]<" + tag + ">");
		SQLiteDatabase db = dbHelper.open();
		db.beginTransaction();
		db.delete(getTableName(), condition, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		return true;
	}
	

	/**
	 * Queries on the key column and builds a T from the first matching row, or returns null when
	 * nothing matches; the cursor is closed here.
	 */
	public T get(String value) {
		LogUtil.d(TAG, "[get]<" + tag + ">:" + value);
		Cursor cursor = find(getQueryKeyList(), getQueryKeyList()[0] + "=?", new String[] { value }, null, null, null);
		T result = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = create(cursor);
			}
			cursor.close();
		}
		return result;
	}

	public Cursor findAll(String order) {
		LogUtil.d(TAG, "[findAll]<" + tag + "><order:" + order + ">");
		return find(getQueryKeyList(), null, null, null, null, order);
	}
	
	/**
	 * Reads every row into T objects in the given order; returns null, not an empty list, when the
	 * query yields no cursor.
	 */
	public List<T> findAllList(String order) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = findAll(order);
		if(cursor != null){
			while (cursor.moveToNext()) {
				list.add(create(cursor));
			}
			cursor.close();
			return list;
		}else{
			return null;
		}
	}
	
	public Cursor findBySelection(String selection, String[] selectionArgs, String order) {
		return findBySelection(selection, selectionArgs, order, null);
	}
	
	
	public Cursor findBySelection(String selection, String[] selectionArgs, String order, String limit) {
		return find(getQueryKeyList(), selection, selectionArgs, null, null, order, limit);
	}
	
	/**
	 * Counts by running a full query over all columns and reading the cursor's row count.
	 */
	public int getCount() {
		int count = 0;
		Cursor cursor = findAll(null);
		if(cursor != null){
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	protected Cursor find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		LogUtil.d(TAG, "[find]<" + tag + ">:");
		return find(columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	protected Cursor find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
			String limit) {
		LogUtil.d(TAG, "[find]<" + tag + ">:");
		return dbHelper.open().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Unlike find, this form takes any table name and a distinct flag.
	 */
	protected Cursor query(boolean distinct, String tableName, String[] columns, String selection, String[] selectionArgs,
			String orderBy, String limit) {
		LogUtil.d(TAG, "[query]<" + tag + ">:");
		return dbHelper.open().query(distinct, tableName, columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	protected Cursor query(String sql, String[] selectionArgs) {
		return dbHelper.open().rawQuery(sql, selectionArgs);
	}
	
	public abstract ContentValues getInsertContentValues(T value);
	public abstract ContentValues getUpdateContentValues(T value);
	public abstract T create(Cursor cursor);
	protected abstract String getTableName();
	protected abstract String[] getQueryKeyList();
	/**
	 * Must return a complete where clause with its values written in, because replace passes no
	 * arguments with it.
	 */
	public abstract String getUpdateWhereClause(T value);
	
	/**
	 * After closing, the next call to any method reopens the database through SQLHelper.open().
	 */
	public void closeDB(){
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	

	@Override
	protected void finalize() throws Throwable {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	
	// inserts each row, falling back to an update when the insert fails
	public void replace(List<T> list) {
		LogUtil.d("DataBaseUtil", "[replace list]<" + tag + ">");
		// The whole batch runs in one transaction on the cached database that the inner open()
		// calls also return. A row whose insert throws, for example on a key clash, is updated
		// instead; a failing update is logged and skipped, so one bad row does not abort the
		// batch.
		SQLiteDatabase sqLiteDatabase = dbHelper.open();
		sqLiteDatabase.beginTransaction();
		try {
			for (T t : list) {
				try {
					dbHelper.open().insertOrThrow(getTableName(), null, getInsertContentValues(t));
				} catch (SQLException e1) {
					try {
						dbHelper.open().update(getTableName(), getUpdateContentValues(t), getUpdateWhereClause(t), null);
					} catch (SQLException e2) {
						LogUtil.e("DataBaseUtil", "", e1);
						LogUtil.e("DataBaseUtil", "", e2);
					}
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e("DataBaseUtil", "", e);
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns true only when the insert succeeds; when the update fallback runs, the result stays
	 * false whether or not a row changed.
	 */
	public boolean replace(T t) {
		LogUtil.d("DataBaseUtil", "[replace]<" + tag + ">");
		boolean result = false;
		try {
			dbHelper.open().insertOrThrow(getTableName(), null, getInsertContentValues(t));
			result = true;
		} catch (SQLException e1) {
			try {
				dbHelper.open().update(getTableName(), getUpdateContentValues(t), getUpdateWhereClause(t), null);
			} catch (SQLException e2) {
				LogUtil.e("DataBaseUtil", "", e1);
				LogUtil.e("DataBaseUtil", "", e2);
			}
		}
		return result;
	}
}
