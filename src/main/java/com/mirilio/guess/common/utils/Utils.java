/*
 * Static helpers for the game: device id, loading pictures from assets or storage, reading a
 * picture's bytes, scaling, network state, a double-click guard and a channel check that hides
 * paid and share entries. The only shared state is the last accepted click time used by
 * isFastDoubleClick.
 */
package com.mirilio.guess.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/** 隐藏付费和分享入口的渠道 */
	private static final String[] INVISIBLE_CHANNELS = { "google" };

	/**
	 * Uptime of the last click that was not rejected as a double click; it starts at 0.
	 */
	private static long lastClickTime;

	/**
	 * 设备标识
	 */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 读取assets中的图片, 读不到时返回null
	 */
	public static Bitmap getDrawableFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 读取存储卡中的图片, 读不到时返回null
	 */
	public static Bitmap getDrawableFromSD(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 图片的字节: 与猜图界面显示的图片一样, 含"images/"的路径读取存储中的
	 * Constant.CACHE_PATH + path + "_temp", 其余读取assets中的path + "_temp"
	 */
	public static byte[] getImageByte(Context context, String path) {
		// Example: the path images/p7/3 is read from Constant.CACHE_PATH + images/p7/3_temp, while
		// any path without images/ is read from assets with _temp appended.
		if (path.contains("images/")) {
			return En_DecrypUtils.fileDecrypt(Constant.CACHE_PATH + path + "_temp");
		}
		return GetHtmlText.ReadAssetsFile(context, path + "_temp");
	}

	/**
	 * 缩放图片到指定的宽高
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 两次点击间隔不到500毫秒时为连击
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		// Example: clicks at 1000 and 1300 ms give a gap of 300, which is a double click. The
		// rejected click does not move lastClickTime, so a third click at 1600 ms is measured from
		// 1000 and passes. A zero gap is not a double click.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 按渠道(清单中的UMENG_CHANNEL)判断是否隐藏付费和分享入口
	 */
	public static boolean shouldInvisible(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or channel gives null, which matches no listed channel,
			// so the entries stay visible.
			String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
			for (String invisible : INVISIBLE_CHANNELS) {
				if (invisible.equals(channel)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(null, "读取渠道失败");
		}
		return false;
	}
}
