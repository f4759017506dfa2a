/*
 * Turns the speakerphone on when the headset-plug broadcast reports state 0 (unplugged) and off
 * for state 1. A missing state extra or any other value leaves it unchanged.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver
{
	private static final String TAG = "HeadsetPlugReceiver";

	public HeadsetPlugReceiver()
	{
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (intent.hasExtra("state"))
		{
			int state = intent.getIntExtra("state", 0);
			if (0 == state)
			{
				am.setSpeakerphoneOn(true);
			}else if (1 == state) {
				am.setSpeakerphoneOn(false);
			}
		}
	}
}
