package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrino.android.ewb.Graph;
import com.evrino.android.ewb.SurfaceEwb;

import server.MeetingServer;

/** With drawing permission the edit button, pen, line, rectangle, ellipse, text, line width and colour draw and send. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardDrawTest {
	@Test
	public void toolsDrawOnTheBoardAndReachTheServer() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			SurfaceEwb ewb = ActiveMeeting7Activity.surfaceEwb;
			List<Graph> graphs = ewb.getmListGraph();
			assertFalse(ewb.getIsEdit());
			server.command("status alice 0x800 1");
			assertTrue("drawing allowed", app.runUntil(ewb::getIsEdit, 20000));
			int w = ewb.getWidth(), h = ewb.getHeight();
			// A tap at the top-right corner (w-5, 5) toggles edit mode.
			AppDriver.drag(ewb, w - 5, 5);
			assertFalse("edit button: off", ewb.getIsEdit());
			app.run(600);
			AppDriver.drag(ewb, w - 5, 5);
			assertTrue("edit button: on", ewb.getIsEdit());

			AppDriver.drag(ewb, 200, 200, 260, 220, 320, 240);	// pen is the first tool
			tool(ewb, 1);
			AppDriver.drag(ewb, 200, 400, 500, 400);
			Graph line = graphs.get(1);
			PointF a = line.points.get(0), b = line.points.get(1);
			Bitmap board = (Bitmap) AppDriver.field(ewb, "mBitmap");
			// The pixel halfway along the horizontal line must be opaque red, the colour the board
			// uses before the colour tool is used.
			assertEquals(0xffff0000, board.getPixel(Math.round((a.x + b.x) / 2), Math.round(a.y)));

			tool(ewb, 5);
			AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(empty).getView()).setText("");
			empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();	// no width: nothing changes
			tool(ewb, 5);
			AlertDialog width = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(width).getView()).setText("6");
			width.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			app.run(100);
			tool(ewb, 6);
			Dialog picker = ShadowDialog.getLatestDialog();
			ViewGroup content = (ViewGroup) picker.findViewById(android.R.id.content);
			// Swatches here are 69 px apart with their centres 37 px in, so the fifth is at x =
			// 4·69+37 = 313.
			AppDriver.drag(content.getChildAt(0), 4 * 69 + 37, 37);	// fifth swatch of the first row: blue
			assertFalse(picker.isShowing());
			tool(ewb, 2);
			AppDriver.drag(ewb, 600, 200, 800, 400);
			Graph rect = graphs.get(2);
			assertEquals(6, rect.getInfo().getLineWidth());
			assertEquals(0xff0000ff, rect.getInfo().getFrameColor());
			// The rectangle takes the width and colour set above: its left edge at mid-height must
			// be the blue chosen in the picker.
			assertEquals(0xff0000ff, board.getPixel(Math.round(rect.getRect().left), Math.round(rect.getRect().centerY())));

			tool(ewb, 3);
			AppDriver.drag(ewb, 200, 500, 400, 600);
			tool(ewb, 4);
			AppDriver.drag(ewb, 600, 500);
			Dialog input = ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.textInput)).setText("你好");
			input.findViewById(R.id.finish).performClick();
			// Five graphs in all: pen, line, rectangle, ellipse and text.
			assertEquals(5, graphs.size());
			// One type per unit in the server's log, five for the five shapes.
			assertTrue("units on the server", app.runUntil(() -> types().equals(List.of(2, 3, 4, 7, 8)), 20000));
		} finally {
			server.close();
		}
	}

	// the unit types of the room's whiteboard log, as a participant entering now gets them
	static List<Integer> types() {
		List<Integer> types = new ArrayList<>();
		for (byte[] u : AppDriver.boardUnits("bob", 1))
			types.add(ByteBuffer.wrap(u).order(ByteOrder.LITTLE_ENDIAN).getInt(12));
		return types;
	}

	// taps a row of the board's tool bar (pen, line, rectangle, ellipse, text, width, colour, delete, clear, select)
	static void tool(SurfaceEwb ewb, int row) {
		int w = ewb.getWidth(), h = ewb.getHeight();
		// h/15 is integer division; for example, h = 800 gives top = 53+2 = 55 and height = 737.
		float top = h / 15 + 2, height = h - 8 - top;
		// Rows are (int)(height/10) tall and tapped at their centres at x = w - w/30; with the
		// numbers above, rows are 73 px, so row 1 is at y = 55 + 1.5·73 = 164.5.
		AppDriver.drag(ewb, w - w / 30, top + (row + 0.5f) * (int) (height / 10));
	}
}
