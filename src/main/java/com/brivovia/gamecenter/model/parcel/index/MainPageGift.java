/*
 * Holds one gift entry of the main page; EXTGiftItem.parse fills it field by field, and it moves
 * across Android parcels inside a typed list.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.gamecenter.model.BaseParcelableObject;

public class MainPageGift extends BaseParcelableObject implements Parcelable {
	public int gameId;
	public String gamename;
	public String iconUrl;

	public long giftId;
	public String giftName;
	public int hasGift;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these six values in this exact order and with the same
		// types, so any change has to be made on both sides.
		dest.writeInt(gameId);
		dest.writeString(gamename);
		dest.writeString(iconUrl);
		dest.writeLong(giftId);
		dest.writeString(giftName);
		dest.writeInt(hasGift);
	}

	public MainPageGift() {

	}

	private MainPageGift(Parcel in) {
		gameId = in.readInt();
		gamename = in.readString();
		iconUrl = in.readString();
		giftId = in.readLong();
		giftName = in.readString();
		hasGift = in.readInt();
	}

	public static final Parcelable.Creator<MainPageGift> CREATOR = new Parcelable.Creator<MainPageGift>() {
		public MainPageGift createFromParcel(Parcel in) {
			return new MainPageGift(in);
		}

		public MainPageGift[] newArray(int size) {
			return new MainPageGift[size];
		}
	};
}
