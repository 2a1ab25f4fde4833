/*
 * Empty Parcelable base: writeToParcel writes nothing, the parcel constructor reads nothing, and
 * CREATOR rebuilds a field-less instance. Subclasses must write and read all their own data.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseParcelableObject implements Parcelable {
	public static final Parcelable.Creator<BaseParcelableObject> CREATOR = new Parcelable.Creator<BaseParcelableObject>() {

		@Override
		public BaseParcelableObject createFromParcel(Parcel source) {
			return new BaseParcelableObject(source);
		}

		@Override
		public BaseParcelableObject[] newArray(int size) {
			return new BaseParcelableObject[size];
		}
	};
	
	public BaseParcelableObject() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	private BaseParcelableObject(Parcel in) {
	}
}
