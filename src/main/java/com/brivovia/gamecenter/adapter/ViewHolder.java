package com.brivovia.gamecenter.adapter;

import android.widget.TextView;

import com.brivovia.gamecenter.widget.RoundedImageView;

/**
 * Holds the icon, name and count views of one list row.
 */
class ViewHolder
{
    RoundedImageView icon;

    TextView appName;

    TextView count;
}
