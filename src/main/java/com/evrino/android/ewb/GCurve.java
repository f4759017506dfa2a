/*
 * Draws the points as one path of joined segments with round caps and joins. drawTrail takes the
 * paint as an argument so subclasses such as GPenFlag can change it first.
 */
package com.evrino.android.ewb;

// 手绘曲线：依次连起所有点

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

public class GCurve extends Graph
{
	public GCurve()
	{
		super(SurfaceEwb.GTP_PENTRAIL);
	}

	/**
	 * Lets subclasses reuse the trail drawing under their own type.
	 */
	protected GCurve(int type)
	{
		super(type);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawTrail(canvas, getPaint());
	}

	protected void drawTrail(Canvas canvas, Paint paint)
	{
		if (points.size() == 0)
		{
			return;
		}
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);

		Path path = new Path();
		PointF p = points.get(0);
		path.moveTo(p.x, p.y);
		for (int i = 1; i < points.size(); i++)
		{
			p = points.get(i);
			path.lineTo(p.x, p.y);
		}
		// The zero-length segment shows as a dot only because of the round cap set above.
		if (points.size() == 1)
		{
			path.lineTo(p.x, p.y); // 单点画成一个圆点
		}
		canvas.drawPath(path, paint);
	}
}
