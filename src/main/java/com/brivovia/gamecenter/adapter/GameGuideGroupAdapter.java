/*
 * Lists games that have guides, each row showing the game's picture, its name and its guide count
 * in parentheses, as in "(12)". The adapter holds whatever list setData gives it, and recycle
 * empties that list in place.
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
import com.brivovia.gamecenter.model.GuideModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 游戏攻略列表
 */
public class GameGuideGroupAdapter extends BaseAdapter {

    private List<GuideModel> mData = null;

    Context mContext;

    public GameGuideGroupAdapter(Context context) {
        // Keeps the application context so the adapter holds no reference to a shorter-lived one.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Clears the caller's own list and does not notify, so the caller must refresh the view
     * afterwards.
     */
    public void recycle() {
        if (mData != null) {
            mData.clear();
        }
    }

    public void setData(List<GuideModel> datas) {
        mData = datas;
    }

    @Override
    public int getCount() {
        return (mData != null ? mData.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // With no data this returns an empty string rather than a model.
        return (mData == null || mData.size() <= 0) ? "" : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Reuses the gift-centre row layout and its view ids.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_center_fragment_item, null);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.gift_fragmet_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.gift_fragmet_app_name);
            holder.count = (TextView) convertView.findViewById(R.id.gift_fragmet_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(holder.icon,
                mData
                        .get(position)
                        .getPicUrl(),
                R.drawable.app_icon_default);
        holder.appName.setText(mData.get(position).getGameName());
        holder.count.setText("(" + mData.get(position).getGuideNum() + ")");
        return convertView;
    }

    public GuideModel getItemGuide(int position) {
        // Casts whatever getItem returns to a guide model.
        GuideModel guide = (GuideModel) getItem(position);
        return guide;
    }

    class ViewHolder {

        RoundedImageView icon;

        TextView appName;

        TextView count;

    }

}
