/*
 * Writes a small UTF-8 file in a temporary folder, enters room 1 as alice, has a teacher join and
 * makes the server offer the file to alice twice. The first offer dialog must name the sender, the
 * file name and the byte size, and it must close on Refuse. The second dialog is a new one and is
 * accepted; the test then waits for the save toast and compares the saved bytes with the source.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.TextView;

import server.MeetingServer;

/** The teacher offers a file; Refuse closes the dialog, Receive downloads it into the app's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReceiveFileTest {
	@Test
	public void refuseThenReceive() throws Exception {
		File file = new File(Files.createTempDirectory("send").toFile(), "notes.txt");
		// The four Chinese characters take 3 bytes each in UTF-8, so the text has 12 + 1 + 5 = 18
		// bytes for 10 characters, and the size check counts bytes.
		byte[] data = "课堂笔记 notes".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), data);
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			// The sender the dialog names must be this user.
			server.command("join teacher");
			server.command("sendfile alice " + file.getPath());
			assertTrue("offer shown", app.runUntil(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing(), 20000));
			Dialog dlg = ShadowDialog.getLatestDialog();
			assertEquals("teacher", ((TextView) dlg.findViewById(R.id.sender)).getText().toString());
			assertEquals("notes.txt", ((TextView) dlg.findViewById(R.id.filename)).getText().toString());
			// The size text is the byte count followed by " bytes", here "18 bytes".
			assertEquals(data.length + " bytes", ((TextView) dlg.findViewById(R.id.filesize)).getText().toString());
			dlg.findViewById(R.id.button_refuse).performClick();
			assertFalse(dlg.isShowing());

			server.command("sendfile alice " + file.getPath());
			// Comparing with dlg keeps the old, dismissed dialog from passing as the new offer.
			assertTrue("offer shown again", app.runUntil(() -> ShadowDialog.getLatestDialog() != dlg
					&& ShadowDialog.getLatestDialog().isShowing(), 20000));
			ShadowDialog.getLatestDialog().findViewById(R.id.button_receive).performClick();
			// mLocalFilePath is joined to the name directly, so it must end with a separator.
			File saved = new File(ActiveMeeting7Activity.mLocalFilePath + "notes.txt");
			// The toast is the filesavepath string followed by the full saved path.
			String toast = app.front().getString(R.string.filesavepath) + saved.getPath();
			assertTrue("saved", app.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 20000));
			assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		} finally {
			server.close();
		}
	}
}
