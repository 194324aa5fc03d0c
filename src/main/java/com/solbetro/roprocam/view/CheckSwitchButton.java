package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The on/off switch of the settings rows: a CompoundButton, so it takes an
 * OnCheckedChangeListener and setChecked.
 */
public class CheckSwitchButton extends CheckBox {

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
