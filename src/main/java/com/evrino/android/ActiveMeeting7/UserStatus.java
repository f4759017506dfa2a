/*
 * Holds the local user's meeting permissions as static flags, shared with other classes such as
 * the list adapter. Incoming room and user status packets are decoded here: matching bits update
 * the flags, then a Message whose Bundle carries a "CMD" string is sent to the activity's mHandler
 * and the whiteboard surface is told that permissions changed. Local actions go the other way: a
 * flag is set, the change is sent to the native layer, and mUserList is updated, with a
 * NOTIFY_USER_LIST message sent when that reports a change.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class UserStatus {

    private static final String TAG_USERSTATUS = "UserStatus"; 
    private ActiveMeeting7Activity mContext ;
    /**
     * These are bit flags within a user's 32-bit status word; some values repeat between groups
     * (for example 0x1000 appears twice), so what a bit means depends on the group the caller
     * tests it against.
     */
    public static int ST_LOGINSRV                    =0x0001; // 前8位为登录状态
    public static int ST_LOGINCLS                    =0x0002;
    public static int ST_VOICECAST                   =0x0004;//后24位为操作流状态
    public static int ST_VIDEOCAST                   =0x0008;
    public static int ST_EWBCAST                     =0x0010;
    public static int ST_HANDUP                      =0x0020;
    public static int ST_SCREENCAST                  =0x0040;
    public static int ST_WEBCAST                     =0x0080;
    public static int ST_MOVIECAST                   =0x0100;
    public static int ST_LOCK                        =0x0200;
    public static int ST_ALWREC                      =0x0400;
    public static int ST_WB                          =0x0800;
    public static int ST_GET_MSG                     =0x1000; // 是否收到服务器的消息
    public static int ST_GET_GROUPLIST               =0x2000;
    public static int ST_GET_FRIENDLIST              =0x4000;
    public static int ST_GET_COLLECTION              =0x8000;
    public static int ST_GET_UHOST                   =0x10000;
    public static int ST_GET_DEPT_INFO               =0x20000;
    public static int ST_GET_ALL_DEPT_USER           =0x40000;
    public static int ST_ASSIS_VIDEO_CONTROL         =0x1000;
    public static int ST_ASSIS_AUDIO_CONTROL         =0x2000;
    public static int ST_ASSIS_SCREEN_CAST           =0x4000;
    public static int ST_ASSIS_RUN_COURSE            =0x8000;
    public static int ST_ASSIS_CONTROL_STU           =0x10000;
    public static int ST_RCV_STU_2_NORMAL            =0x20000;
    public static int ST_SPEAKER                     =0x00100000;//可做演讲者
    public static int ST_HAVE_PAN                    =0x00200000; // 有无云台
    public static int ST_BANTEXT                     =0x00400000; // 禁止发言/沉默
    public static int ST_HAVE_CAMERA                 =0x00800000; // 有无摄像头
    public static int ST_PHONE                       =0x01000000; //是否手机用户
    
    public static int ST_APPLAUD                     =0x02000000;
    public static int ST_SMILE                       =0x04000000;
    public static int ST_BANSENDFILE                 =0x08000000;
    public static int ST_BANP2P                      =0x10000000;
   
    /**
     * These are mode codes compared with == in OnSetRoomStatus, not bit flags.
     */
    public static int TUT_ADMIN_MODE                 =20; //管理员/仅助教模式
    public static int TUT_SPEAKFREE_MODE             =39; //自由发言/禁止自由发言

    public static boolean bStartVoice = false;
    public static boolean bCanUseWb = false;
    public static boolean bHaveCamera = false;
    public static boolean bSpeaker = false;
    public static boolean bBanText = false;
    public static boolean bApplaud = false;
    public static boolean bHandup = false;
    public static boolean bAllowRec = false;
    public static boolean bStartVideo = false;
    public static boolean bAdminMode = false; //false:assis mode;    true:admin mode
    public static boolean bSpeakFreeMode = true; //true;free speak  false:ban speak 
    /**
     * The local user's id; status packets carrying this id also update the static flags above.
     */
    public static int mMyUserID = 0;

    public UserStatus(Context cxt) {
        mContext = (ActiveMeeting7Activity)cxt;
    }
    /**
     * Packet layout: a 4-byte mode code decoded by UDPServer.toIntegerLE, then one set byte. For
     * nLen 5, bytes 0 to 3 give the mode and byte 4 the flag; with nLen 4 the mode is read but
     * nothing is applied.
     */
    void OnSetRoomStatus(byte []lpData,int nLen) {
        int nOff = 0;
        byte []get = new byte[4];
        if(nLen < 4)
            return ;
        System.arraycopy(lpData, nOff, get, 0, 4);
        nOff += 4;
        int nMode = UDPServer.toIntegerLE(get);
        if(nOff < nLen) {
            // The byte is sign-extended, and only the value 1 is later treated as "on"; every
            // other value counts as off.
            int nSet = lpData[nOff];
            OnSetRoomStatus(nMode,nSet);
        }
        
    }
    void OnSetRoomStatus(int nStatus,int bSet) {
    	
    	Message tMsg = new Message();
    	Bundle tBundle = new Bundle();
    	
        if(nStatus == TUT_ADMIN_MODE) {
            bAdminMode = (bSet == 1);
            if( bAdminMode){
            	tBundle.putString("CMD", "EnableAdminMode");
                // Entering admin mode also revokes whiteboard drawing; leaving it does not restore
                // the permission.
                bCanUseWb = false;
            }else {
            	tBundle.putString("CMD", "DisableAdminMode");
            }
        }
        if(nStatus == TUT_SPEAKFREE_MODE) {
            bSpeakFreeMode = (bSet == 1);
            if( bSpeakFreeMode ) {
            	tBundle.putString("CMD", "EnableSpeakFreeMode");
            }else {
            	tBundle.putString("CMD", "DisableSpeakFreeMode");
            }
        }
        
        tMsg.setData(tBundle);
        mContext.mHandler.sendMessage(tMsg);
        // The whiteboard surface is told to re-check permissions after every room status change.
        mContext.surfaceEwb.notifyPermissionChange();
        
    }
    /**
     * Packet layout: 4-byte user id, 4-byte status mask, then one set byte; the packet is applied
     * only when nLen is greater than 8, so that the set byte is present.
     */
    void OnSetUserStatus(byte []lpData,int nLen){
        int nOff = 0;
        byte []get = new byte[4];
        if(nLen < 8 || lpData.length < 8)
            return ;

        
        System.arraycopy(lpData, nOff, get, 0, 4);
        nOff += 4;
        int nUserID = UDPServer.toIntegerLE(get);
        System.arraycopy(lpData, nOff, get, 0, 4);
        nOff += 4;
        int nStatus = UDPServer.toIntegerLE(get);
        if(nOff < nLen) {
            byte bSet = lpData[nOff++];
            // The local flags are updated before the change notification is sent, so code handling
            // that message sees the new permission values.
            if(nUserID == mMyUserID)
                OnSetMyStatus(nStatus,bSet);

            Message tMsg = new Message();
            Bundle tBundle = new Bundle();
            tBundle.putString("CMD", "NOTIFY_USER_STATUSCHAGNE");
            tBundle.putInt("UserID", nUserID);
            tBundle.putInt("Status", nStatus);
            tBundle.putInt("bSet", bSet);
            tMsg.setData(tBundle);
            mContext.mHandler.sendMessage(tMsg);
        }
    }
    
   
    /**
     * Maps each bit present in nStatus to its static flag and to a CMD string. ST_VOICECAST only
     * chooses StartVoice or StopVoice and leaves bStartVoice unchanged.
     */
    void OnSetMyStatus(int nStatus,int bSet){
        
        Message tMsg = new Message();
        Bundle tBundle = new Bundle();
        
        if((ST_VOICECAST&nStatus)!=0){
            if(bSet == 1)
            {
                tBundle.putString("CMD", "StartVoice");
                
            }else {
                tBundle.putString("CMD", "StopVoice");
                
            }
        }
        if((ST_WB&nStatus) != 0){
            bCanUseWb = (bSet == 1);
            if(bCanUseWb){
            	 tBundle.putString("CMD", "EnableWbDraw");
            }else { 

            	 tBundle.putString("CMD", "DisableWbDraw");
            }
        }
        if((ST_ALWREC&nStatus) != 0){
            bAllowRec = (bSet == 1);
            if(bAllowRec){
            	tBundle.putString("CMD", "EnableRec");
            }else {
            	tBundle.putString("CMD", "DisableRec");
            }
           
        }
        if((ST_BANTEXT&nStatus) != 0){
            // The flag is inverted in the command: a set ban sends DisableText, a cleared one
            // sends EnableText.
            bBanText = (bSet == 1);
            if(bBanText){
            	tBundle.putString("CMD", "DisableText");
            }else {
            	tBundle.putString("CMD", "EnableText");
            }
           
        }
        
        if((ST_VIDEOCAST&nStatus) != 0){
            bStartVideo = (bSet == 1);
            Log.d(TAG_USERSTATUS, "On Set My Status bStartVideo = " + bStartVideo);
            if(bStartVideo){
                tBundle.putString("CMD", "EnableCastVideo");
            }else {
            	tBundle.putString("CMD", "DisableCastVideo");
            }
           
        }
        
        if((ST_SPEAKER&nStatus) != 0){
            bSpeaker = (bSet == 1);
            if(bSpeaker){
         	   tBundle.putString("CMD", "EnableSpeaker");
            }else {
         	   tBundle.putString("CMD", "DisableSpeaker");
            }
            
        }
        
        tMsg.setData(tBundle);
        mContext.mHandler.sendMessage(tMsg);
        mContext.surfaceEwb.notifyPermissionChange();
    }
    
    /**
     * Sends the change to the native layer first, then mirrors it into the local user list; the
     * list refresh message is sent only when onSetStatus returns true.
     */
    void ChangeMyStatus(int nStatus,int bSet){
        mContext.nativeChangeStatus(nStatus,bSet);
        
        Boolean ret = mContext.mUserList.onSetStatus(mMyUserID, nStatus, bSet);
        if(ret){
        	Message tMsg = new Message();
        	Bundle tBundle = new Bundle();
        	tBundle.putString("CMD", "NOTIFY_USER_LIST");
        	tMsg.setData(tBundle);
        	mContext.mHandler.sendMessage(tMsg);
        }
    }
    
    void SetStartVoice(int bSet,boolean isMine){
        // Skips repeated requests, e.g. when bStartVoice is already true and bSet is 1, neither
        // the native layer nor the list is touched.
        if(bStartVoice == ((bSet==1)?true:false)) return;
        bStartVoice = (bSet==1);
        if(isMine){
            ChangeMyStatus(ST_VOICECAST, bSet); 
        }else{
            
            // When isMine is false, voice is started through nativeCastVoice instead of
            // nativeChangeStatus, but the local user's list entry is still updated the same way.
            mContext.nativeCastVoice(ST_VOICECAST, bSet);
            Boolean ret = mContext.mUserList.onSetStatus(mMyUserID, ST_VOICECAST, bSet);
            if(ret){
                Message tMsg = new Message();
                Bundle tBundle = new Bundle();
                tBundle.putString("CMD", "NOTIFY_USER_LIST");
                tMsg.setData(tBundle);
                mContext.mHandler.sendMessage(tMsg);
            }
        }
    }
    /**
     * Unlike SetStartVoice, this setter and the two below send the change even when the flag
     * already holds that value.
     */
    void SetHaveCamera(int bSet){
        bHaveCamera = (bSet==1);
        ChangeMyStatus(ST_HAVE_CAMERA, bSet); 
    }
    
    void SetHandup(int bSet){
        bHandup = (bSet == 1);
        ChangeMyStatus(ST_HANDUP, bSet);
    }
    void setApplaud(int bSet){
        bApplaud = (bSet == 1);
        ChangeMyStatus(ST_APPLAUD, bSet);
    }
}
