package com.solbetro.roprocam.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.solbetro.roprocam.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the camera's photos into IMAGE_FILE_PATH, one at a time on a single worker thread,
 * and reports each state change to the handler given to setHandler (what 0, obj the DownloadFile).
 */
public class DownloadManager1 {

    private static DownloadManager1 instance = null;
    private static final Object syncObj = new Object();

    private DownloadManager1() {
    }

    public static DownloadManager1 getInstance() {
        if (instance == null) {
            synchronized (syncObj) {
                if (instance == null) {
                    instance = new DownloadManager1();
                }
            }
        }
        return instance;
    }

    public final static int DOWNLOAD_STATE_NORMAL = 0;
    public final static int DOWNLOAD_STATE_PAUSE = 1;
    public final static int DOWNLOAD_STATE_DOWNLOADING = 2;
    public final static int DOWNLOAD_STATE_FINISH = 3;
    public final static int DOWNLOAD_STATE_WAITING = 4;
    public final static int DOWNLOAD_STATE_LOADING = 5;
    public final static int DOWNLOAD_STATE_LOADING_END = 6;
    public String rootPath = FileUtil.IMAGE_FILE_PATH;

    /** true while a download is queued or running */
    public static boolean isDownloading = false;
    /** set to cancel the running download and every queued one */
    public static boolean shutDownAll = false;

    private Handler mHandler;
    /** queued and running files by downloadID */
    private SparseArray<DownloadFile> downloadFiles = new SparseArray<DownloadFile>();
    private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private volatile boolean downloadflag = false;

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public synchronized void startDownload(DownloadFile downloadFile) {
        downloadFiles.put(downloadFile.downloadID, downloadFile);
        DownloadTask task = new DownloadTask(downloadFile.downloadID);
        taskList.add(task);
        isDownloading = true;
        executorService.submit(task);
    }

    /**
     * Drops a queued file; its task then finds no entry and ends.
     */
    public synchronized void stopDownload(int downloadID) {
        downloadFiles.remove(downloadID);
    }

    /**
     * Cancels the file being downloaded; the partial file is deleted.
     */
    public void stopIngDownload() {
        downloadflag = true;
    }

    /**
     * Cancels everything and ends the worker; the next getInstance makes a new manager.
     */
    public void stopAllDownloadTask() {
        synchronized (this) {
            downloadflag = true;
            downloadFiles.clear();
            taskList.clear();
            isDownloading = false;
        }
        executorService.shutdownNow();
        synchronized (syncObj) {
            instance = null;
        }
    }

    /**
     * Accepts only a bare name with no directory part.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    private void update(DownloadFile downloadFile) {
        Handler handler = mHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = downloadFile;
            msg.sendToTarget();
        }
    }

    /**
     * Removes the task; the last one clears the shared flags.
     */
    private synchronized void endTask(DownloadTask task, DownloadFile downloadFile) {
        if (downloadFile != null) {
            downloadFiles.remove(downloadFile.downloadID);
        }
        taskList.remove(task);
        if (taskList.isEmpty()) {
            isDownloading = false;
            shutDownAll = false;
        }
    }

    class DownloadTask implements Runnable {

        private int downloadId;

        public DownloadTask(int downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void run() {
            DownloadFile downloadFile;
            synchronized (DownloadManager1.this) {
                downloadFile = downloadFiles.get(downloadId);
            }
            if (downloadFile == null) {
                endTask(this, null);
                return;
            }
            if (shutDownAll) {
                downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                downloadFile.downloadSize = 0;
                update(downloadFile);
                endTask(this, downloadFile);
                return;
            }
            downloadflag = false;
            downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
            downloadFile.downloadSize = 0;
            update(downloadFile);

            File fileHandle = null;
            boolean cancelled = false;
            try {
                if (!isPlainFileName(downloadFile.filename)) {
                    throw new IOException("Invalid file name: " + downloadFile.filename);
                }
                // "A:\PHOTO\F1.JPG" is served at PHOTO/F1.JPG.
                String fileDir = downloadFile.filepath.substring(3).replace("\\", "/");
                InputStream input = HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", fileDir));
                if (input == null) {
                    throw new IOException("no reply for " + fileDir);
                }
                File dir = new File(rootPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                downloadFile.localname = downloadFile.filename;
                fileHandle = new File(rootPath + downloadFile.localname);
                try (InputStream in = input; OutputStream output = new FileOutputStream(fileHandle)) {
                    byte[] buffer = new byte[8192];
                    long count = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                        count += len;
                        if (downloadFile.totalSize > 0) {
                            int pro = (int) (count * 100 / downloadFile.totalSize);
                            if (pro != downloadFile.downloadSize && pro < 100) {
                                downloadFile.downloadSize = pro;
                                update(downloadFile);
                            }
                        }
                        if (downloadflag || shutDownAll) {
                            cancelled = true;
                            break;
                        }
                    }
                }
                if (cancelled) {
                    downloadFile.downloadState = DOWNLOAD_STATE_LOADING;
                    update(downloadFile);
                    fileHandle.delete();
                    downloadflag = false;
                    downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                    downloadFile.downloadSize = 0;
                } else {
                    downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
                    downloadFile.downloadSize = 100;
                    Commend.fresh_Local_Image = true;
                }
            } catch (Exception e) {
                Log.i("DownloadManager1", "Exception:" + e);
                if (fileHandle != null) {
                    fileHandle.delete();
                }
                downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                downloadFile.downloadSize = 0;
            }
            update(downloadFile);
            endTask(this, downloadFile);
        }
    }
}
