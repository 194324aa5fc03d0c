/*
 * Fills DownLoadFileFrag's hooks for videos. It reads the videoList entry of the parsed file list,
 * fetches thumbnails through getVideoFilesImage, checks VIDEO_FILE_PATH for downloaded copies, and
 * queues downloads on the DownloadManager2 singleton.
 */
package com.solbetro.roprocam.fragment;

import android.os.Handler;

import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;

/**
 * The camera's videos; downloads go through DownloadManager2 into FileUtil.VIDEO_FILE_PATH.
 */
public class DownLoadVideoFrag extends DownLoadFileFrag {

    public DownLoadVideoFrag() {
    }

    public DownLoadVideoFrag(ArrayList<SDCardFileEntity> list, Handler handler) {
        super(list, handler);
    }

    @Override
    protected String listKey() {
        return "videoList";
    }

    @Override
    protected String thumbUrl() {
        return HttpUtils.getVideoFilesImage;
    }

    @Override
    protected String localPath() {
        return FileUtil.VIDEO_FILE_PATH;
    }

    @Override
    protected void download(DownloadFile file, Handler handler) {
        // setHandler runs before every startDownload, pointing the singleton at this fragment's
        // handler.
        DownloadManager2.getInstance().setHandler(handler);
        DownloadManager2.getInstance().startDownload(file);
    }
}
