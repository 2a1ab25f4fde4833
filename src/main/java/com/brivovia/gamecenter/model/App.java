/*
 * Describes one downloadable app or game: identity, version, package data, rating and feature
 * flags, plus a free-form map of extra values. Instances are filled by the full constructor, by
 * setters, or from a parcel. writeToParcel and the private Parcel constructor must keep the same
 * 22-value order. Most fields are public, so callers can also read and write them directly without
 * the accessors.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * BaseParcelableObject's writeToParcel writes nothing, so all of App's parcel data comes from its
 * own writeToParcel.
 */
public class App extends BaseParcelableObject implements Parcelable {
	public String mAppId;
	public String mIconUrl;
	public String mAppName;
	public int mDownloadCount;
	public int mPackageSize;
	public double mRate;
	public String mDetailUrl;
	public String mSignature;
	public String mVersionName;
	public int mVersionCode;
	public int mGameId;
	public String mDownloadUrl;
	/**
	 * The has* fields are int flags passed through parcels and accessors unchanged; no values are
	 * checked here.
	 */
	public int type;
	public int hasNpk;
	public long npkdataSize;
	public String mCategory;
	public int hasGift;
	public int hasGuide;
	public int hasDiscuss;
	public int hasGiftComingSoon;
	public String fid;
	
	/**
	 * Starts as an empty HashMap and is written with writeSerializable, so every value put in must
	 * be Serializable or writing the parcel fails.
	 */
	public HashMap<String, Object> mMap = new HashMap<String, Object>();
	
	public App() {
	}
	
	/**
	 * Reads the values in exactly the order writeToParcel writes them, with the serialized map in
	 * the seventeenth slot.
	 */
	private App(Parcel in) {
		mAppId = in.readString();
		mIconUrl = in.readString();
		mAppName = in.readString();
		mDownloadCount = in.readInt();
		mPackageSize = in.readInt();
		mRate = in.readDouble();
		mDetailUrl = in.readString();
		mSignature = in.readString();
		mVersionName = in.readString();
		mVersionCode = in.readInt();
		mGameId = in.readInt();
		mDownloadUrl = in.readString();
		type = in.readInt();
		hasNpk = in.readInt();
		npkdataSize = in.readLong();
		mCategory = in.readString();
		// Unchecked cast: whatever was serialized is returned as a HashMap without inspecting its
		// keys or values.
		mMap = (HashMap<String, Object>) in.readSerializable();
		hasGift = in.readInt();
		hasGuide = in.readInt();
		hasDiscuss = in.readInt();
		hasGiftComingSoon = in.readInt();
		fid = in.readString();
	}

	/**
	 * Sets thirteen fields from arguments; type, npkdataSize, mCategory, fid and the gift, guide
	 * and discuss flags stay at zero or null.
	 */
	public App(String appId, String name, String versionName, int versionCode,
			String signature, int gameId, String iconUrl, String downloadUrl,
			String detailUrl, int downloadCount, int packageSize, double rate,
			int hasNpk) {
		this.mAppId = appId;
		this.mIconUrl = iconUrl;
		this.mAppName = name;
		this.mDownloadCount = downloadCount;
		this.mPackageSize = packageSize;
		this.mRate = rate;
		this.mDetailUrl = detailUrl;
		this.mSignature = signature;
		this.mVersionName = versionName;
		this.mVersionCode = versionCode;
		this.mGameId = gameId;
		this.mDownloadUrl = downloadUrl;
		this.hasNpk = hasNpk;

		if (TextUtils.isEmpty(this.mAppId)
				&& downloadUrl.startsWith("market://")) {
			this.mAppId = this.mDownloadUrl;
		}
	}
	
	public String getAppId() {
		return mAppId;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public String getAppName() {
		return mAppName;
	}

	public int getDownloadCount() {
		return mDownloadCount;
	}

	public int getPackageSize() {
		return mPackageSize;
	}

	public String getDetailUrl() {
		return mDetailUrl;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getSignature() {
		return mSignature;
	}

	public int getGameId() {
		return mGameId;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setAppId(String appId) {
		this.mAppId = appId;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public void setDownloadCount(int downloadCount) {
		this.mDownloadCount = downloadCount;
	}

	public void setPackageSize(int packageSize) {
		this.mPackageSize = packageSize;
	}

	public double getRate() {
		return this.mRate;
	}

	public void setRate(double rate) {
		this.mRate = rate;
	}

	public void setDetailUrl(String detailUrl) {
		this.mDetailUrl = detailUrl;
	}

	public void setSignature(String signature) {
		this.mSignature = signature;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.mVersionCode = versionCode;
	}

	public void setGameId(int gameId) {
		this.mGameId = gameId;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the live map, not a copy, so the caller's changes show up in this instance and in
	 * later parcels.
	 */
	public HashMap<String, Object> getMap() {
		return mMap;
	}

	public int getHasNpk() {
		return hasNpk;
	}

	public void setHasNpk(int hasNpk) {
		this.hasNpk = hasNpk;
	}

	public long getNpkdataSize() {
		return npkdataSize;
	}

	public void setNpkdataSize(long npkdataSize) {
		this.npkdataSize = npkdataSize;
	}

	/**
	 * Replaces the map reference; a null map is written as null and read back as null.
	 */
	public void setMap(HashMap<String, Object> map) {
		this.mMap = map;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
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

	public int getHasGiftComingSoon() {
		return hasGiftComingSoon;
	}

	public void setHasGiftComingSoon(int hasGiftComingSoon) {
		this.hasGiftComingSoon = hasGiftComingSoon;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the private Parcel constructor and the copy of this sequence in
		// AppDetailsBaseInfo.
		dest.writeString(mAppId);
		dest.writeString(mIconUrl);
		dest.writeString(mAppName);
		dest.writeInt(mDownloadCount);
		dest.writeInt(mPackageSize);
		dest.writeDouble(mRate);
		dest.writeString(mDetailUrl);
		dest.writeString(mSignature);
		dest.writeString(mVersionName);
		dest.writeInt(mVersionCode);
		dest.writeInt(mGameId);
		dest.writeString(mDownloadUrl);
		dest.writeInt(type);
		dest.writeInt(hasNpk);
		dest.writeLong(npkdataSize);
		dest.writeString(mCategory);
		// The serialized map sits between mCategory and hasGift; moving it shifts every later
		// read.
		dest.writeSerializable(mMap);
		dest.writeInt(hasGift);
		dest.writeInt(hasGuide);
		dest.writeInt(hasDiscuss);
		dest.writeInt(hasGiftComingSoon);
		dest.writeString(fid);
	}

}
