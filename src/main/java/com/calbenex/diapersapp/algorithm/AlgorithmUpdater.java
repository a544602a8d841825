/*
 * Downloads a replacement algorithm file on a background thread into a fixed path under the app's
 * files directory. getPath exposes that path so it can be passed on, for example to reload.
 * FileDownloader performs the transfer and reports through the listener given to download.
 */
package com.calbenex.diapersapp.algorithm;

import android.content.Context;

import com.calbenex.lib.util.FileDownloader;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.StringUtils;

import java.io.File;

/**
 * 算法下载
 */
public class AlgorithmUpdater {
	private String path;
	private File file;
	private FileDownloader.DownloadListener callback;

	public AlgorithmUpdater(Context context) {
		this.path = context.getFilesDir() + "/tmp.txt";
		this.file = new File(path);
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * The callback is stored before the checks. An empty url or a null callback starts no thread
	 * and reports nothing.
	 */
	public void download(String url, FileDownloader.DownloadListener callback) {
		this.callback = callback;
		if (StringUtils.isEmpty(url) || callback == null) {
			return;
		}
		new DownloadThread(url).start();
	}

	class DownloadThread extends Thread {
		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			if (file.exists()) {
				file.deleteOnExit();
			}
			try {
				LogUtils.error("AlgorithmUpdate", "Start download algorthm " + file.getPath());
				// Exceptions thrown here are logged and printed only; this code does not forward
				// them to the callback.
				FileDownloader.download(url, file, false, callback);
			} catch (Exception e) {
				LogUtils.error("AlgorithmUpdate", "Fail to download algorthm");
				e.printStackTrace();
			}
		}
	}
}
