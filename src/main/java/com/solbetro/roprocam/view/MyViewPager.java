/*
 * ViewPager with a flag that, when false, makes it ignore touches and stop intercepting them, so
 * the user cannot swipe between pages.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (setScrollble(false)), as in select mode.
 */
public class MyViewPager extends ViewPager {

    private boolean scrollble = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views still get their touches while swiping is off; the
        // && skips super entirely in that case.
        return scrollble && super.onInterceptTouchEvent(ev);
    }
}
