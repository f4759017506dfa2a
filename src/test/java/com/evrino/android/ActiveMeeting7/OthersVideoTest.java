/*
 * Draws a plain 160×120 PNG and gives it to the server as bob's camera, then opens the user list
 * in the meeting. Tapping bob's row toggles the first video tile and vidRender1, which must take
 * the image's size. Once the server gives bob three channels, a tap opens a channel list instead,
 * and its first entry opens all channels in the free tiles. A final change to two channels checks
 * that channel 0 keeps its showing mark. bob finds bob's row by nick name and is polled, because
 * the rows arrive later.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import server.MeetingServer;

/** Tapping a user with a camera opens and closes the video in a tile; several cameras give the channel dialog, whose ticks outlive a new camera list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OthersVideoTest {
	@Test
	public void tapUserOpensVideoAndChannelDialog() throws Exception {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 160, 120);
		File camera = File.createTempFile("camera", ".png");
		ImageIO.write(img, "png", camera);
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			server.command("join bob");
			// With no count argument getCapCount reads 2; with 3 it reads 4 and with 2 it reads 3,
			// so it is the channel count plus one.
			server.command("camera bob " + camera);
			// The view with id 1004 is the tile checked together with vidRender1.
			View tile = app.find(1004);
			// vidRender1 is static and is read once after login for all the checks below.
			VideoRender render = ActiveMeeting7Activity.vidRender1;

			app.find(R.id.button_options).performClick();
			app.find(R.id.button_userlist).performClick();
			ListView list = app.find(R.id.userList);
			// bob(list) is evaluated again on each poll because bob's row index can change while
			// rows arrive.
			assertTrue(app.runUntil(() -> bob(list) >= 0 && ActiveMeeting7Activity.mUserList.mUserList.get(bob(list)).getCapCount() == 2
					&& (ActiveMeeting7Activity.mUserList.mUserList.get(bob(list)).status & UserStatus.ST_HAVE_CAMERA) != 0, 20000));
			shadowOf(list).performItemClick(bob(list));
			// Width and height must equal the 160×120 image, showing that a decoded frame reached
			// the renderer.
			assertTrue("video opens in the first tile", app.runUntil(() -> render.isOpen() && tile.getVisibility() == View.VISIBLE
					&& render.getWidth() == 160 && render.getHeight() == 120, 20000));
			// A second tap on the same row closes the video.
			shadowOf(list).performItemClick(bob(list));
			assertTrue("video closes", app.runUntil(() -> !render.isOpen() && tile.getVisibility() == View.GONE, 20000));

			// With three channels a tap no longer opens video directly but shows the channel list.
			server.command("camera bob " + camera + " 3");
			assertTrue(app.runUntil(() -> ActiveMeeting7Activity.mUserList.mUserList.get(bob(list)).getCapCount() == 4, 20000));
			shadowOf(list).performItemClick(bob(list));
			ListView channels = app.find(R.id.listview_videoselect);
			assertTrue(channels.isShown());
			// The list has one extra first entry for all channels, then one entry per channel,
			// four in all here.
			String[] names = { "全部视频", "视频1", "视频2", "视频3" };
			assertEquals(names.length, channels.getAdapter().getCount());
			for (int i = 0; i < names.length; i++)
				assertEquals(names[i], ((TextView) channels.getAdapter().getView(i, null, channels).findViewById(R.id.item_name)).getText());
			// Position 0 opens every channel, so the second renderer and the view with id 1005
			// must open too.
			shadowOf(channels).performItemClick(0);
			assertTrue("all channels open, in the free tiles", app.runUntil(() -> !channels.isShown() && render.isOpen()
					&& tile.getVisibility() == View.VISIBLE && ActiveMeeting7Activity.vidRender2.isOpen()
					&& app.find(1005).getVisibility() == View.VISIBLE, 20000));

			server.command("camera bob " + camera + " 2");
			assertTrue(app.runUntil(() -> ActiveMeeting7Activity.mUserList.mUserList.get(bob(list)).getCapCount() == 3, 20000));
			// findByChannel(0) must still report showing after the camera list is rebuilt with two
			// channels.
			assertTrue("a new camera list keeps the open channel's tick",
					ActiveMeeting7Activity.mUserList.mUserList.get(bob(list)).findByChannel(0).isShowing());
		} finally {
			server.close();
			camera.delete();
		}
	}

	/**
	 * Returns bob's row index by nickName, or -1 when there is no adapter yet or no such row.
	 */
	private static int bob(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if ("bob".equals(((UserList.UserInfo) list.getAdapter().getItem(i)).nickName))
				return i;
		}
		return -1;
	}
}
