package com.solbetro.roprocam.util;

/**
 * Only the flags the screens check before they change the camera's state.
 */
public class DownloadManager4 {

    /** true while a download is queued or running */
    public static boolean isDownloading = false;
    public static boolean shutDownAll = false;
}
