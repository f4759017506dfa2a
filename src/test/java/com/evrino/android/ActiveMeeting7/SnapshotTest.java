/*
 * Runs the camera-snapshot flow twice on the meeting activity against a local MeetingServer: the
 * first photo goes to the whiteboard and the second is cancelled. MediaStand is registered as the
 * media-store provider before the activity enters, so media-store calls made during the capture
 * reach it. takePhoto answers the capture intent by writing a JPEG to the requested output path
 * and reporting RESULT_OK. The whiteboard's graph list comes from the activity's static
 * surfaceEwb, and the second round compares against the count the first round left.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.evrino.android.ewb.GBmp;
import com.evrino.android.ewb.Graph;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import server.MeetingServer;

/** A photo from the camera app shows full screen, goes to the whiteboard, or is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SnapshotTest {
	@Test
	public void photoShowsAndGoesToWhiteboard() throws Exception {
		MeetingServer server = AppDriver.startServer();
		try {
			// Registered under MediaStore.AUTHORITY, so the media-store calls made during the
			// capture are answered by MediaStand.
			Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			ActiveMeeting7Activity m = (ActiveMeeting7Activity) app.front();
			takePhoto(app, m);
			ImageView photo = (ImageView) m.findViewById(R.id.imageSnapshot);
			assertTrue(photo.isShown());
			// takePhoto writes a 320-pixel-wide image, so a width of 320 shows the bitmap was
			// decoded from that file at full size.
			assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
			m.findViewById(R.id.button_snapshot_ewb).performClick();
			// A null lookup means the snapshot view was taken out of the hierarchy, not only
			// hidden.
			assertNull(m.findViewById(R.id.imageSnapshot));
			List<Graph> graphs = ActiveMeeting7Activity.surfaceEwb.getmListGraph();
			// The newest entry of the board's list must be a GBmp, so the photo was appended as
			// the last graph.
			assertTrue(graphs.get(graphs.size() - 1) instanceof GBmp);

			takePhoto(app, m);
			m.findViewById(R.id.button_snapshot_cancel).performClick();
			assertNull(m.findViewById(R.id.imageSnapshot));
			assertEquals(graphs.size(), ActiveMeeting7Activity.surfaceEwb.getmListGraph().size());
		} finally {
			server.close();
		}
	}

	/** Plays the media store, which Android asks to scan a file:// EXTRA_OUTPUT (arg: its path): it keeps its file URI. */
	public static class MediaStand extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider started.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The other operations keep nothing: query, getType and insert give null, and delete
			// and update report zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Plays the camera app: writes a 320x240 photo where the app asked and answers RESULT_OK. */
	private static void takePhoto(AppDriver app, ActiveMeeting7Activity m) throws Exception {
		// The snapshot button is pressed after the options button, which opens the toolbar that
		// holds it.
		m.findViewById(R.id.button_options).performClick();
		m.findViewById(R.id.button_snapshot).performClick();
		assertTrue(app.runUntil(() -> !app.outside.isEmpty(), 20000));
		// The request is taken off the list, so a second call to takePhoto finds only its own
		// camera request.
		IntentForResult camera = app.outside.remove(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a black 320x240 JPEG at the file path from EXTRA_OUTPUT, the place the activity
		// asked the camera to store the photo.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		// The request code is passed back as it was so the activity can match the result, and the
		// data Intent is null because the photo is already in the file.
		shadowOf(m).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		app.run(100);
	}
}
