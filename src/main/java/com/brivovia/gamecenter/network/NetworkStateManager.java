package com.brivovia.gamecenter.network;

import com.brivovia.gamecenter.BrivoViaApplication;

/**
 * Context-free access to the current NetworkState, read through the application context.
 */
public class NetworkStateManager {

    public static NetworkState getNetworkState() {
        return NetworkUtil.getNetworkState(BrivoViaApplication.getInstance());
    }
}
