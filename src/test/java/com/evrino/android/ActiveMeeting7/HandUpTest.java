/*
 * Enters room 1, opens the user list and waits for the single own row, then toggles hand up twice
 * through the options menu. Each toggle is checked on the server, where the status goes to
 * 0x00000023 and back to 0x00000003, values that differ only in the 0x20 bit. It is also checked
 * in the own row's hand icon.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.ListView;

import server.MeetingServer;

/** Hand up toggles the own hand status, sends it to the server and shows it in the own row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HandUpTest {
	@Test
	public void handUpAndDown() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			// The options button opens the menu that holds the user-list and hand-up buttons;
			// click runs the app for 50 ms after each press.
			app.click(R.id.button_options, R.id.button_userlist);
			ListView list = (ListView) app.front().findViewById(R.id.userList);
			// Only the own user is in the room, so the list has one row.
			assertTrue(app.runUntil(() -> list.getChildCount() == 1, 20000));
			app.click(R.id.button_options, R.id.button_handup);
			// [^\\n]* keeps the status match on alice's own line of the listing.
			assertTrue("server has the hand", app.runUntil(() -> server.command("who").matches("(?s).*alice [^\\n]*status 0x00000023.*"), 20000));
			assertTrue("own row shows it", app.runUntil(() -> list.getChildAt(0).findViewById(R.id.imageHand).getVisibility() == View.VISIBLE, 20000));
			app.click(R.id.button_options, R.id.button_handup);
			assertTrue("hand down", app.runUntil(() -> server.command("who").matches("(?s).*alice [^\\n]*status 0x00000003.*"), 20000));
			assertTrue(app.runUntil(() -> list.getChildAt(0).findViewById(R.id.imageHand).getVisibility() == View.GONE, 20000));
		} finally {
			server.close();
		}
	}
}
