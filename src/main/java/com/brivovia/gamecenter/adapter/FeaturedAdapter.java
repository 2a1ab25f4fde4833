/*
 * List of featured collections (hot or all tab): image, name and description of each Featured,
 * in the item layout the tab passes in.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.Featured;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one growing list of Featured items; setList either clears it first or appends, then
 * notifies. Rows are built from the layout id passed in and recycled through a holder that caches
 * their image and text views.
 */
public class FeaturedAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Inflated for every row: it must hold rvFeaturedIcon and tvFeaturedTitle, while
     * tvFeaturedDescription may be absent.
     */
    private final int mItemLayoutId;
    /**
     * Chooses the placeholder drawable shown while an image loads.
     */
    private final boolean mIsHot;
    private final List<Featured> mList = new ArrayList<Featured>();

    public FeaturedAdapter(Context context, int itemLayoutId, boolean isHot) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
        mIsHot = isHot;
    }

    /** replace drops the rows shown so far (first page); otherwise the page is appended. */
    public void setList(List<Featured> list, boolean replace) {
        if (replace) {
            // Example: setList(page1, true) then setList(page2, false) shows page1 followed by
            // page2; setList(null, true) empties the list.
            mList.clear();
        }
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.rvFeaturedIcon);
            holder.title = (TextView) convertView.findViewById(R.id.tvFeaturedTitle);
            holder.description = (TextView) convertView.findViewById(R.id.tvFeaturedDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Featured featured = mList.get(position);
        // Hot items show a wide picture, so they get the large placeholder.
        VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(holder.image, featured.getImageUrl(),
                mIsHot ? R.drawable.app_icon_default_large : R.drawable.app_icon_default);
        // Title is set on every bind, so recycled rows never keep a previous item's name.
        holder.title.setText(featured.getName());
        // For a layout without a description view the holder field is null, so the text is set
        // only when that view exists.
        if (holder.description != null) {
            holder.description.setText(featured.getDescription());
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView description;
    }
}
