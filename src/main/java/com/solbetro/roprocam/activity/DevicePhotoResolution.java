/*
 * Shows the camera's photo resolution choices as a list and marks the entry whose name equals the
 * "fenbianlv" extra. A tap moves the single selection to the tapped row. A background thread then
 * sends a GET request made of HttpUtils.SetCaptureSize plus the row position, and parses the XML
 * reply. After the request returns the screen closes, whatever the reply said.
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

public class DevicePhotoResolution extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private String currItemStr;
	private Context context;
	
	private ListView listView;
	
	private TitleBarView titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call stays
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context=this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		
		initTitleBar();
		// This must be read before initDataList, which compares it with every item name; a null
		// value would throw there in equals.
		currItemStr=this.getIntent().getExtras().getString("fenbianlv");
		initDataList();
		 //对应的ListView  
		listView = (ListView) findViewById(R.id.graphiclistview);  
		// The adapter is given the same list object that onItemClick changes, so
		// notifyDataSetChanged is enough to redraw the new selection.
		adapter=new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}
	
	public void initTitleBar(){
		 titleBar=(TitleBarView) findViewById(R.id.title_bar);  
		 titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		 titleBar.setTitleText(R.string.paizhao_fenbianlv); 
		 titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		 
		        // From KitKat on, the status bar is made translucent and content draws under it.
		        // The title bar is shifted down by the status bar height so it is not covered.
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
	public void initDataList(){
		    // This is the shared list held in Commend, so select flags set here and in onItemClick
		    // stay on those items after this screen closes; they are cleared first.
		    datalist=Commend.photoResolutiondataList;
		    for (int i=0; i<datalist.size();i++){
		    	GraphicItem item=datalist.get(i);
		    	item.setSelect(false);
		    	// The match is by display name. If no name matches, nothing starts selected; if
		    	// two items share the name, both do.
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
		// All flags are cleared before the tapped item is set, so exactly one row is selected
		// afterwards.
		for (int i=0; i<datalist.size();i++){
			GraphicItem item=datalist.get(i);
			item.setSelect(false);
		}
		GraphicItem item=datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		// updateStatus is passed as a Runnable, so its run executes on this new thread. The
		// zero-based list position is the value sent, so the list order must follow the device's
		// value codes.
		new Thread(new updateStatus(position)).start();
	}
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	}  
	
	
	
	/**
	 * Runs the setting request off the UI thread for the position it was given.
	 */
	class updateStatus extends Thread{

		int position;
		public updateStatus(int position) {
			this.position = position;
		}
		
		@SuppressWarnings("unused")
		@Override
		public void run() {
			// The position is appended as decimal text; for example, position 2 gives
			// SetCaptureSize followed by "2".
			String msg=HttpUtils.submitGetData(HttpUtils.SetCaptureSize+position);
			final ParseXml parse=new ParseXml();
			int ret=parse.readStringXmlOut(msg);
			Log.i("info", "ddd:"+ret);
		    ((Activity)context).finish();
		}
	}	
	
}
