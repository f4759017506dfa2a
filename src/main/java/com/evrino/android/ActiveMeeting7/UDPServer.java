/*
 * Runs a background thread that receives UDP datagrams on local port 8000 and passes each
 * non-empty one to callbackParseCmd. That method reads a big-endian 4-byte type code, decodes the
 * fields that follow it and hands them to static callbacks on ActiveMeeting7Activity. create()
 * must bind the socket before start(). end() clears mActive and closes the socket so the receive
 * loop stops.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPServer extends Thread {
	private DatagramSocket dataSocket;
	private DatagramPacket dataPacket;
	private byte[] receiveByte;
	private static final int PORT = 8000;
	ActiveMeeting7Activity mContext;
	/**
	 * Volatile so that the value written by end() on another thread is seen by the receive loop.
	 */
	volatile boolean mActive = true;
	
	static int TUT_EWB = 1;
	static int TUT_VID = 2;
	static int TUT_VOC = 3;
	static int TUT_SCR = 5;

	public UDPServer(Context context) {
		mContext = (ActiveMeeting7Activity) context;
	}

	/**
	 * A binding failure is only printed and dataSocket then stays null, so getPort() and run()
	 * need a successful create() first.
	 */
	public void create()
	{
		try {
			dataSocket = new DatagramSocket(PORT);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getPort() {
		return dataSocket.getLocalPort();
	}
	
	public void end() {
		// Closing the socket ends a blocking receive() at once.
		mActive = false;
		if (dataSocket != null)
			dataSocket.close();
	}
	
	@Override
	public void run()
	{
		try {
			receiveByte = new byte[262144];
			dataPacket = new DatagramPacket(receiveByte, receiveByte.length);
			
			while (mActive) {
				// receive() shrinks the packet length to the size of the last datagram, so it is
				// reset to the full 262144 bytes each time; otherwise a long datagram arriving
				// after a short one would be cut.
				dataPacket.setLength(receiveByte.length);
				dataSocket.receive(dataPacket);
			
				int nRcvLen = dataPacket.getLength();
				if (nRcvLen > 0) {
					callbackParseCmd(receiveByte, nRcvLen);
				} else Thread.sleep(10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (dataSocket != null)
			dataSocket.close();
		
	}
	
	/**
	 * Reads b[0..3] as a big-endian int, e.g. {0,0,1,2} gives 258.
	 */
	public static int toInteger(byte[] b) {
		int s = 0;
		s = (s << 8) | (b[0] & 0xff);
		s = (s << 8) | (b[1] & 0xff);
		s = (s << 8) | (b[2] & 0xff);
		s = (s << 8) | (b[3] & 0xff);
  
		return s;
	}

	/**
	 * Same as toInteger but little-endian, e.g. {2,1,0,0} gives 258.
	 */
	public static int toIntegerLE(byte[] b) {
		int s = 0;
		s = (s << 8) | (b[3] & 0xff);
		s = (s << 8) | (b[2] & 0xff);
		s = (s << 8) | (b[1] & 0xff);
		s = (s << 8) | (b[0] & 0xff);
  
		return s;
	}
	
	public void callbackParseCmd(byte[] b, int nRcvLen)
	{
		int nTUT = toInteger(b);
		int nOff = 4;
		
		if (nTUT == TUT_VID) {
			{
				if (nRcvLen < 16)
					return;
				// Each copy overwrites the first four bytes of c, and toInteger reads only those.
				byte[] c = new byte[nRcvLen];
				System.arraycopy(b, nOff,  c, 0, 4);
				nOff += 4;
				int cx = toInteger(c);
				System.arraycopy(b, nOff,  c, 0, 4);
				nOff += 4;
				int cy = toInteger(c);
				System.arraycopy(b, nOff,  c, 0, 4);
				nOff += 4;
				int nIndex = toInteger(c);
				ActiveMeeting7Activity.callbackVideoData(cx, cy, nIndex);
			}
		} else if (nTUT == TUT_VOC) {
			byte[] c = new byte[4];
			System.arraycopy(b, nOff,  c, 0, 4);
			nOff += 4;
			int nLen = toInteger(c);
			// Rejects a negative length or one that runs past the datagram end; with nRcvLen 100
			// the payload may be at most 92 bytes.
			if (nLen < 0 || nLen > nRcvLen - nOff)
				return;
			byte[] data = new byte[nLen];
			System.arraycopy(b, nOff,  data, 0, nLen);
			
			ActiveMeeting7Activity.callbackVocData(data, nLen);
		} else if (nTUT == TUT_SCR) {
			{
				if (nRcvLen < 12)
					return;
				byte[] c = new byte[nRcvLen];
				System.arraycopy(b, nOff,  c, 0, 4);
				nOff += 4;
				int cx = toInteger(c);
				System.arraycopy(b, nOff,  c, 0, 4);
				nOff += 4;
				int cy = toInteger(c);
				ActiveMeeting7Activity.callbackScrData(cx, cy);
			}
		} else if (nTUT == TUT_EWB) {
		} else if (nTUT == 40) {
			if (nRcvLen < 8)
				return;
			byte[] c = new byte[nRcvLen];
			System.arraycopy(b, nOff,  c, 0, 4);
			nOff += 4;
			int nStatus = toInteger(c);
			System.arraycopy(b, nOff,  c, 0, nRcvLen - 8);
			ActiveMeeting7Activity.callbackStatus(c, nRcvLen - 8, nStatus);
		}
	}
}
