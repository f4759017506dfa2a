/*
 * Renders a shared whiteboard page on a SurfaceView: a background page image, vector graphs drawn
 * locally, and graphs received as binary records. Touches go either to viewing (pan, pinch or
 * button zoom, swipe page turn, double-tap layout toggle) or to editing (toolbar tool choice and
 * shape creation), depending on isEditable. Graphs are painted into the offscreen mBitmap by
 * drawToBitmap and drawPartToBitmap. A background thread polls the shared mbDraw flag every 40 ms
 * and has Draw blit mBitmap plus overlays to the surface. Edits and page turns are written as
 * little-endian int records and handed to the host activity's nativeEWBData; incoming records
 * enter through onRcvRawData and onUnitData, and the mPermission bits decide who may draw, turn
 * pages or send.
 */
package com.evrino.android.ewb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrino.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.evrino.android.ActiveMeeting7.R;
import com.evrino.android.ActiveMeeting7.UserStatus;
import com.evrino.android.util.ColorPickerDialog2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SurfaceEwb extends SurfaceView implements SurfaceHolder.Callback
{
	/* * 默认尺寸 */
	 private final int defaultX = 640, defaultY = 480, CX_WB = 1280,
	 CY_WB = 1280, defaultPageCount = 24;

	 private static final String TAG = "SurfaceEwb";

	 /**
	  * Set to MOVING on a view-mode ACTION_DOWN and back to RESET on ACTION_UP; ACTION_MOVE only
	  * pans while the state is MOVING.
	  */
	 private int touchState = TOUCH_STATE_RESET;
	 private static final int TOUCH_STATE_RESET = 0;
	 private static final int TOUCH_STATE_MOVING = 1;

	/* * 速度基准值 */
	 private static final int SNAP_VELOCITY = 600;

	/* * 移动阈值 */
	 private static final int TOUCH_SLOP = 5;

	 /**
	  * Obtained on the first event of a gesture and recycled on ACTION_UP; onTouchEvent1 and the
	  * edit branch of onTouchEvent share this one instance.
	  */
	 private VelocityTracker mVelocityTracker;

	 /**
	  * Previous touch position; onTouchEvent1 updates it after every event, so each move delta is
	  * measured from the event before it.
	  */
	 private float mLastMotionX;

	 private float mLastMotionY;

	 /**
	  * True sends touches to the drawing tools, false to pan, zoom and page turn; touchUp,
	  * setPermission and notifyPermissionChange all change it.
	  */
	 private boolean isEditable = false;

	 /**
	  * Bitmask of EWB_PMS_* flags; the starting value 3 is DRAW | TURN without SEND, so nothing is
	  * sent until permissions are set.
	  */
	 private int mPermission = 3;

	 public static final int EWB_PMS_NONE = 0x0000; // 没有任何权限
	 public static final int EWB_PMS_DRAW = 0x0001; // 画图权限
	 public static final int EWB_PMS_TURN = 0x0002; // 翻页权限
	 public static final int EWB_PMS_SEND = 0x0004; // 发送权限

	 /**
	  * Sub-command codes read from the first int of onRcvRawData; only NORMAL, FLUSH and RCVLAST
	  * are acted on there.
	  */
	 private static final int EWB_NORMAL = 0;
	 private static final int EWB_PGDN = 1; // 向用户发页脏消息
	 private static final int EWB_RCVLAST = 2; // 接收上一次数据
	 private static final int EWB_DIR = 3; // 设置服务器数据缓存目录
	 private static final int EWB_ADD_PAGE = 4; // 添加一个页面
	 private static final int EWB_FLUSH = 5; // 更新
	 private static final int EWB_CENTER_POINT = 6; // 设置中心点
	 private static final int EWB_ROTA = 7; // 设置旋转角度

	 /**
	  * Scroll offset in screen pixels, subtracted from where the page is drawn; at fit zoom with
	  * turn permission mOffsetX may range from -mWidth to mWidth so a neighbouring page can slide
	  * in.
	  */
	 private int mOffsetX = 0;

	 private int mOffsetY = 0;

	 static final int TOUCH_MODE_NONE = 0;
	 static final int TOUCH_MODE_DRAG = 1;
	 static final int TOUCH_MODE_ZOOM = 2;

	 /**
	  * Finger spacing and midpoint captured when the second finger lands; pinch zoom measures
	  * against them.
	  */
	 float oldDist = 1;
	 PointF mid = new PointF();
	 int mode = TOUCH_MODE_NONE;

	 /**
	  * Zoom at which the whole page fits the view, the smaller of the width and height ratios;
	  * mScale is kept between this and 3, and page turning works only while the two are equal.
	  */
	 private float mFitScale = 1;

	 private float mScale = 1;
	 /**
	  * Pressing BTN_IN multiplies mScale by this value and pressing BTN_OUT divides by it.
	  */
	 private final float ZOOM_SPEED = 0.8f; // 每次按钮缩放的比例

	/**
	 * Holds the two zoom buttons; onLayout gives them their rectangles and hitButton tests touches
	 * against them.
	 */
	private List<IAButton> mlistButton = new ArrayList<IAButton>();
	private static final int BTN_OUT = 1003;
	private static final int BTN_IN = 1002;
	private static final int BUTTON = 1001;
	private static final int BUTTONCOUNT = 10;
	private static final int BUTTONNHOLD = 15;

	 /**
	  * mBitmap is the offscreen page at the background's own pixel size; mPtScale maps board units
	  * to view pixels and always has equal x and y, view width divided by board width.
	  */
	 private Bitmap mBitmap = null;
	 private PointF mPtScale = null;

	 /**
	  * Current view size, refreshed in onMeasure and onLayout.
	  */
	 private int mWidth = 0;
	 private int mHeight = 0;

	 /**
	  * Page size on screen at mScale 1: the view width, and the board height times mPtScale.y.
	  */
	 private int mRealWidth = 0;
	 private int mRealHeight = 0;

	 /**
	  * Size of the current board in its own pixels; 0 means unknown, and onLayout then uses CX_WB
	  * and CY_WB.
	  */
	 public int mBkgSizeX = 0;
	 public int mBkgSizeY = 0;

	 /**
	  * Current, previous and next page images; Draw shows the neighbours beside the current page
	  * while swiping at fit zoom, and setCurPage shifts them on a one-page step.
	  */
	 private Bitmap mBackBitmap = null;
	 private Bitmap mPreBitmap = null;
	 private Bitmap mNextBitmap = null;

	 /**
	  * mCurFilePrefix is the page-file path up to and including its last '_', so page files are
	  * prefix + (page + 1) + ".jpg"; null means no document is open. mDir is an int taken from
	  * incoming records and echoed back in page-turn records.
	  */
	 private String mCurFilePrefix = null;
	 private String mCurFilePath = null;
	 private int mDir = 0;

	 // bar
	 private Bitmap mToolBmp = null;
	 /**
	  * Toolbar area along the right edge, split vertically into 10 equal tool slots; mBtnRect is
	  * the edit-toggle button above it.
	  */
	 private RectF mRectTool = null;
	 private Bitmap mToolButton = null;
	 private RectF mBtnRect = null;

	 /**
	  * One of the GTP_* codes; changed through setTool, which also copies it into mInfo.
	  */
	 private int mCurTool = 0;

	 /**
	  * Graph type codes, used both as tool ids and as the type field of network records.
	  */
	 protected static final int GTP_OBJECT = 0x0000; //选择
	 protected static final int GTP_IMAGE = 0x0001;	// 图片
	 protected static final int GTP_PENTRAIL = 0x0002;	// 手绘曲线
	 protected static final int GTP_LINE = 0x0003;	// 线段
	 protected static final int GTP_RECT = 0x0004;	// 正方型
	 protected static final int GTP_ROUNDRECT = 0x0005;	// 圆角正方型
	 protected static final int GTP_CIRCLE = 0x0006;	// 正圆
	 protected static final int GTP_ELLIPSE = 0x0007 ;		// 椭圆
	 protected static final int GTP_TEXT = 0x0008 ;			// 文本
	 protected static final int GTP_DEL = 0x0009 ;			// 删除
	 protected static final int GTP_MOVE = 0x000a ;	
	 protected static final int GTP_REFRESH = 0x000b;
	 protected static final int GTP_BMP  = 0x000c;
	 protected static final int GTP_GROUP = 0x000d;
	 protected static final int GTP_PAGE_NUM = 0x000e;
	 protected static final int  GTP_EMF  =0x000f;
	
	 protected static final int  GTP_PENFLAG = 0x0010;
	 protected static final int  GTP_INDICATOR = 0x0011;
	 protected static final int GTP_LASERPEN = 0x0012;
	 protected static final int GTP_CursorPEN = 0x0013;
	
	 /**
	  * Marks an extended record header in which mDir and then the real type follow the first type
	  * field.
	  */
	 protected static final int GTP_VerEx =	 0xffff;

	 /**
	  * Graph states; GST_EDIT marks a graph selected for moving with the select tool.
	  */
	 protected static final int GST_NONE = 0x0000;
	 protected static final int GST_CREATE = 0x0001;
	 protected static final int GST_EDIT = 0x0002;
	 protected static final int GST_SEL = 0x0004;

	 /**
	  * mCurGraph is the graph the current gesture is creating or editing; Draw paints it live
	  * through a matrix until it is committed to mListGraph, which holds graphs of every page,
	  * each filtered by its page owner when drawn.
	  */
	 private Graph mCurGraph = null;
	 private List<Graph> mListGraph = null;

	 private int mCurPage = 0;

	 /**
	  * Board id written into snapshots by getAllData; only setCurPage(int, int) changes it.
	  */
	 private int mCurEwb = 0;

	 private int mPageCount = defaultPageCount;

	 private ActiveMeeting7Activity mContext = null;

	 /**
	  * Keeps the render thread looping; surfaceDestroyed clears it.
	  */
	 private boolean mbLoop = false;

	 /**
	  * Static dirty flag, so every SurfaceEwb instance shares it; anything that changes the
	  * picture sets it, and the render thread clears it before calling Draw.
	  */
	 private static Boolean mbDraw = true;

	 /**
	  * While true, drawToBitmap paints the placeholder image and skips graphs; a page image, a
	  * full snapshot, fresh(2) or draw permission from notifyPermissionChange end it.
	  */
	 private boolean isBrowser = true;

	 /**
	  * Timestamps for single-finger double-tap detection; firClick2 and secClick2 do the same for
	  * a second finger.
	  */
	 private long firClick = 0;
	 private long secClick = 0;
	 private long distanceTime = 0;
	
	 private long firClick2 = 0;
	 private long secClick2 = 0;

	 private final int DOUBLE_CLICK_TIME = 500;
	/**
	 * In edit mode, the last point that asked for a redraw; moves within TOUCH_SLOP of it do not.
	 */
	private PointF lastpoint = new PointF();

	 /**
	  * Dirty rectangle in board units collected in onUnitData to scroll remote changes into view;
	  * cleared at the end of each call.
	  */
	 private RectF rectFresh = new RectF(0, 0, 0, 0);

	 public SurfaceEwb(Context context)
	 {
		super(context);
		// Initialize runs before mContext is assigned, so nothing it reaches may use mContext; the
		// cast requires the context to be the host activity.
		Initialize();
		mContext = (ActiveMeeting7Activity) context;
	 }

	 public SurfaceEwb(Context context, AttributeSet attrs)
	 {
		super(context, attrs);
		Initialize();
		mContext = (ActiveMeeting7Activity) context;
	 }

	 public SurfaceEwb(Context context, AttributeSet attrs, int defStyle)
	 {
		super(context, attrs, defStyle);
		Initialize();
		mContext = (ActiveMeeting7Activity) context;
	 }
	 /**
	  * Surface holder, also used by the render thread as its lock around the mbDraw test.
	  */
	 public SurfaceHolder mSurfaceHolder = null;

	 /**
	  * Allocates the default bitmap, loads toolbar and zoom-button images, sets up drawing state
	  * with the pen tool, registers for surface callbacks and starts the render thread.
	  */
	 public void Initialize()
	 {
		try
		{
			mBitmap = Bitmap.createBitmap(defaultX, defaultY, Bitmap.Config.ARGB_8888);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mRealWidth = defaultX;
		mRealHeight = defaultY;

		// bar
		mToolBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ewb_toolbar);
		mToolButton = BitmapFactory.decodeResource(getResources(), R.drawable.ewb_control_edit);
		mRectTool = new RectF(0, 0, mToolBmp.getWidth(), mToolBmp.getHeight());
		mBtnRect = new RectF(0, 0, 0, 0);
		
		mlistButton.add(new IAButton(BTN_IN, BitmapFactory.decodeResource(
				getResources(), R.drawable.ewb_zoom_in)));
		mlistButton.add(new IAButton(BTN_OUT, BitmapFactory.decodeResource(
				getResources(), R.drawable.ewb_zoom_out)));

		// mInfo must exist before setTool and setScale, which both write into it.
		mInfo = new EwbInfo();

		setTool(GTP_PENTRAIL);

		mListGraph = new ArrayList<Graph>();

		// setScale must come before setBackBitmap and onLayout, since both read mPtScale.
		setScale(new PointF(1, 1));
		// Clears page images, resets the page count and, with mBkgSizeX still 0, recreates mBitmap
		// at 640x480 and paints the placeholder.
		setBackBitmap(null, false);

		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);

		isEditable = false;

		// A render thread is started here and again in surfaceCreated; each one loops while mbLoop
		// is true.
		mbLoop = true;
		myThread = new Thread(new MyThread());
		myThread.start();

	 }

	 @Override
	 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	 {
		// A size or format change only needs a repaint from the existing mBitmap.
		mbDraw = true;
	 }

	 @Override
	 public void surfaceCreated(SurfaceHolder holder)
	 {
		// Re-registers this view on the current holder, sets mbLoop and starts a new render
		// thread.
		if (mSurfaceHolder != null)
			mSurfaceHolder.removeCallback(this);

		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);

		mbLoop = true;
		mbDraw = true;

		myThread = new Thread(new MyThread());
		myThread.start();

	 }

	 @Override
	 public void surfaceDestroyed(SurfaceHolder holder)
	 {
		mbLoop = false;
	 }

	 @Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b)
	 {
		super.onLayout(changed, l, t, r, b);

		// Keeps the previous board-to-view scale so the scroll offsets can be rescaled to the new
		// width at the end.
		float old = mPtScale.x;
		Log.i(TAG, "onLayout ");

		mWidth = this.getWidth();
		mHeight = this.getHeight();

		// bar
		mRectTool.set(mWidth - mWidth / 15,mHeight/15+2,mWidth,mHeight - 8);
		// The toolbar takes the right 1/15 of the width below a top strip mHeight/15 tall, and the
		// edit button sits in that strip. For a 1500x900 view, mBtnRect is (1398, 0, 1500, 60) and
		// mRectTool is (1400, 62, 1500, 892).
		mBtnRect.set(mWidth - mWidth / 15-2, 0, mWidth,mHeight / 15);

		// The zoom buttons go one and two button widths left of the edit button, widened 3 px each
		// side; with the 1500-wide example BTN_IN becomes (1295, 0, 1403, 60).
		for (IAButton button : this.mlistButton) {
			if (button.getId() == BTN_IN) {
				RectF rectIn = new RectF(mBtnRect);
				rectIn.offset(-mWidth / 15, 0);
				rectIn.inset(-3,0);
				button.setRect(rectIn);
			}
			
			if (button.getId() == BTN_OUT) {
				RectF rectOut = new RectF(mBtnRect);
				rectOut.offset(-mWidth * 2 / 15, 0);
				rectOut.inset(-3,0);
				button.setRect(rectOut);
			}
		}
		// Both branches make the board fill the view width, then take mFitScale as the smaller of
		// the width and height ratios. For a 1500x900 view and a 1280x1280 board, xScale is
		// 1.171875, the board is 1500 px tall on screen, and mFitScale is min(1, 900/1500) = 0.6.
		if (mBkgSizeX == 0 || mBkgSizeY == 0)
		{
			mBkgSizeX = CX_WB;
			mBkgSizeY = CY_WB;

			float xScale = mWidth / (float) mBkgSizeX;
			setScale(new PointF(xScale, xScale));

			if (mBkgSizeX > 0 && mPtScale.x > 0 && mBkgSizeY > 0 && mPtScale.y > 0)
			{
				mFitScale = getWidth() / (mBkgSizeX * mPtScale.x) < getHeight()
						/ (mBkgSizeY * mPtScale.y) ? getWidth() / (mBkgSizeX * mPtScale.x) : getHeight() / (mBkgSizeY * mPtScale.y);
			}

		}
		else
		{
			float xScale = mWidth / (float) mBkgSizeX;
			setScale(new PointF(xScale, xScale));
			if (mBkgSizeX > 0 && mPtScale.x > 0 && mBkgSizeY > 0 && mPtScale.y > 0)
			{
				mFitScale = getWidth() / (mBkgSizeX * mPtScale.x) < getHeight()
						/ (mBkgSizeY * mPtScale.y) ? getWidth() / (mBkgSizeX * mPtScale.x) : getHeight() / (mBkgSizeY * mPtScale.y);
			}

		}

		// Rescales the scroll offsets by new/old scale so the same board point stays at the edge;
		// mOffsetY uses the x scale because both axes share one scale.
		mOffsetX = (int) (mOffsetX * mPtScale.x / old);
		mOffsetY = (int) (mOffsetY * mPtScale.x / old);

		try
		{
			Runtime.getRuntime().gc();
			// mBitmap is kept at the board's own pixel size; Draw stretches it to mRealWidth x
			// mRealHeight times mScale.
			mBitmap = Bitmap.createBitmap(mBkgSizeX > 0 ? mBkgSizeX : defaultX, mBkgSizeY > 0 ? mBkgSizeY
					: defaultY, Bitmap.Config.ARGB_8888);
			// Board width times mPtScale.x equals the view width by construction, so the view
			// width is used directly.
			mRealWidth = mWidth > 0 ? mWidth : defaultX;
			mRealHeight = mBkgSizeY > 0 ? (int) (mBkgSizeY * mPtScale.y) : defaultY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		drawToBitmap();
	 }

	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	 {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = this.getWidth();
		mHeight = this.getHeight();

	 }

	 /**
	  * Full repaint of mBitmap: background, then every graph whose page owner is mCurPage, then
	  * the page label; it is synchronized with Draw and the network handlers and ends by
	  * requesting a frame.
	  */
	 public synchronized void drawToBitmap()
	 {
		if (mBitmap != null)
		{
			Canvas canvas = null;
			Matrix matrix = new Matrix();
			Paint txtPaint = new Paint();
			txtPaint.setAntiAlias(true);
			txtPaint.setColor(Color.GREEN);
			txtPaint.setTextSize(25f);
			txtPaint.setAlpha(160);

			try
			{
				canvas = new Canvas(mBitmap);
				canvas.setMatrix(matrix);

				// Background order: a loaded page image wins and ends browser mode; otherwise the
				// placeholder while isBrowser is set; otherwise plain white.
				if (mBackBitmap != null)
				{
					isBrowser = false;
					canvas.drawBitmap(mBackBitmap, new Matrix(), null);
				}

				else if (isBrowser)
				{
					try
					{
						Bitmap browser = BitmapFactory.decodeResource(getResources(), R.drawable.ewb_back);
						// The placeholder is stretched over the whole bitmap whatever its own
						// size.
						canvas.drawBitmap(browser, new Rect(0, 0, browser.getWidth(), browser.getHeight()), new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					canvas.drawColor(Color.WHITE);
				}

				// Graphs and the page label are left out in browser mode.
				if (!isBrowser)
				{
					for (Graph p : mListGraph)
					{
						EwbInfo info = p.getInfo();
						if (info.getPageOwenTo() == mCurPage)
						{
							p.draw(canvas);
						}
					}

					// 画页码
					canvas.setMatrix(matrix);

					// The label is one-based: mCurPage 0 with 24 pages shows "1/24".
					String str = (mCurPage + 1) + "/" + mPageCount;
					canvas.drawText(str, 25, 30, txtPaint);
					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);

			canvas.restore();

			mbDraw = true;
		}
	 }

	 /**
	  * Paints one graph over mBitmap without repainting the background, and only if it belongs to
	  * the current page; bDraw becomes the new mbDraw, so passing false lets the caller put off
	  * the frame.
	  */
	 public synchronized void drawPartToBitmap(Graph graph, Boolean bDraw)
	 {
		if (graph != null && mBitmap != null)
		{
			Canvas canvas = new Canvas(mBitmap);
			Matrix matrix = new Matrix();

			try
			{
				canvas.setMatrix(matrix);

				if (graph != null && graph.getInfo().getPageOwenTo() == mCurPage)
					graph.draw(canvas);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			// 恢复画布到之前保存的状态
			canvas.restore();

			mbDraw = bDraw;
		}
	 }

	 /**
	  * Sets a DST_IN transfer mode on the graph for one pass: a pen trail with bDraw false is
	  * redrawn alone, any other case repaints the whole bitmap; the mode is cleared afterwards so
	  * later draws are normal.
	  */
	 public synchronized void erasePartFromBitmap(Graph graph, Boolean bDraw)
	 {
		if (graph != null)
		{
			mbDraw = bDraw;
			graph.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			if (bDraw == false && (graph.getType() == GTP_PENTRAIL || graph.getType() == GTP_PENFLAG))
			{
				drawPartToBitmap(graph, false);
			}
			else
			{
				drawToBitmap();
			}
			graph.setXfermode(null);
		}

	 }

	 private Thread myThread = null;

	 /**
	  * Render loop: tests and clears mbDraw under the holder lock and calls Draw, then sleeps 40
	  * ms, so frames come at most about 25 times a second.
	  */
	 private class MyThread implements Runnable
	 {
		@Override
		public void run()
		{
			while (mbLoop)
			{
				synchronized (mSurfaceHolder)
				{
					if (mbDraw)
					{
						mbDraw = false;
						Draw();
					}
				}

				try
				{
					Thread.sleep(40);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	 }

	 /**
	  * Pen-trail segment counter: touchMove commits the curve and starts a new one once it reaches
	  * mMaxPointCount, so long strokes go out in pieces.
	  */
	 private int mPointCount = 1;
	 private int mMaxPointCount = 10;

	 /**
	  * Builds one frame on the surface: background colour, mBitmap scaled by mScale and placed at
	  * centring minus scroll offset, neighbour pages at fit zoom, the live mCurGraph, and the edit
	  * or zoom overlays.
	  */
	 public synchronized void Draw()
	 {
		if (mSurfaceHolder != null && mBitmap != null)
		{

			Canvas canvas = mSurfaceHolder.lockCanvas();
			if(canvas == null){
				return;
			}
			try
			{

				canvas.drawColor(getResources().getColor(R.color.color_ewb_bkg));

				// Centring offset: when the page at the current zoom is narrower than the view it
				// is centred, otherwise 0. With view width 1500, mRealWidth 1500 and mScale 0.6
				// this gives (1500 - 900) / 2 = 300.
				int offsetX = (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 > 0 ? (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 : 0;
				int offsetY = (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 > 0 ? (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 : 0;

				Rect rectBkgSrc = null;
				Rect rectBitmap = null;

				if (mBackBitmap != null)
				{
					rectBkgSrc = new Rect(0, 0, mBackBitmap.getWidth(), mBackBitmap.getHeight());
				}
				if (mBitmap != null)
				{
					rectBitmap = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				}
				

				// Zoomed past fit, only the current page is drawn; at fit zoom the neighbours are
				// placed one view width to the left and right so a swipe shows them.
				if (mScale != mFitScale)
				{
					Rect rectDes = new Rect(-mOffsetX + offsetX, -mOffsetY + offsetY, (int) (mRealWidth * mScale) - mOffsetX + offsetX, (int) (mRealHeight * mScale) - mOffsetY + offsetY);
					canvas.drawBitmap(mBitmap, rectBitmap, rectDes, null);
				}

				else
				{
					// The previous page appears only in view mode, past page 0, with its image
					// loaded and with turn permission; the next page has the same rules.
					if (!isEditable && mCurPage > 0 && mPreBitmap != null && (mPermission & EWB_PMS_TURN) == EWB_PMS_TURN)
					{

						Rect rectDes = new Rect(-1 * getWidth() + offsetX - mOffsetX, 0 + offsetY - mOffsetY, -1 * getWidth() + (int) (mRealWidth * mScale) + offsetX - mOffsetX, (int) (mRealHeight * mScale) + offsetY - mOffsetY);
						canvas.drawBitmap(mPreBitmap, rectBkgSrc, rectDes, null);
					}

					Rect rectDes = new Rect(-mOffsetX + offsetX, -mOffsetY + offsetY, (int) (mRealWidth * mScale) - mOffsetX + offsetX, (int) (this.mRealHeight * mScale) - mOffsetY + offsetY);
					canvas.drawBitmap(mBitmap, rectBitmap, rectDes, null);

					if (!isEditable && mCurPage < mPageCount - 1 && mNextBitmap != null && (mPermission & EWB_PMS_TURN) == EWB_PMS_TURN)
					{
						Rect rectDes1 = new Rect(1 * getWidth() + offsetX - mOffsetX, 0 + offsetY - mOffsetY, 1 * getWidth() + (int) (mRealWidth * mScale) + offsetX - mOffsetX, (int) (mRealHeight * mScale) + offsetY - mOffsetY);
						canvas.drawBitmap(mNextBitmap, rectBkgSrc, rectDes1, null);
					}
				}

				// Draws the live graph through the same board-to-screen transform as LPtoDp: scale
				// by mPtScale times mScale, then shift by centring minus scroll; pasted bitmaps
				// are excluded here.
				if (mCurGraph != null && mCurGraph.getInfo().getType() != GTP_BMP)
				{
					Matrix matrix = new Matrix();
					matrix.postScale(mPtScale.x * mScale, mPtScale.y * mScale);
					matrix.postTranslate(offsetX - mOffsetX, offsetY - mOffsetY);

					canvas.setMatrix(matrix);
					if (mCurGraph.getInfo().getPageOwenTo() == mCurPage)
					{
						mCurGraph.draw(canvas);

					}
					// Resets the matrix so the overlays below are drawn in plain screen pixels.
					matrix.reset();
					canvas.setMatrix(matrix);
				}

				Paint paint = new Paint();
				paint.setColor(Color.RED);
				paint.setStrokeWidth(3);
				paint.setStyle(Paint.Style.STROKE);


				// Edit mode: top half of the button image in mBtnRect, the toolbar, and a red
				// frame around the current tool's slot.
				if (isEditable)
				{
					Rect rectSrc = new Rect(0, 0, mToolButton.getWidth(), mToolButton.getHeight() / 2);
					Rect rectDes = new Rect((int) mBtnRect.left, (int) mBtnRect.top, (int) mBtnRect.right, (int) mBtnRect.bottom);
					canvas.drawBitmap(mToolButton, rectSrc, rectDes,paint);

					rectSrc = new Rect(0, 0, mToolBmp.getWidth(), mToolBmp.getHeight());
					RectF rect = new RectF(mRectTool);
					canvas.drawBitmap(mToolBmp, rectSrc, rect,paint);

					// 标出当前工具在工具栏中的位置
					switch (mCurTool)
					{
					// Slot order matches the index in touchUp: 0 pen, 1 line, 2 rectangle, 3
					// ellipse, 4 text, 7 delete, 9 select. With a toolbar 830 tall and GTP_RECT,
					// the frame top moves down 166 and the frame is 83 tall.
					case GTP_OBJECT:
						rect.top += mRectTool.height() * 9 / 10;
						break;
					case GTP_PENTRAIL:
						break;
					case GTP_LINE:
						rect.top += mRectTool.height() * 1 / 10;
						break;
					case GTP_RECT:
						rect.top += mRectTool.height() * 2 / 10;
						break;
						
					case GTP_ELLIPSE:
						rect.top += mRectTool.height() * 3 / 10;
						break;
					case GTP_TEXT:
						rect.top += mRectTool.height() * 4 / 10;
						break;
					case GTP_DEL:
						rect.top += mRectTool.height() * 7 / 10;
						break;
					default:
						break;
					}

					rect.bottom = rect.top + mRectTool.height() / 10;
					rect.inset(2,2);
					canvas.drawRect(rect, paint);
				}
				else
				{
					// View mode: the bottom half of the button image is shown only while the zoom
					// buttons are visible and draw permission is held.
					Rect rectDes = new Rect((int) mBtnRect.left, (int) mBtnRect.top, (int) mBtnRect.right, (int)mBtnRect.bottom);
					
					if (isEditable || bZoomShow) {
						Rect rectSrc = new Rect(0, mToolButton.getHeight() / 2,
								mToolButton.getWidth(),
								mToolButton.getHeight());
						if ((mPermission & EWB_PMS_DRAW) == EWB_PMS_DRAW)
							canvas.drawBitmap(mToolButton,rectSrc, rectDes,paint);
					}
					
					// The zoom buttons are drawn by stepping this copy of the edit button
					// rectangle left by mWidth/15 + 10 each time, not at their stored rectangles.
					if (bZoomShow) {
						IAButton button = findButtonById(mlistButton, BTN_IN);
						if (button != null) {
							rectDes.offset(-mWidth / 15 - 10, 0);
							canvas.drawBitmap(button.getBitmapNormal(),
									button.getRectOrg(), rectDes,paint);
						}
					
						button = findButtonById(mlistButton, BTN_OUT);
						if (button != null) {
							rectDes.offset(-mWidth / 15 - 10, 0);
							canvas.drawBitmap(button.getBitmapNormal(),
									button.getRectOrg(), rectDes,paint);
						}
					}
					
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The canvas is posted in finally so the surface is released even if drawing
				// throws; a null canvas returns earlier because nothing was locked.
				if (canvas != null)
					mSurfaceHolder.unlockCanvasAndPost(canvas);
			}

		}
	 }
	
	
	/**
	 * Returns the first button in mlistButton whose id matches, or null.
	 */
	public IAButton findButtonById(List<IAButton> list,int id){
		IAButton button = null;
		for (IAButton iabtn : mlistButton) {
			if (iabtn.getId() == id){
				button = iabtn;
				break;
			}
		}
		return button;
	}

	 /**
	  * True while the zoom buttons are shown; the first view-mode touch sets it and a timer clears
	  * it 3 seconds later.
	  */
	 private Boolean bZoomShow = false;

	 /**
	  * View-mode gestures: double tap toggles layout, drag pans or swipes, a tap on the edit or
	  * zoom buttons acts, two-finger double tap resets zoom, and pinch zooms.
	  */
	 public boolean onTouchEvent1(MotionEvent event)
	 {
		// The TimerTask posts to a Handler built when the task is built on the touch thread, so
		// the flag is cleared and a redraw requested on that thread; only a touch while the
		// buttons are hidden schedules a timer.
		if (!bZoomShow) {
			// 3秒后隐藏缩放按钮
			Timer timer = new Timer();  
			TimerTask task = new TimerTask() {  
	            Handler handler = new Handler() {  
	                @Override
	                public void handleMessage(Message msg) {  
	                    switch (msg.what) {  
	                    case 1:  
	                    	if(bZoomShow)
	                    	{
	                    		bZoomShow = false;
	                    		if(timer != null)
	                    			timer.cancel();
	                    	
	                    		mbDraw = true;
	                    	}
	                        break;  
	                    }  
	                    super.handleMessage(msg);  
	                }  
	  
	            };  
	  
	            @Override  
	            public void run() {  
	                Message message = new Message();  
	                message.what = 1;  
	                handler.sendMessage(message);  
	            }  
	        };  
	       bZoomShow = true;
	       timer.schedule(task, 3000);
		}	
		
		// Created on demand, since ACTION_UP recycles it and sets it to null.
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// ACTION_MASK strips the pointer index so second-finger down and up events are recognised.
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:			
			mContext.showReturnNormal();
			// First tap stores firClick; a second within 300 ms stores the gap. A gap over 50 and
			// under 500 ms toggles the full-screen layout. Taps at t and t+200 give 200 and
			// toggle; a second at t+30 gives 30 and just resets.
			Calendar myCalendar = Calendar.getInstance();
			if (firClick != 0
					&& myCalendar.getTimeInMillis() - firClick <= 300) {
				if (secClick == 0) {
					secClick = myCalendar.getTimeInMillis();
					distanceTime = secClick - firClick;
				}
			} else {
				firClick = myCalendar.getTimeInMillis();
				distanceTime = 0;
			}
			if (distanceTime > 50
					&& distanceTime < DOUBLE_CLICK_TIME) {					
					mContext.isReleased = true;
					if (mContext.mLayoutState == mContext.LS_EWBFULL) {
						mContext.mLayoutState = mContext.LS_NORMAL;
					} else {
						mContext.mLayoutState = mContext.LS_EWBFULL;
					}

					// 通知主框架调整布局
					Message msg = new Message();
					// The layout change goes through the activity's static handler as a bundle
					// with CMD "CMD_LAYOUT" and this view's id.
					Bundle bundle = new Bundle();
					bundle.putString("CMD", "CMD_LAYOUT");
					bundle.putInt("ID", this.getId());
					msg.setData(bundle);
					ActiveMeeting7Activity.mHandler.sendMessage(msg);
					firClick = 0;
					secClick = 0;

				} else if (distanceTime > 0) {
					firClick = 0;
					secClick = 0;
				}

			if (touchState == TOUCH_STATE_RESET)
			{
				touchState = TOUCH_STATE_MOVING;
			}
			mode = TOUCH_MODE_DRAG;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting on the edit button enters edit mode when draw permission is held; otherwise
			// a zoom button may have been hit.
			if (mBtnRect.contains(event.getX(), event.getY()) && (mPermission & EWB_PMS_DRAW) == EWB_PMS_DRAW)
			 {
				isEditable = true;
			 }
			else {
				

				int nID = hitButton(new PointF(x, y));

				if (nID != -1) {
					float mOldScale = mScale;
					// BTN_IN multiplies by 0.8 with mFitScale as floor, BTN_OUT divides by 0.8
					// with 3 as cap. From mScale 1 with fit 0.6, BTN_IN gives 0.8 and BTN_OUT
					// 1.25.
					if (nID == BTN_IN) 
						mScale = mScale * ZOOM_SPEED < mFitScale ? mFitScale: mScale * ZOOM_SPEED;
					
					else if (nID == BTN_OUT) 
						mScale = mScale / ZOOM_SPEED > 3 ? 3: mScale / ZOOM_SPEED;
					
					if (mOldScale != mScale) // 表示上面已经缩放了
					{
						
						// The offsets shift by half the view-size change so the zoom looks
						// centred, clamped to 0..mWidth*(mScale-1) across and 0..(board height on
						// screen * mScale - mHeight) down. From 1 to 1.25 with mWidth 1500 and
						// offset 0: 0 + 0.25*750 = 187, under the 375 limit.
						mOffsetX = (mOffsetX - (mOldScale - mScale) * mWidth / 2) <= 0 ? 0: (mOffsetX - (mOldScale - mScale) * mWidth / 2) > (int) (mWidth * (mScale - 1 <= 0 ? 0 : mScale - 1)) ? (int) (mWidth * (mScale - 1 < 0 ? 0 : mScale - 1)): (int) (mOffsetX - (mOldScale - mScale) * mWidth / 2);
						mOffsetY = (mOffsetY - (mOldScale - mScale) * mHeight / 2) <= 0 ? 0: (mOffsetY - (mOldScale - mScale) * mHeight / 2) > (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * mScale - mHeight) ? (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * mScale - mHeight): (int) (mOffsetY - (mOldScale - mScale) * mHeight / 2);
					
						if (mVelocityTracker != null) {
							mVelocityTracker.recycle();
							mVelocityTracker = null;
						}
						touchState = TOUCH_STATE_RESET;
						mode = TOUCH_MODE_NONE;
						mbDraw = true;
						// A zoom-button tap ends the gesture here and skips the page-turn check.
						return true;
					}
					
				}

			}
			
			// 翻页
			if ((mPermission & EWB_PMS_TURN) == EWB_PMS_TURN  && mScale == mFitScale)
			{
				// Only at fit zoom with turn permission: velocity is in px per second, over 600 to
				// the right goes back a page, over 600 to the left goes forward, and anything
				// slower lets snapToDestination decide by offset.
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);

				int velocityX = (int) velocityTracker.getXVelocity();

				if (velocityX > SNAP_VELOCITY && mCurPage > 0)
				{
					// 向右快速滑动，翻到上一页
					snapToScreen(mCurPage - 1);
				}
				else if (velocityX < -SNAP_VELOCITY && mCurPage < mPageCount - 1)
				{
					// 向左快速滑动，翻到下一页
					snapToScreen(mCurPage + 1);
				}
				else
				{
					snapToDestination();
				}
			}

			if (mVelocityTracker != null)
			{
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			touchState = TOUCH_STATE_RESET;
			mode = TOUCH_MODE_NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 快速双击翻到原始大小
			 {
				
				// A second finger cancels any pending single-finger double tap.
				firClick = 0;
				secClick = 0;
				Calendar myCalendar2 = Calendar.getInstance();
				if (firClick2 != 0
						&& myCalendar2.getTimeInMillis() - firClick2 <= 300) {
					if (secClick2 == 0) {
						secClick2 = myCalendar2.getTimeInMillis();
						distanceTime = secClick2 - firClick2;
					}
				} else {
					firClick2 = myCalendar2.getTimeInMillis();
					distanceTime = 0;
				}
				// A two-finger double tap clears the scroll and toggles mScale between mFitScale
				// and 1.
				if (distanceTime > 50
						&& distanceTime < DOUBLE_CLICK_TIME) {
					mOffsetX = 0;
					mOffsetY = 0;
					if (mScale != mFitScale) {
						mScale = mFitScale;
					}else{
						mScale = 1;
					}
					firClick2 = 0;
					secClick2 = 0;
					mbDraw = true;

				} else if (distanceTime > 0) {
					firClick2 = 0;
					secClick2 = 0;
				}
			 }

			// Pinch mode starts only when the fingers are more than 10 px apart.
			oldDist = spacing(event);

			if (oldDist > 10f)
			{
				midPoint(mid, event);
				mode = TOUCH_MODE_ZOOM;
			}
			
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = TOUCH_MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == TOUCH_MODE_DRAG)
			{
				if (touchState == TOUCH_STATE_MOVING)
				{// 此处的逻辑是移动
					// Deltas are from the previous event. Zoomed, or without turn permission, the
					// page pans inside its bounds; at fit zoom with turn permission the x offset
					// may run from -mWidth to mWidth, and release settles it through
					// snapToDestination.
					int deltaX = (int) (x - mLastMotionX);
					int deltaY = (int) (y - mLastMotionY);
					if (mScale != mFitScale || (mPermission & EWB_PMS_TURN) == 0) {// 放大了或者没有翻页权限，只能移动不能翻页
							mOffsetX = (mOffsetX - deltaX) <= 0 ? 0: (mOffsetX - deltaX) > (int) (mWidth * (mScale - 1 <= 0 ? 0: mScale - 1)) ? (int) (mWidth* (mScale - 1 <= 0 ? 0: mScale - 1)): mOffsetX - deltaX;
							mOffsetY = (mOffsetY - deltaY) <= 0 ? 0: (mOffsetY - deltaY) > (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * mScale - mHeight) ? (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * mScale - mHeight): mOffsetY - deltaY;
					}
					else {// 当前的缩放是 fit 屏幕才可以翻
						if ((mPermission & EWB_PMS_TURN) == EWB_PMS_TURN)
						{
							mOffsetX = (mOffsetX - deltaX) <= -mWidth ? -mWidth: (mOffsetX - deltaX) > (mWidth ) ? (mWidth): mOffsetX - deltaX;

							mOffsetY = (mOffsetY - deltaY) <= 0 ? 0: (mOffsetY - deltaY) > (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * mScale - mHeight) ? (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * mScale - mHeight): mOffsetY - deltaY;
						}
					}

					mLastMotionX = x;
					mLastMotionY = y;
				}

			}
			else if (mode == TOUCH_MODE_ZOOM)
			{
				float newDist = spacing(event);
				if (newDist > 10f)
				{
					// The zoom factor is damped tenfold: oldDist 200 and newDist 300 give 1 +
					// 100/2000 = 1.05. oldDist is only set when the second finger lands, so each
					// move event held at that spread multiplies by 1.05 again, up to the cap of 3.
					float tScale = 1 + (newDist - oldDist) / (10 * oldDist);

					float newS = mScale * tScale < mFitScale ? mFitScale: mScale * tScale;
					if (newS > 3)
						newS = 3;
					if (newS != mScale) // 表示上面已经缩放了
					{
						// Offsets move by the scale change times the pinch midpoint so the content
						// under the fingers stays roughly in place, clamped as for button zoom.
						mOffsetX = (mOffsetX - (mScale - newS) * mid.x) <= 0 ? 0: (mOffsetX - (mScale - newS) * mid.x) > (int) (mWidth * (newS - 1 < 0 ? 0 : newS - 1)) ? (int) (mWidth * (newS - 1 < 0 ? 0 : newS - 1)): (int) (mOffsetX - (mScale - newS) * mid.x);
						mOffsetY = (mOffsetY - (mScale - newS) * mid.y) <= 0 ? 0: (mOffsetY - (mScale - newS) * mid.y) > (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * newS - mHeight) ? (int) ((mBkgSizeY > 0 ? mBkgSizeY: defaultY) * mPtScale.y * newS - mHeight): (int) (mOffsetY - (mScale - newS) * mid.y);
						mScale = newS;
					}
				}
			}

			break;
		default:
			break;
		}
		// Stored for every event, ACTION_DOWN included, so the first move delta is measured from
		// the down point.
		mLastMotionX = x;
		mLastMotionY = y;

		mbDraw = true;// 当缩放或着移动后 画一画
		return true;
	 }

	 /**
	 * 根据当前的偏移量设置页卡
	 */
	 public void snapToDestination()
	 {
		// Chooses the page from the swipe offset: beyond half a view width picks a neighbour.
		// Width 1000 and mOffsetX 600 goes forward, -600 goes back, 300 stays; staying on the same
		// page makes setCurPage reset mOffsetX to 0.
		final int screenWidth = getWidth();
		int whichScreen = mCurPage;
		if (mOffsetX > screenWidth / 2)
		{
			// 向左移动了一半以上。则定位到下一页。
			whichScreen = mCurPage + 1;
		}
		else if (mOffsetX < -screenWidth / 2)
		{
			// 向右移动了一半以上。则定位到上一页。
			whichScreen = mCurPage - 1;
		}
		snapToScreen(whichScreen);
	 }

	 /**
	  * Clamps the target to 0..mPageCount-1; when the page really changes and this user is the
	  * speaker with send permission, a page-number record goes out before the local switch.
	  */
	 public void snapToScreen(int whichScreen)
	 {
		whichScreen = Math.max(0, Math.min(whichScreen, mPageCount - 1));
		if (mCurPage != whichScreen && (mPermission & EWB_PMS_SEND) == EWB_PMS_SEND && UserStatus.bSpeaker)
		{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				int nOff = 0;
				byte[] temp = null;
	
				try
				{
					// Record, all little-endian ints: page, user id, board id, GTP_VerEx, mDir,
					// GTP_PAGE_NUM, mDir, name length, then the name bytes; onUnitData reads this
					// same shape, and nOff counts bytes alongside baos.
					temp = intToBytes(whichScreen);
					out.write(temp);
					nOff += 4;
	
					temp = intToBytes(mInfo.getUserId());
					out.write(temp);
					nOff += 4;
					temp = intToBytes(mInfo.getId());
					out.write(temp);
					nOff += 4;
					
					temp = intToBytes(GTP_VerEx);
					out.write(temp);
					nOff += 4;
					
					temp = intToBytes(mDir);
					out.write(temp);
					nOff += 4;
					temp = intToBytes(GTP_PAGE_NUM);
					out.write(temp);
					nOff += 4;
	
					temp = intToBytes(mDir);
					out.write(temp);
					nOff += 4;
	
					// 没有打开文档的白板不带页面文件
					String file = mCurFilePrefix == null ? "" : mCurFilePrefix + whichScreen + ".acz";
					// The name is made relative to the local file root, leading slashes are
					// dropped and '/' becomes '\'; prefix "<root>/docs/a_12_" with page 2 gives
					// "docs\a_12_2.acz". With no document open the name is empty and its length is
					// 0.
					file = file.replace(ActiveMeeting7Activity.mLocalFilePath, "");
	
					while(file.startsWith("/"))
					{
						file = file.substring(1);
					}
	
					file = file.replace("/", "\\");
					
					Log.d(TAG, "file:"+file+", dwDir:"+mDir);
					
					byte[] bytes = file.getBytes();
	
					temp = intToBytes(bytes.length);
					out.write(temp);
					nOff += 4;
					out.write(bytes);
					nOff += bytes.length;
	
					temp = baos.toByteArray();
					 
					out.close();
					baos.close();
	
					mContext.nativeEWBData(temp, nOff);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			
		}
		setCurPage(whichScreen);
	 }

	 /**
	  * View mode goes to onTouchEvent1; edit mode acts only with draw permission, and otherwise
	  * events are consumed and ignored. The edit switch uses the unmasked action, so multi-finger
	  * events fall to the default branch.
	  */
	 @Override
	 public boolean onTouchEvent(MotionEvent event)
	 {
		boolean bRet = true;
		if (!isEditable)
		{
			if (!onTouchEvent1(event))
				bRet = false;
		}
		else
		{
			if ((mPermission & EWB_PMS_DRAW) != 0)
			{
				if (mVelocityTracker == null)
				{
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
				PointF ptTemp = new PointF(event.getX(), event.getY());

				float x = event.getX();
				float y = event.getY();

				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mContext.showReturnNormal();
					touchDown(ptTemp);
					lastpoint = new PointF(x,y);
					break;
				case MotionEvent.ACTION_MOVE:
					touchMove(ptTemp);
					// The graph is updated on every move, but a frame is requested only after
					// moving more than TOUCH_SLOP px from the last redraw point.
					if(Math.abs(lastpoint.x - x) > TOUCH_SLOP || Math.abs(lastpoint.y - y) > TOUCH_SLOP)
					{
						lastpoint.set(x, y);
						mbDraw = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					touchUp(ptTemp);
					mVelocityTracker.recycle();
					mVelocityTracker = null;
					// A full repaint bakes the graph just committed by touchUp into mBitmap.
					drawToBitmap();
					break;
				default:
					bRet = super.onTouchEvent(event);
					break;
				}
			}
		}

		return bRet;
	 }

	 /**
	  * Presses on the toolbar or edit button are left for touchUp. The point is converted to board
	  * units in place. The text tool opens a dialog; a press inside the selected graph becomes its
	  * drag anchor; otherwise the selection is dropped and a new graph of the current tool begins.
	  */
	 public void touchDown(PointF ptLast)
	 {
		if (mRectTool.contains(ptLast.x, ptLast.y)  || this.mBtnRect.contains(ptLast.x, ptLast.y))
		 {
			return;
		 }

		DptoLp(ptLast);

		if (mCurTool == GTP_TEXT)
		{
			// 写字特殊处理
			textInput(ptLast);
			return;
		}
		if (mCurGraph != null)
		{
			if (mCurGraph.getRect().contains(ptLast.x, ptLast.y))
			{
				mCurGraph.setPtLast(ptLast);
				return;
			}
			else
			{
				mCurGraph.setState(GST_NONE);
				mCurGraph = null;
			}
		}

		mCurGraph = createGraph(mCurTool);

		if (mCurGraph != null)
		{
			mCurGraph.setPtLast(ptLast);
			if (mCurTool == GTP_PENTRAIL)
			{
				// A pen trail starts from one point, the laser pen from an 8-unit diagonal box,
				// and other shapes add the point twice so index 1 can follow the finger as the
				// opposite corner.
				mCurGraph.addPoint(ptLast);
			}
			else if (mCurTool == GTP_LASERPEN)
			{
				//for Laser pen 单点
				mCurGraph.addPoint(new PointF(ptLast.x -4,ptLast.y -4));
				mCurGraph.addPoint(new PointF(ptLast.x + 4,ptLast.y + 4));
			}
			else
			{
				mCurGraph.addPoint(ptLast);
				mCurGraph.addPoint(ptLast);
			}
		}
	 }
	
	 /**
	  * Grows or moves mCurGraph with the finger, in board units; nothing happens over the toolbar
	  * or without a current graph.
	  */
	 public void touchMove(PointF ptLast)
	 {
		if (mRectTool.contains(ptLast.x, ptLast.y)  || this.mBtnRect.contains(ptLast.x, ptLast.y))
		 {
			return;
		 }

		if (mCurGraph != null)
		{
			DptoLp(ptLast);
			switch (mCurTool)
			{
			case GTP_OBJECT:
				// With the select tool a graph in GST_EDIT is moved by its offset from the anchor;
				// otherwise the selector's second corner follows the finger.
				if (mCurGraph.getState() == GST_EDIT)
				{
					mCurGraph.move(ptLast, mCurGraph.getPtLast());
				}
				else
				{
					mCurGraph.setPointByIndex(1, ptLast);
				}
				break;
			case GTP_PENTRAIL:
				// The post-increment compares the old count: starting at 1, the segment is
				// committed on the 10th move, and the next curve starts at the same point so the
				// pieces join.
				mCurGraph.addPoint(ptLast);

				// 曲线点数达到上限时分段提交
				if (mPointCount++ >= mMaxPointCount)
				{
					if (mCurGraph != null && mCurGraph.getInfo().getType() != GTP_OBJECT)
					{
						mListGraph.add(mCurGraph);

						if ((mPermission & EWB_PMS_SEND) == EWB_PMS_SEND )
						{
							// Buffer size is the graph data plus a 16-byte header (page, user, id,
							// type); onGetUnitData returns the bytes actually written.
							int len = mCurGraph.getDataLen() + 16; // pageid,userid,id,type
							byte[] data = new byte[len];
							len = onGetUnitData(data, len, mCurGraph);
							mContext.nativeEWBData(data, len);
						}
					}

					mCurGraph = createGraph(mCurTool);
					mCurGraph.addPoint(ptLast);
					mPointCount = 1;

					drawToBitmap();

				}
				break;
			case GTP_LINE:
			case GTP_RECT:
			case GTP_ROUNDRECT:
			case GTP_CIRCLE:
			case GTP_ELLIPSE:
				mCurGraph.setPointByIndex(1, ptLast);
				break;
			case GTP_DEL:
				mCurGraph.setPointByIndex(1, ptLast);
				break;
			case GTP_LASERPEN:
				mCurGraph.move(ptLast, mCurGraph.getPtLast());
				break;
			default:
				break;
			}

		}
	 }

	 /**
	  * Ends a gesture: a release on the toolbar picks a tool or action; otherwise the current
	  * graph is committed, moved, selected or used to delete, and sent when allowed.
	  */
	 public void touchUp(PointF ptLast)
	 {
		if (mRectTool.contains(ptLast.x, ptLast.y)  || this.mBtnRect.contains(ptLast.x, ptLast.y))
		 {
			if (mBtnRect.contains(ptLast.x, ptLast.y))
			 {
				isEditable = !isEditable;
				mbDraw = true;
			 }
			else
			 {
				 // Slot index is the distance from the toolbar top divided by one tenth of its
				 // height, both in ints; with height 830 each slot is 83, and y - top = 250 gives
				 // 3, the ellipse.
				 int index = (int)(ptLast.y - mRectTool.top) / ((int) mRectTool.height() / 10);
				 switch (index)
				 {
				 case 0:
					 setTool(GTP_PENTRAIL);
					 break;
				 case 1:
					 setTool(GTP_LINE);
					 break;
				 case 2:
					 setTool(GTP_RECT);
					 break;
				 case 3:
					 setTool(GTP_ELLIPSE);
					 break;
				 case 4:
					 setTool(GTP_TEXT);
					 break;
				 case 5:
					 // Slot 5 asks for a line width with a digits-only field; text that will not
					 // parse is ignored. The width goes into mInfo, so only graphs created later
					 // use it.
					 try
					 {
						 final EditText edit_width = new EditText(getContext());
						 edit_width.setText(String.valueOf(mInfo.getLineWidth()));
						 edit_width.setKeyListener(new DigitsKeyListener());
						 new AlertDialog.Builder(getContext()).setTitle(mContext.getString(R.string.ewb_set_line_width)).setIcon(android.R.drawable.ic_dialog_info).setView(edit_width)
						 .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {						 
									 @Override
									 public void onClick(DialogInterface dialog, int which)
									 {
										 try
										 {
											 int width = Integer.parseInt(edit_width.getText().toString());
											 setLineWidth(width);
										 }
										 catch (NumberFormatException e)
										 {
											 e.printStackTrace();
										 }
									 }
								 })
								 .setNegativeButton(mContext.getString(R.string.cancel), null).show();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					break;

				 case 6:
					 try
					 {
						 // Slot 6 opens a colour picker starting from the current frame colour and
						 // writes the choice into mInfo.
						 new ColorPickerDialog2(getContext(), new ColorPickerDialog2.OnColorChangedListener()
						 {
							 @Override
							 public void colorChanged(int color)
							 {
								 setColor(color);
							 }
						 }, mInfo.getFrameColor()).show();
					 }
					 catch (Exception e)
					 {
						 e.printStackTrace();
					 }
					break;
				 case 7:
					 setTool(GTP_DEL);
					 break;
				 case 8:
					 fresh(0);
						
					 // Slot 8 clears the current page locally; the speaker with send permission
					 // also sends a 17-byte GTP_REFRESH record whose trailing byte 0 makes
					 // receivers run fresh(0).
					 if ((mPermission & EWB_PMS_SEND) == EWB_PMS_SEND  && UserStatus.bSpeaker)
					 {
						 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						 DataOutputStream out = new DataOutputStream(baos);
						 int nOff = 0;
						 byte[] temp = null;
						 try
						 {
							 temp = intToBytes(mCurPage);							 
							 out.write(temp);
							 nOff += 4;
							 temp = intToBytes(mInfo.getUserId());
							 out.write(temp);
							 nOff += 4;
							 temp = intToBytes(mInfo.getId());
							 out.write(temp);
							 nOff += 4;
							 temp = intToBytes(GTP_REFRESH);
							 out.write(temp);
							 nOff += 4;
							 out.write(0);
							 nOff += 1;
							 temp = baos.toByteArray();
							 out.close();
							 baos.close();
							 mContext.nativeEWBData(temp, nOff);
						 }
						 catch (IOException e)
						 {
							 e.printStackTrace();
						 }
	
					 }
					 break;
				 case 9:
					 setTool(GTP_OBJECT);
					 break;
	
				 default:
					 break;
				 }
				 mbDraw = true;
			 }
			return;
		 }

		if (mCurGraph != null)
		{
			DptoLp(ptLast);
			switch (mCurTool)
			{
			case GTP_OBJECT:

				// A graph being moved gets its final move, is deselected and, with send
				// permission, resent with its new position.
				if (mCurGraph.getState() == GST_EDIT && mCurGraph.getType() != GTP_OBJECT)
				{
					mCurGraph.move(ptLast, mCurGraph.getPtLast());
					mCurGraph.setState(GST_NONE);

					if ((mPermission & EWB_PMS_SEND) == EWB_PMS_SEND)
					{
						int len = mCurGraph.getDataLen() + 16; // pageid,userid,id,type
						byte[] data = new byte[len];
						len = onGetUnitData(data, len, mCurGraph);
						mContext.nativeEWBData(data, len);
					}
					mCurGraph = null;
					return;
				}
				else
				{
					try
					{
						// Otherwise mCurGraph is the selection box: the first graph lying wholly
						// inside it becomes selected in GST_EDIT; the box itself is never stored.
						int nSize = mListGraph.size();
						for (int i = 0; i < nSize; i++)
						{
							if (mCurGraph.getRect().contains(mListGraph.get(i).getRect()))
							{
								mCurGraph = mListGraph.get(i);
								mCurGraph.setState(GST_EDIT);
								return;
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					return;
				}
			case GTP_PENTRAIL:
				mCurGraph.addPoint(ptLast);
				break;
			case GTP_LINE:
			case GTP_RECT:
			case GTP_ROUNDRECT:
			case GTP_CIRCLE:
			case GTP_ELLIPSE:
				mCurGraph.setPointByIndex(1, ptLast);
				break;
			case GTP_TEXT:
				return;
			case GTP_DEL:
				// The delete box removes every graph in mListGraph lying wholly inside it; i and
				// nSize step back after each removal so the next element is not skipped.
				int nSize = mListGraph.size();
				List<Graph> removed = new ArrayList<Graph>();
				for (int i = 0; i < nSize; i++)
				{
					Graph gp = mListGraph.get(i);
					if (mCurGraph.getRect().contains(gp.getRect()))
					{
						removed.add(gp);
						mListGraph.remove(i);
						i--;
						nSize--;
					}
				}
				// 向服务器发送这个删除的消息
				if(( (mPermission & EWB_PMS_SEND) == EWB_PMS_SEND) && UserStatus.bSpeaker)
				{
					// Delete record: header with GTP_DEL, a count, then a (user id, id) pair per
					// graph; two graphs give 16 + 4 + 16 = 36 bytes, matching what onUnitData
					// reads.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(baos);
					
					int nOff = 0;
					byte[] temp = null;
					try
					{
						temp = intToBytes(mCurPage);
						out.write(temp);
						nOff += 4;
						temp = intToBytes(mInfo.getUserId());
						out.write(temp);
						nOff += 4;
						temp = intToBytes(mInfo.getId());
						out.write(temp);
						nOff += 4;
						temp = intToBytes(GTP_DEL);
						out.write(temp);
						nOff += 4;

						temp = intToBytes(removed.size());

						out.write(temp);
						nOff += 4;
						for (Graph gp : removed)
						{
							byte[] temp1 = intToBytes(gp.getInfo().getUserId());
							out.write(temp1);
							nOff += 4;
							temp1 = intToBytes(gp.getInfo().getId());
							out.write(temp1);
							nOff += 4;
						}
						temp = baos.toByteArray();
						out.close();
						baos.close();
						mContext.nativeEWBData(temp, nOff);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				mCurGraph = null;
				return;
			default:
				break;
			}

			// Finished shapes are stored and, with send permission, sent; selector graphs of type
			// GTP_OBJECT are never stored.
			if (mCurGraph != null && mCurGraph.getInfo().getType() != GTP_OBJECT)
			{
				mListGraph.add(mCurGraph);

				if ((mPermission & EWB_PMS_SEND) == EWB_PMS_SEND )
				{
					int len = mCurGraph.getDataLen() + 16; // pageid,userid,id,type
					byte[] data = new byte[len];
					len = onGetUnitData(data, len, mCurGraph);
					mContext.nativeEWBData(data, len);
				}
			}
			mCurGraph = null;
		}
	 }

	 /**
	  * Opens a text dialog at a board point; pt is copied into pt1 so the point used on OK keeps
	  * the values from the tap.
	  */
	 public void textInput(PointF pt)
	 {
		final Dialog dlg = new Dialog(getContext(), android.R.style.Theme_Panel);
		final PointF pt1 = new PointF(pt.x, pt.y);
		View inputView = LayoutInflater.from(getContext()).inflate(R.layout.textinput, null);
		final EditText etInput = (EditText) inputView.findViewById(R.id.textInput);
		Button btnOK = (Button) inputView.findViewById(R.id.finish);
		Button btnCancel = (Button) inputView.findViewById(R.id.cancel);

		// 为确定按钮添加事件
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				String text = etInput.getText().toString();
				if (text.length() > 0)
				{
					// The second point is the anchor plus the text bounds measured with a default
					// Paint, so the box follows the default text size.
					mCurGraph = createGraph(GTP_TEXT);
					((GText) mCurGraph).setText(text);

					mCurGraph.addPoint(pt1);
					Rect rect = new Rect();

					Paint paint = new Paint();
					paint.getTextBounds(text, 0, text.length(), rect);
					RectF rectf = new RectF(rect);
					mCurGraph.addPoint(new PointF(rectf.width() + pt1.x, rectf.height() + pt1.y));
					mCurGraph.setState(GST_EDIT);
					// createGraph gives GText no info, so a copy of mInfo is set here.
					mCurGraph.setInfo(new EwbInfo(mInfo));

					// 添加到本地
					mListGraph.add(mCurGraph);
					// 向服务器发送这个添加的消息
					if ((mPermission & EWB_PMS_SEND) == EWB_PMS_SEND)
					{
						int len = mCurGraph.getDataLen() + 16; // pageid,userid,id,type
						byte[] data = new byte[len];
						len = onGetUnitData(data, len, mCurGraph);
						mContext.nativeEWBData(data, len);
					}
				}
				// Whether the text is kept or cancelled, the tool returns to select.
				setTool(GTP_OBJECT);
				drawToBitmap();
				dlg.dismiss();
			}
		});

		// 为取消按钮添加事件
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setTool(GTP_OBJECT);
				dlg.dismiss();
			}
		});

		dlg.setContentView(inputView);
		dlg.show();
	 }

	 /**
	  * Puts a bitmap on the board as a graph at the origin; it joins mListGraph only if
	  * GBmp.pasteBmp returns true, and is drawn into mBitmap and, with send permission, sent
	  * either way.
	  */
	 public void pasteBmp(Bitmap bitmap)
	 {
		mCurGraph = createGraph(GTP_BMP);
		if (mCurGraph != null)
		{
			if (((GBmp) mCurGraph).pasteBmp(bitmap, new Point(0, 0), 0.0f, 0.0f, null, false))
			{
				mListGraph.add(mCurGraph);
			}
			drawPartToBitmap(mCurGraph, true);
			if ((mPermission & EWB_PMS_SEND) == EWB_PMS_SEND)
			{
				int len = mCurGraph.getDataLen() + 16; // pageid,userid,id,type
				byte[] data = new byte[len];
				len = onGetUnitData(data, len, mCurGraph);
				mContext.nativeEWBData(data, len);
			}
			mCurGraph = null;
		}

	 }

	 public Boolean getIsEdit()
	 {
		return isEditable;
	 }

	 /*
	 * 0:清除当前页 1:清除所有图形和背景 2:同1，并退出浏览模式
	 */
	 public void fresh(int iType)
	 {
		// Type 0 removes graphs of the current page, with i stepping back after each removal; 1
		// clears all graphs and the document; 2 does the same and ends browser mode; any other
		// value only repaints.
		if (iType == 0)
		{
			for (int i = 0; i < mListGraph.size(); i++)
			{
				if (mListGraph.get(i).getInfo().getPageOwenTo() == mCurPage)
				{
					mListGraph.remove(i);
					i--;
				}
			}

		}
		else if (iType == 1)
		{
			mListGraph.clear();
			setBackBitmap(null, false);
		}
		else if (iType == 2)
		{
			isBrowser = false;
			mListGraph.clear();
			setBackBitmap(null, false);
		}
		drawToBitmap();
	 }

	 /**
	  * Writes a snapshot: a count, then for each graph a length, board id, page, user id, type and
	  * graph data, then mCurEwb and mCurPage; the count and lengths are patched in afterwards.
	  * data must hold the nOff bytes returned.
	  */
	 public int getAllData(byte[] data, int nLen)
	 {
		int[] posLen = new int[mListGraph.size() * 2];
		int nOff = 0;
		byte[] temp = null;
		int nCount = 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try
		{
			out.writeInt(nCount);
			nOff += 4;

			for (int i = 0; i < mListGraph.size(); i++)
			{
				Graph p = mListGraph.get(i);
				EwbInfo info = p.getInfo();
				
				// posLen[2k] is where graph k's length field sits and posLen[2k+1] its final
				// length: 16 header bytes plus the data actually written.
				posLen[nCount * 2] = nOff;
				nCount++;
				temp = intToBytes(p.getDataLen() + 16);
				out.write(temp);
				nOff += 4;

				temp = intToBytes(info.getEwbId());
				out.write(temp);
				nOff += 4;

				temp = intToBytes(info.getPageOwenTo());
				out.write(temp);
				nOff += 4;

				temp = intToBytes(info.getUserId());
				out.write(temp);
				nOff += 4;

				temp = intToBytes(info.getType());
				out.write(temp);
				nOff += 4;

				byte[] uData = new byte[p.getDataLen()];
				int nLenData = p.getNetData(uData);
				// Data is written to baos directly; DataOutputStream does not buffer, so the order
				// of bytes is kept.
				baos.write(uData, 0, nLenData);

				nOff += nLenData;

				posLen[(nCount - 1) * 2 + 1] = nLenData + 16;
			}

			temp = intToBytes(mCurEwb);
			out.write(temp);
			nOff += 4;
			temp = intToBytes(mCurPage);
			out.write(temp);
			nOff += 4;
			
			temp = baos.toByteArray();

			out.close();
			baos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// 回填个数和每组数据长度
		System.arraycopy(intToBytes(nCount), 0, temp, 0, 4);
		// Patch example: graphs with 30 and 50 data bytes give lengths 46 at offset 4 and 66 at
		// offset 54, a count of 2 at offset 0, and 132 bytes in all.
		for (int i = 0; i < nCount; i++)
		{
			System.arraycopy(intToBytes(posLen[i * 2 + 1]), 0, temp, posLen[i * 2], 4);
		}
		System.arraycopy(temp, 0, data, 0, nOff);

		return nOff;
	 }

	 /**
	  * Size estimate: data plus 24 per graph, plus 8; an empty list gives 0.
	  */
	 public int getAllDataLen()
	 {
		int nLen = 0;
		if (mListGraph.size() != 0)
		{

			for (int i = 0; i < mListGraph.size(); i++)
			{
				Graph p = mListGraph.get(i);

				// 每组数据：数据长度加上固定的头部
				nLen += p.getDataLen() + 24;
			}

			// 加上整体的附加信息
			nLen += 8;
		}
		else
		{
			return 0;
		}
		return nLen;
	 }

	 /**
	  * The first int is the sub-command and the rest is copied out; single and update records go
	  * to onUnitData, a full snapshot to onRcvAllData followed by a repaint, and any other code is
	  * ignored.
	  */
	 public synchronized void onRcvRawData(byte[] data, int nLen) throws Exception
	 {
		int nOff = 0;
		int nScmd = 0;
		if (data == null || nLen < 4 || nLen > data.length)
		{
			return;
		}
		byte[] temp = new byte[4];
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		nScmd = BytesToInt(temp);

		temp = new byte[nLen - 4];
		System.arraycopy(data, nOff, temp, 0, nLen - 4);
		switch (nScmd)
		{
		case EWB_NORMAL: // 单个ewb数据
		case EWB_FLUSH: // 更新
			onUnitData(temp, (nLen - 4));
			break;
		case EWB_RCVLAST: // 全部数据
			onRcvAllData(temp, nLen - 4);
			drawToBitmap();
			break;
		default:
			break;
		}
	 }

	 /**
	  * Reads a count, then length-prefixed records handed one by one to onUnitData, stopping at
	  * the first negative or overlong length or when fewer than 4 bytes remain; browser mode ends
	  * even if nothing is read.
	  */
	 public void onRcvAllData(byte[] data, int nLen)
	 {
		Log.i("ewb", "onRcvAllData");
		int nOff = 0;
		byte[] temp = new byte[4];
		if (data == null || nLen < 4 || nLen > data.length)
		{
			return;
		}
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		int nCount = BytesToInt(temp);
		for (int i = 0; i < nCount; i++)
		{
			if (nLen - nOff < 4)
			{
				break;
			}
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			int length = BytesToInt(temp);
			if (length < 0 || length > nLen - nOff)
			{
				break;
			}
			byte[] param = new byte[length];
			System.arraycopy(data, nOff, param, 0, length);
			onUnitData(param, length);
			nOff +=length;
		}
		isBrowser = false;
	 }

	 /**
	  * Applies one record: a 16-byte header of page, user, id and type, with an optional GTP_VerEx
	  * extension carrying mDir and the real type. Depending on type it deletes, ignores, switches
	  * page, clears, or creates or updates a graph; afterwards the view is scrolled so the change
	  * shows. Short records return false.
	  */
	 public synchronized Boolean onUnitData(byte[] data, int nLen)
	 {
		Graph pGraph;
		int nOff = 0;
		int ewbId = 0;
		int pageId = 0;
		int userId = 0;
		int id = 0;
		int type = 0;
		byte byFlushType = 0;
		byte[] temp = new byte[4];
		Boolean bObjectExist = false;

		if (data == null || nLen < 16 || nLen > data.length)
		{
			return false;
		}

		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		pageId = BytesToInt(temp);

		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		userId = BytesToInt(temp);

		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		id = BytesToInt(temp);

		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		type = BytesToInt(temp);
		
		// The extension needs 8 more bytes: mDir, then the real type that replaces GTP_VerEx.
		if(GTP_VerEx == type)
		{
			if (nLen - nOff < 8)
			{
				return false;
			}
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			mDir = BytesToInt(temp);
			
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			type = BytesToInt(temp);
		}
		
		if (type == GTP_DEL)
		{ // 删除帧数据
			if (nLen - nOff < 4)
			{
				return false;
			}
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			int nCount = BytesToInt(temp);
			// The count is capped at the 8-byte pairs actually present: a count of 5 with 20 bytes
			// left becomes 2.
			nCount = Math.min(nCount, (nLen - nOff) / 8);

			for (int i = 0; i < nCount; i++)
			{
				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				int uId = BytesToInt(temp);
				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				int gId = BytesToInt(temp);

				// 查找到这个帧，并从 list中删掉
				int idx = find(mListGraph, uId, gId, -1);
				if (idx >= 0)
				{
					Graph p = mListGraph.get(idx);
					RectF rectDirty = p.getRect();
					rectFresh.union((int) rectDirty.left, (int) rectDirty.top, (int) rectDirty.right, (int) rectDirty.bottom);

					if (mListGraph.get(idx) == mCurGraph)
					{
						mCurGraph = null;
					}
					mListGraph.remove(idx);

				}
				// One repaint after the last pair; the bounds of each removed graph are added to
				// rectFresh first.
				if (i == nCount - 1)
				{// 最后一个删除后重绘一次
					drawToBitmap();
				}
			}
		}
		else if (type == GTP_MOVE)
		{
			// 移动数据不做处理
		}
		else if (type == GTP_PAGE_NUM || type == GTP_VerEx)
		{ // 页面号
			// Page record: mDir and a length-prefixed file path; a GTP_VerEx inner type skips
			// straight to the page switch.
			if(type == GTP_PAGE_NUM)
			{
				if (nLen - nOff < 8)
				{
					return false;
				}
				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				mDir = BytesToInt(temp);

				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				int slen = BytesToInt(temp);
				if (slen > 0 && slen <= (nLen - nOff))
				{
					String filePath = new String(data, nOff, slen);
					// mCurFilePath changes only when the path contains mDir in decimal;
					// ViewJpgFile is called for any non-empty path that fits.
					if(filePath.contains(String.format("%d", mDir))){
						mCurFilePath = filePath;
						Log.d(TAG, filePath);	
					}
					ViewJpgFile(filePath, false);
				}
			}
		
			// The page switch comes after the file is loaded so setCurPage can shift the fresh
			// images.
			if (mCurPage != pageId)
				setCurPage(pageId);
			drawToBitmap();
		}
		else if (type == GTP_REFRESH)
		{ // 清除，类型见 fresh()
			if (nOff >= nLen)
			{
				return false;
			}
			// The single byte is the fresh() type; this branch returns without scrolling.
			byFlushType = data[nOff++];
			fresh(byFlushType);
			return true;
		}
		else
		{
			// An existing graph with the same user, id and type is erased from the bitmap and its
			// old bounds, widened by half its line width, go into rectFresh before the new data is
			// applied in place; otherwise a new graph of that type is made, and unknown types give
			// null and drop the record.
			int idx = find(mListGraph, userId, id, type);

			if (idx >= 0)
			{
				RectF rectDirty = mListGraph.get(idx).getRect();
				int w = mListGraph.get(idx).getInfo().getLineWidth();
				rectDirty.inset(-w / 2, -w / 2);

				rectFresh.union((int) rectDirty.left, (int) rectDirty.top, (int) rectDirty.right, (int) rectDirty.bottom);

				pGraph = mListGraph.get(idx);
				erasePartFromBitmap(pGraph, false);
				bObjectExist = true;
			}
			else
			{
				pGraph = createGraph(type);
			}

			if (pGraph != null && nLen > nOff)
			{
				
				byte[] param = new byte[nLen - nOff];
				
				System.arraycopy(data, nOff, param, 0, nLen - nOff);
				pGraph.onNetData(ewbId, pageId, userId, id, param, nLen - nOff);
				// A graph that decodes to no points is rejected and a new one is not stored.
				if (pGraph.points.size() == 0)
				{
					return false;
				}
				if (pGraph != null && !bObjectExist)// 如果pGraph已经存在就不要增加
				{
					mListGraph.add(pGraph);
				}

				// Graphs for other pages are stored without drawing or scrolling.
				if (mCurPage != pageId)
					return true;

				// 只重绘这一个图形
				drawPartToBitmap(pGraph, false);

				RectF rectDirty = pGraph.getRect();
				int w = pGraph.getInfo().getLineWidth();
				rectDirty.inset(-w / 2, -w / 2);
				rectFresh.union((int) rectDirty.left, (int) rectDirty.top, (int) rectDirty.right, (int) rectDirty.bottom);
			}
		}
		// 保证脏矩形是一定会被包含进来的，否则就会出现刷新不及时的现象
		rectFresh.inset(-5, -5);
		// The dirty rectangle is widened 5 units and mapped to screen pixels with mInfo's scale
		// and offset point.
		RectF rect = LPtoDPRect(rectFresh);

		// Scrolls right or down just enough to bring the far edge into view, clamped to the page
		// extent: rect.right 1700 with mWidth 1500 and offset 100 gives 200 if within range.
		if (rect.right > mWidth)
			mOffsetX = (int) rect.right - mWidth < mOffsetX ? mOffsetX : (int) rect.right - mWidth > (int) ((mBkgSizeX > 0 ? mBkgSizeX : defaultX) * mPtScale.x * mScale - mWidth) ? (int) ((mBkgSizeX > 0 ? mBkgSizeX : defaultX) * mPtScale.x * mScale - mWidth)
					: (int) rect.right - mWidth;

		if (rect.bottom > mHeight)
			mOffsetY = (int) rect.bottom - mHeight < mOffsetY ? mOffsetY : (int) rect.bottom - mHeight > (int) ((mBkgSizeY > 0 ? mBkgSizeY : defaultY) * mPtScale.y * mScale - mHeight) ? (int) ((mBkgSizeY > 0 ? mBkgSizeY : defaultY)
					* mPtScale.y * mScale - mHeight)
					: (int) rect.bottom - mHeight;

		if (rect.left < mOffsetX)
			mOffsetX = (int) rect.left < 0 ? 0 : (int) rect.left;

		// When the top edge lies above the view, the view scrolls to 100 px above it, or to 0.
		if (rect.top < mOffsetY)
			mOffsetY = (int) rect.top - 100 < 0 ? 0 : (int) rect.top - 100;

		// Cleared so the next record starts with an empty dirty rectangle.
		rectFresh.set(0, 0, 0, 0);

		mbDraw = true;

		return true;

	 }

	 /**
	  * Writes page, user id, id and type, then the graph's network data into data and returns the
	  * count; data must hold getDataLen() + 16 bytes, as every caller allocates.
	  */
	 public synchronized int onGetUnitData(byte[] data, int nLen, Graph graph)
	 {
		int nOff = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		EwbInfo info = graph.getInfo();

		try
		{
			byte[] temp = intToBytes(info.getPageOwenTo());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(info.getUserId());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(info.getId());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(info.getType());
			out.write(temp);
			nOff += 4;

			int nLenData = graph.getDataLen();

			byte[] uData = new byte[nLenData];
			nLenData = graph.getNetData(uData);

			baos.write(uData, 0, nLenData);// 组装
			nOff += nLenData;
			System.arraycopy(baos.toByteArray(), 0, data, 0, nOff);
			out.close();
			baos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return nOff;
	 }

	 /**
	  * Maps a type code to a new graph; each gets a copy of mInfo with that type, so the current
	  * colour, width and page are taken at creation. mInfo's own type is overwritten too. Text
	  * returns a GText with no info; GTP_CursorPEN and unknown codes give null.
	  */
	 public Graph createGraph(int iType)
	 {
		Graph pGraph = null;
		switch (iType)
		{
		case GTP_OBJECT:
			pGraph = new GSelector();
			break;
		case GTP_PENTRAIL:
			pGraph = new GCurve();
			break;
		case GTP_LINE:
			pGraph = new GLine();
			break;
		case GTP_RECT:
			pGraph = new GRect();
			break;
		case GTP_ROUNDRECT:
			pGraph = new GRoundRect();
			break;
		case GTP_CIRCLE:
			pGraph = new GCircle();
			break;
		case GTP_ELLIPSE:
			pGraph = new GOval();
			break;
		case GTP_TEXT:
			// 文本图形不设置属性，由调用方设置
			return new GText();
		case GTP_DEL:
			pGraph = new GSelector();
			break;
		case GTP_BMP:
			pGraph = new GBmp();
			break;
		case GTP_PENFLAG:
			pGraph = new GPenFlag();
			break;
		case GTP_LASERPEN:
			pGraph = new GLaserPen();
			break;
		case GTP_CursorPEN:
		default:
			break;

		}

		if (pGraph != null)
		{
			mInfo.setType(iType);
			EwbInfo info = new EwbInfo(mInfo);
			info.setType(iType);

			pGraph.setInfo(info);
		}

		return pGraph;
	 }

	 /**
	  * Index of the first graph with this user id and id, and this type unless iType is -1; -1
	  * when none matches.
	  */
	 public int find(List<Graph> listGraph, int uId, int gId, int iType)
	 {
		int i = -1;
		for (i = 0; i < listGraph.size(); i++)
		{
			Graph p = listGraph.get(i);
			if (p.getInfo().getId() == gId && p.getInfo().getUserId() == uId)
			{
				if (p.getInfo().getType() == iType || iType == -1)
					return i;
			}
		}
		return -1;
	 }

	 /**
	  * Reads the page count and one-based page from a name shaped like "<dir>/doc_12_3.jpg": total
	  * 12, page 3, prefix "<dir>/doc_12_". The total is always applied.
	  */
	 public synchronized void ViewJpgFile(String strFileName, boolean isFileDownFinish)
	 {
		Log.d(TAG, "ViewJpgFile:" + strFileName + ", isFileDown:" + isFileDownFinish);
		Boolean isNeedFresh = false;
		int pos2 = strFileName.indexOf('_', strFileName.lastIndexOf('/') + 1);
		int pos3 = strFileName.lastIndexOf('_');
		int pos4 = strFileName.lastIndexOf('.');
		int totalPage = Integer.valueOf(strFileName.substring(pos2 + 1, pos3));
		setTotalPage(totalPage);
		int page = Integer.valueOf(strFileName.substring(pos3 + 1, pos4));

		String strSame = strFileName.substring(0, pos3 + 1);

		// A finished download refreshes only when it is the open document's current page; an
		// announcement of a different document opens it at its page, and the same document
		// announced again does nothing more.
		if (isFileDownFinish)
		{
			if (strSame.equals(mCurFilePrefix) && page - 1 == mCurPage)
				isNeedFresh = true;
		}
		else
		{
			if (mCurFilePrefix == null || !mCurFilePrefix.equals(strSame)){
				setCurPage(page - 1);// 新文档从文件所在页打开，前后页缓存随之对应
				mCurFilePrefix = strSame;
				isNeedFresh = true;
			}
		}

		if (isNeedFresh)
		{
			// A readable image sets the board size to its own size, scales it to the view width
			// and is installed by setBackBitmap, which resets zoom to fit and loads the
			// neighbours; an out-of-memory decode is caught and leaves things as they were.
			if (fileIsExists(strFileName))
			{
				int dx = 0;
				int dy = 0;

				Bitmap bitmapOrg = null;
				try
				{
					bitmapOrg = BitmapFactory.decodeFile(strFileName);
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}

				if (bitmapOrg != null)
				{
					dx = bitmapOrg.getWidth();
					dy = bitmapOrg.getHeight();
					float xScale = getWidth() / (float) dx;
					setScale(new PointF(xScale, xScale));

					mBkgSizeX = dx;
					mBkgSizeY = dy;

					setBackBitmap(bitmapOrg, true);
					Log.d(TAG, "load bitmap from file " + " sizeX=" + mBkgSizeX + "sizeY=" + mBkgSizeY);
					mbDraw = true;
				}
			}
		}
	 }

	 public boolean fileIsExists(String filename)
	 {
		File file = new File(filename);
		return file.exists();
	 }

	 /**
	  * Deletes the local copy and asks the host for it by its path relative to the local root,
	  * with '\' separators.
	  */
	 public void reDownloadFile(String filename)
	 {
		File file = new File(filename);
		if (file.exists())
		{
			file.delete();
		}

		filename = filename.replace(ActiveMeeting7Activity.mLocalFilePath + '/', "").replace('/', '\\').trim();

		ActiveMeeting7Activity.nativeDownloadFile(filename.getBytes(), 4);

	 }

	 /**
	  * nPage is zero-based and the file uses nPage + 1; it returns null when nPage is negative or
	  * above mPageCount, or when the file is missing. A file that will not decode is deleted and
	  * requested again; bMatrix scales the image to the view width.
	  */
	 public Bitmap readJpgFile(int nPage, Boolean bMatrix)
	 {
		Bitmap bitmapOrg = null;
		if (nPage < 0 || nPage > mPageCount)
		{
			return bitmapOrg;
		}

		String filename = mCurFilePrefix + (nPage + 1) + ".jpg";

		if (!fileIsExists(filename))
		{
			Log.e(TAG, filename + "  not exist downloading");
			bitmapOrg = null;
		}
		else
		{
			try
			{
				bitmapOrg = BitmapFactory.decodeFile(filename);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (bitmapOrg == null)
			{
				Log.e(TAG, filename + "  can't open, redownloading");
				reDownloadFile(filename);
			}
			else if (bMatrix)
			{
				Matrix matrix = new Matrix();
				float xScale = mWidth / (float) bitmapOrg.getWidth();
				matrix.postScale(xScale, xScale);

				try
				{
					bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return bitmapOrg;
	 }
	 
	 /**
	  * Template of current drawing attributes (type, page, colour, width, scale); createGraph
	  * copies it into each new graph.
	  */
	 private EwbInfo mInfo = null;

	 /**
	  * Also writes the type into mInfo, so later copies of it carry the tool.
	  */
	 private void setTool(int nType)
	 {
		mCurTool = nType;
		mInfo.setType(mCurTool);
	 }

	 /**
	  * Keeps the given PointF itself and pushes its values into mInfo, which new graphs and
	  * LPtoDPRect read.
	  */
	 public void setScale(PointF pt)
	 {
		mPtScale = pt;
		mInfo.setScaleX(mPtScale.x);
		mInfo.setScaleY(mPtScale.y);

	 }

	 public PointF getScale()
	 {
		return mPtScale;
	 }

	 public String getCurFilePrefix()
	 {
		return this.mCurFilePrefix;
	 }

	 public void setCurFilePrefix(String strCurFilePrefix)
	 {
		this.mCurFilePrefix = strCurFilePrefix;
	 }

	 /**
	  * With isSet false, recycles all three page images, forgets the document and resets the page
	  * count; with true, installs the image, recomputes fit zoom, resets zoom and vertical scroll
	  * and loads the neighbours. Both paths recreate mBitmap and repaint.
	  */
	 public void setBackBitmap(Bitmap bitmap, Boolean isSet)
	 {
		if (!isSet)
		{
			if (mBackBitmap != null)
			{
				mBackBitmap.recycle();
				mBackBitmap = null;
			}
			if (mPreBitmap != null)
			{
				mPreBitmap.recycle();
				mPreBitmap = null;
			}
			if (mNextBitmap != null)
			{
				mNextBitmap.recycle();
				mNextBitmap = null;
			}

			mCurFilePrefix = null;
			mPageCount = defaultPageCount;//关闭文件，应将页数字重置为默认值
		}
		else
		{
			mBackBitmap = bitmap;

			// Divides by mBkgSizeX, so callers set the board size before passing an image.
			float xScale = getWidth() / (float) mBkgSizeX;
			setScale(new PointF(xScale, xScale));

			if (mBkgSizeX > 0 && mPtScale.x > 0 && mBkgSizeY > 0 && mPtScale.y > 0)
			{
				mFitScale = getWidth() / (mBkgSizeX * mPtScale.x) < getHeight()
						/ (mBkgSizeY * mPtScale.y) ? getWidth() / (mBkgSizeX * mPtScale.x) : getHeight() / (mBkgSizeY * mPtScale.y);
			}

			mScale = mFitScale;
			mOffsetY = 0;

			if (mCurPage > 0)
			{
				mPreBitmap = readJpgFile(mCurPage - 1, false);
			}
			if (mCurPage < mPageCount - 1)
			{
				mNextBitmap = readJpgFile(mCurPage + 1, false);
			}
		}

		try
		{
			// A GC hint before a possibly large ARGB_8888 allocation: 4 bytes per pixel, so
			// 1280x1280 needs 6,553,600 bytes.
			Runtime.getRuntime().gc();
			mBitmap = Bitmap.createBitmap(mBkgSizeX > 0 ? mBkgSizeX : defaultX, mBkgSizeY > 0 ? mBkgSizeY
					: defaultY, Bitmap.Config.ARGB_8888);
			mRealWidth = mWidth > 0 ? mWidth : defaultX;
			mRealHeight = mBkgSizeY > 0 ? (int) (mBkgSizeY * mPtScale.y) : defaultY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		drawToBitmap();

	 }

	 public Bitmap getBackBitmap()
	 {
		return mBackBitmap;
	 }

	 /**
	  * Sets board id and page for new graphs without touching page images or mOffsetX/Y; scrollTo
	  * is the View scroll, separate from them.
	  */
	 public void setCurPage(int nEwbId, int nPageID)
	 {
		if (nPageID >= 0 && nPageID <= mPageCount)
		{
			mCurEwb = nEwbId;
			mCurPage = nPageID;

			mInfo.setPageOwenTo(mCurPage);
			// Resets the View's own scroll position.
			scrollTo(0, 0);
		}
	 }

	 /**
	  * Moves to a page while keeping the three-image cache: a one-page step shifts images and
	  * reads only the new neighbour, a jump reloads all three, and the first and last pages have
	  * no previous or next. The same page only cancels the swipe offset. From page 3 to 4 of 10,
	  * the old current becomes previous, the old next becomes current, and index 5 is read from
	  * prefix + "6.jpg".
	  */
	 public void setCurPage(int nPageID)
	 {
		if (nPageID >= 0 && nPageID <= mPageCount - 1)
		{
			if (nPageID == mCurPage)
			{
				mOffsetX = 0;
				mbDraw = true;
				return;
			}

			// Middle pages are handled here and page 0 and the last page below; images are touched
			// only while a document is open.
			if (nPageID > 0 && nPageID < mPageCount - 1 && mCurFilePrefix != null)
			{
				if (nPageID == mCurPage - 1)
				{
					mNextBitmap = mBackBitmap;
					if (mPreBitmap != null)
					{
						mBackBitmap = mPreBitmap;
					}
					else
					{
						mBackBitmap = readJpgFile(nPageID, false);
					}

					mPreBitmap = readJpgFile(nPageID - 1, false);
				}
				else if (nPageID == mCurPage + 1)
				{
					mPreBitmap = mBackBitmap;
					if (mNextBitmap != null)
					{
						mBackBitmap = mNextBitmap;
					}
					else
					{
						mBackBitmap = readJpgFile(nPageID, false);
					}

					mNextBitmap = readJpgFile(nPageID + 1, false);
				}
				else
				{
					mNextBitmap = readJpgFile(nPageID + 1, false);
					mBackBitmap = readJpgFile(nPageID, false);
					mPreBitmap = readJpgFile(nPageID - 1, false);
				}
			}
			if(nPageID == 0 && mCurFilePrefix != null){
				if (nPageID == mCurPage - 1)
				{
					mNextBitmap = mBackBitmap;
					mBackBitmap = mPreBitmap;
				}
				else {
					mBackBitmap = readJpgFile(nPageID, false);
					mNextBitmap = readJpgFile(nPageID + 1, false);
				}	
				mPreBitmap = null;
			}
			if(nPageID == mPageCount - 1 && mCurFilePrefix != null){
				if (nPageID == mCurPage + 1)
				{
					mPreBitmap = mBackBitmap;
					mBackBitmap = mNextBitmap;
				} else {
					mPreBitmap = readJpgFile(nPageID - 1, false);
					mBackBitmap = readJpgFile(nPageID, false);
				}
				mNextBitmap = null;
			}
			mCurPage = nPageID;
			mOffsetX = 0;
			mOffsetY = 0;

			mInfo.setPageOwenTo(mCurPage);
			// The board size follows the new image only when its width differs; the height is then
			// read as well.
			if (mBackBitmap != null)
			{
				int dx = mBackBitmap.getWidth();
				int dy = 0;
				if (mBkgSizeX != dx)
				{
					dy = mBackBitmap.getHeight();

					float xScale = getWidth() / (float) dx;
					setScale(new PointF(xScale, xScale));
					mBkgSizeX = dx;
					mBkgSizeY = dy;
				}

			}
			drawToBitmap();	
		}
	 }

	 /**
	  * Lets other code request a frame without changing anything.
	  */
	 public void setInvalidate()
	 {
		mbDraw = true;
	 }

	 public int getCurPage()
	 {
		return mCurPage;
	 }

	 /**
	  * Replaces the count used by page-turn bounds and the page label.
	  */
	 public void setTotalPage(int nTotal)
	 {
		mPageCount = nTotal;
	 }

	 public int getTotalPage()
	 {
		return mPageCount;
	 }

	 public void setColor(int nColor)
	 {
		mInfo.setFrameColor(nColor);
	 }

	 public void setLineWidth(int nLineWidth)
	 {
		mInfo.setLineWidth(nLineWidth);
	 }

	 public List<Graph> getmListGraph()
	 {
		return mListGraph;
	 }

	 /**
	  * Replaces the list reference, so the caller's list becomes the one drawn and edited.
	  */
	 public void setmListGraph(List<Graph> mListGraph)
	 {
		this.mListGraph = mListGraph;
	 }

	 /**
	  * Rebuilds the mask from the three flags; losing draw permission leaves edit mode.
	  */
	 public void setPermission(Boolean bDraw, Boolean bTurn, Boolean bSend)
	 {
		mPermission = EWB_PMS_NONE;
		if (bDraw)
		{
			mPermission |= EWB_PMS_DRAW;
		}
	
		if (bTurn)
		{
			mPermission |= EWB_PMS_TURN;
		}
	
		if (bSend)
		{
			mPermission |= EWB_PMS_SEND;
		}
	
		if ((mPermission & EWB_PMS_DRAW) != EWB_PMS_DRAW)
		{
			isEditable = false;
		}
		mbDraw = true;
	 }
	 
	 
	 /**
	  * Builds the mask from UserStatus: the speaker gets all three, a whiteboard user gets draw
	  * and send, plus turn outside admin mode. With draw, edit mode starts and browser mode ends;
	  * without it, edit mode ends.
	  */
	 public void notifyPermissionChange(){

		 mPermission = EWB_PMS_NONE;
		 if (UserStatus.bSpeaker)
		 {
			 mPermission |= (EWB_PMS_DRAW | EWB_PMS_SEND | EWB_PMS_TURN);
		 }
		 if (UserStatus.bCanUseWb)
		 {
			 mPermission |= (EWB_PMS_DRAW |EWB_PMS_SEND);
		 }
		 if (!UserStatus.bAdminMode && UserStatus.bCanUseWb)
	     {
	         mPermission |= EWB_PMS_TURN;
	     }
		           
			if ((mPermission & EWB_PMS_DRAW) != EWB_PMS_DRAW)
			{
			    isEditable = false;
			}
			else
			{
				isEditable = true;
				isBrowser = false;
			}
		
			  
		 mbDraw = true;
	 }

	 /**
	  * Id of the first zoom button containing the point, or -1.
	  */
	 public int hitButton(PointF pt)
	 {
		for (IAButton btn : mlistButton)
		{
			if (btn.hitPoint(pt))
			{
				return btn.getId();
			}
		}

		return -1;
	 }

	 /**
	  * Distance between the first two pointers; called only on second-finger down and pinch moves,
	  * when two pointers exist.
	  */
	 private float spacing(MotionEvent event)
	 {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	 }

	 /**
	 * 计算两个触摸点之间的中点
	 */
	 private void midPoint(PointF point, MotionEvent event)
	 {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);

	 }

	 /**
	  * Board to screen: scale by mPtScale times mScale, add the centring offset, subtract the
	  * scroll. With mPtScale 1.171875, mScale 0.6, centring 300 and no scroll, board x 640 maps to
	  * 450 + 300 = 750.
	  */
	 void LPtoDp(PointF pt)
	 {

		int offsetX = (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 > 0 ? (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 : 0;

		int offsetY = (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 > 0 ? (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 : 0;

		pt.x = pt.x * mPtScale.x * mScale + offsetX - mOffsetX;
		pt.y = pt.y * mPtScale.y * mScale + offsetY - mOffsetY;
	 }

	 /**
	  * Screen to board, in place; it undoes LPtoDp, so 750 with the same values gives (750 - 300)
	  * / 0.6 / 1.171875 = 640.
	  */
	 void DptoLp(PointF pt)
	 {
		int offsetX = (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 > 0 ? (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 : 0;

		int offsetY = (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 > 0 ? (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 : 0;

		pt.x = (pt.x - offsetX + mOffsetX) / mScale / mPtScale.x;
		pt.y = (pt.y - offsetY + mOffsetY) / mScale / mPtScale.y;
	 }

	 /**
	  * Maps a board rectangle to the screen using mInfo's scale and offset point, not the scroll
	  * offset; the rectangle passed in is changed and returned.
	  */
	 public RectF LPtoDPRect(RectF rect)
	 {
		int offsetX = (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 > 0 ? (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 : 0;

		int offsetY = (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 > 0 ? (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 : 0;

		rect.left = (rect.left * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale + offsetX;
		rect.right = (rect.right * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale + offsetX;
		rect.top = (rect.top * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale + offsetY;
		rect.bottom = (rect.bottom * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale + offsetY;

		return rect;
	 }

	 /**
	  * Applies the reverse formula to a screen rectangle, changing and returning it.
	  */
	 public RectF DPtoLPRect(RectF rect)
	 {
		int offsetX = (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 > 0 ? (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 : 0;

		int offsetY = (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 > 0 ? (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 : 0;

		rect.left = ((rect.left - mInfo.getOffPoint().x) / mInfo.getScaleX() - offsetX) / mScale;
		rect.right = ((rect.right - mInfo.getOffPoint().x) / mInfo.getScaleX() - offsetX) / mScale;
		rect.top = ((rect.top - mInfo.getOffPoint().y) / mInfo.getScaleY() - offsetY) / mScale;
		rect.bottom = ((rect.bottom - mInfo.getOffPoint().y) / mInfo.getScaleY() - offsetY) / mScale;
		return rect;
	 }

	 /**
	  * Integer form of the mapping, truncating each edge after scaling.
	  */
	 public Rect LPtoDPRect(Rect rect)
	 {
		int offsetX = (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 > 0 ? (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 : 0;

		int offsetY = (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 > 0 ? (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 : 0;

		rect.left = (int) ((rect.left * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale) + offsetX;
		rect.right = (int) ((rect.right * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale) + offsetX;
		rect.top = (int) ((rect.top * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale) + offsetY;
		rect.bottom = (int) ((rect.bottom * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale) + offsetY;
		return rect;
	 }

	 public Rect DPtoLPRect(Rect rect)
	 {
		int offsetX = (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 > 0 ? (int) (this.getWidth() - this.mRealWidth * this.mScale) / 2 : 0;

		int offsetY = (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 > 0 ? (int) (this.getHeight() - this.mRealHeight * this.mScale) / 2 : 0;

		rect.left = (int) (((rect.left - mInfo.getOffPoint().x) / mInfo.getScaleX() - offsetX) / mScale);
		rect.right = (int) (((rect.right - mInfo.getOffPoint().x) / mInfo.getScaleX() - offsetX) / mScale);
		rect.top = (int) (((rect.top - mInfo.getOffPoint().y) / mInfo.getScaleY() - offsetY) / mScale);
		rect.bottom = (int) (((rect.bottom - mInfo.getOffPoint().y) / mInfo.getScaleY() - offsetY) / mScale);
		return rect;
	 }

	 // 将int转换成4个byte(小端)
	 public static byte[] intToBytes(int i)
	 {
		// Low byte first: 0x01020304 gives {04, 03, 02, 01}.
		byte[] bt = new byte[4];
		bt[0] = (byte) (0xff & i);
		bt[1] = (byte) ((0xff00 & i) >> 8);
		bt[2] = (byte) ((0xff0000 & i) >> 16);
		bt[3] = (byte) ((0xff000000 & i) >> 24);
		return bt;
	 }

	 // 将4个byte(小端)转换成int
	 public static int BytesToInt(byte[] bytes)
	 {
		// Masking each byte with 0xff stops sign extension, so {04, 03, 02, 01} gives back
		// 0x01020304.
		int s = 0;
		s = bytes[3] & 0xff;
		s = s << 8 | bytes[2] & 0xff;
		s = s << 8 | bytes[1] & 0xff;
		s = s << 8 | bytes[0] & 0xff;
		return s;
	 }
}
