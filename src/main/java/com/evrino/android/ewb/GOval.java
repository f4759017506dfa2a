/*
 * Strokes an oval that fills the bounding rectangle of all the points.
 */
package com.evrino.android.ewb;

// 椭圆：两点所围矩形的内切椭圆

import android.graphics.Canvas;

public class GOval extends Graph
{
	public GOval()
	{
		super(SurfaceEwb.GTP_ELLIPSE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawOval(getRect(), getPaint());
	}
}
