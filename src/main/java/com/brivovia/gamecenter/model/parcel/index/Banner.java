/*
 * Built in one of two ways. parse reads one JSON banner and turns relative image paths into
 * absolute ones. The Parcel constructor restores the four fields in writeToParcel's order. Outside
 * code only reads the fields.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One banner of the home carousel: image, title, and the target key whose meaning depends on type
 * (1 featured column id, 2 web URL, otherwise a game id; a market:// key opens the store).
 */
public class Banner implements Parcelable {

    private String imageurl;
    private String adkey;
    private int type;
    private String title;

    public Banner() {
    }

    /**
     * optString returns "" for a missing key, so imageurl is never null and startsWith cannot
     * throw. A path such as "/img/a.png" becomes IndexPageData.imgDomain + "/img/a.png", while an
     * absolute URL is kept. imgDomain is read at the moment of parsing, so it must already be set.
     */
    static Banner parse(JSONObject json) {
        Banner banner = new Banner();
        banner.imageurl = json.optString("imageurl");
        if (banner.imageurl.startsWith("/")) {
            banner.imageurl = IndexPageData.imgDomain + banner.imageurl;
        }
        banner.adkey = json.optString("adkey");
        // optInt returns 0 for a missing or non-numeric type, and 0 falls into the game-id case.
        banner.type = json.optInt("type");
        banner.title = json.optString("title");
        return banner;
    }

    /**
     * Reads string, string, int, string, the order writeToParcel writes them in.
     */
    private Banner(Parcel in) {
        imageurl = in.readString();
        adkey = in.readString();
        type = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageurl);
        dest.writeString(adkey);
        dest.writeInt(type);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public String getImageurl() {
        return imageurl;
    }

    public String getAdkey() {
        return adkey;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
