package com.solbetro.roprocam.vo;

/**
 * One file on the camera's card, as listed by the file list reply (cmd 3015). name + time identify
 * a file; localname is its name on the phone once downloaded.
 */
public class SDCardFileEntity {

    private String name;
    /** camera path, e.g. A:\PHOTO\2026_1217_101500_001.JPG */
    private String path;
    /** size in bytes */
    private String size;
    private String time;
    private String localname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }
}
