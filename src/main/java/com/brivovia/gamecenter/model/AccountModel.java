/*
 * Holds a user's account and profile fields and carries them across Android parcels, Java
 * serialization and cloning. Values go in and out through plain getters and setters with no
 * validation or conversion. writeToParcel and the private Parcel constructor must handle the 23
 * fields in the same order, and CREATOR connects the two when a parcel is read back. clone returns
 * a separate AccountModel whose fields hold the same values as the original's.
 */
package com.brivovia.gamecenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class AccountModel implements Serializable, Parcelable, Cloneable {
	/**
	 * An explicit value, so Java serialization does not compute one from the class shape; changing
	 * it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;

	private long mUID;
	private String mUserName;
	/**
	 * Still serialized, parceled and cloned despite the deprecation, so removing it changes the
	 * parcel layout.
	 */
	@Deprecated
	private String mEmail;
	/**
	 * Carried as plain text through clone, parcels and serialization like every other string
	 * field.
	 */
	private String mPassword;
	private String mSessionId;
	private long mLastLoginTime;
	private String mLastLoginIP;
	private int mStatus;
	private String mUuid;
	private int mSex;
	private String mBirthPlace;
	private long mBirthDay;
	private String mPhone;
	private int mAsterism; // 星座
	private String mHobby;
	private String mCareer;
	private String mAvatarurl;
	private int mAge;
	private String mAddress;
	private int mScore;
	private String mNickName;
	private String mSecurityemail;

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public long getUID() {
		return mUID;
	}

	public void setUID(long mUID) {
		this.mUID = mUID;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	@Deprecated
	public String getEmail() {
		return mEmail;
	}
	
	@Deprecated
	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String mSessionId) {
		this.mSessionId = mSessionId;
	}

	public long getLastLoginTime() {
		return mLastLoginTime;
	}

	public void setLastLoginTime(long mLastLoginTime) {
		this.mLastLoginTime = mLastLoginTime;
	}

	public String getLastLoginIP() {
		return mLastLoginIP;
	}

	public void setLastLoginIP(String mLastLoginIP) {
		this.mLastLoginIP = mLastLoginIP;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int mSex) {
		this.mSex = mSex;
	}

	public String getBirthPlace() {
		return mBirthPlace;
	}

	public void setBirthPlace(String mBirthPlace) {
		this.mBirthPlace = mBirthPlace;
	}

	public long getBirthDay() {
		return mBirthDay;
	}

	public void setBirthDay(long mBirthDay) {
		this.mBirthDay = mBirthDay;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public int getAsterism() {
		return mAsterism;
	}

	public void setAsterism(int mAsterism) {
		this.mAsterism = mAsterism;
	}

	public String getHobby() {
		return mHobby;
	}

	public void setHobby(String mHobby) {
		this.mHobby = mHobby;
	}

	public String getCareer() {
		return mCareer;
	}

	public void setCareer(String mCareer) {
		this.mCareer = mCareer;
	}

	public String getAvatarurl() {
		return mAvatarurl;
	}

	public void setAvatarurl(String avatarUrl) {
		this.mAvatarurl = avatarUrl;
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int age) {
		this.mAge = age;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public int getScore() {
		return mScore;
	}

	public void setScore(int mScore) {
		this.mScore = mScore;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}
	
	public String getSecurityemail() {
		return mSecurityemail;
	}

	public void setSecurityemail(String securityemail) {
		this.mSecurityemail = securityemail;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone already copies every field, so each setter below reassigns the value the
		// copy holds; a null or empty string is skipped and simply keeps its copied value. Strings
		// are shared, not duplicated, between original and copy.
		AccountModel cloneObj = (AccountModel) super.clone();
		if (!TextUtils.isEmpty(this.getAddress())) {
			cloneObj.setAddress(this.getAddress());
		}
		// Primitive fields are reassigned unconditionally, zero values included.
		cloneObj.setAge(this.getAge());
		cloneObj.setAsterism(this.getAsterism());
		if (!TextUtils.isEmpty(this.getAvatarurl())) {
			cloneObj.setAvatarurl(this.getAvatarurl());
		}
		cloneObj.setBirthDay(this.getBirthDay());
		if (!TextUtils.isEmpty(this.getBirthPlace())) {
			cloneObj.setBirthPlace(this.getBirthPlace());
		}
		if (!TextUtils.isEmpty(this.getCareer())) {
			cloneObj.setCareer(this.getCareer());
		}
		// The deprecated email field is copied like the others.
		if (!TextUtils.isEmpty(this.getEmail())) {
			cloneObj.setEmail(this.getEmail());
		}
		if (!TextUtils.isEmpty(this.getHobby())) {
			cloneObj.setHobby(this.getHobby());
		}
		cloneObj.setId(this.getId());
		if (!TextUtils.isEmpty(this.getLastLoginIP())) {
			cloneObj.setLastLoginIP(this.getLastLoginIP());
		}
		cloneObj.setLastLoginTime(this.getLastLoginTime());
		if (!TextUtils.isEmpty(this.getNickName())) {
			cloneObj.setNickName(this.getNickName());
		}
		if (!TextUtils.isEmpty(this.getPassword())) {
			cloneObj.setPassword(this.getPassword());
		}
		if (!TextUtils.isEmpty(this.getPhone())) {
			cloneObj.setPhone(this.getPhone());
		}
		cloneObj.setScore(this.getScore());
		if (!TextUtils.isEmpty(this.getSessionId())) {
			cloneObj.setSessionId(this.getSessionId());
		}
		cloneObj.setSex(this.getSex());
		cloneObj.setStatus(this.getStatus());
		cloneObj.setUID(this.getUID());
		if (!TextUtils.isEmpty(this.getUserName())) {
			cloneObj.setUserName(this.getUserName());
		}
		if (!TextUtils.isEmpty(this.getUuid())) {
			cloneObj.setUuid(this.getUuid());
		}
		
		if (!TextUtils.isEmpty(this.getSecurityemail())) {
			cloneObj.setSecurityemail(this.getSecurityemail());
		}
		
		
		return cloneObj;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is 23 values, each in the position the Parcel constructor reads it;
		// inserting a field means adding it at the same position in both places, or every later
		// read gets the wrong value.
		dest.writeInt(_id);
		dest.writeLong(mUID);
		dest.writeString(mUserName);
		dest.writeString(mEmail);
		dest.writeString(mPassword);
		dest.writeString(mSessionId);
		dest.writeLong(mLastLoginTime);
		dest.writeString(mLastLoginIP);
		dest.writeInt(mStatus);
		dest.writeString(mUuid);
		dest.writeInt(mSex);
		dest.writeString(mBirthPlace);
		dest.writeLong(mBirthDay);
		dest.writeString(mPhone);
		dest.writeInt(mAsterism);
		dest.writeString(mHobby);
		dest.writeString(mCareer);
		dest.writeString(mAvatarurl);
		dest.writeInt(mAge);
		dest.writeString(mAddress);
		dest.writeInt(mScore);
		dest.writeString(mNickName);
		// Last value written; the Parcel constructor must end with the matching readString.
		dest.writeString(mSecurityemail);
	}

	/**
	 * Used by Parcel readers to rebuild AccountModel values; newArray only allocates an empty
	 * array of the requested size.
	 */
	public static final Parcelable.Creator<AccountModel> CREATOR = new Parcelable.Creator<AccountModel>() {

		@Override
		public AccountModel createFromParcel(Parcel source) {
			// Delegates to the private constructor, which consumes the values in write order.
			return new AccountModel(source);
		}

		@Override
		public AccountModel[] newArray(int size) {
			return new AccountModel[size];
		}
	};

	/**
	 * Reads the values in exactly writeToParcel's order; readString returns null for strings
	 * written as null, so null fields survive the round trip.
	 */
	private AccountModel(Parcel in) {
		_id = in.readInt();
		mUID = in.readLong();
		mUserName = in.readString();
		mEmail = in.readString();
		mPassword = in.readString();
		mSessionId = in.readString();
		mLastLoginTime = in.readLong();
		mLastLoginIP = in.readString();
		mStatus = in.readInt();
		mUuid = in.readString();
		mSex = in.readInt();
		mBirthPlace = in.readString();
		mBirthDay = in.readLong();
		mPhone = in.readString();
		mAsterism = in.readInt();
		mHobby = in.readString();
		mCareer = in.readString();
		mAvatarurl = in.readString();
		mAge = in.readInt();
		mAddress = in.readString();
		mScore = in.readInt();
		mNickName = in.readString();
		// Ends with mSecurityemail, matching the final write in writeToParcel.
		mSecurityemail = in.readString();
	}

	/**
	 * Leaves every field at its default: zero for numbers and null for strings.
	 */
	public AccountModel() {
	}
}
