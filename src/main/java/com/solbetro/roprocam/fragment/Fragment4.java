/*
 * Reads two capacity values from the camera on a background thread when the view is created, then
 * posts them to the main thread to fill two text views. Each value goes through
 * HttpUtils.submitGetData and ParseXml.readStringXmlOutLong, and the two requests run one after
 * the other on the same thread.
 */
package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.HttpUtils;

import x1.Studio.Xml.ParseXml;

/**
 * MainActivity's storage page: the camera card's total (3028) and free (3017) space in MB.
 */
public class Fragment4 extends Fragment {

    /**
     * Bound to the main looper, so the posted Runnable always runs on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView totalText;
    private TextView freeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_storage, container, false);
        totalText = (TextView) view.findViewById(R.id.storage_total);
        freeText = (TextView) view.findViewById(R.id.storage_free);
        new Thread() {
            @Override
            public void run() {
                ParseXml parseXml = new ParseXml();
                // The requests run in sequence, and both texts are set together only after both
                // replies are parsed.
                final long total = parseXml.readStringXmlOutLong(HttpUtils.submitGetData(HttpUtils.getTotalCapacity));
                final long free = parseXml.readStringXmlOutLong(HttpUtils.submitGetData(HttpUtils.getFreeCapacity));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the value as bytes and divides by 1024 twice, dropping the
                        // remainder. For example, 8,589,934,592 shows as 8192M.
                        totalText.setText((int) (total / 1024 / 1024) + "M");
                        freeText.setText((int) (free / 1024 / 1024) + "M");
                    }
                });
            }
        }.start();
        return view;
    }
}
