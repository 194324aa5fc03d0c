package com.solbetro.roprocam.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the camera's clock to the phone's: the date (yyyy-MM-dd), then the time (HH:mm:ss).
 */
public class SynDateAndTimeThread implements Runnable {

    @Override
    public void run() {
        // Locale.US keeps the digits ASCII.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        HttpUtils.submitGetData(HttpUtils.SynchronizeDate + date.split(" ")[0]);
        HttpUtils.submitGetData(HttpUtils.SynchronizeTime + date.split(" ")[1]);
    }
}
