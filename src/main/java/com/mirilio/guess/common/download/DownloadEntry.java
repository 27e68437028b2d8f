/*
 * Plain record for one download row; every field, downloadCount and needCoin included, is held as
 * a String.
 */
package com.mirilio.guess.common.download;

public class DownloadEntry {

	/**
	 * 服务器上的图片logo
	 */
	public String picUrl;
	/**
	 * 一级标题（标题）
	 */
	public String firstTitle;
	/**
	 * 需要开心豆
	 */
	public String needCoin;
	/**
	 * 一行数据的唯一标示
	 */
	public String objectId;

	/**
	 * 下载次数
	 */
	public String downloadCount;
	/**
	 * 下载地址
	 */
	public String zipUrl;

}
