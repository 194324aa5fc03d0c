/*
 * Shows a splash layout picked by screen aspect ratio, then hands off to MainMenuActivity.
 * onCreate records the current Wi-Fi network in static fields on Utils. It checks whether that
 * network's name matches any stored device SSID, and starts a background thread with the result.
 * The thread fetches the current device version over HTTP, stores it in preferences, and waits 1.5
 * s. It then posts message 1 to a handler on the main thread, which opens the main menu and
 * finishes this screen.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import x1.Studio.Xml.ParseXml;

public class SplashScreen extends Activity {

    private Context context;

    private UiHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task forward, this flag is set; finishing here
        // stops a second splash and a second hand-off from starting on top of the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        context = this;
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);


        int width = Utils.getScreenWidth(context);
        int height = Utils.getScreenHeight(context);
        // A narrow ratio selects the tall layout. For example, 1080/2160 = 0.5 picks
        // splashscreen_hd, while 1080/1920 ≈ 0.56 picks splashscreen. If the tall layout fails to
        // inflate, the catch falls back to the normal one.
        double scale = (double) width / height;
        Log.d("splash", "width = " + width + " height = " + height + "scale = " + scale);
        try {
            if (scale < 0.53) {
                setContentView(R.layout.splashscreen_hd);
            } else {
                setContentView(R.layout.splashscreen);
            }
        } catch (Exception e) {
            setContentView(R.layout.splashscreen);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getPackageManager();


        // The no-argument Handler binds to the looper of the thread that creates it, so creating
        // it here in onCreate makes handleMessage run on the main thread.
        handler = new UiHandler();

        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                Utils.connectId = wifiInfo.getNetworkId();
                Utils.connectSSID = wifiInfo.getSSID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String connectName = WiFiUtil.getConnectedSSID(context);
            if (connectName != null && !"".equals(connectName)) {
                // Drops the first and last character. A name reported in surrounding quotes, as
                // Android reports SSIDs, then compares equal to the bare SSID stored for a device.
                connectName = connectName.substring(1, connectName.length() - 1);
            }
            boolean isOnline = false;
            TableDeviceInfoUtil tableDeviceInfoUtil = new TableDeviceInfoUtil(SplashScreen.this);
            // isOnline becomes true if any stored device's SSID equals the connected name; with no
            // stored devices it stays false.
            for (DeviceListViewEntity entity : tableDeviceInfoUtil.query()) {
                String ssid = entity.getSSID();
                if (ssid.equals(connectName)) {
                    isOnline = true;
                }
            }
            Log.i("StartActivity", "isOnline:" + isOnline);
            new Thread(new fileDownloadThead(isOnline, connectName)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Background work that runs before the hand-off; it keeps the online flag and network name it
     * was built with.
     */
    class fileDownloadThead extends Thread {
        boolean onLineFlag = false;

        String ssid;

        public fileDownloadThead(boolean onLineFlag, String ssid) {
            super();
            this.onLineFlag = onLineFlag;
            this.ssid = ssid;
        }

        @Override
        public void run() {
            //检测当前设备 最新信息
            String value = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
            // An empty reply is skipped, so a previously saved version stays in preferences.
            if (!"".equals(value)) {
                String version = new ParseXml().readStringXmlOutString(value);
                Utils.setValueToPrefrence(context, Utils.curDeviceVersionPrefence, version);
            }
            try {
                // Holds the splash for at least 1.5 s after the request returns, so it stays
                // visible even when the request finishes at once.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(1);

        }
    }

    class UiHandler extends Handler {


        public UiHandler() {
            super();
        }

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1, sent by the download thread, triggers navigation. finish() removes
            // the splash so Back does not return to it.
            if (msg.what == 1) {

                Intent intent = new Intent(SplashScreen.this, MainMenuActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

}
