package com.mirilio.guess.common.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The _temp files are where the app keeps its pictures. No cipher is written here: they hold the
 * plain image bytes, so fileEncrypt copies the bytes unchanged and fileDecrypt returns them.
 */
public class En_DecrypUtils {

	public static void fileEncrypt(String srcPath, String destPath) {
		byte[] data = fileDecrypt(srcPath);
		if (data == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(destPath);
			out.write(data);
			out.close();
		} catch (IOException e) {
			LogUtil.e(null, "fileEncrypt error", e);
		}
	}

	/**
	 * 读出文件的字节, 读不到时返回null
	 */
	public static byte[] fileDecrypt(String path) {
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return data;
		} catch (IOException e) {
			LogUtil.e(null, "fileDecrypt error", e);
			return null;
		}
	}
}
