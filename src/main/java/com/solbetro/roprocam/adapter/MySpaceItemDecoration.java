package com.solbetro.roprocam.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for the album grid: half the space on every side of each cell, so neighbouring
 * cells are one space apart.
 */
public class MySpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public MySpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
