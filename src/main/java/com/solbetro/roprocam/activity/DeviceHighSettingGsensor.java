/*
 * Lets the user pick an option from a list chosen by the system locale, then sends the pick to the
 * device. initDataList picks one of five Commend lists by language and country. It then selects
 * the item whose name matches the "fenbianlv" extra. The adapter is built on that list, and a tap
 * moves the single selection. A background updateStatus requests HttpUtils.SetGSensor plus the
 * tapped index, parses the XML reply and finishes the activity.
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
 * Description:G-sensor设置
 * </p>
 * 
 */
public class DeviceHighSettingGsensor extends BaseActivity implements AdapterView.OnItemClickListener{
	private GraphicListAdapter adapter;
	private ListView listView;
	private List<GraphicItem> datalist;
	private TitleBarView titleBar;
	/**
	 * Refers to this activity, so the worker thread can finish it.
	 */
	private Context context;
	/**
	 * Current value's name from the intent; it has to be written in the same language as the list
	 * initDataList picks, or no row starts selected.
	 */
	private String currItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which is the only point where window features can still
		// be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		initTitleBar();
		// Read before initDataList, which calls equals on it, so the intent must supply this
		// extra.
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
		titleBar.setTitleText(R.string.Gsensor);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		// From KitKat the status bar is translucent; the title bar is moved down by its height so
		// the two do not overlap.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceHighSettingGsensor.this.finish();
			}
		});
		
	}
	public void initDataList() {
        // These two log lines only record the locale used for the choice below.
        Log.d("language", "language = "+getResources().getConfiguration().locale.getLanguage());
        Log.d("language", "country = "+getResources().getConfiguration().locale.getCountry());
		// Picks the option list by language code, Taiwan's by country. Any code not listed falls back to HS_Gsensor.
		String language = getResources().getConfiguration().locale.getLanguage();
        // The order of the tests matters: zh-CN selects HS_Gsensor_cn, while zh-TW and even en-TW
        // reach the second branch and select HS_Gsensor_tw; ru and vi are tested only after the TW
        // check.
        if(language.equals("zh") && !getResources().getConfiguration().locale.getCountry().equals("TW")){//中文
			datalist = Commend.HS_Gsensor_cn;
        }else if(getResources().getConfiguration().locale.getCountry().equals("TW")){//台湾
        	datalist = Commend.HS_Gsensor_tw;
        	
        }else if(language.equals("ru")){//俄罗斯
        	datalist = Commend.HS_Gsensor_ru;
        }else if(language.equals("vi")){//越南
        	datalist = Commend.HS_Gsensor_vi;
        }else{//英文
        	datalist = Commend.HS_Gsensor;
        }
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
			// Names are compared exactly, so a value sent in another language than the chosen list
			// leaves every row unselected.
			if (currItemStr.equals(it.getName())) {
				it.setSelect(true);
			}
		
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen and still reaches the superclass call after the switch; other ids
		// return the superclass result directly.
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
		// All flags are cleared first, so only the tapped row stays selected after
		// notifyDataSetChanged redraws.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
		}
		GraphicItem it = datalist.get(position);
		it.setSelect(true);
		adapter.notifyDataSetChanged();
		// The same index goes out whichever localized list is shown, so all five lists must keep
		// their entries in the same order, e.g. row 1 has to mean one value in every language.
		new Thread(new  updateStatus(position)).start();

		
	
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with nothing added, so the options menu has no entries.
		return true;
	}
	
	
	/**
	 * Stores the index; it runs as the Runnable of the Thread created in onItemClick.
	 */
	class updateStatus extends Thread {
			int position;
			public updateStatus(int position) {
				
				this.position = position;
			}

			public void run() {
				String url = HttpUtils.SetGSensor + position;
				String result = HttpUtils.submitGetData(url);
				ParseXml parasXml = new ParseXml();
				int ret = parasXml.readStringXmlOut(result);
				// The result is only logged; finish follows whatever the device answered.
				Log.i("SettingValue", ret + "");
				((Activity) context).finish();

			}

		}
}
