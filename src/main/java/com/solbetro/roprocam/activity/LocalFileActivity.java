/*
 * Shows the phone's local video and image files in two swipeable tabs and lets the user select,
 * share or delete them. onCreate starts a background scan that groups files by a key cut from
 * their names, prunes the download table, fills videoList and imageList, and then posts message 1
 * so the pager and its two fragments are built on the UI thread. All later screen changes go
 * through localFileHandler by message code, including entering and leaving select mode, counting
 * the selection, sharing, deleting and swapping in a rescanned image list. The static
 * selectedImgPaths and localImgUpdate link the handler, onResume and the fragments.
 */
package com.solbetro.roprocam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dkhs.denver.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solbetro.roprocam.fragment.AlbumFileFrag;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class LocalFileActivity extends FragmentActivity {

	private TitleBarView titleBar;
	private MyViewPager pager;
	private DisplayMetrics dm;
	private PagerSlidingTabStrip tabs;
	/**
	 * Groups for each tab, newest key first, filled once by the scan thread. After that they are
	 * changed only in place, by deletion and by rescans, because the fragments are built from
	 * these same list objects.
	 */
	private ArrayList<AlbumDate> imageList = new ArrayList<AlbumDate>();
	private ArrayList<AlbumDate> videoList = new ArrayList<AlbumDate>();
	private AlbumFileFrag imgeFrag;
	private AlbumFileFrag videoFrag;
	private Context context;
	public localFileHandler handler;
	/**
	 * Both are set true together with curSelectMode on entering select mode and false on leaving
	 * it.
	 */
	public boolean is_show_all = false;
	public boolean is_select_all = false;
	/**
	 * True between messages 3 and 4. It decides what Back does and whether onResume deletes the
	 * paths left in the selection.
	 */
	private boolean curSelectMode = false;
	/**
	 * Tells which way the select-all toggle goes next. It is reset to false each time select mode
	 * is entered, so the first tap selects everything.
	 */
	private boolean selectAll = false;
	private LinearLayout file_batch_menu;
	private RelativeLayout batchShare_btn;
	private RelativeLayout batchDelete_btn;
	public static final int UPDATEDELETENUMBER = 0;
	/**
	 * Paths of the checked items on the current tab, rebuilt from scratch by message 5. It is
	 * static, so it outlives this instance, and onCreate, message 4, sharing and deletion each
	 * clear it.
	 */
	public static ArrayList<String> selectedImgPaths = new ArrayList<String>();
	/**
	 * When true on resume, the image folder is rescanned in the background; onResume and the
	 * rescan thread both reset it.
	 */
	public static boolean localImgUpdate = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fragments are not restored: the pager's adapter makes them anew from the lists scanned
		// below and keeps them in videoFrag and imgeFrag. A selection left by an earlier instance is
		// dropped with them.
		super.onCreate(null);
		selectedImgPaths.clear();
		setContentView(R.layout.activity_localfile);
		context = LocalFileActivity.this;
		initTitleBar();
		dm = getResources().getDisplayMetrics();
		pager = (MyViewPager) findViewById(R.id.viewpage);
		// With two pages and a limit of 3, neither fragment is torn down once made, so handler
		// cases can call either field.
		pager.setOffscreenPageLimit(3);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Made on the UI thread so its messages run there. It must exist before the scan thread
		// starts, because that thread posts to it when done.
		handler = new localFileHandler();
		// 初始化本地文件列表
		new Thread(new initFileThread()).start();
		
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		file_batch_menu = (LinearLayout) findViewById(R.id.file_batch_menu);
		batchShare_btn = (RelativeLayout) findViewById(R.id.batchDownload_btn);
		batchDelete_btn = (RelativeLayout) findViewById(R.id.batchDelete_btn);
		batchShare_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share and delete only post messages, and the handler decides per tab what they
				// mean.
				handler.sendEmptyMessage(6);
			}
		});
		batchDelete_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(7);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any paths still in the static selection when the activity returns outside select mode are
		// deleted from disk and from the current tab's list. In select mode they are the selection.
		if (!curSelectMode && LocalFileActivity.selectedImgPaths.size() > 0) {
			deleteAndNotify();
		}
		if (LocalFileActivity.localImgUpdate) {
			LocalFileActivity.localImgUpdate = false;
			new Thread(new initImgFileThread()).start();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (curSelectMode) {
				handler.sendEmptyMessage(4);
			} else {
				Log.d("localplay","will finished...");
				finish();
			}
		}
		// Back is consumed: it leaves select mode first and only finishes the activity when select
		// mode is off. Other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化文件列表
	 * 
	 */
	class initFileThread implements Runnable {

		/**
		 * Reads three folders, groups video and image files by a key cut from each name, deletes
		 * download-table rows for files that are gone, then fills videoList and imageList and
		 * posts message 1.
		 */
		@Override
		public void run() {
			// 扫描本地视频、图片文件
			List<String> allfilelocalnames = new ArrayList<String>();
			File[] imageFiles = new File(FileUtil.IMAGE_FILE_PATH).listFiles();
			File[] videoFiles = new File(FileUtil.VIDEO_FILE_PATH).listFiles();
			File[] localFiles = new File(FileUtil.LOCAL_FILE_PATH).listFiles();
			Hashtable<String, ArrayList<AlbumItem>> videoGroups =
				new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> videojifenlist = new ArrayList<String>();
			if (videoFiles != null) {
				for (File f : videoFiles) {
					try {
						// Only the video loop skips directories and guards each parsing step. A
						// name shorter than 9 characters becomes its own key and one shorter than
						// 16 becomes its own time, so every plain file here is listed.
						if (!f.isDirectory()) {
							// 获取所有文件名称
							allfilelocalnames.add(f.getName());
							String tempfilename = f.getName();
							String tempfilepath = f.getAbsolutePath();
							String groupKey;
							try {
								// For a name such as ABCD_EFGH_123456x.mp4, the first nine
								// characters ABCD_EFGH lose their underscore to give the key
								// ABCDEFGH, and characters 10 to 15 give the time 12:34:56.
								groupKey = tempfilename.substring(0, 9).replace("_", "");
							} catch (Exception e) {
								groupKey = tempfilename;
							}
							ArrayList<AlbumItem> jifenList =
								videoGroups.get(groupKey);
							if (jifenList == null) {
								jifenList = new ArrayList<AlbumItem>();
								videoGroups.put(groupKey, jifenList);
								// Each key is added to this order list once, when first seen, so
								// it can be sorted apart from the table.
								videojifenlist.add(groupKey);
							}
							AlbumItem photoItem = new AlbumItem();
							String time;
							try {
								time = tempfilename.substring(10, 12) + ":"
										+ tempfilename.substring(12, 14)
										+ ":"
										+ tempfilename.substring(14, 16);
							} catch (Exception e) {
								time = tempfilename;
							}
							photoItem.setTime(time);
							photoItem.setPath(tempfilepath);
							photoItem.setFile_name(tempfilename);
							jifenList.add(photoItem);
						}
					} catch (Exception e) {
						continue;
					}
				}
			}

			Hashtable<String, ArrayList<AlbumItem>> imageGroups =
				new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> imagejifenlist = new ArrayList<String>();
			if (imageFiles != null) {
				for (File f : imageFiles) {
					// The name is recorded before the length test, so a short-named file still
					// counts as present when the download table is pruned.
					allfilelocalnames.add(f.getName());
					String tempfilename = f.getName();
					String tempfilepath = f.getAbsolutePath();
					// A name too short for its key and time is not listed.
					if (tempfilename.length() < 16) {
						continue;
					}
					ArrayList<AlbumItem> jifenList1 =
						imageGroups.get(tempfilename.substring(0, 9)
								.replace("_", ""));
					if (jifenList1 == null) {
						jifenList1 = new ArrayList<AlbumItem>();
						imageGroups.put(
								tempfilename.substring(0, 9).replace("_", ""),
								jifenList1);
						imagejifenlist.add(tempfilename.substring(0, 9)
								.replace("_", ""));
					}
					AlbumItem photoItem = new AlbumItem();
					photoItem.setTime(tempfilename.substring(10, 12) + ":"
							+ tempfilename.substring(12, 14)
							+ ":"
							+ tempfilename.substring(14, 16));
					photoItem.setPath(tempfilepath);
					photoItem.setFile_name(tempfilename);
					jifenList1.add(photoItem);
				}
			}

			Hashtable<String, ArrayList<AlbumItem>> imgRecordlists =
				new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> jifenrecordlist = new ArrayList<String>();
			// Names in this folder are recorded with the others so that their download-table rows
			// are kept.
			if (localFiles != null) {
				for (File f : localFiles) {
					allfilelocalnames.add(f.getName());
					String tempfilename = f.getName();
					String tempfilepath = f.getAbsolutePath();
					if (tempfilename.length() < 16) {
						continue;
					}
					ArrayList<AlbumItem> jifenList1 =imgRecordlists.get(tempfilename.substring(0, 9).replace("_", ""));
					if (jifenList1 == null) {
						jifenList1 = new ArrayList<AlbumItem>();
						imgRecordlists.put(
								tempfilename.substring(0, 9).replace("_", ""),
								jifenList1);
						jifenrecordlist.add(tempfilename.substring(0, 9)
								.replace("_", ""));
					}
					AlbumItem photoItem = new AlbumItem();
					photoItem.setTime(tempfilename.substring(10, 12) + ":"
							+ tempfilename.substring(12, 14)
							+ ":"
							+ tempfilename.substring(14, 16));
					photoItem.setPath(tempfilepath);
					photoItem.setFile_name(tempfilename);
					jifenList1.add(photoItem);
				}
			}
			
			TableDownloadFileInfoUtil sqldb = new TableDownloadFileInfoUtil(context);
			List<SDCardFileEntity> sqlfiles = sqldb.queryDownloadFile();
			// A row whose local name matches no file name seen in any of the three folders is
			// deleted. If a folder can't be listed, none of its names are seen, so all of its rows
			// go.
			for(SDCardFileEntity entity : sqlfiles){
				String name = entity.getLocalname();
				if (allfilelocalnames.contains(name)){
				}else{
					sqldb.deleteOne("localname", name);
				}
			}
			
			// Sorting and then reversing gives descending key order, so keys C, A, B come out as
			// C, B, A. Items within a group keep the order in which the folder was listed.
			Collections.sort(videojifenlist);
			Collections.reverse(videojifenlist);
			for (int i = 0; i < videojifenlist.size(); i++) {
				String date = videojifenlist.get(i);
				ArrayList<AlbumItem> jifenList = videoGroups.get(date);
				AlbumDate dateobj = new AlbumDate();
				dateobj.setDate(date);
				dateobj.setAlbumItems(jifenList);
				videoList.add(dateobj);
			}
			Collections.sort(imagejifenlist);
			Collections.reverse(imagejifenlist);
			for (int i = 0; i < imagejifenlist.size(); i++) {
				String date = imagejifenlist.get(i);
				ArrayList<AlbumItem> jifenList1 =imageGroups.get(date);
				AlbumDate dateobj = new AlbumDate();
				dateobj.setDate(date);
				dateobj.setAlbumItems(jifenList1);
				imageList.add(dateobj);
			}
			// The lists are complete before this message is posted, and the adapter that hands
			// them to the fragments is made only when message 1 arrives.
			Message msgUser = new Message();
			msgUser.what = 1;
			handler.sendMessage(msgUser);
		}

	}

	/**
	 * 处理界面更新消息
	 * 
	 */
	class localFileHandler extends Handler{
		
		public localFileHandler() {
			super();
		}

		public localFileHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 lists ready, 3 enter select mode, 4 leave select mode, 5 recount
			// the selection, 6 share, 7 delete, 8 toggle select all, 9 images rescanned.
			switch (msg.what) {
			case 1:
				// The adapter creates both fragments lazily from videoList and imageList and
				// caches them in videoFrag and imgeFrag.
				pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
				tabs.setViewPager(pager);
				setTabsValue();
				break;
			case 3:
				// 切换到选择模式
				// Until the lists are shown there are no fragments to switch, and the tap does nothing.
				if (videoFrag == null || imgeFrag == null) {
					break;
				}
				is_select_all = true;
				curSelectMode = true;
				is_show_all = true;
				file_batch_menu.setVisibility(View.VISIBLE);
				// Turning off paging and tab clicks pins the current tab, so the selection counted
				// by message 5 and used by share and delete belongs to one list.
				pager.setScrollble(false);
				tabs.setTextColor(getResources().getColor(R.color.gray));
				tabs.setTabClick(false);
				titleBar.removeBtnRightImage();
				titleBar.setBtnRight(R.string.photo_select_all);
				selectAll = false;
				titleBar.removeBtnLeftImage();
				titleBar.setBtnLeft(R.string.cancel);
				titleBar.setBtnLeftOnclickListener(new nonelMode());
				titleBar.setBtnRightOnclickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(8);
					}
				});
				// Only the fragment on screen is switched; position 0 is video and 1 is image,
				// matching the adapter.
				int selected = pager.getCurrentItem();
				if (selected == 0) {
					videoFrag.setSelectMode();
				} else if (selected == 1) {
					imgeFrag.setSelectMode();
				}
				break;
			case 4:
				// 切换到普通模式
				selectedImgPaths.clear();
				is_select_all = false;
				curSelectMode = false;
				is_show_all = false;
				file_batch_menu.setVisibility(View.GONE);
				pager.setScrollble(true);
				tabs.setTextColor(getResources().getColor(R.color.white));
				tabs.setTabClick(true);
				titleBar.setBtnLeft("");
				titleBar.setBtnRightEmpty();
				titleBar.setTitleText(R.string.main_menu_localfile);
				titleBar.setBtnLeftImage(R.mipmap.back_cicle);
				titleBar.setBtnRightImage(R.mipmap.icon_select);
				titleBar.setBtnLeftOnclickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("localplay","will finished.33..");
						finish();
					}
				});
				titleBar.setBtnRightOnclickListener(new selectMode());
				int selected1 = pager.getCurrentItem();
				if (selected1 == 0) {
					videoFrag.setNomalMode();
				} else if (selected1 == 1) {
					imgeFrag.setNomalMode();
				}
				break;
			case 5:
				// 更新选择数量
				selectedImgPaths.clear();
				ArrayList<AlbumDate> tabDates = new ArrayList<AlbumDate>();
				int currentTab = pager.getCurrentItem();
				if (currentTab == 0) {
					tabDates.addAll(videoList);
				} else if (currentTab == 1) {
					tabDates.addAll(imageList);
				}
				int selectNuber = 0;
				int totalNuber = 0;
				for (int i = 0; i < tabDates.size(); i++) {
					for (int k = 0; k < tabDates.get(i).getAlbumItems().size(); k++) {
						if (tabDates.get(i).getAlbumItems().get(k).is_select()) {
							selectNuber++;
							selectedImgPaths.add(tabDates.get(i).getAlbumItems().get(k).getPath());
						}
						totalNuber++;
					}
				}
				titleBar.setTitleTextStr(selectNuber + "/" + totalNuber);
				break;
			case 6:
				// 批量分享
				int curtab = pager.getCurrentItem();
				// On the image tab, one path goes out as ACTION_SEND and several as
				// ACTION_SEND_MULTIPLE. On the video tab only a single file can be shared, and
				// more than one just shows a notice.
				if (curtab == 1) {
					if (selectedImgPaths.size() > 0) {
						if (selectedImgPaths.size() == 1) {
							Uri imageUri;
							// From API 24 the file is exposed through the FileProvider whose
							// authority is the package name plus .fileprovider; older versions
							// pass a plain file URI.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(selectedImgPaths.get(0)));
							} else {
								imageUri = Uri.fromFile(new File(selectedImgPaths.get(0)));
							}
							Log.d("share", "uri:" + imageUri);
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
							shareIntent.setType("image/*");
							startActivity(Intent.createChooser(shareIntent, "Share To"));
						} else {
							ArrayList<Uri> files = new ArrayList<Uri>();
							for (int i = 0; i < selectedImgPaths.size(); i++) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									files.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(selectedImgPaths.get(i))));
								} else {
									files.add(Uri.fromFile(new File(selectedImgPaths.get(i))));
								}
							}
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
							shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
							shareIntent.setType("image/*");
							startActivity(Intent.createChooser(shareIntent, "Share To"));
						}
					} else {
						xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
					}
				} else {
					if (selectedImgPaths.size() == 0) {
						xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
					} else if (selectedImgPaths.size() > 1) {
						xToast.makeText(context, context.getResources().getString(R.string.video_share)).show();
					} else {
						ArrayList<Uri> files = new ArrayList<Uri>();
						for (int i = 0; i < selectedImgPaths.size(); i++) {
							File sharefile = new File(selectedImgPaths.get(i));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								files.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", sharefile));
							} else {
								files.add(Uri.fromFile(sharefile));
							}
						}
						boolean isMultiShare = files.size() > 1;
						Intent shareIntent = new Intent(isMultiShare ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
						if (isMultiShare) {
							// can share multiple video files
							shareIntent.setType("video/*");
							shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
						} else {
							shareIntent.setType("video/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM, files.get(0));
						}
						startActivity(Intent.createChooser(shareIntent, "Share"));
					}
				}
				// Whatever happened, including the notice cases, the selection is dropped and
				// select mode is left.
				selectedImgPaths.clear();
				handler.sendEmptyMessage(4);
				break;
			case 7:
				// 批量删除
				if (selectedImgPaths.size() > 0) {
					// The positive button carries the cancel label and does nothing. The negative
					// button carries the confirm label; it deletes the files and then leaves
					// select mode.
					new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.confirm_delete_file)).setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteAndNotify();
							handler.sendEmptyMessage(4);
						}
					}).show();
				} else {
					xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
				}
				break;
			case 8:
				// 切换全选/全不选
				int tab = pager.getCurrentItem();
				// True means everything is selected, so this tap clears the current tab and the
				// button offers select-all again. False selects everything and offers cancel.
				if (selectAll) {
					selectAll = false;
					titleBar.setBtnRight(R.string.photo_select_all);
					if (tab == 0) {
						videoFrag.setSelectCancel();
					} else if (tab == 1) {
						imgeFrag.setSelectCancel();
					}
				} else {
					selectAll = true;
					titleBar.setBtnRight(R.string.cancel_select);
					if (tab == 0) {
						videoFrag.setSelectAll();
					} else if (tab == 1) {
						imgeFrag.setSelectAll();
					}
				}
				break;
			case 9:
				// imageList is refilled in place rather than replaced, keeping the same object
				// that was handed to the image fragment, which is then told to refresh.
				imageList.clear();
				imageList.addAll((ArrayList<AlbumDate>) msg.obj);
				imgeFrag.notifyUpdate();
				break;
			}		
		}
	}

	/**
	 * 更新删完后文件后的文件列表
	 * 
	 * */
	public void deleteAndNotify() {
		// Deletes each selected file that still exists, then removes the matching items and their
		// download-table rows from the current tab only. Groups left empty are dropped, the tab's
		// fragment is refreshed and the selection is cleared.
		TableDownloadFileInfoUtil sqldb = new TableDownloadFileInfoUtil(context);
		for (String path : selectedImgPaths){
			File file = new File(path);
			if (file.exists()){
				file.delete();
			}
		}
		ArrayList<AlbumDate> tabDates = new ArrayList<AlbumDate>();
		int currentTab = pager.getCurrentItem();
		if (currentTab == 0) {
			// tabDates points at the live list here, so the removals below change what the
			// fragment shows.
			tabDates = videoList;
		} else if (currentTab == 1) {
			tabDates = imageList;
		}
		
		Iterator<AlbumDate> dateit = tabDates.iterator();
		while(dateit.hasNext()) {
			AlbumDate date = dateit.next();
			// Removing through the iterators avoids a ConcurrentModificationException while both
			// levels are walked.
			Iterator<AlbumItem> it = date.getAlbumItems().iterator();
			while (it.hasNext()) {
				AlbumItem ai = it.next();
				if (selectedImgPaths.contains(ai.getPath())) {
					it.remove();
					// Rows are matched on the bare file name, while the selection holds full
					// paths.
					sqldb.deleteOne("localname", ai.getFile_name());
				}
			}
			if (date.getAlbumItems().size()==0){
				dateit.remove();
			}
		}
		if (currentTab == 0) {
			videoFrag.notifyUpdate();
		} else if (currentTab == 1) {
			imgeFrag.notifyUpdate();
		}
		selectedImgPaths.clear();
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.file_title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(R.string.main_menu_localfile);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRightImage(R.mipmap.icon_select);
		// On API 19 and up the status bar is made translucent, and the title bar is pushed down by
		// the status bar's height so it is not drawn under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//设置statusBar透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int height = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(height);
		}

		titleBar.setBtnLeftOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("localplay","will finished.22..");
				finish();
			}
		});
		// These are the normal-mode button actions; messages 3 and 4 rewire both buttons when the
		// mode changes.
		titleBar.setBtnRightOnclickListener(new selectMode());
	}

	/**
	 * Posts message 3 instead of acting directly, so select-mode changes happen only in the
	 * handler.
	 */
	class selectMode implements OnClickListener {

		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(3);
		}
	}

	class nonelMode implements OnClickListener {

		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(4);
		}
	}

	class initImgFileThread implements Runnable {

		@Override
		public void run() {
			// Only the image folder is rescanned, into a new list that message 9 puts in imageList on
			// the UI thread. The video list and the download table are left unchanged.
			ArrayList<AlbumDate> list = new ArrayList<AlbumDate>();
			// Names are parsed as in the first scan's image loop, and names under 16 characters
			// are skipped.
			File[] imageFiles = new File(FileUtil.IMAGE_FILE_PATH).listFiles();
			Hashtable<String, ArrayList<AlbumItem>> imagesizes = new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> imagejifenlist = new ArrayList<String>();
			if (imageFiles != null) {
				for (File f : imageFiles) {
					String tempfilename = f.getName();
					String tempfilepath = f.getAbsolutePath();
					if (tempfilename.length() < 16) {
						continue;
					}
					ArrayList<AlbumItem> jifenList1 = imagesizes.get(tempfilename.substring(0, 9).replace("_", ""));
					if (jifenList1 == null) {
						jifenList1 = new ArrayList<AlbumItem>();
						imagesizes.put(tempfilename.substring(0, 9).replace("_", ""), jifenList1);
						imagejifenlist.add(tempfilename.substring(0, 9).replace("_", ""));
					}
					AlbumItem photoItem = new AlbumItem();
					photoItem.setTime(tempfilename.substring(10, 12) + ":" + tempfilename.substring(12, 14) + ":" + tempfilename.substring(14, 16));
					photoItem.setPath(tempfilepath);
					photoItem.setFile_name(tempfilename);
					jifenList1.add(photoItem);
				}
			}
			Collections.sort(imagejifenlist);
			Collections.reverse(imagejifenlist);
			for (int i = 0; i < imagejifenlist.size(); i++) {
				String date = imagejifenlist.get(i);
				ArrayList<AlbumItem> jifenList1 = imagesizes.get(date);
				AlbumDate dateobj = new AlbumDate();
				dateobj.setDate(date);
				dateobj.setAlbumItems(jifenList1);
				list.add(dateobj);
			}
			localImgUpdate = false;
			// The new list travels as the message object, so imageList itself is touched only on
			// the UI thread.
			handler.obtainMessage(9, list).sendToTarget();
		}
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The title order fixes the page order: position 0 is the video tab and 1 the image tab,
		 * and getCount follows the array.
		 */
		private final String[] titles = { context.getResources().getString(R.string.video_library), context.getResources().getString(R.string.image_library) };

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
				// Each fragment is made once and kept in the activity's field so the handler can
				// reach it, and the handler is passed in as well.
				if (videoFrag == null) {
					videoFrag = new AlbumFileFrag(videoList, 1, handler);
				}
				return videoFrag;
			case 1:
				if (imgeFrag == null) {
					imgeFrag = new AlbumFileFrag(imageList, 0, handler);
				}
				return imgeFrag;
			default:
				return null;
			}
		}

	}

	/**
	 * Sizes are converted from dp and sp with the display metrics. At a density of 2.0 the 1 dp
	 * underline is 2 px and the 2 dp indicator is 4 px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度,传入的是dp
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(getResources().getColor(R.color.tabs_SelectedTextColor));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(getResources().getColor(R.color.tabs_SelectedTextColor));
		// 设置正常Tab文字的颜色
		tabs.setTextColor(getResources().getColor(R.color.white));

	}
}
