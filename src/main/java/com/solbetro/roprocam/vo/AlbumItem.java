package com.solbetro.roprocam.vo;

/**
 * One local file of the album: absolute path, file name, HH:mm:ss time and the selected flag.
 */
public class AlbumItem {

    private String time;
    private String path;
    private String file_name;
    private boolean is_select;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }
}
