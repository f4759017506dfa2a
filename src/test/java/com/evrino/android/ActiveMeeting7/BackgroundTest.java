/*
 * Enters room 1 through a login link, then calls the pause and resume hooks directly on the
 * meeting activity. It checks that an ongoing notification appears while the activity is paused
 * and is removed on resume. It then sends headset-plug broadcasts and checks that the speakerphone
 * goes off with a headset and back on without one.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import server.MeetingServer;

/** The ongoing notification while the meeting screen is away; headset plug switches the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class BackgroundTest {
	@Test
	public void notificationWhileAwayAndHeadsetSwitchesSpeaker() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			Activity m = app.front();
			ShadowNotificationManager notes = shadowOf((NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE));
			// Pause and resume go through Instrumentation rather than the driver, so the meeting
			// activity stays the front one in the driver's stack.
			Instrumentation android = ActivityThread.currentActivityThread().getInstrumentation();
			android.callActivityOnPause(m);
			// Exactly one notification must exist after pause, and its text must match the app's
			// notification_content string.
			assertEquals(1, notes.size());
			Notification n = notes.getNotification(0);
			assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
			assertEquals(m.getString(R.string.notification_content), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			android.callActivityOnResume(m);
			assertEquals(0, notes.size());

			AudioManager am = (AudioManager) m.getSystemService(Context.AUDIO_SERVICE);
			// The extra state 1 means plugged in and 0 unplugged; each run of 100 ms gives the
			// main looper time to deliver the broadcast before the speaker check.
			m.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
			app.run(100);
			assertFalse(am.isSpeakerphoneOn());
			m.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
			app.run(100);
			assertTrue(am.isSpeakerphoneOn());
		} finally {
			server.close();
		}
	}
}
