/*
 * Enters room 1 and has the server console say a line as another participant, then checks that
 * line in the bottom bar and in the chat web view. The web view's HTML is read from its last
 * loadDataWithBaseURL call. The test then sends its own line, an empty line, and, after the
 * console changes the user's status, a line while banned. The server's chat counter shows that
 * only the first line reached it.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import server.MeetingServer;

/** Chat lines from others show in the bottom bar and the chat view; own lines are sent unless empty or banned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ChatTest {
	@Test
	public void receiveAndSend() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			Activity a = app.front();
			WebView web = (WebView) a.findViewById(R.id.web_chat);
			TextView bottom = (TextView) a.findViewById(R.id.tv_chat);
			server.command("say 大家好");
			// The wait is on the bottom bar becoming shown, the sign that the line has arrived.
			assertTrue("bottom bar line", app.runUntil(() -> bottom.isShown(), 20000));
			assertEquals("teacher说:大家好", bottom.getText().toString().trim());
			assertTrue(html(web).contains("teacher:</a>&nbsp;大家好"));

			// Clicking the bottom bar opens the chat view.
			app.click(R.id.tv_chat);
			assertTrue("chat view open", web.isShown());
			EditText input = (EditText) a.findViewById(R.id.edit_input);
			input.setText("你好");
			app.click(R.id.btn_send);
			assertTrue("own line shown", app.runUntil(() -> html(web).contains("alice:</a>&nbsp;你好"), 20000));
			// A sent line clears the input field.
			assertEquals("", input.getText().toString());
			assertTrue("server got it", app.runUntil(() -> chatLines(server) == 1, 20000));

			// The HTML is saved here so the two later sends can be checked to have added nothing.
			String before = html(web);
			// The input is empty at this point, so this send must do nothing.
			app.click(R.id.btn_send);
			// This status change makes UserStatus.bBanText true, and the test waits for that
			// before typing.
			server.command("status alice 0x400000 1");
			assertTrue(app.runUntil(() -> UserStatus.bBanText, 20000));
			input.setText("banned");
			app.click(R.id.btn_send);
			app.run(500);
			assertEquals("empty and banned lines send nothing", before, html(web));
			assertEquals(1, chatLines(server));
			// The banned send still clears the input.
			assertEquals("", input.getText().toString());
		} finally {
			server.close();
		}
	}

	/**
	 * Reads the user's chat count from the who listing; it returns -1 if the user is not listed,
	 * which never equals the counts the test expects.
	 */
	private static int chatLines(MeetingServer server) {
		Matcher m = Pattern.compile("alice .* chat (\\d+)").matcher(server.command("who"));
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/**
	 * Returns an empty string before any HTML is loaded, so the contains checks fail instead of
	 * throwing.
	 */
	private static String html(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
