/*
 * Holds one picture's column values as protected strings that a subclass fills in, and exposes
 * them read-only through the IPicture getters. The context given to the constructor is stored for
 * subclasses and is not read by this class.
 */
package com.mirilio.guess.common.db.pic;

import android.content.Context;

public abstract class BasePicture implements IPicture {

	protected Context context;
	
	/**
	 * Each column field stays null until a subclass assigns it, and the getters return whatever is
	 * stored, null included.
	 */
	protected String col_id;
	protected String col_isPass;
	protected String col_pictureAnswer;
	protected String col_pictureDesc;
	protected String col_picturePath;
	protected String col_pictureType;
	
	@Override
	public String getCol_id() {
		return col_id;
	}

	@Override
	public String getCol_isPass() {
		return col_isPass;
	}

	@Override
	public String getCol_pictureAnswer() {
		return col_pictureAnswer;
	}

	@Override
	public String getCol_pictureDesc() {
		return col_pictureDesc;
	}

	@Override
	public String getCol_picturePath() {
		return col_picturePath;
	}

	@Override
	public String getCol_pictureType() {
		return col_pictureType;
	}
	
	public BasePicture(Context context) {
		this.context = context;
	}
}
