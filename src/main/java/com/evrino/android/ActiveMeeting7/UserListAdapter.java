/*
 * Shows the meeting's participants as list rows, one per entry of userList.mUserList, each with a
 * device/role icon, a name and status icons chosen from bits of the user's status word. getView
 * recycles rows through a UserHolder stored as the row's tag, and on every bind tags each status
 * icon with the row position. A single shared click listener reads those tags back, finds the user
 * by position and, for the video icon, asks the activity to open or close that user's video. Icon
 * visibility also depends on the static UserStatus.bAdminMode and UserStatus.mMyUserID, so both
 * must be set before rows are drawn.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class UserListAdapter extends BaseAdapter {
    /**
     * The constructor casts the given Context to ActiveMeeting7Activity, so any other Context
     * fails with ClassCastException; the click listener needs this type to call
     * nativeOpenCloseVideo.
     */
    private ActiveMeeting7Activity mContext;
    
    /**
     * Rows are read from mUserList by index both when binding and when clicking, so the list's
     * order at click time decides which user a tapped icon refers to.
     */
    public UserList userList;
    
    private static final String TAG = "userlistAdapter";
    
    /**
     * These values are stored under the R.string.TAG_Status key of the four status icons, so the
     * shared listener can tell which icon was tapped.
     */
    private static final String TAG_DESK = "tag_desk";
    private static final String TAG_HANDUP = "tag_hand";
    private static final String TAG_AUDIO = "tag_sound";
    private static final String TAG_VIDEO = "tag_video";
    
    LayoutInflater mLayoutInflater;
	public UserListAdapter(Context cxt, UserList userList) {  
		mContext = (ActiveMeeting7Activity) cxt;
		this.userList = userList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

    @Override
    public int getCount() {
        return userList.mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call but is replaced by the cached one when a recycled
        // row is passed in.
        UserHolder userHolder = new UserHolder();
        UserList.UserInfo user = null;
        if (convertView == null)  
        {  

            convertView = mLayoutInflater.inflate(R.layout.list_user_item, null);
            userHolder.imgeIcon = (ImageView) convertView.findViewById(R.id.userIcon);
            userHolder.tvName = (TextView)convertView.findViewById(R.id.userName);
            userHolder.imgeDesk = (ImageView)convertView.findViewById(R.id.imageDesk);
            userHolder.imgeHand = (ImageView)convertView.findViewById(R.id.imageHand);
            userHolder.imgeAudio = (ImageView)convertView.findViewById(R.id.imageAudio);
            userHolder.imgeVideo = (ImageView)convertView.findViewById(R.id.imageVideo);
            // The role tag is set only at inflation because an icon keeps its role when the row is
            // recycled; the position tag changes per bind and is set below.
            userHolder.imgeDesk.setTag(R.string.TAG_Status, TAG_DESK);
            userHolder.imgeHand.setTag(R.string.TAG_Status, TAG_HANDUP);
            userHolder.imgeAudio.setTag(R.string.TAG_Status, TAG_AUDIO);
            userHolder.imgeVideo.setTag(R.string.TAG_Status, TAG_VIDEO);
            
            convertView.setTag(userHolder);
            
        } else {
            userHolder = (UserHolder)convertView.getTag();
        }
        
        try {
            if(position > getCount()-1) return convertView;
            user = userList.mUserList.get(position);
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        // The local user's own row is drawn in red so it stands out.
        if(user.userID == UserStatus.mMyUserID) userHolder.tvName.setTextColor(Color.RED);
        else userHolder.tvName.setTextColor(Color.BLACK);
        
        //set the status ICON tag
        
        userHolder.imgeDesk.setTag(R.string.TAG_Position, position+"");
        // Stored as a String because the listener parses it with Integer.valueOf, e.g. position 3
        // is stored as "3" and read back as 3.
        userHolder.imgeHand.setTag(R.string.TAG_Position, position+"");
        userHolder.imgeAudio.setTag(R.string.TAG_Position, position+"");
        userHolder.imgeVideo.setTag(R.string.TAG_Position, position+"");
        
        
        // USER_TYPE_APAD reuses the same icon as USER_TYPE_APHONE. Any type not listed, including 0,
        // falls back to the student icon.
        switch(user.type){
        case UserList.USER_TYPE_TEACHER:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_teacher); 
            break;
        case UserList.USER_TYPE_STUDENT:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_student); 
        	break;
        case UserList.USER_TYPE_ASSISTANT:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_assistant); 
        	break;
        case UserList.USER_TYPE_IPHONE:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_iphone);
        	break;
        case UserList.USER_TYPE_IPAD:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_ipad);
        	break;
        case UserList.USER_TYPE_APHONE:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_apad);
        	break;
        case UserList.USER_TYPE_WPHONE:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_wphone);
        	break;
        case UserList.USER_TYPE_APAD:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_apad);
        	break;
        case UserList.USER_TYPE_WPAD:
        	userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_wpad);
        	break;
        default:
            userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_student);
            break;
        }
        
        userHolder.tvName.setText(user.nickName);
        
        // Each icon is a bitmask test; for example a status of 0x0044 contains ST_SCREENCAST
        // (0x40) and ST_VOICECAST (0x04), so the desk and audio icons show and the hand icon is
        // hidden.
        if((user.status&UserStatus.ST_SCREENCAST)==UserStatus.ST_SCREENCAST){
            userHolder.imgeDesk.setVisibility(View.VISIBLE);
            userHolder.imgeDesk.setBackgroundResource(R.drawable.user_status_desk);
            userHolder.imgeDesk.setOnClickListener(listener);
        } else {
            userHolder.imgeDesk.setVisibility(View.GONE);
        }
        
        if((user.status&UserStatus.ST_HANDUP)==UserStatus.ST_HANDUP){
            userHolder.imgeHand.setVisibility(View.VISIBLE);
            userHolder.imgeHand.setBackgroundResource(R.drawable.user_status_hand);
            userHolder.imgeHand.setOnClickListener(listener);
        } else {
            userHolder.imgeHand.setVisibility(View.GONE);
        }
        if((user.status&UserStatus.ST_VOICECAST)==UserStatus.ST_VOICECAST){
            userHolder.imgeAudio.setVisibility(View.VISIBLE);
            userHolder.imgeAudio.setBackgroundResource(R.drawable.user_status_audio);
            userHolder.imgeAudio.setOnClickListener(listener);
        } else {
            userHolder.imgeAudio.setVisibility(View.GONE);
        }
        // In admin mode the video icon depends on ST_VIDEOCAST; otherwise it depends on
        // ST_HAVE_CAMERA. In both cases isShowing picks the on or off image.
        if(UserStatus.bAdminMode){
            userHolder.imgeVideo.setVisibility(View.VISIBLE);
            if((user.status&UserStatus.ST_VIDEOCAST)==UserStatus.ST_VIDEOCAST){
                if(user.isShowing){
                    userHolder.imgeVideo.setBackgroundResource(R.drawable.user_status_video_on); 
                }else{
                    userHolder.imgeVideo.setBackgroundResource(R.drawable.user_status_video_off);
                }
                userHolder.imgeVideo.setOnClickListener(listener);
            } else {
                userHolder.imgeVideo.setVisibility(View.GONE);
            }
        } else {
            if((user.status&UserStatus.ST_HAVE_CAMERA)==UserStatus.ST_HAVE_CAMERA){
                userHolder.imgeVideo.setVisibility(View.VISIBLE);
                if(user.isShowing) {
                    userHolder.imgeVideo.setBackgroundResource(R.drawable.user_status_video_on);
                }
                else {
                    userHolder.imgeVideo.setBackgroundResource(R.drawable.user_status_video_off);
                }
                userHolder.imgeVideo.setOnClickListener(listener);
            } else {
                userHolder.imgeVideo.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
    

    /**
     * Exceptions thrown while observers are notified are printed and swallowed, so a failing
     * refresh does not propagate to the caller.
     */
    @Override
    public void notifyDataSetChanged() {
        try{
            super.notifyDataSetChanged();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the video tag leads to an action: for a user other than the local one, the same mode
     * test used in getView is repeated and nativeOpenCloseVideo is called with the user's id and
     * 0. Clicks on the other icons look up the user and then do nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {  
        
        @Override
        public void onClick(View v) {
           
            int position = Integer.valueOf((String)v.getTag(R.string.TAG_Position)).intValue();
                
            String str = (String)v.getTag(R.string.TAG_Status);
            UserList.UserInfo user = userList.mUserList.get(position);
                
        if(str.equals(TAG_VIDEO)) {
            
            if(user.userID != UserStatus.mMyUserID){
                
                if((UserStatus.bAdminMode && (user.status&UserStatus.ST_VIDEOCAST)!=0)
                     || ((!UserStatus.bAdminMode) && (user.status&UserStatus.ST_HAVE_CAMERA)!=0))
                {
                    mContext.nativeOpenCloseVideo(user.userID, 0);
                
                }
            }
        }
        }
    };

    /**
     * Caches the six child views of a row so recycled rows skip the findViewById lookups.
     */
    public final static class UserHolder {
        ImageView imgeIcon;
        TextView tvName;
        ImageView imgeDesk;
        ImageView imgeHand;
        ImageView imgeAudio;
        ImageView imgeVideo;
    }
 
}
