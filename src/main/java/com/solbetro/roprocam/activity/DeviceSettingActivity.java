/*
 * Shows and changes a camera device's settings over HTTP. Each time the screen resumes, four
 * worker threads fetch the status map, the device version, and the card's total and free capacity.
 * They post coded messages to one main-thread handler, which fills the labels and switches. Taps
 * open the matching editor activity with the label's current text, or, for format and reset, send
 * a command after a confirmation dialog. Switch toggles send on/off commands unless the handler
 * itself is setting them. Leaving may first send a record-start command, and device events passed
 * to doAction can close the screen.
 */
package com.solbetro.roprocam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.CheckSwitchButton;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * Acts as the click listener for every setting row and as the checked listener for the three
 * switches, so all input is routed by view id through onClick and onCheckedChanged.
 */
@SuppressLint("NewApi")
public class DeviceSettingActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {

	private Context context;
	
	private TitleBarView titleBar;
	
	private TextView geshihua_layout;
	private TextView resumeSetting_layout;
	private RelativeLayout setting_advanced_layout;
	private TextView tf_card_total_text,tf_card_free_text;
	
	private String devicename;
	private RelativeLayout yuyan_layout;
	private TextView yuyan_text;
	private RelativeLayout xunhuanluying_layout;
	private TextView xunhuanluying_text;
	private TextView versionid_des_text;
	private RelativeLayout settingnamelayout;
	private RelativeLayout settingpwdlayout;
	private RelativeLayout paizhao_fenbianlv_layout;
	private TextView paizhao_fenbianlv_text;
	private RelativeLayout luxiang_fenbianlv_layout;
	private TextView luxiang_fenbianlv_text;
	private CheckSwitchButton yidongzence_CheckSwith;
	private CheckSwitchButton yinping_CheckSwith;
	private CheckSwitchButton shuiying_CheckSwith;
	private CheckSwitchButton hiddenSSID_CheckSwithc;
	/**
	 * Read from the launching intent; when true, the back paths send HttpUtils.RecordStart to the
	 * device before finishing.
	 */
	private boolean isRecord;

	/**
	 * Created in onCreate on the main thread, so every message the worker threads send is handled
	 * there and may update views; the threads that use it are only started from onResume and from
	 * user actions, after it exists.
	 */
	private UIHandler handler;
	
	/**
	 * Request code for the name and password screens; onActivityResult only examines results
	 * carrying it.
	 */
	final int REQUEST_CODE = 1;
	/**
	 * Either of these result codes from those screens shows the disconnect toast and closes this
	 * screen; any other result code is ignored.
	 */
	final int RESULT_CODE=10439581; 
	final int RESULT_CODE_2=10439582; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		
		this.context = this;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.device_setting);
		
		Intent intent = getIntent();
		// Defaults to false when the extra is absent.
		isRecord=	intent.getBooleanExtra("isRecord",false);
		// The extra key is read exactly as spelled here; the value is shown in the name label and
		// passed on to the name and password screens.
		devicename = intent.getExtras().getString("divicename");
		initViews();

		initTitleBar();
		TextView tv_devicename = (TextView)findViewById(R.id.device_name_text);
		tv_devicename.setText(devicename);
		handler = new UIHandler();
		Commend.init();
		
		
		//应用版本号
		String appversion="";
		appversion=Utils.getVersionName(this);
		Log.i("setting", "versionname:"+appversion);
		TextView tvappversion = (TextView)findViewById(R.id.appversion_des_text);
		tvappversion.setText(appversion);
		
	}

	/**
	 * Looks up each setting row and switch and registers this activity as its listener. The
	 * hunting, video length, interval, timelapse, continuous shot, ISO and PIR labels are not kept
	 * in fields; they are looked up again by id wherever they are read or written.
	 */
	public void initViews() {
		
		settingnamelayout = (RelativeLayout) this.findViewById(R.id.setting_name_layout);
		settingnamelayout.setOnClickListener(this);
		settingpwdlayout=(RelativeLayout)this.findViewById(R.id.setting_password_layout);
		settingpwdlayout.setOnClickListener(this);
		paizhao_fenbianlv_layout=(RelativeLayout)this.findViewById(R.id.paizhao_fenbianlv_layout);
		paizhao_fenbianlv_layout.setOnClickListener(this);
		paizhao_fenbianlv_text=(TextView)this.findViewById(R.id.paizhao_fenbianlv_text);
		luxiang_fenbianlv_layout=(RelativeLayout)this.findViewById(R.id.luxiang_fenbianlv_layout);
		luxiang_fenbianlv_layout.setOnClickListener(this);
		luxiang_fenbianlv_text=(TextView)this.findViewById(R.id.luxiang_fenbianlv_text);
		
		((RelativeLayout)this.findViewById(R.id.hunting_mode_layout)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.video_length_layout)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.photo_interval_layout)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.photo_timelapse_layout)).setOnClickListener(this);
		RelativeLayout continueShotLayout = (RelativeLayout)this.findViewById(R.id.continue_shot_layout);
		// The continuous-shot row is hidden but still has its listener, and the handler still
		// updates its label, so making it visible needs no other change here.
		continueShotLayout.setVisibility(View.GONE);
		continueShotLayout.setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.lu_iso_layout)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.pir_sensitive_layout)).setOnClickListener(this);
		
		
		xunhuanluying_layout=(RelativeLayout)this.findViewById(R.id.xunhuanluying_layout);
		xunhuanluying_layout.setOnClickListener(this);
		xunhuanluying_text=(TextView)this.findViewById(R.id.xunhuanluying_text);
		
		
		yidongzence_CheckSwith=(CheckSwitchButton)this.findViewById(R.id.yidongzence_CheckSwith);
		yidongzence_CheckSwith.setOnCheckedChangeListener(this);
		yinping_CheckSwith=(CheckSwitchButton)this.findViewById(R.id.yinping_CheckSwith);
		yinping_CheckSwith.setOnCheckedChangeListener(this);
		shuiying_CheckSwith=(CheckSwitchButton)this.findViewById(R.id.shuiying_CheckSwith);
		shuiying_CheckSwith.setOnCheckedChangeListener(this);
		
		yuyan_layout=(RelativeLayout)this.findViewById(R.id.yuyan_layout);
		yuyan_layout.setOnClickListener(this);
		yuyan_text=(TextView)this.findViewById(R.id.yuyan_text);
		
		versionid_des_text=(TextView)this.findViewById(R.id.versionid_des_text);
		
		
		// The format and reset entries are plain TextViews rather than layouts; clicking them
		// opens a confirmation dialog in onClick.
		geshihua_layout = (TextView)this.findViewById(R.id.geshihua_layout);
		geshihua_layout.setOnClickListener(this);
		
		resumeSetting_layout = (TextView)this.findViewById(R.id.resumeSetting_layout);
		resumeSetting_layout.setOnClickListener(this);
		
		setting_advanced_layout = (RelativeLayout)this.findViewById(R.id.setting_advanced_layout);
		setting_advanced_layout.setOnClickListener(this);
		
		// Filled with whole megabytes by handler messages 4 and 5.
		tf_card_total_text = (TextView)this.findViewById(R.id.tf_card_total_text);
		tf_card_free_text = (TextView)this.findViewById(R.id.tf_card_free_text);
		
	}
	
	public void initTitleBar() {
		titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE,View.GONE);		
		titleBar.setTitleText(R.string.main_menu_setting);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		// From KitKat on, the status bar is made translucent so content draws beneath it, and the
		// title bar is pushed down by the status bar height to stay below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int height = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(height);
		}
		titleBar.setBtnLeftOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the back key and the home item, this path does not check the four
				// download managers before sending the record-start command.
				if(isRecord){
	        		new Thread(new openRecordThread()).start();
	        	}
				// finish runs at once; the record-start request carries on in its own thread after
				// this screen closes.
				finish();
			}
		});
	}
	
	
	@Override
	protected void onStop() {
		
		// When the app is no longer in the foreground, the player screen is closed through its
		// static instance.
		if(Utils.isAppOnForeground(this)==false && PlayerActivity.instance!=null){
    		PlayerActivity.instance.finish();
    	}
		
		// If the screen is off when this activity stops, both the player screen and this one are
		// closed.
		PowerManager pManager=(PowerManager)this.getSystemService(Context.POWER_SERVICE);
		boolean screenOn= pManager.isScreenOn();
		if(!screenOn){
			//关闭主页面
    		if(PlayerActivity.instance!=null){
        		PlayerActivity.instance.finish();
        	}
    		//关闭自己
			this.finish();
		}
		super.onStop();
	}

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:	
	            	// Recording is only restarted when isRecord is set and none of the four
	            	// download managers is downloading; finish runs either way.
	            	if(isRecord&& !DownloadManager1.isDownloading&&!DownloadManager2.isDownloading&&!DownloadManager3.isDownloading&&!DownloadManager4.isDownloading){
		        		new Thread(new openRecordThread()).start();
		        	}
		    			finish();
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key events are consumed here. Only back and home have
		// an effect, and the menu key is swallowed.
		switch (keyCode) {
        	case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:          
            	if(isRecord&& !DownloadManager1.isDownloading&&!DownloadManager2.isDownloading&&!DownloadManager3.isDownloading&&!DownloadManager4.isDownloading){
	        		new Thread(new openRecordThread()).start();
	        	}
            	finish();
                break;
            case KeyEvent.KEYCODE_HOME:
            	Log.i("Setting", "-----------------------------------------");
            	PlayerActivity.instance.finish();
            	break;
        }

        return true;
	}

	@Override
    protected void onResume() {
		// Runs on every resume, including returns from the editor screens, so values changed there
		// are re-read. The four requests run in parallel and their messages may arrive in any
		// order; each one updates different views.
		new Thread(new getstatusThread()).start();
		new Thread(new getCurrVersion()).start();
		new Thread(new getTotalCapitailThread()).start();
		new Thread(new getFreeCapitailThread()).start();
        super.onResume();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("dddd", "onActivityResult  requestCode="+requestCode+",resultCode="+resultCode);
		// Screens started with plain startActivity never report here; only the name and password
		// screens use REQUEST_CODE.
		switch(requestCode) {
		case REQUEST_CODE:
			if(resultCode==RESULT_CODE){
				xToast.makeText(context, context.getResources().getString(R.string.disconnect)).show();
				finish();
			}else if(resultCode==RESULT_CODE_2){
				xToast.makeText(context, context.getResources().getString(R.string.disconnect)).show();
				finish();
			}
			break;
		}
	}
	
	/**
	 * Runs the free-capacity request off the main thread and hands the result to the handler as
	 * message 5, with the size in arg1.
	 */
	class getFreeCapitailThread extends Thread{
		@Override
		public void run() {
			String s =  HttpUtils.submitGetData(HttpUtils.getFreeCapacity);
			Log.i("info", "xml:"+s);
			long bytes = new ParseXml().readStringXmlOutLong(s);
			Message msg = new Message();
			msg.what=5;
			// Converts bytes to whole megabytes by two integer divisions before the int cast; for
			// example 8589934592 bytes gives 8589934592/1024/1024 = 8192. The cast holds while the
			// megabyte count stays below 2^31.
			msg.arg1 = (int)(bytes/1024/1024);
			handler.sendMessage(msg);
		}
		
	}
	
	class getTotalCapitailThread extends Thread{
		@Override
		public void run() {
			String s =  HttpUtils.submitGetData(HttpUtils.getTotalCapacity);
			Log.i("info", "xml:"+s);
			long bytes = new ParseXml().readStringXmlOutLong(s);
			Message msg = new Message();
			// Message 4 carries the total size in megabytes, the same way message 5 carries the
			// free space.
			msg.what=4;
			msg.arg1 = (int)(bytes/1024/1024);
			handler.sendMessage(msg);
		}
		
	}
	
	
	/**
	 * Dispatches by view id. Each setting row opens its editor activity and passes the label's
	 * current display text as an extra. The seven rows that share DeviceSettingHuntingMode differ
	 * only in their type string.
	 */
	@Override
	public void onClick(View v) {
		Log.i("info", "SettingOnlcikc:"+v.getId());
		Intent intent;
		Bundle bundle ;
		switch(v.getId()){
		case R.id.setting_name_layout://修改设备名称
			intent =new Intent(context,DeviceSettingNameActivity.class);
			bundle = new Bundle();
			bundle.putString("devicename", devicename);
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.setting_password_layout://修改登录密码
			intent =new Intent(context,DeviceSettingPwdActivity.class);
			bundle = new Bundle();
			bundle.putString("devicename", devicename);
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.paizhao_fenbianlv_layout://拍照分辨率
			
			intent =new Intent(context,DevicePhotoResolution.class);
			bundle = new Bundle();
			// The resolution screens receive the displayed label text, not an index, under the key
			// fenbianlv.
			bundle.putString("fenbianlv", paizhao_fenbianlv_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.luxiang_fenbianlv_layout://录像分辨率
			
			intent =new Intent(context,DeviceRecordResolution.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", luxiang_fenbianlv_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.hunting_mode_layout://狩猎模式
			intent =new Intent(context,DeviceSettingHuntingMode.class);
			bundle = new Bundle();
			bundle.putString("value", ((TextView)findViewById(R.id.hunting_mode_text)).getText().toString());
			bundle.putString("type", "huntingmode");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.video_length_layout://录像时间
			intent =new Intent(context,DeviceSettingHuntingMode.class);
			bundle = new Bundle();
			bundle.putString("value", ((TextView)findViewById(R.id.video_length_text)).getText().toString());
			bundle.putString("type", "video_length");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.photo_interval_layout://拍照间隔
			intent =new Intent(context,DeviceSettingHuntingMode.class);
			bundle = new Bundle();
			bundle.putString("value", ((TextView)findViewById(R.id.photo_interval_text)).getText().toString());
			bundle.putString("type", "photo_interval");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.photo_timelapse_layout://定时拍照时间
			intent =new Intent(context,DeviceSettingHuntingMode.class);
			bundle = new Bundle();
			bundle.putString("value", ((TextView)findViewById(R.id.photo_timelapse_text)).getText().toString());
			bundle.putString("type", "photo_timelapse");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.continue_shot_layout://连续拍摄
			intent =new Intent(context,DeviceSettingHuntingMode.class);
			bundle = new Bundle();
			bundle.putString("value", ((TextView)findViewById(R.id.continue_shot_text)).getText().toString());
			bundle.putString("type", "continue_shot");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.lu_iso_layout://ISO感光度
			intent =new Intent(context,DeviceSettingHuntingMode.class);
			bundle = new Bundle();
			bundle.putString("value", ((TextView)findViewById(R.id.lu_iso_text)).getText().toString());
			bundle.putString("type", "ISO");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.pir_sensitive_layout://PIR灵敏度
			intent =new Intent(context,DeviceSettingHuntingMode.class);
			bundle = new Bundle();
			bundle.putString("value", ((TextView)findViewById(R.id.pir_sensitive_text)).getText().toString());
			bundle.putString("type", "pir_sensitivity");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.xunhuanluying_layout://循环录影
			intent =new Intent(context,DeviceRecordCycle.class);
			bundle = new Bundle();
			// The cycle-recording and language screens reuse the fenbianlv key for their current
			// value.
			bundle.putString("fenbianlv", xunhuanluying_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.yuyan_layout://语言
			intent =new Intent(context,DeviceLanguage.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", yuyan_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.geshihua_layout:
			// The positive button is labeled cancel and does nothing. The negative button, labeled
			// confirm, starts the format request, whose success comes back as message 6.
			new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.cofrim_format))
			.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new setStatusThread(HttpUtils.Format)).start();
				}
			})
			.show();
			break;
		case R.id.resumeSetting_layout:
			// Same button arrangement as format; a confirmed reset sends SetReset, and
			// setStatusThread then re-reads the status.
			new AlertDialog
					.Builder(context)
					.setMessage(context.getResources().getString(R.string.confirm_reset))
					.setPositiveButton(
							context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which){
								}
							})
					.setNegativeButton(
							context.getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which){
									new Thread(new setStatusThread(HttpUtils.SetReset)).start();
								}
							}).show();

			break;
		case R.id.setting_advanced_layout:
			intent =new Intent(context,DeviceHighSetting.class);
			context.startActivity(intent);
			break;		
			
			
		}
	}
	/**
	 * Fetches the device status as a map from numeric ids to integer values. Only the ids this
	 * screen needs are copied into a bundle, keyed by each id's decimal string, and posted as
	 * message 0.
	 */
	class getstatusThread extends Thread{
		@Override
		public void run() {
			//切换到录像模式
			if(Utils.g_bNeedEnterPlayback) {
				HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
	        }
			String s =  HttpUtils.submitGetData(HttpUtils.getStatus);
			Log.i("info", s);
			Map<Integer,Integer> map = null;
			map = new ParseXml().parse(s);
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			// Absent ids are simply not put. Bundle.getInt then returns 0 for them, so the handler
			// shows list entry 0 for any missing id.
			if(map.containsKey(1002))bundle.putInt("1002", map.get(1002));
			if(map.containsKey(2002))bundle.putInt("2002", map.get(2002));
			if(map.containsKey(2003))bundle.putInt("2003", map.get(2003));
			if(map.containsKey(2006))bundle.putInt("2006", map.get(2006));
			if(map.containsKey(2007))bundle.putInt("2007", map.get(2007));
			if(map.containsKey(2008))bundle.putInt("2008", map.get(2008));
			if(map.containsKey(3008))bundle.putInt("3008", map.get(3008));
			// The value found under id 8111 is stored under the key 3034.
			if((map.get(8111)!=null) ) bundle.putInt("3034", map.get(8111));
            
            // Ids 8500 to 8506 feed, in that order, the hunting mode, video length, photo
            // interval, timelapse, continuous shot, ISO and PIR labels.
            if(map.get(8500)!=null) bundle.putInt("8500", map.get(8500));
            if(map.get(8501)!=null) bundle.putInt("8501", map.get(8501));
            if(map.get(8502)!=null) bundle.putInt("8502", map.get(8502));
            if(map.get(8503)!=null) bundle.putInt("8503", map.get(8503));
            if(map.get(8504)!=null) bundle.putInt("8504", map.get(8504));
            if(map.get(8505)!=null) bundle.putInt("8505", map.get(8505));
            if(map.get(8506)!=null) bundle.putInt("8506", map.get(8506));
            msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Reads the device version as a string and posts it as message 1.
	 */
	class getCurrVersion extends Thread{
		@Override
		public void run() {
			String s =  HttpUtils.submitGetData(HttpUtils.getCurrVersion);
			String ver=new ParseXml().readStringXmlOutString(s);
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("version", ver);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends the record-start command and ignores the reply.
	 */
	class openRecordThread extends Thread {
	    @Override
	    public void run() {
	        HttpUtils.submitGetData(HttpUtils.RecordStart);
	    }
	}

	/**
	 * Runs on the thread that created it, the main thread here, and turns worker results into view
	 * updates by message code: 0 status, 1 version, 2 and 3 success and failure toasts, 4 and 5
	 * card sizes, 6 format success.
	 */
	class UIHandler extends Handler {
		
		public UIHandler() {
			super();
		}
		
		public UIHandler(Looper looper) {
			super(looper);
		}
		
		public void handleMessage(android.os.Message msg) {
			Log.d("UIHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);			
			int index;
            Bundle bundle;
            switch(msg.what){
			case 0:
			{
				//加载数据
				bundle = msg.getData();
				// Each label is updated in its own try block, so a failure on one label leaves
				// that label unchanged without stopping the rest. For example, an 8500 value of 5
				// with a four-entry hunting list throws IndexOutOfBoundsException, and only the
				// hunting label keeps its old text.
				try{
					index =bundle.getInt("2002");
					luxiang_fenbianlv_text.setText(Commend.recordResolutiondatalist.get(index).getName());
				}catch(Exception e){}
				try{
					index =bundle.getInt("1002");
					paizhao_fenbianlv_text.setText(Commend.photoResolutiondataList.get(index).getName());
				}catch(Exception e){}
				
                //狩猎模式
                try{
                    TextView tempView = (TextView)findViewById(R.id.hunting_mode_text);
                    index = bundle.getInt("8500");
                    tempView.setText(Commend.huntingModeList.get(index).getName());
                }catch (Exception e) {}
                //录像时间
                try{
                    TextView tempView =(TextView)findViewById(R.id.video_length_text);
                    index = bundle.getInt("8501");
                    tempView.setText(Commend.videoLengthList.get(index).getName());
                }catch (Exception e) {}
		                //拍照间隔时间间隔
                try{
                    TextView tempView =(TextView)findViewById(R.id.photo_interval_text);
                    index = bundle.getInt("8502");
                    tempView.setText(Commend.photoIntervalList.get(index).getName());
                }catch (Exception e) {}
                //定时拍照时间
                try{
                    TextView tempView =(TextView)findViewById(R.id.photo_timelapse_text);
                    index = bundle.getInt("8503");
                    tempView.setText(Commend.photoTimelapseList.get(index).getName());
                }catch (Exception e) {}
                //连续拍摄时间
                try{
                    TextView tempView =(TextView)findViewById(R.id.continue_shot_text);
                    index = bundle.getInt("8504");
                    tempView.setText(Commend.continueShotList.get(index).getName());
                }catch (Exception e) {}
                //ISO感光度
                try{
                    TextView tempView =(TextView)findViewById(R.id.lu_iso_text);
                    index = bundle.getInt("8505");
                    tempView.setText(Commend.huntingISOList.get(index).getName());
                }catch (Exception e) {}
                //PIR灵敏度
                try{
                    TextView tempView =(TextView)findViewById(R.id.pir_sensitive_text);
                    index = bundle.getInt("8506");
                    tempView.setText(Commend.pirSensitivityList.get(index).getName());
                }catch (Exception e) {}
                
				
				try{
					int yinping =bundle.getInt("2007");
					int dongtai =bundle.getInt("2006");
					// The switches are set between these two assignments so their change callbacks
					// are ignored. An exception thrown between them skips the reset below and
					// leaves later user toggles ignored.
					initChecked=true;
					// Any nonzero value counts as on: id 2006 drives the motion-detection switch
					// and id 2007 drives the yinping switch. The shuiying switch is not set from
					// status.
					if(dongtai==0){
						yidongzence_CheckSwith.setChecked(false);
					}else{
						yidongzence_CheckSwith.setChecked(true);
					}
					if(yinping==0){
						yinping_CheckSwith.setChecked(false);
					}else{
						yinping_CheckSwith.setChecked(true);
					}
					initChecked=false;
				}catch(Exception e){}
				
			}
				break;
			case 1:
			{
				Bundle bl = msg.getData();
				String s =bl.getString("version");
				versionid_des_text.setText(s);
			}
				break;
			case 2:
				xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
				break;
			case 3:
				xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
				break;
			case 4:
				tf_card_total_text.setText(String.valueOf(msg.arg1)+"M");
				break;
			case 5:
				tf_card_free_text.setText(String.valueOf(msg.arg1)+"M");
				break;
			case 6:
				// After a format, the free label first copies the total text, then a fresh
				// free-capacity query replaces it through message 5.
				tf_card_free_text.setText(tf_card_total_text.getText().toString());
				new Thread(new getFreeCapitailThread()).start();
				
				xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
				break;
			default:
				break;
			}
		} 
    }
	
	/**
	 * True only while the handler sets switches from device status. onCheckedChanged returns early
	 * then, so those programmatic changes are not sent back to the device.
	 */
	private boolean initChecked=false;
	/*
	 * 按钮组触发监听函数
	 */
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.i("info", "onCheckedChanged:"+initChecked);
		if(initChecked)
			return;
		initChecked=false;
		switch(buttonView.getId()){
		case R.id.yidongzence_CheckSwith:
			Log.i("info", "onCheckedChanged yidongzence_CheckSwith");
			if(isChecked){
				// Motion detection follows the switch directly: checked sends the ON command.
				new Thread(new setStatusThread(HttpUtils.setMotionDetectionON)).start();
			}else{
				new Thread(new setStatusThread(HttpUtils.setMotionDetectionOFF)).start();
			}
			break;
		case R.id.yinping_CheckSwith:
			Log.i("info", "onCheckedChanged yinping_CheckSwith");
			if(isChecked){
				// For the yinping switch the mapping is reversed: checked sends setYinpingOFF and
				// unchecked sends setYinpingON.
				new Thread(new setStatusThread(HttpUtils.setYinpingOFF)).start();
			}else{
				new Thread(new setStatusThread(HttpUtils.setYinpingON)).start();
			}
			break;
		case R.id.shuiying_CheckSwith:
			Log.i("info", "onCheckedChanged shuiying_CheckSwith");
			if(isChecked){
				// The shuiying commands go through setScreenOpenThread, which posts no success or
				// failure message.
				new Thread(new setScreenOpenThread(HttpUtils.setShuiYingON)).start();
			}else{
				new Thread(new setScreenOpenThread(HttpUtils.setShuiYingOFF)).start();
			}
			break;
		}
	}
	
    /**
     * Reacts to numeric commands. -32 and -33 start a one-key download while isShow is set, and
     * -33 also restarts recording. -34 starts onkeyPictureThread while isShow is set. 3 and 6
     * close the screen.
     */
    @Override
    public void doAction(int command) {
		switch(command) {
		case -32:
		case -33:
			if(isShow){
			    new Thread(new OneKeyDownloadThread(this,false)).start();
			    if(command == -33){
		            // The record-start request runs on its own thread alongside the download
		            // thread; a failure is only printed.
		            new Thread() {
		                public void run() {
		                    try {
		                        HttpUtils.submitGetData(HttpUtils.RecordStart);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }
		            }.start();
		        }
			}
			break;
		case  -34:
			if(isShow){
				new Thread(new onkeyPictureThread()).start();
			}break;
		case 3:
		case 6:
			if(Utils.isAppOnForeground(this)){
				xToast.makeText(this, getResources().getString(R.string.disconnect)).show();
			}
			// Result code 22, with result set to AA, is returned to the caller before finishing.
			// The disconnect toast is only shown while the app is in the foreground.
			Intent intent = new Intent();
			intent.putExtra("result", "AA");
			setResult(22, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}
	
	/**
	 * Sends one command URL and turns the reply into an int result. It reports 0 as success, as
	 * message 6 for format and message 2 otherwise, and any other value as failure, message 3.
	 */
	class setStatusThread extends Thread{
		String url;
		public setStatusThread(String url) {
			this.url =url;
		}
		@Override
		public void run() {
			String s =  HttpUtils.submitGetData(url);
			// After a reset, the status is re-read on a separate thread, started before the reset
			// reply is parsed, so the labels reload with the device's values.
			if(url.equals(HttpUtils.SetReset)){
				new Thread(new getstatusThread()).start();
			}
			int ret = new ParseXml().readStringXmlOut(s);
			if(ret==0){
				if(url.equals(HttpUtils.Format)){
					handler.sendEmptyMessage(6);
				}else{
					handler.sendEmptyMessage(2);
				}
			}else{
				handler.sendEmptyMessage(3);
			}
	    }
	}
	
	/**
	 * Sends the given command between ShutUpScreen and StartUpScreen requests, all three in that
	 * order on one thread, and discards every reply.
	 */
	class setScreenOpenThread extends Thread{
		String url;
		public setScreenOpenThread(String url) {
			this.url =url;
		}
		@Override
		public void run() {
			HttpUtils.submitGetData(HttpUtils.ShutUpScreen);
			HttpUtils.submitGetData(url);
			HttpUtils.submitGetData(HttpUtils.StartUpScreen);
			
	    }
	}
	
}
