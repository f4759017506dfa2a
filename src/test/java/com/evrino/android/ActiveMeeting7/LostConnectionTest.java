/*
 * Enters room 1 as alice, then closes the local server under the logged-in app and waits for the
 * login screen and a cleared isLogined flag.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.MeetingServer;

/** When the server goes away after login, the app goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LostConnectionTest {
	@Test
	public void lostConnectionGoesToLogin() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			server.close();
			assertTrue("login screen", app.runUntil(() -> app.front() instanceof LoginActivity, 20000));
			assertTrue(!ActiveMeeting7Activity.isLogined);
		} finally {
			// The server is closed again in finally to cover failures before the close above, so a
			// second close must do no harm.
			server.close();
		}
	}
}
