/*
 * Parses the whole home-page response into banner, daily, portal and extra parts, and moves the
 * result across Android parcels. parse first records status, version and the shared static image
 * and apk domains. It then hands "ext" to EXTData and each typed entry of "data" to
 * IndexDataFactory, keeping each result by its runtime class. The image domain has to be stored
 * before both steps, because nested parsers prefix icon paths with it.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexPageData implements Parcelable {

	public Integer status;
	public String ver;

	public BannerData bannerData = null;
	public Daily3Data daily3Data = null;

	public PortalData portalData = null;

	public EXTData extData = null;

	/**
	 * These fields are static and overwritten on every parse, so all nested parsers and all
	 * instances see the last stored value.
	 */
	public static String imgDomain;
	public static String apkDomain;

	public IndexPageData() {

	}

	public static IndexPageData parse(JSONObject jsonObject) {
		IndexPageData indexData = null;

		if (null == jsonObject) {
			return indexData;
		}

		indexData = new IndexPageData();

		indexData.status = jsonObject.optInt("status");
		indexData.ver = jsonObject.optString("ver");

		imgDomain = jsonObject.optString("imgdomain");
		apkDomain = jsonObject.optString("apkdomain");

		if (jsonObject.has("ext")) {
			indexData.extData = EXTData.parse(jsonObject.optJSONObject("ext"));
		}

		JSONArray array = jsonObject.optJSONArray("data");

		// The ext block is parsed whatever the status is, but the data entries only when status is
		// 200 and the array is not empty.
		if (indexData.status == 200 && array != null
				&& array.length() > 0) {
			int len = array.length();
			int i = 0;
			try {
				for (i = 0; i < len; i++) {
					JSONObject obj = (JSONObject) array.get(i);
					String type = obj.optString("type");
					if (!TextUtils.isEmpty(type)) {
						Parcelable pt = (Parcelable) IndexDataFactory
								.parseEntity(type, obj);
						// The checks are independent and later entries win: two banner entries
						// leave the second one in bannerData.
						if (pt instanceof BannerData) {
							indexData.bannerData = (BannerData) pt;
						}
						if (pt instanceof Daily3Data) {
							indexData.daily3Data = (Daily3Data) pt;
						}
						if (pt instanceof PortalData) {
							indexData.portalData = (PortalData) pt;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any JSONException in the loop discards the whole object, so the caller gets null
				// even though ext was already parsed.
				return null;
			}
		}

		return indexData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(status);
		dest.writeString(ver);
		dest.writeParcelable(bannerData, 0);
		dest.writeParcelable(daily3Data, 0);
		dest.writeParcelable(portalData, 0);
		dest.writeParcelable(extData, 0);
	}

	private IndexPageData(Parcel in) {
		status = (Integer) in.readValue(Integer.class.getClassLoader());
		ver = in.readString();
		bannerData = in.readParcelable(BannerData.class.getClassLoader());
		daily3Data = in.readParcelable(Daily3Data.class.getClassLoader());
		portalData = in.readParcelable(PortalData.class.getClassLoader());
		extData = in.readParcelable(EXTData.class.getClassLoader());
	}

	public static final Parcelable.Creator<IndexPageData> CREATOR = new Parcelable.Creator<IndexPageData>() {
		public IndexPageData createFromParcel(Parcel in) {
			return new IndexPageData(in);
		}

		public IndexPageData[] newArray(int size) {
			return new IndexPageData[size];
		}
	};
}
