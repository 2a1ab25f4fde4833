package com.brivovia.gamecenter.model.parcel.index;

import com.brivovia.gamecenter.model.BaseParcelableObject;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The "navigation" portal: button key (gifts, guides, discuss, rank) to the title shown on it.
 */
public class PortalNavigationData extends BaseParcelableObject {

    public HashMap<String, String> data = new HashMap<String, String>();

    /** Copies every key of the object with its value as text; null for null input. */
    public static PortalNavigationData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PortalNavigationData nav = new PortalNavigationData();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            nav.data.put(key, json.optString(key));
        }
        return nav;
    }
}
