/*
 * Shows a locale-dependent list of options and sends the tapped one to the device. initDataList
 * picks one of three Commend lists by language and country. It then selects the item whose name
 * matches the "fenbianlv" extra. A tap keeps one selection, redraws, and starts updateStatus. That
 * thread requests HttpUtils.setStopCar plus the index, parses the XML reply and finishes the
 * activity.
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
 * Description:停车监控设置
 * </p>
 * 
 */
public class DeviceHighSettingStopcar extends BaseActivity implements AdapterView.OnItemClickListener{
	private GraphicListAdapter adapter;
	private ListView listView;
	private List<GraphicItem> datalist;
	private TitleBarView titleBar;
	/**
	 * This activity; updateStatus casts it to Activity to finish the screen from its thread.
	 */
	private Context context;
	/**
	 * Name of the current value; it only matches when it is in the same language as the chosen
	 * list.
	 */
	private String currItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Precedes setContentView, since window features can no longer be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set before initTitleBar, which needs it to measure the status bar.
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		initTitleBar();
		// initDataList calls equals on this value, so the extra has to be present in the intent.
		currItemStr = getIntent().getExtras().getString("fenbianlv");
		initDataList();
		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	public void initTitleBar() {
		titleBar=(TitleBarView)findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE,View.VISIBLE,View.GONE);
		titleBar.setTitleText(R.string.stopcar_jiankong);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		
		// From KitKat the status bar turns translucent, and the title bar is shifted down by its
		// height.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceHighSettingStopcar.this.finish();
			}
		});
		
	}
	public void initDataList() {
        // Chooses the option list by system language, Taiwan's by country. Every code not matched uses HS_StopCarlook.
        String language = getResources().getConfiguration().locale.getLanguage();
        
        // zh outside TW gets HS_StopCarlook_cn; any locale with country TW gets the tw list, e.g.
        // zh-TW and en-TW both, and every other locale, including ru, gets the default list.
        if(language.equals("zh") && !getResources().getConfiguration().locale.getCountry().equals("TW")){//中文
			datalist = Commend.HS_StopCarlook_cn;
        }else if(getResources().getConfiguration().locale.getCountry().equals("TW")){//台湾
        	datalist = Commend.HS_StopCarlook_tw;
        	
        }else{//英文
        	datalist = Commend.HS_StopCarlook;
        }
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
		// Home finishes and still calls the superclass; other ids return its result directly.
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
		// Every flag is reset before the tapped one is set, keeping exactly one selected row.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
		}
		GraphicItem it = datalist.get(position);
		it.setSelect(true);
		adapter.notifyDataSetChanged();
		// The index is sent unchanged whichever list is shown, so the three lists must share one
		// entry order, e.g. row 2 sends 2 in any language; the request runs on a worker thread
		// because Android blocks network access from the UI thread.
		new Thread(new  updateStatus(position)).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no entries gives an empty options menu.
		return true;
	}
	
	
	/**
	 * Carries the tapped index and is run through a separate Thread that takes it as a Runnable.
	 */
	class updateStatus extends Thread {
			int position;
			public updateStatus(int position) {
				this.position = position;
			}

			public void run() {
				String url = HttpUtils.setStopCar + position;
				String result = HttpUtils.submitGetData(url);
				ParseXml parasXml = new ParseXml();
				int ret = parasXml.readStringXmlOut(result);
				// The parsed reply is logged and otherwise ignored; the screen closes regardless.
				Log.i("SettingValue", ret + "");
				((Activity) context).finish();

			}

		}
}
