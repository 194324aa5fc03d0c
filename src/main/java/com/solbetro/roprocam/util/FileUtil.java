package com.solbetro.roprocam.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders under external storage. Every absolute path ends with "/", because callers
 * append file names directly.
 */
public class FileUtil {

    public static String ROOT_PATH = "/rorocam/";
    public static String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "Images/";
    public static String VIDEO_FILE_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "Videos/";
    public static String LOCAL_FILE_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "Locked/";
    public static String THUMB_FILE_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "Thumb/";
    public static String APP_LOG_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "Log/";
    public static String GPS_FILE_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "GPS/";
    public static String TRADE_GPS_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "TradeGPS/";
    public static String FW_UPDATE_PATH = Environment.getExternalStorageDirectory() + ROOT_PATH + "FWUpdate/";

    /**
     * Asks at run time for the storage permissions and the location permission (Android gives the
     * Wi-Fi SSID only with it) that are not granted yet.
     */
    public static void requesyAllPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (!needed.isEmpty()) {
            activity.requestPermissions(needed.toArray(new String[needed.size()]), 1);
        }
    }
}
