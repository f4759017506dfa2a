/*
 * Uses native graphics mode so that decoded bitmaps hold real pixels. It writes a 64×48 PNG with a
 * red left half and a blue right half and has the server cast it as the screen. The test waits for
 * screenDecWnd to open with a 64-wide bitmap, checks one pixel on each side, and checks that the
 * screen view has replaced the whiteboard. After screen off, that swap is reversed and the window
 * is closed.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Color;
import android.view.View;

import server.MeetingServer;

/** The teacher's screen cast switches the whiteboard area to the screen view and shows its frames. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShareTest {
	@Test
	public void screenCastShowsFramesAndSwitchesBack() throws Exception {
		File png = File.createTempFile("screen", ".png");
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// Pixels with x below 32 are red and the rest are blue, so (10,10) must read red and
		// (50,10) blue.
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, x < 32 ? 0xff0000 : 0x0000ff);
		ImageIO.write(img, "png", png);
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			server.command("screen " + png.getPath());
			assertTrue("frame shown", app.runUntil(() -> {
				// The window being open, the bitmap and its width are polled together, since the
				// frame can arrive after the window opens.
				VidDecWindow w = ActiveMeeting7Activity.screenDecWnd;
				return w.isOpen() && w.VideoBit != null && w.VideoBit.getWidth() == 64
						&& w.VideoBit.getPixel(10, 10) == Color.RED;
			}, 20000));
			assertEquals(Color.BLUE, ActiveMeeting7Activity.screenDecWnd.VideoBit.getPixel(50, 10));
			assertEquals(View.VISIBLE, ActiveMeeting7Activity.screenDecWnd.svv.getVisibility());
			// While the screen is shown, the whiteboard view is gone.
			assertEquals(View.GONE, ActiveMeeting7Activity.surfaceEwb.getVisibility());

			server.command("screen off");
			assertTrue("whiteboard back", app.runUntil(() -> ActiveMeeting7Activity.surfaceEwb.getVisibility() == View.VISIBLE, 20000));
			assertEquals(View.GONE, ActiveMeeting7Activity.screenDecWnd.svv.getVisibility());
			// After screen off the window is closed again.
			assertTrue(!ActiveMeeting7Activity.screenDecWnd.isOpen());
		} finally {
			server.close();
		}
	}
}
