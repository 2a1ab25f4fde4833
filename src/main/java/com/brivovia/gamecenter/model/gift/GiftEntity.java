/*
 * Holds one gift record: ids, package name, code, texts, icon, validity range, owner, pickup data,
 * count, instruction and distribution type. It is both Serializable and Parcelable. Parcelable
 * writes and reads each field in a fixed order through writeToParcel and the private Parcel
 * constructor, and CREATOR is the entry point Android uses to rebuild instances. The public
 * no-argument constructor leaves every field at 0 or null for the setters to fill.
 */
package com.brivovia.gamecenter.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GiftEntity implements Serializable, Parcelable {
	/**
	 * The fixed id keeps Java serialization compatible as long as the field layout stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private int gameId;
	private String packageName;
	private String giftCode;
	private int isMulti;
	private String title;
	private String giftName;
	private String summary;
	private String iconUrl;
	private long validTimeBegin;
	private long validTimeEnd;
	private long userId;
	private int expired;
	private int pickupType;
	private long pickupTime;
	private long timestamp;
	private int giftCount;
	private String instruction;
	private int distributeType;// 领取类型 0是礼包 1是激活码 2是充值码

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getGiftCode() {
		return giftCode;
	}

	public void setGiftCode(String giftCode) {
		this.giftCode = giftCode;
	}

	public int getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(int isMulti) {
		this.isMulti = isMulti;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getValidTimeBegin() {
		return validTimeBegin;
	}

	public void setValidTimeBegin(long validTimeBegin) {
		this.validTimeBegin = validTimeBegin;
	}

	public long getValidTimeEnd() {
		return validTimeEnd;
	}

	public void setValidTimeEnd(long validTimeEnd) {
		this.validTimeEnd = validTimeEnd;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public int getPickupType() {
		return pickupType;
	}

	public void setPickupType(int pickupType) {
		this.pickupType = pickupType;
	}

	public long getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(long pickupTime) {
		this.pickupTime = pickupTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public int getDistributeType() {
		return distributeType;
	}

	public void setDistributeType(int distributeType) {
		this.distributeType = distributeType;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in the Parcel constructor exactly. Inserting a
	 * field in only one place would shift every later value, so a long could be read as an int and
	 * a string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeInt(this.gameId);
		dest.writeString(this.packageName);
		dest.writeString(this.giftCode);
		dest.writeInt(this.isMulti);
		dest.writeString(this.title);
		dest.writeString(this.giftName);
		dest.writeString(this.summary);
		dest.writeString(this.iconUrl);
		dest.writeLong(this.validTimeBegin);
		dest.writeLong(this.validTimeEnd);
		dest.writeLong(this.userId);
		dest.writeInt(this.expired);
		dest.writeInt(this.pickupType);
		dest.writeLong(this.pickupTime);
		dest.writeLong(this.timestamp);
		dest.writeInt(this.giftCount);
		dest.writeString(this.instruction);
		dest.writeInt(this.distributeType);
	}

	/**
	 * Creates an empty instance with every field at its default (0 or null) for the setters to
	 * fill.
	 */
	public GiftEntity() {
	}

	/**
	 * Reads fields in the same sequence that writeToParcel wrote them. Parcel's writeString and
	 * readString carry null strings through as null.
	 */
	private GiftEntity(Parcel in) {
		this.id = in.readLong();
		this.gameId = in.readInt();
		this.packageName = in.readString();
		this.giftCode = in.readString();
		this.isMulti = in.readInt();
		this.title = in.readString();
		this.giftName = in.readString();
		this.summary = in.readString();
		this.iconUrl = in.readString();
		this.validTimeBegin = in.readLong();
		this.validTimeEnd = in.readLong();
		this.userId = in.readLong();
		this.expired = in.readInt();
		this.pickupType = in.readInt();
		this.pickupTime = in.readLong();
		this.timestamp = in.readLong();
		this.giftCount = in.readInt();
		this.instruction = in.readString();
		this.distributeType = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild a GiftEntity from a Parcel,
	 * and it fails without it.
	 */
	public static final Parcelable.Creator<GiftEntity> CREATOR = new Parcelable.Creator<GiftEntity>() {
		@Override
		public GiftEntity createFromParcel(Parcel source) {
			return new GiftEntity(source);
		}

		@Override
		public GiftEntity[] newArray(int size) {
			// The new array's elements are all null until the caller fills them.
			return new GiftEntity[size];
		}
	};
}
