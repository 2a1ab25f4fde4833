/*
 * Carries one notification message: type and code, title, body, jump URL, validity and display
 * windows, GCM and notify flags, icon URLs, a category and a click flag. It is Parcelable;
 * writeToParcel and the private Parcel constructor move the twenty fields in the same fixed order,
 * so CREATOR rebuilds an equal copy. The public constructor sets every field except click.
 */
package com.brivovia.gamecenter.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationsInfo  implements Parcelable {
	
	/**
	 * 消息类型
	 */
	public int type;
	/**
	 * 消息code
	 */
	public int code;
	public long show_time;
	/**
	 * 消息标题
	 */
	public String title;
	/**
	 * 消息內容
	 */
	public String content;
	/**
	 * 消息中包含的url地址，消息的跳转链接
	 */
	public String url;
	public int status;
	public long valid_start;
	public long valid_end;
	public String show_start;
	public String show_end;
	public int fromGcm;
	public int notify_type;
	
	public String category;
	
	/**
	 * icon地址
	 */
	public String icon_url;
	
	public String icon_big_url;
	
	/**
	 * icon集合
	 */
	public String icons;
	
	public int download_btn_show;
	
	public int has_dpk;
	
	public int click;

	/**
	 * code comes first in the signature although type is written first in the parcel; swapping the
	 * two ints silently mixes them. click is not a parameter and starts at 0.
	 */
	public NotificationsInfo(int code, int type, String title, String content, long show_time, String url, int status, 
			long valid_start, long valid_end, String show_start, String show_end, int fromGcm, int notify_type, 
			String icon_url, String icon_big_url, String icons, int download_btn_show, int has_dpk, String category) {
		this.type = type;
		this.code = code;
		this.title = title;
		this.content = content;
		this.show_time = show_time;
		this.url = url;
		this.status = status;
		this.valid_start = valid_start;
		this.valid_end = valid_end;
		this.show_start = show_start;
		this.show_end = show_end;
		this.fromGcm = fromGcm;
		this.notify_type = notify_type;
		this.icon_url = icon_url;
		this.icon_big_url = icon_big_url;
		this.icons = icons;
		this.download_btn_show = download_btn_show;
		this.has_dpk = has_dpk;
		this.category = category;
	}
	
	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Field order here is the wire format: type, code, title, content, show_time, url, status,
	 * valid_start, valid_end, show_start, show_end, fromGcm, notify_type, the three icon strings,
	 * download_btn_show, has_dpk, category, and finally click.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(code);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeLong(show_time);
		dest.writeString(url);
		dest.writeInt(status);
		dest.writeLong(valid_start);
		dest.writeLong(valid_end);
		dest.writeString(show_start);
		dest.writeString(show_end);
		dest.writeInt(fromGcm);
		dest.writeInt(notify_type);
		dest.writeString(icon_url);
		dest.writeString(icon_big_url);
		dest.writeString(icons);
		dest.writeInt(download_btn_show);
		dest.writeInt(has_dpk);
		dest.writeString(category);
		dest.writeInt(click);
	}

    public static final Parcelable.Creator<NotificationsInfo> CREATOR = new Parcelable.Creator<NotificationsInfo>() {
        public NotificationsInfo createFromParcel(Parcel source) {
            return new NotificationsInfo(source);
        }

        public NotificationsInfo[] newArray(int size) {
            return new NotificationsInfo[size];
        }
    };
    
    /**
     * Mirrors writeToParcel field by field; any field added or reordered there must change here at
     * the same position, or every later value is read from the wrong slot.
     */
    private NotificationsInfo(Parcel in) {
    	type = in.readInt();
    	code = in.readInt();
    	title = in.readString();
    	content = in.readString();
    	show_time = in.readLong();
    	url = in.readString();
    	status = in.readInt();
    	valid_start = in.readLong();
    	valid_end = in.readLong();
    	show_start = in.readString();
    	show_end = in.readString();
    	fromGcm = in.readInt();
    	notify_type = in.readInt();
    	icon_url = in.readString();
    	icon_big_url = in.readString();
    	icons = in.readString();
    	download_btn_show = in.readInt();
    	has_dpk = in.readInt();
    	category = in.readString();
    	click = in.readInt();
    }

	 /**
	  * Constant 1 for the click field.
	  */
	 public static final int NOTIFICATION_CLICKED = 1;
}
