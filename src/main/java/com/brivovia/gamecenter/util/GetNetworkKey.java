/*
 * Supplies the AES and MD5 signing keys for server requests: fixed literal strings when
 * ConnectionConstants.DEBUG is set, otherwise values from native methods in the baserequest
 * library, which is loaded when the class initialises.
 */
package com.brivovia.gamecenter.util;

import com.brivovia.gamecenter.requests.ConnectionConstants;

public class GetNetworkKey {

    static {
        System.loadLibrary("baserequest");
    }

    public native static String getAESKey();

    public native static String getMD5SignKey();

    public static String getServerAESKey() {
        return ConnectionConstants.DEBUG ? "YOUR_DEBUG_AES_KEY" : getAESKey();
    }

    public static String getServerMD5SignKey() {
        return ConnectionConstants.DEBUG ? "YOUR_DEBUG_MD5_SIGN_KEY" : getMD5SignKey();
    }

}
