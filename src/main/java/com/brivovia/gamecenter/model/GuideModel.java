/*
 * Holds one guide article or one per-game guide group as plain fields with getters and setters. It
 * can be passed either as a Parcelable or through Java serialization. The private Parcel
 * constructor reads the seventeen fields in exactly the order writeToParcel writes them. A field
 * added to one side must be added to the other at the same position.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A game guide (news article), or a per-game guide group (game, logo and guide count), as the
 * guide requests, the home index and tb_guide deliver it.
 */
public class GuideModel extends BaseParcelableObject implements Serializable {

    /**
     * An explicit serial id means the serialized form does not depend on a compiler-computed value
     * that would change whenever members change.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private long gameId;
    private String gameName;
    private String title;
    private String author;
    private String content;
    private String createTime;
    private String summary;
    private String picUrl;
    private String downloadAddress;
    private String packageName;
    /**
     * Plain int flag with no range check; any value set or parcelled is kept as it is.
     */
    private int hasNpk;
    /**
     * A long, so it is written with writeLong. The parcel mixes int and long slots, and changing
     * this type also means changing both the read call and the write call.
     */
    private long npkdataSize;
    private int mPackageSize;
    private int mVersionCode;
    private String mVersionName;
    /**
     * Used for the per-game group entry. For a single article it stays 0 unless a setter fills it.
     */
    private int guideNum;

    /**
     * Leaves every field at its default (0 or null) for callers to fill through the setters.
     */
    public GuideModel() {
    }

    /**
     * Reads two longs, nine strings, an int, a long, two ints, a string and an int, the same
     * sequence writeToParcel emits. A mismatch would not fail; it would silently misread every
     * later field.
     */
    private GuideModel(Parcel in) {
        id = in.readLong();
        gameId = in.readLong();
        gameName = in.readString();
        title = in.readString();
        author = in.readString();
        content = in.readString();
        createTime = in.readString();
        summary = in.readString();
        picUrl = in.readString();
        downloadAddress = in.readString();
        packageName = in.readString();
        hasNpk = in.readInt();
        npkdataSize = in.readLong();
        mPackageSize = in.readInt();
        mVersionCode = in.readInt();
        mVersionName = in.readString();
        guideNum = in.readInt();
    }

    /**
     * Does not call super.writeToParcel, so the parcel holds only these seventeen fields. The
     * constructor above likewise reads nothing for the base class.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(gameId);
        dest.writeString(gameName);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(summary);
        dest.writeString(picUrl);
        dest.writeString(downloadAddress);
        dest.writeString(packageName);
        dest.writeInt(hasNpk);
        dest.writeLong(npkdataSize);
        dest.writeInt(mPackageSize);
        dest.writeInt(mVersionCode);
        dest.writeString(mVersionName);
        dest.writeInt(guideNum);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling. newArray only allocates an
     * array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<GuideModel> CREATOR = new Parcelable.Creator<GuideModel>() {
        public GuideModel createFromParcel(Parcel in) {
            return new GuideModel(in);
        }

        public GuideModel[] newArray(int size) {
            return new GuideModel[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long value) {
        id = value;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long value) {
        gameId = value;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String value) {
        gameName = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        author = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        content = value;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String value) {
        createTime = value;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String value) {
        summary = value;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String value) {
        picUrl = value;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public void setDownloadAddress(String value) {
        downloadAddress = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    public int getHasNpk() {
        return hasNpk;
    }

    public void setHasNpk(int value) {
        hasNpk = value;
    }

    public long getNpkdataSize() {
        return npkdataSize;
    }

    public void setNpkdataSize(long value) {
        npkdataSize = value;
    }

    public int getmPackageSize() {
        return mPackageSize;
    }

    public void setmPackageSize(int value) {
        mPackageSize = value;
    }

    public int getmVersionCode() {
        return mVersionCode;
    }

    public void setmVersionCode(int value) {
        mVersionCode = value;
    }

    public String getmVersionName() {
        return mVersionName;
    }

    public void setmVersionName(String value) {
        mVersionName = value;
    }

    public int getGuideNum() {
        return guideNum;
    }

    public void setGuideNum(int value) {
        guideNum = value;
    }
}
