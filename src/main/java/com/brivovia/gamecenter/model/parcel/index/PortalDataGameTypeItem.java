package com.brivovia.gamecenter.model.parcel.index;

import com.brivovia.gamecenter.model.App;

import org.json.JSONObject;

/**
 * A game entry of a "games" portal column (and of its "more" pages), with the hot and new labels,
 * the official price and whether a market:// entry stays listed.
 */
public class PortalDataGameTypeItem extends App {

    public int hot;
    public long uploadTime;
    public int mAddressPlayValidity;
    public double officialPrice;
    public String officialPriceUnit;

    /** Reads a game entry plus hot, uploadTime, addressPlayValidity, officialPrice(Unit); null for null input. */
    public static PortalDataGameTypeItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PortalDataGameTypeItem item = new PortalDataGameTypeItem();
        IndexDataFactory.parseApp(item, json);
        item.hot = json.optInt("hot");
        item.uploadTime = json.optLong("uploadTime");
        item.mAddressPlayValidity = json.optInt("addressPlayValidity");
        item.officialPrice = json.optDouble("officialPrice", 0);
        item.officialPriceUnit = json.optString("officialPriceUnit");
        return item;
    }
}
