/*
 * Reads the camera's stored version when the screen opens, then checkThread asks the update server
 * for the newest firmware of that model and reports back through UIHandler, which offers the
 * update button only when the numbers differ. A tap starts updateThread, which runs three steps in
 * order: download to a local .bin file, PUT that file to the camera, then call the camera's update
 * command. Any failed step sends message 6 and stops. The fields model, curNumber, newestNumber
 * and downloadUrl are shared by the main thread and both workers, and updateThread relies on the
 * values checkThread set.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dkhs.denver.R;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.StreamUtils;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import x1.Studio.Xml.ParseXml;

/**
 * 固件升级: compares the camera's firmware (stored as "<model>_<number>") with the newest one the
 * update server offers for that model and, when they differ, downloads the newest into
 * FW_UPDATE_PATH, sends it to the camera and tells the camera to update.
 */
public class DeviceFWUpdate extends Activity {

    private Context context;
    private TitleBarView titleBar;
    private TextView newest_text;
    private TextView state_text;
    private ProgressBar progressBar;
    private Button update_btn;
    private UIHandler handler;

    /**
     * Stays empty unless a stored "<model>_<number>" value is read; an empty model skips the
     * server check in onCreate.
     */
    private String model = "";
    private String curNumber = "";
    /**
     * Written by checkThread just before it sends message 1, then read by the handler and by
     * updateThread.
     */
    private String newestNumber;
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_fw_update);
        initTitleBar();
        handler = new UIHandler();
        newest_text = (TextView) findViewById(R.id.fw_newest_text);
        state_text = (TextView) findViewById(R.id.fw_state_text);
        progressBar = (ProgressBar) findViewById(R.id.fw_progress);
        update_btn = (Button) findViewById(R.id.fw_update_btn);
        update_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button keeps a second tap from starting another run while one is
                // going; message 6 shows it again.
                update_btn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Indeterminate while downloading, since only a byte count is reported; the first
                // message 4 switches it to a percentage.
                progressBar.setIndeterminate(true);
                new Thread(new updateThread()).start();
            }
        });

        String curVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
        // Example: "D1_105" gives model "D1" and curNumber "105"; "A_1_2" gives "A" and "1"; a
        // value without "_" leaves both empty.
        if (curVersion != null && curVersion.split("_").length >= 2) {
            model = curVersion.split("_")[0];
            curNumber = curVersion.split("_")[1];
        }
        ((TextView) findViewById(R.id.fw_model_text)).setText(getString(R.string.fw_model, model));
        ((TextView) findViewById(R.id.fw_version_text)).setText(getString(R.string.fw_camera_version, curNumber));
        // Without a stored "<model>_<number>" the camera has never answered, so there is nothing
        // to ask the server about.
        if ("".equals(model)) {
            state_text.setText(R.string.fw_camera_no_answer);
        } else {
            state_text.setText(R.string.fw_checking);
            new Thread(new checkThread()).start();
        }
    }

    public void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setTitleText(R.string.root_firmware);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        // On KitKat and later the status bar is made translucent, so the title bar is pushed down
        // by the status bar height to stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            titleBar.setTitleTopMaging(ScreenUtil.getStatusBarHeight(context));
        }
        titleBar.setBtnLeftOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Messages: 1 newest version known, 2 server not answering, 3 download progress (arg1 KB),
     * 4 upload progress (arg1 %), 5 update sent, 6 failed (arg1 the string id).
     */
    class UIHandler extends Handler {
        /**
         * Created on the main thread in onCreate, so every message is handled there and can touch
         * the views.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                newest_text.setText(getString(R.string.fw_newest_version, newestNumber));
                // An exact string match, so any difference, older or newer, offers the update.
                if (newestNumber.equals(curNumber)) {
                    state_text.setText(R.string.fw_up_to_date);
                } else {
                    state_text.setText(R.string.new_version_up);
                    update_btn.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                state_text.setText(R.string.fw_server_no_answer);
                break;
            case 3:
                state_text.setText(getString(R.string.fw_downloading, msg.arg1));
                break;
            case 4:
                // Ends the indeterminate state left over from the download.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(msg.arg1);
                state_text.setText(getString(R.string.fw_uploading, msg.arg1));
                break;
            case 5:
                progressBar.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.fw_version_text)).setText(getString(R.string.fw_camera_version, newestNumber));
                state_text.setText(getString(R.string.fw_update_success, newestNumber));
                break;
            case 6:
                progressBar.setVisibility(View.GONE);
                update_btn.setVisibility(View.VISIBLE);
                // arg1 holds a string resource id, so setText(int) shows that string.
                state_text.setText(msg.arg1);
                break;
            }
        }
    }

    class checkThread extends Thread {
        @Override
        public void run() {
            // The model goes into the query unencoded. Only JSON with a "data" object holding
            // "versionNumber" counts as an answer; an empty reply, a missing field or a parse
            // exception all fall through to message 2.
            String response = HttpUtils.submitGetData(HttpUtils.TS_GETNEWESTVERSION + "?firmWareModel=" + model);
            try {
                if (StringUtil.isNotEmpty(response)) {
                    JSONObject data = JSON.parseObject(response).getJSONObject("data");
                    if (data != null && data.getString("versionNumber") != null) {
                        newestNumber = data.getString("versionNumber");
                        downloadUrl = data.getString("downloadUrl");
                        // The return keeps the fallback message 2 below from being sent as well.
                        handler.sendEmptyMessage(1);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(2);
        }
    }

    class updateThread extends Thread {
        @Override
        public void run() {
            // Example: model "D1" and newest number "106" give "D1_106.bin"; the same name is
            // appended to HTTP_URL for the upload.
            String fileName = model + "_" + newestNumber + ".bin";
            File file = new File(FileUtil.FW_UPDATE_PATH + fileName);
            // 1. Download the firmware to the phone.
            InputStream in = HttpUtils.getInptStreamFW(downloadUrl, 0);
            if (in == null) {
                handler.obtainMessage(6, R.string.fw_download_fail, 0).sendToTarget();
                return;
            }
            try {
                StreamUtils.copyToFile(in, file, new StreamUtils.CopyListener() {
                    @Override
                    public boolean onCopied(long count) {
                        // Sends the count in whole KB for message 3; 1,536,000 bytes give 1500.
                        handler.obtainMessage(3, (int) (count / 1024), 0).sendToTarget();
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(6, R.string.fw_download_fail, 0).sendToTarget();
                return;
            }
            // 2. Send the file to the camera, which keeps it under its own name.
            String reply = "";
            try {
                // A fixed-length PUT streams the body straight to the camera instead of buffering
                // the whole file in memory first.
                HttpURLConnection con = (HttpURLConnection) new URL(HttpUtils.HTTP_URL + fileName).openConnection();
                con.setConnectTimeout(3000);
                con.setReadTimeout(10000);
                con.setDoOutput(true);
                con.setRequestMethod("PUT");
                con.setFixedLengthStreamingMode(file.length());
                OutputStream out = con.getOutputStream();
                InputStream fin = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int len;
                long sent = 0;
                while ((len = fin.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    sent += len;
                    // One message per 8 KB buffer; 4,096,000 of 8,192,000 bytes sent gives 50.
                    handler.obtainMessage(4, (int) (sent * 100 / file.length()), 0).sendToTarget();
                }
                fin.close();
                out.close();
                // Only a 200 reply is read, so any other status leaves reply empty.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reply = HttpUtils.dealResponseResult(con.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("FWUpdate", "upload:" + reply);
            // Anything but 0 parsed from the upload reply stops here with the no-answer message.
            if (new ParseXml().readStringXmlOut(reply) != 0) {
                handler.obtainMessage(6, R.string.fw_camera_no_answer, 0).sendToTarget();
                return;
            }
            // 3. Tell the camera to update from the file it now holds.
            int ret = new ParseXml().readStringXmlOut(HttpUtils.submitGetData(HttpUtils.FWUPDATE));
            if (ret != 0) {
                handler.obtainMessage(6, R.string.fw_update_fail, 0).sendToTarget();
                return;
            }
            // MainMenuActivity stops prompting once this matches the newest version.
            Utils.setValueToPrefrence(context, "UPLOADVersion", newestNumber);
            // Saved in the same "<model>_<number>" form onCreate splits, so reopening the screen
            // shows the new number as current.
            Utils.setValueToPrefrence(context, Utils.curDeviceVersionPrefence, model + "_" + newestNumber);
            handler.sendEmptyMessage(5);
        }
    }
}
