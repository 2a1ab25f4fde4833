package com.brivovia.gamecenter.model.sdk;

/**
 * A reply in a forum thread of the in-game discuss window, as GetDiscussDetailRequest reads it.
 */
public class SDKDisscuzDetail {

    public String author;
    public long authoruid;
    public long commentid;
    public String content;
    public long createtime;
}
