/*
 * Strokes the bounding rectangle of the points with a corner radius of a quarter of its shorter
 * side, so 80x40 gives radius 10.
 */
package com.evrino.android.ewb;

// 圆角矩形：两点为对角

import android.graphics.Canvas;
import android.graphics.RectF;

public class GRoundRect extends Graph
{
	public GRoundRect()
	{
		super(SurfaceEwb.GTP_ROUNDRECT);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		RectF rect = getRect();
		float r = Math.min(rect.width(), rect.height()) / 4;
		canvas.drawRoundRect(rect, r, r, getPaint());
	}
}
