/*
 * Plain holder for one saved camera: its row id, display name, Wi-Fi SSID and password, with the
 * online state and file count set alongside. It does no checks, so any field may be null, false or
 * zero until it is set.
 */
package com.solbetro.roprocam.vo;

/**
 * One row of the deviceinfo table, plus the in-memory online flag and file count.
 */
public class DeviceListViewEntity {

    private int id;
    private String deviceName;
    private String SSID;
    private String passWord;
    private boolean online;
    private int fileNums;

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setFileNums(int fileNums) {
        this.fileNums = fileNums;
    }
}
