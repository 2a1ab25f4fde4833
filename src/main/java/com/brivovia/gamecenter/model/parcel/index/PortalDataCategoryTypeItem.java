/*
 * Holds one category tile of a portal section: title, type, category key, order and icon URL.
 * PortalDataItem builds it through parse for "category" sections. It moves across Android parcels
 * by writing and reading the five fields in the same order.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.gamecenter.model.BaseParcelableObject;

import org.json.JSONObject;

public class PortalDataCategoryTypeItem extends BaseParcelableObject implements
		Parcelable {

	public String title;
	
	public String type;
	public String catekey;
	
	public int order;
	public String iconUrl;
	
	
	public PortalDataCategoryTypeItem() {
		
	}
	
	/**
	 * Returns null only for a null object; missing keys become "" for the strings and 0 for order.
	 */
	public static PortalDataCategoryTypeItem parse(JSONObject jsonObject) {
		PortalDataCategoryTypeItem item = null;
		
		if (null == jsonObject) {
			return item;
		}
		
		item = new PortalDataCategoryTypeItem();
		
		item.title = jsonObject.optString("title");
		item.type = jsonObject.optString("type");
		item.catekey = jsonObject.optString("catekey");
		item.order = jsonObject.optInt("order");
		item.iconUrl = jsonObject.optString("iconurl");
		
		// Relative icon paths gain the static IndexPageData.imgDomain, so "/c.png" with imgDomain
		// "D" gives "D/c.png"; paths without a leading slash stay as they are.
		if (item.iconUrl.startsWith("/"))
			item.iconUrl = IndexPageData.imgDomain + item.iconUrl;

		
		return item;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(catekey);
		dest.writeInt(order);
		dest.writeString(iconUrl);
	}
	
	private PortalDataCategoryTypeItem(Parcel  in) {
		title = in.readString();
		type = in.readString();
		catekey = in.readString();
		order = in.readInt();
		iconUrl = in.readString();
	}
	
    public static final Parcelable.Creator<PortalDataCategoryTypeItem> CREATOR = new Parcelable.Creator<PortalDataCategoryTypeItem>() {
        public PortalDataCategoryTypeItem createFromParcel(Parcel in) {
            return new PortalDataCategoryTypeItem(in);
        }

        public PortalDataCategoryTypeItem[] newArray(int size) {
            return new PortalDataCategoryTypeItem[size];
        }
    };
}
