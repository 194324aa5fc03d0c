/*
 * Builds a short-duration Toast with the given text; the caller must still call show().
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short toast.
 */
public class xToast {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
