/*
 * Turns on delete-cache in the saved config, enters room 1, puts a file in the download folder and
 * starts video, then answers the back-key dialog with OK. runUntilExit catches the System.exit
 * status. After that the test checks that audio, the UDP server, the camera preview and the
 * notification are stopped, the folder is gone, and the server lists the user as offline.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.evrino.android.domain.ConfigEntity;
import com.evrino.android.domain.ConfigService;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;

import server.MeetingServer;

/**
 * Back asks to leave; OK logs out, stops everything, deletes the download folder and ends the app
 * with System.exit(0). A fork that exits makes surefire fail the build, so the test runs the exit through
 * AppDriver.runUntilExit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ExitTest {
	@Test
	public void okLogsOutCleansUpAndExits() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			// The setting is saved through ConfigService before enter, so the app starts with it
			// already on.
			ConfigEntity config = ConfigService.LoadConfig(RuntimeEnvironment.getApplication());
			config.isDeleteCache = true;
			ConfigService.SaveConfig(RuntimeEnvironment.getApplication(), config);
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			ActiveMeeting7Activity m = (ActiveMeeting7Activity) app.front();
			// A file in the download folder gives the exit a non-empty folder to remove.
			File download = new File(ActiveMeeting7Activity.mLocalFilePath, "received.txt");
			download.getParentFile().mkdirs();
			assertTrue(download.createNewFile());
			m.findViewById(R.id.button_options).performClick();
			// Turning video on starts the camera preview and audio playback, which the exit must
			// stop later; the wait covers both.
			m.findViewById(R.id.checkVideo).performClick();
			assertTrue(app.runUntil(() -> ActiveMeeting7Activity.vidEncWnd.mPreviewRunning
					&& ActiveMeeting7Activity.audio != null && ActiveMeeting7Activity.audio.isPlaying(), 20000));

			// Back on the meeting screen shows the exit_not dialog instead of leaving at once.
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(m.getString(R.string.exit_not), shadowOf(ask).getMessage().toString());
			// The OK click runs inside runUntilExit; 0 is the status passed to System.exit, and -1
			// would mean no exit within 20 s.
			assertEquals(0, app.runUntilExit(() -> ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick(), 20000));
			assertTrue(m.isFinishing());
			assertFalse(ActiveMeeting7Activity.audio.isPlaying());
			assertFalse(m.udpServer.mActive);
			new DatagramSocket(8000).close();	// the UDP port is free again
			assertFalse(ActiveMeeting7Activity.vidEncWnd.mPreviewRunning);
			assertEquals(0, shadowOf((NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE)).size());
			assertFalse(new File(ActiveMeeting7Activity.mLocalFilePath).exists());
			// The logout reaches the server on its own schedule, so the who listing is polled for
			// up to 20 s; the final assert prints the listing if the user never shows as offline.
			long end = System.currentTimeMillis() + 20000;
			while (!server.command("who").matches("(?s).*alice\\s+type\\s+\\d+\\s+offline.*") && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(server.command("who"), server.command("who").matches("(?s).*alice\\s+type\\s+\\d+\\s+offline.*"));
		} finally {
			server.close();
		}
	}
}
