/*
 * Mutable holder for one row of the level table, with one public string per column.
 */
package com.mirilio.guess.common.db.pic;

public class PictureEntry {
	
	public String col_id;
	public String col_isPass;
	public String col_pictureAnswer;
	public String col_pictureDesc;
	public String col_picturePassSort;
	public String col_picturePath;
	public String col_pictureType;
}
