package com.brivovia.gamecenter.model.parcel.index;

import com.brivovia.gamecenter.model.BaseParcelableObject;

import org.json.JSONObject;

/**
 * A game of the "rolling" (others are playing) portal: name, icon and game id.
 */
public class PortalDataRollingTypeItem extends BaseParcelableObject {

    public String appName;
    public String iconurl;
    public int gameId;

    /** Reads {"name", "iconurl", "gameId":int}; null for null input. */
    public static PortalDataRollingTypeItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PortalDataRollingTypeItem item = new PortalDataRollingTypeItem();
        item.appName = json.optString("name");
        item.iconurl = json.optString("iconurl");
        if (item.iconurl.startsWith("/")) {
            item.iconurl = IndexPageData.imgDomain + item.iconurl;
        }
        item.gameId = json.optInt("gameId");
        return item;
    }
}
