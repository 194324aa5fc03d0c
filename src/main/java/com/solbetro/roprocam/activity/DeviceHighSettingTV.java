/*
 * Presents the options from Commend.HS_TVtype with the current one, named by the "fenbianlv"
 * extra, preselected. A tapped option's index goes to the device over HTTP. onCreate reads the
 * extra, fills the flags and only then builds the adapter. A tap resets all flags, marks the
 * tapped row and redraws. updateStatus sends HttpUtils.setTVType plus the index on a background
 * thread, parses the XML reply and finishes the activity.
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
 * Description:TV制式设置
 * </p>
 * 
 */
public class DeviceHighSettingTV extends BaseActivity implements AdapterView.OnItemClickListener{
	private GraphicListAdapter adapter;
	private ListView listView;
	private List<GraphicItem> datalist;
	private TitleBarView titleBar;
	/**
	 * Kept so the background thread can finish this activity.
	 */
	private Context context;
	/**
	 * The device's current value by name; only an exact equals match starts selected.
	 */
	private String currItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		initTitleBar();
		// Needed by initDataList, so the intent must carry the "fenbianlv" string.
		currItemStr = getIntent().getExtras().getString("fenbianlv");
		initDataList();
		listView = (ListView) findViewById(R.id.graphiclistview);
		// The adapter is made after initDataList, so the first drawing already shows the current
		// value.
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	public void initTitleBar() {
		titleBar=(TitleBarView)findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE,View.VISIBLE,View.GONE);
		titleBar.setTitleText(R.string.tv_zhishi);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		
		// On KitKat and later the title bar is offset by the status bar height, because the
		// translucent bar overlays the window.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceHighSettingTV.this.finish();
			}
		});
		
	}
	public void initDataList() {
		// The items are shared with Commend, so the select flags set here persist beyond this
		// activity and are cleared first.
		datalist = Commend.HS_TVtype;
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
		// Home closes the screen but still passes through to the superclass call; other ids return
		// straight away.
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
		// Resetting every flag before setting the tapped one leaves a single selection on the
		// shared items.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
		}
		GraphicItem it = datalist.get(position);
		it.setSelect(true);
		adapter.notifyDataSetChanged();
		// The list index is sent directly, e.g. the second row sends 1, so HS_TVtype order must
		// match the device's values; Android disallows network calls on the UI thread, hence the
		// worker.
		new Thread(new  updateStatus(position)).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With no items added, the options menu shows nothing.
		return true;
	}
	
	
	/**
	 * Holds the index and runs as the Runnable of the Thread from onItemClick.
	 */
	class updateStatus extends Thread {
			int position;
			public updateStatus(int position) {
				this.position = position;
			}

			public void run() {
				String url = HttpUtils.setTVType + position;
				String result = HttpUtils.submitGetData(url);
				ParseXml parasXml = new ParseXml();
				int ret = parasXml.readStringXmlOut(result);
				// ret is logged only; the screen closes after any reply.
				Log.i("SettingValue", ret + "");
				((Activity) context).finish();

			}

		}
}
