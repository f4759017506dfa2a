/*
 * Login screen for a meeting client. It fills its fields from a ConfigEntity that ConfigService
 * loads, lets the user choose server mode, anonymous mode, protocol and application type, and
 * builds an '&'-separated key=value connection string. That string goes to
 * ActiveMeeting7Activity's native connect call, and a full-screen waiting dialog is shown. Results
 * come back as messages to the static MyHandler, which dismisses the dialog. It then shows a room
 * list, joins a room, reports an error code, or finishes with a success result. Intent data can
 * prefill the fields and start a login at once. An ongoing notification is shown while the screen
 * is paused.
 */
package com.evrino.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.android.domain.ConfigEntity;
import com.evrino.android.domain.ConfigService;

/**
 * Covers the deprecated Notification fields and setLatestEventInfo call used in showNotification.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements View.OnClickListener {
	private String TAG = "LoginActivity";
	public static final String PREF = "ACTIVEMEETING_PREF";
	public static final String PREF_SERVERIP = "ServerIP";
	public static final String PREF_USERNAME = "UserName";
	public static final String PREF_PASSWORD = "Password";
	public static final String PREF_SERVERPORT = "ServerPort";
	public static final String PREF_ROOMID = "RoomID";
	public static final String PREF_CHECKSAVEPASSWORD = "CheckSavePassword";
	public static final String PREF_PROTOCOL = "Protocol";
	public static final String PREF_CLASSPWD = "PasswordMeeting";
	public static final String PREF_NOTEPATH = "NotePath";
	public static final String PREF_CHECKENTERPRISE = "CheckEnterprise";
	public static final String PREF_ENTERPRISE = "Enterprise";
	public static final String PREF_CHECKANONYMOUS = "CheckAnonymous";
	public static final String PREF_APPLETYPE = "applyType";
	/**
	 * Notification state: initNotification creates it, showNotification posts it and
	 * dismissNotification cancels it.
	 */
	private Intent mIntent;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private PendingIntent mPendingIntent;
	/**
	 * The single settings object for this screen. It is loaded in onCreate, changed by the radio
	 * and checkbox listeners, and written back by savePrefs.
	 */
	private ConfigEntity configEntity;

	/**
	 * mLayLoginInput and mLayMeetingList alternate: showMeetingList hides the input form, and the
	 * return button shows it again.
	 */
	private LinearLayout mLayLoginInput = null;
	private LinearLayout mLayMeetingList = null;
	private LinearLayout mLayLoginTop = null;
	private LinearLayout mLayAdvance = null;
	private ListView mMeetingList = null;
	private Button loginButton = null;
	private Button advanceButton = null;
	private Button cancelButton = null;
	private CheckBox checkbox_SavePwd = null;
	private EditText txtServerIP = null;
	private EditText txtServerPort = null;
	private EditText txtUserName = null;
	private TextView tvUserName = null;
	private EditText txtPasswordUser = null;
	private EditText txtPasswordMeeting = null;
	private EditText txtRoomID = null;
	private RadioGroup radiogroupProtocol = null;
	private RadioGroup radiogroupApplyTpye = null;
	private RadioButton radioMeeting;
	private RadioButton radioEduction;
	private RadioButton radioE_UC;
	private Button returnButton = null;
	/**
	 * Set only from a "roomname" parameter in the intent data. loginMeeting sends it only outside
	 * evriNo mode and only when the room id field is exactly "0".
	 */
	private String mRoomName = null;

	/**
	 * Sections that stateChangedListener shows or hides when the evriNo and anonymous checkboxes
	 * change.
	 */
	private LinearLayout mLayServer = null;
	private LinearLayout mLayEnterprise = null;
	private LinearLayout mLayRoomID = null;
	private LinearLayout mLayPwdUser = null;
	private LinearLayout mLayPwdMeeting = null;
	
	private CheckBox checkBox_evriNo = null;
	private CheckBox checkBox_anonymous = null;
	private CheckBox checkBox_deleteCache = null;
	private EditText txtEnterpriseName = null;
	
	public String mUserName;
	/**
	 * Built from the last two octets of the Wi-Fi MAC address in onCreate and sent as "&hid=". It
	 * is 0 when no address is available.
	 */
	private int mHID = 0;

	/**
	 * Static so the handler can be reached without a reference to this activity. Each onCreate
	 * replaces it with a handler bound to the creating thread's looper.
	 */
	public static MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Loaded first because findViews reads isEvriNo, and setListeners and restorePrefs read
		// and write this object.
		configEntity = ConfigService.LoadConfig(this);
		mHID = LocalMacAddressToInt(getLocalMacAddress());
		// The dialog must exist before getParameterByIntent, because that method may call
		// loginMeeting, which shows it.
		initWaitingDialog();
		findViews();
		setListeners();
		// Runs after setListeners, so a checkbox restored from unchecked to checked fires
		// stateChangedListener, which lays out the matching sections.
		restorePrefs();
		myHandler = new MyHandler();
		// Creating myHandler first means a login started from intent data already has a handler
		// ready for its reply.
		getParameterByIntent();
		initNotification();
	}
	
	/**
	 * Returns null when WifiManager reports no connection info.
	 */
	public String getLocalMacAddress() {  
	    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
	    WifiInfo info = wifi.getConnectionInfo();  
	    return info == null ? null : info.getMacAddress(); 
	}
	
	/**
	 * Joins the fifth and sixth colon-separated parts and parses them as hex. For example,
	 * "aa:bb:cc:dd:0e:1f" gives "0e1f", which is 3615. A null address or any split that is not
	 * exactly six parts gives 0.
	 */
	public int LocalMacAddressToInt(String sMac)
	{
        int iRet = 0;
        if (sMac == null)
        {
            Log.d(TAG, "getMacAddress : null ");
        }
        else
        {
            String[] arrMac = sMac.split(":");
            if (arrMac.length == 6)
            {
            	iRet = Integer.parseInt(arrMac[4] + arrMac[5], 16);
            }
        }
        return iRet;
	}

	/**
	 * Binds every view field. None of the later methods can run before this.
	 */
	private void findViews() {
		loginButton = (Button) findViewById(R.id.btnLogin);
		advanceButton = (Button) findViewById(R.id.btnAdvance);
		checkbox_SavePwd = (CheckBox) findViewById(R.id.checkbox_savePwd);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		txtServerIP = (EditText) findViewById(R.id.editServerIP);
		txtUserName = (EditText) findViewById(R.id.editLoginUserName);
		tvUserName = (TextView) findViewById(R.id.textUserName);
		txtPasswordUser = (EditText) findViewById(R.id.editLoginPassword);
		txtPasswordMeeting = (EditText) findViewById(R.id.editLoginPasswordMeeting);
		txtServerPort = (EditText) findViewById(R.id.editServerPort);
		txtRoomID = (EditText) findViewById(R.id.editRoomID);
		radiogroupProtocol = (RadioGroup) findViewById(R.id.radioGroupProtocol);
		mLayAdvance = (LinearLayout) findViewById(R.id.layout_advance);
		mLayLoginTop = (LinearLayout) findViewById(R.id.right_top);
		radiogroupApplyTpye = (RadioGroup) findViewById(R.id.radioGroupAppleType);
		radioMeeting = (RadioButton) findViewById(R.id.type_meeting);
		radioEduction = (RadioButton) findViewById(R.id.type_education);
		radioE_UC = (RadioButton) findViewById(R.id.type_uc);
		// Checked only once, at creation. Toggling the evriNo checkbox later does not bring this
		// radio button back.
		if (configEntity.isEvriNo) {
			radioE_UC.setVisibility(View.GONE);
		} 

		mLayLoginInput = (LinearLayout) findViewById(R.id.login_input);
		mLayMeetingList = (LinearLayout) findViewById(R.id.login_meeting);
		mMeetingList = (ListView) findViewById(R.id.listMeeting);
		returnButton = (Button) findViewById(R.id.btn_return);

		mLayServer = (LinearLayout)findViewById(R.id.lay_server);
		mLayEnterprise = (LinearLayout)findViewById(R.id.lay_enterprise);
		mLayRoomID = (LinearLayout)findViewById(R.id.lay_RoomID);
		mLayPwdUser = (LinearLayout)findViewById(R.id.lay_password_user);
		mLayPwdMeeting = (LinearLayout)findViewById(R.id.lay_password_meeting);
		txtEnterpriseName = (EditText)findViewById(R.id.editEnterprise);
		checkBox_evriNo = (CheckBox)findViewById(R.id.checkbox_evriNo);
		checkBox_anonymous = (CheckBox)findViewById(R.id.checkbox_anonymous);
		checkBox_deleteCache = (CheckBox)findViewById(R.id.checkbox_deletecache);


	}

	/**
	 * Wires the click, editor and checkbox handlers and both radio groups. The protocol radio is
	 * checked before its listener is attached, so that first check does not write back into
	 * configEntity.
	 */
	private void setListeners() {
		txtPasswordUser.setOnEditorActionListener(editorActionListener);
		txtPasswordMeeting.setOnEditorActionListener(editorActionListener);
		loginButton.setOnClickListener(this);
		advanceButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		checkBox_evriNo.setOnCheckedChangeListener(stateChangedListener);
		checkBox_anonymous.setOnCheckedChangeListener(stateChangedListener);
		checkBox_deleteCache.setOnCheckedChangeListener(stateChangedListener);

		// Protocol 0 selects TCP, and any other value selects UDP.
		if (configEntity.protocol == 0) {
			radiogroupProtocol.check(R.id.radioTCP);
		} else {
			radiogroupProtocol.check(R.id.radioUDP);
		}
		
		radiogroupProtocol
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int radioId) {
						// Any selection other than UDP is stored as 0.
						if (radioId == R.id.radioUDP) {
							configEntity.protocol = 1;
						} else {
							configEntity.protocol = 0;
						}
					}
				});
		
		// This listener is attached before restorePrefs checks a button, so the restore writes a
		// normalised value back. A stored applyType of 5, for example, checks the UC button and
		// becomes 2.
		radiogroupApplyTpye
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int radioId) {
				if (radioId == radioMeeting.getId()) {
					configEntity.applyType = 0;
				} else if(radioId == radioEduction.getId()){
					configEntity.applyType = 1;
				}else{
					configEntity.applyType = 2;
				}
			}
		});
	}

	/**
	 * Has the View-parameter signature used by layout android:onClick handlers. It hides the soft
	 * keyboard only while the room list is not shown. If no view has focus, getCurrentFocus
	 * returns null, and the exception that follows is caught here.
	 */
	public void onLayoutClick(View view) {
		if (!showMeeting) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes back from the room list to the input form without changing showMeeting.
		case R.id.btn_return:
			mLayLoginInput.setVisibility(View.VISIBLE);
			mLayMeetingList.setVisibility(View.GONE);
			break;
		case R.id.btnAdvance:
			// Toggles the advanced panel. While it is open, the top area and the login button are
			// hidden and the advance button reads as a return button.
			if (mLayAdvance.getVisibility() == View.GONE) {
				mLayLoginTop.setVisibility(View.GONE);
				mLayAdvance.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				advanceButton.setText(getString(R.string.return_text));
			} else {
				mLayLoginTop.setVisibility(View.VISIBLE);
				mLayAdvance.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
				advanceButton
						.setText(getString(R.string.login_set_advance));
			}
			break;
		case R.id.btnLogin:
			loginMeeting();
			break;
		case R.id.btnCancel:
			finish();
			break;
		}

	}
	
	/*
	 * 拼接连接参数并连接服务器，isAnonymous 时参数有所不同
	 */
	String roomid_input = "";
	void loginMeeting()
	{
		String strLine = "&srvip=";
		// In evriNo mode the host is the fixed name below, and the server IP field is ignored.
		if(configEntity.isEvriNo)
		{  
			if(configEntity.isAnonymous)//企业外
			{
				// An anonymous login needs a room id. When it is empty, a toast is shown and the
				// method returns before anything is saved or sent.
				if (txtRoomID.getText().toString() == null
						|| "".equals(txtRoomID.getText().toString())) {
					Toast.makeText(this, getString(R.string.tip_inputRoomID),
							Toast.LENGTH_SHORT).show();
					return;
				}
				strLine += "conf-server.example";
				strLine += "&username=";
				strLine += txtUserName.getText().toString();
				strLine += "&classpwd=";
				strLine += txtPasswordMeeting.getText().toString();
				// Anonymous logins send the meeting password both as classpwd and as password,
				// with usertype=0 and anonymoususer=1.
				strLine += "&usertype=0";
				strLine += "&anonymoususer=1";
				
				strLine += "&roomid=";
				strLine += txtRoomID.getText().toString();
				strLine += "&password="; 
				strLine += txtPasswordMeeting.getText().toString();
			}else{
				strLine += "conf-server.example";
				strLine += "&username=";
				// The user name is sent as "enterprise|user", for example "sales|bob".
				strLine += txtEnterpriseName.getText().toString() + "|"
						+ txtUserName.getText().toString();
				strLine += "&roomid=";
				strLine += txtRoomID.getText().toString();
				strLine += "&password=";
				strLine += txtPasswordUser.getText().toString();
			}
			// In evriNo mode, applyType 2 adds no appver key at all.
			if (configEntity.applyType == 0) {
				strLine += "&appver=2";
			}else if(configEntity.applyType == 1){
				strLine += "&appver=1";
			}
			// evriNo logins are always sent as UTF-8, and the static flag tells
			// ActiveMeeting7Activity which encoding is in use.
			ActiveMeeting7Activity.mbServerUtf8 = true;
			strLine += "&serverutf8=1";
		}else{
			if(configEntity.isAnonymous)
			{
				strLine += txtServerIP.getText().toString();
				strLine += "&username=";
				strLine += txtUserName.getText().toString();
				strLine += "&classpwd=";
				strLine += txtPasswordMeeting.getText().toString();
				strLine += "&usertype=0";
				strLine += "&anonymoususer=1";
				
				strLine += "&roomid=";
				strLine += txtRoomID.getText().toString();
				strLine += "&password="; 
				strLine += txtPasswordMeeting.getText().toString();
			}else{
				strLine += txtServerIP.getText().toString();
				strLine += "&username=";
				strLine += txtUserName.getText().toString();
				strLine += "&roomid=";
				strLine += txtRoomID.getText().toString();
				strLine += "&password=";
				strLine += txtPasswordUser.getText().toString();
			}
			// In server mode, every applyType except 1 sends appver=2.
			if (configEntity.applyType == 0) {
				strLine += "&appver=2";
			} else if (configEntity.applyType == 1) {
				strLine += "&appver=1";
			} else {
				strLine += "&appver=2";
			}
			// UTF-8 is used when the typed server equals the fixed evriNo host or when applyType
			// is 2. In all other cases the flag is cleared and the string is encoded as GBK below.
			if(txtServerIP.getText().toString().equals("conf-server.example") || configEntity.applyType == 2)
			{
				ActiveMeeting7Activity.mbServerUtf8 = true;
				strLine += "&serverutf8=1";
			}else{
				ActiveMeeting7Activity.mbServerUtf8 = false;
			}
			// The comparison is with the literal text "0", so "00" or " 0" does not add a room
			// name.
			if ("0".equals(txtRoomID.getText().toString()) && mRoomName != null) {  
				strLine +=  "&roomname=" + mRoomName;
			}
			
		}
		// Tail shared by every mode. Both protocol keys carry the same configEntity.protocol
		// value.
		strLine += "&srvtcpport=";
		strLine += txtServerPort.getText().toString();
		strLine += "&rcvprotocol=";
		strLine += configEntity.protocol;
		strLine += "&sendprotocol=";
		strLine += configEntity.protocol;
		strLine += "&hid=" + mHID;
		
		// Saved before connecting, so the inputs persist whatever the server replies.
		savePrefs();
		
		// Passes the shared local file path and this app's files directory to native code as byte
		// arrays before the connect call.
		ActiveMeeting7Activity.nativeSetFileDir(ActiveMeeting7Activity.mLocalFilePath.getBytes(), getApplicationContext().getFilesDir().getAbsolutePath().getBytes());
		
		if(!ActiveMeeting7Activity.mbServerUtf8)
		{ 
	  		try {
	  			// Encoding with GBK can throw a checked exception, so this call sits in a try
	  			// block. The UTF-8 branch needs none.
	  			ActiveMeeting7Activity.nativeConnectServer(strLine.getBytes("GBK"), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else
		{
			// getBytes() with no argument uses the platform default charset.
			ActiveMeeting7Activity.nativeConnectServer(strLine.getBytes(), 2);
		}
		// The dialog stays up until MyHandler receives any message.
		mDlg_waiting.show();
	}

	// 显示会议列表
	public void showMeetingList() {
		ClassListAdapter listAdapter = new ClassListAdapter(LoginActivity.this,
				ActiveMeeting7Activity.mClassList);
		AdapterView.OnItemClickListener item = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				final ClassList.ClassInfo rConfInfo = ActiveMeeting7Activity.mClassList.roomList
						.get(position);
				String rPassword = rConfInfo.roomPass;

				// Only null skips the prompt. An empty-string roomPass still opens the password
				// dialog.
				if (rPassword == null) {
					// On this path the return value of nativeLoginRoom is not checked. The screen
					// finishes with the room name whatever it is.
					ActiveMeeting7Activity.nativeLoginRoom(rConfInfo.roomid, null, 0);
					showMeeting = false;
					Intent i = new Intent();
					i.putExtra("roomName", rConfInfo.roomName);
					setResult(RESULT_OK, i);
					finish();
				} else {
					final EditText editPwd = new EditText(LoginActivity.this);
					new AlertDialog.Builder(LoginActivity.this)
							.setTitle(getString(R.string.meeting_password_title))
							.setView(editPwd)
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
                                            try {
                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(editPwd.getWindowToken(),
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
											String password = editPwd.getText().toString();

											// An empty entry only shows a toast. The dialog still
											// closes because it is an AlertDialog button, so the
											// user must tap the room again.
											if ("".equals(password)) {
												Toast.makeText(
														getApplicationContext(),
														"密码不能为空！",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												int rResult = ActiveMeeting7Activity.nativeLoginRoom(
														rConfInfo.roomid,
														password.getBytes(),
														password.length());
												// 0 means the room was joined. Any other value shows
												// a wrong-password toast and leaves the list in
												// place.
												if (rResult == 0) {
													showMeeting = false;
													Intent i = new Intent();
													i.putExtra("roomName",
															rConfInfo.roomName);
													setResult(RESULT_OK, i);
													finish();
												} else {
													Toast.makeText(
															getApplicationContext(),
															"房间密码错误！",
															Toast.LENGTH_SHORT)
															.show();
												}
											}

										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
                                            try {
                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(editPwd.getWindowToken(),
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
										}
									}).show();
				}
			}
		};

		mMeetingList.setAdapter(listAdapter);
		mMeetingList.setOnItemClickListener(item);
		mLayLoginInput.setVisibility(View.GONE);
		mLayMeetingList.setVisibility(View.VISIBLE);
		// While this flag is true, onLayoutClick leaves the keyboard alone.
		showMeeting = true;
	}

	// 用户登录验证回调显示房间列表
	public void rcvNotifyShowMeetingList() {
		Intent i;
		if (ActiveMeeting7Activity.mClassList.roomList.size() > 1) {
			showMeetingList();
		} else if (ActiveMeeting7Activity.mClassList.roomList.size() == 1
				&& ActiveMeeting7Activity.mClassList.roomList.get(0).roomPass == null) {
			final ClassList.ClassInfo rConfInfo = ActiveMeeting7Activity.mClassList.roomList
					.get(0);
			ActiveMeeting7Activity.nativeLoginRoom(rConfInfo.roomid, null, 0);
			i = new Intent();
			i.putExtra("roomName", rConfInfo.roomName);
			setResult(Activity.RESULT_OK, i);
			finish();
		} else if (ActiveMeeting7Activity.mClassList.roomList.size() == 1) {
			// 唯一的会议室有密码：直接询问密码
			showMeetingList();
			// Simulates a tap on position 0. The click listener uses only the position, so the
			// null view is never read.
			mMeetingList.performItemClick(null, 0, 0);
		} else {
			Toast.makeText(this, "没有可登录的会议室", Toast.LENGTH_LONG).show();
			loginButton.setEnabled(true);
		}
	}
	
	/**
	 * Both password fields use this listener. The GO action, or IME_NULL from an Enter key, starts
	 * a login. It returns true for every action.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_NULL) {
				loginMeeting();
			}
			return true;
		}
	};
	
	/**
	 * Keeps configEntity flags and section visibility in step with the three checkboxes.
	 * loginMeeting and savePrefs read those flags later.
	 */
	private CompoundButton.OnCheckedChangeListener stateChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()) {
			case R.id.checkbox_deletecache:
				if (isChecked) {
					configEntity.isDeleteCache = true;
				}else{
					configEntity.isDeleteCache = false;
				}
				break;
			// evriNo mode shows the enterprise field in place of the server field.
			case R.id.checkbox_evriNo:
				if (isChecked) {
					configEntity.isEvriNo = true;
					mLayEnterprise.setVisibility(View.VISIBLE);
					mLayServer.setVisibility(View.GONE);
				}else{
					configEntity.isEvriNo = false;
					mLayEnterprise.setVisibility(View.GONE);
					mLayServer.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.checkbox_anonymous:
				// Anonymous mode replaces the user password with the meeting password and relabels
				// the user name. In evriNo mode it also replaces the enterprise field with the
				// room id field, filled from roomid_input or the default.
				if (checkBox_anonymous.isChecked()) {
					if (configEntity.isEvriNo) {
						mLayEnterprise.setVisibility(View.GONE);
						mLayRoomID.setVisibility(View.VISIBLE);
						txtRoomID.setText(roomid_input.equals("") ? "1275" : roomid_input);
					}
					tvUserName.setText(R.string.login_text_username2);
					mLayPwdUser.setVisibility(View.GONE);
					mLayPwdMeeting.setVisibility(View.VISIBLE);
					configEntity.isAnonymous = true;
				}else{
					if (configEntity.isEvriNo) {
						mLayEnterprise.setVisibility(View.VISIBLE);
						mLayRoomID.setVisibility(View.GONE);
						// The room id is kept before the field is cleared, so turning anonymous
						// back on restores it.
						roomid_input = txtRoomID.getText().toString();
						txtRoomID.setText("");
					}
					tvUserName.setText(R.string.login_text_username);
					mLayPwdMeeting.setVisibility(View.GONE);
					mLayPwdUser.setVisibility(View.VISIBLE);
					configEntity.isAnonymous = false;
				}
				break;		
			default:
				break;
			}
			
		}
	};

	/**
	 * With the no-argument constructor, messages are handled on the thread that created the
	 * handler, which is the UI thread in onCreate.
	 */
	public class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message nMsg) {
			super.handleMessage(nMsg);
			// Dismissed for every message before the switch, including message types the switch
			// does not handle.
			mDlg_waiting.dismiss();
			switch (nMsg.what) {
			case ActiveMeeting7Activity.NOTIFY_SHOWROOMLIST:
				rcvNotifyShowMeetingList();
				break;
			case ActiveMeeting7Activity.NOTIFY_LoginFailed: {
				Bundle tmpBundle = nMsg.getData();
				int nErrorCode = tmpBundle.getInt("ERRORCODE");
				String strError;
				// Code 0 shows no dialog. Codes 1, 2, 6, 8 and 16 each map to their own string,
				// and any other nonzero code maps to the internet error string.
				if (nErrorCode != 0) {
					switch (nErrorCode) {
					case 1:
						strError = getString(R.string.login_error_userwrong);
						break;
					case 2:
						strError = getString(R.string.login_error_userlogined);
						break;
					case 8:
						strError = getString(R.string.login_error_noslaver);
						break;
					case 16:
						strError = getString(R.string.login_error_nopower);
						break;
					case 6:
						strError = getString(R.string.login_error_countlimit);
						break;
					default:
						strError = getString(R.string.login_error_internet);
						break;
					}

					new AlertDialog.Builder(LoginActivity.this)
							.setTitle(getString(R.string.prompt))
							.setMessage(strError)
							.setPositiveButton(getString(R.string.ok), null)
							.show();
				}
				break;
			}
			case ActiveMeeting7Activity.NOTIFY_LoginSuccess:
				// Finishes with ActiveMeeting7Activity.RESULT_LoginSuccess and no result intent.
				setResult(ActiveMeeting7Activity.RESULT_LoginSuccess);
				finish();
				break;
			}
		}
	}

	/**
	 * True while the room list is shown. It is cleared when a room is joined.
	 */
	private boolean showMeeting = false;

	/**
	 * Copies configEntity into the widgets. Because the listeners are already attached, checking a
	 * radio button or checkbox here also updates configEntity and the visible sections.
	 */
	private void restorePrefs() {
		if (configEntity.protocol == 0) {
			radiogroupProtocol.check(R.id.radioTCP);
		} else {
			radiogroupProtocol.check(R.id.radioUDP);
		}

		if (configEntity.applyType == 0) {
			radiogroupApplyTpye.check(R.id.type_meeting);
		}else if(configEntity.applyType == 1){
			radiogroupApplyTpye.check(R.id.type_education);
		}else{
			radiogroupApplyTpye.check(R.id.type_uc);
		}

		// evriNo is restored before anonymous, so the anonymous handler sees the restored mode
		// when it chooses which sections to show.
		checkBox_evriNo.setChecked(configEntity.isEvriNo);
		checkbox_SavePwd.setChecked(configEntity.isSavePassword);
		checkBox_anonymous.setChecked(configEntity.isAnonymous);
		checkBox_deleteCache.setChecked(configEntity.isDeleteCache);
		txtServerIP.setText(configEntity.serverIp);
		txtUserName.setText(configEntity.userName);
		txtPasswordUser.setText(configEntity.passwordUser);
		txtPasswordMeeting.setText(configEntity.passwordRoom);
		txtEnterpriseName.setText(configEntity.enterpriseName);
		
		//evrino 匿名时特定定制界面
		if(configEntity.isEvriNo && checkBox_anonymous.isChecked())
		{
			txtRoomID.setText(configEntity.roomID.equals("") ? "1275" : configEntity.roomID);
			txtUserName.setText(configEntity.userName.equals("") ? "guest" : configEntity.userName);
			txtPasswordMeeting.setText(configEntity.passwordRoom.equals("") ? "evrino" : configEntity.passwordRoom);
		}
		
		// Shares the stored note path through a static field on ActiveMeeting7Activity.
		ActiveMeeting7Activity.mNotefilePath = configEntity.notePath;
		
	}

	/**
	 * Copies the form into configEntity and persists it. Passwords are blanked unless
	 * save-password is checked, and roomID is stored only in evriNo anonymous mode. Protocol,
	 * applyType, isEvriNo and isDeleteCache were already set by the listeners.
	 */
	private void savePrefs() {
		configEntity.serverIp = txtServerIP.getText().toString();
		configEntity.userName = txtUserName.getText().toString();
		if(checkbox_SavePwd.isChecked())
		{
			configEntity.passwordUser = txtPasswordUser.getText().toString();
			configEntity.passwordRoom = txtPasswordMeeting.getText().toString();
		}else{
			configEntity.passwordUser = "";
			configEntity.passwordRoom = "";
		}
		
		configEntity.notePath = ActiveMeeting7Activity.mNotefilePath;
		configEntity.enterpriseName = txtEnterpriseName.getText().toString();
		
		configEntity.isSavePassword = checkbox_SavePwd.isChecked();
		configEntity.isAnonymous = checkBox_anonymous.isChecked();
		if (configEntity.isEvriNo && checkBox_anonymous.isChecked()) {
			configEntity.roomID = txtRoomID.getText().toString();
		}
		
		ConfigService.SaveConfig(this, configEntity);
	}

	public void getParameterByIntent() {
		// Shadows the mIntent field. Only the activity's launch intent is read here.
		Intent mIntent = getIntent();
		try {
			if (mIntent != null) {
				String data = mIntent.getDataString();
				if(data != null){
					String lowerData = data.toLowerCase();
					// "activemeeting" is tested first, so data containing both words selects
					// server mode. Data containing neither word returns without changing any
					// field.
					if (lowerData.contains("activemeeting")) {
						checkBox_evriNo.setChecked(false);
						configEntity.isEvriNo = false;
					}else if (lowerData.contains("evrino")) {
						checkBox_evriNo.setChecked(true);
						configEntity.isEvriNo = true;
					}else{
						return;
					}
					
					String params = (String) data.subSequence(data.indexOf(':') + 1,data.length());
					String[] details = params.split("&");
					String savedServerIP = txtServerIP.getText().toString();
					boolean userPwdGiven = false;
					boolean roomPwdGiven = false;
				
					for (String s : details) {
						// Only the text between the first and second '=' is used as the value. A
						// key with nothing after '=' gives one element and is ignored.
						String param[] = s.split("=");
						if (param.length > 1) {
							if (param[0].compareToIgnoreCase("srvip") == 0) {
								txtServerIP.setText(param[1]);
							} else if (param[0].compareToIgnoreCase(
									"enterprisename") == 0) {
								txtEnterpriseName.setText(param[1]);
							} else if (param[0].compareToIgnoreCase("srvtcpport") == 0) {
								txtServerPort.setText(param[1]);
							} else if (param[0].compareToIgnoreCase("username") == 0) {
								txtUserName.setText(param[1]);
							} else if (param[0].compareToIgnoreCase("password") == 0) {
								txtPasswordUser.setText(param[1]);
								userPwdGiven = true;
							} else if (param[0].compareToIgnoreCase("roomid") == 0) {
								txtRoomID.setText(param[1]);
							} else if (param[0].compareToIgnoreCase("classpwd") == 0) {
								txtPasswordMeeting.setText(param[1]);
								roomPwdGiven = true;
							} else if (param[0].compareToIgnoreCase("sendprotocol") == 0) {
								// Both protocol keys write the same field, so the one that appears
								// later in the data wins.
								configEntity.protocol = Integer.parseInt(param[1]);
							} else if (param[0].compareToIgnoreCase("revprotocol") == 0) {
								configEntity.protocol = Integer.parseInt(param[1]);
							}
							else if (param[0].compareToIgnoreCase("anonymoususer") == 0) {
								// A value that is not a number makes parseInt throw. The outer
								// catch then abandons the remaining pairs and the automatic login.
								configEntity.isAnonymous = Integer.parseInt(param[1]) == 1 ? true : false;
							} else if ((param[0].compareToIgnoreCase("guid") == 0)
									|| (param[0]
											.compareToIgnoreCase("areaid") == 0)) {
								// guid 和 areaid 不处理
							} else if (param[0].compareToIgnoreCase("AppVer") == 0) {
								// Sets applyType directly without checking the matching radio
								// button.
								configEntity.applyType = Integer.parseInt(param[1]);
							} else if (param[0].compareToIgnoreCase("roomname") == 0) {
								mRoomName = param[1];
							}

						}
					}

					// 链接指定了其他服务器时，不使用本地保存的密码
					if (!configEntity.isEvriNo
							&& !txtServerIP.getText().toString().trim()
									.equalsIgnoreCase(savedServerIP.trim())) {
						if (!userPwdGiven) {
							txtPasswordUser.setText("");
						}
						if (!roomPwdGiven) {
							txtPasswordMeeting.setText("");
						}
					}

					// Intent data that passes the checks above always starts a login at once.
					loginMeeting();
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	

	/* 初始化等待对话框 */
	void initWaitingDialog() {
		mDlg_waiting = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mDlg_waiting.setContentView(R.layout.waiting);
	}

	private Dialog mDlg_waiting = null;

	
	@Override
	protected void onPause() {
		// Posted on every pause, so the ongoing notification leads back to this screen while it is
		// in the background.
		showNotification();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Resume and destroy both cancel id 0, the same id that showNotification uses.
		dismissNotification();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		dismissNotification();
		super.onDestroy();
	}


	/*
	 * 未登陆时(回到会议室)
	 */
	private void initNotification() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		mIntent = new Intent(this, LoginActivity.class);
		mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		mNotification.icon = R.drawable.icon;
	}
	private void showNotification() {
		// The timestamp and content are refreshed on each pause, before notify.
		mNotification.when = System.currentTimeMillis();
		mNotification.contentIntent = mPendingIntent;
		mNotification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.notification_nologin), mPendingIntent);
		mNotificationManager.notify(0, mNotification);
	}
	private void dismissNotification() {
		mNotificationManager.cancel(0);
	}
	/**
	 * Builds a custom layout with the given icon, title and message and assigns it as the
	 * notification's contentView, which replaces the standard content view.
	 */
	private void initializeNotificationView(String Title, String message,int resIcon) {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.notification_image, resIcon);
		contentView.setTextViewText(R.id.notification_text_tiele, Title);
		contentView.setTextViewText(R.id.notification_text_content, message);
		mNotification.contentView = contentView;
	}

}
