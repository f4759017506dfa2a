/*
 * Shows a decoded video frame or a JPEG on a SurfaceView and lets the user pan, pinch-zoom and
 * double-tap it. createVv binds the view and sets the starting sizes, and surfaceCreated starts a
 * thread that calls Draw about every 60 ms until surfaceDestroyed clears mbLoop and joins it.
 * Frames sit in the shared VideoBit bitmap, which SetBitmapSize allocates or ViewJpgFile replaces.
 * Draw stretches that bitmap into an mCanvasX by mCanvasY rectangle offset by drawStart, and
 * onTouch changes both, while a double tap flips the activity's layout state and posts CMD_LAYOUT
 * to its handler.
 */
package com.evrino.android.ActiveMeeting7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

public class VidDecWindow implements SurfaceHolder.Callback, Runnable,View.OnTouchListener {

	private ActiveMeeting7Activity mContext = null;

	public SurfaceView 		svv;
	public SurfaceHolder	mSurfaceHolderVv = null;

	int		 		mSizeX = 0;
	int		 		mSizeY = 0;
    
	int				mCanvasX = 0;
	int				mCanvasY = 0;

	int             mOrgCanvasX = 0;
	int             mOrgCanvasY = 0;

	volatile boolean 		mbLoop = false;
	Thread 			thThis;

	int				mViewMode	= 0 ;
	/**
	 * The context must be an ActiveMeeting7Activity or the cast throws ClassCastException; the
	 * activity supplies colours, layout state and view ids.
	 */
	public VidDecWindow(Context context)
	{
		mContext = (ActiveMeeting7Activity)context;
	}

	/**
	 * 
	 * @param	nMode : view mode, JPEG files are shown only when it is not 0
	 */
	public void setViewMode(int nMode) {
		mViewMode = nMode;
	}

	/**
	 * Decodes a JPEG file into the video bitmap.
	 * @param strFileName
	 */
	public void ViewJpgFile(String strFileName)
	{
		
		// With mode 0 the call does nothing, so VideoBit and the sizes keep their values.
		if (mViewMode != 0) {
			Bitmap VideoBitOrg = BitmapFactory.decodeFile(strFileName);
			if (VideoBitOrg != null) { // 이미지 디코딩 성공
				VideoBit = Bitmap.createBitmap(VideoBitOrg, 0, 0, VideoBitOrg.getWidth(), VideoBitOrg.getHeight());
				// The sizes follow the new bitmap because Draw uses them as its source rectangle.
				mSizeX = VideoBit.getWidth();
				mSizeY = VideoBit.getHeight();
				VideoBitOrg.recycle();
			}
		}
	}

	public void createVv(SurfaceView view, int width, int height, int topMagin)
	{
		svv				= view;
		mSurfaceHolderVv= svv.getHolder();
		mSurfaceHolderVv.addCallback(this);
		// A height of 0 keeps the view's current layout height, but the size fields below still
		// get 0, so Draw paints nothing until surfaceChanged or SetBitmapSize sets real sizes.
		int lHeight = height;
		if (height == 0) {
			ViewGroup.LayoutParams lp = svv.getLayoutParams();
			lHeight = lp.height;
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, lHeight); 
		param.setMargins(0, topMagin, 0, 0) ; 
		svv.setLayoutParams(param);
		svv.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		svv.setOnTouchListener(this);
		
		// Base canvas, zoomed canvas and bitmap size all start at the view size, so the zoom
		// starts at 1.
		mOrgCanvasX		= width;
		mCanvasX		= width;
		mSizeX			= width;
		mOrgCanvasY		= height;
		mCanvasY		= height;
		mSizeY			= height;
	}
	
	/**
	 * Returns 1 after allocating a new RGB_565 bitmap and 0 when the size matches and a bitmap
	 * exists; two calls with 640 by 480 return 1 then 0.
	 */
	public int SetBitmapSize(int sizeX, int sizeY)
	{
		if ( ( mSizeX != sizeX ) || ( mSizeY != sizeY ) || (VideoBit == null)) {
			
			mSizeX = sizeX;
			mSizeY = sizeY;
			
			// Under the draw thread's lock, so Draw never sees a recycled bitmap.
			synchronized (mSurfaceHolderVv) {
				if ( VideoBit != null ) {
					if (VideoBit.isRecycled() == false) {
						VideoBit.recycle();
					}
				}

				VideoBit = Bitmap.createBitmap(mSizeX, mSizeY, Config.RGB_565);
			}

			return 1;
		} else {
			return 0;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	    // Locks the canvas only to read the real surface size, which resets both base and zoomed
	    // size; drawStart and mOldScale keep their values.
	    Canvas cv = mSurfaceHolderVv.lockCanvas();
	    mCanvasX = mOrgCanvasX = cv.getWidth();
	    mCanvasY = mOrgCanvasY = cv.getHeight();
	    mSurfaceHolderVv.unlockCanvasAndPost(cv);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Moves the callback to the view's current holder; mbLoop must be true before start or run
		// exits at once.
		if (mSurfaceHolderVv != null) {
			mSurfaceHolderVv.removeCallback(this);
			mSurfaceHolderVv = svv.getHolder();
			mSurfaceHolderVv.addCallback(this);
		}
		mbLoop = true;
		thThis = new Thread(this);
		thThis.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mbLoop = false;
		try {
			// Joining ensures no Draw call locks the surface after it is gone.
			thThis.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {

		while ( mbLoop ) {
			try { 
				Thread.sleep(60); 
			} 
			catch (Exception e) 
			{ e.printStackTrace(); }
			// The holder is the lock shared with SetBitmapSize and setOpen, so VideoBit can't be
			// recycled or cleared mid-draw.
			synchronized (mSurfaceHolderVv) {
				Draw();
			}
		}
	}
	Bitmap	VideoBit;
	
	public void Draw()
	{
		if ( mSurfaceHolderVv == null )
			return;

		Canvas canvas = null;
		try {
			canvas = mSurfaceHolderVv.lockCanvas();
			if (canvas == null)
				return;
            
            // With a zero size nothing is drawn, but the locked canvas is still posted in finally.
            if (mSizeX > 0 && mSizeY > 0) {
        		if ( mbOpen && VideoBit != null && VideoBit.isRecycled() == false) {
        			Rect rectSrc  = new Rect(0 , 0, mSizeX, mSizeY);
        			// The zoomed canvas is shifted by drawStart and inset one pixel per side; a
        			// 1600 by 1200 canvas with drawStart (-200,-100) maps the frame to
        			// (-199,-99)-(1399,1099).
        			Rect rectDest = new Rect((int)drawStart.x + 1 , (int)drawStart.y + 1, mCanvasX + (int)drawStart.x - 1, mCanvasY + (int)drawStart.y - 1);
        			canvas.drawBitmap(VideoBit, rectSrc, rectDest, null );
        		} else {
        			// A closed window or missing bitmap paints the background colour instead.
        			canvas.drawColor(mContext.getResources().getColor(R.color.main_video_bkg));
        		}
            }
            
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				mSurfaceHolderVv.unlockCanvasAndPost(canvas);
			}
		}
	}

	private static final int NONE = 0;  
	private static final int DRAG = 1;  
	private static final int ZOOM = 2;  
	private Boolean mbOpen = false;

	int mode = NONE;  
	Matrix mmatrix = new Matrix();  
	Matrix savedMatrix = new Matrix();  
	PointF start = new PointF();
	PointF end = new PointF();
	PointF mid = new PointF();  
	PointF drawStart = new PointF(); 
	float oldDist = 1f;  
	float mOldScale = 1.0f;
	/**
	 * Millisecond timestamps for double-tap detection; firClick is 0 when no tap is pending.
	 */
	private long firClick, secClick, distanceTime;
	private final int DOUBLE_CLICK_TIME = 300;
	public boolean onTouch(View view, MotionEvent event) 
	{
		Message msg = new Message();
		Bundle	bundle = new Bundle();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {  
		case MotionEvent.ACTION_DOWN:  
            savedMatrix.set(mmatrix);  
            start.set(event.getX(), event.getY());
            end.set(event.getX(), event.getY());
            mode = DRAG; 
            
            	Calendar myCalendar = Calendar.getInstance();
	            // A press within 300 ms of the first counts only if the gap is over 50 and under
	            // 300 ms: presses at 1000 and 1200 give 200 and toggle, while presses 20 ms apart
	            // just reset the pending tap.
	            if(firClick != 0 && myCalendar.getTimeInMillis() - firClick <= DOUBLE_CLICK_TIME) {
	            	if(secClick == 0) {
	            		secClick = myCalendar.getTimeInMillis();
	            		distanceTime = secClick - firClick;
	            	}
	    			if(distanceTime > 50 && distanceTime < DOUBLE_CLICK_TIME) {
	    				int old = mContext.mLayoutState;

	    				// double tap toggles the view's layout state against LS_NORMAL
	    				if ( view.getId() == mContext.ID_SCREEN) {
	    					if ( mContext.mLayoutState == mContext.LS_EWBFULL) {
	    						mContext.mLayoutState = mContext.LS_NORMAL;
	    					} else {
	    						mContext.mLayoutState = mContext.LS_EWBFULL;
	    					}			
	    				}

	    				if ( view.getId() == mContext.ID_DECODE) {
	    					if ( mContext.mLayoutState == mContext.LS_DECVIDFULL) {
	    						mContext.mLayoutState = mContext.LS_NORMAL;
	    					} else {
	    						mContext.mLayoutState = mContext.LS_DECVIDFULL;
	    					}			
	    				}

	    				if ( view.getId() == mContext.ID_DECODE2) {
	    					if ( mContext.mLayoutState == mContext.LS_DECVIDFULL2) {
	    						mContext.mLayoutState = mContext.LS_NORMAL;
	    					} else {
	    						mContext.mLayoutState = mContext.LS_DECVIDFULL2;
	    					}			
	    				}
	    		
	    				// The message is posted only when a view id matched and the state changed,
	    				// carrying the tapped view's id.
	    				if ( old != mContext.mLayoutState) {
							
							bundle.putString("CMD", "CMD_LAYOUT");
							bundle.putInt("ID", view.getId());
							msg.setData(bundle);
							ActiveMeeting7Activity.mHandler.sendMessage(msg);
	    				}
	    				
	    				firClick = 0;
	    				secClick = 0;
	    			} else {
	    				firClick = 0;
	    				secClick = 0;
	    			}
	    			
	            } else {
	            	// Starts a new pending tap; a press more than 300 ms after the last also lands
	            	// here.
	            	firClick = myCalendar.getTimeInMillis();
	            	distanceTime = 0;
	            }
            
            break;  
        case MotionEvent.ACTION_POINTER_DOWN:  
            oldDist = spacing(event);  
            // Fingers 10 px apart or less are ignored, which also keeps the later division by
            // oldDist away from zero.
            if (oldDist > 10f) {  
                savedMatrix.set(mmatrix);  
                midPoint(mid, event);  
                mode = ZOOM;  
            }  
            break;  
       case MotionEvent.ACTION_POINTER_UP:
       case MotionEvent.ACTION_UP:
       {  
			mode = NONE;  
		}
       	break;
		case MotionEvent.ACTION_MOVE:  

			if (mode == DRAG) {  
				mmatrix.set(savedMatrix);  
				mmatrix.postTranslate(event.getX() - start.x,
						event.getY() - start.y); // 创建映射矩阵  

				// Panning uses the movement since the last event (end), not since the press.
				drawStart.x += event.getX() - end.x;
				drawStart.y += event.getY() - end.y;			// Auto drawStart Movement Inside MAX size
				// Keeps the offset between mOrgCanvasX - mCanvasX and 0 so the zoomed image covers
				// the view; base 800 and zoom 1600 allow x from -800 to 0.
				drawStart.x = drawStart.x > 0 ? 0 : drawStart.x;
				drawStart.y = drawStart.y > 0 ? 0 : drawStart.y;
				drawStart.x = mCanvasX + (int)drawStart.x - mOrgCanvasX < 0 ? mOrgCanvasX - mCanvasX : drawStart.x;
				drawStart.y = mCanvasY + (int)drawStart.y - mOrgCanvasY < 0 ? mOrgCanvasY - mCanvasY : drawStart.y;	
				
				end.x = event.getX();
				end.y = event.getY();
			} else if (mode == ZOOM) {  
				float newDist = spacing(event);  
				if (newDist > 10f) {  
					mmatrix.set(savedMatrix);  
					// Spreading from 100 to 200 px gives 1 + 100/1000 = 1.1; oldDist stays fixed
					// while mOldScale is multiplied on every move, so a held spread keeps changing
					// the zoom until it hits 1x or 3x.
					float scaleXY = 1.0f + (newDist - oldDist) / (10f * oldDist);
					mmatrix.postScale(scaleXY, scaleXY*(-1), mid.x, mid.y); 
					// 设置缩放比例  
					float thisScale = mOldScale * scaleXY;
					thisScale = thisScale < 1.0f ? 1.0f : thisScale;
					thisScale = thisScale > 3.0f ? 3.0f : thisScale;

					// Keeps the point under the finger midpoint in place: scale 1 to 1.1 with
					// mid.x 400 moves drawStart.x by -40.
					drawStart.x += (mOldScale - thisScale) * mid.x;
					drawStart.y += (mOldScale - thisScale) * mid.y;					

					mCanvasX = (int) (mOrgCanvasX * thisScale);
					mCanvasY = (int) (mOrgCanvasY * thisScale);

					drawStart.x = drawStart.x > 0 ? 0 : drawStart.x;
					drawStart.y = drawStart.y > 0 ? 0 : drawStart.y;
					drawStart.x = mCanvasX + (int)drawStart.x - mOrgCanvasX < 0 ? mOrgCanvasX - mCanvasX : drawStart.x;
					drawStart.y = mCanvasY + (int)drawStart.y - mOrgCanvasY < 0 ? mOrgCanvasY - mCanvasY : drawStart.y;

					mOldScale = thisScale;
				}  
			} 
			break;  
		}  

		return true; 
	} 
	
	/** 
	 * 2点の間の距離を測定 
	 */  
	private float spacing(MotionEvent event) {  
		// Uses pointers 0 and 1, so the event must hold at least two pointers.
		float x = event.getX(0) - event.getX(1);  
		float y = event.getY(0) - event.getY(1);  
		return (float) Math.sqrt(x * x + y * y);  
	}  

	// 2つの点の中点を計算  
	private void midPoint(PointF point, MotionEvent event) {  
		float x = event.getX(0) + event.getX(1);  
		float y = event.getY(0) + event.getY(1);  
		point.set(x / 2, y / 2);  
	}  
	
	
	public Boolean isOpen() {
		return mbOpen;
	}

	public void setOpen(Boolean bOpen) {
		// Opening clears an existing bitmap to black; closing drops it under the draw lock, so
		// Draw paints the background and SetBitmapSize must allocate again.
		if ( bOpen == true) {
			if ( VideoBit != null)
				VideoBit.eraseColor( Color.BLACK );
		} else {
			synchronized (mSurfaceHolderVv) {
				VideoBit = null;
			}
		}
		mbOpen = bOpen;
	}

	 public void refresh () {
    	 // GONE hides a closed window and also removes it from layout.
    	 svv.setVisibility( isOpen() ? View.VISIBLE : View.GONE);
     }
}
