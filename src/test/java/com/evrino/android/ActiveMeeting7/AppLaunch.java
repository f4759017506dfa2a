package com.evrino.android.ActiveMeeting7;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.net.Uri;

/**
 * The start: runs the app under Robolectric as the launcher does (a VIEW intent with -Dapp.uri when given),
 * lets it work for -Dapp.seconds (default 20), then writes the window in front to target/app.png.
 * Run with: mvn -q test -Dtest=AppLaunch [-Dapp.uri=activemeeting:...] [-Dapp.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {
	@Test
	public void launch() throws Exception {
		// An empty or absent property means a launcher start.
		String uri = System.getProperty("app.uri", "");
		Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		AppDriver app = new AppDriver(intent);
		// A missing or non-numeric value falls back to 20 seconds.
		app.run(Long.getLong("app.seconds", 20) * 1000);
		// The path is relative to the working directory of the test run.
		app.screenshot(new File("target/app.png"));
		System.out.println("front activity: " + app.front().getClass().getName());
	}
}
