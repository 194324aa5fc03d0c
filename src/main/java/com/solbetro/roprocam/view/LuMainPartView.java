package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dkhs.denver.R;

/**
 * One tile of the four-part main menu: a centred title. A click hands the tile itself to the
 * custom click listener, so the listener can switch on its id.
 */
public class LuMainPartView extends FrameLayout {

    public interface customClickListener {
        void onClick(View v);
    }

    private TextView titleText;
    private customClickListener listener;

    public LuMainPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_main_part, this, true);
        titleText = (TextView) findViewById(R.id.main_part_title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(LuMainPartView.this);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setCustomClickListener(customClickListener listener) {
        this.listener = listener;
    }
}
