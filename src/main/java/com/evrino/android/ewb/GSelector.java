/*
 * Draws only the grey dashed bounding rectangle of its points, the frame that marks a selection
 * area.
 */
package com.evrino.android.ewb;

// 选择/删除用的虚线矩形

import android.graphics.Canvas;

public class GSelector extends Graph
{
	public GSelector()
	{
		super(SurfaceEwb.GTP_OBJECT);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawDashRect(canvas);
	}
}
