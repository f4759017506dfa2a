/*
 * Fetches the update document with a GET and a 5-second connect timeout, then walks it with an XML
 * pull parser. The text of any version, description or apkurl element is copied into a new
 * UpdataInfo wherever it appears. Missing elements leave their defaults, and other tags are
 * skipped.
 */
package com.evrino.android.engine;

import android.content.Context;
import android.util.Xml;

import com.evrino.android.domain.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器取得更新信息：
 * <info><version>N</version><description>…</description><apkurl>…</apkurl></info>
 */
public class UpdataInfoService {
	private Context context;

	public UpdataInfoService(Context context) {
		this.context = context;
	}

	public UpdataInfo getUpdataInfo(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream is = conn.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			UpdataInfo info = new UpdataInfo();
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("version".equals(name)) {
						// A version that is not a number throws NumberFormatException out of the
						// method; version and apkurl are trimmed, while the description is kept as
						// sent.
						info.setVersionCode(Integer.parseInt(parser.nextText().trim()));
					} else if ("description".equals(name)) {
						info.setDescription(parser.nextText());
					} else if ("apkurl".equals(name)) {
						info.setApkUrl(parser.nextText().trim());
					}
				}
				type = parser.next();
			}
			return info;
		} finally {
			// The stream and connection close on every exit, including parse errors.
			is.close();
			conn.disconnect();
		}
	}
}
