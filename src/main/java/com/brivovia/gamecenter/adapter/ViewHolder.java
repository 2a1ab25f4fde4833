/*
 * Holds a row's icon, name and count views for reuse.
 */
package com.brivovia.gamecenter.adapter;

import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

class ViewHolder
{
    RoundedImageView icon;

    TextView appName;

    TextView count;
}
