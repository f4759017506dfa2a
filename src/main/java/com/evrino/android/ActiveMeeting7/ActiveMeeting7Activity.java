/*
 * Runs the main meeting screen: onCreate loads the native protocol library, builds every view and
 * starts LoginActivity, and a LoginSuccess command later swaps the waiting view for the meeting
 * frame. Static callbacks decode status, whiteboard, video, screen and voice payloads and post
 * command strings to the static mHandler, whose HandleStatusMessage updates widgets on the main
 * thread. mLayoutState selects, through refreshUI, which layout method detaches the shared views
 * and reattaches them into new slots, with mFrameTop always stacked above for floating views and
 * buttons. onTouch turns double taps into full-screen toggles and long presses into drag-and-drop
 * swaps between slots.
 */
package com.evrino.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.android.ActiveMeeting7.UserList.UserInfo;
import com.evrino.android.ActiveMeeting7.UserList.VideoShowInfo;
import com.evrino.android.domain.ConfigEntity;
import com.evrino.android.domain.ConfigService;
import com.evrino.android.domain.UpdataInfo;
import com.evrino.android.engine.DownLoadFileTask;
import com.evrino.android.engine.UpdataInfoService;
import com.evrino.android.ewb.SurfaceEwb;
import com.evrino.android.util.LayoutParamSet;
import com.evrino.android.util.MyTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveMeeting7Activity extends Activity implements OnTouchListener, OnClickListener {
	/**
	 * Custom result code that LoginActivity may return. onActivityResult accepts it for the login
	 * request without acting on it, unlike RESULT_OK, which stores the room name, and
	 * RESULT_CANCELED, which exits.
	 */
	public static final int RESULT_LoginSuccess = 21;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * login, camera-snapshot and settings results apart.
	 */
	private static final int REQ_LOGIN = 10;
	private static final int REQ_SNAPSHOT = 11;
	private static final int REQ_SETTING = 12;
	
	protected static final String TAG = "ActiveMeeting";
	private static final String TAG2 = "ActiveMeeting7";
	/**
	 * Set by the first LoginSuccess command and cleared on ReLoginFailure. It decides whether a
	 * login failure is sent to LoginActivity or reopens login, whether exit logs out, whether the
	 * menu key opens the toolbar, and which notification text is shown.
	 */
	static boolean isLogined = false;

	private ConfigEntity configEntity;

	private AudioManager am;
	private HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * Static so the static callbacks can reach it; callbackStatus uses it to turn the room name
	 * bytes from the server into a string.
	 */
	public static LocalHelper localHelper = null;
	/**
	 * True on API level 9 and above. It chooses both the native library variant in onCreate and
	 * whether remote video goes through VideoRender objects or VidDecWindow bitmaps.
	 */
	public static Boolean mFlagGingerbread = false;
	private static Boolean mFlagDecode2 = true;

	/**
	 * Static holders for the encoder, whiteboard and decoder windows, created in initUI, so the
	 * static callbacks can reach them; several callbacks test them for null before use.
	 */
	static VidEncWindow vidEncWnd = null;
		static SurfaceEwb surfaceEwb = null;
		static VidDecWindow screenDecWnd = null;
		static VidDecWindow vidDecWnd1 = null;
		static VidDecWindow vidDecWnd2 = null;
		static VideoRender vidRender1 = null;
		static VideoRender vidRender2 = null;
		
	/**
	 * Error byte from the last failed re-login; it is only written to the log.
	 */
	static int nErrorCode = 0;
	/**
	 * Download and image cache folder on external storage. onCreate rebuilds it with the platform
	 * separator, and exit deletes it when the loaded configuration asks for the cache to be
	 * removed.
	 */
	public static String mLocalFilePath = Environment.getExternalStorageDirectory()+"/ActiveMeeting7/";// 设置文件下载与图片缓存地址
	/**
	 * Default note file; saveNote replaces it with the path the user confirms, so later loads and
	 * saves use that path.
	 */
	static String mNotefilePath = "/mnt/sdcard/note.txt";
	public static WebFile mWebFile = new WebFile();

	/**
	 * Modes of the right-hand area, whiteboard or screen share, set when whiteboard pages or
	 * screen-cast on and off commands arrive.
	 */
	static int SCR_MODE_WEB = 0;
	static int SCR_MODE_SCR = 1;
	static int mCurScreenMode = SCR_MODE_WEB;

	/**
	 * Shared model objects built in init: callbacks use mUserStatus for user and room status,
	 * mClassList for the room list and mUserList for the participants.
	 */
	public static UserStatus mUserStatus = null;
	public static ClassList mClassList = null;
	public static UserList mUserList = null;
	public static boolean mbServerUtf8 = false;
	public static final Object xlock = new Object();
	private static SurfaceView decodeView1 = null;
	private static SurfaceView decodeView2 = null;
	private static Boolean mbExpand = false;
	/**
	 * Whole chat transcript as HTML. Every received and sent message is appended, and the WebView
	 * reloads the full string on every NotifyWebChat command.
	 */
	private static String mStrRcvText = new String();
	/**
	 * Newest received chat message, kept only until HandleStatusMessage shows its one-line preview
	 * in the bottom bar, then cleared.
	 */
	private static String rcvText = null;
	private static String mRoomName = null;
	/**
	 * Upper bounds for incoming frame sizes. callbackScrData and callbackVideoData ignore frames
	 * whose width or height exceed them, which also caps the pixel buffers they allocate.
	 */
	public static final int MAX_SCREEN_WIDTH = 1920;
	public static final int MAX_SCREEN_HEIGHT = 1080;
	public static final int MAX_VID_DECODE_WIDTH = 720;
	public static final int MAX_VID_DECODE_HEIGHT = 576;

	/**
	 * Message.what values sent to LoginActivity.myHandler to report that the room list arrived, or
	 * how the login went.
	 */
	static public final int NOTIFY_SHOWROOMLIST = 101;
	static public final int NOTIFY_LoginFailed = 102;
	static public final int NOTIFY_LoginSuccess = 103;
	
	/**
	 * Distance in pixels from the ACTION_DOWN point that a finger must exceed before ACTION_MOVE
	 * counts as a drag.
	 */
	public static final int TOUCH_SLOP = 20;

	/**
	 * Status codes passed as the status argument of callbackStatus and callbackEWBData; each
	 * selects how the payload bytes are parsed and which command is posted.
	 */
	public static int CNTS_LoginFailed = 1;
	public static int CNTS_LoginInit = 2;
	public static int CNTS_UserLogin = 3;
	public static int CNTS_UserLogout = 4;
	public static int CNTS_UserStatus = 5;
	public static int CNTS_StartVoice = 6;
	public static int CNTS_StopVoice = 7;
	public static int CNTS_EWBPage = 8;
	public static int CNTS_EWBFileDown = 9;
	public static int CNTS_ClassStatus = 10;
	public static int CNTS_HtmlText = 11;
	public static int CNTS_RoomList = 12;
	public static int CNTS_VideoCast = 13;
    public static int CNTS_USERLIST = 14;
    public static int CNTS_USER_OTHER_STATUS = 15;
	public static int CNTS_RoomName = 16;
	public static int CNTS_ScreenCast = 17;
	public static int CNTS_KICKOUT = 18;
	public static int CNT_SEND_FILE = 22;

	/**
	 * Created on a background thread in init, so it is null for a short time after startup; most
	 * users test it for null first.
	 */
	static AudioRecPlay audio;

	/**
	 * Runs on the looper of the thread that built it. init uses the no-argument form from
	 * onCreate, so messages are handled on the main thread. Each message carries its command
	 * string under the CMD key.
	 */
	public class MainHandler extends Handler {
		public MainHandler() {
		}

		public MainHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle tBundle = msg.getData();
			String tCmd = tBundle.getString("CMD");
			int tId = tBundle.getInt("ID");
			// Commands are matched with == against string literals, so a match depends on the
			// sender putting the same literal object into the Bundle, as the senders in this class
			// do; a command string built at runtime would not match.
			if (tCmd == "PlayVolumeData"){
				int volume = tBundle.getInt("VOLUME");
				// Readings above 100 are clamped, so a reading of 130 shows the same as 100.
				if(volume > 100) volume = 100;
				mPbVolumeIn.setProgress(volume);
			}
			else if(tCmd == "RecorderVolumeData"){
				int volume = tBundle.getInt("VOLUME");
				if(volume > 100) volume = 100;
				mPbVolumeOut.setProgress(volume);
			}
			// Every message, the volume ones included, is passed on to HandleStatusMessage.
			HandleStatusMessage(tCmd, msg);
		}
	};

	/**
	 * Static alias of mMainHandler, set in init, through which static callbacks post to the main
	 * thread; a post before init runs would find it null.
	 */
	public static MainHandler mHandler = null;
	MainHandler mMainHandler;
	UDPServer udpServer;

	/**
	 * Containers built in initUI: mLayoutMain holds the normal arrangement, mLayoutFull holds one
	 * full-screen view, mLayoutTwo, mLayoutThree and mLayoutFour hold the multi-view arrangements,
	 * and mFrameMain is the content root that every layout method refills.
	 */
	LayoutInflater inflater = null;
	FrameLayout mFrameMain = null;
	FrameLayout mLayoutMain = null;
	public FrameLayout mLayoutFull = null;
	FrameLayout mLayoutTwo = null;
	FrameLayout mLayoutThree = null;
	FrameLayout mLayoutFour = null;
	FrameLayout mLayoutTop = null;
	FrameLayout mLayoutBottom = null;
	FrameLayout mLayoutLeft = null;
	public FrameLayout mLayoutRight = null;
	/**
	 * The three stacked left slots and the right slot of the normal layout are also the frames
	 * that SelectTouchListener and dropView resolve from a screen point through
	 * mParamSet.findInWhitch.
	 */
	public FrameLayout mLayoutLeft_top = null;
	public FrameLayout mLayoutLeft_center = null;
	public FrameLayout mLayoutLeft_bottom = null;
	public FrameLayout mLayoutTwo_left = null;
	public FrameLayout mLayoutTwo_right = null;
	public FrameLayout mLayoutThree_left_top = null;
	public FrameLayout mLayoutThree_left_bottom = null;
	public FrameLayout mLayoutThree_right = null;
	public FrameLayout mLayoutFour_left = null;
	public FrameLayout mLayoutFour_right = null;
	public FrameLayout mLayoutFour_left_top = null;
	public FrameLayout mLayoutFour_left_bottom = null;
	public FrameLayout mLayoutFour_right_top = null;
	public FrameLayout mLayoutFour_right_bottom = null;
	LinearLayout layout_bottom = null;
	FrameLayout mFrameTop_top = null;
	/**
	 * Overlay layer added above whichever arrangement is current; floating views, the return
	 * button, the toolbar, the layout picker and the snapshot preview are placed here.
	 */
	public FrameLayout mFrameTop = null;
	private Button mBtnNormal = null;

	/**
	 * Derives all layout parameters from the display size read in onCreate and maps screen points
	 * to slots.
	 */
	public LayoutParamSet mParamSet = null;

	/**
	 * Arrangement currently shown. refreshUI maps each value to its layout method;
	 * LS_SCREENINSCREEN has no case there, so a refresh in that state falls back to the normal
	 * layout.
	 */
	public final int LS_NORMAL = 0;
	public final int LS_EWBFULL = 1;
	public final int LS_MYVIDFULL = 2;
	public final int LS_DECVIDFULL = 3;
	public final int LS_DECVIDFULL2 = 4;
	public final int LS_TWOSCREENS = 5;
	public final int LS_THREESCREENS = 6;
	public final int LS_FOURSCREENS = 7;
	public final int LS_SCREENINSCREEN = 8;
	public int mLayoutState = LS_NORMAL;

	private final int SCRS_NORMAL = 0;
	private final int SCRS_MYVIDEO = 1;
	private final int SCRS_DECVIDEO = 2;
	private final int SCRS_DECVIDEO2 = 3;
	private int mScreenState = SCRS_NORMAL;

	/**
	 * Used as the notification title and inserted as the sender name in outgoing chat HTML.
	 */
	protected String mUserName = null;
	/**
	 * Path of the last camera snapshot, read back in onActivityResult and in snapshotListener.
	 */
	public String imageFilePath = null;
	
	private PopupWindow mPopupLayout = null;
	private RelativeLayout mRLaySelectLayout = null;
	private CheckBox mCheckBox_leftTop = null;
	private CheckBox mCheckBox_leftCenter = null;
	private CheckBox mCheckBox_leftBottom = null;
	private CheckBox mCheckBox_right = null;

	/**
	 * Number of slots ticked in the layout picker, and their frames in the order they were ticked;
	 * that order decides where each view is placed when a picker button is pressed.
	 */
	private int mSelectCount = 0;
	private List<FrameLayout> mListLayout = new ArrayList<FrameLayout>();
	
	private ImageView mButton_disScreen;
	private ImageView mButton_inScreen;
	private ImageView mButton_cancelScreen;

	private ImageView mButtonToolBar = null;
	private PopupWindow mPopToolbar = null;
	private LinearLayout mLayToolbar = null;
	private FrameLayout mFlayToolBar = null;
	private ImageView mImageTool = null;
	private Boolean isFloatTool = true;
	
	/**
	 * Handles taps on the layout picker overlay: on finger lift it finds the slot under the point
	 * and toggles that slot's check box, adding or removing its frame in mListLayout and moving
	 * mSelectCount up or down by one.
	 */
	public class SelectTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bReturn = false;
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The picker covers the screen, so its local coordinates are used as screen
				// positions to find the slot; a lift outside every slot returns false and changes
				// nothing.
				FrameLayout touch = mParamSet.findInWhitch(x, y);
				if (touch == null)
					return bReturn;
				if (touch.equals(mLayoutLeft_top)) {
					if (mCheckBox_leftTop.isChecked()) {
						mCheckBox_leftTop.setChecked(false);
						mListLayout.remove(mLayoutLeft_top);
						mSelectCount--;
					} else {
						mCheckBox_leftTop.setChecked(true);
						mListLayout.add(mLayoutLeft_top);
						mSelectCount++;
					}
				} else if (touch.equals(mLayoutLeft_center)) {
					if (mCheckBox_leftCenter.isChecked()) {
						mCheckBox_leftCenter.setChecked(false);
						mListLayout.remove(mLayoutLeft_center);
						mSelectCount--;
					} else {
						mCheckBox_leftCenter.setChecked(true);
						mListLayout.add(mLayoutLeft_center);
						mSelectCount++;
					}
				} else if (touch.equals(mLayoutLeft_bottom)) {
					if (mCheckBox_leftBottom.isChecked()) {
						mCheckBox_leftBottom.setChecked(false);
						mListLayout.remove(mLayoutLeft_bottom);
						mSelectCount--;
					} else {
						mCheckBox_leftBottom.setChecked(true);
						mListLayout.add(mLayoutLeft_bottom);
						mSelectCount++;
					}
				} else if (touch.equals(mLayoutRight)) {
					if (mCheckBox_right.isChecked()) {
						mCheckBox_right.setChecked(false);
						mListLayout.remove(mLayoutRight);
						mSelectCount--;
					} else {
						mCheckBox_right.setChecked(true);
						mListLayout.add(mLayoutRight);
						mSelectCount++;
					}
				}
			}

			// Spreading views needs at least one ticked slot and picture-in-picture exactly two;
			// ticking three slots, for example, enables the first button and disables the second.
			if (mSelectCount == 0) {
				mButton_disScreen.setEnabled(false);
			} else {
				mButton_disScreen.setEnabled(true);
			}

			if (mSelectCount != 2) {
				mButton_inScreen.setEnabled(false);
			} else {
				mButton_inScreen.setEnabled(true);
			}

			// All other events are consumed, which keeps touches from reaching the views under the
			// overlay.
			return true;
		}

	}

	/**
	 * Applies the picker's choice. showScreenLayout runs first and, because the picker is open at
	 * that moment, removes it before the layout changes.
	 */
	private View.OnClickListener layoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showScreenLayout();
			switch (v.getId()) {
			case R.id.button_disScreen:
				// Four ticked slots always give the fixed four-way grid. With three or two, views
				// are placed in tick order, so the first ticked slot's view goes top-left or left.
				if (mSelectCount > 3) {
					layoutFourScreens();
					mLayoutState = LS_FOURSCREENS;
				} else if (mSelectCount == 3) {
					View viewLeftTop = mListLayout.get(0).getChildAt(0);
					View viewLeftBottom = mListLayout.get(1).getChildAt(0);
					View viewRight = mListLayout.get(2).getChildAt(0);
					layoutThreeScreens(viewLeftTop, viewLeftBottom, viewRight);
					mLayoutState = LS_THREESCREENS;
				} else if (mSelectCount == 2) {
					View view1 = mListLayout.get(0).getChildAt(0);
					View view2 = mListLayout.get(1).getChildAt(0);
					layoutTwoScreens(view1, view2);
					mLayoutState = LS_TWOSCREENS;
				} else if (mSelectCount == 1) {
					// With one ticked slot, the view inside it picks the full-screen layout;
					// anything other than the camera or a decoder view is treated as the
					// whiteboard container.
					if (mListLayout.get(0).getChildAt(0).equals(encodeView)) {
						layoutMyVidFullScreen();
						mLayoutState = LS_MYVIDFULL;
					} else if (mListLayout.get(0).getChildAt(0).equals(decodeView1)) {
						layoutDecFullScreen();
						mLayoutState = LS_DECVIDFULL;
					} else if (mListLayout.get(0).getChildAt(0).equals(decodeView2)) {
						layoutDecFullScreen2();
						mLayoutState = LS_DECVIDFULL2;
					} else {
						layoutEwbFullScreen();
						mLayoutState = LS_EWBFULL;
					}
				} else {
					Toast.makeText(ActiveMeeting7Activity.this, getString(R.string.tip_select_view), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.button_inScreen:
				if (mSelectCount == 2) {
					View viewIn = mListLayout.get(0).getChildAt(0);
					View viewBack = mListLayout.get(1).getChildAt(0);
					// The whiteboard container is never made the small corner view: if it was
					// ticked first, the roles swap so it fills the screen instead.
					if (viewIn.equals(lay_EwbScr)) {
						layoutInScreen(viewBack, viewIn);
					} else {
						layoutInScreen(viewIn, viewBack);
					}
					mLayoutState = LS_SCREENINSCREEN;
				} else {
					Toast.makeText(ActiveMeeting7Activity.this, getString(R.string.tip_select_twoview),
							Toast.LENGTH_LONG).show();
				}
				break;
			// Cancel only closes the picker, which showScreenLayout has already done.
			case R.id.button_cancelScreen:
				break;
			}
		}

	};

	/**
	 * Order matters: mParamSet must exist before init builds views from it, the native library
	 * must be loaded before any native method runs, and LoginActivity starts last so the callbacks
	 * it triggers find the handler and views ready.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// This waiting screen stays until the LoginSuccess command calls startWorkView.
		setContentView(R.layout.waiting);
		
		configEntity = ConfigService.LoadConfig(this);

		// Devices at API level 9 or above load the standard native library; older ones load the
		// one named with the 2.2 suffix.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			mFlagGingerbread = true;
		}
		if(mFlagGingerbread){
			System.loadLibrary("amProtocolJni");
		}else {
			System.loadLibrary("amProtocolJni_2.2");
		}
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Display size in pixels at startup, from which LayoutParamSet derives every slot size.
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		mParamSet = new LayoutParamSet(displayWidth, displayHeight, this);
		
		localHelper = new LocalHelper(this);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mLocalFilePath = Environment.getExternalStorageDirectory().getPath()+File.separator+"ActiveMeeting7"+"/";
		Log.i(TAG, mLocalFilePath);
		
        // Hardware volume keys adjust the voice-call stream while this activity is in front;
        // without a wired headset, output is routed to the loudspeaker.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); //设置音量调节的目标 
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        if(!am.isWiredHeadsetOn()){
        	am.setSpeakerphoneOn(true); 
        }
        
		// Paired with unregisterReceiver in exit.
		registerHeadsetPlugReceiver();
		
		init();
		
		goLoginActivity();
	}

	/**
	 * Builds a text report of telephony and build properties and writes it only to the debug log.
	 */
	private void loadPhoneStatus() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String str = "";
		str += "DeviceId(IMEI) = " + tm.getDeviceId() + "\n";
		str += "DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion() + "\n";
		str += "Line1Number = " + tm.getLine1Number() + "\n";
		str += "NetworkCountryIso = " + tm.getNetworkCountryIso() + "\n";
		str += "NetworkOperator = " + tm.getNetworkOperator() + "\n";
		str += "NetworkOperatorName = " + tm.getNetworkOperatorName() + "\n";
		str += "NetworkType = " + tm.getNetworkType() + "\n";
		str += "honeType = " + tm.getPhoneType() + "\n";
		str += "SimCountryIso = " + tm.getSimCountryIso() + "\n";
		str += "SimOperator = " + tm.getSimOperator() + "\n";
		str += "SimOperatorName = " + tm.getSimOperatorName() + "\n";
		str += "SimSerialNumber = " + tm.getSimSerialNumber() + "\n";
		str += "SimState = " + tm.getSimState() + "\n";
		str += "SubscriberId(IMSI) = " + tm.getSubscriberId() + "\n";
		str += "VoiceMailNumber = " + tm.getVoiceMailNumber() + "\n";
		
		str += "\nMODE:" + android.os.Build.MODEL ;
		str += ", SDK:" + android.os.Build.VERSION.SDK ;
		str += ", RELEASE:" + android.os.Build.VERSION.RELEASE;
		Log.d(TAG, str);
	}

	/**
	 * Builds the handler first so later steps and callbacks can post to it, then the network and
	 * model objects, then the views, which the picker, toolbar and notification setup depend on.
	 */
	public void init() {
		mHandler = mMainHandler = new MainHandler();
		//Create AudioRec Thread
		new Thread(new Runnable(){
			@Override
			public void run(){
				// Runs on its own thread, which is why audio is null until this finishes.
				audio = new AudioRecPlay(ActiveMeeting7Activity.this);
			}
		}).start();


		// Creates and starts one UDPServer per activity instance, even if init runs again.
		if (udpServer == null) {
			udpServer = new UDPServer(this);
			udpServer.create();
			udpServer.start();
		}

		mUserStatus = new UserStatus(this);
		mClassList = new ClassList(this);
		mUserList = new UserList(this);
		initUI();
		initScreenLayout();
		initToolbar();
		initNotification();
		
		// Each ACTION_DOWN increments mCounter and posts this runnable with a 600 ms delay, and
		// each run decrements it, so only the run of the latest press reaches zero; the drag
		// starts only if the finger neither lifted nor moved. For two quick presses the counter
		// goes 1, 2, then 1 and 0, so only the second run can start a drag.
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				mCounter--;
				if (mCounter <= 0 && !isReleased && !isMoved)
					startDragView();
			}
		};
		
		// Progress dialog shared with the update download task, which passes it to the downloader
		// and dismisses it.
		pd = new ProgressDialog(this);//创建进度框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度对话框风格样式---进度条样式
		pd.setMessage("正在下载,请稍等...");	//设置对话框的信息
	}

	/**
	 * Forwards the data URI this activity was launched with, if any, so LoginActivity receives it.
	 */
	private void goLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		Intent mIntent = getIntent();
		String params = mIntent.getDataString();
		if(params != null) {
			intent.setData(Uri.parse(params));
		}
		startActivityForResult(intent, REQ_LOGIN);
	}

	/**
	 * Back and menu are handled only on their first key event; repeats and all other keys go to
	 * the default handling. Menu opens the toolbar only after login in the normal layout, and
	 * otherwise returns false without the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			b = backListener();
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			if(isLogined && (mLayoutState == LS_NORMAL)){
				showToolbar();
				b = true;
			}
		}else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Closes one layer per press, in this order: camera settings panel, layout picker, toolbar,
	 * notepad, chat; then returns a non-normal layout to normal. Only when none applies does it
	 * ask to exit. It returns true in every case, so the key is consumed.
	 */
	private Boolean backListener() {
		if (vidEncWnd != null 
				&& vidEncWnd.laySetting != null
				&& mFrameTop.equals(vidEncWnd.laySetting.getParent())) {
			mFrameTop.removeView(vidEncWnd.laySetting);
			return true;
		}
		if (mRLaySelectLayout != null 
				&& mFrameTop.equals(mRLaySelectLayout.getParent())) {
			mFrameTop.removeView(mRLaySelectLayout);
			return true;
		}
		if (mLayToolbar != null 
				&& mFrameTop.equals(mLayToolbar.getParent())) {
			mFrameTop.removeView(mLayToolbar);
			return true;
		}
		if (mbNoting && lay_Notepad != null) {
			mbNoting = false;
			showNotepad(mbNoting);
			return true;
		}
		if (mbExpand && lay_chatText != null) {
			mbExpand = false;
			expandChatView(mbExpand);
			return true;
		}
		if (mLayoutState != LS_NORMAL) {
			// The reset goes through the handler as CMD_LAYOUT, so HandleStatusMessage refreshes
			// the views only when logged in.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			mLayoutState = LS_NORMAL;
			bundle.putString("CMD", "CMD_LAYOUT");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			return true;
		}

		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.prompt))
		.setMessage(getString(R.string.exit_not))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				exit();
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		}).show();
		return true;
	}
	
	/**
	 * Stops what onCreate and init started, then ends the process with System.exit after finish.
	 * unregisterReceiver throws for a receiver that is not registered, so this must run once per
	 * registration.
	 */
	public void exit() {
		if(isLogined){
			nativeLogoutServer();
		}
		if(audio!=null){
			audio.end();
		}
		if(udpServer!=null){
			udpServer.end();
		}
		if(vidEncWnd!=null){
			vidEncWnd.StopPreview();
		}
		// 取消后台运行图标
		dismissNotification();
		unregisterReceiver(headsetPlugReceiver);
		// 是否清除下载文件
		if(configEntity.isDeleteCache){
			// Whether to remove the cache follows the configuration reloaded in onResume.
			File file = new File(mLocalFilePath);
			deleteFile(file);
		}

		finish();
		System.exit(0);
	}

	/**
	 * Depth-first delete: a directory's children go first so it is empty when its own delete runs.
	 * Each delete result is ignored and true is always returned.
	 */
	public boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();// 如要保留文件夹，只删除文件，请注释这行
		return true;
	}

	/**
	 * Long presses of every key are consumed here, so no default action runs for them.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		/***
		 * Default implementation of onKeyLongPress() will fall
		 * through to handling it as a normal short press, if the
		 * implementation has not been overridden.
		 */
		return true;
	};

	/**
	 * Toggles the layout picker in mFrameTop. Opening it clears every tick, the saved order and
	 * the count, and disables both action buttons until slots are ticked.
	 */
	private void showScreenLayout() {
		if (mRLaySelectLayout == null)
			return;
		if (mFrameTop.equals(mRLaySelectLayout.getParent())) {
			mFrameTop.removeView(mRLaySelectLayout);
		} else {
			mCheckBox_leftTop.setChecked(false);
			mCheckBox_leftCenter.setChecked(false);
			mCheckBox_leftBottom.setChecked(false);
			mCheckBox_right.setChecked(false);
			mListLayout.clear();
			mSelectCount = 0;
			mButton_disScreen.setEnabled(false);
			mButton_inScreen.setEnabled(false);

			mFrameTop.addView(mRLaySelectLayout);
		}
		if (mPopupLayout == null)
			return;
		if (mPopupLayout.isShowing()) {
			mPopupLayout.dismiss();
		} else {
			mCheckBox_leftTop.setChecked(false);
			mCheckBox_leftCenter.setChecked(false);
			mCheckBox_leftBottom.setChecked(false);
			mCheckBox_right.setChecked(false);
			mListLayout.clear();
			mSelectCount = 0;
			mButton_disScreen.setEnabled(false);
			mButton_inScreen.setEnabled(false);

			mPopupLayout.showAtLocation(mLayoutTop, Gravity.CENTER, 0, 0);
		}
	}

	private void initScreenLayout() {
		initLayoutSelect();
	}

	/**
	 * Inflates the picker and places each check box over its slot using mParamSet, so a box sits
	 * on the view it selects.
	 */
	void initLayoutSelect() {
		mRLaySelectLayout = (RelativeLayout) inflater.inflate(R.layout.view_layout_select, null);
		mCheckBox_leftTop = (CheckBox) mRLaySelectLayout.findViewById(R.id.checkBox_leftTop);
		mCheckBox_leftCenter = (CheckBox) mRLaySelectLayout.findViewById(R.id.checkBox_leftCenter);
		mCheckBox_leftBottom = (CheckBox) mRLaySelectLayout.findViewById(R.id.checkBox_leftBottom);
		mCheckBox_right = (CheckBox) mRLaySelectLayout.findViewById(R.id.checkBox_right);

		mButton_disScreen = (ImageView) mRLaySelectLayout.findViewById(R.id.button_disScreen);
		mButton_inScreen = (ImageView) mRLaySelectLayout.findViewById(R.id.button_inScreen);
		mButton_cancelScreen = (ImageView) mRLaySelectLayout.findViewById(R.id.button_cancelScreen);


		mCheckBox_leftTop.setLayoutParams(mParamSet.rpm_left_top());
		mCheckBox_leftCenter.setLayoutParams(mParamSet.rpm_left_center());
		mCheckBox_leftBottom.setLayoutParams(mParamSet.rpm_left_bottom());
		mCheckBox_right.setLayoutParams(mParamSet.rpm_right());

		mButton_disScreen.setOnClickListener(layoutListener);
		mButton_inScreen.setOnClickListener(layoutListener);
		mButton_cancelScreen.setOnClickListener(layoutListener);

		mRLaySelectLayout.setOnTouchListener(new SelectTouchListener());
	}
	
	/**
	 * Toggles the toolbar overlay. Many toolbar actions call this after acting, which closes the
	 * toolbar again.
	 */
	private void showToolbar() {
		if (mLayToolbar == null)
			return;
		if (!mFrameTop.equals(mLayToolbar.getParent())) {
			mFrameTop.addView(mLayToolbar);
		} else {
			mFrameTop.removeView(mLayToolbar);
		}
		if (mPopToolbar == null)
			return;
		if (mPopToolbar.isShowing()) {
			mPopToolbar.dismiss();
		} else {
			if(check_userlist_bottom.isChecked()){
				check_userlist_bottom.setChecked(false);
			}
			mPopToolbar.showAtLocation(mLayoutTop, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Each toolbar check box has two listeners: the checked-change listener applies the state, and
	 * the click listener in onClick closes the toolbar. mButtonToolBar is the floating button that
	 * layoutNormal places to open the toolbar.
	 */
	private void initToolbar() {
		mLayToolbar = (LinearLayout) inflater.inflate(R.layout.view_toolbar, null);
		mLayToolbar.bringToFront();
		check_userlist_bottom = (CheckBox) mLayToolbar.findViewById(R.id.checkUserList);
		check_video_bottom = (CheckBox) mLayToolbar.findViewById(R.id.checkVideo);
		check_hand_bottom = (CheckBox) mLayToolbar.findViewById(R.id.checkHand);
		check_speak_bottom = (CheckBox) mLayToolbar.findViewById(R.id.checkSpeak);
		mBtnUserList = (ImageView) mLayToolbar.findViewById(R.id.button_userlist);
		mBtnSound = (ImageView) mLayToolbar.findViewById(R.id.button_sound);
		mBtnHandup = (ImageView) mLayToolbar.findViewById(R.id.button_handup);
		mBtnLayout = (ImageView) mLayToolbar.findViewById(R.id.button_layout);
		mBtnSetting = (ImageView) mLayToolbar.findViewById(R.id.button_setting);
		mBtnChatText = (ImageView) mLayToolbar.findViewById(R.id.button_chat);
		mBtnNotepad = (ImageView) mLayToolbar.findViewById(R.id.button_notepad);
		mBtnSnapshot = (ImageView) mLayToolbar.findViewById(R.id.button_snapshot);
		mBtnExit = (ImageView) mLayToolbar.findViewById(R.id.button_exit);
		

		check_userlist_bottom.setOnCheckedChangeListener(stateChangedListener);
		check_video_bottom.setOnCheckedChangeListener(stateChangedListener);
		check_hand_bottom.setOnCheckedChangeListener(stateChangedListener);
		check_speak_bottom.setOnCheckedChangeListener(stateChangedListener);

		check_userlist_bottom.setOnClickListener(this);
		check_hand_bottom.setOnClickListener(this);
		check_speak_bottom.setOnClickListener(this);
		check_video_bottom.setOnClickListener(this);

		mBtnUserList.setOnClickListener(this);
		mBtnSound.setOnClickListener(this);
		mBtnHandup.setOnClickListener(this);
		mBtnLayout.setOnClickListener(this);
		mBtnChatText.setOnClickListener(this);
		mBtnNotepad.setOnClickListener(this);
		mBtnSnapshot.setOnClickListener(this);
		mBtnSetting.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);

		// A tap on the toolbar's background closes it.
		mLayToolbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showToolbar();
			}
		});
		
		mButtonToolBar = new ImageView(this);
		mButtonToolBar.setImageResource(R.drawable.button_showtoolbar);
		mButtonToolBar.setClickable(true);
		mButtonToolBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showToolbar();
			}
		});
		
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Item ids handled in onMenuItemSelected; onCreateOptionsMenu adds no items of its own.
	 */
	private static final int MENU_OPENCAMERA = 12;
	private static final int MENU_LAYOUT_NORMAL = 1;
	private static final int MENU_LAYOUT_MYVIDFULL = 2;
	private static final int MENU_LAYOUT_EWBFULL = 3;
	private static final int MENU_LAYOUT_VIDDECFULL = 4;
	private static final int MENU_LAYOUT_VIDDECFULL2 = 5;
	private static final int MENU_LAYOUT = 11;
	private static final int MENU_CHAT_TEXT = 13;
	private static final int MENU_NOTEPAD = 14;
	private static final int MENU_EXIT = 15;

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LAYOUT:
			showScreenLayout();
			break;
		case MENU_OPENCAMERA:
			// The camera flag sent through mUserStatus follows the preview state after the toggle:
			// 1 while running, 0 otherwise.
			vidEncWnd.startOrStopCamera();
			if(mUserStatus != null){
				if(vidEncWnd.mPreviewRunning)
					mUserStatus.SetHaveCamera(1);
				else
					mUserStatus.SetHaveCamera(0);
			}
			break;
		case MENU_CHAT_TEXT:
			if (lay_chatText != null) {
				mbExpand = !mbExpand;
				expandChatView(mbExpand);
			}
			break;
		case MENU_NOTEPAD:
			mbNoting = !mbNoting;
			showNotepad(mbNoting);
			break;
		case MENU_EXIT:
			backListener();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Ids given to the created views; onTouch switches on them to choose which full-screen state a
	 * double tap selects.
	 */
	public final int ID_BUTTON_NORMAL = 1201;
	public final int ID_SCREEN = 1001;
	public final int ID_EWB = 1002;
	public final int ID_ENCODE = 1003;
	public final int ID_DECODE = 1004;
	public final int ID_DECODE2 = 1005;
	private SurfaceView encodeView = null;
	private SurfaceView screenView = null;
	private LinearLayout lay_EwbScr = null;
	private LinearLayout lay_chatText = null;
	private WebView web_chat = null;
	private EditText mChatInput = null;
	private Button mBtnSendText = null;
	private LinearLayout lay_Notepad = null;
	private Button mBtnLoad = null;
	private Button mBtnSave = null;
	private Button mBtnClose = null;
	private EditText mEditNote = null;
	private Boolean mbNoting = false;
	private CheckBox check_userlist_bottom = null;
	private CheckBox check_video_bottom = null;
	private CheckBox check_speak_bottom = null;
	private CheckBox check_hand_bottom = null;
	private ImageView mBtnUserList = null;
	private ImageView mBtnSound = null;
	private ImageView mBtnHandup = null;
	private ImageView mBtnLayout = null;
	private ImageView mBtnSetting = null;
	private ImageView mBtnSnapshot = null;
	private ImageView mBtnChatText = null;
	private ImageView mBtnNotepad = null;
	private ImageView mBtnExit = null;
	private MyTimer mDcTime = null;
	private TextView mTvMeetingName = null;
	private LinearLayout mBottomLayChat = null;
	private TextView mTvChat = null;
	private Button mBtnOptions = null;
	private ProgressBar mPbVolumeIn = null;
	private ProgressBar mPbVolumeOut = null;
	private LinearLayout mLayUserList = null;
	public ListView mUserListView = null;
	public TextView mCountOnline = null;
	private Dialog mDlgVideoSelect = null;
	private LinearLayout layVideoSelect = null;
	private ListView mListVideoSelect = null;

	/**
	 * Update check results: 1 runs the version check here and shows the dialog if needed, 2 shows
	 * the dialog for a check already done, 3 reports that the app is current.
	 */
	public Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int versioncode = getVersionCode();
				if (isNeedUpdate(versioncode)) {
					showUpdataDialog();
				}
			} else if (msg.what == 2) {
				Log.i(TAG, "弹出来升级对话框");
				showUpdataDialog();
			} else if (msg.what == 3) {
				Toast.makeText(getApplicationContext(), "当前为最新版本", Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	/**
	 * Inflates every layout and creates the shared video and whiteboard views once; the layout
	 * methods only move these same objects between containers. Remote video uses VideoRender
	 * objects bound to the decoder views when mFlagGingerbread is set, and VidDecWindow objects
	 * otherwise.
	 */
	private void initUI() {
		mLayoutMain = (FrameLayout) inflater.inflate(R.layout.layout_main, null);
		mLayoutTop = (FrameLayout) mLayoutMain.findViewById(R.id.frameLayout_top);
		mLayoutBottom = (FrameLayout) mLayoutMain.findViewById(R.id.frameLayout_bottom);
		mLayoutLeft = (FrameLayout) mLayoutMain
				.findViewById(R.id.frameLayout_top_left);
		mLayoutRight = (FrameLayout) mLayoutMain
				.findViewById(R.id.frameLayout_top_right);
		mLayoutLeft_top = (FrameLayout) mLayoutMain
				.findViewById(R.id.frameLayout_top_left1);
		mLayoutLeft_center = (FrameLayout) mLayoutMain
				.findViewById(R.id.frameLayout_top_left2);
		mLayoutLeft_bottom = (FrameLayout) mLayoutMain
				.findViewById(R.id.frameLayout_top_left3);

		// Sizes come from mParamSet. The three left slots share one video size and differ only by
		// gravity, so they stack top, centre and bottom in the left column.
		mLayoutTop.setLayoutParams(mParamSet.fpm_top());
		FrameLayout.LayoutParams params = mParamSet.fpm_top_left();
		mLayoutLeft.setLayoutParams(params);
		params = mParamSet.fpm_top_right();
		mLayoutRight.setLayoutParams(params);
		mLayoutBottom.setLayoutParams(mParamSet.fpm_bottom());
		params = mParamSet.fpm_video();
		params.gravity = Gravity.TOP;
		mLayoutLeft_top.setLayoutParams(params);
		params = mParamSet.fpm_video();
		params.gravity = Gravity.CENTER_VERTICAL;
		mLayoutLeft_center.setLayoutParams(params);
		params = mParamSet.fpm_video();
		params.gravity = Gravity.BOTTOM;
		mLayoutLeft_bottom.setLayoutParams(params);

		mFrameMain = new FrameLayout(this);
		mLayoutFull = new FrameLayout(this);
		mFrameTop = new FrameLayout(this);
		
		// mFrameTop is added after mLayoutMain so it draws on top.
		mFrameMain.addView(mLayoutMain, mParamSet.fpm_match_parent());
		mFrameMain.addView(mFrameTop, mParamSet.fpm_match_parent());

		// Return-to-normal button reused by every non-normal layout; onClick recognises it by
		// ID_BUTTON_NORMAL.
		mBtnNormal = new Button(this);
		mBtnNormal.setId(ID_BUTTON_NORMAL);
		mBtnNormal.setBackgroundResource(R.drawable.button_return_layout_normal);
		mBtnNormal.setOnClickListener(this);

		mLayoutTwo = (FrameLayout) inflater.inflate(R.layout.layout_two, null);
		mLayoutTwo_left = (FrameLayout) mLayoutTwo.findViewById(R.id.twolay_left);
		mLayoutTwo_right = (FrameLayout) mLayoutTwo.findViewById(R.id.twolay_right);
		mLayoutTwo_left.setLayoutParams(mParamSet.fpm_twolay_left());
		mLayoutTwo_right.setLayoutParams(mParamSet.fpm_twolay_right());

		mLayoutThree = (FrameLayout) inflater.inflate(R.layout.layout_three, null);
		mLayoutThree_left_top = (FrameLayout) mLayoutThree
				.findViewById(R.id.threelay_left_top);
		mLayoutThree_left_bottom = (FrameLayout) mLayoutThree
				.findViewById(R.id.threelay_left_bottom);
		mLayoutThree_right = (FrameLayout) mLayoutThree.findViewById(R.id.threelay_right);
		FrameLayout threeLayout_left = (FrameLayout) mLayoutThree
				.findViewById(R.id.threelay_left);
		threeLayout_left.setLayoutParams(mParamSet.fpm_threelay_left());
		mLayoutThree_left_top.setLayoutParams(mParamSet.fpm_threelay_left_top());
		mLayoutThree_left_bottom.setLayoutParams(mParamSet.fpm_threelay_left_bottom());
		mLayoutThree_right.setLayoutParams(mParamSet.fpm_threelay_right());

		mLayoutFour = (FrameLayout) inflater.inflate(R.layout.layout_four, null);
		mLayoutFour_left = (FrameLayout) mLayoutFour.findViewById(R.id.fourlay_left);
		mLayoutFour_right = (FrameLayout) mLayoutFour.findViewById(R.id.fourlay_right);
		mLayoutFour_left_top = (FrameLayout) mLayoutFour
				.findViewById(R.id.fourlay_left_top);
		mLayoutFour_left_bottom = (FrameLayout) mLayoutFour
				.findViewById(R.id.fourlay_left_bottom);
		mLayoutFour_right_top = (FrameLayout) mLayoutFour
				.findViewById(R.id.fourlay_right_top);
		mLayoutFour_right_bottom = (FrameLayout) mLayoutFour
				.findViewById(R.id.fourlay_right_bottom);
		mLayoutFour_left.setLayoutParams(mParamSet.fpm_fourlay_left());
		mLayoutFour_right.setLayoutParams(mParamSet.fpm_fourlay_right());
		mLayoutFour_left_top.setLayoutParams(mParamSet.fpm_fourlay_screen());
		mLayoutFour_right_top.setLayoutParams(mParamSet.fpm_fourlay_screen());
		// The two bottom quadrants share one parameter object whose gravity pins them to the
		// bottom.
		params = mParamSet.fpm_fourlay_screen();
		params.gravity = Gravity.BOTTOM;
		mLayoutFour_left_bottom.setLayoutParams(params);
		mLayoutFour_right_bottom.setLayoutParams(params);

		mLayoutTop.setBackgroundColor(this.getResources().getColor(R.color.color_theme_bkg));
		mFrameTop_top = new FrameLayout(this);
		layout_bottom = (LinearLayout) inflater.inflate(R.layout.view_bottom, null);
		layout_bottom.bringToFront();
		mDcTime = (MyTimer) layout_bottom.findViewById(R.id.online_time);
		mTvMeetingName = (TextView) layout_bottom.findViewById(R.id.meeting_name);
		mBottomLayChat = (LinearLayout) layout_bottom.findViewById(R.id.layChat);
		mTvChat = (TextView) layout_bottom.findViewById(R.id.tv_chat);
		mBtnOptions = (Button) layout_bottom.findViewById(R.id.button_options);
		mPbVolumeIn = (ProgressBar) layout_bottom.findViewById(R.id.progressBar_volume_in);
		mPbVolumeOut = (ProgressBar) layout_bottom.findViewById(R.id.progressBar_volume_out);
		mBtnOptions.setOnClickListener(this);
		mTvChat.setOnClickListener(this);
		
		// Container holding both the whiteboard and the screen-share view; one is visible at a
		// time, switched by the whiteboard-page and screen-cast commands.
		lay_EwbScr = new LinearLayout(this);
		lay_EwbScr.setOnTouchListener(this);
		lay_chatText = (LinearLayout) inflater.inflate(R.layout.view_chat_text, null);
		web_chat = (WebView) lay_chatText.findViewById(R.id.web_chat);
		mChatInput = (EditText) lay_chatText.findViewById(R.id.edit_input);
		mBtnSendText = (Button) lay_chatText.findViewById(R.id.btn_send);
		// The IME send action or a hardware enter (IME_NULL) sends the message; the done action
		// only hides the keyboard, and any failure there is printed and ignored.
		mChatInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| actionId == EditorInfo.IME_NULL) {
							sendText();
							handled = true;
						}else if(actionId == EditorInfo.IME_ACTION_DONE){
							try {
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception e) {
								e.printStackTrace();
							}
							handled = true;
						}
						return handled;
					}
				});
		// Returning true stops link taps from loading anything, so the WebView only shows the
		// transcript.
		web_chat.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
			}
		});
		// Tapping the chat panel's background toggles it closed.
		lay_chatText.setOnClickListener(expandListener);
		mBtnSendText.setOnClickListener(sendTextListener);
		lay_Notepad = (LinearLayout) inflater.inflate(R.layout.view_notepad, null);
		mEditNote = (EditText) lay_Notepad.findViewById(R.id.edit_notepad);
		mBtnLoad = (Button) lay_Notepad.findViewById(R.id.btn_load);
		mBtnSave = (Button) lay_Notepad.findViewById(R.id.btn_save);
		mBtnClose = (Button) lay_Notepad.findViewById(R.id.btn_close);
		// Load and save share one listener that tells them apart by view id.
		mBtnLoad.setOnClickListener(saveNoteListener);
		mBtnSave.setOnClickListener(saveNoteListener);
		mBtnClose.setOnClickListener(closeNoteListener);
		
		// These five views are the only instances. Every layout method moves them, and since a
		// view can have one parent at a time, each move first detaches it.
		decodeView1 = new SurfaceView(this);
		decodeView2 = new SurfaceView(this);
		encodeView = new SurfaceView(this);
		screenView = new SurfaceView(this);
		surfaceEwb = new SurfaceEwb(this);
		
		decodeView2.setId(ID_DECODE2);
		decodeView1.setId(ID_DECODE);
		encodeView.setId(ID_ENCODE);
		screenView.setId(ID_SCREEN);
		surfaceEwb.setId(ID_EWB);
		
		vidEncWnd = new VidEncWindow(this);
		screenDecWnd = new VidDecWindow(this);
		if(mFlagGingerbread){
			vidRender1 = new VideoRender(0, decodeView1, false);
			vidRender2 = new VideoRender(1, decodeView2, false);
			vidRender1.setBackgroundBitmap(BitmapFactory.decodeResource(this
					.getResources(), R.drawable.background_video_on));
			vidRender2.setBackgroundBitmap(BitmapFactory.decodeResource(this
					.getResources(), R.drawable.background_video_on));
		}else {
			vidDecWnd1 = new VidDecWindow(this);
			vidDecWnd2 = new VidDecWindow(this);
		}
		lay_EwbScr.addView(surfaceEwb,
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));
		lay_EwbScr
				.addView(screenView,
						new WindowManager.LayoutParams(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.MATCH_PARENT));
		int videoAreaWidth = mParamSet.width_video;
		int videoAreaHeight = mParamSet.height_video;
		// The camera preview is sized to one left video slot and the screen-share view to the
		// whole top area.
		vidEncWnd.createCv(encodeView, videoAreaWidth, videoAreaHeight, 0);
		screenDecWnd.createVv(screenView, mParamSet.width_top, mParamSet.height_top, 0);
		if(!mFlagGingerbread){
			vidDecWnd1.createVv(decodeView1, videoAreaWidth, videoAreaHeight, 0);
			vidDecWnd2.createVv(decodeView2, videoAreaWidth, videoAreaHeight, 0);
		}
		// The activity's onTouch handles taps, double taps and drags on these views and on the
		// whiteboard container.
		decodeView1.setOnTouchListener(this);
		decodeView2.setOnTouchListener(this);
		encodeView.setOnTouchListener(this);

		mLayUserList = (LinearLayout) inflater.inflate(R.layout.view_user_list, null);
		mUserListView = (ListView) mLayUserList.findViewById(R.id.userList);
		mCountOnline = (TextView) mLayUserList.findViewById(R.id.tvCount);
		// Tapping the panel around the list hides it and unticks the toolbar box, keeping the two
		// in step.
		mLayUserList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayUserList.setVisibility(LinearLayout.GONE);
				check_userlist_bottom.setChecked(false);
			}
		});
		// 设置用户列表的点击监听事件
		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The row position indexes mUserList.mUserList directly, which relies on the
				// adapter showing that list in the same order.
				final UserInfo user = mUserList.mUserList.get(position);
				// A tap on another user opens or closes their video only if they can send it: in
				// admin mode they must be casting, otherwise they must have a camera. A tap on
				// one's own row flips the video box and toggles the local camera.
				if(user.userID != UserStatus.mMyUserID){
					if(((UserStatus.bAdminMode 
							&& (user.status & UserStatus.ST_VIDEOCAST) != 0)
                            || (!UserStatus.bAdminMode 
                            && (user.status & UserStatus.ST_HAVE_CAMERA) != 0))){
						// More than two capture entries means several channels: a dialog lists
						// them, where row 0 toggles every channel from entry 1 up and any other
						// row toggles that entry's channel. With three entries, row 0 toggles the
						// channels of entries 1 and 2. With exactly two, the channel of entry 1 is
						// used; otherwise channel 0.
						if(user.getCapCount() > 2) {
							Log.d(TAG, "have multi channels = " + user.getCapCount());
							// The dialog is built once; its adapter and item listener are replaced
							// on every show so they refer to the tapped user.
							if(mDlgVideoSelect == null) {
								initDialogVideoSelect();
							}
							VideoShowInfoAdapter adapter  = new VideoShowInfoAdapter(ActiveMeeting7Activity.this, user.getCapArray());
							mListVideoSelect.setAdapter(adapter);
							mListVideoSelect.setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                        View v, int position, long id) {
                                    if(position == 0) {
                                        for(int i = 1; i < user.getCapCount(); i++) {
                                            nativeOpenCloseVideo(user.userID, user.getCapArray().get(i).getChannel());
                                        }
                                    }else {
                                        int channel = user.getCapArray().get(position).getChannel();
                                        nativeOpenCloseVideo(user.userID, channel);
                                    }
                                    mDlgVideoSelect.dismiss();
                                }
                            });
							mDlgVideoSelect.show();
						}else if(user.getCapCount() == 2){
                            nativeOpenCloseVideo(user.userID, user.getCapArray().get(1).getChannel());
                        } else {
                            nativeOpenCloseVideo(user.userID, 0);
                        }
					}
				}else{
					check_video_bottom.setChecked(!check_video_bottom.isChecked());
					Bundle bundle = new Bundle();
					Message msg = new Message();
					bundle.putString("CMD", "OPEN_CLOSE_VIDEO");
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		mLayUserList.setVisibility(LinearLayout.GONE);
		
	}
    /**
     * Borderless panel dialog that closes on a touch outside it.
     */
    private void initDialogVideoSelect() {
        mDlgVideoSelect = new Dialog(this, android.R.style.Theme_Panel);
        layVideoSelect = (LinearLayout) inflater.inflate(R.layout.list_video_select, null);
        mListVideoSelect = (ListView) layVideoSelect.findViewById(R.id.listview_videoselect);
        mDlgVideoSelect.setCanceledOnTouchOutside(true);
        mDlgVideoSelect.setContentView(layVideoSelect);
        
    }
    
    /**
     * Applies check-state changes: the user list slides in only while the top area is shown and
     * slides out whenever unticked, and the hand box sends the raised-hand flag through
     * mUserStatus. Video and speak changes are handled in onClick instead.
     */
    private CompoundButton.OnCheckedChangeListener stateChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            switch (v.getId()) {
            case R.id.checkUserList:
                if (isChecked) {
                    if (mLayUserList != null) {
                        if(mLayoutTop.isShown()){
                            mLayUserList.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right));
                            mLayUserList.setVisibility(LinearLayout.VISIBLE);
                        }
                    }
                } else {
                    if (mLayUserList != null) {
                        mLayUserList.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right));
                        mLayUserList.setVisibility(LinearLayout.GONE);
                    }
                }
                break;
            case R.id.checkVideo:
                break;
            case R.id.checkHand:
                if (isChecked) {
                    if (mUserStatus != null) {
                        mUserStatus.SetHandup(1);
                    }
                } else {
                    if (mUserStatus != null) {
                        mUserStatus.SetHandup(0);
                    }
                }
                break;
            case R.id.checkSpeak:
                break;
            }
        }

    };

	/**
	 * Switches from the waiting view to the meeting frame, starts the online timer, lays out for
	 * the current mLayoutState and restores the chat and notepad visibility.
	 */
	private void startWorkView() {
		setContentView(mFrameMain);
		mDcTime.start();
		refreshUI();
		expandChatView(mbExpand);
		showNotepad(mbNoting);
	}

	/**
	 * Runs on the main thread for each command posted to mHandler and performs the widget updates
	 * that the static callbacks leave to it.
	 */
	private void HandleStatusMessage(String tCmd, Message msg) {
		if (tCmd == "LoginSuccess") {
			Log.d(TAG2, "LoginSuccess!");
			// Only the first LoginSuccess builds the meeting view; repeated ones change nothing.
			if(isLogined==false){
				isLogined = true;
				startWorkView();
			}
		} else if (tCmd == "ReLoginFailure") {
			// Clearing isLogined makes the next login failure go to LoginActivity again.
			isLogined = false;
			goLoginActivity();
		} else if (tCmd == "NotifyKickout") {
			// The dialog cannot be cancelled, so its button, which finishes the activity, is the
			// only way out.
			new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您被请出会议，退出！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				}).setCancelable(false).show();
			
		} else if (tCmd == "StartVoice") {
			// Voice changes from the server tick or untick the speak box and pass isMine as false
			// to speakStateChanged.
			check_speak_bottom.setChecked(true);
			speakStateChanged(false);
		} else if (tCmd == "StopVoice") {
			check_speak_bottom.setChecked(false);
			speakStateChanged(false);
		} else if (tCmd == "RecorderVolomeData") {

		} else if (tCmd == "CNTS_EWBPage") {
			// A whiteboard page switches the right area back from screen share to the whiteboard
			// before the page data is drawn.
			screenDecWnd.setOpen(false);
			screenView.setVisibility(View.GONE);
			surfaceEwb.setVisibility(View.VISIBLE);
			mCurScreenMode = SCR_MODE_WEB;
			byte[] data = (byte[]) msg.obj;
			try {
				surfaceEwb.onRcvRawData(data, data.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tCmd == "CNTS_ScreenCast") {
			// Payload value 1 shows the screen-share view; any other value returns to the
			// whiteboard.
			if (((Integer) msg.obj) == 1){
				screenDecWnd.setOpen(true);
				screenView.setVisibility(View.VISIBLE);
				surfaceEwb.setVisibility(View.GONE);
				mCurScreenMode = SCR_MODE_SCR;
			}else{
				screenDecWnd.setOpen(false);
				screenView.setVisibility(View.GONE);
				surfaceEwb.setVisibility(View.VISIBLE);
				mCurScreenMode = SCR_MODE_WEB;
			}
		} else if (tCmd == "NotifyWebChat") {
			// While the chat panel is closed, the newest message becomes a one-line preview and
			// the chat button is highlighted. The parse expects the format sendText builds: for
			// >Alice:</a>&nbsp;hi<br>  </Font> the name is Alice and the content is hi plus the
			// trailing spaces.
			if (mbExpand == false) {
				if (rcvText != null){
					mBtnChatText.setBackgroundResource(R.drawable.toolbar_chattext_on);
					String username = new String();
					String content = new String();
					try{
						// If the closing anchor tag is missing, pos is -1 and substring throws;
						// the catch leaves the name empty, and content is taken only when both
						// markers were found.
						int pos = rcvText.indexOf("</a>");
						int pos1 = rcvText.substring(0,pos).lastIndexOf(">");
						username = rcvText.substring(pos1+1,pos);
						username = username.replace(":", "");
						int pos2 = rcvText.indexOf("</Font>");
						content = new String();
						if(pos!=-1&&pos2!=-1){
							content = rcvText.substring(pos+4, pos2);
							content = content.replaceAll("&nbsp;", "");
							content = content.replaceAll("<br>", "");
							content = content.replace(":", "");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					String text = username+"说:"+content;
					mTvChat.setText(text);
					rcvText = null;
					mBottomLayChat.setVisibility(View.VISIBLE);
				}
			}
			try{
				// The whole transcript is reloaded with NUL characters replaced by spaces, then
				// scrolled to the end once its content is taller than the view.
				web_chat.loadDataWithBaseURL(null, mStrRcvText.replaceAll("\0", " "), "text/html", "utf-8", null);
				web_chat.scrollTo(0, web_chat.getContentHeight()<=web_chat.getHeight()?0:web_chat.getContentHeight());
			}catch(Exception e){
				e.printStackTrace();
			}
			
		} else if(tCmd == "CMD_LAYOUT") {
			// Layout commands before login are ignored; startWorkView applies the saved state
			// later.
			if(isLogined)
				refreshUI();
		} else if(tCmd == "CMD_CHANGE") {
		} else if (tCmd == "EnableWbDraw") {
			Log.d(TAG2, "EnableWbDraw");
		} else if (tCmd == "DisableWbDraw") {
			Log.d(TAG2, "DisableWbDraw");
		} else if (tCmd == "EnableRec") {
			Log.d(TAG2, "EnableRec");
		}  else if (tCmd == "DisableRec") {
			Log.d(TAG2, "DisableRec");
		} else if (tCmd == "DisableText") {
			Log.d(TAG2, "DisableText");
		} else if (tCmd == "EnableText") {
			Log.d(TAG2, "EnableText");
		} else if (tCmd == "EnableCastVideo") {
			// Compression starts or stops only when the encoder exists.
			if(vidEncWnd != null && vidEncWnd.mEncoder != null)
				vidEncWnd.mEncoder.StartVideoCompress();
		} else if (tCmd == "DisableCastVideo") {
			if(vidEncWnd != null && vidEncWnd.mEncoder != null)
				vidEncWnd.mEncoder.StopVideoCompress();
		} else if (tCmd == "EnableSpeaker") {
			Log.d(TAG2, "EnableSpeaker");
		} else if (tCmd == "DisableSpeaker") {
			Log.d(TAG2, "DisableCastVideo");
		} else if (tCmd == "EnableAdminMode") {
			Log.d(TAG2, "EnableAdminMode");
			updateUserList();
		} else if (tCmd == "DisableAdminMode") {
			Log.d(TAG2, "DisableAdminMode");
			updateUserList();
		} else if (tCmd == "EnableSpeakFreeMode") {
			Log.d(TAG2, "EnableSpeakFreeMode");
			mBtnSound.setEnabled(true);
            check_speak_bottom.setEnabled(true);
		} else if (tCmd == "DisableSpeakFreeMode") {
			Log.d(TAG2, "DisableSpeakFreeMode");
			// Leaving free-speak mode first stops one's own voice if it was on, then disables the
			// speak controls.
			if (check_speak_bottom.isChecked()) {
                check_speak_bottom.setChecked(false);
                speakStateChanged(false);
            }
			mBtnSound.setEnabled(false);
            check_speak_bottom.setEnabled(false);
		} else if(tCmd == "NotifyRoomList") {
			// The room list was already parsed in callbackStatus; LoginActivity is only told to
			// show it.
			Message tmsg = new Message();
			tmsg.what = NOTIFY_SHOWROOMLIST;
			LoginActivity.myHandler.sendMessage(tmsg);
		} else if(tCmd == "NotifyRoomName"){
		    mTvMeetingName.setText(mRoomName);
        } else if(tCmd == "NOTIFY_VIDEO_CAST") {
        	// msg.obj carries the decoder index posted by callbackStatus.
        	int index = ((Integer)msg.obj);
            notifyVideoCast(index);
            updateUserList();
        } else if(tCmd == "NOTIFY_USER_STATUSCHAGNE") { 
            Bundle bd = msg.getData();
            int userid = bd.getInt("UserID");
            int status = bd.getInt("Status");
            int bset = bd.getInt("bSet");
            mUserList.onSetStatus(userid, status, bset);
            updateUserList();
        } else if(tCmd == "NOTIFY_USER_OTHER_STATUS") {
        	UserList.UserOtherStatus uos = (UserList.UserOtherStatus)msg.obj;
        	mUserList.setUserOtherStatus(uos);
        } else if(tCmd == "NOTIFY_USER_LIST") {  
            @SuppressWarnings("unchecked")
			List<UserInfo> userList = (List<UserInfo>)msg.obj;
            if(userList != null) mUserList.addUserList(userList);
            updateUserList();
        } else if(tCmd == "NOTIFY_USER_LOGIN") {
            UserList.UserInfo user = (UserList.UserInfo)msg.obj;
            Log.d(TAG2, "NOTIFY_USER_LOGIN id="+user.userID);
            // A user who logs in again replaces the old entry rather than being added twice.
            if(mUserList.getUserById(user.userID) != null) {
                mUserList.removeUserById(user.userID);
                Log.d(TAG2, "remove");
            }
            mUserList.addUser(user);
            updateUserList();
        } else if(tCmd == "NOTIFY_USER_LOGOUT") {
            int id = (Integer)msg.obj;
            mUserList.removeUserById(id);
            updateUserList();
        }  else if(tCmd == "NOTIFY_SEND_FILE") {
            showRcvFileDialog();
        } else if(tCmd == "NOTIFY_DownloadFile_Finish") {
            Toast.makeText(getApplicationContext(), getString(R.string.filesavepath)+mLocalFilePath+sendFileName, Toast.LENGTH_LONG).show();
        } else if(tCmd == "OPEN_CLOSE_VIDEO") {
            vidEncWnd.startOrStopCamera();
        } else if (tCmd == "CheckUpdate") {
			updateHandler.sendEmptyMessage(1);
        } else if (tCmd == "AudioParamsChanged") {
			// audio is used without a null test here, so these commands rely on the background
			// setup in init having finished.
			audio.setParams();
		} else if (tCmd == "isAECEnable") {
			Boolean isEnable = (Boolean)msg.obj;
			audio.setAECEnable(isEnable);
		}
	}
	
	
	/**
	 * Creates the adapter on first use; later calls notify it and hide then show the list to force
	 * a redraw. The online count comes from the adapter's item count, formatted into the
	 * count_online resource as HTML.
	 */
	private void updateUserList() {
	    if(mUserListView.getAdapter() == null) {
	        UserListAdapter adapter = new UserListAdapter(this, mUserList);
	        mUserListView.setAdapter(adapter);
	    }else {
	    	mUserListView.setVisibility(View.GONE);
	        ((UserListAdapter)mUserListView.getAdapter()).notifyDataSetChanged();
	        mUserListView.setVisibility(View.VISIBLE);
	    }
        String strOnline= getString(R.string.count_online);
        Spanned textspan = Html.fromHtml(String.format(strOnline, ((UserListAdapter)mUserListView.getAdapter()).getCount()));
        mCountOnline.setText(textspan);
	}

    /**
     * Indexes 0 and 1 refresh the first and second decoder; other values do nothing.
     */
    private void notifyVideoCast(int index) {
        if(mFlagGingerbread){
            if(index == 0) vidRender1.refresh();
            else if(index == 1) vidRender2.refresh();
        }else {
            if(index == 0) vidDecWnd1.refresh();
            else if(index == 1) vidDecWnd2.refresh();
        }
    }

	/**
	 * Maps mLayoutState to its layout method. Two screens reuse the pair that dropView last
	 * swapped when both are known, otherwise the first decoder and the whiteboard; three screens
	 * always use the camera, the first decoder and the whiteboard.
	 */
	private void refreshUI() {
		switch (mLayoutState) {
		case LS_NORMAL:
			layoutNormal();
			break;
		case LS_EWBFULL:
			layoutEwbFullScreen();
			break;
		case LS_MYVIDFULL:
			layoutMyVidFullScreen();
			break;
		case LS_DECVIDFULL:
			layoutDecFullScreen();
			break;
		case LS_DECVIDFULL2:
			layoutDecFullScreen2();
			break;
		case LS_TWOSCREENS:
			if(viewPress != null && viewDes != null){
				layoutTwoScreens(viewPress, viewDes);
			}else{
				layoutTwoScreens(decodeView1, lay_EwbScr);
			}
			break;
		case LS_THREESCREENS:
			layoutThreeScreens(encodeView, decodeView1, lay_EwbScr);
			break;
		case LS_FOURSCREENS:
			layoutFourScreens();
			break;
		default:
			layoutNormal();
			break;
		}
	}

	/**
	 * Rebuilds the default arrangement: camera with its switch button top-left, decoders in the
	 * centre and bottom left slots, whiteboard container on the right, bottom bar below, and the
	 * notepad, chat and user-list panels layered inside the top area. Each view is detached first
	 * because a view that has a parent cannot be added again.
	 */
	public void layoutNormal() {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();
		mLayoutFull.removeAllViews();
		mLayoutLeft_top.removeAllViews();
		mLayoutLeft_center.removeAllViews();
		mLayoutLeft_bottom.removeAllViews();
		mLayoutRight.removeAllViews();
		mLayoutBottom.removeAllViews();
		
		// The camera surface may have been raised above the window while floating; lowering it
		// lets the overlays draw over it.
		encodeView.setZOrderOnTop(false);
		
		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		if (encodeView.getParent() != null) {
			((ViewGroup) encodeView.getParent()).removeView(encodeView);
		}
		mLayoutLeft_top.addView(encodeView, params);

		if (vidEncWnd.btnChangeCamara.getParent() != null) {
			((ViewGroup) vidEncWnd.btnChangeCamara.getParent()).removeView(vidEncWnd.btnChangeCamara);
		}
		mLayoutLeft_top.addView(vidEncWnd.btnChangeCamara,
				mParamSet.fpm_rightTop());

		if (decodeView1.getParent() != null) {
			((ViewGroup) decodeView1.getParent()).removeView(decodeView1);
		}
		mLayoutLeft_center.addView(decodeView1, params);

		if (decodeView2.getParent() != null) {
			((ViewGroup) decodeView2.getParent()).removeView(decodeView2);
		}
		mLayoutLeft_bottom.addView(decodeView2, params);
		if (lay_EwbScr.getParent() != null) {
			((ViewGroup) lay_EwbScr.getParent()).removeView(lay_EwbScr);
		}
		if (surfaceEwb.getParent() != null) {
			((ViewGroup) surfaceEwb.getParent()).removeView(surfaceEwb);
		}
		// The whiteboard and screen-share views are put back into their container because
		// full-screen and picture-in-picture layouts may have emptied it.
		lay_EwbScr.addView(surfaceEwb,
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));
		if (screenView.getParent() != null) {
			((ViewGroup) surfaceEwb.getParent()).removeView(screenView);
		}
		lay_EwbScr.addView(screenView,
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));
		mLayoutRight.addView(lay_EwbScr, params);
		mLayoutBottom.addView(layout_bottom, params);
		
		LinearLayout.LayoutParams lp = mParamSet.lpm_match_parent();
		screenView.setLayoutParams(lp);
		surfaceEwb.setLayoutParams(lp);

		if(lay_Notepad.getParent() != null){
			((ViewGroup) lay_Notepad.getParent()).removeView(lay_Notepad);
		}
		mLayoutTop.addView(lay_Notepad, mParamSet.fpm_top_right());
		if(lay_chatText.getParent() != null){
			((ViewGroup) lay_chatText.getParent()).removeView(lay_chatText);
		}
		mLayoutTop.addView(lay_chatText, mParamSet.fpm_top_right());
		if(mLayUserList.getParent() != null) {
		    ((ViewGroup) mLayUserList.getParent()).removeView(mLayUserList);
		}
		mLayoutTop.addView(mLayUserList, params);
		
		// Floating toolbar button at the bottom right of the overlay.
		mFrameTop.addView(mButtonToolBar, mParamSet.fpm_rightbottom());

		mFrameMain.addView(mLayoutMain, params);
		// Index 1 puts the overlay above mLayoutMain.
		mFrameMain.addView(mFrameTop, 1, params);
		mFrameTop.bringToFront();
	}
	
	/**
	 * Shows a view as a small picture in the bottom-right corner of mFrameTop, sized like a video
	 * slot with 2-pixel margins, and records it in mViewFloating for dropView. A surface view is
	 * put on top of the window so it is not hidden; for other views surfaceEwb is brought forward
	 * instead.
	 */
	private void floatingView(View floatView){
		
		// The exact class name is compared, so SurfaceView subclasses take the other branch.
		if (floatView.getClass().getName()
				.equals("android.view.SurfaceView")) {
			((SurfaceView) floatView).setZOrderOnTop(true);
		} else {
			surfaceEwb.bringToFront();
		}
		mViewFloating = floatView;
		if (floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		FrameLayout.LayoutParams epm = mParamSet.fpm_video();
		epm.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		epm.setMargins(2, 2, 2, 2);
		mFrameTop.addView(floatView, epm);
	}
	
	/**
	 * Places the shared return button at the top right of the overlay, detaching it first since
	 * every layout reuses it.
	 */
	private void floatNomalButton(){
		if (mBtnNormal.getParent() != null) {
			((ViewGroup) mBtnNormal.getParent()).removeView(mBtnNormal);
		}
		mFrameTop.addView(mBtnNormal, mParamSet.fpm_rightTop_return());
	}

	/**
	 * Whiteboard container fills the screen and the camera floats in the corner. The container's
	 * old parent is emptied entirely, detaching its other children as well; the next layout
	 * reattaches them.
	 */
	public void layoutEwbFullScreen() {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();
		mLayoutFull.removeAllViews();

		// 断开父子关系，删除所有子对像，下面需重新添加
		if(lay_EwbScr.getParent()!=null){
			((ViewGroup) lay_EwbScr.getParent()).removeAllViews();
		}

		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		mLayoutFull.addView(lay_EwbScr, params);//网页和数字电视容器
		LinearLayout.LayoutParams lp = mParamSet.lpm_match_parent();
		screenView.setLayoutParams(lp);
		surfaceEwb.setLayoutParams(lp);
		floatingView(encodeView);
		floatNomalButton();
		mFrameMain.addView(mLayoutFull, params);
		mFrameMain.addView(mFrameTop, 1, params);
	}

	/**
	 * Camera fills the screen with only the return button over it.
	 */
	public void layoutMyVidFullScreen() {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();
		mLayoutFull.removeAllViews();

		// 断开父子关系，删除所有子对像，下面需重新添加
		if (encodeView.getParent() != null) {
			((ViewGroup) encodeView.getParent()).removeAllViews();
		}

		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		mLayoutFull.addView(encodeView, params);
			
		floatNomalButton();
		
		mFrameMain.addView(mLayoutFull, params);
		mFrameMain.addView(mFrameTop, 1, params);
	}

	/**
	 * First decoder fills the screen with the camera floating in the corner.
	 */
	public void layoutDecFullScreen() {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();
		mLayoutFull.removeAllViews();

		// 断开父子关系，删除所有子对像，下面需重新添加
		if (decodeView1.getParent() != null) {
			((ViewGroup) decodeView1.getParent()).removeAllViews();
		}

		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		mLayoutFull.addView(decodeView1, params);
		
		floatingView(encodeView);
		floatNomalButton();

		mFrameMain.addView(mLayoutFull, params);
		mFrameMain.addView(mFrameTop, 1, params);
	}

	/**
	 * Second decoder fills the screen with the camera floating in the corner.
	 */
	public void layoutDecFullScreen2() {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();
		mLayoutFull.removeAllViews();
		// 断开父子关系，删除所有子对像，下面需重新添加
		if (decodeView2.getParent() != null) {
			((ViewGroup) decodeView2.getParent()).removeAllViews();
		}
		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		mLayoutFull.addView(decodeView2, params);

		floatingView(encodeView);
		floatNomalButton();

		mFrameMain.addView(mLayoutFull, params);
		mFrameMain.addView(mFrameTop, 1, params);
	}

	/**
	 * Places two views side by side; a null argument leaves that half empty. The overlay is added
	 * after the split layout so it draws above.
	 */
	public void layoutTwoScreens(View viewLeft, View viewRight) {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();

		mLayoutTwo_left.removeAllViews();
		mLayoutTwo_right.removeAllViews();

		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();

		if (viewLeft != null && viewLeft.getParent() != null) {
			((ViewGroup) viewLeft.getParent()).removeView(viewLeft);
		}
		if (viewLeft != null)
			mLayoutTwo_left.addView(viewLeft, params);

		if (viewRight != null && viewRight.getParent() != null) {
			((ViewGroup) viewRight.getParent()).removeView(viewRight);
		}
		if (viewRight != null)
			mLayoutTwo_right.addView(viewRight, params);

		floatNomalButton();
		mFrameMain.addView(mLayoutTwo, params);
		mFrameMain.addView(mFrameTop, params);
	}

	/**
	 * Two stacked views on the left and one on the right; a null argument leaves its slot empty.
	 */
	public void layoutThreeScreens(View viewLeftTop, View viewLeftBottm,
			View viewRight) {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();

		mLayoutThree_left_top.removeAllViews();
		mLayoutThree_left_bottom.removeAllViews();
		mLayoutThree_right.removeAllViews();

		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		if (viewLeftTop != null && viewLeftTop.getParent() != null)
			((ViewGroup) viewLeftTop.getParent()).removeView(viewLeftTop);
		if (viewLeftTop != null)
			mLayoutThree_left_top.addView(viewLeftTop, params);

		if (viewLeftBottm != null && viewLeftBottm.getParent() != null)
			((ViewGroup) viewLeftBottm.getParent()).removeView(viewLeftBottm);
		if (viewLeftBottm != null)
			mLayoutThree_left_bottom.addView(viewLeftBottm, params);

		if (viewRight != null && viewRight.getParent() != null)
			((ViewGroup) viewRight.getParent()).removeView(viewRight);
		if ((viewRight != null))
			mLayoutThree_right.addView(viewRight, params);

		floatNomalButton();
		mFrameMain.addView(mLayoutThree, params);
		mFrameMain.addView(mFrameTop, params);
	}

	/**
	 * Fixed arrangement whatever was ticked: decoders on the left, camera top-right, whiteboard
	 * container bottom-right.
	 */
	public void layoutFourScreens() {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();

		mLayoutFour_left_top.removeAllViews();
		mLayoutFour_left_bottom.removeAllViews();
		mLayoutFour_right_top.removeAllViews();
		mLayoutFour_right_bottom.removeAllViews();


		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();

		if (decodeView1.getParent() != null) {
			((ViewGroup) decodeView1.getParent()).removeView(decodeView1);
		}
		mLayoutFour_left_top.addView(decodeView1, params);
		if (decodeView2.getParent() != null) {
			((ViewGroup) decodeView2.getParent()).removeView(decodeView2);
		}
		mLayoutFour_left_bottom.addView(decodeView2, params);

		if (encodeView.getParent() != null) {
			((ViewGroup) encodeView.getParent()).removeView(encodeView);
		}
		mLayoutFour_right_top.addView(encodeView, params);

		if (lay_EwbScr.getParent() != null) {
			((ViewGroup) lay_EwbScr.getParent()).removeView(lay_EwbScr);
		}
		mLayoutFour_right_bottom.addView(lay_EwbScr, params);

		floatNomalButton();
		mFrameMain.addView(mLayoutFour, params);
		mFrameMain.addView(mFrameTop);
	}

	/**
	 * viewBack fills the screen and viewIn floats in the corner; a background surface is lowered
	 * so the corner one can draw above it.
	 */
	public void layoutInScreen(View viewIn, View viewBack) {
		mFrameMain.removeAllViews();
		mFrameTop.removeAllViews();
		mLayoutFull.removeAllViews();

		if (viewBack.getParent() != null) {
			((ViewGroup) viewBack.getParent()).removeAllViews();
		}

		if (viewBack.getClass().getName().equals("android.view.SurfaceView")) {
			((SurfaceView) viewBack).setZOrderOnTop(false);
		} 
		
		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		mLayoutFull.addView(viewBack, params);

		
		floatingView(viewIn);
		floatNomalButton();

		mFrameMain.addView(mLayoutFull, params);
		mFrameMain.addView(mFrameTop, 1, params);
	}

	/**
	 * Voice frames with a positive length go to the player once audio exists; others are dropped.
	 */
	public static void callbackVocData(byte[] data, int nLen) {
		if (nLen > 0) {
			if(audio!=null){
				audio.playBuffer(data, nLen);
			}
		}
	}

	/**
	 * Pixel arrays handed to the native side through nativeSetVideoBuffer, and ByteBuffer views
	 * over the same arrays used to copy each frame into the window bitmaps; the screen buffer is
	 * registered with index 2 and the decoder buffers with 0 and 1.
	 */
	static ByteBuffer bmpBufferScreen = null;
	static ByteBuffer bmpBufferVideo = null;
	static ByteBuffer bmpBufferVideo1 = null;
	static byte[] mPixelScreen = null;
	static byte[] mPixelVideo = null;
	static byte[] mPixelVideo1 = null;
	/**
	 * Receives a screen-share frame size. When the buffer already matches at 2 bytes per pixel,
	 * its pixels are copied into the window bitmap; otherwise a new buffer is allocated and
	 * registered, and that frame is not drawn. For 1280x720 the buffer holds 1280*720*2 =
	 * 1,843,200 bytes.
	 */
	public static void callbackScrData(int sizeX, int sizeY){
		if((sizeX <= ActiveMeeting7Activity.MAX_SCREEN_WIDTH) 
				&& (sizeY <= ActiveMeeting7Activity.MAX_SCREEN_HEIGHT)){
			if(screenDecWnd!=null){
				screenDecWnd.SetBitmapSize(sizeX, sizeY);
				if ((bmpBufferScreen != null)
						&& (mPixelScreen.length == sizeX * sizeY * 2)) {
					try {
						// The copy holds the bitmap's lock, so it cannot overlap with other code
						// that synchronizes on the same bitmap.
						synchronized (screenDecWnd.VideoBit) {
							bmpBufferScreen.position(0);
							screenDecWnd.VideoBit.copyPixelsFromBuffer(bmpBufferScreen);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.d(TAG, "screen size Changed");
					mPixelScreen = new byte[sizeX * sizeY * 2];
					bmpBufferScreen = ByteBuffer.wrap(mPixelScreen);
					nativeSetVideoBuffer(mPixelScreen, sizeX, sizeY, 2);
				}
			}
		}
	}
	/**
	 * Same buffer scheme as callbackScrData for the two decoders. With VideoRender, the renderer
	 * is only resized when the reported size differs from its current one, and no pixels are
	 * copied here.
	 */
	public static void callbackVideoData(int sizeX, int sizeY, int nIndex){
		
		if((sizeX <= MAX_VID_DECODE_WIDTH) && (sizeY <= MAX_VID_DECODE_HEIGHT)) {
			if(mFlagGingerbread){
				if(nIndex == 0){
					if(vidRender1 == null) return;
					if((sizeX != vidRender1.getWidth())
							|| (sizeY != vidRender1.getHeight())){
						vidRender1.setVideoSize(sizeX, sizeY);
					}
				}
				// The first decoder uses index 0 and the second index 1; other indexes are
				// ignored.
				if(mFlagDecode2 && nIndex == 1){
					if(vidRender2 == null) return;
					if((sizeX != vidRender2.getWidth())
							|| (sizeY != vidRender2.getHeight())){
						vidRender2.setVideoSize(sizeX, sizeY);
					}
				}

			}else {
				if(nIndex == 0){
					if(vidDecWnd1 == null) return;
					vidDecWnd1.SetBitmapSize(sizeX, sizeY);
					if ((bmpBufferVideo != null)
							&& (mPixelVideo.length == sizeX * sizeY * 2)) {
						synchronized (vidDecWnd1.VideoBit) {
							bmpBufferVideo.position(0);
							vidDecWnd1.VideoBit.copyPixelsFromBuffer(bmpBufferVideo);
						}
					} else {
						Log.i(TAG, "callbackVideoData size is Changed" 
								+ ", sizeX = " + sizeX + ", sizeY = " + sizeY
								+ ", index = " + nIndex);
						mPixelVideo = new byte[sizeX * sizeY * 2];
						bmpBufferVideo = ByteBuffer.wrap(mPixelVideo);
						nativeSetVideoBuffer(mPixelVideo, sizeX, sizeY, nIndex);
					}
				}
				
				if(mFlagDecode2 && nIndex == 1){
					if(vidDecWnd2 == null) return;
					vidDecWnd2.SetBitmapSize(sizeX, sizeY);
					if ((bmpBufferVideo1 != null)
							&& (mPixelVideo1.length == sizeX * sizeY * 2)) {
						synchronized (vidDecWnd2.VideoBit) {
							bmpBufferVideo1.position(0);
							vidDecWnd2.VideoBit.copyPixelsFromBuffer(bmpBufferVideo1);
						}
					} else {
						Log.i(TAG, "callbackVideoData size is Changed" 
								+ ", sizeX = " + sizeX + ", sizeY = " + sizeY
								+ ", index = " + nIndex);
						mPixelVideo1 = new byte[sizeX * sizeY * 2];
						bmpBufferVideo1 = ByteBuffer.wrap(mPixelVideo1);
						nativeSetVideoBuffer(mPixelVideo1, sizeX, sizeY, nIndex);
					}
				}
			}
		}
	}

	/**
	 * Draws whiteboard page data directly and handles file-download completion: a type 0 file is
	 * reported to the UI as a toast command, and a type 4 file is opened as an image on the
	 * whiteboard.
	 */
	public static void callbackEWBData(byte[] lpData, int nLen, int status) {
		Message tMsg = new Message();
		Bundle tBundle = new Bundle();
		boolean bPut = false;
		if (status == CNTS_EWBPage) {
			if (surfaceEwb != null) {
				try {
					surfaceEwb.onRcvRawData(lpData, nLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d("debug", "surfaceEwb = null");
			}
		} else if (status == CNTS_EWBFileDown) {
			// Payload: 4-byte length, that many name bytes, then one type byte. With length 3 the
			// name is bytes 4 to 6 and the type is byte 7, so isInRange with extra 1 needs at
			// least 8 bytes.
			int nOff = 0;

			byte[] temp = new byte[4];
			System.arraycopy(lpData, nOff, temp, 0, 4);
			nOff += 4;
			int len = UDPServer.toIntegerLE(temp);
			if (!isInRange(lpData, nOff, len, 1)) {
				return;
			}

			temp = new byte[len];
			System.arraycopy(lpData, nOff, temp, 0, len);
			nOff += len;
			// The name is decoded with the platform default charset.
			String filename = new String(temp);

			nOff += 1;// 文件类型
			int nType = lpData[nOff - 1];
			Log.d(TAG, "file download finish, file:" + filename + ", type:"
					+ nType);
			if (nType == 0) {
				sendFileName = filename;
				tBundle.putString("CMD", "NOTIFY_DownloadFile_Finish");
				bPut = true;
			} else if(nType == 4){
				surfaceEwb.ViewJpgFile(filename, true);
			}
		}
		if (bPut) {
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}
	
	/**
	 * Details of the last offered or finished file, shared between the static callbacks and
	 * showRcvFileDialog.
	 */
	static private String sendFileName;
	static private int sendFileSize;
	static private int fileType;
	static private int sendFileSrcID;

	/**
	 * True when len bytes from off, plus extra bytes after them, fit inside data. For a 10-byte
	 * array, off 4, len 5 and extra 1 pass since 5 <= 10-4-1; len 6 fails. A null array or a
	 * negative value fails.
	 */
	private static boolean isInRange(byte[] data, int off, int len, int extra) {
		return data != null && off >= 0 && len >= 0 && extra >= 0
				&& off <= data.length && len <= data.length - off - extra;
	}

	/**
	 * Main entry for protocol status events. Each status code parses its payload, updates model
	 * objects where no view is needed, and sets a command and optional msg.obj that are posted to
	 * mHandler when bPut is true.
	 */
	public static void callbackStatus(byte[] lpData, int nLen, int status) {
		Log.d("ActiveMeeting7", "callbackstatus" + "  datalen=" + nLen + ", Status=" + status);
		Message tMsg = new Message();
		Bundle tBundle = new Bundle();
		boolean bPut = false;
		// The first 4 bytes hold the own user id. LoginActivity is told of the success, and
		// LoginSuccess is posted here as well.
		if (status == CNTS_LoginInit) {
			tBundle.putString("CMD", "LoginSuccess");
			int nOff = 0;
			byte[] c = new byte[4];
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			UserStatus.mMyUserID = UDPServer.toIntegerLE(c);
			bPut = true;
			Message msg = new Message();
			msg.what = NOTIFY_LoginSuccess;
			LoginActivity.myHandler.sendMessage(msg);
		} else if (status == CNTS_LoginFailed) {
			// Before the first success, a failure goes to LoginActivity with the first payload
			// byte as error code; afterwards it becomes ReLoginFailure, which reopens login.
			if (isLogined == false) {
				Message msg = new Message();
				msg.what = NOTIFY_LoginFailed;
				tBundle.putInt("ERRORCODE", lpData[0]);
				msg.setData(tBundle);
				LoginActivity.myHandler.sendMessage(msg);
			} else {
				tBundle.putString("CMD", "ReLoginFailure");
				if (nLen > 0) {
					nErrorCode = lpData[0];
				}
				Log.d("ActiveMeeting7", "LoginFailure" + "  ErrorCode=" + nErrorCode);
				bPut = true;
			}
		} else if (status == CNTS_KICKOUT) {
			tBundle.putString("CMD", "NotifyKickout");
			bPut = true;
		} else if (status == CNTS_StartVoice) {
			Log.d(TAG, "CNTS_StartVoice");
			tBundle.putString("CMD", "StartVoice");
			bPut = true;
		} else if (status == CNTS_StopVoice) {
			tBundle.putString("CMD", "StopVoice");
			bPut = true;
		} else if (status == CNTS_EWBPage) {
			// Page data is drawn straight into surfaceEwb; no command is posted for it.
			if (surfaceEwb != null) {
				try {
					surfaceEwb.onRcvRawData(lpData, nLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d("debug", "surfaceEwb = null");
			}
		} else if (status == CNTS_ScreenCast) {
			// The 4-byte value becomes msg.obj; 1 turns screen share on.
			int nOff = 0;
			byte[] temp = new byte[4];
			System.arraycopy(lpData, nOff, temp, 0, 4);
			nOff += 4;
			int bSet = UDPServer.toIntegerLE(temp);
			tMsg.obj = bSet;
			tBundle.putString("CMD", "CNTS_ScreenCast");
			bPut = true;
		} else if (status == CNTS_EWBFileDown) {
			Log.d("ActiveMeeting7", "CNTS_FileDown finish!");
			int nOff = 0;

			byte[] temp = new byte[4];
			System.arraycopy(lpData, nOff, temp, 0, 4);
			nOff += 4;
			int len = UDPServer.toIntegerLE(temp);
			if (!isInRange(lpData, nOff, len, 1)) {
				return;
			}

			byte[] szFile = new byte[len];
			System.arraycopy(lpData, nOff, szFile, 0, len);
			nOff += len;

			nOff += 1;// 文件类型
			int nType = lpData[nOff - 1];
			// Only type 0 files are reported to the user; other types go to mWebFile with the raw
			// name bytes and their length.
			if (nType == 0) {
				String filename = new String(szFile);
				sendFileName = filename;
				tBundle.putString("CMD", "NOTIFY_DownloadFile_Finish");
				bPut = true;
			} else {
				mWebFile.ParseFileDownloadFinish(szFile, len);
			}
		} else if (status == CNTS_UserStatus) {
			if (mUserStatus != null) {
				mUserStatus.OnSetUserStatus(lpData, nLen);
			}
		} else if (status == CNTS_ClassStatus) {
			if (mUserStatus != null) {
				mUserStatus.OnSetRoomStatus(lpData, nLen);
			}
		} else if (status == CNTS_HtmlText) {
			// The message is kept as the pending preview and appended to the transcript before
			// NotifyWebChat is posted.
			rcvText = new String(lpData);
			mStrRcvText += rcvText;
			tBundle.putString("CMD", "NotifyWebChat");
			bPut = true;
		} else if (status == CNTS_RoomList) {
			tBundle.putString("CMD", "NotifyRoomList");
			mClassList.OnGetRoomListData(lpData, nLen);
			bPut = true;
		} else if (status == CNTS_RoomName) {
			// Payload: 4-byte name length, then the name bytes, decoded by localHelper. The
			// scratch array has the payload's size, so the name must fit in it and inside the
			// payload after the header; otherwise the old room name stays, but NotifyRoomName is
			// still posted.
			int nOff = 0;
			byte[] c = new byte[nLen];
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			int nNameLen = UDPServer.toIntegerLE(c);
			if (nNameLen > 0 && nNameLen <= c.length && isInRange(lpData, nOff, nNameLen, 0)) {
				System.arraycopy(lpData, nOff, c, 0, nNameLen);
				try {
					mRoomName = localHelper.getStringFromeServerString(c, 0, nNameLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nOff += nNameLen;
			tBundle.putString("CMD", "NotifyRoomName");
			bPut = true;
		} else if (status == CNTS_VideoCast) {
		    // Payload: four 4-byte integers, namely decoder index, start flag (1 starts), source
		    // user id and channel.
		    int nOff = 0;
		    byte[] c = new byte[4];
            System.arraycopy(lpData, nOff, c, 0, 4);
            nOff += 4;
            int nVidDecodeIndex = UDPServer.toIntegerLE(c);      
            System.arraycopy(lpData, nOff, c, 0, 4);
            nOff += 4;
            boolean bStart = UDPServer.toIntegerLE(c) == 1? true : false;
            System.arraycopy(lpData, nOff, c, 0, 4);
            nOff += 4;
            int nSrcID = UDPServer.toIntegerLE(c);
            System.arraycopy(lpData, nOff, c, 0, 4);
            nOff += 4;
            int nChannel = UDPServer.toIntegerLE(c);
            
			if(nVidDecodeIndex ==0) {
			    if(mFlagGingerbread && vidRender1 != null){
			    	vidRender1.setOpen(bStart);
				}else if(vidDecWnd1 != null){
				    vidDecWnd1.setOpen(bStart);
				}
			}
			if(mFlagDecode2 && nVidDecodeIndex == 1){
				if(mFlagGingerbread && vidRender2 != null){
			    	vidRender2.setOpen(bStart);
				}else if(vidDecWnd2 != null){
				    vidDecWnd2.setOpen(bStart);
				}
			}	
				
			// The sender's entry records whether that channel is showing; for a known channel the
			// user's flag is recomputed from all channels, otherwise it is set from the start
			// flag.
			UserInfo user = mUserList.getUserById(nSrcID);
			if(user != null) {
				VideoShowInfo videoInfo = user.findByChannel(nChannel);
				if(videoInfo != null) {
					videoInfo.setShowing(bStart);
					user.isShowing = user.isShowing();
					Log.d(TAG, "show " + user.isShowing);
			    }else {
			        user.isShowing = bStart;
			    }
		    }
			tBundle.putString("CMD", "NOTIFY_VIDEO_CAST");
			tMsg.obj = nVidDecodeIndex;
			bPut = true;
		} else if(status == CNTS_USER_OTHER_STATUS) {
            UserList.UserOtherStatus uos = mUserList.onUserOtherStatus(lpData, nLen);
            if(uos != null) {
            	tMsg.obj = uos;
            	tBundle.putString("CMD", "NOTIFY_USER_OTHER_STATUS");
            	bPut = true;
            }
		}else if(status == CNTS_USERLIST) {
		    List<UserInfo> userList = mUserList.onGetUserListData(lpData, nLen);
		    if(userList != null) {
		        tMsg.obj = userList;
		        tBundle.putString("CMD", "NOTIFY_USER_LIST");
		        bPut = true;
		    }
		}else if(status == CNTS_UserLogin) {
		    UserList.UserInfo user = mUserList.onUserLogin(lpData, nLen);
		    if(user != null) {
		        tMsg.obj = user;
                tBundle.putString("CMD", "NOTIFY_USER_LOGIN");
                bPut = true;
		    }
		}else if(status == CNTS_UserLogout) {
		    // -1 from onUserLogout means there is nothing to report.
		    int id = mUserList.onUserLogout(lpData, nLen);
		    if(id != -1) {
		        tBundle.putString("CMD", "NOTIFY_USER_LOGOUT");
                tMsg.obj = id;
                bPut = true;
            }
		} else if(status == CNT_SEND_FILE) {
		    // Payload: sender id, file id and name length, 4 bytes each, then the name, a 4-byte
		    // size and one type byte; extra 5 covers the size and type after the name. The values
		    // go into static fields for showRcvFileDialog, and only type 0 is offered to the user.
		    int nOff = 0;
		    byte[] c = new byte[4];
		    System.arraycopy(lpData, nOff, c, 0, 4);
		    nOff += 4;
		    sendFileSrcID = UDPServer.toIntegerLE(c);
		    System.arraycopy(lpData, nOff, c, 0, 4);
		    nOff += 4;
		    int fileID = UDPServer.toIntegerLE(c);
		    System.arraycopy(lpData, nOff, c, 0, 4);
		    nOff += 4;
		    int nNameLen = UDPServer.toIntegerLE(c);
		    if (!isInRange(lpData, nOff, nNameLen, 5)) {
		        return;
		    }
		    byte[] cName = new byte[nNameLen];
            System.arraycopy(lpData, nOff, cName, 0, nNameLen);
            nOff += nNameLen;
            sendFileName = new String(cName);
            System.arraycopy(lpData, nOff, c, 0, 4);
            nOff += 4;
            sendFileSize = UDPServer.toIntegerLE(c);
            nOff += 1;
            fileType = lpData[nOff-1];
            if(fileType == 0) {
                tBundle.putString("CMD", "NOTIFY_SEND_FILE");
                bPut = true;
            }
		}

		if (bPut) {
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}
	
	/**
	 * Offers an incoming file: the sender's nickname is looked up in the user list, staying empty
	 * if not found, and accepting calls nativeDownloadFile with the stored name and type.
	 * Completion later arrives as a file-download status with type 0.
	 */
	public void showRcvFileDialog() {
        Dialog dlg = new Dialog(this, android.R.style.Theme_Dialog);
        final LinearLayout layout_sendfile = (LinearLayout) inflater.inflate(R.layout.sendfile, null);
        String username = new String();
        for(UserList.UserInfo user: mUserList.mUserList) {
            if(user.userID == sendFileSrcID){ 
                username = user.nickName;
                break;
            }
        }
        ((TextView)layout_sendfile.findViewById(R.id.sender)).setText(username);
        ((TextView)layout_sendfile.findViewById(R.id.filename)).setText(sendFileName);
        ((TextView)layout_sendfile.findViewById(R.id.filesize)).setText(sendFileSize+" bytes");
        ((Button)layout_sendfile.findViewById(R.id.button_receive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeDownloadFile(sendFileName.getBytes(), fileType);
                dlg.dismiss();
            }
        });
        ((Button)layout_sendfile.findViewById(R.id.button_refuse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setContentView(layout_sendfile);
        dlg.setTitle(R.string.sendfile_title);
        dlg.show();
    }
	
	/**
	 * Native protocol functions from the library loaded in onCreate; calling one before that load
	 * throws UnsatisfiedLinkError.
	 */
	public static native int nativeLoginRoom(int roomId, byte[] user, int size);
	public native int nativeSendCmpVideo(int index, int imgType, byte[] encodeInfo, int infoLen);
	public native void nativeChatText(byte[] text, int size);
	public static native void nativeConnectServer(byte[] params, int port);
	public native void nativeDisconnectServer();
	public native void nativeLogoutServer();
	public native void nativeCastVoice(int nUserID, int bStart);
	public native void nativeRawVoiceCaptured(byte[] buffer, int len);
	public native int nativeEWBData(byte[] buffer, int len);
	public native void nativeChangeStatus(int nStatus, int bSet);
	public native int nativeOpenCloseVideo(int uid, int channel);
	public native void nativeEnableAEC(int enableAEC, int nEchoDelay, int nRecorderDelay);
	public native void nativeCreateVidBitmap(Bitmap bmp, int index);
	public static native void nativeSetVideoBuffer(byte[] buf, int width, int height, int index);
	public native void nativeDestroyVidBitmap(int index);
	public static native void nativeSetVideoSurface(Surface surface, boolean enable, int index);
	public native long nativeCompressBegin(int srcwidth, int srcheight, int tarwidth, int tarheight, int frameRate, int bitRate, byte[] data);
	public native int nativeCompressBuffer(long buffer, int len, int lRotation);
	public native int nativeCompressEnd(long bit);
	public static native void nativeSetFileDir(byte[] fileDir, byte[] filePath);
	public native static void nativeDownloadFile(byte[] filePath, int fileType);
	
	/**
	 * Keeps the toolbar's video box and the camera flag in mUserStatus in step with the camera
	 * state.
	 */
	public void OnCheckCameraStatus(boolean bChecked) {
		check_video_bottom.setChecked(bChecked);
		if (bChecked) {
			if (mUserStatus != null)
				mUserStatus.SetHaveCamera(1);
		} else {
			if (mUserStatus != null)
				mUserStatus.SetHaveCamera(0);
		}
	}

	/**
	 * Shows the camera switch button and hides it 3 seconds later; a new call cancels the pending
	 * timer, so the 3 seconds restart. The timer runs on its own thread, so it posts to
	 * timerHandler to change the view.
	 */
	private void showCameraChange() {
		if(null == vidEncWnd.btnChangeCamara) {return;}
		if(timer1 != null) {timer1.cancel();}
		timer1 = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				timerHandler.sendMessage(message);
			}
		};
		vidEncWnd.btnChangeCamara.setVisibility(View.VISIBLE);
		timer1.schedule(task, 3000);
	}
	
	/**
	 * Same pattern for the return button, only outside the normal layout.
	 */
	public void showReturnNormal(){
		if(mLayoutState != LS_NORMAL){
			if (timer2 != null) {timer2.cancel(); }
			timer2 = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 2;
					timerHandler.sendMessage(message);
				}
			};
			mBtnNormal.setVisibility(View.VISIBLE);
			timer2.schedule(task, 3000);
		}
	}
	
	/**
	 * Created with the activity on the main thread: what 1 hides the camera switch button and what
	 * 2 the return button, each releasing its timer.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(vidEncWnd.btnChangeCamara.getVisibility() == View.VISIBLE) {
					vidEncWnd.btnChangeCamara.setVisibility(View.GONE);
					if (timer1 != null) {
						timer1.cancel();
						timer1 = null;
					}
				}
				break;
			case 2:
				if(mBtnNormal.getVisibility() == View.VISIBLE){
					mBtnNormal.setVisibility(View.GONE);
					if (timer2 != null) {
						timer2.cancel();
						timer2 = null;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	Timer timer1 = null;
	Timer timer2 = null;
	Timer timer3 = null;
	/**
	 * Double-tap tracking for onTouch: time of the first press, time of the second, and their gap
	 * in milliseconds.
	 */
	private long firClick = 0;
	private long secClick = 0;
	private long distanceTime = 0;
	private final int DOUBLE_CLICK_TIME = 300;
	private int pressViewId =0;
	/**
	 * Read by mLongPressRunnable: a lift or a move past TOUCH_SLOP cancels the pending drag.
	 */
	public boolean isMoved;
	public boolean isReleased;
	private int mLastMotionX;
	private int mLastMotionY;
	/**
	 * Last raw screen position of the finger, used to place a dragged view and to find the drop
	 * slot.
	 */
	public int mRawX;
	public int mRawY;
	public int mCounter = 0;

	/**
	 * Drag state: params_floating positions the dragged view, bFloating is true while a drag is
	 * under way, bViewFloating marks moving the corner view itself, viewPress is the touched or
	 * dragged view, viewDes the view it displaced, and mViewFloating the corner view of a
	 * full-screen layout.
	 */
	public FrameLayout.LayoutParams params_floating = null;
	private boolean bViewFloating = false;
	public boolean bFloating = false;
	public View viewPress = null;
	private View viewDes = null;
	private View mViewFloating = null;

	/**
	 * Slots the dragged view came from and was dropped onto.
	 */
	private FrameLayout frameSrc = null;
	private FrameLayout frameDes = null;
	
	public Runnable mLongPressRunnable;
	
	private OnClickListener expandListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mbExpand = !mbExpand;
            expandChatView(mbExpand);
        }
    };
    
    private OnClickListener sendTextListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            sendText();
        }
    };
    
    private EditText editFile = null;
    private OnClickListener saveNoteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == mBtnLoad.getId()) {
                loadNote();
            } else {
                saveNote();
            }
        }
    };
    
    private OnClickListener closeNoteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mbNoting = false;
            showNotepad(mbNoting);
        }
    };

	/**
	 * Toolbar and bottom-bar clicks; most actions also call showToolbar, which closes the toolbar
	 * once the action is done.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_BUTTON_NORMAL:
			mLayoutState = LS_NORMAL;
			layoutNormal();
			break;
		case R.id.btnCancel:
			finish();
			break;
		// Tapping the preview opens the chat panel and clears the preview.
		case R.id.tv_chat:
			expandChatView(true);
			mTvChat.setText(null);
			mBottomLayChat.setVisibility(View.GONE);
			break;
		case R.id.button_options:
			showToolbar();
			break;
		case R.id.checkUserList:
		case R.id.checkHand:
			showToolbar();
			break;
		// The camera is toggled by posting OPEN_CLOSE_VIDEO, which HandleStatusMessage turns into
		// startOrStopCamera.
		case R.id.checkVideo:
			showToolbar();
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OPEN_CLOSE_VIDEO");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			break;
		case R.id.button_userlist:
		    // Changing the box fires stateChangedListener, which slides the list in or out.
		    check_userlist_bottom.setChecked(!check_userlist_bottom.isChecked());
			showToolbar();
			break;			
		case R.id.checkSpeak:
			speakStateChanged(true);
			showToolbar();
			break;
		case R.id.button_sound:
			// Speaking is toggled only after audio has been created.
			if(audio!=null){
				check_speak_bottom.setChecked(!check_speak_bottom.isChecked());
				speakStateChanged(true);
			}
			showToolbar();
			break;
		case R.id.button_chat:
			if (lay_chatText != null) {//聊天布局
				mbExpand = !mbExpand;
				expandChatView(mbExpand);
				mTvChat.setText(null);
				mBottomLayChat.setVisibility(View.GONE);
				showToolbar();
			}
			break;
		case R.id.button_handup:
			check_hand_bottom.setChecked(!check_hand_bottom.isChecked());
			showToolbar();
			break;
		case R.id.button_layout:
			showScreenLayout();
			showToolbar();
			break;
		case R.id.button_setting:
			showToolbar();
			vidEncWnd.showCamaraSetting();
			break;
		case R.id.button_notepad:
			mbNoting = !mbNoting;
			showNotepad(mbNoting);
			showToolbar();
			break;
		// The camera preview is closed before the capture app starts and is reopened in
		// onActivityResult after a photo is taken. The photo goes to a new file in the cache
		// folder, named with the current time in milliseconds.
		case R.id.button_snapshot:
			showToolbar();
			if(check_video_bottom.isChecked()){
				check_video_bottom.setChecked(false);
				Bundle bundle2 = new Bundle();
				Message msg2= new Message();
				bundle2.putString("CMD", "OPEN_CLOSE_VIDEO");
				msg2.setData(bundle2);
				mHandler.sendMessage(msg2);
			}
			// 照片文件路径
			imageFilePath = mLocalFilePath + File.separator +"snapshot"+ System.currentTimeMillis() +".jpg";
			File imageFile = new File(imageFilePath);
			// Creates the folder when needed so the capture app can write into it.
			imageFile.getParentFile().mkdirs();
			Uri imageFileUri = Uri.fromFile(imageFile);
			
			//启动相机程序
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(i, REQ_SNAPSHOT);
			break;
		case R.id.button_exit:
			showToolbar();
			backListener();
			break;
		}
	}
	
	RelativeLayout laySnapshot = null;
	ImageView imageSnapshot = null;

	void goSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, REQ_SETTING);
    }
	/**
	 * Login: OK stores and shows the room name, CANCELED exits. Settings: camera and audio
	 * parameters are reapplied. Snapshot with OK: the camera is reopened and the photo is shown
	 * with send, whiteboard and cancel buttons.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == REQ_LOGIN){
			if(resultCode==RESULT_OK){
				mRoomName = intent.getStringExtra("roomName");
				if(mTvMeetingName!=null){
					mTvMeetingName.setText(mRoomName);
				}
			}else if(resultCode == RESULT_LoginSuccess){
			} else if(resultCode==RESULT_CANCELED){
				exit();
			}
		} else if(requestCode == REQ_SETTING){
			vidEncWnd.setVideoParams();
			audio.setParams();
		}else if (resultCode == RESULT_OK && requestCode == REQ_SNAPSHOT) {
			// 打开视频
			check_video_bottom.setChecked(true);
			Bundle bundle2 = new Bundle();
			Message msg2= new Message();
			bundle2.putString("CMD", "OPEN_CLOSE_VIDEO");
			msg2.setData(bundle2);
			mHandler.sendMessage(msg2);
			
			//显示全屏的照片信息
			if(null == laySnapshot) {
				// The preview layout is inflated once and reused for later photos.
				laySnapshot = (RelativeLayout)inflater.inflate(R.layout.view_snapshot, null);
				imageSnapshot = (ImageView)laySnapshot.findViewById(R.id.imageSnapshot);
				ImageView btnSend = (ImageView)laySnapshot.findViewById(R.id.button_snapshot_send);
				ImageView btnEwb = (ImageView)laySnapshot.findViewById(R.id.button_snapshot_ewb);
				ImageView btnCancel = (ImageView)laySnapshot.findViewById(R.id.button_snapshot_cancel);
				btnSend.setOnClickListener(snapshotListener);
				btnEwb.setOnClickListener(snapshotListener);
				btnCancel.setOnClickListener(snapshotListener);
			}
	
			Display currentDisplay = this.getWindowManager().getDefaultDisplay();
            int dw = currentDisplay.getWidth();
            int dh = currentDisplay.getHeight();
            // Reads only the image size first, then picks a sample factor. For a 3264x2448 photo
            // on a 1280x720 display the ratios are ceil(2448/720)=4 and ceil(3264/1280)=3; both
            // exceed 1, so the larger, 4, is used and the bitmap is 816x612. If only one side
            // exceeds the display, no sampling is applied.
            BitmapFactory.Options bmpFactoryOptions = new  BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            Bitmap orgBmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
            int heightRatio = (int)Math.ceil((float)bmpFactoryOptions.outHeight/(float)dh);
            int widthRatio = (int)Math.ceil((float)bmpFactoryOptions.outWidth/(float)dw);

            if (heightRatio > 1 && widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    bmpFactoryOptions.inSampleSize = heightRatio;
                } else {
                    bmpFactoryOptions.inSampleSize = widthRatio;
                }
            }
            bmpFactoryOptions.inJustDecodeBounds = false;
            bmpFactoryOptions.inScaled = true;
            Bitmap bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
            imageSnapshot.setImageBitmap(bmp);
            // The preview stays in mFrameTop until one of its buttons removes it.
            mFrameTop.addView(laySnapshot);
		}
	}
	
	/**
	 * Each button closes the preview; the whiteboard button also pastes the photo into the
	 * whiteboard, scaled to fit its background size.
	 */
	private View.OnClickListener snapshotListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mFrameTop.removeView(laySnapshot);
            switch (v.getId()) {
            case R.id.button_snapshot_send:
                break;
            case R.id.button_snapshot_ewb:
                int dw = surfaceEwb.mBkgSizeX;
                int dh = surfaceEwb.mBkgSizeY;
                BitmapFactory.Options bmpFactoryOptions = new  BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                Bitmap orgBmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
                // The photo is decoded at full size and scaled by the smaller ratio so both sides
                // fit. With a 1000x800 background and a 2000x1000 photo the ratios are 0.8 and
                // 0.5, so the scale is 0.5 and the result is 1000x500.
                float heightRatio = (float)dh/(float)bmpFactoryOptions.outHeight;
                float widthRatio = (float)dw/(float)bmpFactoryOptions.outWidth;
                float scale = (heightRatio < widthRatio)? heightRatio : widthRatio;
                bmpFactoryOptions.inJustDecodeBounds = false;
                // RGB_565 stores 2 bytes per pixel, half of ARGB_8888.
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                surfaceEwb.pasteBmp(bmp);
                break;
            case R.id.button_snapshot_cancel:
                break;
            default:
                break;
            }
        }
    };

	/**
	 * Applies the speak box: on tick the voice flag is sent and then audio starts, on untick audio
	 * stops and then the flag is cleared, both only when mUserStatus exists. isMine is true only
	 * for the user's own clicks. The outgoing volume meter is reset to zero through the handler.
	 */
	private void speakStateChanged(boolean isMine) {
		Bundle bundle = new Bundle();
		Message msg = new Message();
		if (check_speak_bottom.isChecked()) {
			if (mUserStatus != null) {
				mUserStatus.SetStartVoice(1, isMine);
				if(audio!=null){
					audio.startVoice();
				}
			}
		} else {
			if (mUserStatus != null) {
				if(audio!=null){
					audio.stopVoice();
				}
				mUserStatus.SetStartVoice(0, isMine);
			}
		}
		bundle.putString("CMD", "RecorderVolumeData");
		bundle.putInt("VOLUME", 0);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Lifts viewPress into mFrameTop, centred on the finger: at (500,300) with a 320x240 video
	 * slot the margins are 340 and 180. When a full-screen layout's corner view is pressed, it is
	 * only moved and bViewFloating marks that case. Decoder views leave their slot only while
	 * open, and nothing is dragged in the camera full-screen state.
	 */
	public void startDragView() {
		Log.d(TAG, "startDragView");
		if (viewPress == null||mLayoutState == LS_MYVIDFULL )
			return;
		if ((mLayoutState != LS_DECVIDFULL 
				&& mLayoutState != LS_DECVIDFULL2 
				&& mLayoutState != LS_EWBFULL 
				&& mLayoutState != LS_SCREENINSCREEN)
				|| !viewPress.getParent().equals(mFrameTop)) {
			if (viewPress.equals(decodeView1)) {
				if(mFlagGingerbread) {
					if (vidRender1 == null || !vidRender1.isOpen())
						return;
				}else {
				    if(vidDecWnd1 == null || !vidDecWnd1.isOpen()) {
				        return;
				    }
				}
				// Emptying the source slot also removes the camera switch button when the camera
				// is dragged.
				frameSrc = ((FrameLayout) decodeView1.getParent());
				frameSrc.removeAllViews();
			} else if (viewPress.equals(decodeView2)) {
				if(mFlagGingerbread) {
					if (vidRender2==null||!vidRender2.isOpen())
						return;
				}else{
				    if(vidDecWnd2 == null || !vidDecWnd2.isOpen()) {
                        return;
                    }
				}
				frameSrc = ((FrameLayout) decodeView2.getParent());
				frameSrc.removeAllViews();
			} else if (viewPress.equals(encodeView)) {
				frameSrc = ((FrameLayout) encodeView.getParent());
				frameSrc.removeAllViews();
			} else if (viewPress.equals(surfaceEwb)) {
				// Touching the whiteboard drags its whole container, so the screen-share view
				// moves with it.
				viewPress = lay_EwbScr;
				frameSrc = ((FrameLayout) lay_EwbScr.getParent());
				lay_EwbScr.bringToFront();
				frameSrc.removeAllViews();
			} else {
				return ;
			}
			params_floating = mParamSet.fpm_floating();
			params_floating.leftMargin = mRawX- mParamSet.width_video / 2;
			params_floating.topMargin = mRawY- mParamSet.height_video / 2;
			
			if (viewPress.getClass().getName()
					.equals("android.view.SurfaceView")) {
				if(!viewPress.equals(surfaceEwb)){
					((SurfaceView) viewPress).setZOrderOnTop(true);
				}else{
					surfaceEwb.setZOrderOnTop(true);
				}
				
			}

			mFrameTop.addView(viewPress, params_floating);
			updateViewPosition(viewPress, params_floating);
			bFloating = true;
		} else {
			params_floating = mParamSet.fpm_floating();
			params_floating.leftMargin = mRawX- mParamSet.width_video / 2;
			params_floating.topMargin = mRawY- mParamSet.height_video / 2;

			updateViewPosition(viewPress, params_floating);
			bFloating = true;
			bViewFloating = true;
		}
	}

	/**
	 * Measures the view with no size limits, lays it out at that size and returns its
	 * drawing-cache bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * New margins are applied only when the parent's class is exactly FrameLayout; otherwise the
	 * call does nothing.
	 */
	public void updateViewPosition(View view, FrameLayout.LayoutParams params_floating) {

		if (view.getParent().getClass().getName()
				.equals("android.widget.FrameLayout")) {
			((FrameLayout) view.getParent()).updateViewLayout(view,
					params_floating);
		}
	}

	/**
	 * Ends a drag. In slot layouts the view goes to the slot under the finger and that slot's old
	 * view moves to the source slot, with the camera switch button following the camera view; a
	 * drop outside any other slot returns it home. In full-screen layouts, dropping onto the
	 * corner view swaps which view is full and which floats; otherwise the dragged view returns to
	 * full screen.
	 */
	public void dropView() {
		Log.d(TAG, "dropView");
		if (viewPress.getClass().getName().equals("android.view.SurfaceView")) {
			((SurfaceView) viewPress).setZOrderOnTop(false);
		} else {
			surfaceEwb.setZOrderOnTop(false);
		}
		if (mLayoutState != LS_DECVIDFULL && mLayoutState != LS_DECVIDFULL2
				&& mLayoutState != LS_EWBFULL && mLayoutState != LS_SCREENINSCREEN) {
			frameDes = mParamSet.findInWhitch(mRawX, mRawY);
			if (viewPress.getParent() != null)
				((ViewGroup) viewPress.getParent()).removeView(viewPress);
			if(frameDes != null && !frameDes.equals(frameSrc))
			{
				viewDes = frameDes.getChildAt(0);
				if(viewDes != null) {
					frameDes.removeViewAt(0);
					frameSrc.addView(viewDes,0, mParamSet.fpm_match_parent());
					if(viewPress.equals(encodeView)) {
						if(null != vidEncWnd.btnChangeCamara.getParent()) {
							((FrameLayout)vidEncWnd.btnChangeCamara.getParent()).removeView(vidEncWnd.btnChangeCamara);
						}
						frameDes.addView(vidEncWnd.btnChangeCamara, mParamSet.fpm_rightTop());
					}
				}
				frameDes.addView(viewPress,0, mParamSet.fpm_match_parent());
				
				if (viewDes != null && viewDes.equals(encodeView)) {
					frameDes.removeView(vidEncWnd.btnChangeCamara);
					if(null != vidEncWnd.btnChangeCamara.getParent()) {
						((FrameLayout)vidEncWnd.btnChangeCamara.getParent()).removeView(vidEncWnd.btnChangeCamara);
					}
					frameSrc.addView(vidEncWnd.btnChangeCamara, mParamSet.fpm_rightTop());
				}
			} else {
				frameSrc.addView(viewPress,0, mParamSet.fpm_match_parent());
				
				if(viewPress.equals(encodeView)) {
					if(null != vidEncWnd.btnChangeCamara.getParent()) {
						((FrameLayout)vidEncWnd.btnChangeCamara.getParent()).removeView(vidEncWnd.btnChangeCamara);
					}
					frameSrc.addView(vidEncWnd.btnChangeCamara, mParamSet.fpm_rightTop());
				}
			}
			// Clearing viewPress means the next drag needs a new press.
			viewPress = null;
		} else {
			Rect rectMin = new Rect();
			if(bViewFloating){
				bViewFloating = false;
			}else{
				mViewFloating.getDrawingRect(rectMin);
				params_floating = (FrameLayout.LayoutParams) mViewFloating.getLayoutParams();
				rectMin.offsetTo(params_floating.leftMargin, params_floating.topMargin);
				if (rectMin.contains(mRawX, mRawY)) {
					if (mViewFloating.getParent() != null) {
						((ViewGroup) mViewFloating.getParent())
								.removeView(mViewFloating);
					}
					mLayoutFull.addView(mViewFloating, mParamSet.fpm_match_parent());
					mViewFloating = viewPress;
					updateViewPosition(viewPress, params_floating);
				}else{
					if (viewPress.getParent() != null)
						((ViewGroup) viewPress.getParent()).removeView(viewPress);
					mLayoutFull.addView(viewPress, mParamSet.fpm_match_parent());
				}
					viewPress = null;
			}
		}
		

	}

	/**
	 * Handles touches on the video views and the whiteboard container, always returning true to
	 * consume them. Cancel events are ignored, and while a drag is under way touches on other
	 * views are swallowed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
			if (bFloating && viewPress != v)
				return true;
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			mRawX = (int) ev.getRawX();
			mRawY = (int) ev.getRawY();
			int oldState = mLayoutState;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			Log.d(TAG, "mRawX="+mRawX+", mRawY="+mRawY+", ev="+ev.getAction());
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("onTouch", "Action_down");

				// Every press briefly shows the return button in non-normal layouts, and a press
				// on the camera shows its switch button for 3 seconds.
				showReturnNormal();
				if (v.equals(encodeView)) {
					if(vidEncWnd.btnChangeCamara.getVisibility() == View.GONE) {
						showCameraChange();
					}
				}
				
				mLastMotionX = x;
				mLastMotionY = y;
				mCounter++;
				isReleased = false;
				isMoved = false;
				// Starts the long-press countdown described at mLongPressRunnable.
				v.postDelayed(mLongPressRunnable, 600); 

				viewPress = v;
				pressViewId = v.getId();

				// 点击计时
				Calendar myCalendar = Calendar.getInstance();
				// A second press within 300 ms of the first records the gap; only a gap between 50
				// and 300 ms toggles full screen, and setting isReleased stops the long press.
				// Presses at 1000 and 1200 ms give 200 and change the layout; at 1000 and 1030 the
				// gap is 30, both times are cleared and the next press starts over.
				if (firClick != 0
						&& myCalendar.getTimeInMillis() - firClick <= DOUBLE_CLICK_TIME) {
					// 计算两次click间最初两次单击的时间差
					if (secClick == 0) {
						secClick = myCalendar.getTimeInMillis();
						distanceTime = secClick - firClick;
					}

					if (distanceTime > 50
							&& distanceTime < DOUBLE_CLICK_TIME) {
						isReleased = true;
						oldState = mLayoutState;
						switch (v.getId()) {
						// Each view toggles between normal and its full-screen state; video views
						// enter full screen only while active, and the whiteboard not while it is
						// being edited.
						case ID_ENCODE:
							if(mLayoutState == LS_MYVIDFULL){
								mLayoutState = LS_NORMAL;
							}else{
								if(vidEncWnd.mPreviewRunning){
									mLayoutState = LS_MYVIDFULL;
								}
							}
							break;
						case ID_DECODE:
							if(mLayoutState == LS_DECVIDFULL){
								mLayoutState = LS_NORMAL;
							}else{
								if((mFlagGingerbread && vidRender1 != null && vidRender1.isOpen())
										|| (vidDecWnd1 != null && vidDecWnd1.isOpen())){
									mLayoutState = LS_DECVIDFULL;
								}
							}
							break;
						case ID_DECODE2:
							if(mLayoutState == LS_DECVIDFULL2){
								mLayoutState = LS_NORMAL;
							}else{
								if((mFlagGingerbread && vidRender2 != null && vidRender2.isOpen())
										|| (vidDecWnd2 != null && vidDecWnd2.isOpen())){
									mLayoutState = LS_DECVIDFULL2;
								}
							}
							break;
						case ID_SCREEN:
							if(mLayoutState == LS_EWBFULL){
								mLayoutState = LS_NORMAL;
							}else{
								mLayoutState = LS_EWBFULL;
							}
							break;
						case ID_EWB:
							if(!surfaceEwb.getIsEdit()){
								if(mLayoutState == LS_EWBFULL){
									mLayoutState = LS_NORMAL;
								}else{
									mLayoutState = LS_EWBFULL;
								}
							}
							break;
						default:
							break;
						}
						// A changed state is applied through the handler as CMD_LAYOUT.
						if(oldState != mLayoutState){
							bundle.putString("CMD", "CMD_LAYOUT");
							bundle.putInt("ID", v.getId());
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
		
						firClick = 0;
						secClick = 0;
					} else {
						// 如果两次时间差太大，重新赋初值
						firClick = 0;
						secClick = 0;
					}
				} else {
					firClick = myCalendar.getTimeInMillis();
					distanceTime = 0;
				}
				break;

			case MotionEvent.ACTION_UP:
				Log.d("onTouch", "Action_up");

				isReleased = true;
				isMoved = false;
				if (bFloating) {
					dropView();
					bFloating = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				Log.d("onTouch", "Action_move");

				// x and y are view-local, so the slop is measured inside the touched view, while
				// the dragged view is placed by raw coordinates.
				if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
						|| Math.abs(mLastMotionY - y) > TOUCH_SLOP) {

					if (bFloating) {
						params_floating.leftMargin = mRawX- mParamSet.width_video / 2;
						params_floating.topMargin = mRawY- mParamSet.height_video / 2;
						updateViewPosition(viewPress, params_floating);
					} else {
					    startDragView();
					}
					isMoved = true;
				}
				break;

			default:
				break;
			}

		}	
		return true;
	}
	/**
	 * Sets mbExpand to match and animates the chat panel in or out.
	 */
	private void expandChatView(Boolean bExpand) {
		if(bExpand){
			mbExpand = true;
			mBtnChatText.setBackgroundResource(R.drawable.button_toolbar_chattext);
			lay_chatText.setVisibility(View.VISIBLE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in));
		}else{
			mbExpand = false;
			lay_chatText.setVisibility(View.GONE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out));
		}
	}
	
	/**
	 * Wraps non-empty text in the HTML that the preview parser expects, appends it to the local
	 * transcript, sends it with nativeChatText as platform-charset bytes and refreshes the chat
	 * view. Empty input, or any text while UserStatus.bBanText is set, is discarded.
	 */
	private void sendText() {
		
		String text = mChatInput.getText().toString();
		if (!text.equals("") && UserStatus.bBanText == false) {
			String textHtml = "<span style=\"font-size:10pt;line-height:18pt\"><Font face=宋体 color=228800><a href=\"iapp:userid=" + UserStatus.mMyUserID + "\">" + mUserName 
					+ ":</a>&nbsp;" + text + "<br>"
					+ "  </Font></span>"; 
			mStrRcvText += textHtml;
			nativeChatText(textHtml.getBytes(), textHtml.getBytes().length);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("CMD", "NotifyWebChat");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			mChatInput.setText("");
		} else
			mChatInput.setText("");
	}
	/**
	 * Refuses an empty note, then asks for a path prefilled with the last one; on confirm it
	 * writes the note, stores the path under NotePath in the ACTIVEMEETING_PREF preferences and
	 * shows a toast. Returns true once the dialog is shown, before anything is saved.
	 */
	private Boolean saveNote() {
		final String text = mEditNote.getText().toString();
		if(text.equals("")){
			Toast.makeText(ActiveMeeting7Activity.this, mNotefilePath+getString(R.string.note_empty), Toast.LENGTH_SHORT).show();
			return false;
		}
	    editFile = new EditText(this);
		if (!mNotefilePath.equals(""))
			editFile.setText(mNotefilePath);
		AlertDialog.Builder builder = new AlertDialog.Builder(ActiveMeeting7Activity.this);
		builder.setMessage(getString(R.string.dlg_note_title));
		builder.setView(editFile);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mNotefilePath = editFile.getText().toString();
				File file = new File(mNotefilePath);
				try {
					// Opening the stream creates the file, so the exists test passes once the
					// stream opens; any failure is printed and swallowed.
					FileOutputStream fos = new FileOutputStream(file);
					if (file.exists()) {
						fos.write(text.getBytes());
						fos.flush();
						fos.close();
						Toast.makeText(ActiveMeeting7Activity.this,
								getString(R.string.note_save_success), Toast.LENGTH_SHORT).show();
						SharedPreferences settings = getSharedPreferences("ACTIVEMEETING_PREF", MODE_PRIVATE);
						settings.edit().putString("NotePath", mNotefilePath).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		return true;
	}
	/**
	 * Reads the whole file at mNotefilePath into the editor, sizing the buffer with available(); a
	 * missing file shows a toast and returns false.
	 */
	private Boolean loadNote() {
		if (mNotefilePath.equals(""))
			return false;
		File file = new File(mNotefilePath);
		FileInputStream fis;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				String text = new String(buffer);
				mEditNote.setText(text);
				fis.close();
				return true;
			} else
				Toast.makeText(ActiveMeeting7Activity.this,
						getString(R.string.note_not_fond), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.d(TAG, "loadNote error!");
			e.printStackTrace();
		}
		return false;
	}
	private void showNotepad(Boolean show) {
		if(show){
			lay_Notepad.setVisibility(View.VISIBLE);
			lay_Notepad.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in));
		}else{
			lay_Notepad.setVisibility(View.GONE);
			lay_Notepad.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out));
		}
	}

	/**
	 * Version name, or null when the package info cannot be read.
	 */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String versionName = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "获取版本异常");
		}
		return versionName;
	}

	/**
	 * Falls back to Integer.MAX_VALUE, which makes isNeedUpdate report no update since no server
	 * version can exceed it.
	 */
	public int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		int versionCode = Integer.MAX_VALUE;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "获取版本异常");
		}
		return versionCode;
	}

	/**
	 * On API level 9 and above the date is formatted as yyyy.MM.dd from the package info; older
	 * systems get a fixed string resource.
	 */
	public String getLastUpdateTime() {
		PackageManager packageManager = getPackageManager();
		String lastUpdateTime = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				lastUpdateTime = DateFormat.format("yyyy.MM.dd",
						packInfo.lastUpdateTime).toString();
			} else {
				lastUpdateTime = this.getResources().getString(R.string.about_version_generatedtime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastUpdateTime;
	}

	public String getFirstInstallTime() {
		PackageManager packageManager = getPackageManager();
		String firstInstallTime = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				firstInstallTime = DateFormat.format("yyyy.MM.dd",packInfo.firstInstallTime).toString();
			} else {
				firstInstallTime = this.getResources().getString(
						R.string.about_version_generatedtime);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return firstInstallTime;
	}

	// 检查是否有新版本
	private class CheckRunnable implements Runnable {
		/**
		 * Posts 2 to show the update dialog or 3 to report that the app is current.
		 */
		public void run() {
			boolean flag = isNeedUpdate(getVersionCode());
			if (flag) {
				updateHandler.sendEmptyMessage(2);
			} else {
				updateHandler.sendEmptyMessage(3);
			}
		}
	}

	UpdataInfo info = null;
	String versionname = null;
	long lastInstallTime = 0;

	/**
	 * Reads info filled in by isNeedUpdate, so it must run after a check. Confirming downloads the
	 * package to new.apk on external storage in a background thread while pd shows progress;
	 * without mounted storage a toast is shown instead.
	 */
	private void showUpdataDialog() {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setIcon(R.drawable.icon);
		buider.setTitle("升级提醒");
        buider.setMessage(info.getDescription());
		buider.setCancelable(false);
		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk文件" + info.getApkUrl());
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					DownLoadFileThreadTask task = new DownLoadFileThreadTask(
							info.getApkUrl(), Environment.getExternalStorageDirectory() + "/new.apk");
					pd.show();
					new Thread(task).start();
				} else {
					Toast.makeText(getApplicationContext(), "sd卡不可用", Toast.LENGTH_LONG).show();
				}

			}
		});

		buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "用户取消进入程序主界面");

			}
		});
		AlertDialog alert = buider.create();
		alert.show();
	}
	
	/**
	 * Fetches update info from the URL in the server_update resource into info and compares
	 * version codes; any failure shows a toast and returns false.
	 */
	private boolean isNeedUpdate(int versioncode) {
		boolean flag = false;
		UpdataInfoService service = new UpdataInfoService(this);
		try {
            String path = "";
			path = this.getResources().getString(R.string.server_update);
			info = service.getUpdataInfo(path);
			int version = info.getVersionCode();
			if (versioncode >= version) {
				Toast.makeText(getApplicationContext(), "当前为最新版本,无需升级",
						Toast.LENGTH_SHORT).show();
				Log.i(TAG, "版本相同,无需升级");
				flag = false;
			} else {
				Log.i(TAG, "版本不同,需要升级");
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast
					.makeText(getApplicationContext(), "获取更新信息异常",
							Toast.LENGTH_SHORT).show();
			Log.i(TAG, "获取更新信息异常, 进入主界面");
		}
		return flag;
	}

	/**
	 * Downloads path to filepath with progress in pd, then closes pd and installs the file; on
	 * failure it only closes pd.
	 */
	private class DownLoadFileThreadTask implements Runnable {
		private String path = null;
		private String filepath = null;
		public DownLoadFileThreadTask(String path, String filepath) {
			this.path = path;
			this.filepath = filepath;
		}

		public void run() {
			try {
				File file = DownLoadFileTask
						.getFile(path, filepath, pd);
				Log.i(TAG, "下载成功");
				pd.dismiss();
				install(file);
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();

			}
		}
	}

	private ProgressDialog pd;

	/**
	 * Finishes this activity, then opens the downloaded file as an Android package so the system
	 * can install it.
	 */
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		finish();
		startActivity(intent);
	}
	
	// 后台运行通知
	private NotificationManager mNotificationManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private Notification mNotification;

	/**
	 * While the activity is in the background an ongoing notification leads back to it; onResume
	 * removes it and reloads the configuration, so settings changes apply to later checks such as
	 * cache removal in exit.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		showNotification();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		dismissNotification();

		configEntity = ConfigService.LoadConfig(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory");
		
		exit();
		super.onDestroy();
	}

	/**
	 * Notification id 0, flagged no-clear and ongoing; tapping it starts this activity through
	 * mPendingIntent. It must exist before the first onPause, which running from init in onCreate
	 * ensures.
	 */
	private void initNotification() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mIntent = new Intent(this, ActiveMeeting7Activity.class);// 在状态栏点击，进入运行程序
		mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		mNotification.icon = R.drawable.icon;
	}

	/**
	 * Title is the user name once known, else the app name; the text depends on isLogined.
	 */
	private void showNotification() {
		mNotification.when = System.currentTimeMillis();
		mNotification.contentIntent = mPendingIntent;
		mNotification.setLatestEventInfo(this, mUserName == null ? getString(R.string.app_name) : mUserName, isLogined ? getString(R.string.notification_content) : getString(R.string.notification_nologin), mPendingIntent);
		mNotificationManager.notify(0, mNotification);
	}

	private void dismissNotification() {
		mNotificationManager.cancel(0);
	}

	/**
	 * Builds a custom content view from the notification layout with the given image, title and
	 * text.
	 */
	private void initializeNotificationView(String title, String content, int notificationImage) {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.notification_image, notificationImage);
		contentView.setTextViewText(R.id.notification_text_tiele, title);
		contentView.setTextViewText(R.id.notification_text_content, content);
		mNotification.contentView = contentView;
	}
	
	/**
	 * Listens for headset plug broadcasts; exit unregisters it.
	 */
	private void registerHeadsetPlugReceiver(){
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(headsetPlugReceiver, intentFilter);
	}
}
