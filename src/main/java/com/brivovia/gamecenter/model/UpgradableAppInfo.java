package com.brivovia.gamecenter.model;

import android.graphics.drawable.Drawable;

import com.brivovia.gamecenter.pojo.DownloadRecord;

/**
 * An installed app for which the server offers another version: the server's offer plus the
 * installed label, icon and version, and the record of a running upgrade download.
 */
public class UpgradableAppInfo {

    public String pkg;
    public String label;
    public Drawable icon;
    public String old_version_name;
    public int old_version_code;
    public String version_name;
    public int version_code;
    public int size;
    public int game_id;
    public String game_type;
    public String category_type;
    public String category_id;
    public String description;
    public String signature;
    public String app_url;
    public String icon_url;
    public DownloadRecord download_record;
}
