package com.brivovia.gamecenter.model.parcel.index;

import com.brivovia.gamecenter.model.App;

/**
 * One of the three games of the home page's daily block.
 */
public class Daily3AppInfo extends App {

    public String getmAppName() {
        return mAppName;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }
}
