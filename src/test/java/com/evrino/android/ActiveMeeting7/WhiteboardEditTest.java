package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evrino.android.ewb.Graph;
import com.evrino.android.ewb.SurfaceEwb;

import server.MeetingServer;

/** JOBS 14: as speaker, select/move, delete (while the teacher draws) and clear page are sent; zoom buttons zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardEditTest {
	@Test
	public void moveDeleteClearAndZoom() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			SurfaceEwb ewb = ActiveMeeting7Activity.surfaceEwb;
			List<Graph> graphs = ewb.getmListGraph();
			server.command("status alice 0x100000 1");
			assertTrue("speaker draws", app.runUntil(ewb::getIsEdit, 20000));
			WhiteboardDrawTest.tool(ewb, 1);
			AppDriver.drag(ewb, 200, 200, 400, 300);
			AppDriver.drag(ewb, 600, 200, 800, 300);
			Graph a = graphs.get(0), b = graphs.get(1);

			WhiteboardDrawTest.tool(ewb, 9);
			AppDriver.drag(ewb, 150, 150, 450, 350);
			RectF before = a.getRect();
			AppDriver.drag(ewb, 300, 250, 300, 350, 300, 450);
			assertEquals(before.left, a.getRect().left, 0.5f);
			assertTrue("moved down", a.getRect().top > before.top + 50);
			Bitmap board = (Bitmap) AppDriver.field(ewb, "mBitmap");
			assertEquals(0xffff0000, board.getPixel(Math.round(a.getRect().centerX()), Math.round(a.getRect().centerY())));
			assertEquals(0xffffffff, board.getPixel(Math.round(before.centerX()), Math.round(before.centerY())));

			WhiteboardDrawTest.tool(ewb, 7);
			AppDriver.touch(ewb, MotionEvent.ACTION_DOWN, 550, 150);
			AppDriver.touch(ewb, MotionEvent.ACTION_MOVE, 650, 200);
			server.command("line 10 10 60 10");	// the teacher draws during the delete drag
			assertTrue("teacher's line", app.runUntil(() -> graphs.size() == 3, 20000));
			AppDriver.touch(ewb, MotionEvent.ACTION_MOVE, 850, 350);
			AppDriver.touch(ewb, MotionEvent.ACTION_UP, 850, 350);
			assertFalse(graphs.contains(b));

			WhiteboardDrawTest.tool(ewb, 8);
			assertEquals(0, graphs.size());
			assertTrue("units on the server", app.runUntil(() -> WhiteboardDrawTest.types().equals(List.of(3, 3, 3, 3, 9, 11)), 20000));

			int w = ewb.getWidth();
			AppDriver.drag(ewb, w - 5, 5);	// edit button: off
			float scale = (Float) AppDriver.field(ewb, "mScale");
			AppDriver.drag(ewb, w - w / 30 - 2 * w / 15, 5);
			assertEquals(scale / 0.8f, (Float) AppDriver.field(ewb, "mScale"), 0.01f);
			app.run(600);
			AppDriver.drag(ewb, w - w / 30 - w / 15, 5);
			assertEquals(scale, (Float) AppDriver.field(ewb, "mScale"), 0.01f);
		} finally {
			server.close();
		}
	}
}
