/*
 * Lets the user pick the video recording resolution from the shared Commend list and marks the
 * entry named by the "fenbianlv" extra. A tap selects that row and shows a spinner that cannot be
 * cancelled. A worker thread then sends HttpUtils.SetRecordSize plus the row position, parses the
 * reply and waits one second. It then posts message 1 for a result of 0, or 2 otherwise, to a
 * handler on the main thread. That handler hides the spinner, shows a success or failure toast and
 * closes the screen.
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

public class DeviceRecordResolution extends BaseActivity implements AdapterView.OnItemClickListener{
	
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
		context=this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		
		initTitleBar();
		// This must be read before initDataList compares it with each item name; a null value
		// would throw there.
		currItemStr=this.getIntent().getExtras().getString("fenbianlv");
		initDataList();
		 //对应的ListView  
		listView = (ListView) findViewById(R.id.graphiclistview);  
		adapter=new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The no-argument Handler constructor binds to the looper of the creating thread, here the
		// main thread. That lets handleMessage touch the dialog and the toast.
		uihandler=new UiHandler();
		
		// This must run in onCreate, before any tap, because onItemClick shows watingDialog and
		// the worker later relies on uihandler.
		initDialog();
		
	}
	
	public void initTitleBar(){
		 titleBar=(TitleBarView) findViewById(R.id.title_bar);  
		 titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		 titleBar.setTitleText(R.string.luxiang_fenbianlv); 
		 titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		 
        // From KitKat on, the status bar is translucent, so the title bar is moved down by its
        // height to stay visible.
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
		    // This is the shared list held in Commend, so select flags stay on its items after
		    // this screen closes; they are cleared first.
		    datalist=Commend.recordResolutiondatalist;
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
		for (int i=0; i<datalist.size();i++){
			GraphicItem item=datalist.get(i);
			item.setSelect(false);
		}
		// Flags were all cleared just above, so this leaves a single selected row for the adapter
		// to draw.
		GraphicItem item=datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		watingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
		// The dialog cannot be cancelled, so the user cannot tap again until the handler dismisses
		// it.
		watingDialog.show();
		
		// The zero-based row position is the value sent; for example, the third row sends
		// SetRecordSize followed by "2".
		new Thread(new updateStatus(position)).start();
	}
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	}
	
	/**
	 * Assigned once in onCreate on the main thread and used by the worker thread to report its
	 * result.
	 */
	private UiHandler uihandler;
	public ProgressDialog watingDialog;	
	
	class UiHandler extends Handler {  
        public UiHandler() {  
        }  
        public UiHandler(Looper looper){  
            super(looper);  
        }  
          
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            // Only codes 1 (success) and 2 (failure) are posted by updateStatus; both close the
            // dialog and then the screen.
            switch (msg.what){
            case 1:{
            	watingDialog.dismiss();
            	xToast.makeText(DeviceRecordResolution.this, DeviceRecordResolution.this.getResources().getString(R.string.tip_setting_success)).show();
    			((Activity)context).finish();
            	break;
            }
            case 2:{//设置失败
            	watingDialog.dismiss();
            	xToast.makeText(DeviceRecordResolution.this, DeviceRecordResolution.this.getResources().getString(R.string.tip_setting_fail)).show();
    			((Activity)context).finish();
            	break;
            	}
            }
            
  
        }  
    }  
	
	class updateStatus extends Thread{

		int position;
		public updateStatus(int position) {
			this.position = position;
		}
		
		@SuppressWarnings("unused")
		@Override
		public void run() {
			String msg=HttpUtils.submitGetData(HttpUtils.SetRecordSize+position);
			Log.i("DeviceRecordResolution", "ddd:"+msg);
			final ParseXml parse=new ParseXml();
			int ret=parse.readStringXmlOut(msg);
			
			// The result is held for one second after the reply is parsed, so the spinner stays up
			// at least that long before the toast.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Only a parsed result of exactly 0 counts as success; any other value, negative or
			// positive, is reported as a failure.
			if(ret == 0)
				uihandler.sendEmptyMessage(1);
			else
				uihandler.sendEmptyMessage(2);	
			
			Log.i("DeviceRecordResolution", "ddd:"+ret);
		    
		}
	}	
	/**
	 * Builds a spinner that neither Back nor an outside touch can close, so it goes away only
	 * through the handler's dismiss.
	 */
	public void initDialog() {
		watingDialog=new ProgressDialog(this);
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
