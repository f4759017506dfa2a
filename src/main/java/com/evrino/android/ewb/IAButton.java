/*
 * Pairs a bitmap with an id and a screen rectangle set through setRect. hitPoint tests touches
 * against that rectangle, and getRectOrg gives the bitmap's full source area for drawing.
 */
package com.evrino.android.ewb;

// 白板上的图片按钮（缩放按钮）

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class IAButton
{
	private int mId;
	private Bitmap mBitmapNormal;
	/**
	 * Empty until setRect, so no point hits the button before then.
	 */
	private RectF mRect = new RectF();

	public IAButton(int id, Bitmap bitmap)
	{
		mId = id;
		mBitmapNormal = bitmap;
	}

	public int getId()
	{
		return mId;
	}

	public void setRect(RectF rect)
	{
		// Copied, so later changes to the caller's rectangle do not move the button.
		mRect = new RectF(rect);
	}

	public Bitmap getBitmapNormal()
	{
		return mBitmapNormal;
	}

	// 图片本身的区域
	public Rect getRectOrg()
	{
		return new Rect(0, 0, mBitmapNormal.getWidth(), mBitmapNormal.getHeight());
	}

	public boolean hitPoint(PointF pt)
	{
		// RectF.contains includes the left and top edges but not the right and bottom ones.
		return mRect.contains(pt.x, pt.y);
	}
}
