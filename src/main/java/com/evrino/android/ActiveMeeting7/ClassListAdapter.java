/*
 * Shows ClassList.roomList in a ListView, one row per room with its name and a status line.
 * getCount reads the list directly, so the view has to be refreshed after the list is rebuilt.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ClassListAdapter extends BaseAdapter{
	private String TAG = "ClassListAdapter";
	Context mContext;
    ClassList mClassList;
    LayoutInflater mLayoutInflater; 

    public ClassListAdapter( Context context, ClassList classlist) {
    	mContext = context;
        mClassList = classlist;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mClassList.roomList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ClassInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A fresh holder is made on every call but is replaced by the tagged one when a row is
    	// recycled, so findViewById runs only for new rows.
    	MeetingHolder mtHolder = new MeetingHolder();
        if (convertView==null)
        {
            convertView = mLayoutInflater.inflate(R.layout.list_meeting_item, null);
            mtHolder.tvRoomName = (TextView) convertView.findViewById(R.id.meeting_name);
            mtHolder.tvStatus = (TextView) convertView.findViewById(R.id.meeting_status);
            
            convertView.setTag(mtHolder);
        } else 
        {
        	mtHolder = (MeetingHolder) convertView.getTag();
        }
        String online = "";
        ClassList.ClassInfo room = mClassList.roomList.get(position); 
        // Any positive nTOnline counts as host online; zero or negative shows the offline string.
        // Example: 3 of 10 users gives "(3/10)" followed by that string.
        if (room.nTOnline > 0){
        	online = mContext.getResources().getString(R.string.m_host_online);
        }else {
        	online = mContext.getResources().getString(R.string.m_host_outline);
        }
        mtHolder.tvRoomName.setText(room.roomName);
        mtHolder.tvStatus.setText("("+room.nOnlineUser+"/"+room.nTotalUser+")"+online);
        return convertView;
        
    }

    public static final class MeetingHolder
    {
        TextView tvRoomName;
        TextView tvStatus;
    }
}
