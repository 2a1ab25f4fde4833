/*
 * A Parcelable holder of three ints and one string for passing values to a fragment. The ints
 * default to -1 and the string to empty. writeToParcel and the private Parcel constructor use the
 * same order, which is what makes CREATOR restore an equal object.
 */
package com.brivovia.gamecenter.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class FragmentArgs implements Parcelable {
	/**
	 * -1 is the value a reader sees when an argument was never set.
	 */
	public int arg1 = -1;
	public int arg2 = -1;
	public int arg3 = -1;
	
	public String data = "";
	
	public FragmentArgs() {
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(arg1);
		dest.writeInt(arg2);
		dest.writeInt(arg3);
		dest.writeString(data);
	}

    public static final Parcelable.Creator<FragmentArgs> CREATOR = new Parcelable.Creator<FragmentArgs>() {
        public FragmentArgs createFromParcel(Parcel source) {
            return new FragmentArgs(source);
        }

        public FragmentArgs[] newArray(int size) {
            return new FragmentArgs[size];
        }
    };
    
    /**
     * Reads must match writeToParcel exactly (int, int, int, string); reordering or adding a field
     * on one side only shifts every later value.
     */
    private FragmentArgs(Parcel in) {
    	arg1 = in.readInt();
    	arg2 = in.readInt();
    	arg3 = in.readInt();
    	data = in.readString();
    }
}
