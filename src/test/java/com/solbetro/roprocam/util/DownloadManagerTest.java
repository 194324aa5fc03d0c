/*
 * Runs each download scenario against both DownloadManager2 and DownloadManager3 through the
 * Manager adapter. The intercepting handler receives every update a manager posts. When hold is
 * set, it pauses the manager's worker thread on the first DOWNLOADING update, so the test can
 * stop, queue or shut down while a download is certainly running, and then release the worker with
 * go. No update reaches the main looper, so each test polls the DownloadFile fields and the
 * managers' static flags.
 */
package com.solbetro.roprocam.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.vo.DownloadFile;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** DownloadManager2 (videos) and DownloadManager3 (locked files) against the camera stand-in; each case runs on both. */
public class DownloadManagerTest extends CameraCase {

    /**
     * Paths are in the camera's A:\FOLDER\NAME form; file() maps them onto the camera's card
     * folder to read their sizes.
     */
    private static final String MP4 = "A:\\MOVIE\\2026_1217_101500_002.MP4", MOV = "A:\\MOVIE\\2026_1216_093000_001.MOV";
    private static final int NORMAL = DownloadManager2.DOWNLOAD_STATE_NORMAL;
    /**
     * nextId is static because JUnit makes a new instance for each test while the managers are
     * singletons, so ids stay unique across all tests in one run.
     */
    private static int nextId = 1000;

    /** While hold is set, the next DOWNLOADING update waits on the manager's worker thread for go. */
    private volatile boolean hold;
    /**
     * Both semaphores start with no permits: the worker releases held when it pauses, and the test
     * releases go to let it continue.
     */
    private final Semaphore held = new Semaphore(0), go = new Semaphore(0);
    /**
     * Handler's send methods all end in sendMessageAtTime, so overriding it catches every update.
     * Returning true reports the message as sent while nothing is queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // msg.obj is cast to DownloadFile, so every message a manager sends here must carry
            // one.
            if (hold && ((DownloadFile) msg.obj).downloadState == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {
                // hold is cleared before blocking, so each startHeld pauses exactly one update;
                // later updates pass straight through.
                hold = false;
                held.release();
                try {
                    go.acquire();
                } catch (InterruptedException e) {
                    // stopAllDownloadTask interrupts the worker
                }
            }
            return true;
        }
    };

    /** The calls both managers have; they share no type. */
    private abstract class Manager {
        abstract void start(DownloadFile f);
        abstract void stop(int id);
        abstract void stopAll();
        abstract boolean downloading();
        abstract void shutDownAll(boolean on);
        abstract boolean shutDownAll();
        abstract String folder();
    }

    /**
     * Each test loops over both managers in this order, DownloadManager2 first.
     */
    private final Manager[] managers = {new Manager() {
        final DownloadManager2 m = DownloadManager2.getInstance();
        // The handler is set before every start, so the manager's updates go through the
        // intercepting handler whatever handler it had before.
        void start(DownloadFile f) { m.setHandler(handler); m.startDownload(f); }
        void stop(int id) { m.stopDownload(id); }
        void stopAll() { m.stopAllDownloadTask(); }
        boolean downloading() { return DownloadManager2.isDownloading; }
        void shutDownAll(boolean on) { DownloadManager2.shutDownAll = on; }
        boolean shutDownAll() { return DownloadManager2.shutDownAll; }
        String folder() { return m.rootPath; }
    }, new Manager() {
        final DownloadManager3 m = DownloadManager3.getInstance();
        void start(DownloadFile f) { m.setHandler(handler); m.startDownload(f); }
        void stop(int id) { m.stopDownload(id); }
        void stopAll() { m.stopAllDownloadTask(); }
        boolean downloading() { return DownloadManager3.isDownloading; }
        void shutDownAll(boolean on) { DownloadManager3.shutDownAll = on; }
        boolean shutDownAll() { return DownloadManager3.shutDownAll; }
        String folder() { return m.rootPath; }
    }};

    @Before
    public void gpsFolder() {
        new File(FileUtil.GPS_FILE_PATH).mkdirs(); // as MainMenuActivity makes it
    }

    /** A file on the camera's card, queued as DownLoadFileFrag queues it. */
    private DownloadFile file(String cameraPath) {
        DownloadFile f = new DownloadFile();
        // Ids come from the shared counter, so ids from earlier tests are never reused.
        f.downloadID = nextId++;
        f.filepath = cameraPath;
        f.filename = cameraPath.substring(cameraPath.lastIndexOf('\\') + 1);
        // substring(3) drops "A:\" and the backslashes become slashes, so
        // "A:\MOVIE\2026_1217_101500_002.MP4" reads MOVIE/2026_1217_101500_002.MP4 on the card;
        // the size is cast to int.
        f.totalSize = (int) new File(camera.getFolder(), cameraPath.substring(3).replace('\\', '/')).length();
        f.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
        return f;
    }

    private void startHeld(Manager m, DownloadFile f) throws InterruptedException {
        hold = true;
        m.start(f);
        // Fails if the worker does not reach a DOWNLOADING update within 15 seconds.
        assertTrue(held.tryAcquire(15, TimeUnit.SECONDS));
    }

    @Test
    public void stopAllStopsTheRunningDownloadAndLaterDownloadsStillRun() throws Exception {
        for (Manager m : managers) {
            DownloadFile stopped = file(MP4), later = file(MOV);
            // Any local copy left over from an earlier run is deleted, so the exists check below
            // only sees this run's file.
            new File(m.folder() + stopped.filename).delete();
            startHeld(m, stopped);
            // stopAll runs while the worker is paused, and go then lets it see the stop; an
            // interrupt during the wait ends up in the handler's catch.
            m.stopAll();
            go.release();
            until(() -> stopped.downloadState == NORMAL);
            // A stopped download must leave no partial file behind.
            assertFalse(new File(m.folder() + stopped.filename).exists());
            // A later download must still run to FINISH and leave the manager idle.
            m.start(later);
            until(() -> later.downloadState == DownloadManager2.DOWNLOAD_STATE_FINISH && !m.downloading());
            assertTrue(new File(m.folder() + later.filename).exists());
        }
    }

    @Test
    public void aFileWithNoDotInItsNameEndsNotDownloaded() throws Exception {
        // A 100-byte file with no dot in its name is written onto the camera's card.
        Files.write(new File(camera.getFolder(), "MOVIE/CLIP0001").toPath(), new byte[100]);
        for (Manager m : managers) {
            DownloadFile f = file("A:\\MOVIE\\CLIP0001");
            m.start(f);
            // The download must end in NORMAL with the manager idle, so it neither hangs nor
            // counts as finished.
            until(() -> f.downloadState == NORMAL && !m.downloading());
        }
    }

    @Test
    public void shutDownAllWithAQueuedFileAlreadyStoppedLeavesLaterDownloadsClean() throws Exception {
        for (Manager m : managers) {
            DownloadFile running = file(MP4), queued = file(MOV);
            startHeld(m, running);
            // The second file is queued behind the paused one and then stopped before it ever
            // runs.
            m.start(queued);
            m.stop(queued.downloadID);
            m.shutDownAll(true); // as PlayerActivity stops every download
            go.release();
            // The manager itself must clear shutDownAll once the running download has ended.
            until(() -> running.downloadState == NORMAL && !m.shutDownAll());
            // A fresh DownloadFile for the same camera file, with a new id, must download to the
            // end.
            DownloadFile later = file(MP4);
            m.start(later);
            until(() -> later.downloadState == DownloadManager2.DOWNLOAD_STATE_FINISH && !m.downloading());
        }
    }
}
