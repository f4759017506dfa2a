/*
 * Fills a circle at the pen position, centred on the points' bounding rectangle, with radius half
 * its longer side but never below the line width, so one point with width 3 gives a dot of radius
 * 3.
 */
package com.evrino.android.ewb;

// 激光笔：在笔所在处画一个圆点

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class GLaserPen extends Graph
{
	public GLaserPen()
	{
		super(SurfaceEwb.GTP_LASERPEN);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (points.size() == 0)
		{
			return;
		}
		RectF rect = getRect();
		Paint paint = getPaint();
		paint.setStyle(Paint.Style.FILL);
		float radius = Math.max(Math.max(rect.width(), rect.height()) / 2, getInfo().getLineWidth());
		canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
	}
}
