/*
 * Shows one tab of date groups in a RecyclerView through AlbumRecyclerViewListAdapter, using the
 * list and handler passed in by the creator. Entering or leaving select mode flips each
 * AlbumDate's is_show flag. Select-all and cancel set is_select on every date and on every
 * AlbumItem in it, then send message 5. Each operation changes the shared objects in place and
 * then asks the adapter to redraw, which does nothing until onCreateView has built the adapter.
 */
package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dkhs.denver.R;
import com.solbetro.roprocam.adapter.AlbumRecyclerViewListAdapter;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;

import java.util.ArrayList;

/**
 * One tab of the local album: the date groups of LocalFileActivity's list (type 0 photos, 1
 * videos). The list is the activity's own, so its changes show after notifyUpdate.
 */
public class AlbumFileFrag extends Fragment {

    /**
     * The no-argument constructor keeps this empty list and leaves type at 0 and handler unset.
     */
    private ArrayList<AlbumDate> list = new ArrayList<AlbumDate>();
    private int type;
    private Handler handler;
    private AlbumRecyclerViewListAdapter adapter;

    public AlbumFileFrag() {
    }

    public AlbumFileFrag(ArrayList<AlbumDate> list, int type, Handler handler) {
        this.list = list;
        this.type = type;
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_album, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.album_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Any type other than 0 is passed on to the adapter as 1.
        adapter = new AlbumRecyclerViewListAdapter(getActivity(), type == 0 ? 0 : 1, list, handler);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /** Shows each date's select button; the activity has set is_show_all for the cells. */
    public void setSelectMode() {
        for (AlbumDate date : list) {
            date.setIs_show(true);
        }
        notifyUpdate();
    }

    /**
     * Hides the per-date select buttons and then clears every selection. select(false) ends with
     * the redraw, so no separate notifyUpdate is needed here.
     */
    public void setNomalMode() {
        for (AlbumDate date : list) {
            date.setIs_show(false);
        }
        select(false);
    }

    public void setSelectAll() {
        select(true);
        // Message 5 is sent only from select-all and cancel, not when select mode is entered or
        // left.
        handler.sendEmptyMessage(5);
    }

    public void setSelectCancel() {
        select(false);
        handler.sendEmptyMessage(5);
    }

    public void notifyUpdate() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the same flag to each date group and to each item inside it, so a group's flag and
     * its items' flags are kept in step by this loop and not derived from one another.
     */
    private void select(boolean select) {
        for (AlbumDate date : list) {
            date.setIs_select(select);
            for (AlbumItem item : date.getAlbumItems()) {
                item.setIs_select(select);
            }
        }
        notifyUpdate();
    }
}
