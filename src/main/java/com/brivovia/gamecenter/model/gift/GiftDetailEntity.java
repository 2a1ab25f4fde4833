/*
 * Groups the detail items of one gift with its game name, game id, gift id and a fromSDK flag. The
 * item list starts empty, not null.
 */
package com.brivovia.gamecenter.model.gift;

import java.util.ArrayList;

/**
 * @introduction gameName      礼包适用游戏名称  
 *               gameId        礼包适用游戏Id  
 *               list          礼包详情数组  
 *               
 */

public class GiftDetailEntity {

	public String gameName;
	public long gameId;
	public long giftId;
	public boolean fromSDK;
	public ArrayList<GiftDetailItemEntity> list = new ArrayList<GiftDetailItemEntity>();
	
}
