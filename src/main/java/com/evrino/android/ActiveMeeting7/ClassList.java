/*
 * Parses a binary room-list packet into ClassInfo entries kept in roomList, which the list adapter
 * reads. The layout is a 4-byte room count, then for each room five 4-byte integers (id, online
 * users, total users, status, name length), the name bytes, a 4-byte password length and the
 * password bytes. All integers are decoded by UDPServer.toIntegerLE.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ClassList {
	private ActiveMeeting7Activity mContext = null;
	public List<ClassInfo> roomList = null;

	public ClassList(Context context){
		mContext = (ActiveMeeting7Activity) context;
		roomList = new ArrayList<ClassInfo>();
	}
	public class ClassInfo{
		int roomid;		//房间ID
		int nOnlineUser;	//在线人数
		int nTotalUser;	//总人数
		int nTOnline;		//教室状态
		String roomName;	//教室名称
		String roomPass;	//教室密码
	}
	

	public void LoginRoom(int roomID) {
	}
	
	public void OnGetRoomListData(byte[] byData,int nLen) {
		if (byData == null)	return;
		// nLen is clamped to the array size, and c is nLen bytes, so any name or password that
		// passes the length checks fits in it.
		nLen = Math.min(nLen, byData.length);
		if (nLen < 4)	return;
		if (roomList.size()>  0){
			roomList.clear();
		}
		int nOff = 0;
		int nP = 0;
		byte[] c = new byte[nLen];
		System.arraycopy(byData,nOff+nP          ,c,0,4);int nRoomCount = UDPServer.toIntegerLE(c);  nP+=4;
		for (int i=0; i<nRoomCount; ++i){
		// 20 bytes covers the five integers. A room whose fields would run past nLen stops
		// parsing, and rooms already added are kept.
		if (nLen - nP < 20)	break;
		ClassInfo sroom = new ClassInfo();
		System.arraycopy(byData,nOff+nP          ,c,0,4);sroom.roomid       = UDPServer.toIntegerLE(c);  nP+=4;
		System.arraycopy(byData,nOff+nP          ,c,0,4);sroom.nOnlineUser  = UDPServer.toIntegerLE(c);  nP+=4;
		System.arraycopy(byData,nOff+nP          ,c,0,4);sroom.nTotalUser   = UDPServer.toIntegerLE(c);  nP+=4;
		System.arraycopy(byData,nOff+nP          ,c,0,4);sroom.nTOnline     = UDPServer.toIntegerLE(c);  nP+=4;
		
		System.arraycopy(byData,nOff+nP          ,c,0,4);int rNL = UDPServer.toIntegerLE(c);  nP+=4;
		// Requires the name plus the following 4-byte password length to fit. Example: nLen 40
		// with nP 24 allows names up to 12 bytes.
		if (rNL < 0 || nLen - nP - 4 < rNL)	break;
		if (rNL > 0){
			System.arraycopy(byData, nOff+nP, c, 0,rNL);
			try {
				// If decoding throws, roomName stays null and parsing goes on.
				sroom.roomName  = ActiveMeeting7Activity.localHelper.getStringFromeServerString(c,0,rNL);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		nP += rNL;
		System.arraycopy(byData,nOff+nP     ,c,0,4); int rPL = UDPServer.toIntegerLE(c);  nP+=4;
		if (rPL < 0 || nLen - nP < rPL)	break;
		if( rPL > 0){
			System.arraycopy(byData, nOff+nP, c, 0,rPL);
			// The password uses the platform default charset, not the server encoding.
			sroom.roomPass  = new String(c,0,rPL);
			nP += rPL;
		}
		else {
			sroom.roomPass = null;
		}
		if (roomList != null){
			roomList.add(sroom);
		}
		}
		ClassInfo os;
		for (int i=0; i<roomList.size(); ++i){
			os = roomList.get(i);
		}
	}
}
