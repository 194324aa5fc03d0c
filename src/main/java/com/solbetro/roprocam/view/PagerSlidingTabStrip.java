/*
 * Draws a row of text tabs above a ViewPager and keeps it in step with the pager. setViewPager
 * registers the inner PageListener and builds one equal-width tab per adapter page; tab clicks
 * move the pager unless tab clicking is off. As pages scroll, PageListener records the position
 * and offset and redraws, and onDraw slides the indicator between neighbouring tabs; when a page
 * is selected, the tab colours are restyled. Every pager event is then forwarded to the optional
 * delegate listener.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled from the adapter's getPageTitle, with an
 * indicator under the current tab and an underline along the bottom. The tabs share the width
 * evenly. The current tab's text uses the selected colour. setTabClick(false) makes tab clicks do
 * nothing.
 * Page events are passed on to the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * One fixed instance, so setViewPager can remove it before adding it and a repeated call never
     * registers it twice.
     */
    private final PageListener pageListener = new PageListener();

    /**
     * Scroll position and fraction, which drive the indicator; selectedPosition below drives only
     * the text colours.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    private Paint rectPaint = new Paint();

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private boolean tabClick = true;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to the strip's width when the tabs are narrower, which the
        // weighted tabs need in order to share the full width.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        // Sizes are converted from dp to px, e.g. at density 2.0 the indicator is 6 px and the
        // underline 2 px; text uses scaledDensity so it follows the user's font scale.
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (1 * density);
        textSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // The pager must already have an adapter when setViewPager is called.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClick) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            tabsContainer.addView(tab);
        }
        // After a rebuild the indicator sits exactly under the pager's current page, with no
        // partial offset.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Zero width with weight 1 gives every tab an equal share, e.g. 3 tabs in 360 px get
            // 120 px each.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        // The indicator slides between the current tab and the next one while paging.
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Linear blend between the two tabs: with the current tab at 0..100, the next at 100..200
        // and offset 0.25, the indicator spans 25..125. On the last tab there is no next tab, so
        // the indicator stays put.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab container, which can be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only the indicator follows the drag; text colours wait for onPageSelected.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /** The tabs always share the width evenly, as both callers ask. */
    public void setShouldExpand(boolean shouldExpand) {
    }

    /** No dividers are drawn; both callers make them transparent. */
    public void setDividerColor(int color) {
    }

    /**
     * Height and colour setters only redraw, since they affect onDraw alone and not the tab views.
     */
    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextSize(int px) {
        // Text setters restyle every tab at once; the size is in px, as updateTabStyles applies it
        // with COMPLEX_UNIT_PX.
        textSize = px;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    /** false: taps on the tabs do not change the page. */
    public void setTabClick(boolean tabClick) {
        // Checked at click time, so it also applies to tabs built earlier.
        this.tabClick = tabClick;
    }
}
