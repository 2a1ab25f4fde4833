/*
 * Parses the portal section of the home page into a list of PortalDataItem entries and moves that
 * list across Android parcels. parse stores labeltype and span in static fields, so each call
 * overwrites the values seen by every instance. Each array element goes through
 * PortalDataItem.parse.
 */
package com.brivovia.gamecenter.model.parcel.index;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalData implements Parcelable {

	public Integer status;
	public String ver;
	
	public static int labeltype;
  
	public static int span ;
	
	public ArrayList<PortalDataItem> portals;
	
	public static PortalData parse(JSONObject jsonObject) {
		PortalData data = null;
		if (null == jsonObject) {
			return data;
		}

		data = new PortalData();
		data.status = jsonObject.optInt("status");
		data.ver = jsonObject.optString("ver");
		labeltype = jsonObject.optInt("labeltype");
		span =  jsonObject.optInt("span");
		
		JSONArray portalArray = jsonObject.optJSONArray("data");
		// A missing or empty "data" array leaves portals null rather than empty; an element that
		// is not an object reaches PortalDataItem.parse as null, comes back null and is skipped.
		if (portalArray != null && portalArray.length() > 0) { 
			int len = portalArray.length();
			data.portals = new ArrayList<PortalDataItem>(len);
			for (int i=0; i<len; i++) {
				PortalDataItem item = PortalDataItem.parse(portalArray.optJSONObject(i));
				if (item != null) {
					data.portals.add(item);
				}
			}
		}
		return data;
	}
	public PortalData() {
		
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(status);
		dest.writeString(ver);
		dest.writeValue(labeltype);
		dest.writeTypedList(portals);
	}
	
	private PortalData(Parcel in) {
		status = (Integer) in.readValue(Integer.class.getClassLoader());
		ver  = in.readString();
		// Reading a parcel also resets the static labeltype for all instances.
		labeltype = (Integer) in.readValue(Integer.class.getClassLoader());
		portals = in.createTypedArrayList(PortalDataItem.CREATOR);
	}

	public static final Parcelable.Creator<PortalData> CREATOR = new Parcelable.Creator<PortalData>() {
		public PortalData createFromParcel(Parcel in) {
			return new PortalData(in);
		}

		public PortalData[] newArray(int size) {
			return new PortalData[size];
		}
	};
}
