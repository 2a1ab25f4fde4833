package com.brivovia.gamecenter.util;

import android.webkit.CookieManager;

/**
 * Sets WebView cookies for a domain such as ".portal.example", so that pages on every host under
 * it get them.
 */
public class CookieUtil {

    public static void setCookie(String domain, String name, String value) {
        String host = domain.startsWith(".") ? domain.substring(1) : domain;
        CookieManager.getInstance().setCookie("http://" + host,
                name + "=" + value + "; domain=" + domain + "; path=/");
    }
}
