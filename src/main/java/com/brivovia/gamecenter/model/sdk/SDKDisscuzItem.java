package com.brivovia.gamecenter.model.sdk;

/**
 * A forum thread in the in-game discuss window, as GetDiscussListRequest reads it.
 */
public class SDKDisscuzItem {

    public long threadid;
    public String title;
    public long authoruid;
    public String author;
    public int commentscount;
    public long createtime;
    public long modifytime;
    public int status;
}
