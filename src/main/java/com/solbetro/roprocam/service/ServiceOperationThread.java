/*
 * Runs one GET to the given command URL and only logs the reply, so the caller never sees the
 * result.
 */
package com.solbetro.roprocam.service;

import android.util.Log;

import com.solbetro.roprocam.util.HttpUtils;

/**
 * Sends one camera command off the UI thread.
 */
public class ServiceOperationThread implements Runnable {

    private String url;

    public ServiceOperationThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        String result = HttpUtils.submitGetData(url);
        Log.i("ServiceOperation", url + " -> " + result);
    }
}
