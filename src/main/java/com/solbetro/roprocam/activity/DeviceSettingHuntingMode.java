/*
 * One list screen serves seven camera settings, chosen by the "type" extra: hunting mode, video
 * length, photo interval, timelapse, continuous shot, ISO and PIR sensitivity. The value of
 * m_curType set from that extra picks the title, the shared Commend list and the request prefix.
 * The "value" extra names the entry shown as selected. A tap selects that row and shows a spinner.
 * A worker thread sends the prefix plus the row position, parses the reply, waits a second, and
 * posts 1 on a result of 0 or 2 otherwise. The main-thread handler then shows a toast and closes
 * the screen.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.adapter.GraphicListAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * 设置-》猎相模式
 */
public class DeviceSettingHuntingMode extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private String currItemStr;
	private Context context;

	private ListView listView;

	private TitleBarView titleBar;

	/**
	 * Codes 0 to 6 identify the setting being edited. m_curType starts at int's default 0, which
	 * equals SettingType_huntingMode.
	 */
	private static int SettingType_huntingMode = 0;	
	private static int SettingType_videoLentgh = 1;
	private static int SettingType_photo_interval = 2;
	private static int SettingType_photo_timelapse = 3;
	private static int SettingType_continue_shot = 4;
	private static int SettingType_ISO = 5;
	private static int SettingType_pir_sensitivity = 6;
	/**
	 * Set in onCreate before initTitleBar and initDataList, both of which branch on it; the worker
	 * thread reads it again to choose the request prefix.
	 */
	public int m_curType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);

		// Two extras are read: "value", the current entry's display name, and "type", which
		// setting to edit.
		Bundle b = this.getIntent().getExtras();
		currItemStr = b.getString("value");
		
		String type = b.getString("type");
		// Matching is exact and case-sensitive, so "iso" matches nothing and m_curType stays 0,
		// which runs the hunting mode screen. A null type throws here.
		if (type.equals("huntingmode")) {
			m_curType = SettingType_huntingMode;			
		} else if (type.equals("video_length")) {
			m_curType = SettingType_videoLentgh;	
		} else if (type.equals("photo_interval")) {
			m_curType = SettingType_photo_interval;
		} else if (type.equals("photo_timelapse")) {
			m_curType = SettingType_photo_timelapse;
		} else if (type.equals("continue_shot")) {
			m_curType = SettingType_continue_shot;
		} else if (type.equals("ISO")) {
			m_curType = SettingType_ISO;
		} else if (type.equals("pir_sensitivity")) {
			m_curType = SettingType_pir_sensitivity;
		}
		
		// These calls must come after m_curType is set above, because each picks its title or list
		// from it.
		initTitleBar();
		initDataList();
		// 对应的ListView
		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter=new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		uihandler = new UiHandler();

		initDialog();

	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		// For example, type "ISO" sets m_curType to 5, which selects lu_iso_title here.
		if (m_curType == SettingType_huntingMode) {
			titleBar.setTitleText(R.string.lu_hunting_mode); 
		} else if (m_curType == SettingType_videoLentgh) {
			titleBar.setTitleText(R.string.lu_video_length);
		} else if (m_curType == SettingType_photo_interval) {
			titleBar.setTitleText(R.string.lu_photo_interval);
		} else if (m_curType == SettingType_photo_timelapse) {
			titleBar.setTitleText(R.string.lu_photo_timelapse);
		} else if(m_curType == SettingType_continue_shot) {
			titleBar.setTitleText(R.string.lu_continue_shot);
		} else if (m_curType == SettingType_ISO) {
			titleBar.setTitleText(R.string.lu_iso_title);
		} else if (m_curType == SettingType_pir_sensitivity) {
			titleBar.setTitleText(R.string.lu_pir_sensitivity);
		}


		titleBar.setBtnLeftImage(R.mipmap.back_cicle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// 设置Window Flag(透明状态栏,这种方式会让应用的内容覆盖状态栏)
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}

		titleBar.setBtnLeftOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	public void initDataList() {
		// The same code picks the list; type "ISO" gives Commend.huntingISOList, which is shared,
		// so flags left by an earlier screen are reset below.
		if (m_curType == SettingType_huntingMode) {
			datalist = Commend.huntingModeList;
		} else if (m_curType == SettingType_videoLentgh) {
			datalist = Commend.videoLengthList;
		} else if (m_curType == SettingType_photo_interval) {
			datalist = Commend.photoIntervalList;
		} else if (m_curType == SettingType_photo_timelapse) {
			datalist = Commend.photoTimelapseList;
		} else if (m_curType == SettingType_continue_shot) {
			datalist = Commend.continueShotList;
		} else if (m_curType == SettingType_ISO) {
			datalist = Commend.huntingISOList;
		} else if (m_curType == SettingType_pir_sensitivity) {
			datalist = Commend.pirSensitivityList;
		}
		
		// Every flag is cleared, then the item whose name equals the "value" extra is set; with no
		// match, no row starts selected.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			item.setSelect(false);
			if (currItemStr.equals(item.getName())) {
				item.setSelect(true);
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: {

			finish();
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing every flag first keeps exactly one row selected after the tap.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			item.setSelect(false);
		}
		GraphicItem item = datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		watingDialog
				.setMessage(context.getResources().getString(R.string.operation_wait));
		// The dialog was made non-cancelable in initDialog, so it blocks further taps until the
		// handler dismisses it.
		watingDialog.show();

		// The zero-based row position is what gets sent, so list order must follow the device's
		// value codes for each setting.
		new Thread(new updateStatus(position)).start();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private UiHandler uihandler;
	public ProgressDialog watingDialog;

	/**
	 * Created with the no-argument constructor in onCreate, so it runs on the main thread, where
	 * the dialog and toast may be used.
	 */
	class UiHandler extends Handler {
		public UiHandler() {
		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 means the device returned 0 and 2 means any other result; both dismiss the
			// spinner, toast and close.
			switch (msg.what) {
			case 1: {
				watingDialog.dismiss();
				xToast.makeText(
						DeviceSettingHuntingMode.this,
						DeviceSettingHuntingMode.this.getResources().getString(
								R.string.tip_setting_success)).show();
				((Activity) context).finish();
				break;
			}
			case 2: {// 设置失败
				watingDialog.dismiss();
				xToast.makeText(
						DeviceSettingHuntingMode.this,
						DeviceSettingHuntingMode.this.getResources().getString(
								R.string.tip_setting_fail)).show();
				((Activity) context).finish();
				break;
			}
			}
		}
	}

	class updateStatus extends Thread {

		int position;

		public updateStatus(int position) {
			this.position = position;
		}

		@SuppressWarnings("unused")
		@Override
		public void run() {
			// Exactly one branch adds its prefix; for example, ISO with position 3 sends SET_ISO
			// followed by "3".
			String msg = null;
			if (m_curType == SettingType_huntingMode) {
				msg = HttpUtils.submitGetData(HttpUtils.SET_HUNTING_MODE + position);
			} else if (m_curType == SettingType_videoLentgh) {
				msg = HttpUtils.submitGetData(HttpUtils.SET_VIDEO_LENGTH + position);
			} else if (m_curType == SettingType_photo_interval) {
				msg = HttpUtils.submitGetData(HttpUtils.SET_PHOTO_INTERVAL + position);
			} else if (m_curType == SettingType_photo_timelapse) {
				msg = HttpUtils.submitGetData(HttpUtils.SET_PHOTO_TIMELAPSE + position);
			} else if (m_curType == SettingType_continue_shot) {
				msg = HttpUtils.submitGetData(HttpUtils.SET_CONTINUE_SHOT + position);
			} else if (m_curType == SettingType_ISO) {
				msg = HttpUtils.submitGetData(HttpUtils.SET_ISO + position);
			} else if (m_curType == SettingType_pir_sensitivity) {
				msg = HttpUtils.submitGetData(HttpUtils.SET_PIR_SENSITIVITY + position);
			}
			
			Log.i("DeviceSettingHuntingMode", "ddd:" + msg);
			final ParseXml parse = new ParseXml();
			int ret = parse.readStringXmlOut(msg);

			try {
				// Holds the result one second after parsing, so the spinner shows at least that
				// long.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Only a parsed result of exactly 0 is treated as success.
			if (ret == 0)
				uihandler.sendEmptyMessage(1);
			else
				uihandler.sendEmptyMessage(2);

			Log.i("DeviceSettingHuntingMode", "ddd:" + ret);

		}
	}

	/**
	 * A spinner that neither Back nor an outside touch can close, so only UiHandler dismisses it.
	 */
	public void initDialog() {
		watingDialog = new ProgressDialog(this);
		watingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		watingDialog.setCancelable(false);
		watingDialog.setCanceledOnTouchOutside(false);
		watingDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

}
