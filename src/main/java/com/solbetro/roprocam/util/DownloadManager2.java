/*
 * Downloads video files one at a time over HTTP into rootPath, reports progress to a UI Handler,
 * and starts GPS extraction on each finished file. startDownload stores a DownloadFile under its
 * downloadID in downloadFiles, adds a DownloadTask to taskList and submits the task to a
 * single-thread executor, so tasks run in the order they were submitted. Each task looks up its
 * entry when it starts and streams the reply to disk. On every exit path it removes its entry and
 * itself, and the last task in taskList clears the static isDownloading and shutDownAll flags.
 * Cancelling works through the shared volatile downloadflag and each task's isWorking, and both
 * are checked after each buffer. setHandler must be called before any task runs, because update
 * posts through mHandler.
 */
package com.solbetro.roprocam.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.jni.gps.GPSAnalysis;
import com.solbetro.roprocam.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {

	private static DownloadManager2 instance=null;
	
	private DownloadManager2(){}
	private static final Object syncObj=new Object();
	
	public static DownloadManager2 getInstance(){
		if(instance==null){
			synchronized (syncObj) {
				instance=new  DownloadManager2();
			}
			return instance;
		}else{
			return instance;
		}
		
	}
	

	
	private Handler mHandler;

	public final static int DOWNLOAD_STATE_NORMAL = 0;
	public final static int DOWNLOAD_STATE_PAUSE = 1;
	public final static int DOWNLOAD_STATE_DOWNLOADING = 2;
	public final static int DOWNLOAD_STATE_FINISH = 3;
	public final static int DOWNLOAD_STATE_WAITING = 4;
	public final static int DOWNLOAD_STATE_LOADING = 5;
	public final static int DOWNLOAD_STATE_LOADING_END = 6;
	public String rootPath=FileUtil.VIDEO_FILE_PATH;//视频保存路径

	/**是否正在下载*/
	public static boolean isDownloading=false;
	public static boolean shutDownAll=false;
	public DecimalFormat df2 = new DecimalFormat("###.00");
	public   SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	/**总的下载文件，key是downloadID**/
	private SparseArray<DownloadFile> downloadFiles=new SparseArray<DownloadFile>();
	/**总的下载任务,下载开始添加,下载结束删除**/
	private ArrayList<DownloadTask> taskList=new ArrayList<DownloadTask>();
	/**
	 * There is one worker thread, so at most one task copies at a time and the others wait in
	 * submission order.
	 */
	private ExecutorService executorService=Executors.newFixedThreadPool(1);
	private volatile boolean downloadflag=false;
	
	private String control="";
	private boolean suspend = false;
	

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Accepts only a bare name: not null, not empty, not "." or "..", and unchanged by
	 * File.getName. Any name with a directory part is rejected; for example "x/y.MP4" gives
	 * "y.MP4", which differs from the input.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}
	
	
	/**下载*/
	public void startDownload(DownloadFile downloadFile){
		Log.i("info","startDownload");
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		DownloadTask task=new  DownloadTask(downloadFile.downloadID);
		taskList.add(task);
		executorService.submit(task);
	}

	
	
	/**
	 * Only removes the entry. A queued task then finds null and leaves without downloading, while
	 * a task already running keeps its own reference and carries on.
	 */
	public void stopDownload(int downloadID) {
		downloadFiles.remove(downloadID);
	}
	
	/**
	 * The running task reads this after each buffer, breaks the loop and deletes the partial file.
	 * Each task clears it when it starts, so a cancel while nothing runs stops nothing later.
	 */
	public void stopIngDownload() {
		downloadflag=true;
	}
	
	/**
	 * The running task stops after its next buffer and queued ones are dropped; a new executor
	 * takes later downloads.
	 */
	public void stopAllDownloadTask(){
		for(;taskList.size()!=0;){
			taskList.remove(0).stopTask();
		}
		
		// shutdownNow interrupts the worker and discards the queued tasks. A replacement executor
		// is needed because a shut-down executor refuses further submits.
		executorService.shutdownNow();
		executorService=Executors.newFixedThreadPool(1);
		isDownloading=false;
	}
	
	class DownloadTask implements Runnable{

		private volatile boolean isWorking=false;
		private int downloadId;
		private int currPro=0;
		public DownloadTask(int downloadId){
			isWorking=true;
			this.downloadId=downloadId;
		}
		
		public void stopTask(){
			isWorking=false;
		}
		

		
		
		
		/**
		 * Marks the entry FINISH when downloadSize equals totalSize, then posts the DownloadFile
		 * itself as msg.obj. The UI therefore receives the same object that the task keeps
		 * changing.
		 */
		public void  update(DownloadFile downloadFile){
			// 向UI线程排队
			Message msg = mHandler.obtainMessage();
			if (downloadFile.totalSize == downloadFile.downloadSize) {
				downloadFile.downloadState=DOWNLOAD_STATE_FINISH;
			}
			msg.obj = downloadFile;
			msg.sendToTarget();
			
		}
		
		/**
		 * Resets the entry to NORMAL with size 0, tells the screen, and drops the entry and this
		 * task. The last task in the list clears the shared flags.
		 */
		private void dropEntry(DownloadFile downloadFile){
			if(taskList.size()==1){
				isDownloading=false;
				shutDownAll=false;
			}
			downloadFile.downloadState=DownloadManager2.DOWNLOAD_STATE_NORMAL;
			downloadFile.downloadSize=0;
			update(downloadFile);
			downloadFiles.remove(downloadFile.downloadID);
			taskList.remove(this);
		}
		
		@Override
		public void run() {
			isDownloading=true;
			downloadflag=false;
			Log.i("downloadManager", "run:"+taskList.size());
			DownloadFile downloadFile=null;
			InputStream input=null;
			String filehead;
			File fileHandle;
			try {
				downloadFile=downloadFiles.get(downloadId);//id
				// Every task that starts while shutDownAll is set resets its entry, if it still has
				// one, and skips. The last task in the list clears the flag.
				if(shutDownAll&&downloadFile!=null){//停止所有下载
					dropEntry(downloadFile);
					return;
				}
		

				if(downloadFile==null){//如果出现问题就直接退出
					if(taskList.size()==1){
						isDownloading=false;
						shutDownAll=false;
					}
					taskList.remove(this);
					return;
				}

				Log.i("DownLoadVideoManager", "download file:"+downloadFile.filename);
				downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_DOWNLOADING;
				update(downloadFile);
				if (!isPlainFileName(downloadFile.filename)) {
					throw new IOException("Invalid file name: " + downloadFile.filename);
				}
				String tmpurl="";
				String dir=downloadFile.filepath;
				// Drops the first three characters of filepath and turns backslashes into slashes;
				// the result fills the "FileNameXXX" slot of the URL template. For example
				// "A:\DIR\x.MP4" becomes "DIR/x.MP4". A filepath shorter than three characters
				// throws here, and the catch below drops the entry.
				String fileDir=dir.substring(3,dir.length());
				fileDir=	fileDir.replace("\\", "/");
				tmpurl=HttpUtils.downLoadVideoFile.replace("FileNameXXX", fileDir);
				input =HttpUtils.getInptStream(tmpurl);
				
				fileHandle = new File(rootPath);
				
				if (!fileHandle.exists()) {
					boolean res=fileHandle.mkdirs();
					Log.i("DownLoadVideoManager", "create:"+res);
				}
				Log.i("DownLoadVideoManager", "input:"+input.available());

				
			   // Takes the name up to its first dot to name the GPS text file, so "a.b.MP4" gives
			   // "a". For a name without a dot, indexOf returns -1, substring throws, and the
			   // entry is dropped.
			   filehead=downloadFile.filename.substring(0,downloadFile.filename.indexOf("."));
				
				//将下载的文件存入SD卡上
				downloadFile.localname=downloadFile.filename;
				fileHandle = new File(rootPath + downloadFile.localname);
			} catch (Exception e) {
				// A failure before the copy (no reply, a bad name) resets and drops the entry.
				Log.i("DownLoadVideoManager", "Exception:"+e.getMessage());
				dropEntry(downloadFile);
				// Closes the reply stream on a separate thread so that run returns without
				// waiting; closeThread accepts a null stream.
				new Thread(new closeThread(input)).start();
				return;
			}
			OutputStream output=null;
			try {
				output = new FileOutputStream(fileHandle);
				int totalSize=downloadFile.totalSize;
				byte[] buffer = new byte[8192];
				int count = 0,len=0;
				int readCount=0;
				while ((len = input.read(buffer, 0, buffer.length)) != -1) {
					count += len;
					output.write(buffer, 0, len);
					
					// Whole percent of totalSize received so far. With totalSize 10,000,000, after
					// 257 buffers of 8192 bytes count is 2,105,344 and pro is 21.
					int pro=(int) (Double.valueOf(count)*100/Double.valueOf(totalSize));
					// readCount is 0 on the first buffer and is raised after this check. During
					// the first 256 buffers only 100 percent is reported; from the 257th buffer
					// on, every change in pro is sent.
					boolean thresholdCount=(readCount >= 256);
					if ((thresholdCount|| pro==100) && pro != currPro) {
						Log.i("DownLoadVideoManager", "download:"+pro);
						downloadFile.downloadSize=pro;
						update(downloadFile);
						currPro = pro;
					}
					
					readCount++;
					if(shutDownAll||!isWorking){
						
						downloadflag=true;
					}
					if(downloadflag){
						break;
				    }
				}
								// 没有任何进度时抛出异常，走下面的失败处理
								if (currPro == 0) {
									 // Parsing a non-numeric string throws NumberFormatException,
									 // which sends control to the catch below. currPro is still 0
									 // if the stream ended before any report. That includes a
									 // cancel within the first 256 buffers that never reached 100
									 // percent, so such a cancel takes the failure path instead of
									 // the cancel branch.
									 Integer.valueOf("CHUCUOLE").intValue();
								 }
								 output.close();
								
								if(taskList.size()==1){
									isDownloading=false;
									shutDownAll=false;
									
								}
								if (downloadflag) {
									
									// LOADING is posted while the stream is closed and the partial
									// file is deleted; the entry then returns to NORMAL with size
									// 0.
									downloadFile.downloadState =DOWNLOAD_STATE_LOADING;
									update(downloadFile);
									if (input != null) {
										input.close();
									}
									boolean deleted=fileHandle.delete();
									Log.i("DownLoadVideoManager", "Cancer result:"+deleted);
									
									downloadFile.downloadState=DownloadManager2.DOWNLOAD_STATE_NORMAL;
									downloadFile.downloadSize=0;
									update(downloadFile);
									downloadFiles.remove(downloadFile.downloadID);
									taskList.remove(this);
									isWorking=false;
									downloadflag=false;
									return;
								}
								
								 String gpsPath=FileUtil.GPS_FILE_PATH+filehead+".txt";
									File gpsfile = new File(gpsPath);
									if (gpsfile.exists()) {
										 gpsfile.delete();
									}
									gpsfile.createNewFile();
									Log.i("DownLoadVideoManager", "gpsFile:"+gpsPath);
									// 1 for paths ending in .MP4 or .mp4, 0 for paths containing
									// .MOV or .mov, otherwise 2.
									int iVideoType=2;
									if(fileHandle.getAbsolutePath().endsWith(".MP4")||fileHandle.getAbsolutePath().endsWith(".mp4")){
										iVideoType=1;
									}else if(fileHandle.getAbsolutePath().contains(".MOV")||fileHandle.getAbsolutePath().contains(".mov")){
										iVideoType=0;
									}
									// The analysis runs on its own thread, so the entry is marked
									// FINISH and removed without waiting for it.
									new Thread(new GPSProcThread(fileHandle.getAbsolutePath(),gpsPath,iVideoType)).start();
									new Thread(new closeThread(input)).start();
									 downloadFile.downloadState=DOWNLOAD_STATE_FINISH;
									 update(downloadFile);
									 downloadFiles.remove(downloadFile.downloadID);
									 taskList.remove(this);
									 isWorking=false;
									 Commend.fresh_Local_Video=true;
									 return;
							     
			} catch (Exception e) {
				try {
					
					if(taskList.size()==1){
						isDownloading=false;
						shutDownAll=false;
						
					}
					// downloadFile and fileHandle are set here, because the first try returns
					// before this point on any failure. The partial file is deleted and the entry
					// is reset as in the cancel branch, and then the streams are closed.
					boolean deleted=fileHandle.delete();
					Log.i("DownLoadVideoManager", "Exception Cancer result:"+deleted);
					downloadFile.downloadState=DownloadManager2.DOWNLOAD_STATE_NORMAL;
					downloadFile.downloadSize=0;
					update(downloadFile);
					downloadFiles.remove(downloadFile.downloadID);
					taskList.remove(this);
					isWorking=false;
					downloadflag=false;
					
				    e.printStackTrace( );
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
					
					
				} catch (Exception e1) {
					Log.i("DownLoadVideoManager", "Exception:"+e1.getMessage());
				}
				}
			
		}
		
	}
	
	class closeThread extends Thread{
		
		InputStream input;
		closeThread(InputStream input){
			this.input=input;
			
		}
		@Override
		public void run() {
			super.run();
			try {
				if(input!=null){
                 input.close();
				}
                
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	
	/**
	 * Runs GPSAnalysis.StartVideoAnalysis with both paths converted to bytes in the platform
	 * default charset. Any exception is swallowed, and nothing reports the outcome.
	 */
	class GPSProcThread extends Thread{
		String gpsPath;
		String filePath;
		int videoType;
		GPSProcThread(String filePath,String gpsFile,int videoType){
			this.filePath = filePath;
			this.gpsPath = gpsFile;
			this.videoType = videoType;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				new GPSAnalysis().StartVideoAnalysis(filePath.getBytes(),gpsPath.getBytes(),videoType);
			} catch (Exception e) {
			}
		}
		
	}
}
