/*
 * Holds one installed app's name, package, version and path together with server-side flags, and
 * lets it travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor are a matched pair: the constructor reads the eleven values back in exactly the
 * order they were written. CREATOR is the entry point the framework uses to rebuild single
 * instances and arrays.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app as listed by the manager and the game booster, with the server flags (game id,
 * gifts, guides, forum) that My Games merges in.
 */
public class AppInfo implements Parcelable {

    private String appName;
    private String packageName;
    private String versionName;
    private String appPath;
    private int gameId;
    private String fid;
    /**
     * The has* flags are plain ints set through setters, and nothing here limits them to 0 or 1.
     */
    private int hasGift;
    private int hasGuide;
    private int hasDiscuss;
    private int hasGiftCommingsoon;
    private boolean checked;

    public AppInfo() {
    }

    /**
     * Parcel data carries no field names, so these reads must follow writeToParcel's order
     * exactly. Adding, dropping or reordering a field on only one side shifts every later value
     * into the wrong field.
     */
    protected AppInfo(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        appPath = in.readString();
        gameId = in.readInt();
        fid = in.readString();
        hasGift = in.readInt();
        hasGuide = in.readInt();
        hasDiscuss = in.readInt();
        hasGiftCommingsoon = in.readInt();
        // The boolean travels as an int. 1 restores true, and any other value, including 0,
        // restores false.
        checked = in.readInt() == 1;
    }

    /**
     * Keep this write sequence in step with the Parcel constructor above. Strings and ints
     * interleave the same way on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeString(appPath);
        dest.writeInt(gameId);
        dest.writeString(fid);
        dest.writeInt(hasGift);
        dest.writeInt(hasGuide);
        dest.writeInt(hasDiscuss);
        dest.writeInt(hasGiftCommingsoon);
        // Written as 1 or 0 to match the == 1 test when reading.
        dest.writeInt(checked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no special objects, such as file descriptors, are flattened
        // into the parcel.
        return 0;
    }

    /**
     * The Parcelable contract requires this static field. The framework looks it up by name to
     * recreate AppInfo objects and arrays of them.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getHasGift() {
        return hasGift;
    }

    public void setHasGift(int hasGift) {
        this.hasGift = hasGift;
    }

    public int getHasGuide() {
        return hasGuide;
    }

    public void setHasGuide(int hasGuide) {
        this.hasGuide = hasGuide;
    }

    public int getHasDiscuss() {
        return hasDiscuss;
    }

    public void setHasDiscuss(int hasDiscuss) {
        this.hasDiscuss = hasDiscuss;
    }

    public void setHasGiftCommingsoon(int hasGiftCommingsoon) {
        this.hasGiftCommingsoon = hasGiftCommingsoon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
