/*
 * Checks the meeting activity's toolbar against a local MeetingServer. The menu key and the
 * options button each toggle it, and each tool button is then pressed through tool, which asserts
 * that the toolbar closed. Whether button_exit can be found is the test for the toolbar being
 * open, so its views are added and removed, not hidden. The steps depend on their order: the
 * layout selector is cancelled and the exit dialog dismissed before the next tool is used.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.view.KeyEvent;

import server.MeetingServer;

/** The menu key and the options button show and hide the toolbar; each button does its job and closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ToolbarTest {
	@Test
	public void toolbarButtonsWorkAndCloseIt() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			Activity a = app.front();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertNotNull("menu key shows it", a.findViewById(R.id.button_exit));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertNull("menu key hides it", a.findViewById(R.id.button_exit));
			app.click(R.id.button_options);
			assertNotNull("options button shows it", a.findViewById(R.id.button_exit));
			app.click(R.id.button_options);
			assertNull("options button hides it", a.findViewById(R.id.button_exit));

			tool(app, R.id.button_userlist);
			assertTrue("user list shown", a.findViewById(R.id.userList).isShown());
			tool(app, R.id.button_sound);
			// In MeetingServer's who output, alice's status must read 0x00000007, which is ST_BASE
			// 0x3 with ST_VOICECAST 0x4 set. (?s) lets .* cross the lines of the multi-line
			// listing.
			assertTrue("speaking", app.runUntil(() -> server.command("who").matches("(?s).*alice [^\\n]*status 0x00000007.*"), 20000));
			tool(app, R.id.button_layout);
			assertNotNull("layout selector shown", a.findViewById(R.id.button_disScreen));
			// Cancelling the layout selector closes it, so the next options click reaches the
			// activity.
			app.click(R.id.button_cancelScreen);
			tool(app, R.id.button_exit);
			assertEquals(a.getString(R.string.exit_not), shadowMessage());
			// The alert is dismissed so later clicks are not blocked by an open dialog.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			tool(app, R.id.button_chat);
			assertTrue("chat shown", a.findViewById(R.id.web_chat).isShown());
			tool(app, R.id.button_notepad);
			assertTrue("notepad shown", a.findViewById(R.id.edit_notepad).isShown());
			// the settings screen is asked for (the test stops before the driver starts it)
			app.click(R.id.button_options);
			a.findViewById(R.id.button_setting).performClick();
			assertNull("toolbar closed", a.findViewById(R.id.button_exit));
			// peek leaves the started request in the queue; only the class of its target component
			// is compared.
			assertEquals(SettingActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		} finally {
			server.close();
		}
	}

	private static String shadowMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void tool(AppDriver app, int id) {
		// The options button opens the toolbar, then the given tool is clicked.
		app.click(R.id.button_options, id);
		assertNull("toolbar closed", app.front().findViewById(R.id.button_exit));
	}
}
