/*
 * Maps PictureEntry objects to and from rows of the level table for the inherited DataBaseUtil
 * helpers. The column-name constants drive both the cursor reads in create and the ContentValues
 * built for inserts and updates. Query helpers either hand back a raw cursor or build a list with
 * create, and in the list case they close the cursor themselves. Pass state is stored as the text
 * true or false rather than as a number, which is why the unpassed lookup matches on text.
 */
package com.mirilio.guess.common.db.pic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirilio.guess.common.db.DataBaseUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureManageDB extends DataBaseUtil<PictureEntry> {

	/**
	 * These names must match the level table's columns, because create looks each one up by name
	 * and getColumnIndex returns -1 for a name the cursor lacks.
	 */
	public static final class table {
		public static final String name = "level";
	
		public static final String col_id = "id";
		public static final String col_isPass = "isPass";
		public static final String col_pictureAnswer = "pictureAnswer";
		public static final String col_pictureDesc = "pictureDesc";
		public static final String col_picturePassSort = "picturePassSort";
		public static final String col_picturePath = "picturePath";
		public static final String col_pictureType = "pictureType";
	}
	
	public static final String PICTURE_STATE_UNPASS = "false";
	public static final String PICTURE_STATE_ISPASS = "true";
	
	public static final String PICTURE_TYPE = "1";
	
	public PictureManageDB(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return table.name;
	}

	@Override
	protected String[] getQueryKeyList() {
		// Columns the inherited queries fetch. Every column that create reads must appear here.
		return new String[] {
		  table.col_id
		, table.col_isPass 
		, table.col_pictureDesc
		, table.col_picturePassSort
		, table.col_picturePath
		, table.col_pictureType
		, table.col_pictureAnswer
		};
	}

	@Override
	public PictureEntry create(Cursor cursor) {
		PictureEntry entry = new PictureEntry();
		entry.col_id = cursor.getString(cursor.getColumnIndex(table.col_id));
		entry.col_isPass = cursor.getString(cursor.getColumnIndex(table.col_isPass));
		entry.col_pictureAnswer = cursor.getString(cursor.getColumnIndex(table.col_pictureAnswer));
		entry.col_pictureDesc = cursor.getString(cursor.getColumnIndex(table.col_pictureDesc));
		entry.col_picturePassSort = cursor.getString(cursor.getColumnIndex(table.col_picturePassSort));
		entry.col_picturePath = cursor.getString(cursor.getColumnIndex(table.col_picturePath));
		entry.col_pictureType = cursor.getString(cursor.getColumnIndex(table.col_pictureType));
		return entry;
	}

	@Override
	public ContentValues getInsertContentValues(PictureEntry value) {
		// id is put only when the entry has one, so replace of an existing row fails the insert
		// and updates that row; entries without an id get a new one.
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(value.col_id)) {
			values.put(table.col_id, value.col_id);
		}
		values.put(table.col_isPass, value.col_isPass);
		values.put(table.col_pictureDesc, value.col_pictureDesc);
		values.put(table.col_picturePassSort, value.col_picturePassSort);
		values.put(table.col_picturePath, value.col_picturePath);
		values.put(table.col_pictureType, value.col_pictureType);
		values.put(table.col_pictureAnswer, value.col_pictureAnswer);
		return values;
	}

	@Override
	public ContentValues getUpdateContentValues(PictureEntry value) {
		// id is left out, so an update never changes a row's key; getUpdateWhereClause picks the
		// row instead.
		ContentValues values = new ContentValues();
		values.put(table.col_isPass, value.col_isPass);
		values.put(table.col_pictureDesc, value.col_pictureDesc);
		values.put(table.col_picturePassSort, value.col_picturePassSort);
		values.put(table.col_picturePath, value.col_picturePath);
		values.put(table.col_pictureType, value.col_pictureType);
		values.put(table.col_pictureAnswer, value.col_pictureAnswer);
		return values;
	}

	@Override
	public String getUpdateWhereClause(PictureEntry value) {
		// For an entry whose col_id is 7 this builds id="7".
		String where = table.col_id + "=\"" + value.col_id + "\"";
		return where;
	}
	
	/**
	 * Orders rows by id, highest first.
	 */
	public Cursor findAll() {
		return findAll(table.col_id + " DESC ");
	}
	
	public Cursor findMessageBySelection(String key, String[] values){
		Cursor c = null;
		if(!TextUtils.isEmpty(key)){
		}
		return c;
	}
	
	//随机取出最多20条数据
	public List<PictureEntry> getRandomPicture(){
		// Returns null rather than an empty list when no cursor comes back or it has no rows.
		// Otherwise it returns up to 20 rows in random order. The cursor is closed on both paths
		// that receive one.
		List<PictureEntry> list = null;
		// The table name is written out here, so it must be kept in step with table.name.
		String sql = "SELECT * FROM level ORDER BY RANDOM() limit 20"; 		
	  	Cursor cursor = query(sql,null);
	  	if(cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList<PictureEntry>();
				while (cursor.moveToNext()) {
					PictureEntry pictureEntry = create(cursor);
					list.add(pictureEntry);
				}
				cursor.close();
				return list;
			} else {
				cursor.close();
				return list;
			}
		}else{
			return list;
		}			
	}
	
	/**
	 * Returns unpassed entries with the highest id first, or null when there are none.
	 */
	public List<PictureEntry> getAllUnpassPicture(){
		List<PictureEntry> list = null;
		// Matches rows whose isPass text contains false. A row holding true does not match, and
		// neither does a null isPass, because LIKE on NULL is never true.
		final String selection = PictureManageDB.table.col_isPass + " like '%" + PictureManageDB.PICTURE_STATE_UNPASS + "%'";		
		Cursor cursor = findBySelection(selection, null,PictureManageDB.table.col_id + " DESC ");
		if(cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList<PictureEntry>();
				while (cursor.moveToNext()) {
					PictureEntry pictureEntry = create(cursor);
					list.add(pictureEntry);
				}
				cursor.close();
				return list;
			} else {
				cursor.close();
				return list;
			}
		}else{
			return list;
		}	
	}
	
	/**
	 * A null entry returns false without touching the database. Otherwise the entry and its id go
	 * to the inherited update, and its result is returned.
	 */
	public boolean updatePictureState(PictureEntry pictureEntry) {
		if(pictureEntry != null){
			return update(pictureEntry, pictureEntry.col_id);
		}
		return false;
	}
}
