/*
 * Enters room 1 and uses the size of one video tile to compute tap points in the layout selector's
 * grid. It picks five combinations of cells, confirms each with a selector button, and checks the
 * layout state and which frame holds the whiteboard. It returns to normal by the normal button and
 * the back key in turn. It then double-taps the whiteboard into and out of full screen and
 * long-presses the own video tile to drop it onto the other tile's place.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import server.MeetingServer;

/** The layout selector, double tap to full screen, drag a tile onto another, and back to normal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LayoutTest {
	@Test
	public void selectorDoubleTapAndDragChangeTheLayout() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			ActiveMeeting7Activity m = (ActiveMeeting7Activity) app.front();
			int w = m.mParamSet.width_video, h = m.mParamSet.height_video;
			// The points are cell centres one tile in size, with right 100 px past the first
			// column. With w=320 and h=240 they are leftTop (160,120), center (160,360), bottom
			// (160,600) and right (420,120).
			int[] leftTop = { w / 2, h / 2 }, center = { w / 2, h * 3 / 2 }, bottom = { w / 2, h * 5 / 2 }, right = { w + 100, h / 2 };
			// Index i links the five arrays; for example, row 1 picks center and right, presses
			// button_disScreen, and expects LS_TWOSCREENS with the board in mLayoutTwo_right.
			int[][][] picks = { { right }, { center, right }, { leftTop, center, right }, { leftTop, center, bottom, right }, { center, right } };
			int[] buttons = { R.id.button_disScreen, R.id.button_disScreen, R.id.button_disScreen, R.id.button_disScreen, R.id.button_inScreen };
			FrameLayout[] board = { m.mLayoutFull, m.mLayoutTwo_right, m.mLayoutThree_right, m.mLayoutFour_right_bottom, m.mLayoutFull };
			int[] states = { m.LS_EWBFULL, m.LS_TWOSCREENS, m.LS_THREESCREENS, m.LS_FOURSCREENS, m.LS_SCREENINSCREEN };
			openSelector(m);
			// With no cell picked, the confirm button is disabled.
			assertFalse("nothing picked", m.findViewById(R.id.button_disScreen).isEnabled());
			m.findViewById(R.id.button_cancelScreen).performClick();
			for (int i = 0; i < picks.length; i++) {
				View select = openSelector(m);
				for (int[] pt : picks[i])
					tap(select, pt);
				m.findViewById(buttons[i]).performClick();
				app.run(100);
				assertEquals(states[i], m.mLayoutState);
				assertSame("layout " + i, board[i], boardFrame());
				// Even rounds return with the normal button and odd rounds with the back key, so
				// both ways back are checked.
				if (i % 2 == 0)
					m.findViewById(m.ID_BUTTON_NORMAL).performClick();
				else
					m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				app.run(100);
				assertSame(m.mLayoutRight, boardFrame());
			}

			// The first double tap moves the board to full screen, and the second returns it to
			// mLayoutRight.
			for (int i = 0; i < 2; i++) {
				View ewb = ActiveMeeting7Activity.surfaceEwb;
				tap(ewb, right);
				// There is a real-time pause of 100 ms between the two taps; the events themselves
				// carry time 0.
				Thread.sleep(100);
				tap(ewb, right);
				app.run(100);
				assertSame("double tap " + i, i == 0 ? m.mLayoutFull : m.mLayoutRight, boardFrame());
			}

			View own = m.findViewById(m.ID_ENCODE), other = m.findViewById(m.ID_DECODE);
			touch(own, MotionEvent.ACTION_DOWN, leftTop);
			// Holding down lifts the tile into mFrameTop, and the test waits for that before
			// releasing.
			assertTrue("long press lifts the tile", app.runUntil(() -> own.getParent() == m.mFrameTop, 20000));
			// Releasing over the center cell puts the own tile there and moves the other tile to
			// the top-left cell.
			touch(own, MotionEvent.ACTION_UP, center);
			assertSame(m.mLayoutLeft_center, own.getParent());
			assertSame(m.mLayoutLeft_top, other.getParent());
		} finally {
			server.close();
		}
	}

	private static View openSelector(ActiveMeeting7Activity m) {
		m.findViewById(R.id.button_options).performClick();
		m.findViewById(R.id.button_layout).performClick();
		return (View) m.findViewById(R.id.checkBox_leftTop).getParent();
	}

	/**
	 * The whiteboard surface sits in an inner view whose parent is the layout frame, and the
	 * asserts compare that outer frame.
	 */
	private static View boardFrame() {
		return (View) ((View) ActiveMeeting7Activity.surfaceEwb.getParent()).getParent();
	}

	private static void tap(View v, int[] pt) {
		touch(v, MotionEvent.ACTION_DOWN, pt);
		touch(v, MotionEvent.ACTION_UP, pt);
	}

	private static void touch(View v, int action, int[] pt) {
		// Down and up both use time 0, so a tap made from them has no duration.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pt[0], pt[1], 0));
	}
}
