/*
 * Holds no state besides the handler. Each tap on a row becomes an empty message, and the owner
 * decides what to do with it. Only the constructor that takes a Handler gives the taps somewhere
 * to go.
 */
package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dkhs.denver.R;

/**
 * MainActivity's settings list: the storage row sends message 4, the language row message 6.
 */
public class Fragment3 extends Fragment {

    private Handler handler;

    public Fragment3() {
    }

    public Fragment3(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_settings_list, container, false);
        view.findViewById(R.id.settings_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4);
            }
        });
        view.findViewById(R.id.settings_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(6);
            }
        });
        return view;
    }
}
