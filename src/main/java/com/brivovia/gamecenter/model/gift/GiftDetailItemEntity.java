/*
 * Describes one row of a gift detail list. itemType tells which kind of content the row carries,
 * and the inner classes hold the data for each kind: header, info, more gifts, guides and other
 * games. getEntityInstance creates one of these by number. They are non-static inner classes, so
 * each instance is bound to an enclosing GiftDetailItemEntity.
 */
package com.brivovia.gamecenter.model.gift;

import java.util.ArrayList;

/**
 * @introduction itemType     数据的类型
 *               giftName     礼包名称
 *               iconUrl      礼包对应游戏图标
 *               appName      礼包对应游戏名称
 *               giftCode     礼包内容
 *               giftInfo     礼包内容
 *               useMethod    礼包使用方式
 *               validityTime 礼包有效时间
 *               guideId      指定攻略ID
 *               guideInfo    指定攻略内容
 *               giftId       更多礼包的id
 *               gameId       更多礼包的游戏id
 */

public class GiftDetailItemEntity {

	public class HeaderEntity {
		public String iconUrl = "";
		public int isReceived = 0;
		public boolean getInsideGame = false; //true从游戏内部进入,false从平台进入
		public String giftName, appName, giftCode;
	}

	public class InfoEntity {
		public String giftInfo, useMethod, validityTime;
	}

	public class MoreEntity {
		public String giftName;
		public String giftInfo;
		public long giftId;		
		public boolean layoutVisible;
	}

	public class GuideEntity {
		public String guideInfo;
		public long guideId;    
		public int gameId;
		public boolean layoutVisible;
	}

	public class OtherEntify {
		public String giftName, iconUrl, appName;
		public int gameId;
		public boolean layoutVisible;
	}


	/**
	 * Maps 0 to HeaderEntity, 1 to InfoEntity, 2 to MoreEntity, 3 to GuideEntity and 4 to
	 * OtherEntify. Any other number falls through the switch and returns null.
	 */
	public Object getEntityInstance(int i) {
		Object object = null;
		switch (i) {
		case 0:
			object = new HeaderEntity();
			break;
		case 1:
			object = new InfoEntity();
			break;
		case 2:
			object = new MoreEntity();
			break;
		case 3:
			object = new GuideEntity();
			break;
		case 4:
			object = new OtherEntify();
			break;
		}
		return object;

	}
	
	public int itemType = 0;			  //数据的类型
	public HeaderEntity header;			  //礼包名称
	public InfoEntity info;				  //礼包简介
	/**
	 * This list and the two below start as null and must be created before anything is added.
	 */
	public ArrayList<MoreEntity> moreGifts;
	public ArrayList<GuideEntity> guides;
	public ArrayList<OtherEntify> others;
	public int gameId;
	public long giftId = 0;				  //如果有就是点击更多礼包位置所属的giftId，否则 0
	/**
	 * Kept separately from header.isReceived, which is an int, so the two can differ.
	 */
	public boolean isReceived = false;

}
