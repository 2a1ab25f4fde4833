/*
 * Builds a category tile from a server JSON object through parse, or restores one from a Parcel.
 * parse reads each of the seven keys with optString, so a missing key becomes an empty string
 * rather than null. The private Parcel constructor and writeToParcel must keep the same
 * seven-string order, because CREATOR relies on that order to rebuild a tile passed between
 * components.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A category tile: title, key, image, three sample game names and an optional URL that the tile
 * opens instead of the category.
 */
public class Category extends BaseParcelableObject {

    private String title;
    private String cateKey;
    private String imageUrl;
    private String first;
    private String second;
    private String third;
    private String clickUrl;

    /**
     * Leaves every field null. Only parse and the Parcel constructor fill them.
     */
    public Category() {
    }

    /** Reads {"title","cateKey","imageUrl","first","second","third","clickUrl"}; null for null input. */
    public static Category parse(JSONObject json) {
        // A null object yields null rather than an empty tile, so callers must check the result.
        if (json == null) {
            return null;
        }
        Category category = new Category();
        category.title = json.optString("title");
        category.cateKey = json.optString("cateKey");
        category.imageUrl = json.optString("imageUrl");
        category.first = json.optString("first");
        category.second = json.optString("second");
        category.third = json.optString("third");
        category.clickUrl = json.optString("clickUrl");
        return category;
    }

    /**
     * Reads the seven strings in the same order writeToParcel writes them.
     */
    private Category(Parcel in) {
        title = in.readString();
        cateKey = in.readString();
        imageUrl = in.readString();
        first = in.readString();
        second = in.readString();
        third = in.readString();
        clickUrl = in.readString();
    }

    /**
     * Every value is a string, so a changed order here would not fail. It would silently swap
     * fields such as first and second, or imageUrl and clickUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(cateKey);
        dest.writeString(imageUrl);
        dest.writeString(first);
        dest.writeString(second);
        dest.writeString(third);
        dest.writeString(clickUrl);
    }

    /**
     * The framework finds this static field by name to recreate Category objects and arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getCateKey() {
        return cateKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
