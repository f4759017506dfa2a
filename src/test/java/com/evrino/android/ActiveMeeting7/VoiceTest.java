/*
 * Runs the voice path against MeetingServer. A fake microphone source gives a steady level, and
 * the Speak toggle and the teacher's voice commands start and stop recording. A generated WAV tone
 * is played to the room, and the AEC settings from SettingActivity are watched through AecNoted,
 * which records its native call. The microphone source and the tone file are set up before the
 * server starts, and the file is deleted in finally. Each later check depends on the recording
 * state the earlier step left.
 */
package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import android.media.AudioRecord;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import server.MeetingServer;

/** Speak records the microphone to the server, the teacher starts/stops it, room voice plays, AEC reaches native. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class VoiceTest {
	/** The main activity, noting what reaches the native echo canceller. */
	public static class AecNoted extends ActiveMeeting7Activity {
		/**
		 * Holds the last arguments as "enable echo recorder", for example "1 16000 80". It is
		 * volatile because the test's polling reads a value that another thread may write.
		 */
		static volatile String aec;

		@Override
		public void nativeEnableAEC(int enableAEC, int nEchoDelay, int nRecorderDelay) {
			aec = enableAEC + " " + nEchoDelay + " " + nRecorderDelay;
			// The call is still passed on, so the activity gets its normal native setup while the
			// arguments are recorded.
			super.nativeEnableAEC(enableAEC, nEchoDelay, nRecorderDelay);
		}
	}

	@Test
	public void speakRecordsPlaysAndFollowsTheTeacher() throws Exception {
		// microphone: 10 ms blocks of a steady level
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Sleeping 10 ms per read keeps the fake microphone from delivering data
					// faster than a real device would.
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				// Each byte is 20, and the test later expects the recording volume bar to show
				// exactly 20.
				Arrays.fill(data, offset, offset + size, (byte) 20);
				// Reporting the whole requested size means every read is full.
				return size;
			}
		});
		// 1 s of a 440 Hz tone, 16 kHz mono 16-bit WAV
		ByteBuffer wav = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size is 36 plus the data size, then a 16-byte fmt chunk with PCM format 1, 1
		// channel, 16000 Hz, a byte rate of 32000 (16000 × 2), a block align of 2 and 16 bits per
		// sample.
		wav.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(32000);
		for (int i = 0; i < 16000; i++)
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
		File tone = File.createTempFile("tone", ".wav");
		try (FileOutputStream out = new FileOutputStream(tone)) {
			out.write(wav.array());
		}
		MeetingServer server = AppDriver.startServer();
		try {
			AppDriver app = AppDriver.enter(AecNoted.class, "alice", "alice", 1);
			ProgressBar recVolume = app.find(R.id.progressBar_volume_out);
			ProgressBar playVolume = app.find(R.id.progressBar_volume_in);
			// audio is a static field that is set after entry, so the test waits for it before
			// using the voice controls.
			assertTrue(app.runUntil(() -> ActiveMeeting7Activity.audio != null, 20000));

			app.find(R.id.button_options).performClick();
			CheckBox speak = app.find(R.id.checkSpeak);
			View sound = app.find(R.id.button_sound);
			sound.performClick();
			// MeetingServer's who line shows "voice <bytes received>", so a count starting with 1
			// to 9 means C_VOICE data arrived from alice.
			assertTrue("voice reaches the server", app.runUntil(() -> speak.isChecked()
					&& AppDriver.who(server, "alice").matches(".* voice [1-9].*") && recVolume.getProgress() == 20, 20000));
			// The setup call must have passed exactly 1, 16000 and 80.
			assertTrue("AEC set up", "1 16000 80".equals(AecNoted.aec));

			// The recorder is kept before Speak is turned off, so its state can still be read
			// after recording stops.
			AudioRecord microphone = ActiveMeeting7Activity.audio.mAudioRec.m_in_rec;
			app.find(R.id.button_options).performClick();
			speak.performClick();
			assertTrue("the check box stops it", app.runUntil(() -> !ActiveMeeting7Activity.audio.isRecording(), 20000));
			assertTrue("and releases the microphone", app.runUntil(() -> microphone.getState() == AudioRecord.STATE_UNINITIALIZED, 20000));
			app.find(R.id.button_options).performClick();
			speak.performClick();
			assertTrue("and starts it", app.runUntil(() -> ActiveMeeting7Activity.audio.isRecording(), 20000));

			// alice has a client, so the voice command sends CNTS_StopVoice (and, later,
			// CNTS_StartVoice) to her session instead of changing her status directly.
			server.command("voice alice 0");
			assertTrue("teacher stops it", app.runUntil(() -> !speak.isChecked() && !ActiveMeeting7Activity.audio.isRecording(), 20000));
			server.command("voice alice 1");
			assertTrue("teacher starts it", app.runUntil(() -> speak.isChecked() && ActiveMeeting7Activity.audio.isRecording(), 20000));

			// play removes the WAV header and sends the samples to the room as TUT_VOC datagrams
			// of 640 bytes (20 ms at 16 kHz, 16-bit) every 20 ms.
			server.command("play " + tone);
			assertTrue("room voice plays", app.runUntil(() -> playVolume.getProgress() > 0, 20000));

			app.find(R.id.button_options).performClick();
			app.find(R.id.button_setting).performClick();
			assertTrue(app.runUntil(() -> app.front() instanceof SettingActivity, 20000));
			CheckBox aec = app.find(R.id.checkbox_AEC);
			aec.setChecked(false);
			EditText echo = app.find(R.id.et_echotime);
			echo.setText("120");
			app.find(R.id.btn_audio_apply).performClick();
			// With AEC off and an echo time of 120, the expected call is "0 16000 120"; the middle
			// value stays 16000.
			assertTrue("AEC settings reach native", app.runUntil(() -> "0 16000 120".equals(AecNoted.aec), 20000));
			app.find(R.id.button_cancel).performClick();
			assertTrue(app.runUntil(() -> app.front() instanceof ActiveMeeting7Activity, 20000));

			// mode speakfree 0 sends CNTS_ClassStatus with TUT_SPEAKFREE_MODE and 0 to every
			// client in the room.
			server.command("mode speakfree 0");
			assertTrue("speak-free off disables Speak", app.runUntil(() -> !speak.isEnabled()
					&& !sound.isEnabled() && !ActiveMeeting7Activity.audio.isRecording(), 20000));
		} finally {
			server.close();
			tone.delete();
		}
	}
}
