/*
 * Decodes server text bytes as UTF-8 when ActiveMeeting7Activity.mbServerUtf8 is set, otherwise as
 * Big5 for a device locale with country TW and as GBK for any other. It returns null without an
 * activity, and the encoding exception goes to the caller.
 */
package com.evrino.android.ActiveMeeting7;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class LocalHelper {
	static final String TAG = "LocalHelper";
	ActiveMeeting7Activity mContext = null;
	public LocalHelper(ActiveMeeting7Activity activity){
		mContext = activity;
	}
	public String getStringFromeServerString(byte[] lpData, int nOff,int nLen) throws UnsupportedEncodingException{
		if (mContext == null) {return null;}
		if (ActiveMeeting7Activity.mbServerUtf8){
        	return new String(lpData, nOff, nLen,"UTF-8");
		} else {
			if ("TW".equals(mContext.getResources().getConfiguration().locale.getCountry()))	{
				Log.d(TAG,mContext.getResources().getConfiguration().locale.getCountry());
				return new String(lpData, nOff, nLen,"Big5");
			}
			return new String(lpData, nOff, nLen,"GBK");
		}
	}
	
}
