package com.solbetro.roprocam.vo;

import java.util.ArrayList;

/**
 * One date group of the local album. is_show: the group's select button is visible (select mode);
 * is_select: the whole group is selected.
 */
public class AlbumDate {

    private String date;
    private ArrayList<AlbumItem> albumItems;
    public boolean is_select;
    public boolean is_show;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    public void setAlbumItems(ArrayList<AlbumItem> albumItems) {
        this.albumItems = albumItems;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }
}
