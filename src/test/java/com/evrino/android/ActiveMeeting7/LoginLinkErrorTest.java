/*
 * Opens the app from a VIEW intent whose activemeeting: URI carries server address, port, user
 * name, password and room, with a local MeetingServer running. It checks the failure path of the
 * automatic login: an alert dialog with the expected message appears, and the login form still
 * holds the password exactly as the link gave it.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import server.MeetingServer;

/** A login link with a wrong password (right but for case), answered at once, still ends in the error dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LoginLinkErrorTest {
	@Test
	public void wrongPasswordLinkShowsError() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			// The link password differs from the valid one only in the case of its first letter.
			AppDriver app = new AppDriver(new Intent(Intent.ACTION_VIEW,
					Uri.parse("activemeeting:srvip=127.0.0.1&srvtcpport=1089&username=alice&password=Alice&roomid=1")));
			assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The capital A must survive into the field, so the link value is shown as given and
			// not lowercased.
			assertEquals("Alice", ((EditText) app.front().findViewById(R.id.editLoginPassword)).getText().toString());
		} finally {
			// The server is closed in finally so the next test can start its own server even after
			// a failed assertion.
			server.close();
		}
	}
}
