/*
 * Enters room 1 as alice with the user list open, then changes room modes and status bits through
 * server commands and checks how the app reacts. bob's camera icon first shows; in admin mode the
 * icons follow the cast bit 0x8 instead. Turning free speaking off stops alice speaking and
 * disables the speak controls. Bit 0x800 and bit 0x100000 each allow drawing on the whiteboard,
 * and a kick brings a dialog whose confirm finishes the activity. status parses alice's hex status
 * from who, and video reads one row's camera icon.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import server.MeetingServer;

/** Room modes and the own status bits from the server change what the user may do; a kick ends the meeting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RoomStatusTest {
	@Test
	public void serverSetsModesAndBitsThenKicks() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			Activity a = app.front();
			app.click(R.id.button_options, R.id.button_userlist);
			ListView list = (ListView) a.findViewById(R.id.userList);
			server.command("join bob");
			// Bit 0x800000 on bob is what the camera-icon wait below expects to see.
			server.command("status bob 0x800000 1");
			// Row 0 is alice and row 1 is bob, as the later own-video check on row 0 also assumes.
			assertTrue("bob's camera shows", app.runUntil(() -> list.getChildCount() == 2 && video(list, 1) == View.VISIBLE, 20000));
			// admin mode: the video icons follow the video-cast bit
			server.command("mode admin 1");
			// bob's icon hides although his 0x800000 bit is still set, because in admin mode only
			// bit 0x8 counts.
			assertTrue(app.runUntil(() -> video(list, 1) == View.GONE, 20000));
			server.command("status alice 0x8 1");
			assertTrue("own video cast", app.runUntil(() -> video(list, 0) == View.VISIBLE, 20000));

			app.click(R.id.button_options, R.id.button_sound);
			// Bit 0x4 in alice's server status marks her as speaking after the sound button.
			assertTrue("speaking", app.runUntil(() -> (status(server) & 0x4) != 0, 20000));
			server.command("mode speakfree 0");
			assertTrue("speaking stops", app.runUntil(() -> (status(server) & 0x4) == 0, 20000));
			// The options panel is opened to read the enabled state of the controls and closed
			// again afterwards.
			app.click(R.id.button_options);
			assertFalse("Speak disabled", a.findViewById(R.id.button_sound).isEnabled());
			assertFalse(a.findViewById(R.id.checkSpeak).isEnabled());
			app.click(R.id.button_options);

			server.command("status alice 0x800 1");
			assertTrue("may draw", app.runUntil(() -> ActiveMeeting7Activity.surfaceEwb.getIsEdit(), 20000));
			server.command("status alice 0x800 0");
			assertTrue(app.runUntil(() -> !ActiveMeeting7Activity.surfaceEwb.getIsEdit(), 20000));
			// 0x100000 alone, with 0x800 cleared, must also allow drawing.
			server.command("status alice 0x100000 1");
			assertTrue("speaker may draw", app.runUntil(() -> ActiveMeeting7Activity.surfaceEwb.getIsEdit(), 20000));

			server.command("kick alice");
			assertTrue("kick dialog", app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您被请出会议，退出！", shadowOf(dlg).getMessage().toString());
			dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// isFinishing shows the activity is ending after the dialog's confirm.
			assertTrue("leaves", app.runUntil(() -> a.isFinishing(), 20000));
		} finally {
			server.close();
		}
	}

	/**
	 * Finds alice's line in who and parses the hex digits after status 0x; for example 0x0004
	 * gives 4, so bit 0x4 is set. It returns -1 when there is no match.
	 */
	private static int status(MeetingServer server) {
		Matcher m = Pattern.compile("alice .* status 0x(\\w+)").matcher(server.command("who"));
		return m.find() ? Integer.parseInt(m.group(1), 16) : -1;
	}

	/**
	 * getChildAt indexes the laid-out child views of the list; imageVideo is the camera icon in
	 * that row.
	 */
	private static int video(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.imageVideo).getVisibility();
	}
}
