/*
 * Binds a list of UserList.VideoShowInfo entries to rows of list_video_info_item, each showing the
 * entry's name and a checkbox that mirrors isShowing. The adapter keeps the caller's list object,
 * so the owner's later changes appear once the list view is told to refresh.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

/**
 * 多路视频选择列表：每行显示通道名称和是否正在显示。
 */
public class VideoShowInfoAdapter extends BaseAdapter {
	private List<UserList.VideoShowInfo> mList;
	private LayoutInflater mLayoutInflater;

	public VideoShowInfoAdapter(Context context, List<UserList.VideoShowInfo> list) {
		mList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay with an entry when entries move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows skip inflation; every field is set again below, so nothing carries over from
		// the row's previous position.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_video_info_item, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.item_name);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
		//复选框只显示状态，点击交给列表项
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		UserList.VideoShowInfo info = mList.get(position);
		tvName.setText(info.getVideoName());
		checkBox.setChecked(info.isShowing());
		return convertView;
	}
}
