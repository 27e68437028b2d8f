/*
 * Read-only access to a picture's stored column values, each returned as a string.
 */
package com.mirilio.guess.common.db.pic;

public interface IPicture {

	public String getCol_id();
	public String getCol_isPass();
	public String getCol_pictureAnswer();
	public String getCol_pictureDesc();
	public String getCol_picturePath();
	public String getCol_pictureType();
}
