package com.evrino.android.ActiveMeeting7;

/**
 * 白板文件（文档页 jpg）下载完成后，交给白板显示。
 */
public class WebFile {

	/**
	 * @param name	本地文件路径
	 * @param len	路径长度
	 */
	public void ParseFileDownloadFinish(byte[] name, int len) {
		// Only the first len bytes are used, decoded with the platform default charset.
		String filename = new String(name, 0, len);
		ActiveMeeting7Activity.surfaceEwb.ViewJpgFile(filename, true);
	}
}
