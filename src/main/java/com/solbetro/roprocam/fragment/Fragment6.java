/*
 * Inflates the language layout and gives each of its two buttons its own listener instance
 * carrying a fixed index. A tap only forwards that index to the handler passed in at construction,
 * so the page keeps no language state of its own.
 */
package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dkhs.denver.R;

/**
 * MainActivity's language page: a tap sends message 7 with arg1 0 for Chinese, 1 for English.
 */
public class Fragment6 extends Fragment {

    /**
     * Set only by the one-argument constructor; every tap on this page goes through it.
     */
    private Handler handler;

    public Fragment6() {
    }

    public Fragment6(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_language, container, false);
        view.findViewById(R.id.language_chinese).setOnClickListener(new LanguageClick(0));
        view.findViewById(R.id.language_english).setOnClickListener(new LanguageClick(1));
        return view;
    }

    class LanguageClick implements View.OnClickListener {
        private int index;

        LanguageClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // obtainMessage takes a pooled Message already targeted at this handler, so
            // sendMessage delivers it to that handler's callback.
            Message msg = handler.obtainMessage(7);
            msg.arg1 = index;
            handler.sendMessage(msg);
        }
    }
}
