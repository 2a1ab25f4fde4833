package com.brivovia.gamecenter.model;

/**
 * A row of the SDK appaccount table: which user last logged in to which app, when, and whether
 * that app logs in automatically.
 */
public class AppAccountDBModel {

    private int _id;
    private long appid;
    private long uid;
    private long lastlogintime;
    private int isautologin;

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getAppid() {
        return appid;
    }

    public void setAppid(long appid) {
        this.appid = appid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setLastlogintime(long lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public int getIsautologin() {
        return isautologin;
    }

    public void setIsautologin(int isautologin) {
        this.isautologin = isautologin;
    }

    @Override
    public String toString() {
        return "AppAccountDBModel [_id=" + _id + ", appid=" + appid + ", uid=" + uid + ", lastlogintime="
                + lastlogintime + ", isautologin=" + isautologin + "]";
    }
}
