package com.brivovia.gamecenter.model.parcel.index;

import com.brivovia.gamecenter.model.App;

import org.json.JSONObject;

/**
 * A single highlighted game (a "singlegame" portal, or the app of a search tip) with its intro text
 * and rating.
 */
public class PortalDataSingleGameTypeItem extends App {

    public String mIntro;
    public double mLevel;

    public PortalDataSingleGameTypeItem() {
    }

    /** Reads a game entry; brief becomes mIntro and level mLevel. Null for null input. */
    public static PortalDataSingleGameTypeItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PortalDataSingleGameTypeItem item = new PortalDataSingleGameTypeItem();
        IndexDataFactory.parseApp(item, json);
        item.mIntro = json.optString("brief");
        item.mLevel = item.mRate;
        return item;
    }
}
