/*
 * Keeps the meeting's users in display order and decodes little-endian binary user messages into
 * the inner types. Every insertion goes through addUser, which picks a position by type and
 * status: teachers at the front, assistants before the first student, speakers ahead of the first
 * student, the local user after the leading teachers, assistants and speakers, and everyone else
 * after all of those, ordered by the current sort mode. The on* parsers turn raw bytes into a
 * UserInfo list, a UserInfo, a user ID or a UserOtherStatus. onSetStatus edits the status bits of
 * a listed user and re-inserts it when its speaker bit changes.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class UserList {
    
    public static final int USERLIST_SORT_TYPE_NONE = 0;
    public static final int USERLIST_SORT_TYPE_ID = 1;
    public static final int USERLIST_SORT_TYPE_NICKNAME = 2;
    

    /**
     * Changed only by sort(); addUser reads it to order users within their group.
     */
    private int mSortType=USERLIST_SORT_TYPE_NICKNAME;
    
    public static final int USER_TYPE_APAD=15;
    public static final int USER_TYPE_APHONE=13;
    public static final int USER_TYPE_ASSISTANT=3;
    public static final int USER_TYPE_IPAD=12;
    public static final int USER_TYPE_IPHONE=11;
    public static final int USER_TYPE_STUDENT=2;
    public static final int USER_TYPE_TEACHER=1;
    public static final int USER_TYPE_WPAD=16;
    public static final int USER_TYPE_WPHONE=14;

    public List<UserInfo> mUserList=null;
    private static final String TAG = "UserList";
    public ActiveMeeting7Activity mContext;
    
    public UserList(Context context){
        mContext = (ActiveMeeting7Activity)context;
        mUserList=new ArrayList<UserInfo>();
    }
    
    /**
     * Copies each user with the UserInfo copy constructor and inserts it through addUser, so the
     * order is rebuilt under this list's default nickname mode, not the source list's mode.
     */
    public UserList(Context context, UserList ulist){
        int i, size;
        mContext = (ActiveMeeting7Activity)context;
        mUserList=new ArrayList<UserInfo>();
        
        for (i = 0, size = ulist.mUserList.size(); i < size; ++i) {
        	UserInfo user = new UserInfo(ulist.mUserList.get(i));
        	this.addUser(user);
        }
    }
    
    public List<UserInfo> getUserList(){
        return mUserList;
    }
    
    /**
     * Stores the given list itself; it is not copied or re-sorted.
     */
    public void setUserList(List<UserInfo> userList){
        mUserList =userList;
    }
    
    /**
     * Ignored when no listed user has the status's ID.
     */
    public void setUserOtherStatus(UserOtherStatus uos)
    {
        UserInfo ui = getUserById(uos.userID);
        if(ui!=null)
            ui.setUos(uos);
    }
    
    //skips users whose ID is already in the list
    public void addUserList(List<UserInfo> userList){
        for (UserInfo user : userList) {
            if(getUserById(user.userID)==null)
                addUser(user);
        }
    }
    
    public int getSortType(){
        return mSortType;
    }
    
    public void setSortType(int type){
        if(mSortType!=type)
            sort(type);
    }

    /**
     * Linear scan that returns the first user with that ID, or null.
     */
    public UserInfo getUserById(int id){
        for(UserInfo user:mUserList){
            if(user.userID==id){
                return user;
            }
        }
        return null;
    }
    
    /**
     * Chooses an insert index and adds cUser there; in ID or NICKNAME mode some branches replace
     * or drop a user with the same ID instead. Example in NICKNAME mode with list [teacher,
     * student Bob, student Dan], adding student Cid: the teacher moves location to 1, Bob sorts
     * before Cid so location becomes 2, Dan sorts after so the loop stops at 2, giving [teacher,
     * Bob, Cid, Dan].
     */
    public void addUser(UserInfo cUser){
        if(cUser==null)
            return;
        int location=0;
        int size=mUserList.size();
        Collator collator = Collator.getInstance();
        
        if(cUser.type == USER_TYPE_TEACHER)
           location=0;     //teacher always goes first
        else if(cUser.type == USER_TYPE_ASSISTANT){
            for(int i=0;i<size;i++){
                UserInfo cTmpUser=mUserList.get(i);
                if(cTmpUser.type==USER_TYPE_TEACHER)
                    location=i+1;//locate after teacher
                else if(cTmpUser.type==USER_TYPE_STUDENT || cTmpUser.type==USER_TYPE_APHONE || cTmpUser.type==USER_TYPE_IPAD || cTmpUser.type==USER_TYPE_IPHONE){
                    location=i;//locate before student
                    break;//exit
                }else if(mSortType==USERLIST_SORT_TYPE_NONE){
                }else if(mSortType==USERLIST_SORT_TYPE_ID){
                    // In ID mode a matching ID replaces that entry in place and nothing is
                    // inserted.
                    if(cTmpUser.userID==cUser.userID){
                        mUserList.set(i, cUser);
                        return;
                    }else if(cTmpUser.userID>cUser.userID){
                        location=i;
                        break;
                    }
                }else if(mSortType==USERLIST_SORT_TYPE_NICKNAME){
                    // Equal nicknames fall back to ID order, and a matching ID replaces the entry.
                    if(collator.compare(cTmpUser.nickName,cUser.nickName)==0){
                        if(cTmpUser.userID==cUser.userID){
                            mUserList.set(i, cUser);
                            return;
                        }else if(cTmpUser.userID>cUser.userID){
                            location=i;
                            break;
                        }
                    }else if(collator.compare(cTmpUser.nickName,cUser.nickName)>0){
                        location=i;//locate before the greater name
                        break;//exit
                    }
                }
                // Reached when no stop rule fired, so the assistant goes after this entry.
                location=i+1;
            }
        }else if((cUser.status&UserStatus.ST_SPEAKER)!=0){  //if speaker
            // Every entry that is not USER_TYPE_STUDENT, including phone and pad types and other
            // speakers, is passed over; with no student in the list the speaker is appended.
            for(int i=0;i<size;i++){
                UserInfo cTmpUser=mUserList.get(i);
                if(cTmpUser.type==USER_TYPE_STUDENT){  //find first student, locate before
                    location=i;
                    break;
                }else{
                    location=i+1;   //locate after assistant,ipad or other speaker
                }
            }
        }else if(cUser.userID==UserStatus.mMyUserID){//locate after teacher, assistants and speakers
            // Only the leading run counts: the loop stops at the first other entry, and the sort
            // mode is not consulted.
            for(int i=0;i<size;i++){
                UserInfo cTmpUser=mUserList.get(i);
                if(cTmpUser.type==USER_TYPE_TEACHER || cTmpUser.type==USER_TYPE_ASSISTANT || (cTmpUser.status&UserStatus.ST_SPEAKER)!=0){
                    location=i+1;
                }else{
                    location=i;
                    break;
                }
                
            }
        }else{
            // The teacher, assistants, speakers and the local user are skipped past, then the sort
            // mode decides the position among the remaining users.
            for(int i=0;i<size;i++){
                UserInfo cTmpUser=mUserList.get(i);
                if(cTmpUser.type==USER_TYPE_TEACHER || cTmpUser.type==USER_TYPE_ASSISTANT || (cTmpUser.status&UserStatus.ST_SPEAKER)!=0 || cTmpUser.userID==UserStatus.mMyUserID){
                    location=i+1;
                    continue;
                }
                if(mSortType==USERLIST_SORT_TYPE_NONE){
                    location=i;
                    break;
                }else if(mSortType==USERLIST_SORT_TYPE_ID){
                    // A user whose ID is already here is dropped without replacing the existing
                    // entry.
                    if(cTmpUser.userID==cUser.userID){
                        return;
                    }else if(cTmpUser.userID>cUser.userID){
                        location=i;
                        break;
                    }
                }else if(mSortType==USERLIST_SORT_TYPE_NICKNAME){
                    // On equal nicknames the same ID is dropped, and a different ID goes before
                    // the existing entry.
                    if(collator.compare(cTmpUser.nickName,cUser.nickName)==0){
                        if(cTmpUser.userID==cUser.userID){
                            return;
                        }else{
                            location=i;
                            break;
                        }
                    }else if(collator.compare(cTmpUser.nickName,cUser.nickName)>0){
                        location=i;//locate before the greater name
                        break;//exit
                    }
                }
                location=i+1;
            }
        }
        // Each branch keeps location at most the list size, and add shifts the entry at that index
        // and later ones one place right.
        mUserList.add(location,cUser);
        Log.d(TAG, "addUser location:"+location+cUser.nickName);
    }
    
    /**
     * Returns the removed user, or null when the ID is not listed.
     */
    public UserInfo removeUserById(int id){
        UserInfo cUser=getUserById(id);
        if(cUser!=null)
            mUserList.remove(cUser);
        return cUser;
    }
    
    /**
     * Changes the sort mode and reorders in one pass: each entry that compares lower than the one
     * before it is removed and re-inserted through addUser, which places it by the new mode.
     * Switching to NONE only records the mode and leaves the order as it is.
     */
    public void sort(int type){
        int i, size;
        if(type==mSortType)//no need sort
            return;
        
        mSortType=type;
        if(mSortType==USERLIST_SORT_TYPE_NONE)
            return;
        
        for(i=1,size=mUserList.size();i<size;i++){
            UserInfo cUser=mUserList.get(i);
            if(type==USERLIST_SORT_TYPE_ID){
                if(cUser.userID<mUserList.get(i-1).userID){ //locate before
                    mUserList.remove(i);
                    addUser(cUser);
                }
            }else if(type==USERLIST_SORT_TYPE_NICKNAME){
                Collator collator = Collator.getInstance();
                if(collator.compare(cUser.nickName,mUserList.get(i-1).nickName)<0){ //locate before
                    mUserList.remove(i);
                    addUser(cUser);
                }
            }
        }
    }
    
	/**
	 * Layout: a 4-byte user count, then for each user five 4-byte fields (ID, status,
	 * vidCapStatus, nCapCount, type), a 4-byte name length and that many name bytes, all
	 * little-endian. Returns null when nLen is under 4, otherwise a list that may be empty.
	 * Example: nLen 33 with count 1 and name length 5 is 4 + 24 + 5 bytes and yields one user.
	 */
	public List<UserInfo> onGetUserListData(byte[] lpData, int nLen) {
		List<UserInfo> arrUser = null;
		
		if (nLen == 0) {
			return null;
		}
		
		arrUser = new ArrayList<UserInfo>();
		byte[] c = new byte[4];
		// Reused for every name, and its 128 bytes cap the name length accepted below.
		byte[] cName = new byte[128];
		int nOff = 0;
		
		if (nLen < 4) {
			return null;
		}
		
		System.arraycopy(lpData, nOff, c, 0, 4);
		nOff += 4;
		int nCount;
		nCount = UDPServer.toIntegerLE(c);
		
		// nCount comes from the data, so the loop also stops as soon as fewer than 24 bytes remain
		// for the next fixed part.
		for (int i = 0; i < nCount; ++i) {
			if (nLen - nOff < 24)
				break;
			UserInfo ui = new UserInfo();
			
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			ui.userID =  UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			ui.status =  UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			ui.vidCapStatus =  UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			ui.nCapCount =  UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			ui.type =  UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			int nNameLen = UDPServer.toIntegerLE(c);
			// A negative length, one over 128 or one past the data end stops parsing, and users
			// read so far are kept.
			if (nNameLen < 0 || nNameLen > cName.length || nNameLen > nLen - nOff)
				break;
			
			System.arraycopy(lpData, nOff, cName, 0, nNameLen);
			nOff += nNameLen;
			
			if (nNameLen > 0) {
				try {
					
					ui.nickName = ActiveMeeting7Activity.localHelper.getStringFromeServerString(cName, 0, nNameLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The local user's nickname is also copied to the activity's mUserName.
				if(ui.userID == UserStatus.mMyUserID)
				    mContext.mUserName = ui.nickName;
			}
			// Users with status 0 are left out of the result.
			if (arrUser != null && ui.status != 0)
				arrUser.add(ui);
		}
		
		return arrUser;
	}
	
	/**
	 * Needs 20 bytes holding five little-endian ints (ID, status, vidCapStatus, nCapCount, type);
	 * the name length and name after them are optional. If the name length is missing, negative or
	 * runs past the data end, the user is returned without a nickname.
	 */
	public UserInfo onUserLogin(byte[] lpData, int nLen)
	{
		UserInfo ui = null;
		if (nLen == 0) {
			return null;
		}
		
		byte[] c = new byte[4];
		int nOff = 0;
		
		if (nLen < 20) {
			return null;
		}
		
		ui = new UserInfo();

		System.arraycopy(lpData, nOff, c, 0, 4);
		nOff += 4;
		ui.userID =  UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);
		nOff += 4;
		ui.status =  UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);
		nOff += 4;
		ui.vidCapStatus =  UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);
		nOff += 4;
		ui.nCapCount =  UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);
		nOff += 4;
		ui.type =  UDPServer.toIntegerLE(c);
		
		if (nLen - nOff >= 4) {
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			int nNameLen = UDPServer.toIntegerLE(c);
			if (nNameLen < 0 || nNameLen > nLen - nOff)
				return ui;
			byte[] cName = new byte[nNameLen];
			
			System.arraycopy(lpData, nOff, cName, 0, nNameLen);
			nOff += nNameLen;
			
			if (nNameLen > 0) {
				try {
					ui.nickName = ActiveMeeting7Activity.localHelper.getStringFromeServerString(cName, 0, nNameLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs only when a name length was present; with an empty name mUserName becomes null.
			if(ui.userID == UserStatus.mMyUserID)
			    mContext.mUserName = ui.nickName;
		}
		
		return ui;
	}
	
	/**
	 * Returns the first 4 bytes as a little-endian user ID, or -1 when fewer than 4 bytes are
	 * given.
	 */
	public int onUserLogout(byte[] lpData, int nLen)
	{
		int nUserID = -1;
		
		if (nLen < 4) {
			return nUserID;
		}
		
		byte[] c = new byte[4];
		int nOff = 0;
		System.arraycopy(lpData, nOff, c, 0, 4);
		nOff += 4;
		nUserID =  UDPServer.toIntegerLE(c);
		
		return nUserID;
	}
	
	/**
	 * Finds the user by ID, then applies only the first flag of nStatus found in this order:
	 * screencast, hand up, voicecast, videocast, camera, speaker. bSet 1 sets that bit and any
	 * other value clears it. Returns false for an empty list, an unknown ID or a mask with none of
	 * these flags.
	 */
	public Boolean onSetStatus(int userID, int nStatus, int bSet) {
		UserInfo ui = null;
		int nSize = mUserList.size();
		
		// Breaks on a match, and reaching the last index without one returns false, so after the
		// loop ui is either the match or null.
		for (int i = 0; i < nSize; ++i) {
			ui = mUserList.get(i);
			if (ui.userID == userID) break;
			else if (i == nSize - 1) return false;
		}
		
		if (ui == null) {
			return false;
		}
		else if ((nStatus & UserStatus.ST_SCREENCAST) != 0) {
			if (bSet == 1) ui.status |= UserStatus.ST_SCREENCAST;
			else ui.status &= ~UserStatus.ST_SCREENCAST;
		} else if ((nStatus & UserStatus.ST_HANDUP) != 0) {
			if (bSet == 1) ui.status |= UserStatus.ST_HANDUP;
			else ui.status &= ~UserStatus.ST_HANDUP;
		} else if ((nStatus & UserStatus.ST_VOICECAST) != 0) {
			if (bSet == 1) ui.status |= UserStatus.ST_VOICECAST;
			else ui.status &= ~UserStatus.ST_VOICECAST;
			
			// Posts a PlayVolumeData command with VOLUME 0 to the activity handler, whether the
			// bit was set or cleared.
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			tBundle.putString("CMD", "PlayVolumeData");
			tBundle.putInt("VOLUME", 0);
			tMsg.setData(tBundle);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
		} else if ((nStatus & UserStatus.ST_VIDEOCAST) != 0) {
			if (bSet == 1){
				ui.status |= UserStatus.ST_VIDEOCAST;
				// Starting a videocast also marks the user as showing; clearing it leaves that
				// flag as it was.
				ui.setShowing(true);
			}
			else
				ui.status &= ~UserStatus.ST_VIDEOCAST;
		} else if ((nStatus & UserStatus.ST_HAVE_CAMERA) != 0) {
			if (bSet == 1) ui.status |= UserStatus.ST_HAVE_CAMERA;
			else ui.status &= ~UserStatus.ST_HAVE_CAMERA;
		} else if ((nStatus & UserStatus.ST_SPEAKER) != 0) {
			if (bSet == 1) ui.status |= UserStatus.ST_SPEAKER;
			else ui.status &= ~UserStatus.ST_SPEAKER;
			// Removing the user and adding it again through addUser moves it, since addUser places
			// speakers by a different rule than other users.
			mUserList.remove(ui);
			addUser(ui);
			Log.d(TAG, "speaker:"+ui.nickName+", bSet:"+bSet);
		}else 
			return false;
		
		return true;
	}
	
	/**
	 * Needs 16 bytes: little-endian user ID, capture bitmask, main capture and capture count.
	 * Builds the channel list with a first entry on channel -1 for all video, one entry on channel
	 * i for each set bit i below nCapCount-1, labelled with i+1, and an entry on channel 100 for
	 * bit nCapCount-1. Example: nCapCount 3 and bitmask 5 give channels -1, 0 and 100, labelled 1
	 * and 3.
	 */
	public UserOtherStatus onUserOtherStatus(byte[] lpData, int nLen){
	    if(nLen<16)
	        return null;
        byte[] c = new byte[4];
        int nOff = 0;

        System.arraycopy(lpData, nOff, c, 0, 4);
        nOff += 4;
        int userID = UDPServer.toIntegerLE(c);

        System.arraycopy(lpData, nOff, c, 0, 4);
        nOff += 4;
        int nCapStatus = UDPServer.toIntegerLE(c);

        System.arraycopy(lpData, nOff, c, 0, 4);
        nOff += 4;
        int nMainVidCap = UDPServer.toIntegerLE(c);

        System.arraycopy(lpData, nOff, c, 0, 4);
        nOff += 4;
        int nCapCount = UDPServer.toIntegerLE(c);

        int i;
        List<VideoShowInfo> arrVidCap= new ArrayList<VideoShowInfo>();

        arrVidCap.add(new VideoShowInfo(-1, mContext.getString(R.string.all_video), false));

        // The i < Integer.SIZE guard keeps 1 << i within the 32 bits of an int.
        for (i = 0; i < nCapCount-1 && i < Integer.SIZE; ++i) {
            if ((nCapStatus & (1 << i)) == (1 << i)) {
                arrVidCap.add(new VideoShowInfo(i, mContext.getString(R.string.video)+(i+1), false));
            }
        }
        // the last capture device is reported on channel 100
        if ((nCapStatus & (1 << nCapCount-1)) == (1 << nCapCount-1)) {
            arrVidCap.add(new VideoShowInfo(100, mContext.getString(R.string.video)+nCapCount, false));
        }
        
        Log.d(TAG,"userID="+userID+"dwVidCapStatus="+nCapStatus+", nMainVidCap="+nMainVidCap+", nCapCount="+nCapCount);
        return new UserOtherStatus(userID,nCapStatus,nMainVidCap,nCapCount,arrVidCap);
	}
	
    /**
     * Per-user record whose fields are filled directly from decoded messages; isShowing caches the
     * state of the attached UserOtherStatus.
     */
    public class UserInfo
    {
    	int userID;
    	int status;
    	int vidCapStatus;
        int nCapCount;
    	int type;
    	String nickName;
    	boolean isShowing = false;
    	UserOtherStatus uos;
    	
    	public UserInfo(){
    		
    	}
    	
    	/**
    	 * Copies ID, status, type and nickname, with null becoming empty. The UserOtherStatus
    	 * object is shared rather than copied, and vidCapStatus, nCapCount and isShowing keep
    	 * their defaults.
    	 */
    	public UserInfo(UserInfo u) {
			userID = u.userID;
			status = u.status;
			type = u.type;
			nickName = new String(u.nickName == null ? "" : u.nickName);
			uos = u.uos;
		}
    	
    	public void setShowing(boolean isShowing) {
			this.isShowing = isShowing;
		}
    	
    	public UserOtherStatus getUos() {
			return uos;
		}

		public void setUos(UserOtherStatus uos) {

            // A new status replaces the old one outright while the old one shows nothing.
            if (uos == null || this.uos == null || !this.uos.isShowing()) {
                this.uos = uos;
            } else {
                // keep the showing state of channels present in both lists
                if (this.uos.arrVidCap.size() != uos.arrVidCap.size()) {
                    UserOtherStatus temp = this.uos;
                    this.uos = uos;
                    int size = this.uos.arrVidCap.size();
                    for (int i = 0; i < size; ++i) {
                        VideoShowInfo vsi = temp.findByChannel(this.uos.arrVidCap.get(i).nChannel);
                        if (vsi != null) {
                            this.uos.arrVidCap.get(i).setShowing(vsi.isShowing);
                        }
                    }
                }
            }
		}

		public VideoShowInfo findByChannel(int nChannel) {
    		return uos == null ? null : uos.findByChannel(nChannel);
    	}
    	
    	/**
    	 * Refreshes the cached flag from the channel list when one is attached, so it is true if
    	 * any channel shows; without one, the last stored value is returned.
    	 */
    	public boolean isShowing() {
    		if (uos != null)
    			isShowing = uos.isShowing(); 
    		return isShowing;
    	}
    	
        /**
         * Counts the entries in the channel list, so for a status built by onUserOtherStatus this
         * includes the all-video entry.
         */
        public int getCapCount() {
            return uos == null ? 0 : uos.arrVidCap.size();
        }
        
        public List<VideoShowInfo> getCapArray() {
			return uos == null ? null : uos.arrVidCap;
		}
    	
    }
    
    /**
     * Capture state of one user as decoded by onUserOtherStatus, with one VideoShowInfo in
     * arrVidCap per selectable channel.
     */
    public class UserOtherStatus{
        int userID;
        int vidCapStatus;
        int mainVidCap;
        int captureCount;
        List<VideoShowInfo> arrVidCap;
        
        public UserOtherStatus(int uid) {
        	userID = uid;
            arrVidCap = new ArrayList<VideoShowInfo>();
        }
        
        public UserOtherStatus(int uid, int vidCapStatus, int mainVidCap,
                int capCount, List<VideoShowInfo> arrVidCap) {
            userID = uid;
            this.vidCapStatus = vidCapStatus;
            this.mainVidCap = mainVidCap;
            this.captureCount = capCount;
            this.arrVidCap = arrVidCap;
        }
        
        public VideoShowInfo findByChannel(int nChannel) {
    		for (VideoShowInfo v : arrVidCap) {
    			if (v.nChannel == nChannel)
    				return v;
    		}
    		return null;
    	}
    	
    	public boolean isShowing() {
    		for (VideoShowInfo v : arrVidCap) {
    			if (v.isShowing())
    				return true;
    		}
    		return false;
    	}
    }
    
    /**
     * One selectable video channel with a display name and a flag for whether it is being shown.
     */
    public class VideoShowInfo {
        private int nChannel;
        private String videoName;
        private boolean isShowing;

        public VideoShowInfo(int nChannel, String videoName,
                boolean isShowing) {
            this.nChannel = nChannel;
            this.videoName = videoName;
            this.isShowing = isShowing;
        }

        public void setShowing(boolean isShowing) {
            this.isShowing = isShowing;
        }

        public boolean isShowing() {
            return isShowing;
        }

        public void setChannel(int nChannel) {
            this.nChannel = nChannel;
        }

        public int getChannel() {
            return this.nChannel;
        }

        public String getVideoName() {
            return videoName;
        }
    }
}
