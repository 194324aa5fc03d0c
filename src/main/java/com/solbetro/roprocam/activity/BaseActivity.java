package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;

import x1.Studio.Xml.ParseXml;

/**
 * Base of the settings screens. It hears the camera's notifications from SocketService for the
 * whole life of the screen and hands each code to doAction. It sets no content view: subclasses
 * request their window features first and set their own layout.
 */
public class BaseActivity extends Activity {

    /** True between onResume and onPause, so only the screen in front starts one-key downloads. */
    protected boolean isShow = false;

    private SocketReceiver receiver;
    private static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new SocketReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SOCKER_RCV);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    protected void onPause() {
        isShow = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Handles one camera notification code. Codes 3 and 6 mean the camera is gone, so the screen
     * closes.
     */
    public void doAction(int command) {
        switch (command) {
        case 3:
        case 6:
            finish();
            break;
        }
    }

    /**
     * Starts the one-key download, telling it whether the camera was recording.
     */
    class onkeyPictureThread extends Thread {
        @Override
        public void run() {
            String reply = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
            int status = new ParseXml().readStringXmlOut(reply);
            if (status > 0) {
                new Thread(new OneKeyDownloadThread(BaseActivity.this, true)).start();
            } else {
                new Thread(new OneKeyDownloadThread(BaseActivity.this, false)).start();
            }
        }
    }

    class SocketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SOCKER_RCV.equals(intent.getAction())) {
                String act = intent.getStringExtra("action");
                if ("RcvStr".equals(act)) {
                    String content = intent.getStringExtra("content");
                    Log.i("BaseActivity", "SocketReceiver:" + content);
                    doAction(new ParseXml().readStringXmlOut(content));
                } else if ("HeartBeat".equals(act)) {
                    doAction(6);
                }
            }
        }
    }
}
