/*
 * Opens the notepad panel from the meeting's options and drives its buttons. Save on empty text
 * only shows a toast. Save with text asks for a path in a dialog, writes the text there and stores
 * the path in the config. Load fills the emptied editor from that file, and Close hides the panel.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrino.android.domain.ConfigService;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import server.MeetingServer;

/** The notepad saves to the path the user gives, loads it back and remembers the path. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class NotepadTest {
	@Test
	public void saveAsksForPathAndLoadReadsItBack() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			Activity a = app.front();
			a.findViewById(R.id.button_options).performClick();
			a.findViewById(R.id.button_notepad).performClick();
			EditText note = (EditText) a.findViewById(R.id.edit_notepad);
			assertTrue(note.isShown());

			a.findViewById(R.id.btn_save).performClick();
			// endsWith allows the toast to carry a prefix before the note_empty text.
			assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.note_empty)));

			note.setText("agenda: review");
			a.findViewById(R.id.btn_save).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			// The path lies in the app's files directory, so the write does not depend on external
			// storage.
			String path = new File(a.getFilesDir(), "note.txt").getPath();
			((EditText) shadowOf(ask).getView()).setText(path);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The app gets 100 ms to finish the save before the file and the stored path are read.
			app.run(100);
			assertEquals("agenda: review", new String(Files.readAllBytes(new File(path).toPath())));
			assertEquals(path, ConfigService.LoadConfig(a).notePath);

			note.setText("");
			// No dialog is answered here, so Load reads from the remembered path.
			a.findViewById(R.id.btn_load).performClick();
			assertEquals("agenda: review", note.getText().toString());

			a.findViewById(R.id.btn_close).performClick();
			// After Close the editor is no longer shown.
			assertFalse(note.isShown());
		} finally {
			server.close();
		}
	}
}
