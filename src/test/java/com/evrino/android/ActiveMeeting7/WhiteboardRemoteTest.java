/*
 * Checks what the whiteboard receives from the room through MeetingServer's console commands: a
 * line drawn before alice enters, a live line, a clear, and two generated document pages shared
 * and turned. As speaker with edit off, swipes turn pages, and the test checks each turn's unit in
 * the room's log through lastUnit. Page colours are compared with dominant, because JPEG
 * compression changes the exact pixel values.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evrino.android.ewb.Graph;
import com.evrino.android.ewb.SurfaceEwb;

import server.MeetingServer;

/** The board so far on entering, the teacher's lines, clear, document pages and page turns; the speaker swipes, on the blank board and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardRemoteTest {
	@Test
	public void teacherBoardAndDocumentPages() throws Exception {
		// The pages are solid green and solid blue 320x240 JPEGs named lesson_2_<page>.jpg, which
		// fits the server's <name>_<total>_<page>.jpg pattern for 2 pages.
		File doc = Files.createTempDirectory("doc").toFile();
		int[] colours = { 0x00c000, 0x0000c0 };
		for (int p = 1; p <= 2; p++) {
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 240; y++)
				for (int x = 0; x < 320; x++)
					img.setRGB(x, y, colours[p - 1]);
			ImageIO.write(img, "jpg", new File(doc, "lesson_2_" + p + ".jpg"));
		}
		MeetingServer server = AppDriver.startServer();
		try {
			// Drawn before alice enters, so the line reaches her in the EWB_RCVLAST list that
			// loginRoom sends.
			server.command("line 100 100 300 100");
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			SurfaceEwb ewb = ActiveMeeting7Activity.surfaceEwb;
			List<Graph> graphs = ewb.getmListGraph();
			assertTrue("board so far", app.runUntil(() -> graphs.size() == 1, 20000));
			app.run(200);
			// (200,100) is the middle of the line from (100,100) to (300,100), drawn in
			// MeetingServer's line colour 0xffff0000.
			assertEquals(0xffff0000, ((Bitmap) AppDriver.field(ewb, "mBitmap")).getPixel(200, 100));
			server.command("line 100 200 300 200");
			assertTrue("teacher's line", app.runUntil(() -> graphs.size() == 2, 20000));
			server.command("clear");
			assertTrue("cleared", app.runUntil(() -> graphs.size() == 0, 20000));

			server.command("status alice 0x100000 1");
			assertTrue("speaker", app.runUntil(ewb::getIsEdit, 20000));
			int w = ewb.getWidth();
			AppDriver.drag(ewb, w - 5, 5);	// edit button: off
			// With edit off, a 300-pixel swipe to the left turns to the next page; getCurPage
			// counts from 0.
			AppDriver.drag(ewb, 500, 300, 400, 300, 300, 300, 200, 300);	// swipe left on the blank board: next page
			assertEquals(1, ewb.getCurPage());
			assertTrue("page turn on the server, with no page file", app.runUntil(() -> {
				ByteBuffer last = lastUnit();
				// The log unit holds the page at offset 0 and GTP_PAGE_NUM at offset 20.
				return last.getInt(0) == 1 && last.getInt(20) == 0x000e && last.getInt(28) == 0;
			}, 20000));

			// doc stores the pages under ewb\<n>\, sends them to the room's clients and turns to
			// page 1.
			server.command("doc " + doc.getPath());
			assertTrue("first page", app.runUntil(() -> ewb.getBackBitmap() != null && ewb.getCurPage() == 0, 20000));
			assertEquals(2, ewb.getTotalPage());
			assertEquals(Color.GREEN, dominant(ewb.getBackBitmap()));
			server.command("page 2");
			assertTrue("second page", app.runUntil(() -> ewb.getCurPage() == 1, 20000));
			assertEquals(Color.BLUE, dominant(ewb.getBackBitmap()));

			AppDriver.drag(ewb, 200, 300, 300, 300, 400, 300, 500, 300);	// swipe right: previous page
			assertEquals(0, ewb.getCurPage());
			assertEquals(Color.GREEN, dominant(ewb.getBackBitmap()));
			assertTrue("page turn on the server", app.runUntil(() -> {
				ByteBuffer last = lastUnit();
				return last.getInt(0) == 0 && last.getInt(20) == 0x000e;	// page 1: GTP_PAGE_NUM after GTP_VerEx
			}, 20000));
		} finally {
			server.close();
		}
	}

	// the last unit of the room's whiteboard log
	private static ByteBuffer lastUnit() {
		List<byte[]> units = AppDriver.boardUnits("bob", 1);
		// The unit is the last element, so it assumes the log holds at least one unit.
		return ByteBuffer.wrap(units.get(units.size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
	}

	// the strongest colour channel of a page's middle pixel
	private static int dominant(Bitmap page) {
		int c = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		// For example, 0x0000c0 decodes near (0, 0, 192) and gives BLUE; when no channel is
		// strictly highest, the result falls to RED.
		return g > r && g > b ? Color.GREEN : b > r && b > g ? Color.BLUE : Color.RED;
	}
}
