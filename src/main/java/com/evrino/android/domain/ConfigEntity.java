package com.evrino.android.domain;

/**
 * 配置数据实体：登录设置、记事本路径、音频与视频设置，由 ConfigService 读写。
 */
public class ConfigEntity {
	//登录
	public boolean isEvriNo;
	public boolean isAnonymous;
	public boolean isDeleteCache;
	public boolean isSavePassword;
	public int protocol;		//0 TCP, 1 UDP
	public int applyType;		//0 会议, 1 教育, 2 UC
	public String serverIp;
	public String userName;
	public String passwordUser;
	public String passwordRoom;
	public String enterpriseName;
	public String roomID;
	//记事本
	public String notePath;
	//音频
	public boolean isAECEnable;
	public int echoTime;
	//视频
	public int frameRate;
	/**
	 * VidEncWindow splits this at 'x' into width and height.
	 */
	public String previewSize;	//如 "320x240"
	public int quality;		//质量列表中的位置
	/**
	 * VidEncWindow multiplies this by 1000, e.g. 512 -> 512000 bps.
	 */
	public int flow;		//带宽 kbps, 0 为不限
}
