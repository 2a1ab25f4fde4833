/*
 * Holds one guide entry's game id, game and category names, title and publish time, and moves it
 * across Android parcels.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

public class MainPageGuild implements Parcelable{

	public int gameId;
	public String gameName;
	public String categoryName;
	public String title;
	public String publishTime;


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back by the Parcel constructor in the same order: one int, then four strings.
		dest.writeInt(gameId);
		dest.writeString(gameName);
		dest.writeString(categoryName);
		dest.writeString(title);
		dest.writeString(publishTime);
	}

	public MainPageGuild(){

	}

	/**
	 * Private, so a parcel can be turned into an instance only through CREATOR.
	 */
	private  MainPageGuild(Parcel in){
		gameId = in.readInt();
		gameName = in.readString();
		categoryName = in.readString();
		title = in.readString();
		publishTime = in.readString();
	}

	public static final  Parcelable.Creator<MainPageGuild> CREATOR = new Parcelable.Creator<MainPageGuild>() {
		public MainPageGuild createFromParcel(Parcel in) {
			return new MainPageGuild(in);
		}

		public MainPageGuild[] newArray(int size) {
			return new MainPageGuild[size];
		}
	};
}
