/*
 * Strokes the bounding rectangle of the points with the shape's own width and colour.
 */
package com.evrino.android.ewb;

// 矩形：两点为对角

import android.graphics.Canvas;

public class GRect extends Graph
{
	public GRect()
	{
		super(SurfaceEwb.GTP_RECT);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawRect(getRect(), getPaint());
	}
}
