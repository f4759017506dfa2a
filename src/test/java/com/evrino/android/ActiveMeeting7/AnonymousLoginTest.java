/*
 * Drives the login screen from a plain MAIN start against a meeting server running in this JVM.
 * The first login uses enterprise mode and fails with a network-error dialog; the second uses
 * anonymous mode with a room password and reaches the meeting screen. Each click on a mode
 * checkbox changes which field groups are visible, and the test checks those groups after every
 * click. The server is closed in finally, so its port is freed even when an assertion fails.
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import server.MeetingServer;

/**
 * Enterprise mode (its server cannot be reached here: network error) and anonymous mode switch the
 * fields; a guest with the room password enters that room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AnonymousLoginTest {
	@Test
	public void enterpriseFailsGuestEnters() throws Exception {
		// The server is started before the app, so the second login has something listening on the
		// default port.
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = new AppDriver(new Intent(Intent.ACTION_MAIN));
			// The launcher intent starts the main activity, which hands over to LoginActivity;
			// polling the driver gives that switch time to happen.
			assertTrue(app.runUntil(() -> app.front() instanceof LoginActivity, 20000));
			Activity login = app.front();
			login.findViewById(R.id.checkbox_evriNo).performClick();
			assertEquals(View.VISIBLE, login.findViewById(R.id.lay_enterprise).getVisibility());
			assertEquals(View.GONE, login.findViewById(R.id.lay_server).getVisibility());
			// Anonymous mode hides both the enterprise group and the user password, leaving only
			// the room password; the user-name label changes and the room field shows 1275.
			login.findViewById(R.id.checkbox_anonymous).performClick();
			assertEquals(View.GONE, login.findViewById(R.id.lay_enterprise).getVisibility());
			assertEquals(View.GONE, login.findViewById(R.id.lay_password_user).getVisibility());
			assertEquals(View.VISIBLE, login.findViewById(R.id.lay_password_meeting).getVisibility());
			assertEquals("昵称：", text(login, R.id.textUserName));
			assertEquals("1275", text(login, R.id.editRoomID));

			// An empty room id is rejected with a toast when login is clicked.
			AppDriver.set(login, R.id.editRoomID, "");
			login.findViewById(R.id.btnLogin).performClick();
			assertEquals("请输入会议室号", ShadowToast.getTextOfLatestToast());
			AppDriver.set(login, R.id.editRoomID, "1275");
			login.findViewById(R.id.btnLogin).performClick();
			// With a room id the enterprise login fails, and the error arrives as an alert dialog,
			// so the test polls until one exists.
			assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("网络连接失败，请检查网络和服务器地址", shadowOf(error).getMessage().toString());
			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			// Clicking the box again turns enterprise mode off and brings back the server address
			// field, which the anonymous login then fills in.
			login.findViewById(R.id.checkbox_evriNo).performClick();
			assertEquals(View.VISIBLE, login.findViewById(R.id.lay_server).getVisibility());
			AppDriver.set(login, R.id.editServerIP, "127.0.0.1");
			AppDriver.set(login, R.id.editLoginUserName, "guest1");
			AppDriver.set(login, R.id.editLoginPasswordMeeting, "1234");
			AppDriver.set(login, R.id.editRoomID, "3");
			login.findViewById(R.id.btnLogin).performClick();
			// The wait needs both the static logged-in flag and the meeting activity in front.
			assertTrue(app.runUntil(() -> ActiveMeeting7Activity.isLogined && app.front() instanceof ActiveMeeting7Activity, 20000));
			assertEquals("教研会", text(app.front(), R.id.meeting_name));
			// The server's who listing must show guest1 with type 2 in room 3; (?s) lets .* span
			// the listing's line breaks.
			assertTrue(server.command("who").matches("(?s).*guest1 +type 2 +client +room 3 .*"));
		} finally {
			server.close();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
