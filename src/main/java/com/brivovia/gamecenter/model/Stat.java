/*
 * Holds the fields of one ad statistics event: an action, three values a1 to a3, adm and adp.
 * create builds it from explicit values and parse builds it from a JSON object. The constructor is
 * private, so these two methods are the only ways to get an instance.
 */
package com.brivovia.gamecenter.model;

import org.json.JSONObject;

public class Stat {

    public static final String ACTION_AD_SHOW = "ad_show";

    public static final String ACTION_BTN_SHOW = "btn_show";

    public static final String ACTION_CLICK = "ad_click";

    public String action;

    public String a1;

    public String a2;

    public String a3;

    public String adm;

    // 广告位
    public String adp;

    private Stat() {

    }

    public static Stat create(String action, String a1, String a2, String a3, String adm, String adp) {
        Stat stat = new Stat();
        stat.action = action;
        stat.a1 = a1;
        stat.a2 = a2;
        stat.a3 = a3;
        stat.adm = adm;
        stat.adp = adp;
        return stat;
    }

    /**
     * Returns null for null input. Missing keys become empty strings, not null.
     */
    public static Stat parse(JSONObject data) {
        if (null == data) {
            return null;
        }

        Stat stat = new Stat();
        stat.action = data.optString("action");
        stat.a1 = data.optString("a1");
        stat.a2 = data.optString("a2");
        stat.a3 = data.optString("a3");
        // The JSON keys differ from the field names here: adm comes from "ad" and adp from
        // "ad_position".
        stat.adm = data.optString("ad");
        stat.adp = data.optString("ad_position");

        return stat;
    }

}
