package com.solbetro.roprocam.activity;

import android.text.InputType;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;

/**
 * 设置-》修改登录密码: sends the new Wi-Fi password to the camera, which then restarts its Wi-Fi,
 * so the phone loses it. RESULT_CODE_2 tells DeviceSettingActivity so.
 */
public class DeviceSettingPwdActivity extends DeviceSettingNameActivity {

    final int RESULT_CODE_2 = 10439582;

    @Override
    void initEditText() {
        titleBar.setTitleText(R.string.setting_device_pwd);
        editText.setHint(R.string.setting_pwd_hint);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    String value() {
        return editText.getText().toString();
    }

    @Override
    int emptyTip() {
        return R.string.pwd_empty;
    }

    @Override
    String command() {
        return HttpUtils.SetPassword;
    }

    @Override
    void store(String pwd) {
        new TableDeviceInfoUtil(context).updatePwd(devicename, pwd);
    }

    @Override
    int resultCode() {
        return RESULT_CODE_2;
    }
}
