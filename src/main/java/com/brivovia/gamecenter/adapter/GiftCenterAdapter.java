/*
 * Lists gift entries, each row showing an icon, a title and the gift count in parentheses. Data is
 * appended with bindData and removed with clearData. Neither one refreshes the view, so callers
 * call notifyDataSetChanged afterwards.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class GiftCenterAdapter extends BaseAdapter {

    private ArrayList<GiftEntity> mData = new ArrayList<GiftEntity>();


    private Context context;

    public GiftCenterAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Appends instead of replacing, so binding 10 entries twice gives 20 rows. A null list is
     * ignored.
     */
    public void bindData(ArrayList<GiftEntity> data) {
        if (data != null) {
            this.mData.addAll(data);
        }
    }

    public void clearData() {
        this.mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gift_center_fragment_item, null);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.gift_fragmet_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.gift_fragmet_app_name);
            holder.count = (TextView) convertView.findViewById(R.id.gift_fragmet_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Loads the icon from its URL and passes the default app icon resource to the loader.
        VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(holder.icon,
                mData.get(position).getIconUrl(), R.drawable.app_icon_default);
        holder.appName.setText(mData.get(position).getTitle());
        // A count of 5 shows as "(5)".
        holder.count.setText("(" + mData.get(position).getGiftCount() + ")");
        return convertView;
    }

}
