/*
 * Downloads a file over HTTP on a background thread into Constant.CACHE_PATH + fileName. On the UI
 * thread it then either asks the DownloadActivity to offer unzipping that file or shows a failure
 * toast. The Boolean from doInBackground is the only state passed to onPostExecute.
 */
package com.mirilio.guess.common.download;

import android.os.AsyncTask;
import android.widget.Toast;

import com.mirilio.guess.common.utils.Constant;
import com.mirilio.guess.common.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载题库压缩包到Constant.CACHE_PATH + fileName, 成功后询问是否解压
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, Boolean> {

	private final String url;
	private final String fileName;
	private final DownloadActivity activity;

	public DownLoaderTask(String url, String fileName, DownloadActivity activity) {
		this.url = url;
		this.fileName = fileName;
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 counts as failure, so nothing is written to the cache.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Reuses the zip task's stream copy, which creates missing parent folders and closes
			// the response stream once it has written everything.
			ZipExtractorTask.copy(connection.getInputStream(),
					new File(Constant.CACHE_PATH + fileName));
			connection.disconnect();
			return true;
		} catch (IOException e) {
			LogUtil.e(null, "下载失败", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			activity.showUnzipDialog(fileName);
		} else {
			Toast.makeText(activity, "下载失败!", Toast.LENGTH_LONG).show();
		}
	}
}
