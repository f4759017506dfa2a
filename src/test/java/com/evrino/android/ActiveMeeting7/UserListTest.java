/*
 * Checks the user list on the meeting activity while MeetingServer adds and removes users who have
 * no client. The test checks the online count text, the order of the rows, the name colours, the
 * type icons and the four status icons as each status bit is set. Rows are read by position with
 * getChildAt, so the test expects the teacher first, then alice, then bob.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import server.MeetingServer;

/** The user list shows who is present, with type and status icons, and follows joins, leaves and status changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class UserListTest {
	@Test
	public void listFollowsTheRoom() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			Activity a = app.front();
			app.click(R.id.button_options, R.id.button_userlist);
			ListView list = (ListView) a.findViewById(R.id.userList);
			TextView count = (TextView) a.findViewById(R.id.tvCount);
			// join puts a user with no client into the room that a client entered last, here
			// alice's, and only clients in that room are notified.
			server.command("join bob");
			server.command("join teacher");
			assertTrue("three present", app.runUntil(() -> list.getChildCount() == 3, 20000));
			assertEquals("在线人数：3", count.getText().toString());
			assertEquals("teacher", name(list, 0).getText().toString());
			assertEquals(R.drawable.user_type_teacher, shadowOf(list.getChildAt(0).findViewById(R.id.userIcon).getBackground()).getCreatedFromResId());
			assertEquals("alice", name(list, 1).getText().toString());
			// alice's own row is red, while bob's row is black.
			assertEquals(Color.RED, name(list, 1).getCurrentTextColor());
			assertEquals("bob", name(list, 2).getText().toString());
			assertEquals(Color.BLACK, name(list, 2).getCurrentTextColor());
			assertEquals(R.drawable.user_type_student, shadowOf(list.getChildAt(2).findViewById(R.id.userIcon).getBackground()).getCreatedFromResId());

			// Each pair holds a status mask and the view id of the icon that mask should show in
			// bob's row.
			int[][] bits = { { 0x20, R.id.imageHand }, { 0x4, R.id.imageAudio }, { 0x40, R.id.imageDesk }, { 0x800000, R.id.imageVideo } };
			for (int[] b : bits) {
				// The icon must start as GONE, so each bit is checked on its own: setting an
				// earlier bit must not show a later icon.
				assertEquals(View.GONE, list.getChildAt(2).findViewById(b[1]).getVisibility());
				// The server sets the bit through setStatus and sends CNTS_UserStatus to the
				// clients in bob's room.
				server.command("status bob " + b[0] + " 1");
				assertTrue("icon for " + b[0], app.runUntil(() -> list.getChildAt(2).findViewById(b[1]).getVisibility() == View.VISIBLE, 20000));
			}
			server.command("leave bob");
			// After leave bob, one row fewer must remain, and the count text must follow it.
			assertTrue("bob left", app.runUntil(() -> list.getChildCount() == 2, 20000));
			assertEquals("在线人数：2", count.getText().toString());
		} finally {
			server.close();
		}
	}

	private static TextView name(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.userName);
	}
}
