/*
 * Registers two cameras with ShadowCamera, back at index 0 and front at 1, then drives the own
 * video from the meeting screen. checkVideo opens the camera onto the view with id 1003 and sets a
 * status the server shows as 0x0080. Tapping that view reveals the switch button. The server's bit
 * 0x8 starts and stops sending frames. A new preview size from the settings reaches the open
 * camera, and a second checkVideo closes it and clears the status.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.Spinner;

import server.MeetingServer;

/** The own camera opens on the encode view, switches, is cast to the server when asked and follows the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OwnCameraTest {
	@Test
	public void cameraPreviewCastAndSettings() throws Exception {
		// Two entries are needed so there is a second camera to switch to.
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(i, info);
		}
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			VidEncWindow enc = ActiveMeeting7Activity.vidEncWnd;
			SurfaceView encodeView = app.find(1003);

			app.find(R.id.button_options).performClick();
			app.find(R.id.checkVideo).performClick();
			assertTrue("preview and have-camera status", app.runUntil(() -> enc.mCamera != null
					&& AppDriver.who(server, "alice").matches(".* status 0x0080.*"), 20000));
			// The camera must draw its preview on this view's holder and not on any other surface.
			assertSame(encodeView.getHolder(), shadowOf(enc.mCamera).getPreviewDisplay());
			assertTrue(shadowOf(enc.mCamera).isPreviewing());

			// touching the preview shows the switch button
			long t = SystemClock.uptimeMillis();
			// A down and then an up 50 ms later at (10,10) make a tap on the preview.
			encodeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			encodeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			assertTrue(enc.btnChangeCamara.isShown());
			enc.btnChangeCamara.performClick();
			// After the switch the last opened camera is index 1, the front one.
			assertEquals(1, ShadowCamera.getLastOpenedCameraId());
			assertTrue(shadowOf(enc.mCamera).isPreviewing());

			// The server sets bit 0x8 on alice, after which her frames should reach it.
			server.command("status alice 0x8 1");
			assertTrue("frames reach the server", app.runUntil(() -> {
				// Each poll feeds one 4:2:0 YUV frame of 320×240, which is 320*240*3/2 = 115200
				// bytes, until who shows a nonzero video count.
				shadowOf(enc.mCamera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
				return AppDriver.who(server, "alice").matches(".* video [1-9].*");
			}, 20000));
			server.command("status alice 0x8 0");
			// bStartVideo is the static flag that follows the cleared bit.
			assertTrue(app.runUntil(() -> !UserStatus.bStartVideo, 20000));
			// A 1 s run lets frames already in flight arrive before the count is read.
			app.run(1000);
			String frames = AppDriver.who(server, "alice").replaceAll(".* video (\\d+).*", "$1");
			// One more frame after the stop must leave the server's count unchanged.
			shadowOf(enc.mCamera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
			app.run(500);
			assertEquals(frames, AppDriver.who(server, "alice").replaceAll(".* video (\\d+).*", "$1"));

			// settings: another preview size, applied to the running preview
			app.find(R.id.button_options).performClick();
			app.find(R.id.button_setting).performClick();
			assertTrue(app.runUntil(() -> app.front() instanceof SettingActivity, 20000));
			Spinner size = app.find(R.id.spin_camara_size);
			// The size at position 4 must be 640 pixels wide, as the wait below checks.
			size.setSelection(4);
			app.find(R.id.button_ok).performClick();
			assertTrue(app.runUntil(() -> app.front() instanceof ActiveMeeting7Activity && enc.mCamera != null
					&& enc.mCamera.getParameters().getPreviewSize().width == 640, 20000));
			// The preview is running again after the size change.
			assertTrue(shadowOf(enc.mCamera).isPreviewing());

			app.find(R.id.button_options).performClick();
			app.find(R.id.checkVideo).performClick();
			// A status of 0x0000 means the 0x0080 status set at the start is gone.
			assertTrue("preview closed, status cleared", app.runUntil(() -> enc.mCamera == null
					&& AppDriver.who(server, "alice").matches(".* status 0x0000.*"), 20000));
		} finally {
			server.close();
		}
	}
}
