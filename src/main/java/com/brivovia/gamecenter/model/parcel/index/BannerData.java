/*
 * Builds its list with Banner.parse for each object in the block's data array. It crosses process
 * boundaries as a typed list, in which each Banner writes and restores its own fields.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The banner carousel block of the home index: the banners of its data array.
 */
public class BannerData implements Parcelable {

    public ArrayList<Banner> banners = new ArrayList<Banner>();

    public BannerData() {
    }

    /** Reads {"data":[{"imageurl","adkey","type","title"}, ...]}; null for null input. */
    public static BannerData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerData data = new BannerData();
        // A missing or non-array "data" leaves the list empty rather than null. Elements that are
        // not objects are skipped, so [{...}, 5, {...}] yields two banners and the list can be
        // shorter than the array.
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    data.banners.add(Banner.parse(item));
                }
            }
        }
        return data;
    }

    private BannerData(Parcel in) {
        // createTypedArrayList rebuilds each element through Banner.CREATOR, which matches
        // writeTypedList below. The result replaces the initial empty list.
        banners = in.createTypedArrayList(Banner.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(banners);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BannerData> CREATOR = new Parcelable.Creator<BannerData>() {
        public BannerData createFromParcel(Parcel in) {
            return new BannerData(in);
        }

        public BannerData[] newArray(int size) {
            return new BannerData[size];
        }
    };
}
