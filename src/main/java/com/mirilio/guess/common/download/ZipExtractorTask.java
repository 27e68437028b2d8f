/*
 * Extracts every entry of a zip file into an output folder on a background thread, then reports
 * success or failure to a ZipState callback on the UI thread. The static copy helper is also used
 * by the downloader to save its response body. Only an IOException makes the result false.
 */
package com.mirilio.guess.common.download;

import android.content.Context;
import android.os.AsyncTask;

import com.mirilio.guess.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip中的每一项到out目录下, 完成后通过ZipState报告是否成功
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Boolean> {

	public interface ZipState {
		void zipState(boolean success);
	}

	private final File input;
	private final File output;
	private final ZipState zipState;
	/**
	 * When false, files already on disk are kept and their entries are skipped.
	 */
	private final boolean replaceAll;

	public ZipExtractorTask(Context context, String in, String out, ZipState zipState,
			boolean replaceAll) {
		this.input = new File(in);
		this.output = new File(out);
		this.zipState = zipState;
		this.replaceAll = replaceAll;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			ZipFile zip = new ZipFile(input);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names resolve relative to output, so a nested name such as a/b.png lands
				// in a matching subfolder.
				File file = new File(output, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// 已存在的文件只在replaceAll时覆盖
				if (file.exists() && !replaceAll) {
					continue;
				}
				copy(zip.getInputStream(entry), file);
			}
			zip.close();
			return true;
		} catch (IOException e) {
			LogUtil.e(null, "解压失败", e);
			return false;
		}
	}

	/**
	 * 把流写入文件并关闭流, 目录不存在时创建
	 */
	static void copy(InputStream in, File file) throws IOException {
		// Creates the parent folder first, so an entry listed before its directory entry can still
		// be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		zipState.zipState(success);
	}
}
