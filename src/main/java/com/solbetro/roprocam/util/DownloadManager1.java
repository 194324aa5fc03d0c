/*
 * startDownload records the file in downloadFiles and queues a DownloadTask on a one-thread
 * executor. The task looks its file up by id, streams it through StreamUtils to the image folder
 * and reports each stage through update; endTask then removes both entries. The sparse array and
 * task list are changed only under the manager's monitor. setHandler must come before
 * startDownload for reports to reach the screen, because update skips them silently while no
 * handler is set.
 */
package com.solbetro.roprocam.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.solbetro.roprocam.vo.DownloadFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the camera's photos into IMAGE_FILE_PATH, one at a time on a single worker thread,
 * and reports each state change (DownloadManager2.DOWNLOAD_STATE_*) to the handler given to
 * setHandler (what 0, obj the DownloadFile).
 */
public class DownloadManager1 {

    private static DownloadManager1 instance = null;
    private static final Object syncObj = new Object();

    private DownloadManager1() {
    }

    /**
     * Lazily creates the single manager, locking on syncObj only while none exists yet.
     */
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

    /**
     * Read once, when the manager is created; FileUtil paths end with "/", so the file name is
     * appended directly.
     */
    private String rootPath = FileUtil.IMAGE_FILE_PATH;

    /** true while a download is queued or running */
    public static boolean isDownloading = false;
    /** set to cancel the running download and every queued one */
    public static boolean shutDownAll = false;

    private Handler mHandler;
    /** queued and running files by downloadID */
    private SparseArray<DownloadFile> downloadFiles = new SparseArray<DownloadFile>();
    private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
    /**
     * With one thread, downloads run one after another in submission order.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public synchronized void startDownload(DownloadFile downloadFile) {
        // A second start with the same downloadID replaces the entry; the first task to run
        // downloads it and removes it, so the other finds null and only ends.
        downloadFiles.put(downloadFile.downloadID, downloadFile);
        DownloadTask task = new DownloadTask(downloadFile.downloadID);
        taskList.add(task);
        isDownloading = true;
        executorService.submit(task);
    }

    /**
     * Accepts only a bare name with no directory part.
     */
    private static boolean isPlainFileName(String name) {
        // Example: "F1.JPG" passes; "../x.jpg" fails because File.getName gives "x.jpg"; "a/b"
        // fails for the same reason.
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    private void update(DownloadFile downloadFile) {
        // A local copy, so a concurrent setHandler cannot swap the handler between the null check
        // and its use.
        Handler handler = mHandler;
        if (handler != null) {
            // obtainMessage leaves what at 0, which is what receivers of these reports expect.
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
        // Clearing shutDownAll here means a cancel covers only the tasks queued at that moment;
        // downloads started afterwards run normally.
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
            final DownloadFile downloadFile;
            // Read under the manager's lock because startDownload and endTask change the array
            // from other threads.
            synchronized (DownloadManager1.this) {
                downloadFile = downloadFiles.get(downloadId);
            }
            // Null when an earlier task with the same id already finished and removed the entry.
            if (downloadFile == null) {
                endTask(this, null);
                return;
            }
            if (shutDownAll) {
                // Cancelled before it started, so it is reported back as normal with size 0, the
                // same as a file never downloaded.
                downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
                downloadFile.downloadSize = 0;
                update(downloadFile);
                endTask(this, downloadFile);
                return;
            }
            downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_DOWNLOADING;
            downloadFile.downloadSize = 0;
            update(downloadFile);

            File fileHandle = null;
            try {
                if (!isPlainFileName(downloadFile.filename)) {
                    throw new IOException("Invalid file name: " + downloadFile.filename);
                }
                InputStream input = StreamUtils.openCameraImage(downloadFile.filepath);
                downloadFile.localname = downloadFile.filename;
                // The phone copy keeps the camera's file name, so downloading the same photo again
                // overwrites the earlier copy.
                fileHandle = new File(rootPath + downloadFile.localname);
                boolean done = StreamUtils.copyToFile(input, fileHandle, new StreamUtils.CopyListener() {
                    @Override
                    public boolean onCopied(long count) {
                        if (downloadFile.totalSize > 0) {
                            // Percent from bytes: 51200 of 204800 gives 25. Only changed values
                            // below 100 are sent, so each percent is reported once and 100 is left
                            // for the finish.
                            int pro = (int) (count * 100 / downloadFile.totalSize);
                            if (pro != downloadFile.downloadSize && pro < 100) {
                                downloadFile.downloadSize = pro;
                                update(downloadFile);
                            }
                        }
                        // Returning false makes copyToFile stop and return false, which leads to
                        // the branch that deletes the partial file.
                        return !shutDownAll;
                    }
                });
                if (done) {
                    downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_FINISH;
                    downloadFile.downloadSize = 100;
                    // Raised so the local image list knows to reload.
                    Commend.fresh_Local_Image = true;
                } else {
                    fileHandle.delete();
                    downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
                    downloadFile.downloadSize = 0;
                }
            } catch (Exception e) {
                Log.i("DownloadManager1", "Exception:" + e);
                if (fileHandle != null) {
                    fileHandle.delete();
                }
                downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
                downloadFile.downloadSize = 0;
            }
            // Each task ends with exactly one final report of its end state, finished or back to
            // normal.
            update(downloadFile);
            endTask(this, downloadFile);
        }
    }
}
