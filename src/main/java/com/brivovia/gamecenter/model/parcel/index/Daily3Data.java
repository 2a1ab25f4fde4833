package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "daily three games" block of the home index. Its parcel carries the source JSON, which the
 * CREATOR parses again.
 */
public class Daily3Data implements Parcelable {

    /** The panel has three slots. */
    private static final int MAX_APPS = 3;

    public ArrayList<Daily3AppInfo> apps = new ArrayList<Daily3AppInfo>();

    private String json;

    /** Reads the first three game entries of {"data":[GAME, ...]}; null for null input. */
    public static Daily3Data parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Daily3Data data = new Daily3Data();
        data.json = json.toString();
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length() && data.apps.size() < MAX_APPS; i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    Daily3AppInfo app = new Daily3AppInfo();
                    IndexDataFactory.parseApp(app, item);
                    data.apps.add(app);
                }
            }
        }
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Daily3Data> CREATOR = new Parcelable.Creator<Daily3Data>() {
        public Daily3Data createFromParcel(Parcel in) {
            try {
                return parse(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return new Daily3Data();
            }
        }

        public Daily3Data[] newArray(int size) {
            return new Daily3Data[size];
        }
    };
}
