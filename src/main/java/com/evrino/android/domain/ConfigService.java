/*
 * Loads and saves one ConfigEntity across two private preference files: login fields go in the
 * file named by LoginActivity.PREF, and audio, video and cache fields go in "setting". LoadConfig
 * returns a new entity with every field filled, using resource or constant defaults for missing
 * keys, and SaveConfig writes every field back. To change one setting, a caller therefore loads,
 * edits the fields and saves the whole entity.
 */
package com.evrino.android.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.evrino.android.ActiveMeeting7.LoginActivity;
import com.evrino.android.ActiveMeeting7.R;

/**
 * 读写配置：登录设置在 LoginActivity.PREF 中，音频与视频设置在 "setting" 中（AudioRecPlay 也从这里读取）。
 */
public class ConfigService {
	/**
	 * Name of the file for audio, video and cache settings; any other reader has to use the same
	 * name.
	 */
	private static final String PREF_SETTING = "setting";
	private static final String KEY_AEC = "isAECEnable";
	private static final String KEY_ECHOTIME = "echoTime";
	private static final String KEY_DELETECACHE = "isDeleteCache";
	private static final String KEY_FRAMERATE = "frameRate";
	private static final String KEY_PREVIEWSIZE = "previewSize";
	private static final String KEY_QUALITY = "quality";
	private static final String KEY_FLOW = "flow";

	public static ConfigEntity LoadConfig(Context context) {
		Resources res = context.getResources();
		SharedPreferences login = context.getSharedPreferences(LoginActivity.PREF, Context.MODE_PRIVATE);
		SharedPreferences setting = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
		ConfigEntity config = new ConfigEntity();
		// Missing login values default to an empty string, false or 0, except the server address
		// and note path, which come from string resources.
		config.serverIp = login.getString(LoginActivity.PREF_SERVERIP, res.getString(R.string.login_serverip_default));
		config.userName = login.getString(LoginActivity.PREF_USERNAME, "");
		config.passwordUser = login.getString(LoginActivity.PREF_PASSWORD, "");
		config.passwordRoom = login.getString(LoginActivity.PREF_CLASSPWD, "");
		config.roomID = login.getString(LoginActivity.PREF_ROOMID, "");
		config.isSavePassword = login.getBoolean(LoginActivity.PREF_CHECKSAVEPASSWORD, false);
		config.protocol = login.getInt(LoginActivity.PREF_PROTOCOL, 0);
		config.notePath = login.getString(LoginActivity.PREF_NOTEPATH, res.getString(R.string.note_path_default));
		config.isEvriNo = login.getBoolean(LoginActivity.PREF_CHECKENTERPRISE, false);
		config.enterpriseName = login.getString(LoginActivity.PREF_ENTERPRISE, "");
		config.isAnonymous = login.getBoolean(LoginActivity.PREF_CHECKANONYMOUS, false);
		config.applyType = login.getInt(LoginActivity.PREF_APPLETYPE, 0);

		// Though ConfigEntity groups it with the login fields, the delete-cache flag is stored in
		// the setting file.
		config.isDeleteCache = setting.getBoolean(KEY_DELETECACHE, false);
		// Echo cancellation defaults to on, with an echo time of 80.
		config.isAECEnable = setting.getBoolean(KEY_AEC, true);
		config.echoTime = setting.getInt(KEY_ECHOTIME, 80);
		//默认值与设置页的“默认”按键相同：各列表的第3项
		config.frameRate = setting.getInt(KEY_FRAMERATE, res.getIntArray(R.array.setting_video_fps_array)[2]);
		// These array lookups run on every load, so each array resource needs at least three
		// entries or loading throws.
		config.previewSize = setting.getString(KEY_PREVIEWSIZE, res.getStringArray(R.array.camara_setting_size_array)[2]);
		config.quality = setting.getInt(KEY_QUALITY, 2);
		config.flow = setting.getInt(KEY_FLOW, 0);
		return config;
	}

	public static void SaveConfig(Context context, ConfigEntity config) {
		// Every field is written, so a partly filled entity overwrites stored values; a null
		// string removes its key, and the next load returns that key's default.
		SharedPreferences.Editor login = context.getSharedPreferences(LoginActivity.PREF, Context.MODE_PRIVATE).edit();
		login.putString(LoginActivity.PREF_SERVERIP, config.serverIp);
		login.putString(LoginActivity.PREF_USERNAME, config.userName);
		login.putString(LoginActivity.PREF_PASSWORD, config.passwordUser);
		login.putString(LoginActivity.PREF_CLASSPWD, config.passwordRoom);
		login.putString(LoginActivity.PREF_ROOMID, config.roomID);
		login.putBoolean(LoginActivity.PREF_CHECKSAVEPASSWORD, config.isSavePassword);
		login.putInt(LoginActivity.PREF_PROTOCOL, config.protocol);
		login.putString(LoginActivity.PREF_NOTEPATH, config.notePath);
		login.putBoolean(LoginActivity.PREF_CHECKENTERPRISE, config.isEvriNo);
		login.putString(LoginActivity.PREF_ENTERPRISE, config.enterpriseName);
		login.putBoolean(LoginActivity.PREF_CHECKANONYMOUS, config.isAnonymous);
		login.putInt(LoginActivity.PREF_APPLETYPE, config.applyType);
		// commit writes synchronously, and the two files are committed one after the other, login
		// first.
		login.commit();

		SharedPreferences.Editor setting = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).edit();
		setting.putBoolean(KEY_DELETECACHE, config.isDeleteCache);
		setting.putBoolean(KEY_AEC, config.isAECEnable);
		setting.putInt(KEY_ECHOTIME, config.echoTime);
		setting.putInt(KEY_FRAMERATE, config.frameRate);
		setting.putString(KEY_PREVIEWSIZE, config.previewSize);
		setting.putInt(KEY_QUALITY, config.quality);
		setting.putInt(KEY_FLOW, config.flow);
		setting.commit();
	}
}
