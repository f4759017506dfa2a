/*
 * Draws a circle centred in the bounding rectangle of the points, with the shorter side as
 * diameter, so a 100x60 rectangle gives radius 30.
 */
package com.evrino.android.ewb;

// 正圆：两点所围矩形的内切圆

import android.graphics.Canvas;
import android.graphics.RectF;

public class GCircle extends Graph
{
	public GCircle()
	{
		super(SurfaceEwb.GTP_CIRCLE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		RectF rect = getRect();
		canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, getPaint());
	}
}
