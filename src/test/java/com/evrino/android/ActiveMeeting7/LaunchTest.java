/*
 * Saves a config with distinct values and every switch on, then starts the app as the launcher
 * does and checks that the login screen shows each value. No meeting server is started, because
 * the test stays on the login screen.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrino.android.domain.ConfigEntity;
import com.evrino.android.domain.ConfigService;

/** The launcher start opens the login screen with the saved settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LaunchTest {
	@Test
	public void loginScreenShowsSavedSettings() {
		ConfigEntity c = ConfigService.LoadConfig(RuntimeEnvironment.getApplication());
		c.serverIp = "192.168.1.9";
		c.userName = "bob";
		c.passwordRoom = "1234";
		c.isSavePassword = true;
		c.isAnonymous = true;
		c.isDeleteCache = true;
		c.protocol = 1;
		c.applyType = 1;
		// The config is saved before the driver exists, so the login screen loads these values
		// when it first opens.
		ConfigService.SaveConfig(RuntimeEnvironment.getApplication(), c);

		AppDriver app = new AppDriver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(app.runUntil(() -> app.front() instanceof LoginActivity, 20000));
		Activity login = app.front();
		assertEquals("192.168.1.9", text(login, R.id.editServerIP));
		// The port was not changed above, so the field shows 1089 as loaded.
		assertEquals("1089", text(login, R.id.editServerPort));
		assertEquals("bob", text(login, R.id.editLoginUserName));
		assertEquals("1234", text(login, R.id.editLoginPasswordMeeting));
		// Anonymous mode changes the user-name label and shows the room password instead of the
		// user password.
		assertEquals("昵称：", text(login, R.id.textUserName));
		assertEquals(View.VISIBLE, login.findViewById(R.id.lay_password_meeting).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.lay_password_user).getVisibility());
		// protocol 1 and applyType 1 appear as the UDP radio button and the education type being
		// checked.
		for (int id : new int[] { R.id.checkbox_savePwd, R.id.checkbox_anonymous, R.id.checkbox_deletecache,
				R.id.radioUDP, R.id.type_education })
			assertTrue(((CompoundButton) login.findViewById(id)).isChecked());
		// checkbox_evriNo stays unchecked even though anonymous is on.
		assertTrue(!((CompoundButton) login.findViewById(R.id.checkbox_evriNo)).isChecked());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
