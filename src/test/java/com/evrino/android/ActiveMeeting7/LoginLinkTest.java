/*
 * Starts the local meeting server, enters room 1 as alice through AppDriver.enter, and checks that
 * the meeting screen in front shows the room name the server reports.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.widget.TextView;

import server.MeetingServer;

/** A login link fills the fields and logs in by itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LoginLinkTest {
	@Test
	public void linkLogsInAndShowsRoomName() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			TextView name = (TextView) app.front().findViewById(R.id.meeting_name);
			// The same name is expected in the first row of the room list in LoginRoomListTest.
			assertEquals("数学课", name.getText().toString());
		} finally {
			server.close();
		}
	}
}
