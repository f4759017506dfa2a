/*
 * Builds a picture shape from a bitmap through pasteBmp and keeps the PNG encoding of the cropped
 * image; that PNG is what getNetData sends and what onNetData replaces on receipt. Drawing
 * stretches the bitmap over the bounding rectangle of the two stored points.
 */
package com.evrino.android.ewb;

// 贴图：位图画在两点所围的矩形里；网络数据在点之后加 PNG 长度和 PNG 数据

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class GBmp extends Graph
{
	private Bitmap mBitmap = null;
	private byte[] mPng = new byte[0];

	public GBmp()
	{
		super(SurfaceEwb.GTP_BMP);
	}

	// width/height 为 0 时用位图本身大小，src 为 null 时取整张位图，fit 时按比例放进 width x height
	public boolean pasteBmp(Bitmap bitmap, Point origin, float width, float height, Rect src, boolean fit)
	{
		if (bitmap == null)
		{
			return false;
		}
		if (src == null)
		{
			src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		// The crop is copied now, so later changes to the source bitmap do not affect the shape.
		mBitmap = Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height());

		float w = width > 0 ? width : src.width();
		float h = height > 0 ? height : src.height();
		if (fit)
		{
			// Fit keeps the aspect ratio inside w x h: a 400x200 crop into 100x100 gives scale
			// min(0.25, 0.5) = 0.25 and a 100x50 rectangle.
			float scale = Math.min(w / src.width(), h / src.height());
			w = src.width() * scale;
			h = src.height() * scale;
		}
		points.clear();
		points.add(new PointF(origin.x, origin.y));
		points.add(new PointF(origin.x + w, origin.y + h));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		mPng = baos.toByteArray();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap == null || points.size() < 2)
		{
			return;
		}
		Paint paint = getPaint();
		// Opaque black keeps the paint alpha at full, so the shape's colour cannot tint or fade
		// the image.
		paint.setColor(Color.BLACK);
		paint.setFilterBitmap(true);
		// A null source rectangle draws the whole bitmap, scaled into the points' rectangle.
		canvas.drawBitmap(mBitmap, null, getRect(), paint);
	}

	@Override
	public int getDataLen()
	{
		return super.getDataLen() + 4 + mPng.length;
	}

	@Override
	public int getNetData(byte[] data)
	{
		return putBytes(data, super.getNetData(data), mPng);
	}

	@Override
	public void onNetData(int ewbId, int pageId, int userId, int id, byte[] data, int nLen)
	{
		super.onNetData(ewbId, pageId, userId, id, data, nLen);
		// super.onNetData must run first, because getBytes finds the PNG right after the points it
		// has just read.
		byte[] png = getBytes(data, nLen);
		mPng = png == null ? new byte[0] : png;
		// If the bytes do not decode, mBitmap is null and onDraw draws nothing.
		mBitmap = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}
