/*
 * Turns a JSON array of gift entries into a list of MainPageGift objects and parcels that list as
 * a typed list. Icon paths that begin with "/" are prefixed with the static
 * IndexPageData.imgDomain, so that field has to be set before parse runs, which
 * IndexPageData.parse does.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.gamecenter.model.BaseParcelableObject;

import java.util.ArrayList;

import org.json.JSONArray;

public class EXTGiftItem extends BaseParcelableObject implements Parcelable {

	public ArrayList<MainPageGift> gifts;

	public static EXTGiftItem parse(JSONArray jsonArray) {
		EXTGiftItem ext = null;

		if (null == jsonArray) {
			return ext;
		}

		ext = new EXTGiftItem();

		ext.gifts = new ArrayList<MainPageGift>();

		for (int i = 0; i < jsonArray.length(); i++) {

			// An entry that is not a JSON object makes getJSONObject throw; the empty catch skips
			// just that entry, and the loop goes on with the next one.
			try {
				MainPageGift item = new MainPageGift();

				item.gameId = jsonArray.getJSONObject(i).optInt("gameId");
				item.gamename = jsonArray.getJSONObject(i).optString("gamename");
				item.iconUrl = jsonArray.getJSONObject(i).optString("iconurl");
				// optString gives "" for a missing key, so startsWith never sees null; for
				// example, "/g.png" with imgDomain "D" becomes "D/g.png".
				if (item.iconUrl.startsWith("/"))
					item.iconUrl = IndexPageData.imgDomain + item.iconUrl;
				item.giftId = jsonArray.getJSONObject(i).optLong("id");
				item.giftName = jsonArray.getJSONObject(i).optString("name");
				item.hasGift = jsonArray.getJSONObject(i).optInt("hasgift");

				ext.gifts.add(item);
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
		dest.writeTypedList(gifts);
	}

	public EXTGiftItem() {
	}

	private EXTGiftItem(Parcel in) {
		gifts = in.createTypedArrayList(MainPageGift.CREATOR);
	}

	public static final Parcelable.Creator<EXTGiftItem> CREATOR = new Parcelable.Creator<EXTGiftItem>() {
		public EXTGiftItem createFromParcel(Parcel in) {
			return new EXTGiftItem(in);
		}

		public EXTGiftItem[] newArray(int size) {
			return new EXTGiftItem[size];
		}
	};
}
