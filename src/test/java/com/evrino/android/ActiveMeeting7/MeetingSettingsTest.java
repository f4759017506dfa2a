/*
 * Runs the meeting server plus a JDK HttpServer on port 8089 that answers every path with the
 * matching file under stubs/update. From the meeting screen it opens the settings twice. In the
 * first round it picks the first camera size, presses OK and expects it saved once the same
 * meeting activity is back in front. In the second round it presses update twice: first while the
 * served version is rewritten to 1, then with the file as is. The second press brings an offer
 * whose confirm downloads the apk and sends an install intent out of the app. openSettings is the
 * shared route to the settings screen.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evrino.android.domain.ConfigService;
import com.sun.net.httpserver.HttpServer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;

import server.MeetingServer;

/** Settings from the meeting screen apply on return; the update check offers and downloads a newer version. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MeetingSettingsTest {
	@Test
	public void settingsApplyAndUpdateDownloads() throws Exception {
		MeetingServer server = AppDriver.startServer();
		// serves stubs/update as the update server; while older[0] the version is the app's own
		boolean[] older = { true };
		// A backlog of 0 lets the system choose the default.
		HttpServer http = HttpServer.create(new InetSocketAddress(8089), 0);
		http.createContext("/", ex -> {
			// The request path is appended to stubs/update, so /ActiveMeeting7.apk maps to the apk
			// compared at the end.
			byte[] body = Files.readAllBytes(Paths.get("stubs/update" + ex.getRequestURI().getPath()));
			// While older[0] is true, every <version>N</version> becomes version 1, so the check
			// finds nothing newer; the array lets the lambda see the later change to false.
			if (older[0])
				body = new String(body, StandardCharsets.UTF_8).replaceAll("<version>\\d+</version>", "<version>1</version>")
						.getBytes(StandardCharsets.UTF_8);
			// The length is taken after the rewrite, since replacing the number can change the
			// body size.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			// External storage is reported as mounted for the download step.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			AppDriver app = AppDriver.enter("alice", "alice", 1);
			ActiveMeeting7Activity m = (ActiveMeeting7Activity) app.front();
			SettingActivity s = openSettings(app, m);
			((Spinner) s.findViewById(R.id.spin_camara_size)).setSelection(0);
			// OK saves the chosen size and returns to the same meeting instance m.
			s.findViewById(R.id.button_ok).performClick();
			assertTrue(app.runUntil(() -> app.front() == m, 20000));
			// The saved previewSize must equal entry 0 of the size array, the one selected before
			// OK.
			assertEquals(m.getResources().getStringArray(R.array.camara_setting_size_array)[0], ConfigService.LoadConfig(m).previewSize);

			s = openSettings(app, m);
			s.findViewById(R.id.button_update).performClick();
			// With version 1 served, the app answers with a toast instead of an offer dialog.
			assertTrue(app.runUntil(() -> "当前为最新版本,无需升级".equals(ShadowToast.getTextOfLatestToast()), 20000));
			// From now on the served file keeps its own version number.
			older[0] = false;
			s.findViewById(R.id.button_update).performClick();
			assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("新版本 1.1：修正了若干问题", shadowOf(offer).getMessage().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// app.outside gathers intents the app sends outside itself; its first entry is read as
			// the install request.
			assertTrue(app.runUntil(() -> !app.outside.isEmpty(), 20000));
			Intent install = app.outside.get(0).intent;
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The intent's data path is the downloaded file, which must match the served apk byte
			// for byte.
			File apk = new File(install.getData().getPath());
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/update/ActiveMeeting7.apk")), Files.readAllBytes(apk.toPath()));
			// The progress dialog ends at the file length, so its progress counts bytes.
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals(apk.length(), progress.getProgress());
		} finally {
			// stop(0) shuts the HTTP server down without a delay, freeing port 8089.
			http.stop(0);
			server.close();
		}
	}

	/**
	 * Reaches the settings the way a user does: it opens the options panel, presses the setting
	 * button and waits until SettingActivity is in front.
	 */
	private static SettingActivity openSettings(AppDriver app, ActiveMeeting7Activity m) {
		m.findViewById(R.id.button_options).performClick();
		m.findViewById(R.id.button_setting).performClick();
		assertTrue(app.runUntil(() -> app.front() instanceof SettingActivity, 20000));
		return (SettingActivity) app.front();
	}
}
