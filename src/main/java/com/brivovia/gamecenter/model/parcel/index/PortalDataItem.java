/*
 * Parses one section of the portal page and moves it across Android parcels. parse reads the
 * common fields, then picks a path by section type. Banner and daily suffixes go to BannerData and
 * Daily3Data, and every other type fills datas through genItem, which maps the exact type name to
 * an item parser. Column id and page size are read only on that last path. The write and read
 * sequences must list the same fields in the same order.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.gamecenter.model.BaseParcelableObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalDataItem implements Parcelable {

	public String type;
	public String title;
	public String brief;
	public String columnid;
	public String liststyle;
	public String specialstyle;
	public int pageSize;

	/**
	 * Items of the section's type; this stays null for banner and daily sections and for an empty
	 * "data" array.
	 */
	public ArrayList<BaseParcelableObject> datas;

	/**
	 * Type names compared with the "type" key; banner and daily match as suffixes, and the rest
	 * match exactly but ignoring case.
	 */
	public static String GAME_TYPE = "games";
	public static String FEATURE_TYPE = "features";
	public static String SINGLEGAME_TYPE = "singlegame";
	public static String CATEGORY_TYPE = "category";
	public static String ROLLING_TYPE = "rolling";
	public static String BANNER_TYPE = "banner";
	public static String DAILY3_TYPE = "daily";
	public static String GIFT_TYPE = "gift";
	public static String GUIDE_TYPE = "guide";
	public static String NAVIGATION_TYPE = "navigation";
	public BannerData bannerData = null;
	public Daily3Data daily3Data = null;

	public PortalDataItem() {

	}

	public static PortalDataItem parse(JSONObject jsonObject) {
		PortalDataItem portalItem = null;

		if (null == jsonObject) {
			return portalItem;
		}

		portalItem = new PortalDataItem();
		portalItem.type = jsonObject.optString("type");
		portalItem.title = jsonObject.optString("title");
		portalItem.brief = jsonObject.optString("brief");
		portalItem.liststyle = jsonObject.optString("liststyle");
		portalItem.specialstyle = jsonObject.optString("specialstyle");
		// endsWith means any type ending in "banner", such as "topbanner", takes this path, and
		// the same holds for a type ending in "daily".
		if (portalItem.type.endsWith(BANNER_TYPE)) {
			portalItem.bannerData = BannerData.parse(jsonObject);
		} else if (portalItem.type.endsWith(DAILY3_TYPE)) {
			portalItem.daily3Data = Daily3Data.parse(jsonObject);
		} else {
			portalItem.columnid = jsonObject.optString("colmid");// colmid
			int tempPageSize = jsonObject.optInt("pagesize");
			// optInt gives 0 for a missing or non-numeric key, so an absent "pagesize" becomes 15.
			if (tempPageSize == 0) {
				tempPageSize = 15;
			}
			portalItem.pageSize = tempPageSize;// pagesize
			JSONArray datasArray = jsonObject.optJSONArray("data");
			if (datasArray == null) {
				// no "data" array: use a single "data" object, or else the item itself
				JSONObject jObject = jsonObject.optJSONObject("data");
				if (jObject != null) {
					portalItem.datas = new ArrayList<BaseParcelableObject>(1);
					genItem(portalItem.type, jObject, portalItem.datas);
				} else {
					portalItem.datas = new ArrayList<BaseParcelableObject>(1);
					genItem(portalItem.type, jsonObject, portalItem.datas);
				}
			} else if (datasArray.length() > 0) {
				int len = datasArray.length();
				portalItem.datas = new ArrayList<BaseParcelableObject>(len);
				for (int i = 0; i < len; i++) {
					genItem(portalItem.type, datasArray.optJSONObject(i),
							portalItem.datas);
				}
			}
		}

		return portalItem;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(brief);
		dest.writeString(columnid);
		dest.writeString(liststyle);
		dest.writeString(specialstyle);
		dest.writeInt(pageSize);
		dest.writeTypedList(datas);
		// bannerData and daily3Data are written after the list with flags 0, matching the read
		// order in the Parcel constructor.
		dest.writeParcelable(bannerData, 0);
		dest.writeParcelable(daily3Data, 0);
	}

	private PortalDataItem(Parcel in) {
		type = in.readString();
		title = in.readString();
		brief = in.readString();
		columnid = in.readString();
		liststyle = in.readString();
		specialstyle = in.readString();
		pageSize = in.readInt();
		datas = in.createTypedArrayList(BaseParcelableObject.CREATOR);
		bannerData = in.readParcelable(BannerData.class.getClassLoader());
		daily3Data = in.readParcelable(Daily3Data.class.getClassLoader());
	}

	/**
	 * Appends at most one parsed item to datas: the type is matched, ignoring case, against the
	 * six item type names, and an unmatched type such as "banner" adds nothing. Whatever the
	 * chosen parser returns is added without a null check.
	 */
	private static void genItem(String type, JSONObject jsonObject,
			ArrayList<BaseParcelableObject> datas) {

		if (type != null && GAME_TYPE.equalsIgnoreCase(type)) {
			PortalDataGameTypeItem data = PortalDataGameTypeItem
					.parse(jsonObject);
			datas.add(data);
		}

		if (type != null && FEATURE_TYPE.equalsIgnoreCase(type)) {
			PortalDataFeactureTypeItem data = PortalDataFeactureTypeItem
					.parse(jsonObject);
			datas.add(data);
		}

		if (type != null && SINGLEGAME_TYPE.equalsIgnoreCase(type)) {
			PortalDataSingleGameTypeItem data = PortalDataSingleGameTypeItem
					.parse(jsonObject);
			datas.add(data);
		}

		if (type != null && CATEGORY_TYPE.equalsIgnoreCase(type)) {
			PortalDataCategoryTypeItem data = PortalDataCategoryTypeItem
					.parse(jsonObject);
			datas.add(data);
		}

		if (type != null && ROLLING_TYPE.equalsIgnoreCase(type)) {
			PortalDataRollingTypeItem data = PortalDataRollingTypeItem
					.parse(jsonObject);
			datas.add(data);
		}
	
		if(type != null && NAVIGATION_TYPE.equalsIgnoreCase(type)) {
			PortalNavigationData data = PortalNavigationData.parse(jsonObject);
			datas.add(data);
		}

    }

	public static final Parcelable.Creator<PortalDataItem> CREATOR = new Parcelable.Creator<PortalDataItem>() {
		public PortalDataItem createFromParcel(Parcel in) {
			return new PortalDataItem(in);
		}

		public PortalDataItem[] newArray(int size) {
			return new PortalDataItem[size];
		}
	};
}
