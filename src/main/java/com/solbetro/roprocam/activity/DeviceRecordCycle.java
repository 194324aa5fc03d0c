/*
 * Lets the user pick the loop recording setting from a list whose item names follow the UI
 * language. It marks the entry named by the "fenbianlv" extra. A tap moves the single selection to
 * the tapped row. A background thread then sends HttpUtils.SetCyclicRecord followed by that item's
 * id, not its row position, and parses the reply. The screen then closes, whatever the reply said.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DeviceRecordCycle extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private String currItemStr;
	private Context context;
	
	private ListView listView;
	
	private TitleBarView titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		
		initTitleBar();
		// This must be set before initDataList, which compares it with the item names of the list
		// chosen for the current locale.
		currItemStr=this.getIntent().getExtras().getString("fenbianlv");
		initDataList();
		// 对应的ListView
		listView = (ListView) findViewById(R.id.graphiclistview);
		// The adapter holds the same shared list that onItemClick updates, so notifyDataSetChanged
		// shows the new flags.
		adapter=new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.xunhuanluying); 
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);		 
		        // On KitKat and later, content draws under a translucent status bar, so the title
		        // bar is pushed down by the status bar height.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		        	Window window = getWindow();
		            //设置Window Flag(透明状态栏,这种方式会让应用的内容覆盖状态栏)
		            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            
		            int statusBarHeight=ScreenUtil.getStatusBarHeight(context);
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
		// The list is chosen by UI language, so item names match the language the caller's string
		// was given in; Taiwan's list goes by country. Any language not tested here falls back to cycleRecord.
		if (this.getResources().getConfiguration().locale.getLanguage().equals("zh") && !this.getResources().getConfiguration().locale.getCountry().equals("TW"))
		{
			datalist = Commend.cycleRecord_cn;
		} else if(this.getResources().getConfiguration().locale.getCountry().equals("TW"))
		{
			datalist = Commend.cycleRecord_tw;	
		} else if(this.getResources().getConfiguration().locale.getLanguage().equals("ru"))
		{
			datalist = Commend.cycleRecord_ru;	
		} else if(this.getResources().getConfiguration().locale.getLanguage().equals("vi"))
		{
			datalist = Commend.cycleRecord_vi;	
		} else
		{
			datalist = Commend.cycleRecord;				
		}
	    // Each list is shared in Commend, so the flags an earlier opening left are cleared first.
	    for (int i=0; i<datalist.size();i++){
	    	GraphicItem item=datalist.get(i);
	    	item.setSelect(false);
	    	if (currItemStr.equals(item.getName())){
	    		item.setSelect(true);
	    	}
	    	
	    }
		
	}
	
	 @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {  
	         switch (item.getItemId()) {  

				case android.R.id.home:  
				{
					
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every flag is cleared before the tapped item is set, so only one row stays selected.
		for (int i=0; i<datalist.size();i++){
			GraphicItem item=datalist.get(i);
			item.setSelect(false);
		}
		
		GraphicItem item=datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		// The value sent is the item's id converted to an int, so the device code does not depend
		// on where the item sits in the list.
		new Thread(new updateStatus(Integer.valueOf(item.getId()).intValue())).start();
	}
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	}  
	
	
	
	/**
	 * Sends the chosen value on a worker thread; the field name is position, but it holds the item
	 * id passed from onItemClick.
	 */
	class updateStatus extends Thread{

		int position;
		public updateStatus(int position) {
			this.position = position;
		}
		
		@SuppressWarnings("unused")
		@Override
		public void run() {
			// For example, an id of 5 gives SetCyclicRecord followed by "5".
			String msg=HttpUtils.submitGetData(HttpUtils.SetCyclicRecord+position);
			final ParseXml parse=new ParseXml();
			int ret=parse.readStringXmlOut(msg);
		    
		    ((Activity)context).finish();
		}
	}
	
}
