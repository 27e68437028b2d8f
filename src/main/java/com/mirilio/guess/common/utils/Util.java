/*
 * Encodes a Bitmap as full-quality PNG bytes and recycles the bitmap afterwards when asked.
 */
package com.mirilio.guess.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 图片转为PNG字节, recycle为true时回收原图
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress because a recycled bitmap can no longer be encoded.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
