/*
 * Captures microphone audio at 16 kHz mono 16-bit and plays far-end voice through a voice-call
 * AudioTrack, posting level readings to the activity's handler. The outer object is itself the
 * playback thread: its run drains the shared mArrVocData queue under xlock and feeds the track in
 * chunks of m_out_buf_size bytes. The inner Saudioclient thread reads 320-byte frames and hands
 * them to the activity's native capture call. Construction starts the track, and startVoice then
 * starts capture and applies the stored AEC settings. end stops capture and releases the track.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class AudioRecPlay extends Thread {
	/**
	 * One queued far-end packet: nLen is the count of valid bytes in arrData, and the playback
	 * loop compares it with m_out_buf_size to choose a direct or a batched write.
	 */
	class vocData{
		int nLen;
		byte[] arrData;
	};
	private static final String TAG = "AudioRecPlay";
	ActiveMeeting7Activity mContext;
	Saudioclient mAudioRec = null;
	/**
	 * FIFO shared by the capture and playback threads; every access in this class happens inside
	 * synchronized(xlock).
	 */
	ArrayList<vocData> mArrVocData = new ArrayList<vocData>();
	public class Saudioclient extends Thread{
		protected volatile boolean m_keep_running;
		protected AudioRecord      m_in_rec;
		protected byte[]              m_in_bytes;
		protected int                     m_in_buf_size;
		/**
		 * 320 bytes is 160 16-bit samples, which is 10 ms at 16 kHz.
		 */
		byte [] play_bytes = new byte[320];
		byte [] out_bytes = new byte[320];
		
  	byte [] bufferNear8k = new byte[160];
  	byte [] bufferFar8k = new byte[160];
  	byte [] bufferOut8k = new byte[160];
  	
  	public void run (){
  		try {
  			if (null != m_in_rec && (m_in_rec.getState() == AudioRecord.STATE_INITIALIZED)) {
  				m_in_rec.startRecording();
  				while(m_keep_running) {
  					// Reads 320 bytes per pass whatever the size of m_in_bytes, so each native
  					// call carries one 10 ms frame; read may be smaller or negative and is passed
  					// on unchanged.
  					int read = m_in_rec.read(m_in_bytes, 0, 320);
  					// On this path the loop also takes one far-end packet into play_bytes under
  					// xlock, then reports out_bytes instead of the raw microphone buffer.
  					if (m_bSQEInitOK){
  						synchronized (xlock) {
  							// Drops the oldest packets so that at most 25 remain.
  							while (mArrVocData.size() > 25)	{
  								mArrVocData.remove(0);
  							}
  							if (mArrVocData.size() <= 2 )	{//缓存数据少于3包时不播放本地声音
  								for (int x=0; x < 320; ++x){
  									play_bytes[x] = 0;
  								}
  							}else	{
  								vocData vocBuffer = mArrVocData.remove(0);
  								// Copies exactly 320 bytes, so a queued arrData must hold at least
  								// that many.
  								System.arraycopy(vocBuffer.arrData, 0, play_bytes, 0, 320);
  							}
  						}
  						mContext.nativeRawVoiceCaptured(out_bytes, read);
  						CalcVolumeAndNotify(out_bytes,read,0,false);
  					} else {
  						mContext.nativeRawVoiceCaptured(m_in_bytes,read);
  						CalcVolumeAndNotify(m_in_bytes,read,0,false);
  					}
  				} //while
  				m_in_rec.stop();
  			} //if mic
  			// Release runs whenever a recorder object exists, even if it never reached
  			// STATE_INITIALIZED.
  			if (null != m_in_rec)
  				m_in_rec.release();
  			m_in_rec = null;
  			m_in_bytes = null;
  		} catch(Exception e) { e.printStackTrace(); }
  	}
  	
  	public void init()      {
  		m_in_buf_size = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
  		
  		// Keeps the platform minimum when it is above 2400 bytes and otherwise uses 2400.
  		// m_keep_running is set only when the AudioRecord constructor does not throw, so a failed
  		// create leaves run with nothing to do.
  		if (m_in_buf_size > 2400) {
  			try	{
  				m_in_rec = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE_IN_HZ,
  						AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size);
  				
  				m_in_bytes = new byte[m_in_buf_size];
  				m_keep_running = true;}
  			catch (IllegalArgumentException e) { e.printStackTrace(); }
  		} else {
  			m_in_buf_size = 2400;
  			try {
  				m_in_rec  = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE_IN_HZ,
  						AudioFormat.CHANNEL_CONFIGURATION_MONO,
  						AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size);
  				
  				m_in_bytes = new byte[m_in_buf_size];
  				m_keep_running = true;}
  			catch (IllegalArgumentException e) { e.printStackTrace(); }
  		}
			     // Latency is bytes over 2 bytes per sample times the rate: 2400 bytes gives
			     // 2400000/32000 = 75 ms.
			     Log.d("ActiveMeeting7", "AudioRecord---getMinBufferSize= " +m_in_buf_size+", Latency="+(m_in_buf_size*1000)/(SAMPLE_RATE_IN_HZ*2));
      }
  	public void free(){
  		// Only clears the flag and sleeps one second; there is no join, so run may still be in its
  		// last read, stop or release when free returns.
  		m_keep_running = false;
  		try {
  			Thread.sleep(1000);
  		} catch(Exception ex) {}
    }
	}
	/**
	 * Static, so each AudioRecPlay constructor replaces the track that every instance uses.
	 */
	static AudioTrack m_out_trk = null;
	boolean    m_bPlaying = false;
	boolean    m_bRecording = false;
	boolean    m_bSQEInitOK = false;
	static int m_out_buf_size;
	/**
	 * Guards mArrVocData and is also the monitor the playback loop waits on.
	 */
	public static final Object xlock = new Object();
	
	private static int SAMPLE_RATE_OUT_HZ = 16000;
	private static int SAMPLE_RATE_IN_HZ = 16000;
	private boolean isEACEnable = false;
	private static int echoTime = 80;
	private static int echoTimeChange = 0;
	/**
	 * Averages the positive bytes among the first nLen/2 bytes of lpData (nBPS 8 gives 0), then
	 * doubles and scales by 10/13, with integer division at each step. Play levels are posted as
	 * is; recorder levels are posted as their distance from 50. Example: positives 10 and 20 give
	 * 30/2*2 = 30, then 300/13 = 23, so play posts 23 and record posts |23−50| = 27.
	 */
	int CalcVolumeAndNotify(byte[] lpData,int nLen,int nBPS,boolean isPlay) {
		int n = 0;
		if (nBPS != 8) {
			int nSize = nLen >> 1;
			int nCount = 0;
			int sum = 0;
			for (int i=0; i<nSize; ++i){
				if (lpData[i] > 0)	{
					sum += lpData[i];
					++nCount;
				}
			}

			if (nCount > 0)	{
				n = sum / nCount * 2;
			} else {
				n = 0;
			}
		}
		if(isPlay){
			n=(n*10)/13;
			n=Math.abs(n);

			Message tMsg = new Message();
			Bundle  tBundle = new Bundle();
			tBundle.putString("CMD"   , "PlayVolumeData");
			tBundle.putInt   ("VOLUME", n);
			tMsg.setData     (tBundle);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
		}else {
			n=(n*10)/13;
			n = Math.abs(n-50);
			Message tMsg = new Message();
			Bundle  tBundle = new Bundle();
			tBundle.putString("CMD"   , "RecorderVolumeData");
			tBundle.putInt   ("VOLUME", n);
			tMsg.setData     (tBundle);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
		}
		return n;
	}



	public AudioRecPlay(Context context)	{
		mContext = (ActiveMeeting7Activity) context;
		AudioManager am = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
		m_out_buf_size = AudioTrack.getMinBufferSize(SAMPLE_RATE_OUT_HZ,
			AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
		// Uses at least 3200 bytes, which is 100 ms of 16-bit mono at 16 kHz.
		if ( m_out_buf_size <= 3200)	m_out_buf_size = 3200;
		m_out_trk = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE_OUT_HZ,
		AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,AudioTrack.MODE_STREAM);
		Log.d("ActiveMeeting7", "AudioTrack----getMinBufferSize= "+ m_out_buf_size+", Latency="+(m_out_buf_size*1000)/(SAMPLE_RATE_OUT_HZ*2));
		// m_bPlaying becomes true only for an initialized track, and it gates both run and
		// playBuffer.
		if (m_out_trk.getState() == AudioTrack.STATE_INITIALIZED) {
			m_bPlaying = true;
			m_out_trk.play();
		}
	}

	public void setParams() {
		SharedPreferences share = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// When the stored flag equals the current field, AEC is first set to the opposite value
		// and then to the stored one, so native code gets two calls.
		if (isEACEnable == share.getBoolean("isAECEnable",true)){
			setAECEnable(!isEACEnable);
		}
		isEACEnable = share.getBoolean("isAECEnable",true);
		echoTime = share.getInt("echoTime",80);
		setAECEnable(isEACEnable);
	}

	public void setAECEnable(boolean isEnable){
		if (m_bRecording){
			// One specific device model always uses an 80 ms echo time, whatever the stored
			// setting.
			if ("IdeaTabV2010A".equals(Build.MODEL)){
				echoTime = 80;
			}
			// Does nothing unless recording; the values are already kept in fields for the next
			// setParams.
			mContext.nativeEnableAEC(isEnable==true?1:0,SAMPLE_RATE_IN_HZ,echoTime);
		}
	}

	public void startVoice() {
		// Only one capture thread at a time: calls while one exists are ignored. m_bRecording is
		// set before setParams so that setAECEnable reaches native code.
		if (mAudioRec == null) {
			mAudioRec = new Saudioclient();
			mAudioRec.init();
			mAudioRec.start();
			m_bRecording = true;
			setParams();
		}
	}

	public void stopVoice() {
		if (mAudioRec != null)	{
			mAudioRec.free();
			mAudioRec = null;
		}
		m_bRecording = false;
	}

	public boolean isRecording() {
		return m_bRecording;
	}

	public void setPlaying(boolean play) {
		m_bPlaying = play;
	}

	public boolean isPlaying() {
		return m_bPlaying;
	}
	
	public void end() {
		stopVoice();
		m_bPlaying = false;
		m_out_trk.release();
		AudioManager am = (AudioManager)mContext.getSystemService(mContext.AUDIO_SERVICE);
		// Speakerphone is turned off only when no wired headset is in use.
		if(am.isSpeakerphoneOn() && !am.isWiredHeadsetOn()){
			am.setSpeakerphoneOn(false);
		}
	}
	
	/**
	 * Writes straight to the track and bypasses the queue; a level is posted only when the whole
	 * length was accepted.
	 */
	public void playBuffer(byte[] buffer, int nLen)	{
		if (m_bPlaying) {
			int nWrite = m_out_trk.write(buffer, 0, nLen);
			if (nWrite >= nLen){
				CalcVolumeAndNotify(buffer, nWrite, 0, true);
			}
		}
	}
	
	@Override
	public void run(){
		try {
			// nStartPos counts the bytes pending in byWriteBuffer between packets.
			byte[] byWriteBuffer = new byte[m_out_buf_size];
			int nStartPos = 0;
			ArrayList<vocData> arrVocData = new ArrayList<AudioRecPlay.vocData>();
		while (m_bPlaying){
			synchronized(xlock) {
				// Gives up the lock for up to 100 ms so the queue can be filled.
				xlock.wait(100);
				// With more than 50 queued, the oldest 50 are dropped; for example, 70 leaves 20.
				if (mArrVocData.size() > 50) {
					Log.d("ActiveMeeting7", "voc buffer too many!");
					for (int i=0; i<50; ++i){
						vocData vocBuffer = mArrVocData.remove(0);
					}
				}
				// Moves every packet to a local list so the track writes happen outside the lock.
				while (mArrVocData.size() > 0){
					vocData vocBuffer = mArrVocData.remove(0);
					arrVocData.add(vocBuffer);
				}
			}
			while (arrVocData.size() > 0){
				vocData vocPush = arrVocData.remove(0);
				// A packet at least one buffer long is written directly and leaves any pending
				// bytes in place.
				if (vocPush.nLen >= m_out_buf_size){
					int nWrite = m_out_trk.write(vocPush.arrData, 0, vocPush.nLen);
					CalcVolumeAndNotify(vocPush.arrData,nWrite,0,true);
				} else {
					int nCurSize = nStartPos+vocPush.nLen;
					// Example with a 3200-byte buffer: 3000 pending plus 640 fills the last 200
					// bytes, writes 3200, and carries the other 440 over.
					if (nCurSize > m_out_buf_size){
						System.arraycopy(vocPush.arrData, 0, byWriteBuffer, nStartPos, m_out_buf_size-nStartPos);
						int nWrite = m_out_trk.write(byWriteBuffer, 0, m_out_buf_size);
						System.arraycopy(vocPush.arrData, m_out_buf_size-nStartPos, byWriteBuffer, 0, vocPush.nLen-(m_out_buf_size-nStartPos));
						// the leftover bytes now sit at the start of the buffer
						nStartPos = vocPush.nLen-(m_out_buf_size-nStartPos);
						CalcVolumeAndNotify(byWriteBuffer,nWrite,0,true);
					}else {
						System.arraycopy(vocPush.arrData, 0, byWriteBuffer, nStartPos, vocPush.nLen);
					
						nStartPos += vocPush.nLen;
						if (nStartPos == m_out_buf_size){
							int nWrite = m_out_trk.write(byWriteBuffer, 0, m_out_buf_size);
							CalcVolumeAndNotify(byWriteBuffer,nWrite,0,true);
							nStartPos = 0;
						}
					}
				}
			}
			
			// A zero level is posted after every pass, including a timed-out wait.
			Message tMsg = new Message();
			Bundle  tBundle = new Bundle();
			tBundle.putString("CMD"   , "PlayVolumeData");
			tBundle.putInt   ("VOLUME", 0);
			tMsg.setData     (tBundle);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
		}
		byWriteBuffer = null;		
		} catch(Exception e) { e.printStackTrace();}
	
	}
	
	public void PlaySilenceData() {
		// New Java arrays start zeroed, so 20 writes of a 3200-byte buffer give 2 s of silence.
		byte [] byWriteBuffer = new byte[m_out_buf_size];
		for (int i=0; i<20; ++i){
			m_out_trk.write(byWriteBuffer, 0, m_out_buf_size);
		}
		byWriteBuffer = null;
	}
}
