package com.brivovia.gamecenter.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Maps the active connection reported by ConnectivityManager to a NetworkState.
 */
public class NetworkUtil {

    /**
     * Never null: no connection or any failure gives UNAVAILABLE.
     */
    public static NetworkState getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NetworkState.UNAVAILABLE;
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                // Wi-Fi, Ethernet and other unmetered links count as Wi-Fi.
                return NetworkState.WIFI;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    // A WAP access point ("cmwap", "3gwap", ...) needs the operator's HTTP proxy.
                    String apn = info.getExtraInfo();
                    if (apn != null && apn.toLowerCase().contains("wap")) {
                        return NetworkState.NET_2G_WAP;
                    }
                    return NetworkState.NET_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NetworkState.NET_4G;
                default:
                    return NetworkState.NET_3G;
            }
        } catch (Exception e) {
            return NetworkState.UNAVAILABLE;
        }
    }
}
