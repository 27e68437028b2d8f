/*
 * Writes a Bitmap to a file path, creating missing folders, and uses PNG unless a format is given.
 * A null bitmap writes nothing.
 */
package com.mirilio.guess.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality)
			throws IOException {
		saveImageToSD(filePath, bitmap, quality, Bitmap.CompressFormat.PNG);
	}

	/**
	 * 保存图片到存储卡, 目录不存在时创建
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality,
			Bitmap.CompressFormat format) throws IOException {
		if (bitmap == null) {
			return;
		}
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Android's PNG encoder ignores the quality argument because the format is lossless.
		bitmap.compress(format, quality, out);
		out.flush();
		out.close();
	}
}
