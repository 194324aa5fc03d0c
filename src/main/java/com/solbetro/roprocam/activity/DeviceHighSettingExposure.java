/*
 * Shows the options in Commend.HS_Exposure as a single-choice list and sends a new choice to the
 * device over HTTP. The option whose name equals the "fenbianlv" intent extra starts out selected.
 * onCreate wires things in a fixed order: title bar, current value, data list, then adapter and
 * click listener. A tap moves the select flag and redraws the list. updateStatus then appends the
 * tapped index to HttpUtils.setExposure on a background thread, sends the request, parses the XML
 * reply and closes the screen.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * 
 * <p>
 * Description:曝光补偿
 * </p>
 * 
 */
public class DeviceHighSettingExposure extends BaseActivity implements AdapterView.OnItemClickListener{
	private GraphicListAdapter adapter;
	private ListView listView;
	private List<GraphicItem> datalist;
	private TitleBarView titleBar;
	/**
	 * Set to this activity in onCreate; the background updateStatus later casts it back to
	 * Activity to close the screen.
	 */
	private Context context;
	/**
	 * Name of the value the device currently uses; initDataList selects only an item whose name
	 * equals it exactly.
	 */
	private String currItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		setContentView(R.layout.graphic_listview);
		initTitleBar();
		// Read before initDataList, which compares every item name with it, so the launching
		// intent must carry this string extra.
		currItemStr = getIntent().getExtras().getString("fenbianlv");
		initDataList();
		listView = (ListView) findViewById(R.id.graphiclistview);
		// Created after initDataList so the adapter starts from a list whose select flags are
		// already set.
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	public void initTitleBar() {
		titleBar=(TitleBarView)findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE,View.VISIBLE,View.GONE);
		titleBar.setTitleText(R.string.puguang_buchang);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		// From KitKat on, the status bar turns translucent and the window draws beneath it, so the
		// title bar is pushed down by the status bar height.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceHighSettingExposure.this.finish();
			}
		});
		
	}
	public void initDataList() {
		// This is Commend's own list, not a copy, so the select flags stay on its items; those an
		// earlier opening left are cleared first.
		datalist = Commend.HS_Exposure;
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
			if (currItemStr.equals(it.getName())) {
				it.setSelect(true);
			}
			
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home id closes the screen and still hands the item to the superclass; every other id
		// goes to the superclass directly.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Keeps exactly one row selected: all flags are cleared, the tapped row is set, and
		// notifyDataSetChanged redraws the list.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
		}
		GraphicItem it = datalist.get(position);
		it.setSelect(true);
		adapter.notifyDataSetChanged();
		// The row index itself is the value sent, e.g. the third row appends 2 to the URL, so the
		// order of HS_Exposure must follow the device's numbering; the request runs off the main
		// thread because Android blocks network I/O there.
		new Thread(new updateStatus(position)).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	/**
	 * Carries the row index; it is handed to a new Thread as a Runnable, so only its run() method
	 * is used.
	 */
	class updateStatus extends Thread {
		int position;
		public updateStatus(int position) {
			this.position = position;
		}

		public void run() {
			String url = HttpUtils.setExposure + position;
			String result = HttpUtils.submitGetData(url);
			ParseXml parasXml = new ParseXml();
			int ret = parasXml.readStringXmlOut(result);
			// The parsed reply is only logged, and the screen closes whatever value comes back.
			Log.i("SettingValue", ret + "");
			((Activity) context).finish();

		}

	}
}
