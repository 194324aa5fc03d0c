/*
 * Main menu for a camera companion app, with tiles that lead to device files, local files,
 * firmware update, device settings and the player. onCreate picks a layout by the OEM value in
 * Utils, creates the local storage folders, wires the tiles and starts SocketService; the first
 * onResume also launches a background check for newer firmware. Most tile clicks show a loading
 * dialog and run checkDeviceWiFiThread, which probes the camera over HTTP, records it in the
 * device table and preferences, and stops recording if the camera is busy. The worker then posts a
 * message code to UiHandler, which closes the dialog and opens the screen.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dkhs.denver.R;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.LoadingDialog;
import com.solbetro.roprocam.view.LuMainPartView;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import java.io.File;
import java.util.Locale;

import x1.Studio.Xml.ParseXml;

public class MainMenuActivity extends Activity implements View.OnClickListener, LuMainPartView.customClickListener {

    private LoadingDialog loadingDialog;
    private Context context;
    private RelativeLayout camerafileLayout;
    private RelativeLayout localfileLayout;
    private RelativeLayout youjiLayout;
    private RelativeLayout settingLayout;

    private RelativeLayout playimgLayout;
    /**
     * Set per activity instance, so the firmware check runs once for each created menu, not on
     * every resume.
     */
    private boolean m_needCheckUpdate = true;

    private LuMainPartView m_devFileView;
    private LuMainPartView m_localFileView;
    private LuMainPartView m_updateView;
    private LuMainPartView m_settingView;
    private LuMainPartView m_playView;

    /**
     * The xxxFM and xxxLang placeholders are replaced in checkUpdateThread with the device model
     * and a language code; the base address can be overridden through the update.url system
     * property.
     */
    private String newestVersionUrl = System.getProperty("update.url", "http://fw.firmware-server.example:8080/") + "DgsServer/push/api/getNewestVersion?firmWareModel=xxxFM&sysLanguage=xxxLang";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OEM value picks the layout, and initView repeats the same OEM test, so the view ids
        // it looks up come from the layout chosen here.
        if (Utils.g_current_oem == Utils.g_oem_streetstorm)
        {
            setContentView(R.layout.activity_main_streetstorm);

        } else if (Utils.g_current_oem == Utils.g_oem_wct8020w || Utils.g_current_oem == Utils.g_oem_wificamera) {
            setContentView(R.layout.activity_main_fujida);
        } else// 默认样式
        {
            setContentView(R.layout.activity_main2);
          }
        // Permissions are requested before initLocalDir creates folders on external storage.
        FileUtil.requesyAllPermissions(this);
        initLocalDir();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        context = MainMenuActivity.this;
        initView();

        // The no-argument Handler binds to the main thread's looper, since onCreate runs there, so
        // worker threads can post UI work through it. It must exist before onResume starts
        // checkUpdateThread, which sends to it.
        uiHandler = new UiHandler();
        loadingDialog = new LoadingDialog(context, R.layout.dialog_loading);
        Intent it = new Intent();
        it.setClass(this, SocketService.class);
        startService(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the thread starts, so later resumes of the same instance
        // never repeat the check.
        if (m_needCheckUpdate) {
            m_needCheckUpdate = false;
            new Thread(new checkUpdateThread()).start();
        }
    }


    // 初始化view的点击事件
    public void initView() {

        // Two OEM values use LuMainPartView tiles placed by code in lgSetLayout; all others use
        // plain RelativeLayout tiles that report through onClick.
        if (Utils.g_current_oem == Utils.g_oem_wct8020w || Utils.g_current_oem == Utils.g_oem_wificamera)
        {
            m_devFileView = (LuMainPartView) findViewById(R.id.devFileView);       // 设备文件
            m_devFileView.setTitle(getString(R.string.main_menu_camerafile));

            m_localFileView = (LuMainPartView) findViewById(R.id.localFileView);// 本地文件
            m_localFileView.setTitle(getString(R.string.main_menu_localfile));

            m_updateView = (LuMainPartView) findViewById(R.id.firmwareView); // 固件升级
            m_updateView.setTitle(getString(R.string.root_firmware));

            m_settingView = (LuMainPartView) findViewById(R.id.devSettingView);// 设备设置
            m_settingView.setTitle(getString(R.string.main_menu_setting));

            m_playView = (LuMainPartView) findViewById(R.id.playView); //我的视频
            m_playView.setTitle(getString(R.string.main_menu_myrecord));

            // Each LuMainPartView reports through the customClickListener interface, and the
            // activity implements it, so both tile styles are dispatched by view id in onClick.
            m_devFileView.setCustomClickListener(this);
            m_localFileView.setCustomClickListener(this);
            m_updateView.setCustomClickListener(this);
            m_settingView.setCustomClickListener(this);
            m_playView.setCustomClickListener(this);

            lgSetLayout();
        }
        else
        {
            camerafileLayout = (RelativeLayout) findViewById(R.id.camerafileLayout);  // 设备文件
            localfileLayout = (RelativeLayout) findViewById(R.id.localfileLayout);      // 本地文件
            youjiLayout = (RelativeLayout) findViewById(R.id.youjiLayout);           // 游记
            settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);       // 设置

            camerafileLayout.setOnClickListener(this);
            localfileLayout.setOnClickListener(this);
            youjiLayout.setOnClickListener(this);
            settingLayout.setOnClickListener(this);
            playimgLayout = (RelativeLayout) findViewById(R.id.playimgLayout);

            playimgLayout.setOnClickListener(this);
        }

    }


    // 四宫格布局，中间为圆形播放按钮，并画出分隔线
    private void lgSetLayout() {
        // Places four quadrant tiles, a round play tile in the centre and four divider lines
        // running from the play tile to the screen edges.
        int width = Utils.getScreenWidth(context);
        int height = Utils.getScreenHeight(context);
        Log.d("geometry", "width = " + width + " height = " + height);
        float left = 0;
        float top = 0;
        float bottom = 0;
        float right = 0;

        left = 0;
        top = 0;
        // Halves use int division before the float assignment. The third and fourth arguments here
        // are width/2 and height/2, matching the play-tile call below, which passes the
        // rectangle's width() and height() in those places.
        bottom = width / 2;
        right = height / 2;
        Utils.setViewFLayout(left, top, bottom, right, m_devFileView);

        left = width / 2;
        top = 0;
        bottom = width / 2;
        right = height / 2;
        Utils.setViewFLayout(left, top, bottom, right, m_localFileView);

        left = 0;
        top = height / 2;
        bottom = width / 2;
        right = height / 2;
        Utils.setViewFLayout(left, top, bottom, right, m_updateView);

        left = width / 2;
        top = height / 2;
        bottom = width / 2;
        right = height / 2;
        Utils.setViewFLayout(left, top, bottom, right, m_settingView);

        // The play tile is a square with side width/2, centred on the screen. For a 1080x1920
        // screen it spans left 270, top (1920-540)/2 = 690, right 810, bottom 1230.
        Rect playRc = new Rect(width / 4, (height - width / 2) / 2, width / 4 + width / 2, (height - width / 2) / 2 + width / 2);
        Utils.setViewFLayout(playRc.left, playRc.top, playRc.width(), playRc.height(), m_playView);
        // Line thickness scales from 4 px at a 1080 px width, so 1080 gives 4 and 720 gives 2 by
        // int division; the radius of half the square's side makes the play tile round.
        int line_width = width * 4 / 1080;
        Utils.setRadius(-1, line_width, -1, playRc.width() / 2, m_playView);

        FrameLayout topLineLayout = (FrameLayout) findViewById(R.id.topLine);
        top = 0;
        bottom = playRc.top;
        // The vertical line is centred on x = width/2 and runs from the top edge down to the play
        // tile; for 1080x1920 it is at x 538, 4 px wide and 690 px tall.
        Utils.setViewFLayout(width / 2 - line_width / 2, top, line_width, bottom, topLineLayout);

        FrameLayout bottomLineLayout = (FrameLayout) findViewById(R.id.bottomLine);
        top = playRc.bottom;
        bottom = height - playRc.bottom;
        // Runs from the bottom of the play tile to the screen bottom, so its length is height -
        // playRc.bottom, 690 px in the 1080x1920 example.
        Utils.setViewFLayout(width / 2 - line_width / 2, top, line_width, bottom, bottomLineLayout);

        FrameLayout leftLineLayout = (FrameLayout) findViewById(R.id.leftLine);
        left = 0;
        bottom = playRc.left;
        // The horizontal lines sit on the play tile's centre line, y 958 for 1080x1920, and fill
        // the 270 px gap between the tile and each side edge.
        Utils.setViewFLayout(left, playRc.centerY() - line_width / 2, bottom, line_width, leftLineLayout);

        FrameLayout rightLineLayout = (FrameLayout) findViewById(R.id.rightLine);
        left = playRc.right;
        bottom = width - playRc.right;
        Utils.setViewFLayout(left, playRc.centerY() - line_width / 2, bottom, line_width, rightLineLayout);
    }


    @Override
    public void onClick(View v) {
        // The folders are recreated on every click, so a screen still finds them if they were
        // deleted while the app was running.
        initLocalDir();
        switch (v.getId()) {
            case R.id.camerafileLayout:     // 行车记录仪文件
            case R.id.devFileView:
                loadingDialog.showDialog();
                // The page index passed to the worker comes back as msg.what in UiHandler: 2
                // device files, 3 firmware, 4 settings, 5 player.
                new Thread(new checkDeviceWiFiThread(2)).start();
                break;
            case R.id.localfileLayout:      // 本地文件
            case R.id.localFileView:
                // Local files need no camera, so this screen opens at once without the loading
                // dialog or a device probe.
                startActivity(new Intent(this, LocalFileActivity.class));//本地文件	进入文件管理界面
                break;
            case R.id.youjiLayout:  // 游记
            case R.id.firmwareView: // 固件升级
                // 检查设备型号和版本信息
                String curSSID = Utils.getValueFromPrefrence(context, Utils.curDeviceSSIDPrefence);
                String curVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
                Log.i("MainMenu", "curSSID:" + curSSID + "，curVersion" + curVersion);
                // When an SSID and a version are already stored from an earlier probe, the
                // firmware screen opens directly; otherwise the camera is probed first so both
                // values get saved.
                if (StringUtil.isNotEmpty(curSSID) && StringUtil.isNotEmpty(curVersion)) {
                    startActivity(new Intent(context, DeviceFWUpdate.class));
                } else {
                    loadingDialog.showDialog();
                    new Thread(new checkDeviceWiFiThread(3)).start();
                }
                break;
            case R.id.settingLayout:    // 设置
            case R.id.devSettingView:
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(4)).start();
                break;
            case R.id.playimgLayout:    // 我的录像
            case R.id.playView:
                //  我的录像点击后,询问行车记录仪模式，提到的wifi连接确认
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(5)).start();   //跳到子线程
                break;
            default:
                break;
        }
    }


    /**
     * Compares the latest published firmware with the stored device version and posts message 6
     * when a newer one exists.
     */
    class checkUpdateThread implements Runnable {
        public void run() {
            String curVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
            // The stored version is expected as model_number, e.g. "ABC_1.2" yields model "ABC"
            // and number "1.2"; with no stored version or no underscore no request is made.
            if (!"".equals(curVersion) && null != curVersion && curVersion.split("_").length >= 2) {
                String curModel = curVersion.split("_")[0];
                String curVersionNumber = curVersion.split("_")[1];

                String locale = Locale.getDefault().getLanguage();
                Log.i("MainMenu", "locale:" + locale);
                // Language codes sent to the server: 1 Chinese, 2 English as the default, 3
                // Russian, 4 Vietnamese. A locale such as "fr" falls back to 2.
                String lang= "2";
                // 1 中文       2 英文
                // 3 俄语       4 越南语
                if(locale.startsWith("ru")){
                    lang = "3";
                }else if(locale.startsWith("vi")) {
                    lang = "4";
                }else if(locale.startsWith("zh")) {
                    lang = "1";
                }
                String url = newestVersionUrl.replace("xxxFM",curModel).replace("xxxLang",lang);

                String response = HttpUtils.submitGetData(url);
                if (StringUtil.isNotEmpty(response)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        JSONObject subObject = jsonObject.getJSONObject("data");

                        if (subObject != null) {
                            String newestVersion = subObject.getString("versionNumber");
                            // The prompt appears only when the published version differs both from
                            // the value stored under "UPLOADVersion" and from the device's own
                            // version number.
                            if (!newestVersion.equals(Utils.getValueFromPrefrence(context, "UPLOADVersion"))
                                    && !newestVersion.equals(curVersionNumber)) {
                                uiHandler.sendEmptyMessage(6);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }


    class checkDeviceWiFiThread extends Thread {
        /**
         * Page code to report to UiHandler when the camera answers.
         */
        int toPageIndex;

        public checkDeviceWiFiThread(int pageIndex) {
            toPageIndex = pageIndex;
        }

        public void run() {
            String ssid = WiFiUtil.getConnectedSSID(context);

            if (ssid != null && !ssid.equals("")) {
                // Android reports the SSID wrapped in double quotes, so the first and last
                // characters are dropped: "\"Cam\"" becomes "Cam".
                ssid = ssid.substring(1, ssid.length() - 1); //可以去掉头和尾的双引号
            }
            ParseXml parseXml = new ParseXml();

            String currVersion = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
            String version = parseXml.readStringXmlOutString(currVersion);
            String curVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
            // An empty version string from the parser counts as no camera connected, and UiHandler
            // gets message 1.
            if (!"".equals(version)) { // 已连接设备，记录行车记录仪信息
                TableDeviceInfoUtil util = new TableDeviceInfoUtil(context);
                DeviceListViewEntity entity = new DeviceListViewEntity();//行车记录仪实体
                entity.setDeviceName(ssid);
                entity.setOnline(true);
                entity.setSSID(ssid);
                entity.setPassWord("");
                entity.setFileNums(0);
                // Deleting any row with this SSID before inserting keeps a single entry per camera
                // in the device table.
                util.delete("ssid", ssid);
                util.insert(entity);
                // A version ending in _NT96675 sets the global g_bNeedEnterPlayback flag; any
                // other version clears it.
                if (version.endsWith("_NT96675")) {
                    Utils.g_bNeedEnterPlayback = true;
                }else
                    Utils.g_bNeedEnterPlayback = false;

                Utils.setValueToPrefrence(context, Utils.curDeviceSSIDPrefence, ssid);// Local 中记录设备ssid
                // 固件版本的更新
                currVersion = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                version = new ParseXml().readStringXmlOutString(currVersion);

                Utils.setValueToPrefrence(context, Utils.curDeviceVersionPrefence, version);

                // The player (page 5) skips the recording-state query and opens whatever the
                // camera is doing.
                if (toPageIndex == 5) {
                    uiHandler.sendEmptyMessage(toPageIndex);
                } else {
                    String reply = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
                    // A state of 0 means the camera is idle; any other value is treated as busy.
                    int state = parseXml.readStringXmlOut(reply);
                    if (state == 0) {   // 待机状态
                        uiHandler.sendEmptyMessage(toPageIndex);
                    } else {         //忙---
                        // 此处如果是忙呢，或许摄像头在录像，不能改变摄像头工作状态，需要先停止录像
                        HttpUtils.submitGetData(HttpUtils.RecordStop);
                        Message message = new Message();// 构建一个Message对象
                        message.what = toPageIndex;// 将页面索引放入到msg中
                        message.arg1 = 1;
                        uiHandler.sendMessage(message);// 发送信息通知handler来修改UI界面
                    }
                }
            } else {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }


    /**
     * Shows the not-connected dialog; its button opens the system Wi-Fi settings so the user can
     * join the camera's network.
     */
    public void showNotConnect() {
        Utils.showNotConnectDialog(context, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    private UiHandler uiHandler;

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
            // Each message closes the loading dialog first, whatever its code.
            loadingDialog.closeDialog();

            switch (msg.what) {
                case 1: {
                    showNotConnect();
                }
                break;
                case 2: {   // 行车记录仪文件
                    int state = msg.arg1;//下载文件使用，标示是否是正在录像，正在录像不可以删除
                    Intent intent2camera = new Intent(context, DownLoadFileActivity.class);
                    // The raw SSID goes to the download screen with its surrounding quotes, while
                    // the settings case below strips them.
                    intent2camera.putExtra("currSSIDddd", WiFiUtil.getConnectedSSID(context));
                    // arg1 is 0 for messages sent with sendEmptyMessage, so isRecord is added only
                    // after the worker stopped an active recording.
                    if (state == 1) {
                        intent2camera.putExtra("isRecord", true);
                    }
                    startActivity(intent2camera);
                }
                break;
                case 3: {   // 固件升级
                    startActivity(new Intent(context, DeviceFWUpdate.class));
                }
                break;
                case 4: {// 设备设置
                    int state = msg.arg1;
                    Intent intent = new Intent(context, DeviceSettingActivity.class);
                    Bundle bundle = new Bundle();

                    // Quotes are removed with replace rather than by trimming the ends, so every
                    // quote character in the name is dropped.
                    bundle.putString("divicename", WiFiUtil.getConnectedSSID(context).replace("\"", ""));
                    intent.putExtras(bundle);

                    if (state == 1) {
                        intent.putExtra("isRecord", true);
                    }
                    startActivity(intent);
                }
                break;
                case 5: {
                    Intent intent = new Intent(context, PlayerActivity.class);
                    startActivity(intent);
                }
                break;
                case 6: {   // update
                    // Only informs the user; the single confirm button has an empty handler and
                    // simply closes the dialog.
                    new AlertDialog.Builder(context).
                            setMessage(context.getResources().getString(R.string.new_version_up))
                            .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                break;
            }
        }
    }

    public void initLocalDir() {
        // ROOT_PATH is appended to the external storage directory, while the other paths below are
        // passed to File unchanged.
        String dirStr = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH;
        File dir = new File(dirStr);
        if (!dir.exists()) {
            // A false mkdirs result is only logged; no caller is told the folder is missing.
            boolean result = dir.mkdirs();
            Log.i("SplashScreen", FileUtil.ROOT_PATH + " mkdirs result:" + result);
        }

        File image_File = new File(FileUtil.IMAGE_FILE_PATH);
        if (!image_File.exists()) {
            boolean result = image_File.mkdirs();
            Log.i("SplashScreen", FileUtil.IMAGE_FILE_PATH + " mkdirs result:" + result);
        }

        File video_File = new File(FileUtil.VIDEO_FILE_PATH);
        if (!video_File.exists()) {
            boolean result = video_File.mkdirs();
            Log.i("SplashScreen", FileUtil.VIDEO_FILE_PATH + " mkdirs result:" + result);
        }

        File local_File = new File(FileUtil.LOCAL_FILE_PATH);
        if (!local_File.exists()) {
            boolean result = local_File.mkdirs();
            Log.i("SplashScreen", FileUtil.LOCAL_FILE_PATH + " mkdirs result:" + result);
        }

        File log_File = new File(FileUtil.APP_LOG_PATH);
        if (!log_File.exists()) {
            boolean result = log_File.mkdirs();
            Log.i("SplashScreen", FileUtil.APP_LOG_PATH + " mkdirs result:" + result);
        }

        File thumb_File = new File(FileUtil.THUMB_FILE_PATH);
        if (!thumb_File.exists()) {
            boolean result = thumb_File.mkdirs();
            Log.i("SplashScreen", FileUtil.THUMB_FILE_PATH + " mkdirs result:" + result);
        }


        File gpsFile = new File(FileUtil.GPS_FILE_PATH);
        if (!gpsFile.exists()) {
            boolean result = gpsFile.mkdirs();
            Log.i("SplashScreen", FileUtil.GPS_FILE_PATH + " mkdirs result:" + result);
        }

        File tradeGpsFile = new File(FileUtil.TRADE_GPS_PATH);
        if (!tradeGpsFile.exists()) {
            boolean result = tradeGpsFile.mkdirs();
            Log.i("SplashScreen", FileUtil.TRADE_GPS_PATH + " mkdirs result:" + result);
        }


        File fwupdateFile = new File(FileUtil.FW_UPDATE_PATH);
        if (!fwupdateFile.exists()) {
            boolean result = fwupdateFile.mkdirs();
            Log.i("SplashScreen", FileUtil.FW_UPDATE_PATH + " mkdirs result:" + result);
        }


        try {
            // Asks the media scanner to scan the video folder; any exception from the broadcast is
            // ignored.
            Uri fileUri = Uri.fromFile(video_File);
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            sendBroadcast(intent);
        } catch (Exception e) {
        }
    }
}
