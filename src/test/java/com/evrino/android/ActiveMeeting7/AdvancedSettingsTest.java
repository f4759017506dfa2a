/*
 * Starts the app with a main intent and uses AppDriver to advance it: runUntil reports whether its
 * condition came true within the limit, and runUntilExit returns the exit status. After the first
 * run ends, a LoginActivity built fresh reads back what that run stored.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Advanced shows and hides protocol, application type and delete-cache; the choices and the saved
 * password are kept at login and restored next time; Cancel ends the app (its System.exit is caught here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AdvancedSettingsTest {
	@Test
	public void choicesKeptAndCancelEnds() {
		AppDriver app = new AppDriver(new Intent(Intent.ACTION_MAIN));
		Activity main = app.front();
		// The main activity moves on to LoginActivity by itself; the test fails if that takes
		// longer than the limit.
		assertTrue(app.runUntil(() -> app.front() instanceof LoginActivity, 20000));
		Activity login = app.front();
		Button advance = (Button) login.findViewById(R.id.btnAdvance);
		advance.performClick();
		// Opening Advanced shows the panel, hides the top-right area and the Login button, and
		// relabels the toggle button.
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_advance).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.right_top).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btnLogin).getVisibility());
		assertEquals("返回", advance.getText().toString());
		// Each control is clicked once here, and the final loop expects all of them checked in the
		// new activity.
		int[] choices = { R.id.radioUDP, R.id.type_education, R.id.checkbox_deletecache };
		for (int id : choices)
			login.findViewById(id).performClick();
		// A second click closes the panel and restores the normal login area.
		advance.performClick();
		assertEquals(View.GONE, login.findViewById(R.id.layout_advance).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.right_top).getVisibility());

		AppDriver.set(login, R.id.editLoginUserName, "alice");
		AppDriver.set(login, R.id.editLoginPassword, "secret");
		// Turning on save-password makes the login attempt store the password.
		login.findViewById(R.id.checkbox_savePwd).performClick();
		// The login attempt is what stores the choices, so it has to come before Cancel.
		login.findViewById(R.id.btnLogin).performClick();
		// no server here: the login ends in the network error dialog
		assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));

		// Cancel must end the app with status 0 and finish the activity that started it.
		assertEquals(0, app.runUntilExit(() -> login.findViewById(R.id.btnCancel).performClick(), 20000));
		assertTrue(main.isFinishing());

		// A new LoginActivity showing the stored values proves they outlived the first instance.
		Activity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("secret", ((EditText) next.findViewById(R.id.editLoginPassword)).getText().toString());
		assertTrue(((CompoundButton) next.findViewById(R.id.checkbox_savePwd)).isChecked());
		for (int id : choices)
			assertTrue(((CompoundButton) next.findViewById(id)).isChecked());
	}
}
