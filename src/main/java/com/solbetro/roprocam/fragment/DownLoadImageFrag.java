/*
 * Fills DownLoadFileFrag's hooks for photos. It reads the imageList entry of the parsed file list,
 * fetches thumbnails through getImageFilesImage, checks IMAGE_FILE_PATH for downloaded copies, and
 * queues downloads on the DownloadManager1 singleton.
 */
package com.solbetro.roprocam.fragment;

import android.os.Handler;

import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;

/**
 * The camera's photos; downloads go through DownloadManager1 into FileUtil.IMAGE_FILE_PATH.
 */
public class DownLoadImageFrag extends DownLoadFileFrag {

    public DownLoadImageFrag() {
    }

    public DownLoadImageFrag(ArrayList<SDCardFileEntity> list, Handler handler) {
        super(list, handler);
    }

    @Override
    protected String listKey() {
        return "imageList";
    }

    @Override
    protected String thumbUrl() {
        return HttpUtils.getImageFilesImage;
    }

    @Override
    protected String localPath() {
        return FileUtil.IMAGE_FILE_PATH;
    }

    @Override
    protected void download(DownloadFile file, Handler handler) {
        // setHandler runs before every startDownload, pointing the singleton at this fragment's
        // handler.
        DownloadManager1.getInstance().setHandler(handler);
        DownloadManager1.getInstance().startDownload(file);
    }
}
