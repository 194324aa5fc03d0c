/*
 * Runs the main screen of a camera companion app: a bottom bar with three tabs switches fragments
 * in one content frame, and the action bar title and menu follow the chosen page. The socket
 * service's replies arrive by broadcast, are parsed to an integer code and posted to a UI handler
 * on the main thread. That handler starts recording commands, downloads, language switches and the
 * player screen. Adding a device, or returning from the connect screen, checks the device over
 * HTTP and stores it in the device table, replacing any row with the same SSID. The first Back
 * press only shows a toast; a second press within 2000 ms stops the service and ends the process.
 */
package com.solbetro.roprocam.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.fragment.Fragment2;
import com.solbetro.roprocam.fragment.Fragment3;
import com.solbetro.roprocam.fragment.Fragment4;
import com.solbetro.roprocam.fragment.Fragment6;
import com.solbetro.roprocam.service.ServiceOperationThread;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.SynDateAndTimeThread;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	private int whirt = 0xffffffff;
	/**
	 * Tab text colour for unselected items; clearChioce resets all three tabs to it before
	 * setChioceItem paints the chosen one blue.
	 */
	private int gray = 0xff7597b3;
	private int blue = 0xff0ab2fb;
	/**
	 * Reply broadcasts from the socket service use SOCKER_RCV; onResume registers a receiver for
	 * that action only.
	 */
	public static final String SOCKER_ACTION = "com.jia.Socket.Control";
	public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	private ActionBar actionBar;
	ActionBar mActionbar;
	private FrameLayout flayout;

	private RelativeLayout course_layout;
	private RelativeLayout found_layout;
	private RelativeLayout settings_layout;

	private ImageView course_image;
	private ImageView found_image;
	private ImageView settings_image;

	private TextView course_text;
	private TextView found_text;
	private TextView settings_text;

	private Fragment2 fg1, fg2;
	private Fragment3 fg3;
	private Fragment4 fg4;
	private Fragment6 fg6;
	private int currentPage = 1;// 1:播放列表；3：系统设置；21：图库批量删除；4：录像设置；
	private Context context;
	/**
	 * onActivityResult acts only when both the request code and this exact result code match; any
	 * other pair is ignored.
	 */
	final int RESULT_CODE = 10439581;
	final int REQUEST_CODE = 1;
	private ProgressDialog dialog;
	/**
	 * Last index passed to setChioceItem (0 to 5); onResume, the Up button and Back read it to
	 * decide what to refresh or where to return.
	 */
	private int currFragmentIndex;

	public String TAG = "MainActivity";
	/**
	 * Set true once the connected Wi-Fi matches a stored device, or after socket codes 3 or 6.
	 */
	public boolean isOnline = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is read and set up before super.onCreate here, so later calls such as
		// updateActionBar find the same bar.
		Log.i(TAG, "-------------onCreate---------------");
		context = this;
		actionBar = this.getActionBar();
		getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The handler and fragment manager must exist before setChioceItem(0), which builds
		// fragments with the handler and begins a transaction.
		handler = new UiHandler();
		fManager = getSupportFragmentManager();
		initViews();
		setChioceItem(0);

		// turn wifi on by default
		WiFiUtil.OpenWifi(MainActivity.this);

		TableDeviceInfoUtil instance = new TableDeviceInfoUtil(context);
		// This first query's result is discarded; the loop below runs a fresh query.
		instance.query();

		// start the socket service
		Intent intent = new Intent();
		intent.setClass(this, SocketService.class);
		startService(intent);

		PowerManager pm = (PowerManager) MainActivity.this.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		Log.i(TAG, "-------------isScreenOn---------------" + isScreenOn);
		// Auto-opening the player only happens when the screen is on at creation.
		if(isScreenOn ){
			// already connected to a known device: open the player
			String SSID = WiFiUtil.getConnectedSSID(context);
			if(SSID != null && !"".equals(SSID)){
				// Drops the first and last characters, the quotes around the name, e.g. "Cam01"
				// with quotes becomes Cam01, so it can match the stored SSID.
				SSID = SSID.substring(1, SSID.length()-1);
				for (DeviceListViewEntity info : instance.query()) {
					if(SSID.equals(info.getSSID())){
						// A match opens PlayerActivity after the 500 ms delay in toPlayerThread;
						// return stops scanning further rows.
						new Thread(new toPlayerThread()).start();
						return;
					}
				}
			}
		}
	}



	@Override
	protected void onResume() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		Log.d(TAG, "onStop---" + isScreenOn);
		// A visible screen un-hides the service, but the empty-table check below runs later and
		// wins, so with no stored devices isHidden ends up true.
		if(isScreenOn){
			SocketService.isHidden = false;
		}

		super.onResume();
		Log.i(TAG, "--------------onResume-----------------");

		TableDeviceInfoUtil instance = new TableDeviceInfoUtil(MainActivity.this);
		int deviceCount = instance.query().size();
		if(deviceCount == 0){
			SocketService.isHidden = true;
		}

		// The old receiver may already be unregistered (onStop can skip that, onDestroy may
		// follow), so the unregister is wrapped and any exception ignored.
		if(socketReceiver != null){
			try {
				unregisterReceiver(socketReceiver);
			} catch (Exception e) {
			}
		}


		// A new receiver is registered on every resume, so exactly one is live while the activity
		// is in front.
		socketReceiver = new SocketReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SOCKER_RCV);
		Log.i(TAG, "--------------\u6ce8\u951f\u65a4\u62f7Socket\u951f\u65a4\u62f7\u951f\u6770\u51e4\u62f7\u951f\u65a4\u62f7-----------------");
		// Only the app's own SOCKER_RCV broadcast is taken; other apps cannot reach this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(socketReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(socketReceiver, filter);
		}

		// Coming back to the gallery tab redraws its menu, reloads images if
		// Commend.fresh_Local_Image was raised elsewhere, then clears the flag.
		if(currFragmentIndex == 1){
			updateActionBarMenu(1);
			if (Commend.fresh_Local_Image) {
				fg2.refreshImgeList();
				Commend.fresh_Local_Image = false;
			}
			fg2.initSelct();
		}
	}



	@Override
	protected void onPause() {
		Log.i(TAG, "--------------onPause-----------------");
		super.onPause();
	}


	@Override
	protected void onStop() {
		Log.i(TAG, "--------------onStop-----------------");
		super.onStop();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// Only when Utils.isAppOnForeground reports true: a screen-off stop marks the service
		// hidden and keeps the receiver, while a screen-on stop drops the receiver and nulls it.
		if(Utils.isAppOnForeground(this)){
			if(!isScreenOn){
				SocketService.isHidden = true;
			}else{
				Log.i(TAG, "--------------\u53d6\u951f\u65a4\u62f7\u6ce8\u951f\u65a4\u62f7Socket\u951f\u65a4\u62f7\u951f\u6770\u51e4\u62f7\u951f\u65a4\u62f7-----------------");
				unregisterReceiver(socketReceiver);
				socketReceiver = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "--------------onDestroy-----------------");
		try {
			// The receiver may be null or already unregistered by onStop, so failures are
			// swallowed.
			unregisterReceiver(socketReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem deviceAddItem = menu.findItem(R.id.action_device_add);
		MenuItem photoSelectItem = menu.findItem(R.id.action_photo_select);
		MenuItem selectAllItem = menu.findItem(R.id.action_select_all);
		MenuItem selectCancelItem = menu.findItem(R.id.action_select_cancer);

		// currentPage comes from updateActionBarMenu; each page shows at most the add, select, or
		// select-all/cancel pair, and an unknown value leaves the menu as inflated.
		if(currentPage == 1){// device list
			deviceAddItem.setVisible(true);
			photoSelectItem.setVisible(false);
			selectAllItem.setVisible(false);
			selectCancelItem.setVisible(false);
		}else if(currentPage == 2){// gallery
			deviceAddItem.setVisible(false);
			photoSelectItem.setVisible(true);
			selectAllItem.setVisible(false);
			selectCancelItem.setVisible(false);
		}else if(currentPage == 3){// settings
			deviceAddItem.setVisible(false);
			photoSelectItem.setVisible(false);
			selectAllItem.setVisible(false);
			selectCancelItem.setVisible(false);
		}else if(currentPage == 21){// gallery in selection mode
			deviceAddItem.setVisible(false);
			photoSelectItem.setVisible(false);
			selectAllItem.setVisible(true);
			selectCancelItem.setVisible(true);
		}else if(currentPage == 22){// gallery after leaving selection mode
			deviceAddItem.setVisible(false);
			photoSelectItem.setVisible(true);
			selectAllItem.setVisible(false);
			selectCancelItem.setVisible(false);
		}else if(currentPage == 4){// settings sub pages
			deviceAddItem.setVisible(false);
			photoSelectItem.setVisible(false);
			selectAllItem.setVisible(false);
			selectCancelItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_device_add:
			// The progress dialog must be shown before the thread starts, because the thread's
			// what=8 reply dismisses it in the handler.
			showDialogAddBtn();
			new Thread(new addDeviceThread()).start();
			break;
		case R.id.action_photo_select:
			// Entering selection mode sets page 21, swapping the select item for select-all and
			// cancel; cancel sets 22, bringing select back.
			updateActionBarMenu(21);
			fg2.setSelect();
			break;
		case R.id.action_select_all:
			fg2.selectAll();
			break;
		case R.id.action_select_cancer:
			updateActionBarMenu(22);
			fg2.setCancer();
			break;
		case android.R.id.home:
			// Up appears only on settings sub pages 3 to 5 (see updateActionBar) and leads back to
			// the settings tab.
			if(currFragmentIndex == 3 || currFragmentIndex == 4 || currFragmentIndex == 5){
				setChioceItem(2);;
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult  requestCode="+requestCode+",resultCode="+resultCode);
		// Expects extras SSID and PWD from the connect screen; the SSID becomes both name and key,
		// and any row with it is deleted first so the table keeps one row per SSID.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
			TableDeviceInfoUtil tdi = new TableDeviceInfoUtil(MainActivity.this);
			String ssid = data.getStringExtra("SSID");
			String pwd = data.getStringExtra("PWD");
			DeviceListViewEntity entity = new DeviceListViewEntity();
			entity.setDeviceName(ssid);
			entity.setOnline(true);
			entity.setSSID(ssid);
			entity.setPassWord(pwd);
			entity.setFileNums(0);
			tdi.delete("ssid", ssid);
			tdi.insert(entity);
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, PlayerActivity.class);
			startActivity(intent);

			// sync the device date and time
			new Thread(new SynDateAndTimeThread()).start();
		}
	}

	/**
	 * Binds the three tab views, routes their clicks to onClick and sets their labels from string
	 * resources.
	 */
	public void initViews() {
		course_image = (ImageView) this.findViewById(R.id.course_image);
		found_image = (ImageView) this.findViewById(R.id.found_image);
		settings_image = (ImageView) this.findViewById(R.id.setting_image);

		course_text = (TextView) this.findViewById(R.id.course_text);
		found_text = (TextView) this.findViewById(R.id.found_text);
		settings_text = (TextView) this.findViewById(R.id.setting_text);

		course_layout = (RelativeLayout) this.findViewById(R.id.course_layout);
		found_layout = (RelativeLayout) this.findViewById(R.id.found_layout);
		settings_layout = (RelativeLayout) this
				.findViewById(R.id.setting_layout);

		course_layout.setOnClickListener(this);
		found_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);

		course_text.setText(context.getResources().getString(R.string.menu_device));
		found_text.setText(context.getResources().getString(R.string.menu_Gallery));
		settings_text.setText(context.getResources().getString(R.string.menu_Settings));
	}

	/**
	 * Orders devices for display: those whose SSID shows in the current Wi-Fi scan come first,
	 * marked online, then the rest, each group keeping input order. Entries not seen are not
	 * marked offline here. With Wi-Fi off, no device is examined and an empty list is returned.
	 * Example: devices A, B, C with only C in the scan give C, A, B.
	 */
	public ArrayList<DeviceListViewEntity> initDeviceList(ArrayList<DeviceListViewEntity> devices){
		ArrayList<DeviceListViewEntity> res = new ArrayList<DeviceListViewEntity>();
		ArrayList<DeviceListViewEntity> online = new ArrayList<DeviceListViewEntity>();
		ArrayList<DeviceListViewEntity> offline = new ArrayList<DeviceListViewEntity>();

		String SSID = WiFiUtil.getConnectedSSID(context);
		if(SSID != null && !"".equals(SSID)){
			SSID = SSID.substring(1, SSID.length()-1);
		}

		ArrayList<String> ssid = new ArrayList<String>();
		WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wManager.isWifiEnabled()){
			List<ScanResult> list = wManager.getScanResults();
			for (int i = 0; i < list.size(); i++) {
				ssid.add(list.get(i).SSID);
			}
			for (int i = 0; i < devices.size(); i++) {
				DeviceListViewEntity info = devices.get(i) ;
				String SSIDINfo = info.getSSID();
				if(ssid.contains(SSIDINfo)){
					info.setOnline(true);
					online.add(info);
				}else{
					offline.add(info);
				}
				// A device equal to the connected network also sets isOnline and un-hides the
				// socket service.
				if(SSID != null && SSID.equals(SSIDINfo)){// device is the connected wifi
					isOnline = true;
					SocketService.isHidden = false;
				}
			}
		}
		res.addAll(online);
		res.addAll(offline);

		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_layout:
			setChioceItem(0);
			break;
		case R.id.found_layout:
			setChioceItem(1);
			break;
		case R.id.setting_layout:
			setChioceItem(2);
			break;
		}
	}

	/**
	 * Maps a fragment or selection index to currentPage (0→1, 1→2, 2→3, 21 and 22 kept, 3 to 5→4),
	 * leaving other indices unchanged, then invalidates the options menu so onCreateOptionsMenu
	 * rebuilds it.
	 */
	public void updateActionBarMenu(int index){
		if(index  == 0){// device list
			currentPage = 1;
		}else if(index  == 1){// gallery
			currentPage = 2;
		}else if(index  == 2){// settings
			currentPage = 3;
		}else if(index  == 21){// gallery selection mode
			currentPage = 21;
		}else if(index  == 22){// gallery browse mode
			currentPage = 22;
		}else if(index  == 3 || index == 4 || index == 5){// settings sub pages
			currentPage = 4;
		}
		this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Titles the action bar per index; only sub pages 3 to 5 show the Up arrow, and other indices
	 * leave the bar as it is.
	 */
	public void updateActionBar(int index){
		switch (index) {
			case 0:
				getActionBar().setTitle(context.getResources().getString(R.string.title_devicelist));
				getActionBar().setDisplayHomeAsUpEnabled(false);
				break;
			case 1:
				getActionBar().setTitle(context.getResources().getString(R.string.title_Gallery));
				getActionBar().setDisplayHomeAsUpEnabled(false);
				break;
			case 2:
				getActionBar().setTitle(context.getResources().getString(R.string.title_Setting));
				getActionBar().setDisplayHomeAsUpEnabled(false);
				break;
			case 3:
				getActionBar().setTitle(context.getResources().getString(R.string.title_cuncu));
				getActionBar().setDisplayHomeAsUpEnabled(true);
				break;
			case 4:
				getActionBar().setTitle(context.getResources().getString(R.string.title_commSetting));
				getActionBar().setDisplayHomeAsUpEnabled(true);
				break;
			case 5:
				getActionBar().setTitle(context.getResources().getString(R.string.title_language));
				getActionBar().setDisplayHomeAsUpEnabled(true);
				break;
		}
	}

	/**
	 * Order matters: the index and bars are updated, one transaction is opened, all tabs are
	 * greyed and existing fragments hidden, then the chosen fragment is added or shown and the
	 * transaction committed once.
	 */
	public void setChioceItem(int index) {
		currFragmentIndex = index;
		updateActionBar(index);
		updateActionBarMenu(index);
		FragmentTransaction fTransaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(fTransaction);
		switch (index) {
			case 0:
				// Index 0 shows the same gallery fragment as index 1 and highlights both the first
				// and second tabs.
				course_image.setImageResource(R.mipmap.footicon1_press);
				course_text.setTextColor(blue);

				found_image.setImageResource(R.mipmap.footicon2_press);
				found_text.setTextColor(blue);
				Log.i(TAG, "fg2:" + fg2);
				// The gallery fragment is created once and afterwards only shown again, so its
				// state survives tab switches.
				if (fg2 == null) {
					fg2 = new Fragment2(handler);
					fTransaction.add(R.id.content, fg2);
				} else {
					fTransaction.show(fg2);
				}

				if (Commend.fresh_Local_Image) {
					fg2.refreshImgeList();
					Commend.fresh_Local_Image = false;
				}
				fg2.initSelct();
				break;
			case 1:
				found_image.setImageResource(R.mipmap.footicon2_press);
				found_text.setTextColor(blue);
				Log.i(TAG, "fg2:" + fg2);
				if (fg2 == null) {
					fg2 = new Fragment2(handler);
					fTransaction.add(R.id.content, fg2);
				} else {
					fTransaction.show(fg2);
				}
				if (Commend.fresh_Local_Image) {
					fg2.refreshImgeList();
					Commend.fresh_Local_Image = false;
				}
				fg2.initSelct();
				break;
			case 2:
				settings_image.setImageResource(R.mipmap.footicon3_press);
				settings_text.setTextColor(blue);
				// Settings fragments are rebuilt on every visit; hideFragments has already queued
				// the old one for removal.
				if (fg3 == null) {
					fg3 = new Fragment3(handler);
					fTransaction.add(R.id.content, fg3);
				} else {
					fTransaction.remove(fg3);
					fg3 = new Fragment3(handler);
					fTransaction.add(R.id.content, fg3);
				}
				break;
			case 3:
				settings_image.setImageResource(R.mipmap.footicon3_press);
				settings_text.setTextColor(blue);
				if (fg4 == null) {
					fg4 = new Fragment4();
					fTransaction.add(R.id.content, fg4);
				} else {
					fTransaction.remove(fg4);
					fg4 = new Fragment4();
					fTransaction.add(R.id.content, fg4);
				}
				break;
			case 5:
				settings_image.setImageResource(R.mipmap.footicon3_press);
				settings_text.setTextColor(blue);
				if (fg6 == null) {
					fg6 = new Fragment6(handler);
					fTransaction.add(R.id.content, fg6);
				} else {
					fTransaction.remove(fg6);
					fg6 = new Fragment6(handler);
					fTransaction.add(R.id.content, fg6);
				}
				break;
		}
		fTransaction.commit();
	}

	/**
	 * fg2 is only hidden so it can be shown again; every other fragment is also removed from the
	 * manager.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (fg1 != null) {
			fragmentTransaction.hide(fg1);
			fragmentTransaction.remove(fg1);
		}
		if (fg2 != null) {
			fragmentTransaction.hide(fg2);
		}
		if (fg3 != null) {
			fragmentTransaction.hide(fg3);
			fragmentTransaction.remove(fg3);
		}
		if (fg4 != null) {
			fragmentTransaction.hide(fg4);
			fragmentTransaction.remove(fg4);
		}
		if (fg6 != null) {
			fragmentTransaction.hide(fg6);
			fragmentTransaction.remove(fg6);
		}
	}

	public void clearChioce() {
		course_image.setImageResource(R.mipmap.footicon1);
		course_text.setTextColor(gray);
		found_image.setImageResource(R.mipmap.footicon2);
		found_text.setTextColor(gray);
		settings_image.setImageResource(R.mipmap.footicon3);
		settings_text.setTextColor(gray);
	}

	/**
	 * Built with the no-argument constructor in onCreate, so it runs on the main thread; worker
	 * threads and the receiver post to it, and their results touch views only here.
	 */
	class UiHandler extends Handler {
		public UiHandler() {
		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("UiHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			int ret = 0;
			switch (msg.what) {
			// what=1 switches the bar and menu to the gallery page without changing fragments.
			case 1:
				updateActionBar(1);
				updateActionBarMenu(1);
				break;
			// arg1 is the code ParseXml read from the socket reply: 1 starts and 2 stops recording
			// via ServiceOperationThread, 3 and 6 drop the Wi-Fi link, -33 starts recording
			// directly, -34 runs the picture download check, and -11 and -32 do nothing.
			case 2:// command received from the socket service
				ret = msg.arg1;
				Log.d("info", "handleMessage......:" + msg.arg1);
				if(ret == 1) {
					new Thread(new ServiceOperationThread(HttpUtils.RecordStart)).start();
				}else if (ret == 2) {
					new Thread(new ServiceOperationThread(HttpUtils.RecordStop)).start();
				}else if (ret == 3) {
					WiFiUtil.disconnect(context);
					isOnline = true;
				}else if (ret == 6) {
					WiFiUtil.disconnect(context);
					isOnline = true;
				}else if(ret == -11){
				}else if (ret == -32 || ret == -33) {
					if(ret == -33){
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
				}else if(ret == -34){
					new Thread(new onkeyPictureThread()).start();
				}
				break;
			case 4:
				// what=4 and what=6 open settings sub pages 3 and 5, which get the Up arrow.
				setChioceItem(3);
				break;
			case 6:
				setChioceItem(5);
				break;
			case 7:// switch language and restart
				// arg1 0 selects Chinese, any other value English; the configuration is updated,
				// then the launch activity restarts with CLEAR_TOP and this one finishes so the
				// new strings load.
				int index = msg.arg1;
				if(index == 0){
					Locale.setDefault(Locale.CHINESE);
					Configuration config = getBaseContext().getResources().getConfiguration();
					config.locale = Locale.CHINESE;
					getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
				}else{
					Locale.setDefault(Locale.ENGLISH);
					Configuration config = getBaseContext().getResources().getConfiguration();
					config.locale = Locale.ENGLISH;
					getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
				}
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
				case 8:// result of adding a device
					// arg1 1 means the device was checked and stored, so the player opens; 2 means
					// no connected Wi-Fi or a failed check, and only the dialog closes.
					int isConnect = msg.arg1;
					TableDeviceInfoUtil ins = new TableDeviceInfoUtil(context);
					ins.query();
					dialog.dismiss();
					if(isConnect == 1){
						new Thread(new toPlayerThread()).start();
					}
					break;
				case 9:// open the player
					// what=9 comes from toPlayerThread after its 500 ms delay.
					Intent playerIntent = new Intent(context, PlayerActivity.class);
					startActivity(playerIntent);
					break;
			}
		}
	}




	/**
	 * Set in onCreate before setChioceItem first runs; fragment transactions depend on it.
	 */
	FragmentManager fManager;
	private UiHandler handler;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the system never finishes the activity on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True during the 2000 ms after the first Back press; the timer thread resets it.
	 */
	private Boolean isExit = false;

	private void exitBy2Click() {
		// On settings sub pages Back returns to the settings tab instead of starting the exit
		// sequence.
		if(currFragmentIndex == 3 || currFragmentIndex == 4 || currFragmentIndex == 5){
			setChioceItem(2);;
		}else{
			if (isExit == false) {
				isExit = true;
				xToast.makeText(MainActivity.this, getResources().getString(R.string.exit)).show();
				// Example: press at 0 ms sets the flag; a second press before 2000 ms exits, a
				// press after that starts the toast cycle again.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}

				}, 2000);
			} else {
				// stop socket service
				SocketService.stop = true;
				// SocketService.stop is set before stopService so the service sees it when it
				// stops.
				Intent intent = new Intent();
				intent.setClass(this, SocketService.class);
				stopService(intent);

				WiFiUtil.disconnect(context);

				// reconnect last wifi
				if (Utils.connectId != -99999999) {
					try {
						WiFiUtil.enadbleNetWork(context, Utils.connectId);
					} catch (Exception e) {
					}
				}
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid()); // finish process
			}
		}
	}

	SocketReceiver socketReceiver;

	public class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with action SOCKER_RCV and extra "action" equal to RcvStr are handled;
			// the "content" XML becomes an integer code sent to the handler as what=2, arg1=code.
			if (intent.getAction().equals(SOCKER_RCV)) {
				String action = intent.getExtras().getString("action");
				if (action.equals("RcvStr")) {
					String rcv = intent.getExtras().getString("content");
					int ret = new ParseXml().readStringXmlOut(rcv);
					Log.i(TAG, "-------------SocketReceiver---:" + ret);
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = ret;
					MainActivity.this.handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Creates a new non-cancellable spinner for each add; the what=8 handler case dismisses it.
	 */
	public void showDialogAddBtn(){
		this.dialog = new ProgressDialog(MainActivity.this);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setCancelable(false);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setMessage(getResources().getString(R.string.refresh_ing));
		this.dialog.show();
	}

	class addDeviceThread extends Thread{
		@Override
		public void run() {
			// Runs off the main thread since every step is a blocking HTTP call; all results go
			// back as what=8 messages.
			boolean isCon = false;

			ParseXml pxml = null;
			String res = null;

			// With no connected SSID the add fails at once with arg1=2.
			String SSID = WiFiUtil.getConnectedSSID(context);
			if(SSID != null && !"".equals(SSID)){
				SSID = SSID.substring(1, SSID.length()-1);
			}else{
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = 2;
				handler.sendMessage(msg);
				return;
			}

			// check that the connected wifi is one of our devices
			res= HttpUtils.submitGetData(HttpUtils.GetDeviceInvilible);
			pxml = new ParseXml();
			String strRet = pxml.readStringXmlOutString(res);
			// The device-check reply must equal this fixed string; any other reply, including a
			// failed request, ends the add with arg1=2.
			if ("ZXKJ518".equals(strRet)) {
				isCon = true;
			}else{
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = 2;
				handler.sendMessage(msg);
				return;
			}

			if(isCon){
				String fileconnect = HttpUtils.submitGetData(HttpUtils.fileConnectDownload);
				int m = new ParseXml().readStringXmlOut(fileconnect);
				// A positive file-connect reply starts a one-key download; if the record status is
				// 2, recording is stopped to fetch the one-key file path and file list, then
				// restarted before the download begins.
				if(m >0){
					String record = HttpUtils.submitGetData(HttpUtils.isOnRecord);
					m = new ParseXml().readStringXmlOut(record);
					if(m == 2){
						// stop recording
						HttpUtils.submitGetData(HttpUtils.RecordStop);

						// one key file path
						String onekeypath = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
						String filelistwifiName = HttpUtils.submitGetData(HttpUtils.FileList);
						// start recording again
						HttpUtils.submitGetData(HttpUtils.RecordStart);
						new Thread(new OneKeyDownloadThread(context, false, onekeypath, filelistwifiName)).start();
					}else{
						new Thread(new OneKeyDownloadThread(context, false)).start();
					}
				}

				// The device is stored even when no download started; deleting by SSID first keeps
				// one row per SSID, and Utils.isDeviceConnect is set before reporting success.
				TableDeviceInfoUtil tdi = new TableDeviceInfoUtil(context);
				DeviceListViewEntity entity = new DeviceListViewEntity();
				entity.setDeviceName(SSID);
				entity.setOnline(true);
				entity.setSSID(SSID);
				entity.setPassWord("");
				entity.setFileNums(0);
				tdi.delete("ssid", SSID);
				tdi.insert(entity);
				Utils.isDeviceConnect = true;
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = 1;
				handler.sendMessage(msg);

			}
		}
	}

	class toPlayerThread extends Thread{
		@Override
		public void run() {
			try {
				// The 500 ms pause delays opening the player; the handler starts the activity on
				// the main thread.
				Thread.sleep(500);
				MainActivity.this.handler.sendEmptyMessage(9);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class onkeyPictureThread extends Thread{
		@Override
		public void run() {
			// A positive record status passes true to OneKeyDownloadThread, zero or negative
			// passes false.
			String reply = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
			ParseXml pxml = new ParseXml();
			int status = pxml.readStringXmlOut(reply);
			if(status > 0){
				new Thread(new OneKeyDownloadThread(MainActivity.this, true)).start();
			}else{
				new Thread(new OneKeyDownloadThread(MainActivity.this, false)).start();
			}
		}
	}


	private void setRecordStop(){
		Thread th = new Thread() {
			public void run() {
				String ret = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
				ParseXml pxml = new ParseXml();
				int status = pxml.readStringXmlOut(ret);
				if (status == 1) {// stop recording if it is running
					HttpUtils.submitGetData(HttpUtils.RecordStop);
				}
			}
		};
		th.start();
	}
}
