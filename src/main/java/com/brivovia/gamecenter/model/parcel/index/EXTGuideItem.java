/*
 * Turns a JSON array of guide entries into a list of GuideModel objects and parcels that list.
 * Unlike the gift list, the guides are written as one serializable value, so the reading
 * constructor casts readSerializable back to the list type.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.gamecenter.model.BaseParcelableObject;
import com.brivovia.gamecenter.model.GuideModel;

import java.util.ArrayList;

import org.json.JSONArray;

public class EXTGuideItem extends BaseParcelableObject implements Parcelable {

	public ArrayList<GuideModel> guides;

	public static EXTGuideItem parse(JSONArray jsonArray) {
		EXTGuideItem ext = null;

		// A null array gives null, while an empty array gives an object with an empty list.
		if (null == jsonArray) {
			return ext;
		}

		ext = new EXTGuideItem();

		ext.guides = new ArrayList<GuideModel>();

		for (int i = 0; i < jsonArray.length(); i++) {

			// An entry that is not a JSON object throws from getJSONObject and is dropped by the
			// empty catch; the remaining entries are still read.
			try {
				GuideModel item = new GuideModel();

				item.setId(jsonArray.getJSONObject(i).optLong("id"));
				item.setGameId(jsonArray.getJSONObject(i).optLong("gameId"));
				item.setGameName(jsonArray.getJSONObject(i).optString(
						"gameName"));
				item.setTitle(jsonArray.getJSONObject(i).optString("title"));
				// The JSON "publishTime" value is stored through setCreateTime.
				item.setCreateTime(jsonArray.getJSONObject(i).optString(
						"publishTime"));

				ext.guides.add(item);
			} catch (Exception e) {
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
		dest.writeSerializable(guides);
	}

	public EXTGuideItem() {

	}

	private EXTGuideItem(Parcel in) {
		guides = (ArrayList<GuideModel>) in.readSerializable();
	}

	public static final Parcelable.Creator<EXTGuideItem> CREATOR = new Parcelable.Creator<EXTGuideItem>() {
		public EXTGuideItem createFromParcel(Parcel in) {
			return new EXTGuideItem(in);
		}

		public EXTGuideItem[] newArray(int size) {
			return new EXTGuideItem[size];
		}
	};
}
