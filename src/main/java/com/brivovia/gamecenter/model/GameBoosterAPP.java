/*
 * Extends the AppInfo parcel form with two ints, status and popular, and bases identity on the
 * package name alone, so that two candidates for the same app count as one in sets and maps. The
 * parcel constructor and writeToParcel must stay in step: the superclass part comes first, then
 * status, then popular.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game-booster candidate: an installed app with its gamebooster_app status (0 pending,
 * 1 included, 2 excluded) and popular flag. Equal when the package names are equal.
 */
public class GameBoosterAPP extends AppInfo {

    private int status;
    private int popular;

    public GameBoosterAPP() {
    }

    /**
     * Fields are read in the order writeToParcel writes them, after the superclass has read its
     * own fields, so reordering either side shifts every later value.
     */
    private GameBoosterAPP(Parcel in) {
        super(in);
        status = in.readInt();
        popular = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(status);
        dest.writeInt(popular);
    }

    public static final Parcelable.Creator<GameBoosterAPP> CREATOR = new Parcelable.Creator<GameBoosterAPP>() {
        public GameBoosterAPP createFromParcel(Parcel in) {
            return new GameBoosterAPP(in);
        }

        public GameBoosterAPP[] newArray(int size) {
            return new GameBoosterAPP[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPopular() {
        return popular;
    }

    public void setPopular(int popular) {
        this.popular = popular;
    }

    /**
     * Only the package name is compared: status, popular and every AppInfo field are ignored. A
     * null package name makes the result false for any argument.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GameBoosterAPP && getPackageName() != null
                && getPackageName().equals(((GameBoosterAPP) o).getPackageName());
    }

    /**
     * Matches equals by hashing only the package name, and returns 0 when it is null.
     */
    @Override
    public int hashCode() {
        return getPackageName() == null ? 0 : getPackageName().hashCode();
    }
}
