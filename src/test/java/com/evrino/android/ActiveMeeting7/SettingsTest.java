/*
 * Builds SettingActivity alone through Robolectric, with no meeting and no server. The camera test
 * saves spinner choices with OK, reopens the screen to see them restored, and checks that Default
 * resets the spinners while Cancel keeps the saved values. The audio test swaps in a meeting
 * handler that records each message's CMD string. It checks that empty and oversized echo times
 * give toasts and no message, and that 120 with AEC off is saved. The About test relies on
 * RealTabHost so that a tab click really switches pages.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrino.android.domain.ConfigEntity;
import com.evrino.android.domain.ConfigService;

/** The settings screen alone: camera Default / OK / Cancel, audio Apply, About. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SettingsTest {
	@Test
	public void cameraOkSavesDefaultAndCancelDoNot() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((Spinner) s.findViewById(R.id.spin_camara_fps)).setSelection(4);
		((Spinner) s.findViewById(R.id.spin_camara_flow)).setSelection(3);
		s.findViewById(R.id.button_ok).performClick();
		assertTrue(s.isFinishing());
		ConfigEntity c = ConfigService.LoadConfig(s);
		// Position 4 of the fps spinner is saved as 25, and position 3 of the flow spinner as 384.
		assertEquals(25, c.frameRate);
		assertEquals(384, c.flow);

		// A second, fresh activity must show the saved positions when it starts.
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Spinner fps = (Spinner) s.findViewById(R.id.spin_camara_fps);
		Spinner flow = (Spinner) s.findViewById(R.id.spin_camara_flow);
		assertEquals(4, fps.getSelectedItemPosition());
		assertEquals(3, flow.getSelectedItemPosition());
		// Default moves both spinners to position 2 without saving.
		s.findViewById(R.id.button_defult).performClick();
		assertEquals(2, fps.getSelectedItemPosition());
		assertEquals(2, flow.getSelectedItemPosition());
		s.findViewById(R.id.button_cancel).performClick();
		assertTrue(s.isFinishing());
		// Cancel discards the defaults, so the earlier 25 stays saved.
		assertEquals(25, ConfigService.LoadConfig(s).frameRate);
	}

	@Test
	public void audioApplySavesAndTellsTheMeeting() {
		// A one-element array lets the anonymous handler pass the received command back to the
		// test.
		final String[] told = new String[1];
		// mHandler is static, so the settings screen's messages reach this recorder; an outer
		// instance is needed because MainHandler is an inner class.
		ActiveMeeting7Activity.mHandler = new ActiveMeeting7Activity().new MainHandler() {
			@Override
			public void handleMessage(Message msg) {
				told[0] = msg.getData().getString("CMD");
			}
		};
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		EditText echo = (EditText) s.findViewById(R.id.et_echotime);
		// 80 is the echo time this fresh settings screen shows.
		assertEquals("80", echo.getText().toString());
		echo.setText("");
		s.findViewById(R.id.btn_audio_apply).performClick();
		// Toasts and handler messages are posted, so the main looper is drained before any check.
		ShadowLooper.idleMainLooper();
		assertEquals("时间不可为空！", ShadowToast.getTextOfLatestToast());
		assertNull(told[0]);
		// 99999999999 exceeds the int range and brings a different toast than the empty field.
		echo.setText("99999999999");
		s.findViewById(R.id.btn_audio_apply).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("时间无效！", ShadowToast.getTextOfLatestToast());
		assertNull(told[0]);

		echo.setText("120");
		((CheckBox) s.findViewById(R.id.checkbox_AEC)).setChecked(false);
		// A valid time sends one message and saves both the time and the AEC box.
		s.findViewById(R.id.btn_audio_apply).performClick();
		ShadowLooper.idleMainLooper();
		// AudioParamsChanged is the CMD value the meeting receives after a valid apply.
		assertEquals("AudioParamsChanged", told[0]);
		ConfigEntity c = ConfigService.LoadConfig(s);
		assertEquals(120, c.echoTime);
		assertFalse(c.isAECEnable);
	}

	@Test
	public void aboutTabShowsVersionAndDate() {
		// visible() attaches the activity's window before the tab click.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
		TabHost tabs = (TabHost) s.findViewById(R.id.tabhost);
		// The tab at index 2 is About, whose page must replace the camera page.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_setting_about).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.layout_setting_camera).getVisibility());
		assertEquals("V1.0", ((TextView) s.findViewById(R.id.textview_verion)).getText().toString());
		// The update date must match the four-digit, two-digit, two-digit pattern separated by
		// dots.
		assertTrue(((TextView) s.findViewById(R.id.textview_updatetime)).getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2}"));
	}
}
