/*
 * Each time the screen resumes, getstatusThread fetches the camera's status, ParseXml turns it
 * into a map from setting code to value, and UIHandler on the main thread turns each value into a
 * name by indexing the matching Commend list. Tapping a row opens that setting's screen with the
 * name now shown. The stop-car and G-sensor names come from a list chosen by the device locale,
 * matching the list the setting screen itself uses.
 */
package com.solbetro.roprocam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * 设置-》高级设置: shows the camera's TV standard, light frequency, parking monitor, G-sensor and
 * exposure, and opens the list screen of each.
 */
public class DeviceHighSetting extends BaseActivity implements OnClickListener {

    private Context context;
    private TitleBarView titleBar;
    private TextView tv_text;
    private TextView frequency_text;
    private TextView stopcar_text;
    private TextView gsensor_text;
    private TextView exposure_text;
    private UIHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate; BaseActivity sets no content view, so this still
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_high_setting);
        initTitleBar();
        // The HS_ lists stay empty until this runs.
        Commend.initlevel2();
        // Built on the main thread, so status results are applied to the views there.
        handler = new UIHandler();

        findViewById(R.id.high_tv_layout).setOnClickListener(this);
        findViewById(R.id.high_frequency_layout).setOnClickListener(this);
        findViewById(R.id.high_stopcar_layout).setOnClickListener(this);
        findViewById(R.id.high_gsensor_layout).setOnClickListener(this);
        findViewById(R.id.high_exposure_layout).setOnClickListener(this);
        tv_text = (TextView) findViewById(R.id.high_tv_text);
        frequency_text = (TextView) findViewById(R.id.high_frequency_text);
        stopcar_text = (TextView) findViewById(R.id.high_stopcar_text);
        gsensor_text = (TextView) findViewById(R.id.high_gsensor_text);
        exposure_text = (TextView) findViewById(R.id.high_exposure_text);
    }

    public void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setTitleText(R.string.high_setting);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        // On KitKat and later the status bar is made translucent, so the title bar is moved down
        // by its height.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The list screens close after sending a value, so the status is read again here.
        new Thread(new getstatusThread()).start();
    }

    // Same language pick as DeviceHighSettingStopcar, so the shown name is one its list holds.
    private List<GraphicItem> stopCarList() {
        // Language "zh" with any country but TW gets the _cn list; any locale with country TW gets
        // _tw, whatever its language; everything else gets the default list.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.equals("zh") && !getResources().getConfiguration().locale.getCountry().equals("TW")) {
            return Commend.HS_StopCarlook_cn;
        } else if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
            return Commend.HS_StopCarlook_tw;
        }
        return Commend.HS_StopCarlook;
    }

    // Same language pick as DeviceHighSettingGsensor.
    private List<GraphicItem> gsensorList() {
        // Checked in order: zh outside TW, then country TW, then ru, then vi, then the default
        // list, so a locale with country TW always gets _tw.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.equals("zh") && !getResources().getConfiguration().locale.getCountry().equals("TW")) {
            return Commend.HS_Gsensor_cn;
        } else if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
            return Commend.HS_Gsensor_tw;
        } else if (language.equals("ru")) {
            return Commend.HS_Gsensor_ru;
        } else if (language.equals("vi")) {
            return Commend.HS_Gsensor_vi;
        }
        return Commend.HS_Gsensor;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.high_tv_layout:
            intent = new Intent(context, DeviceHighSettingTV.class);
            // Each row passes its current text under "fenbianlv"; before the first status arrives
            // that is whatever text the view already holds.
            intent.putExtra("fenbianlv", tv_text.getText().toString());
            startActivity(intent);
            break;
        case R.id.high_frequency_layout:
            intent = new Intent(context, DeviceHighSettingFrequency.class);
            intent.putExtra("fenbianlv", frequency_text.getText().toString());
            startActivity(intent);
            break;
        case R.id.high_stopcar_layout:
            intent = new Intent(context, DeviceHighSettingStopcar.class);
            intent.putExtra("fenbianlv", stopcar_text.getText().toString());
            startActivity(intent);
            break;
        case R.id.high_gsensor_layout:
            intent = new Intent(context, DeviceHighSettingGsensor.class);
            intent.putExtra("fenbianlv", gsensor_text.getText().toString());
            startActivity(intent);
            break;
        case R.id.high_exposure_layout:
            intent = new Intent(context, DeviceHighSettingExposure.class);
            intent.putExtra("fenbianlv", exposure_text.getText().toString());
            startActivity(intent);
            break;
        }
    }

    class getstatusThread extends Thread {
        @Override
        public void run() {
            // The network call runs here off the main thread; its result reaches the views only
            // through the handler.
            String s = HttpUtils.submitGetData(HttpUtils.getStatus);
            Log.i("HighSetting", s);
            Message msg = new Message();
            msg.what = 0;
            // parse yields the code-to-value map that UIHandler reads by keys such as 3009 and
            // 3037.
            msg.obj = new ParseXml().parse(s);
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows the status read by getstatusThread. Each value is the row index the list screens send,
     * so it picks the name from the same list. A missing key leaves that text unchanged.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0) {
                return;
            }
            Map<Integer, Integer> map = (Map<Integer, Integer>) msg.obj;
            try {
                // Example: if code 3009 maps to 1, the second entry of HS_TVtype is shown. A
                // missing key unboxes null and throws, as does an index out of range; each field
                // has its own try so one failure does not stop the others from updating.
                tv_text.setText(Commend.HS_TVtype.get(map.get(3009)).getName());
            } catch (Exception e) {}
            try {
                frequency_text.setText(Commend.HS_Ligntlv.get(map.get(3037)).getName());
            } catch (Exception e) {}
            try {
                // The list is picked again on each status, so it follows the current locale.
                stopcar_text.setText(stopCarList().get(map.get(3038)).getName());
            } catch (Exception e) {}
            try {
                gsensor_text.setText(gsensorList().get(map.get(2011)).getName());
            } catch (Exception e) {}
            try {
                exposure_text.setText(Commend.HS_Exposure.get(map.get(2005)).getName());
            } catch (Exception e) {}
        }
    }
}
