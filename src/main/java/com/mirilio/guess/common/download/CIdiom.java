/*
 * Record type for the Bmob cloud backend, which maps its fields to columns of the same names. It
 * holds a title, a download count and a coin cost as strings, plus a picture file, an upload date
 * and a zip file. BmobObject supplies the object id and the save and query calls, and each field
 * here is a plain getter and setter pair.
 */
package com.mirilio.guess.common.download;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

public class CIdiom extends BmobObject {

	private String firstTitle;
	/**
	 * Stored as text, so a caller must parse it before doing any arithmetic on it.
	 */
	private String downloadCount;
	private String needCoinString;
	private BmobFile pic;
	private BmobDate uploadTime;
	private BmobFile zip;

	public BmobFile getZip() {
		return zip;
	}

	public void setZip(BmobFile zip) {
		this.zip = zip;
	}

	public String getFirstTitle() {
		return firstTitle;
	}

	public void setFirstTitle(String firstTitle) {
		this.firstTitle = firstTitle;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getNeedCoinString() {
		return needCoinString;
	}

	public void setNeedCoinString(String needCoinString) {
		this.needCoinString = needCoinString;
	}

	public BmobFile getPic() {
		return pic;
	}

	public void setPic(BmobFile pic) {
		this.pic = pic;
	}

	public BmobDate getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(BmobDate uploadTime) {
		this.uploadTime = uploadTime;
	}
}
