/*
 * Logs in through the login form with a local MeetingServer that already has a teacher joined.
 * Room 3 has a password, so its prompt appears straight away, and a wrong answer only gives a
 * toast. Going back and asking for room 0 swaps the input panel for a three-row meeting list.
 * Picking room 3's row prompts again, and the right password enters the meeting, which the
 * server's who output confirms. answer fills and confirms the prompt, and row reads one list row
 * as text.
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
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import server.MeetingServer;

/** A single room with a password asks for it at once; room id 0 gives the meeting list, where such a room asks too, then enters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LoginRoomListTest {
	@Test
	public void listThenPasswordRoom() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			// The teacher joins before the app logs in, and the row expectations below, such as a
			// count of one on row 0, are read after this join.
			server.command("join teacher");
			// ACTION_MAIN with no data opens the plain login screen, unlike the link tests.
			AppDriver app = new AppDriver(new Intent(Intent.ACTION_MAIN));
			assertTrue(app.runUntil(() -> app.front() instanceof LoginActivity, 20000));
			Activity login = app.front();
			AppDriver.set(login, R.id.editServerIP, "127.0.0.1");
			AppDriver.set(login, R.id.editServerPort, "1089");
			AppDriver.set(login, R.id.editLoginUserName, "alice");
			AppDriver.set(login, R.id.editLoginPassword, "alice");
			AppDriver.set(login, R.id.editRoomID, "3");
			login.findViewById(R.id.btnLogin).performClick();
			// Room 3 needs a password, so pressing Login raises the prompt before any list is
			// shown.
			assertTrue("the one room's password is asked at once", app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			// 0000 is not room 3's password, so only the toast follows and the login activity
			// stays in front.
			answer("0000");
			assertTrue(app.runUntil(() -> "房间密码错误！".equals(ShadowToast.getTextOfLatestToast()), 20000));

			// btn_return brings back the input panel so that the room id can be changed.
			login.findViewById(R.id.btn_return).performClick();
			// Room id 0 asks for the meeting list instead of a single room.
			AppDriver.set(login, R.id.editRoomID, "0");
			login.findViewById(R.id.btnLogin).performClick();
			ListView list = (ListView) login.findViewById(R.id.listMeeting);
			// The panel switch and the row count are polled together because the rows come from
			// the server asynchronously.
			assertTrue(app.runUntil(() -> login.findViewById(R.id.login_meeting).getVisibility() == View.VISIBLE
					&& list.getAdapter().getCount() == 3, 20000));
			assertEquals(View.GONE, login.findViewById(R.id.login_input).getVisibility());
			ListAdapter rows = list.getAdapter();
			assertEquals(3, rows.getCount());
			assertEquals("数学课 (1/4)主持人在线", row(rows, 0, list));
			assertEquals("教研会 (0/4)主持人不在线", row(rows, 2, list));

			// Position 2 is room 3, as the name and who checks below show; a null view is enough
			// for the item click.
			list.performItemClick(null, 2, 2);
			// 1234 is the password room 3 accepts, unlike 0000 above.
			answer("1234");
			// isLogined is static state, so it is checked together with the activity in front.
			assertTrue(app.runUntil(() -> ActiveMeeting7Activity.isLogined && app.front() instanceof ActiveMeeting7Activity, 20000));
			assertEquals("教研会", ((TextView) app.front().findViewById(R.id.meeting_name)).getText().toString());
			// (?s) lets .* cross the line breaks of the who output; alice's line must show type 2,
			// client and room 3.
			assertTrue(server.command("who").matches("(?s).*alice +type 2 +client +room 3 .*"));
		} finally {
			server.close();
		}
	}

	/**
	 * Answers the room password prompt. It confirms that the latest alert dialog is that prompt by
	 * its title, types the password into its EditText view and presses the positive button.
	 * Callers must wait for the dialog first.
	 */
	private static void answer(String password) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入会议室密码", shadowOf(ask).getTitle().toString());
		((EditText) shadowOf(ask).getView()).setText(password);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Builds a fresh view for the given position and joins its name and status texts with one
	 * space. The status part carries the user count, such as (0/4) on row 2.
	 */
	private static String row(ListAdapter rows, int position, ListView list) {
		View v = rows.getView(position, null, list);
		return ((TextView) v.findViewById(R.id.meeting_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.meeting_status)).getText();
	}
}
