package com.solbetro.roprocam.vo;

/**
 * One queued download, shared between a download manager and the screen that shows its progress.
 */
public class DownloadFile {

    public int downloadID;
    /** bare file name on the camera, e.g. 2026_1217_101500_001.MOV */
    public String filename;
    /** camera path, e.g. A:\MOVIE\2026_1217_101500_001.MOV */
    public String filepath;
    /** file name on the phone, set by the manager */
    public String localname;
    /** size in bytes */
    public int totalSize;
    /** percent done */
    public int downloadSize;
    /** one of the DOWNLOAD_STATE_* values of the managers */
    public int downloadState;
}
