package com.solbetro.roprocam.util;

import android.content.Context;
import android.util.Log;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * Copies the photos taken with the camera's one-key button into the phone's image folder: the
 * camera's photos whose path holds the one-key name (cmd 3041) and that were not copied before.
 * When the camera was recording, recording is stopped first and started again afterwards.
 */
public class OneKeyDownloadThread implements Runnable {

    /** name + time of the files being copied right now */
    public static List<String> ingFiles = Collections.synchronizedList(new ArrayList<String>());

    private Context context;
    private boolean isRecord;
    private String oneKeyXml;
    private String fileListXml;

    public OneKeyDownloadThread(Context context, boolean isRecord) {
        this(context, isRecord, null, null);
    }

    /**
     * oneKeyXml and fileListXml are the camera's raw replies to oneKeyFile (3041) and FileList
     * (3015), already asked by the caller.
     */
    public OneKeyDownloadThread(Context context, boolean isRecord, String oneKeyXml, String fileListXml) {
        this.context = context;
        this.isRecord = isRecord;
        this.oneKeyXml = oneKeyXml;
        this.fileListXml = fileListXml;
    }

    @Override
    public void run() {
        if (isRecord) {
            HttpUtils.submitGetData(HttpUtils.RecordStop);
        }
        if (oneKeyXml == null) {
            oneKeyXml = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
        }
        if (fileListXml == null) {
            fileListXml = HttpUtils.submitGetData(HttpUtils.FileList);
        }
        ParseXml parseXml = new ParseXml();
        String name = parseXml.readStringXmlOutString(oneKeyXml);
        Map<String, ArrayList<SDCardFileEntity>> map = parseXml.readDownLoadFileFromXml(fileListXml);
        List<SDCardFileEntity> imageList = map.get("imageList");

        String dir = FileUtil.IMAGE_FILE_PATH;
        TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
        List<String> downloadedList = dbUtil.queryOneKey();
        for (SDCardFileEntity entity : imageList) {
            String path = entity.getPath();
            String key = entity.getName() + entity.getTime();
            if (!path.contains(name) || downloadedList.contains(key)) {
                continue;
            }
            synchronized (ingFiles) {
                if (ingFiles.contains(key)) {
                    continue;
                }
                ingFiles.add(key);
            }
            // The copy keeps the camera's file name.
            File file = new File(dir + entity.getName());
            try {
                StreamUtils.copyToFile(StreamUtils.openCameraImage(path), file, null);
                dbUtil.insertOnKeyDownloadFile(entity.getName(), entity.getTime(), entity.getSize(), entity.getName());
                Commend.fresh_Local_Image = true;
            } catch (Exception e) {
                // A failed copy leaves no truncated file behind.
                Log.i("OneKeyDownload", "failed:" + entity.getName() + " " + e);
                file.delete();
            } finally {
                ingFiles.remove(key);
            }
        }
        if (isRecord) {
            HttpUtils.submitGetData(HttpUtils.RecordStart);
        }
    }
}
