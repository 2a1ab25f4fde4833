/*
 * Intro screenshot tile: setData inflates a horizontal or vertical item layout into this view and
 * loads the item's image URL into it, with a fixed placeholder.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivovia.community.R;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.IntroImage;

public class AppIntroImageView extends RelativeLayout {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private Context mContext;

    private ImageView image;

    public AppIntroImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Only HORIZONTAL gets the horizontal layout; VERTICAL and any other value get the vertical
     * one. Each call adds another inflated copy to this view, and getImage returns null until the
     * first call.
     */
    public void setData(int orientation, IntroImage item) {
        if (orientation == HORIZONTAL) {
            LayoutInflater.from(mContext).inflate(R.layout.horizontal_intro_item_view, this);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.vertical_intro_item_view, this);
        }
        image = (ImageView) findViewById(R.id.intro_item_image);
        VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(
                image, item.getUrl(), R.drawable.bg_lg_s);
    }

    public ImageView getImage() {
        return image;
    }

}
