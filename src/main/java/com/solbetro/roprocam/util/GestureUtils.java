/*
 * Copies the activity's display metrics into a small holder of width and height in pixels; each
 * call returns a new holder.
 */
package com.solbetro.roprocam.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class GestureUtils {

    public static class Screen {
        public int widthPixels;
        public int heightPixels;

        public Screen(int widthPixels, int heightPixels) {
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
        }
    }

    public static Screen getScreenPix(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new Screen(dm.widthPixels, dm.heightPixels);
    }
}
