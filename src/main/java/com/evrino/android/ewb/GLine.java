/*
 * Draws a straight segment with round ends between the first two points; fewer than two points
 * draw nothing, and any further points are ignored.
 */
package com.evrino.android.ewb;

// 线段：第一点到第二点

import android.graphics.Canvas;
import android.graphics.Paint;

public class GLine extends Graph
{
	public GLine()
	{
		super(SurfaceEwb.GTP_LINE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (points.size() < 2)
		{
			return;
		}
		Paint paint = getPaint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, paint);
	}
}
