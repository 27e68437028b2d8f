/*
 * Storage paths fixed at class load from the external storage root: a data folder plus img and
 * cache folders, both ending in a slash.
 */
package com.mirilio.guess.common.utils;

import android.os.Environment;

public interface Constant {

	/** 内置存储卡目录 */
	String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 系统默认的保存base路径 */
	String BASE_DIR = "/dayidiom";
	/** 保存数据的目录 */
	String DATA_PATH = BASE_PATH + BASE_DIR;
	/** 保存图片的目录 */
	String IMG_PATH = DATA_PATH + "/img/";
	/** 缓存图片的目录 */
	String CACHE_PATH = DATA_PATH + "/cache/";
}
