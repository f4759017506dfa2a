/*
 * Carries one whiteboard shape's identity and style: type, owning user, id, board id, page, line
 * width, colour, and the scale and offset to the screen. The copy constructor derives a new shape
 * from an existing one, and the ids of such copies come from one counter shared by the class.
 */
package com.evrino.android.ewb;

// 白板图形的属性：类型、所属用户/编号、页、线宽、颜色和白板到屏幕的比例

import android.graphics.Color;
import android.graphics.PointF;

import com.evrino.android.ActiveMeeting7.UserStatus;

public class EwbInfo
{
	/**
	 * Shared by all instances; the synchronized newId increments it, so the first id handed out is
	 * 1 and no two copies get the same id.
	 */
	private static int sLastId = 0;

	private int type = 0;
	private int userId = 0;
	private int id = 0;
	private int ewbId = 0;
	private int pageOwenTo = 0;
	private int lineWidth = 3;
	private int frameColor = Color.RED;
	private float scaleX = 1;
	private float scaleY = 1;
	private PointF offPoint = new PointF(0, 0);

	/**
	 * Leaves userId and id at 0; Graph.onNetData sets them for shapes received from the network.
	 */
	public EwbInfo()
	{
	}

	// 复制属性，用户为自己，编号重新分配
	public EwbInfo(EwbInfo info)
	{
		type = info.type;
		ewbId = info.ewbId;
		pageOwenTo = info.pageOwenTo;
		lineWidth = info.lineWidth;
		frameColor = info.frameColor;
		scaleX = info.scaleX;
		scaleY = info.scaleY;
		// A new PointF, so moving the copy's offset leaves the original's untouched.
		offPoint = new PointF(info.offPoint.x, info.offPoint.y);

		userId = UserStatus.mMyUserID;
		id = newId();
	}

	private static synchronized int newId()
	{
		return ++sLastId;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getEwbId()
	{
		return ewbId;
	}

	public void setEwbId(int ewbId)
	{
		this.ewbId = ewbId;
	}

	public int getPageOwenTo()
	{
		return pageOwenTo;
	}

	public void setPageOwenTo(int pageOwenTo)
	{
		this.pageOwenTo = pageOwenTo;
	}

	public int getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(int lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public int getFrameColor()
	{
		return frameColor;
	}

	public void setFrameColor(int frameColor)
	{
		this.frameColor = frameColor;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public void setScaleX(float scaleX)
	{
		this.scaleX = scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScaleY(float scaleY)
	{
		this.scaleY = scaleY;
	}

	public PointF getOffPoint()
	{
		// Returns the live offset object, so changing it changes this info.
		return offPoint;
	}
}
