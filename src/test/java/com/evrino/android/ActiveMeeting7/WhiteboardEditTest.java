/*
 * Runs the whiteboard editing tools as the speaker against MeetingServer. Two lines are drawn, one
 * is selected and dragged, and the other is deleted while a teacher line arrives in the middle of
 * the drag. The page is then cleared. With edit off, the zoom buttons, scrolling and a two-finger
 * pinch are checked through the board's private mScale and mOffsetY fields. Tool rows and the
 * server log reader come from WhiteboardDrawTest, and fingers builds the two-pointer events for
 * the pinch.
 */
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrino.android.ewb.Graph;
import com.evrino.android.ewb.SurfaceEwb;

import server.MeetingServer;

/** As speaker, select/move, delete (while the teacher draws) and clear page are sent; zoom buttons and pinch zoom. */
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
			// The 0x100000 speaker bit alone must be enough to enable editing.
			server.command("status alice 0x100000 1");
			assertTrue("speaker draws", app.runUntil(ewb::getIsEdit, 20000));
			WhiteboardDrawTest.tool(ewb, 1);
			AppDriver.drag(ewb, 200, 200, 400, 300);
			AppDriver.drag(ewb, 600, 200, 800, 300);
			Graph a = graphs.get(0), b = graphs.get(1);

			WhiteboardDrawTest.tool(ewb, 9);
			// The selection box (150,150)-(450,350) holds line a, (200,200)-(400,300), but not
			// line b.
			AppDriver.drag(ewb, 150, 150, 450, 350);
			RectF before = a.getRect();
			// Dragging from inside a's box 200 px straight down moves it, so only its top should
			// change.
			AppDriver.drag(ewb, 300, 250, 300, 350, 300, 450);
			assertEquals(before.left, a.getRect().left, 0.5f);
			assertTrue("moved down", a.getRect().top > before.top + 50);
			Bitmap board = (Bitmap) AppDriver.field(ewb, "mBitmap");
			assertEquals(0xffff0000, board.getPixel(Math.round(a.getRect().centerX()), Math.round(a.getRect().centerY())));
			// a's old centre must be white again, so the line was moved, not copied.
			assertEquals(0xffffffff, board.getPixel(Math.round(before.centerX()), Math.round(before.centerY())));

			WhiteboardDrawTest.tool(ewb, 7);
			// The delete drag is sent as single touches, so the teacher's line can arrive between
			// two moves; the box (550,150)-(850,350) covers b.
			AppDriver.touch(ewb, MotionEvent.ACTION_DOWN, 550, 150);
			AppDriver.touch(ewb, MotionEvent.ACTION_MOVE, 650, 200);
			server.command("line 10 10 60 10");	// the teacher draws during the delete drag
			assertTrue("teacher's line", app.runUntil(() -> graphs.size() == 3, 20000));
			AppDriver.touch(ewb, MotionEvent.ACTION_MOVE, 850, 350);
			AppDriver.touch(ewb, MotionEvent.ACTION_UP, 850, 350);
			assertFalse(graphs.contains(b));

			WhiteboardDrawTest.tool(ewb, 8);
			// Clearing empties the list, the teacher's line included.
			assertEquals(0, graphs.size());
			// 3 is GTP_LINE and 11 is GTP_REFRESH in MeetingServer's numbering.
			assertTrue("units on the server", app.runUntil(() -> WhiteboardDrawTest.types().equals(List.of(3, 3, 3, 3, 9, 11)), 20000));

			int w = ewb.getWidth();
			AppDriver.drag(ewb, w - 5, 5);	// edit button: off
			float scale = (Float) AppDriver.field(ewb, "mScale");
			// Zoom-in button at x = w - w/30 - 2w/15; for w = 1280 that is 1280-42-170 = 1068, and
			// the scale grows by 1/0.8, that is 1.25 times.
			AppDriver.drag(ewb, w - w / 30 - 2 * w / 15, 5);
			assertEquals(scale / 0.8f, (Float) AppDriver.field(ewb, "mScale"), 0.01f);
			app.run(600);
			// The button one w/15 to the right brings the scale back.
			AppDriver.drag(ewb, w - w / 30 - w / 15, 5);
			assertEquals(scale, (Float) AppDriver.field(ewb, "mScale"), 0.01f);

			app.run(600);
			AppDriver.drag(ewb, w - w / 30 - 2 * w / 15, 5);
			app.run(600);
			// After zooming in again, an upward drag must scroll the view, leaving mOffsetY above
			// 0.
			AppDriver.drag(ewb, 300, 500, 300, 300, 300, 100);	// scrolled to the bottom
			assertTrue((Integer) AppDriver.field(ewb, "mOffsetY") > 0);
			app.run(600);
			float x = ewb.getWidth() / 2f, y = ewb.getHeight() / 2f;
			AppDriver.touch(ewb, MotionEvent.ACTION_DOWN, x - 200, y);
			// The second pointer goes down with the fingers 400 px apart, centred on (x, y), then
			// they close to 200 px before lifting.
			fingers(ewb, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 400);
			fingers(ewb, MotionEvent.ACTION_MOVE, x, y, 200);
			fingers(ewb, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 200);
			AppDriver.touch(ewb, MotionEvent.ACTION_UP, x - 100, y);
			// Closing the fingers must shrink the zoom without moving the view off the bottom.
			assertTrue("pinched", (Float) AppDriver.field(ewb, "mScale") < scale / 0.8f);
			assertTrue("still at the bottom", (Integer) AppDriver.field(ewb, "mOffsetY") > 0);
		} finally {
			server.close();
		}
	}

	// two fingers on a row, apart at the given distance around (x, y)
	private static void fingers(View view, int action, float x, float y, float apart) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 is left and pointer 1 right of x by apart/2; for example, apart 400 gives
			// x-200 and x+200.
			coords[i].x = x + (i == 0 ? -apart : apart) / 2;
			coords[i].y = y;
		}
		long t = SystemClock.uptimeMillis();
		// Two pointers with metaState, buttonState, deviceId, edgeFlags, source and flags 0, and x
		// and y precision 1.
		MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		// The event is recycled once dispatched, since it came from obtain.
		e.recycle();
	}
}
