/*
 * Shows a string scaled to fill the height of its points' rectangle. The string travels as
 * length-prefixed UTF-8 after the base point data, and onNetData restores it.
 */
package com.evrino.android.ewb;

// 文本：文字画在两点所围的矩形里；网络数据在点之后加文字长度和 UTF-8 文字

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.charset.Charset;

public class GText extends Graph
{
	/**
	 * One charset instance serves every encode and decode.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private String mText = "";

	public GText()
	{
		super(SurfaceEwb.GTP_TEXT);
	}

	public void setText(String text)
	{
		mText = text;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (points.size() == 0 || mText.length() == 0)
		{
			return;
		}
		RectF rect = getRect();
		Paint paint = getPaint();
		paint.setStyle(Paint.Style.FILL);

		// 字号随矩形高度缩放（本地输入时矩形正是默认字号下文字的范围）
		Rect bounds = new Rect();
		paint.getTextBounds(mText, 0, mText.length(), bounds);
		float scale = 1;
		if (bounds.height() > 0 && rect.height() > 0)
		{
			// Bounds 20 tall in a rectangle 40 tall give scale 2, doubling the text size.
			scale = rect.height() / bounds.height();
			paint.setTextSize(paint.getTextSize() * scale);
		}
		// bounds.top is negative above the baseline, so subtracting its scaled value puts the tops
		// of the glyphs on rect.top with the baseline below.
		canvas.drawText(mText, rect.left - bounds.left * scale, rect.top - bounds.top * scale, paint);
	}

	@Override
	public int getDataLen()
	{
		// The length counts UTF-8 bytes, not characters, to match what getNetData writes.
		return super.getDataLen() + 4 + mText.getBytes(UTF8).length;
	}

	@Override
	public int getNetData(byte[] data)
	{
		return putBytes(data, super.getNetData(data), mText.getBytes(UTF8));
	}

	@Override
	public void onNetData(int ewbId, int pageId, int userId, int id, byte[] data, int nLen)
	{
		super.onNetData(ewbId, pageId, userId, id, data, nLen);
		byte[] text = getBytes(data, nLen);
		// Missing or zero-length text decodes to an empty string, the same as empty local text.
		mText = text == null ? "" : new String(text, UTF8);
	}
}
