package com.solbetro.roprocam.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.dkhs.denver.R;

import java.util.List;

/**
 * App-wide state, preferences, screen helpers and the two common dialogs.
 */
public class Utils {

    /** network id of the Wi-Fi connected before the app started; -99999999 means none known */
    public static int connectId = -99999999;
    public static String connectSSID = "";
    public static boolean isDeviceConnect = false;
    /** set when the camera's version ends with _NT96675: it must be put in playback mode for its files */
    public static boolean g_bNeedEnterPlayback = false;

    public static final int g_oem_default = 0;
    public static final int g_oem_streetstorm = 1;
    public static final int g_oem_wct8020w = 2;
    public static final int g_oem_wificamera = 3;
    /** picks the main-menu layout */
    public static int g_current_oem = g_oem_default;

    /** preference keys of the last camera's SSID and its version "<model>_<number>" */
    public static final String curDeviceSSIDPrefence = "curDeviceSSID";
    public static final String curDeviceVersionPrefence = "curDeviceVersion";

    private static final String PREFERENCE_NAME = "roprocam";

    /**
     * Returns the stored value, or "" when the key was never set.
     */
    public static String getValueFromPrefrence(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setValueToPrefrence(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the app's process is the one the user sees.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-enables the Wi-Fi the phone had before the app started, but only when the app went to the
     * background; moving between the app's own screens keeps the camera's Wi-Fi.
     */
    public static void reConnectBack(Context context) {
        if (connectId != -99999999 && !isAppOnForeground(context)) {
            try {
                WiFiUtil.enadbleNetWork(context, connectId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether the running downloads should be stopped; the confirm button calls listener.
     */
    public static void alertDownloadingDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_downloading_stop))
                .setPositiveButton(context.getString(R.string.confirm), listener)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Says the phone is not on the camera's Wi-Fi; the button calls listener.
     */
    public static void showNotConnectDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_not_connect_camera))
                .setPositiveButton(context.getString(R.string.dialog_wifi_settings), listener)
                .show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Places v inside its FrameLayout parent: left/top margins and a width x height size, in pixels.
     */
    public static void setViewFLayout(float left, float top, float width, float height, View v) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) width, (int) height);
        lp.leftMargin = (int) left;
        lp.topMargin = (int) top;
        v.setLayoutParams(lp);
    }

    /**
     * Gives v a rounded background: fill colour, stroke width and colour, corner radius (pixels).
     */
    public static void setRadius(int fillColor, int strokeWidth, int strokeColor, int radius, View v) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        v.setBackground(drawable);
    }
}
