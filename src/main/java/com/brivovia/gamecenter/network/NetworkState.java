package com.brivovia.gamecenter.network;

/**
 * Kind of the current data connection; getName() is the short value sent as the "network"
 * request parameter and in statistics.
 */
public enum NetworkState {
    UNAVAILABLE("none"),
    WIFI("wifi"),
    NET_2G("2g"),
    NET_2G_WAP("2g_wap"),
    NET_3G("3g"),
    NET_4G("4g");

    private final String mName;

    NetworkState(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
