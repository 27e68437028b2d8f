/*
 * Wraps a PictureEntry read from the database by copying its six shared columns into the inherited
 * fields. The entry itself is kept, so its pass-sort column, which has no inherited field, stays
 * reachable through getMessageEntry.
 */
package com.mirilio.guess.common.db.pic;

import android.content.Context;

public class Picture extends BasePicture {

	private PictureEntry pictureEntry;
	
	public Picture(Context context) {
		super(context);
	}
	
	public Picture(Context context, PictureEntry pictureEntry){
		super(context);				
		// With a null entry every column stays null, and getMessageEntry then returns null.
		if(pictureEntry != null){
			this.pictureEntry = pictureEntry;
			this.col_id = pictureEntry.col_id;
			this.col_isPass = pictureEntry.col_isPass;
			this.col_pictureAnswer = pictureEntry.col_pictureAnswer;
			this.col_pictureDesc = pictureEntry.col_pictureDesc;
			this.col_picturePath = pictureEntry.col_picturePath;
			this.col_pictureType = pictureEntry.col_pictureType;
		}
	}
	
	public PictureEntry getMessageEntry(){
		return pictureEntry;
	}
}
