/*
 * Wraps a SurfaceView whose surface is handed to native code for one video slot, picked by index.
 * The view starts hidden. Surface callbacks pass the surface to
 * ActiveMeeting7Activity.nativeSetVideoSurface with true when it changes and false when it is
 * destroyed, and refresh shows or hides the view by isOpen and paints a placeholder.
 */
package com.evrino.android.ActiveMeeting7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * video render
 */
public class VideoRender implements SurfaceHolder.Callback {
	private String TAG = "VideoRender"; 
	private int index = -1;
	private SurfaceView mSurfaceview;
	private SurfaceHolder mHolder;
	private Boolean isOpen;
	private int width;
	private int height;
	private Bitmap backgroundBitmap;
	public VideoRender(int index,SurfaceView surfaceview,Boolean isOpen) {
		this.index = index;
		this.isOpen = isOpen;
		mSurfaceview = surfaceview;
		mSurfaceview.setVisibility(View.GONE);
		mHolder = mSurfaceview.getHolder();
		mHolder.addCallback(this);
	}
	public Boolean isOpen() {
		return isOpen;
	}

	public void setOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}
	public SurfaceView getSurfaceview() {
		return mSurfaceview;
	}

	public void setSurfaceview(SurfaceView mSurfaceview) {
		// Moves this callback from the old holder to the new view's holder, so events come from
		// one view only.
		mHolder.removeCallback(this);
		this.mSurfaceview = mSurfaceview;
		mHolder = mSurfaceview.getHolder();
		mHolder.addCallback(this);
	}
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}

	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		this.backgroundBitmap = backgroundBitmap;
	}
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Only stores and logs the size; drawing here never reads it.
	 */
	public void setVideoSize(int width, int height) {
		Log.i(TAG,"SetVideoSize width="+width+", height="+height);
		this.width = width;
		this.height = height;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG,"surfaceChanged");
		
		// Refresh runs first, so the placeholder is painted before native code receives the
		// surface.
		refresh();
		ActiveMeeting7Activity.nativeSetVideoSurface(mHolder.getSurface(), true,index);		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG,"surfaceCreated");
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG,"surfaceDestroyed");
		ActiveMeeting7Activity.nativeSetVideoSurface(mHolder.getSurface(), false,index);		

	}
    public void refresh () {
    	 // isOpen is unboxed here, so a null value throws NullPointerException.
    	 mSurfaceview.setVisibility( isOpen() ? View.VISIBLE : View.GONE);
    	 if(!isOpen) return;
    	 
    	 Canvas canvas = mHolder.lockCanvas();
         if (canvas != null) {
             if (backgroundBitmap != null) {
            	 // The background bitmap is stretched over the whole canvas; without one the
            	 // surface is filled white.
            	 Rect rectdst = new Rect(0, 0,canvas.getWidth(),canvas.getHeight());
                 Rect rectSrc = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            	 canvas.drawBitmap(backgroundBitmap, rectSrc, rectdst, new Paint());
             } else {
                 canvas.drawColor(Color.WHITE);
             }
             
             // Posting sits inside the null check, so nothing is posted when the surface can't be
             // locked.
             mHolder.unlockCanvasAndPost(canvas);
         }
     }
 }
