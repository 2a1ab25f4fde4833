package com.brivovia.gamecenter.model.parcel.index;

import com.brivovia.gamecenter.model.BaseParcelableObject;

import org.json.JSONObject;

/**
 * A featured-column tile of a "features" portal. Like the other portal items it keeps the base's
 * empty parcel form, since PortalDataItem reads its items with BaseParcelableObject.CREATOR.
 */
public class PortalDataFeactureTypeItem extends BaseParcelableObject {

    public int id;
    public String name;
    public String imageUrl;

    /** Reads {"id":int, "name", "imageUrl"}; null for null input. */
    public static PortalDataFeactureTypeItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PortalDataFeactureTypeItem item = new PortalDataFeactureTypeItem();
        item.id = json.optInt("id");
        item.name = json.optString("name");
        item.imageUrl = json.optString("imageUrl");
        if (item.imageUrl.startsWith("/")) {
            item.imageUrl = IndexPageData.imgDomain + item.imageUrl;
        }
        return item;
    }
}
