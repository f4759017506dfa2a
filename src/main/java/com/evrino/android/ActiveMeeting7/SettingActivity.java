/*
 * Shows a three-tab settings screen for video, audio and app information, and writes the user's
 * choices back to a ConfigEntity. onCreate loads the saved config, then init binds the widgets and
 * builds the TabHost, and setData fills every control from the config and registers the click
 * handlers. onClick turns spinner positions back into config values and saves them through
 * ConfigService. Applying audio changes saves only when a value differs, and then posts an
 * "AudioParamsChanged" command to ActiveMeeting7Activity.mHandler. The update button posts
 * "CheckUpdate" to the same handler.
 */
package com.evrino.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.android.domain.ConfigEntity;
import com.evrino.android.domain.ConfigService;

/**
 * 设置主页面，添加了视频，音频，版本信息3个分页
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Used only by the log call in getVersionName.
	 */
	private final static String TAG = "SettingActivity";
	//自定义视图
	private LayoutInflater inflater;
	/**
	 * Containers of the three tab pages; their ids are also passed to setContent as the tab
	 * contents.
	 */
	private View layout_setting_camera, layout_setting_audio,layout_setting_about;
	//Tab1-视频 自定义视图中的控件
	private Spinner spin_fps = null;
	private Spinner spin_size = null;
	private Spinner spin_quality = null;
	private Button btn_defult = null;
	private Button btn_ok = null;
	private Button btn_cancel = null;
	private Spinner spin_flow = null;
	//Tab2-音频 自定义视图中的控件
	private CheckBox checkbox_AEC = null;
	private EditText et_echotime = null;
	private Button btn_audio_apply = null;
	private Button btn_audio_cancel = null;
	//Tab3-关于 自定义视图中的控件
	private TextView tv_versionName;
	private TextView tv_lastupdatetime;
	private Button button_update;
	
	/**
	 * Filled in setData from array resources. Spinner positions index straight into these arrays.
	 * listVideoFps holds the numeric frame rates behind the fps labels, so it must list them in
	 * the same order as camara_setting_fps_array.
	 */
	private String[] listSize, listQuality, listFlow;
	private int[] listVideoFps;
	
	//配置数据实体
	private ConfigEntity configEntity;
	
	/**
	 * configEntity must be loaded before setData reads it, and inflater must be set before init
	 * inflates the tab indicators.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting);
		
		configEntity = ConfigService.LoadConfig(this);
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		init();
		setData();
	}

	/**
	 * Finds every widget and builds the tabs. The about-page widgets are looked up inside
	 * layout_setting_about rather than the whole window.
	 */
	private void init(){
		//获取控件
		//视频
		spin_fps = (Spinner) findViewById(R.id.spin_camara_fps);
		spin_size = (Spinner) findViewById(R.id.spin_camara_size);
		spin_quality = (Spinner) findViewById(R.id.spin_camara_quality);
		spin_flow = (Spinner) findViewById(R.id.spin_camara_flow);
		btn_defult = (Button) findViewById(R.id.button_defult);
		btn_ok = (Button) findViewById(R.id.button_ok);
		btn_cancel = (Button) findViewById(R.id.button_cancel);
		//音频
		checkbox_AEC = (CheckBox)findViewById(R.id.checkbox_AEC);
		et_echotime = (EditText) findViewById(R.id.et_echotime);
		btn_audio_apply = (Button) findViewById(R.id.btn_audio_apply);
		btn_audio_cancel = (Button) findViewById(R.id.btn_audio_cancel);
		//关于
		layout_setting_camera=findViewById(R.id.layout_setting_camera);
		layout_setting_audio=findViewById(R.id.layout_setting_audio);
		layout_setting_about=findViewById(R.id.layout_setting_about);
		tv_versionName=(TextView)layout_setting_about.findViewById(R.id.textview_verion);
		tv_lastupdatetime = (TextView) layout_setting_about.findViewById(R.id.textview_updatetime);
		button_update=(Button)layout_setting_about.findViewById(R.id.button_update);
		//动态加载一个tabHost
		Resources res = getResources();
        // Each indicator is its own inflation of the same layout, so each gets its own icon and
        // text even though all three share the tab1_icon and tab1_tv ids.
        View tab1=inflater.inflate(R.layout.tab_setting, null);
        View tab2=inflater.inflate(R.layout.tab_setting, null);
        View tab3=inflater.inflate(R.layout.tab_setting, null);
        ImageView tab1Icon=(ImageView)tab1.findViewById(R.id.tab1_icon);
        ImageView tab2Icon=(ImageView)tab2.findViewById(R.id.tab1_icon);
        ImageView tab3Icon=(ImageView)tab3.findViewById(R.id.tab1_icon);
        TextView tab1Tv=(TextView)tab1.findViewById(R.id.tab1_tv);
        TextView tab2Tv=(TextView)tab2.findViewById(R.id.tab1_tv);
        TextView tab3Tv=(TextView)tab3.findViewById(R.id.tab1_tv);
        tab1Icon.setImageResource(R.drawable.ic_tab_camera);
        tab2Icon.setImageResource(R.drawable.ic_tab_audio);
        tab3Icon.setImageResource(R.drawable.ic_tab_about);
        tab1Tv.setText(res.getString(R.string.setting_camara_title));
        tab2Tv.setText(res.getString(R.string.setting_audio_title));
        tab3Tv.setText(res.getString(R.string.setting_about_title));
        // setup() is required before addTab because the TabHost is found by id rather than hosted
        // by a TabActivity.
        TabHost tabhost=(TabHost)findViewById(R.id.tabhost);
        tabhost.setup();
        //注册Tab
        tabhost.addTab(tabhost.newTabSpec(res.getString(R.string.setting_camara_title))
        		.setIndicator(tab1)
        		.setContent(R.id.layout_setting_camera));
        // Each tab's tag is its localized title. onTabChanged compares against the same strings,
        // so tag and comparison must keep using the same resources.
        tabhost.addTab(tabhost.newTabSpec(res.getString(R.string.setting_audio_title))
        		.setIndicator(tab2)
        		.setContent(R.id.layout_setting_audio));
        tabhost.addTab(tabhost.newTabSpec(res.getString(R.string.setting_about_title))
        		.setIndicator(tab3)
        		.setContent(R.id.layout_setting_about));
        // Only the first indicator starts as checked, in line with the initial setCurrentTab(0)
        // below.
        tab1.setBackgroundResource(R.drawable.tab_checked);
        tab2.setBackgroundResource(R.drawable.tab_unchecked);
        tab3.setBackgroundResource(R.drawable.tab_unchecked);
        //切换分页时更新选中背景
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){  

            @Override  
            public void onTabChanged(String id) {
                // The id received is the tab tag. Each branch marks one indicator as checked and
                // the other two unchecked, and selects the index the tab was added at: camera 0,
                // audio 1, about 2.
                if(id.equals(SettingActivity.this.getResources().getString(R.string.setting_camara_title))){
                	tab1.setBackgroundResource(R.drawable.tab_checked);
                	tab2.setBackgroundResource(R.drawable.tab_unchecked);
                	tab3.setBackgroundResource(R.drawable.tab_unchecked);
                	tabhost.setCurrentTab(0);
                }else if(id.equals(SettingActivity.this.getResources().getString(R.string.setting_audio_title))){
                	tab1.setBackgroundResource(R.drawable.tab_unchecked);
                	tab2.setBackgroundResource(R.drawable.tab_checked);
                	tab3.setBackgroundResource(R.drawable.tab_unchecked);
                	tabhost.setCurrentTab(1);
                }else if(id.equals(SettingActivity.this.getResources().getString(R.string.setting_about_title))){
                	tab1.setBackgroundResource(R.drawable.tab_unchecked);
                	tab2.setBackgroundResource(R.drawable.tab_unchecked);
                	tab3.setBackgroundResource(R.drawable.tab_checked);
                	tabhost.setCurrentTab(2);
                }
            }  
        });
        
        // Opens on the video tab, matching the checked background given to tab1 above.
        tabhost.setCurrentTab(0);
	}
	
	/**
	 * Copies the stored config into the controls. Any spinner whose value is not found keeps its
	 * adapter's default position.
	 */
	private void setData(){
		//视频
		btn_defult.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		button_update.setOnClickListener(this);
		//音频
		checkbox_AEC.setChecked(configEntity.isAECEnable);
		et_echotime.setText(configEntity.echoTime+"");
		btn_audio_apply.setOnClickListener(this);
		btn_audio_cancel.setOnClickListener(this);
		//关于
		try{
	        // An exception thrown while filling the about page is only printed, so the rest of
	        // setData still runs.
	        tv_versionName.setText("V"+getVersionName());
	        tv_lastupdatetime.setText(getLastUpdateTime());
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
        
        listSize = getResources().getStringArray(R.array.camara_setting_size_array);    
        listQuality = getResources().getStringArray(R.array.camara_setting_quality_array);
        listFlow = getResources().getStringArray(R.array.camara_setting_flow_array);
        listVideoFps = getResources().getIntArray(R.array.setting_video_fps_array);
        
        ArrayAdapter<CharSequence> adapter_fps = ArrayAdapter.createFromResource(this,   
                R.array.camara_setting_fps_array, android.R.layout.simple_spinner_item);
        adapter_fps.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spin_fps.setAdapter(adapter_fps);
        // Finds the position whose value equals the saved frame rate. For example, if frameRate is
        // 15 and listVideoFps[2] is 15, the third fps label is selected.
        int size = listVideoFps.length;
        for(int index = 0;index<size;index++){
        	if(configEntity.frameRate == listVideoFps[index]){
        		spin_fps.setSelection(index);
        		break;
        	}
        }
        
        ArrayAdapter<CharSequence> adapter_size = ArrayAdapter.createFromResource(this,   
                R.array.camara_setting_size_array, android.R.layout.simple_spinner_item);
        adapter_size.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spin_size.setAdapter(adapter_size);
        // The saved preview size must equal a label exactly, character for character, to be
        // selected.
        for(int index = 0;index<listSize.length;index++){
        	if(configEntity.previewSize.equals(listSize[index])){
        		spin_size.setSelection(index);
        		break;
        	}
        }
        
        ArrayAdapter<CharSequence> adapter_quality = ArrayAdapter.createFromResource(this,   
                R.array.camara_setting_quality_array, android.R.layout.simple_spinner_item);
        adapter_quality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spin_quality.setAdapter(adapter_quality);
        // The saved quality is used directly as a position, matching how button_ok stores it.
        spin_quality.setSelection(configEntity.quality);
        
        ArrayAdapter<CharSequence> adapter_flow = ArrayAdapter.createFromResource(this,   
                R.array.camara_setting_flow_array, android.R.layout.simple_spinner_item);
        adapter_flow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spin_flow.setAdapter(adapter_flow);
        // A flow of 0 maps to position 0, so the search starts at 1. It rebuilds the label from
        // the number, so a flow of 512 matches "512 kbps". With no match the selection is left
        // unchanged.
        if(configEntity.flow != 0)
        {
        	size = listFlow.length;
        	for(int index = 1;index<size;index++){
	        	if(listFlow[index].equals(configEntity.flow+" kbps")){
	        		spin_flow.setSelection(index);
	        		break;
	        	}
	        }
        }
        else
        {
        	spin_flow.setSelection(0);
        }
		
	}
	
	
	/**
	 * Dispatches on the id of the clicked button. Every button registered in setData is handled
	 * here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//视频分页的按键
		case R.id.button_defult:
			// Resets all four spinners to position 2, which needs each array to have at least
			// three entries. Nothing is saved until OK is pressed.
			spin_size.setSelection(2);
			spin_fps.setSelection(2);
			spin_quality.setSelection(2);
			spin_flow.setSelection(2);
			break;
		case R.id.button_ok:
			int pos_fps, pos_size, pos_flow;
			//帧率
	        pos_fps = spin_fps.getSelectedItemPosition();	 
	        // The fps label position picks the numeric rate from listVideoFps, not from the label
	        // text.
	        configEntity.frameRate = listVideoFps[pos_fps];
	        //size
	        pos_size = spin_size.getSelectedItemPosition();
	        configEntity.previewSize = listSize[pos_size];
	        //质量
	        configEntity.quality = spin_quality.getSelectedItemPosition();
	        //带宽
	        pos_flow = spin_flow.getSelectedItemPosition();
	        // Position 0 is stored as flow 0, the same value setData maps back to position 0.
	        if(pos_flow == 0)
	        {
	        	configEntity.flow = 0;
	        }
	        else
	        {
	        	//取空格前的数值，如 "xxx kbps"
	        	String strFlow = listFlow[pos_flow];
	        	// Takes the number before the first space, so "512 kbps" is saved as 512. This
	        	// must stay the inverse of the match in setData, which rebuilds the label as flow
	        	// + " kbps".
	        	configEntity.flow = Integer.parseInt(strFlow.substring(0,strFlow.indexOf(' ')));
	        }            
	        
	        Log.d("ActiveMeeting7", "camera setting fps= "+configEntity.frameRate+"quality= "+configEntity.quality+" size= "+configEntity.previewSize);
	        //保存设置信息
	        ConfigService.SaveConfig(SettingActivity.this, configEntity);
	        // The screen closes only after saving. Cancel closes it without writing anything.
	        finish();
			break;
		case R.id.button_cancel:
			finish();
			break;
		//音频分页的按键
		case R.id.btn_audio_apply:
			// This test sees the untrimmed text, so whitespace-only input passes it. The trimmed
			// parse below then fails and shows the invalid-time toast.
			if("".equals(et_echotime.getText().toString()))
			{
				Toast.makeText(getApplicationContext(), "时间不可为空！",Toast.LENGTH_SHORT).show();
				break;
			}
			int echoTime;
			try {
				echoTime = Integer.parseInt(et_echotime.getText().toString().trim());
			} catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "时间无效！",Toast.LENGTH_SHORT).show();
				break;
			}
			// The config is saved and the meeting activity notified only when the checkbox or the
			// echo time actually changed. The screen stays open after applying.
			boolean isChanged = false;
			//音频设置
			if(configEntity.isAECEnable != checkbox_AEC.isChecked()){
				configEntity.isAECEnable = checkbox_AEC.isChecked();
				isChanged = true;
			}
			if(configEntity.echoTime != echoTime){
				configEntity.echoTime = echoTime;
				isChanged = true;
			}
			if(isChanged){
	        	//保存设置信息
	            ConfigService.SaveConfig(SettingActivity.this, configEntity);
	            //发送给 Activity 重新更改设置
	            Message msg = new Message();
	    		// The receiver tells commands apart by the "CMD" string in this bundle.
	    		Bundle bundle = new Bundle();
	    		bundle.putString("CMD", "AudioParamsChanged");
	    		msg.setData(bundle);
	    		ActiveMeeting7Activity.mHandler.sendMessage(msg); // 发送消息
			}
			break;
		case R.id.btn_audio_cancel:
			// Does nothing: the audio controls keep the user's edits and the screen stays open.
			break;
		case R.id.button_update:
			// Message.getData() creates an empty bundle when none is set, so putString works on a
			// fresh Message.
			Message msgUpdate = new Message();
			msgUpdate.getData().putString("CMD", "CheckUpdate");
			ActiveMeeting7Activity.mHandler.sendMessage(msgUpdate);
			break;
		}
		
	}
	
	/**
	 * Reads versionName from this app's own PackageInfo. Returns null when the lookup throws.
	 */
	public String getVersionName() {    
		PackageManager packageManager = getPackageManager(); 
		String versionName = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			//返回值example：1.0.4
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(SettingActivity.TAG, "获取版本异常");
		}

		return versionName;    
	} 
	
	/**
	 * Returns the install/update date of this app as yyyy.MM.dd, a fixed resource string on older
	 * platforms, or null if the lookup throws.
	 */
	public String getLastUpdateTime() {    
		PackageManager packageManager = getPackageManager(); 
		String lastUpdateTime=null;
		try {	
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			//版本更新日期；低于2.3版本时使用资源中的生成时间
			if (Build.VERSION.SDK_INT >= 9) {
				lastUpdateTime = DateFormat.format("yyyy.MM.dd", packInfo.lastUpdateTime).toString();  
			}else{ 
				lastUpdateTime = getResources().getString(R.string.about_version_generatedtime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lastUpdateTime;    
	}

}
