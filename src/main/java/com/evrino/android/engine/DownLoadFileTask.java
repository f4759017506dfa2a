/*
 * Streams an HTTP response into the file at filepath in 1024-byte chunks, sets the progress dialog
 * to the running byte total, and returns the file. It blocks until the download ends, so it
 * belongs off the UI thread.
 */
package com.evrino.android.engine;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到本地路径，同时更新进度框。
 */
public class DownLoadFileTask {

	public static File getFile(String path, String filepath, ProgressDialog pd) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		// getContentLength is -1 when the server sends no length, so the dialog maximum is only
		// meaningful for responses of known size.
		pd.setMax(conn.getContentLength());
		File file = new File(filepath);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
			fos.flush();
		} finally {
			// The streams and connection close even when a read or write fails, and the exception
			// still reaches the caller.
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
