/*
 * Draws the same trail as GCurve, but at alpha 0x60, about 38 percent, so what lies beneath stays
 * visible.
 */
package com.evrino.android.ewb;

// 荧光笔：半透明的手绘曲线

import android.graphics.Canvas;
import android.graphics.Paint;

public class GPenFlag extends GCurve
{
	public GPenFlag()
	{
		super(SurfaceEwb.GTP_PENFLAG);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint paint = getPaint();
		paint.setAlpha(0x60);
		drawTrail(canvas, paint);
	}
}
