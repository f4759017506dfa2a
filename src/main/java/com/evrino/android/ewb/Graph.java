/*
 * Base of every whiteboard shape: it holds the points, an EwbInfo for identity and style, an edit
 * state, the last drag point and an optional transfer mode. draw calls the subclass's onDraw and
 * then adds a dashed frame in edit state. getDataLen, getNetData and onNetData define the shared
 * header and point block, and subclasses append their own bytes through putBytes and getBytes. The
 * buffer given to getNetData must hold at least getDataLen bytes.
 */
package com.evrino.android.ewb;

// 白板图形的基类：点以白板单位保存；SurfaceEwb 给 draw 的画布已把白板单位换算到屏幕
// 网络数据（小端）：线宽、颜色、点数、各点 x,y（取整）

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Xfermode;

import java.util.ArrayList;
import java.util.List;

public abstract class Graph
{
	/**
	 * Public and mutable; addPoint, setPointByIndex and setPtLast store copies, so callers may
	 * reuse their PointF.
	 */
	public List<PointF> points = new ArrayList<PointF>();

	private EwbInfo mInfo;
	/**
	 * Only GST_EDIT changes drawing here, by adding the dashed frame.
	 */
	private int mState = SurfaceEwb.GST_NONE;
	private PointF mPtLast = new PointF();
	/**
	 * Applied to every paint from getPaint; null keeps normal drawing.
	 */
	private Xfermode mXfermode = null;

	protected Graph(int type)
	{
		mInfo = new EwbInfo();
		mInfo.setType(type);
	}

	public EwbInfo getInfo()
	{
		return mInfo;
	}

	public void setInfo(EwbInfo info)
	{
		mInfo = info;
	}

	public int getType()
	{
		return mInfo.getType();
	}

	public int getState()
	{
		return mState;
	}

	public void setState(int state)
	{
		mState = state;
	}

	public PointF getPtLast()
	{
		return mPtLast;
	}

	public void setPtLast(PointF pt)
	{
		mPtLast = new PointF(pt.x, pt.y);
	}

	public void setXfermode(Xfermode mode)
	{
		mXfermode = mode;
	}

	public void addPoint(PointF pt)
	{
		points.add(new PointF(pt.x, pt.y));
	}

	public void setPointByIndex(int index, PointF pt)
	{
		// Throws IndexOutOfBoundsException unless index names an existing point.
		points.set(index, new PointF(pt.x, pt.y));
	}

	// 从 ptLast 移到 pt，并记下 pt 作为下一次移动的起点
	public void move(PointF pt, PointF ptLast)
	{
		float dx = pt.x - ptLast.x;
		float dy = pt.y - ptLast.y;
		// Points move in place, by an offset in whatever units pt and ptLast use.
		for (PointF p : points)
		{
			p.offset(dx, dy);
		}
		mPtLast = new PointF(pt.x, pt.y);
	}

	// 所有点的外接矩形（白板单位）
	public RectF getRect()
	{
		RectF rect = new RectF();
		for (int i = 0; i < points.size(); i++)
		{
			PointF p = points.get(i);
			// The first point seeds the rectangle; with no points the result stays (0,0,0,0).
			if (i == 0)
			{
				rect.set(p.x, p.y, p.x, p.y);
			}
			else
			{
				rect.union(p.x, p.y);
			}
		}
		return rect;
	}

	public void draw(Canvas canvas)
	{
		onDraw(canvas);
		// The edit frame is drawn after the shape, so it lies on top.
		if (mState == SurfaceEwb.GST_EDIT)
		{
			drawDashRect(canvas);
		}
	}

	protected abstract void onDraw(Canvas canvas);

	protected Paint getPaint()
	{
		// A new Paint on every call, so subclasses can change style, alpha or size without
		// affecting later draws.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mInfo.getLineWidth());
		paint.setColor(mInfo.getFrameColor());
		paint.setXfermode(mXfermode);
		return paint;
	}

	// 虚线框：选择框，或被选中图形的外框
	protected void drawDashRect(Canvas canvas)
	{
		Paint paint = getPaint();
		paint.setColor(0xFF808080);
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));
		canvas.drawRect(getRect(), paint);
	}

	public int getDataLen()
	{
		// Three header ints plus two ints per point, so 3 points give 12 + 24 = 36 bytes.
		return 12 + points.size() * 8;
	}

	public int getNetData(byte[] data)
	{
		int nOff = 0;
		nOff = putInt(data, nOff, mInfo.getLineWidth());
		nOff = putInt(data, nOff, mInfo.getFrameColor());
		nOff = putInt(data, nOff, points.size());
		for (PointF p : points)
		{
			// Coordinates are rounded to whole units, so 10.6 is sent as 11 and fractions are lost
			// in transit.
			nOff = putInt(data, nOff, Math.round(p.x));
			nOff = putInt(data, nOff, Math.round(p.y));
		}
		return nOff;
	}

	public void onNetData(int ewbId, int pageId, int userId, int id, byte[] data, int nLen)
	{
		mInfo.setEwbId(ewbId);
		mInfo.setPageOwenTo(pageId);
		mInfo.setUserId(userId);
		mInfo.setId(id);
		// Points are cleared first, so a payload shorter than the header leaves the shape empty
		// with its style unchanged.
		points.clear();
		if (nLen < 12)
		{
			return;
		}
		mInfo.setLineWidth(getInt(data, 0));
		mInfo.setFrameColor(getInt(data, 4));
		// The count is capped to what nLen holds: nLen 30 that claims 5 points reads only
		// (30-12)/8 = 2.
		int nCount = Math.min(getInt(data, 8), (nLen - 12) / 8);
		for (int i = 0; i < nCount; i++)
		{
			points.add(new PointF(getInt(data, 12 + i * 8), getInt(data, 16 + i * 8)));
		}
	}

	protected static int putInt(byte[] data, int nOff, int value)
	{
		System.arraycopy(SurfaceEwb.intToBytes(value), 0, data, nOff, 4);
		return nOff + 4;
	}

	/** Writes the bytes after the points, length first; GText and GBmp carry their text and image this way. */
	protected static int putBytes(byte[] data, int nOff, byte[] bytes)
	{
		// Callers size data with getDataLen, which counts these 4 bytes plus the array length.
		nOff = putInt(data, nOff, bytes.length);
		System.arraycopy(bytes, 0, data, nOff, bytes.length);
		return nOff + bytes.length;
	}

	/** The length-prefixed bytes after the points, as putBytes writes them, or null when there are none. */
	protected byte[] getBytes(byte[] data, int nLen)
	{
		// The offset depends on the points already parsed, so subclasses call this only after
		// super.onNetData.
		int nOff = 12 + points.size() * 8;
		if (nLen - nOff < 4)
		{
			return null;
		}
		int len = getInt(data, nOff);
		nOff += 4;
		// Zero, negative or overlong lengths return null instead of reading past the data.
		if (len <= 0 || len > nLen - nOff)
		{
			return null;
		}
		byte[] bytes = new byte[len];
		System.arraycopy(data, nOff, bytes, 0, len);
		return bytes;
	}

	protected static int getInt(byte[] data, int nOff)
	{
		byte[] temp = new byte[4];
		// Reads the 4 bytes at nOff; data must hold them or arraycopy throws.
		System.arraycopy(data, nOff, temp, 0, 4);
		return SurfaceEwb.BytesToInt(temp);
	}
}
