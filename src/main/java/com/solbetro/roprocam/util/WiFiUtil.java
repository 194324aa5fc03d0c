/*
 * Thin static helpers over the system WifiManager: they read the connected SSID, switch Wi-Fi on,
 * drop the current connection and connect to a saved network by id. Each call fetches the manager
 * afresh, so none of them keeps state between calls.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiFiUtil {

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The connected SSID exactly as Android gives it, i.e. in double quotes; "" when there is no
     * connection info.
     */
    public static String getConnectedSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        if (info == null) {
            return "";
        }
        return info.getSSID();
    }

    public static void OpenWifi(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public static void disconnect(Context context) {
        getWifiManager(context).disconnect();
    }

    public static void enadbleNetWork(Context context, int networkId) {
        // The true argument is disableOthers, so every other saved network is disabled while this
        // one is tried.
        getWifiManager(context).enableNetwork(networkId, true);
    }
}
