/*
 * Logs in to room 1 from the login screen, first with a wrong password and then while the server
 * console has the user already joined, and reads each error dialog's message. After the console
 * removes the user, the same login enters the meeting named for room 1 with no room choice in
 * between.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import server.MeetingServer;

/** Wrong password and already online give their dialogs; then a single room enters at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LoginErrorTest {
	@Test
	public void errorDialogsThenOneRoomEnters() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = new AppDriver(new Intent(Intent.ACTION_MAIN));
			assertTrue(app.runUntil(() -> app.front() instanceof LoginActivity, 20000));
			Activity login = app.front();
			AppDriver.set(login, R.id.editLoginUserName, "alice");
			AppDriver.set(login, R.id.editRoomID, "1");

			AppDriver.set(login, R.id.editLoginPassword, "wrong");
			assertEquals("用户名或密码错误", loginAndGetError(app, login));

			// The console marks the user as joined, so the next login finds them online.
			server.command("join alice");
			AppDriver.set(login, R.id.editLoginPassword, "alice");
			assertEquals("该用户已经在线", loginAndGetError(app, login));

			server.command("leave alice");
			// The fields still hold the correct password and room, so a plain click retries the
			// login.
			login.findViewById(R.id.btnLogin).performClick();
			assertTrue(app.runUntil(() -> ActiveMeeting7Activity.isLogined && app.front() instanceof ActiveMeeting7Activity, 20000));
			assertEquals("数学课", ((TextView) app.front().findViewById(R.id.meeting_name)).getText().toString());
		} finally {
			server.close();
		}
	}

	/**
	 * Keeps the latest dialog from before the click, so a dialog left over from an earlier attempt
	 * is not taken as the new one. It closes the new dialog before returning its message.
	 */
	private static String loginAndGetError(AppDriver app, Activity login) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 20000));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(error).getMessage().toString();
	}
}
