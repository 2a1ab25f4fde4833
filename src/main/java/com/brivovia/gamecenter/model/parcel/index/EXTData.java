/*
 * Holds the extra home-page block parsed from JSON: a status plus optional gift and guide lists,
 * which are carried across Android parcels. IndexPageData.parse passes its "ext" object here, and
 * the gift and guide arrays are handed to EXTGiftItem.parse and EXTGuideItem.parse. The parcel
 * write and read sequences must keep the same field order.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.gamecenter.model.BaseParcelableObject;

import org.json.JSONObject;

public class EXTData extends BaseParcelableObject implements Parcelable {

	public Integer status;
	public EXTGiftItem giftItem = null;
	public EXTGuideItem guildItem = null;

	public EXTData() {

	}

	/**
	 * Returns null only for a null argument; otherwise the object's lists stay null unless status
	 * is 200 and a "data" object exists, and a missing status reads as 0.
	 */
	public static EXTData parse(JSONObject jsonObject) {
		EXTData ext = null;

		if (null == jsonObject) {
			return ext;
		}

		ext = new EXTData();

		ext.status = jsonObject.optInt("status");
		JSONObject  obj = jsonObject.optJSONObject("data");

		if (ext.status == 200 && obj != null) {
			if (obj.has("gift")) {
				ext.giftItem = EXTGiftItem
						.parse(obj.optJSONArray("gift"));
			}

			if (obj.has("guide")) {
				ext.guildItem = EXTGuideItem.parse(obj.optJSONArray("guide"));
			}
		}

		return ext;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(status);
		dest.writeParcelable(giftItem, flags);
		dest.writeParcelable(guildItem, flags);
	}

	private EXTData(Parcel in) {
		status = (Integer) in.readValue(Integer.class.getClassLoader());
		giftItem = in.readParcelable(EXTGiftItem.class.getClassLoader());
		guildItem = in.readParcelable(EXTGuideItem.class.getClassLoader());
	}

	public static final Parcelable.Creator<EXTData> CREATOR = new Parcelable.Creator<EXTData>() {
		public EXTData createFromParcel(Parcel in) {
			return new EXTData(in);
		}

		public EXTData[] newArray(int size) {
			return new EXTData[size];
		}
	};
}
