/*
 * Lists the camera's SD-card files on two pager tabs, videos first and images second. A background
 * thread fetches the listing over HTTP and parses the XML into two lists. All UI changes go
 * through downLoadHandler by message code: 2 shows the loading dialog, 1 builds the pager, 3 and 4
 * enter and leave multi-select, 5 writes a count into the title, and 6 to 8 pass batch download,
 * batch delete and select-all to the fragment on the current page. A socket broadcast receiver
 * closes the activity on certain device events or a lost heartbeat, and leaving may switch the
 * camera back to record mode through openRecordThread.
 */
package com.solbetro.roprocam.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dkhs.denver.R;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

public class DownLoadFileActivity extends FragmentActivity{
	
	private Context context ;
	private TitleBarView titleBar;
	
	/**
	 * Replaced wholesale by the loader thread with the parsed lists, before the adapter hands them
	 * to the fragments.
	 */
	private ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> localList = new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> videoViewList = new ArrayList<SDCardFileEntity>();
	
    private MyViewPager pager;  
    public ProgressDialog dialog;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm ;
    private DownLoadVideoFrag videoFragment;
    private DownLoadImageFrag imageFragment;
    /**
     * Built on the main thread in onCreate, so messages from the loader thread and from the
     * fragments it is passed to are all handled on the UI thread.
     */
    public downLoadHandler handler ;
    
    private LinearLayout file_batch_menu;
    private RelativeLayout batchDownload_btn;
    private RelativeLayout batchDelete_btn;
    
	/**
	 * Kept by pageChangeListener; the options-menu select-all and the onResume refresh read it,
	 * while the handler cases ask the pager directly.
	 */
	public int currPageIndex = 0;
	/**
	 * Passed to openRecordThread on exit and decides whether recording is started again.
	 */
	private boolean isRecord ;
	private String currssid;
	/**
	 * Select-all state for the options-menu path only; the title-bar path keeps its own flag,
	 * selectAll.
	 */
	public boolean checked = false;
	/**
	 * True from message 3 until message 4; the back key uses it to leave select mode instead of
	 * the screen.
	 */
	private boolean curSelectMode = false;
	private boolean selectAll = false;
	
	/**
	 * Any non-empty value makes the next onResume reload the current page's list once and reset
	 * this to empty.
	 */
	public static String playBackDeleteFile = ""; 
	 
	@SuppressLint("HandlerLeak") 
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		
		// Must run before setContentView, since window features can't be requested once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		// The fragments are not restored: the pager's adapter makes them anew from the list loaded
		// below and keeps them in videoFragment and imageFragment.
		super.onCreate(null);
		context = this ;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.download_activity);
		// Must exist before the loader thread starts, because that thread's first act is sending
		// message 2.
		handler = new downLoadHandler(); 
		
		initTitleBar();		
		
         dm = getResources().getDisplayMetrics();
         pager = (MyViewPager) findViewById(R.id.pager);
         pager.setOffscreenPageLimit(3);//设置最多缓冲3页,防止重复创建fragment
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setOnPageChangeListener(new pageChangeListener());
		// The listing is fetched off the main thread; the pager stays empty until message 1
		// arrives.
		new Thread(new initfileList()).start();


		Intent intent = this.getIntent();
		isRecord = intent.getBooleanExtra("isRecord", false);
		// Compared in onResume with the currently connected network to close the screen if the
		// phone has switched networks.
		currssid = intent.getStringExtra("currSSIDddd");
		
        IntentFilter intentFilter = new IntentFilter();		
	    intentFilter.addAction("com.jia.Socket.ReceiveStr");			
		receiver = new SocketReceiver();             					
		// Only the app's own broadcast is taken; other apps cannot reach this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver,intentFilter);
		}
		
		file_batch_menu = (LinearLayout)this.findViewById(R.id.file_batch_menu);
		batchDownload_btn = (RelativeLayout) this.findViewById(R.id.batchDownload_btn);
		batchDelete_btn = (RelativeLayout) this.findViewById(R.id.batchDelete_btn);
		
		batchDownload_btn.setOnClickListener( new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(6);
				
			}
		});
		
		batchDelete_btn.setOnClickListener( new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(7);
				
			}
		});
	}	
	
	/**
	 * Sends 2 to show the spinner, optionally asks the camera to enter playback mode and waits 200
	 * ms, then requests the file listing and sends 1. Both messages go from this one thread to the
	 * same queue, so the dialog is always built before case 1 dismisses it.
	 */
	class initfileList extends Thread{

		@Override
		public void run() {			
			handler.sendEmptyMessage(2);
			if(Utils.g_bNeedEnterPlayback)
			{
				HttpUtils.submitGetData(HttpUtils.ChangeModeBackPlay);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String xml = HttpUtils.submitGetData(HttpUtils.getSDFiles);
			Log.i("DownLoadFile", "xml:"+xml);
						
			Map<String,ArrayList<SDCardFileEntity>> map = new ParseXml().readDownLoadFileFromXml(xml); 
			imageList = map.get("imageList");
			videoList = map.get("videoList");			
			// The empty catch keeps a list missing from the parsed map from ending the thread
			// before message 1 is sent.
			try {
				Log.i("DownLoadFile", "imageList:"+imageList.size());
				Log.i("DownLoadFile", "videoList:"+videoList.size());
			} catch (Exception e) {
			}
			
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);       
		}
	}
	
	/**
	 * Left title-bar listener while in select mode; sends 4 to go back to normal mode.
	 */
	class nonelMode implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(4);
		}
	}
	
	/**
	 * Right title-bar listener in normal mode; sends 3 to enter select mode.
	 */
	class selectMode implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(3);
		}
		
	}
	
	@SuppressLint("HandlerLeak") 
	class downLoadHandler extends Handler
	{
		public downLoadHandler() {}
		public downLoadHandler(Looper looper) { super(looper); }
		
		@Override public void handleMessage(Message msg) { 
			Log.d("downLoadHandler", "handleMessage......:"+msg.what);
			super.handleMessage(msg); 
			switch(msg.what) { 
			case 1:
		        // The adapter is made only now, so getItem builds the fragments from the freshly
		        // loaded lists.
		        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		        tabs.setViewPager(pager);
		        setTabsValue();
		        dialog.dismiss();				
				break;	
			case 2:
		        // A new dialog is made for each load.
		        initDialog();
		        dialog.setMessage(context.getResources().getString(R.string.getfileinformation));
		        dialog.show();            				
				break;				
			case 3:	

				// Until the file list arrives there are no fragments to switch, and the tap does
				// nothing.
				if(videoFragment == null || imageFragment == null)
				{
					break;
				}
				// Paging and tab taps are locked so the selection stays on one fragment, and the
				// title-bar buttons become Select all and Cancel.
				curSelectMode = true;
				file_batch_menu.setVisibility(View.VISIBLE);
				pager.setScrollble(false);
				tabs.setTextColor(getResources().getColor(R.color.gray));
				tabs.setTabClick(false);
			
				titleBar.removeBtnRightImage();
				titleBar.setBtnRight(R.string.photo_select_all);
				// Reset so the first tap on the right button selects everything.
				selectAll = false;

				titleBar.removeBtnLeftImage();
				titleBar.setBtnLeft(R.string.cancel);

				titleBar.setBtnLeftOnclickListener(new nonelMode());
				titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(8);
					}
				});
				// Page 0 is the video fragment and page 1 the image fragment; only the page in
				// view changes mode.
				int currFragmentId = pager.getCurrentItem();
				
				if(currFragmentId == 0)
				{
					videoFragment.changeMode(2);
				}else if(currFragmentId == 1)
				{
					imageFragment.changeMode(2);
				}
				break;				
			case 4:

				// Puts the title bar and pager back into the state initTitleBar sets up, and
				// returns the current fragment to mode 1.
				curSelectMode = false;
				file_batch_menu.setVisibility(View.GONE);
				pager.setScrollble(true);
				tabs.setTextColor(getResources().getColor(R.color.white));
				tabs.setTabClick(true);
			
				titleBar.setBtnLeft("");
				titleBar.setBtnRightEmpty();
				
				titleBar.setTitleText(R.string.main_menu_camerafile);
				titleBar.setBtnLeftImage(R.mipmap.back_cicle);
				titleBar.setBtnRightImage(R.mipmap.icon_select);

				titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						new Thread(new openRecordThread(isRecord)).start();
						finish();
					}
				});
				
				titleBar.setBtnRightOnclickListener(new selectMode());
				
				int currFragmentId2 = pager.getCurrentItem();
				
				if(currFragmentId2 == 0)
				{
					videoFragment.changeMode(1);
				}else if(currFragmentId2 == 1)
				{
					imageFragment.changeMode(1);
				}
				break;				
			case 5:	// 更新标题 
				// arg1 is the total and arg2 the selected count; for arg1 = 10 and arg2 = 3 the
				// title reads "3/10".
				int totalCount = msg.arg1;
				int selectedCount = msg.arg2;
				titleBar.setTitleTextStr(selectedCount+"/"+totalCount);
				break;
			case 6:	// 批量下载
				int currFragmentId3 = pager.getCurrentItem();
				if(currFragmentId3 == 0)
				{
					videoFragment.setDownloadBtnOnclick();
				}else if(currFragmentId3 == 1)
				{
					imageFragment.setDownloadBtnOnclick();
				}				
				break;
			case 7:	// 批量删除
				int currFragmentId4 = pager.getCurrentItem();
				if(currFragmentId4 == 0)
				{
					videoFragment.setDeletBtnOnclick();
				}else if(currFragmentId4 == 1)
				{
					imageFragment.setDeletBtnOnclick();
				}	
				
				break;		
			case 8:		//全选
				int currFragmentId5 = pager.getCurrentItem();
				
				// Toggles: with selectAll false a tap selects all and shows cancel_select; the
				// next tap clears the selection and shows photo_select_all again.
				if(selectAll)
				{
					selectAll = false;				
					titleBar.setBtnRight(R.string.photo_select_all);
					
					if(currFragmentId5 == 0)
					{
						videoFragment.selectCancer();
					}else if(currFragmentId5 == 1)
					{
						imageFragment.selectCancer();
					}
					
					}else
					{
					selectAll = true;
					titleBar.setBtnRight(R.string.cancel_select);
					
					if(currFragmentId5 == 0)
					{
						videoFragment.selectAll();
					}else if(currFragmentId5 == 1)
					{
						imageFragment.selectAll();
					}
				}				
				break;			
			}
		}
	}
		
	/**
	 * Two fixed pages whose titles come from resources. getItem stores each fragment in the
	 * activity's fields, so the handler and the listeners reach the same instances, and any later
	 * adapter reuses them.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter{
    	/**
    	 * Built when the adapter is made, using the context set in onCreate.
    	 */
    	private final String[] titles = {context.getResources().getString(R.string.video_file),context.getResources().getString(R.string.image_file)};
    	
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
        @Override
        public CharSequence getPageTitle(int position) {
          return titles[position];
        }
		
		@Override 
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
		      switch (position) {  
	            case 0:	  
	            	if(videoFragment == null)
	            	{
	            		videoFragment = new DownLoadVideoFrag(videoList,handler);
	            	}
	            	return videoFragment;  
	            case 1:  
		            if(imageFragment == null)
		            {
		            	imageFragment = new DownLoadImageFrag(imageList, handler);
		            }
	            	return imageFragment;  	                
	            default:  
	                return null;  
	            } 
		}
		 
	}
	
    /**
     * When the page changes while the menu select-all is on, the selection on the page just left
     * is cleared (index 0 means the image page was left) and the menu icon is refreshed.
     */
    class pageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			currPageIndex = index;
	        switch (index) {
			case 0:
				if(checked)//为true。说明刚才是选中状态,则清除全选
				{
					imageFragment.selectCancer();
		            checked = false;
				}
				
				updateMenu();
				break;
			case 1:
				if(checked)//为true。说明刚才是选中状态,则清除全选
				{
					videoFragment.selectCancer();
		            checked = false;
				}
				
				updateMenu();
				break;
			default:
				break;
			}
	        
		}
    }
    
 // 初始化菜单--小方块的显示
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// Inflate the menu; this adds items to the action bar if it is present.
 		
 		getMenuInflater().inflate(R.menu.menu_selectall, menu);
 		
 		// The icon mirrors checked; updateMenu makes this method run again after each toggle.
 		MenuItem item = menu.findItem(R.id.download_selectall);
 		if (checked) {
 			item.setIcon(R.mipmap.comm_img_actionbar_checkall_nor); 
 		} else {
 			item.setIcon(R.mipmap.comm_img_actionbar_checkall_not_nor); 
 		}
 		
 		return true;
 	}  
 	
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		
 		int id = item.getItemId();
 		switch (id) {
 		case R.id.download_selectall:

 			// Flips the selection on the current page and the checked flag together, then redraws
 			// the icon.
 			if (checked) {
 				if (currPageIndex == 0) {
 					videoFragment.selectCancer();
 				} else if (currPageIndex == 1) {
 					imageFragment.selectCancer();
 				}
 				checked = false;
 			} else {
 				if (currPageIndex == 0) {
 					videoFragment.selectAll();
 				} else if (currPageIndex == 1) {
 					imageFragment.selectAll();
 				}
 				checked = true;
 			}
 			updateMenu();
 			break;

 		case android.R.id.home:
 			// While any of the four download managers is busy, the camera is left as it is and
 			// only the screen closes.
 			if ((DownloadManager1.isDownloading) || (DownloadManager2.isDownloading) || (DownloadManager3.isDownloading) || (DownloadManager4.isDownloading)) {
 				
 			}else{
 				new Thread(new openRecordThread(isRecord)).start();
 			}
 			finish();
 			break;

 		default:
 			break;
 		}
 		

 		return super.onOptionsItemSelected(item);

 	}
 	
 	public void updateMenu() {
 		// Invalidating the options panel makes the system call onCreateOptionsMenu again, which
 		// swaps the icon.
 		this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
 	}
 	
  
 	/**
 	* 监听back键盘事件
 	*/
 	public boolean onKeyDown(int keyCode,KeyEvent event)
 	{
 		switch (keyCode) {
 		case KeyEvent.KEYCODE_BACK: {
 			// Here back only leaves multi-select; outside it, it closes the screen with the same
 			// download check as the menu home item.
 			if(curSelectMode) {//当处于文件多选时，返回键消除文件多选返回
 				handler.sendEmptyMessage(4);
 			} else {
 				if ((DownloadManager1.isDownloading) || (DownloadManager2.isDownloading) || (DownloadManager3.isDownloading) || (DownloadManager4.isDownloading)) {
	
 				}else{ 				
 					new Thread(new openRecordThread(isRecord)).start();
 				}
 				finish();
 			}
 		}
 		break;
 		case KeyEvent.KEYCODE_MENU:
 		break;
 		case KeyEvent.KEYCODE_HOME:// get KEYCODE_HOME
 		{
 			// The home key is handed to Utils.reConnectBack.
 			Utils.reConnectBack(this);
 		}
 		break;
 		default:
 			return super.onKeyDown(keyCode, event);
 		}
 		// The keys above are reported as consumed, so the default back handling never runs.
 		return true;
 	}  
 	
 	/**
 	 * Does the network calls off the main thread: if playback mode was entered on load, it
 	 * switches the camera back to record mode, then starts recording only when the screen was
 	 * opened with isRecord.
 	 */
 	class openRecordThread extends Thread
 	{
 		public boolean m_bNeedStart = false;
 		
 		public openRecordThread(boolean needStart)
 		{
 			m_bNeedStart = needStart;
 		}
 		@Override
 		public void run() {
 			if(Utils.g_bNeedEnterPlayback)
 			{
 				HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
 			}
 			if(m_bNeedStart)
 			{
 				HttpUtils.submitGetData(HttpUtils.RecordStart);
 			} 						
 		}
 	}
 	
 	public void initDialog(){
        dialog = new ProgressDialog(context); 
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back may cancel the dialog, but a touch outside it can't.
        dialog.setCancelable(true);  
        dialog.setCanceledOnTouchOutside(false);      
    }    
 	
	/**
	 * Sizes are given in dp and sp and turned into pixels with the display metrics, truncated to
	 * int; at density 2.0 the 2 dp indicator becomes 4 px and the 1 dp underline 2 px.
	 */
	private void setTabsValue(){
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(  
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));  
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(  
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));  
        tabs.setTextSize((int) TypedValue.applyDimension(  
                TypedValue.COMPLEX_UNIT_SP, 16, dm));  
        tabs.setIndicatorColor(getResources().getColor(R.color.tabs_SelectedTextColor));  
        tabs.setSelectedTextColor(getResources().getColor(R.color.tabs_SelectedTextColor));  
        tabs.setTextColor(getResources().getColor(R.color.white));  

	}	
	
	public void initTitleBar()
	{
		titleBar = (TitleBarView) findViewById(R.id.file_title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(R.string.main_menu_camerafile);

		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRightImage(R.mipmap.icon_select);

		// From KitKat on, the status bar is translucent and the title bar is pushed down by the
		// status bar's height so it isn't covered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int height = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(height);
		}

		// Unlike the back key and the menu home item, this exit doesn't check the download
		// managers before starting openRecordThread.
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new openRecordThread(isRecord)).start();
						finish();
					}
				});
		titleBar.setBtnRightOnclickListener(new selectMode()); 
	}	
	/**
	 * Ids 6 and 3 both close the screen with the same result code and extra; any other id is
	 * ignored. Id 6 is also used for a lost heartbeat.
	 */
	public void doAction(int id)
	{
		if(id == 6)// 与设备断开连接
		{
			Intent intent = new Intent();  
            intent.putExtra("result", "AA");
            this.setResult(11, intent); 			
			finish();
		}
		else if(id == 3)
		{
			Intent intent = new Intent();  
            intent.putExtra("result", "AA");
            this.setResult(11, intent);  			
			finish();	
		}	
		
	}	
	
	private SocketReceiver receiver;
	private static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	public class SocketReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals( SOCKER_RCV )) {
				
			    String act = intent.getExtras().getString("action");						
	        	if( act.equals("RcvStr") ) {	        		
	        		String stringOut = intent.getExtras().getString("content");
	        		Log.i("DownLoadFile", "SocketReceiver:"+stringOut);
	        		// The received text is parsed as XML into a numeric event id for doAction.
	        		int id = new ParseXml().readStringXmlOut(stringOut); 
	        		doAction(id);
	        	}
	        	else if( act.equals("HeartBeat") ) {
	        		Log.i("DownLoadFile", "Device disConnect......");
	        		doAction(6);	        		
	        	}		        
			}			
		}
	}		
	
	@Override
	protected void onResume() {
		
		super.onResume();
		Log.i("info", "DownloadFileActivity onResume");
		// If the connected network is no longer the one passed in, the screen closes.
		String ssid = WiFiUtil.getConnectedSSID(this);
		if(!currssid.equals(ssid))
		{
			finish();
		}
		// The reload runs only for the page now in view and only once its fragment exists.
		if(!"".equals(playBackDeleteFile))
		{
			Log.i("info", "DownloadFileActivity playBackDeleteFile："+playBackDeleteFile);
			playBackDeleteFile = "";
			if(currPageIndex == 0)
			{
				if(videoFragment != null)
				{
					videoFragment.initDataList();
					videoFragment.notifyDataSetChange();
				}
			}else if(currPageIndex == 1){
				if(imageFragment != null)
				{
					imageFragment.initDataList();
					imageFragment.notifyDataSetChange();
				}
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		Log.i("info", "DownloadFileActivity onDestroy");
		try {
			// Failures here, such as a receiver that isn't registered, are ignored so onDestroy
			// still completes.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
		boolean returnHome = false ;
		// If a home launcher is now on top, the user has left the app: the player and this screen
		// are closed and the earlier network is enabled again.
		returnHome = isHome();
		if(returnHome)
		{
			if(PlayerActivity.instance != null)
			{
				PlayerActivity.instance.finish();
			}			
			finish();
			if (Utils.connectId != -99999999) { // 如果WiFi原先处在连接状态，在Home键退出程序时将原先的WiFi重新连上
				try {
					WiFiUtil.enadbleNetWork(this, Utils.connectId);
				} catch (Exception e) {
				}
			}	
		}
		
		// With the screen off, both screens are closed as well, and SocketService.isHidden is set.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if(!isScreenOn)
        {        	
			if(PlayerActivity.instance != null)
			{
				PlayerActivity.instance.finish();
			}        	
        	SocketService.isHidden = true;
			finish();
        }

	}  
	   
	/**
	 * Collects the package of every activity that answers the home intent, that is, the installed
	 * launchers.
	 */
	private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
	
	/**
	 * True only when the top activity of the most recent task belongs to one of those launcher
	 * packages.
	 */
	public  boolean isHome(){
        ActivityManager mActivityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        List<String> homes = getHomes();
        if (homes != null && homes.size() > 0) {
            return homes.contains(rti.get(0).topActivity.getPackageName());
        }
        return false;
    }
	
}
