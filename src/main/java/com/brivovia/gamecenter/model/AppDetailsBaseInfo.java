/*
 * Extends App with details-page data: screenshots, intro and brief text, an APK URL, upload time,
 * and an official price with its unit. Its parcel format puts these eight values first and then
 * repeats App's 22 values in App's order. Those values are written and read here directly, not
 * through App's methods. writeToParcel and the private Parcel constructor therefore must both
 * change whenever App's parcel layout changes.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class AppDetailsBaseInfo extends App implements Parcelable {
	/**
	 * Screenshot data is kept as plain strings; nothing here parses the URL or the shape.
	 */
	private String screenshotUrl;
	private String intro;
	private String apkUrl;
	private String brief;
	private long uploadTime;
	private String screenshotShape;
	private double officialPrice;// 官方价格
	private String officialPriceUnit;// 官方价格单位
	
	public String getOfficialPriceUnit() {
		return officialPriceUnit;
	}

	public void setOfficialPriceUnit(String officialPriceUnit) {
		this.officialPriceUnit = officialPriceUnit;
	}

	public double getOfficialPrice() {
		return officialPrice;
	}

	public void setOfficialPrice(double officialPrice) {
		this.officialPrice = officialPrice;
	}

	public String getScreenshotUrl() {
		return screenshotUrl;
	}

	public void setScreenshotUrl(String screenshotUrl) {
		this.screenshotUrl = screenshotUrl;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getScreenshotShape() {
		return screenshotShape;
	}

	public void setScreenshotShape(String screenshotShape) {
		this.screenshotShape = screenshotShape;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the eight detail values, then App's values in the order App.writeToParcel uses;
	 * super.writeToParcel is not called, so any new App field must be added here as well.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(screenshotUrl);
		dest.writeString(intro);
		dest.writeString(apkUrl);
		dest.writeString(brief);
		dest.writeLong(uploadTime);
		dest.writeString(screenshotShape);
		dest.writeDouble(officialPrice);
		dest.writeString(officialPriceUnit);
		// From here the sequence mirrors App.writeToParcel value for value, with mMap serialized
		// after mCategory.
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
		dest.writeSerializable(mMap);
		dest.writeInt(hasGift);
		dest.writeInt(hasGuide);
		dest.writeInt(hasDiscuss);
		dest.writeInt(hasGiftComingSoon);
		dest.writeString(fid);
	}

	/**
	 * Lets parcels be read back as AppDetailsBaseInfo with the detail fields filled, through the
	 * private constructor below.
	 */
	public static final Parcelable.Creator<AppDetailsBaseInfo> CREATOR = new Parcelable.Creator<AppDetailsBaseInfo>() {

		@Override
		public AppDetailsBaseInfo createFromParcel(Parcel source) {
			return new AppDetailsBaseInfo(source);
		}

		@Override
		public AppDetailsBaseInfo[] newArray(int size) {
			return new AppDetailsBaseInfo[size];
		}
	};

	/**
	 * Leaves detail and App fields at zero or null, with mMap as App's empty map.
	 */
	public AppDetailsBaseInfo() {
	}

	/**
	 * Consumes values in writeToParcel's order: eight detail values, then the 22 App values.
	 */
	private AppDetailsBaseInfo(Parcel in) {
		this.screenshotUrl = in.readString();
		this.intro = in.readString();
		this.apkUrl = in.readString();
		this.brief = in.readString();
		this.uploadTime = in.readLong();
		this.screenshotShape = in.readString();
		officialPrice = in.readDouble();
		officialPriceUnit = in.readString();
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
		// Unchecked cast of the serialized map, as in App's parcel constructor.
		mMap = (HashMap<String, Object>) in.readSerializable();
		hasGift = in.readInt();
		hasGuide = in.readInt();
		hasDiscuss = in.readInt();
		hasGiftComingSoon = in.readInt();
		fid = in.readString();
	}

}
