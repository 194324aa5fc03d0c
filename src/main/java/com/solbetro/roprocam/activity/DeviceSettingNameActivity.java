/*
 * A tap on confirm reads the value, refuses it if empty, shows a wait dialog that cannot be
 * dismissed and starts updateThread, which sends the value and reports to UiHandler with message 1
 * or 2. The methods value, emptyTip, command, store and resultCode are the points a subclass
 * overrides, so the same flow serves another setting. Only a reply that parses to 0 stores the
 * value, sets the result and asks the camera to reconnect its Wi-Fi.
 */
package com.solbetro.roprocam.activity;

import android.app.ProgressDialog;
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
import android.widget.EditText;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import java.net.URLEncoder;

import x1.Studio.Xml.ParseXml;

/**
 * 设置-》修改设备名称: sends the new Wi-Fi name (SSID) to the camera, which then restarts its Wi-Fi,
 * so the phone loses it. RESULT_CODE tells DeviceSettingActivity so. DeviceSettingPwdActivity does the
 * same for the password through the methods below the title bar.
 */
public class DeviceSettingNameActivity extends BaseActivity {

    /**
     * Returned through resultCode(); a subclass returns its own code instead.
     */
    final int RESULT_CODE = 10439581;

    Context context;
    TitleBarView titleBar;
    EditText editText;
    /**
     * The current name from the "devicename" extra; it fills the field and is passed to
     * TableDeviceInfoUtil together with the new value.
     */
    String devicename;
    private ProgressDialog watingDialog;
    private UiHandler uihandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_setting_edit);
        // getExtras() is null when the screen starts without extras, so callers must pass
        // "devicename".
        devicename = getIntent().getExtras().getString("devicename");
        initTitleBar();
        editText = (EditText) findViewById(R.id.setting_edit_text);
        initEditText();
        uihandler = new UiHandler();
        watingDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot leave the screen mid-request; UiHandler dismisses it
        // for either outcome.
        watingDialog.setCancelable(false);
        watingDialog.setMessage(getResources().getString(R.string.operation_wait));

        findViewById(R.id.setting_edit_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through value() so a subclass can change trimming; the name is trimmed, so
                // a name of only spaces counts as empty.
                String value = value();
                if (value.length() == 0) {
                    xToast.makeText(context, getResources().getString(emptyTip())).show();
                    return;
                }
                watingDialog.show();
                new Thread(new updateThread(value)).start();
            }
        });
    }

    public void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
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

    void initEditText() {
        titleBar.setTitleText(R.string.setting_device_name);
        editText.setHint(R.string.setting_name_hint);
        editText.setText(devicename);
    }

    String value() {
        return editText.getText().toString().trim();
    }

    int emptyTip() {
        return R.string.name_empty;
    }

    String command() {
        return HttpUtils.SetSSID;
    }

    void store(String name) {
        new TableDeviceInfoUtil(context).updateName(name, devicename);
    }

    int resultCode() {
        return RESULT_CODE;
    }

    /** 1: the camera took the value, close; 2: it did not. */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first because both outcomes end the wait.
            watingDialog.dismiss();
            if (msg.what == 1) {
                finish();
            } else {
                xToast.makeText(context, getResources().getString(R.string.tip_setting_fail)).show();
            }
        }
    }

    class updateThread extends Thread {
        String value;

        public updateThread(String value) {
            this.value = value;
        }

        @Override
        public void run() {
            // Starts at -1 so an exception before parsing counts as failure.
            int ret = -1;
            try {
                // The value goes into the query string as it is, so it is encoded here.
                String reply = HttpUtils.submitGetData(command() + URLEncoder.encode(value, "UTF-8"));
                ret = new ParseXml().readStringXmlOut(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("SettingName", "ret:" + ret);
            if (ret != 0) {
                uihandler.sendEmptyMessage(2);
                return;
            }
            store(value);
            // The result is set before the camera drops its Wi-Fi.
            setResult(resultCode());
            // The reconnect reply is not checked; message 1 follows regardless.
            HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
            uihandler.sendEmptyMessage(1);
        }
    }
}
