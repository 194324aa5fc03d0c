/*
 * Lists the options in Commend.HS_Ligntlv, marks the one whose name matches the "fenbianlv" extra,
 * and sends a tapped option's index to the device. onCreate has to read the extra before building
 * the list, and it has to build the list before the adapter. A tap clears every flag, sets the
 * tapped one and redraws. A background updateStatus then requests HttpUtils.setFrequency plus the
 * index, parses the XML reply with ParseXml and finishes the activity.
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
 * Description:光源频率设置
 * </p>
 * 
 */
public class DeviceHighSettingFrequency extends BaseActivity implements AdapterView.OnItemClickListener{
	private GraphicListAdapter adapter;
	private ListView listView;
	private List<GraphicItem> datalist;
	private TitleBarView titleBar;
	/**
	 * This activity, kept so the worker thread can finish it after the request completes.
	 */
	private Context context;
	/**
	 * Current value's name from the intent; equals against each item name decides which row starts
	 * selected.
	 */
	private String currItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Assigned before initTitleBar, which passes it to ScreenUtil.getStatusBarHeight.
		context =this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.graphic_listview);
		initTitleBar();
		// initDataList depends on this value being present, so the intent must include the
		// "fenbianlv" string.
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
		titleBar.setTitleText(R.string.lignt_pinglv);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		// On KitKat and later the status bar is translucent, so the title bar gets a top margin
		// equal to the status bar height to stay below it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceHighSettingFrequency.this.finish();
			}
		});
		
	}
	public void initDataList() {
		// Items belong to the shared Commend list, so their select flags outlive this screen and are
		// cleared first.
		datalist = Commend.HS_Ligntlv;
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
		// Home finishes the screen and then falls through to the superclass call; other ids return
		// the superclass result at once.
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
		// Clearing all flags before setting the tapped one keeps a single selection across the
		// shared items.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
		}
		GraphicItem it = datalist.get(position);
		it.setSelect(true);
		adapter.notifyDataSetChanged();
		// The index is sent as is, e.g. the first row sends 0, so HS_Ligntlv must list values in
		// the device's order; network work stays off the UI thread, where Android would reject it.
		new Thread(new  updateStatus(position)).start();
	
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated, so the menu stays empty.
		return true;
	}
	
	
	/**
	 * Holds the tapped index and serves as the Runnable of the Thread started in onItemClick.
	 */
	class updateStatus extends Thread {
			int position;
			public updateStatus(int position) {
				this.position = position;
			}

			public void run() {
				String url = HttpUtils.setFrequency + position;
				String result = HttpUtils.submitGetData(url);
				ParseXml parasXml = new ParseXml();
				int ret = parasXml.readStringXmlOut(result);
				// ret is only written to the log; the next step closes the screen even if the
				// device rejected the value.
				Log.i("SettingValue", ret + "");
				((Activity) context).finish();

			}

		}
}
