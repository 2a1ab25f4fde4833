/*
 * Grid of games that can be boosted: icon (from the installed package) and name of each AppInfo.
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
import com.brivovia.gamecenter.imageload.AppIconLoader;
import com.brivovia.gamecenter.model.AppInfo;

import java.util.ArrayList;

/**
 * Binds the caller's list directly, so the caller owns it; after changing it, the caller must call
 * notifyDataSetChanged. Icons come from AppIconLoader by package name, not from a URL.
 */
public class GameBoosterAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Must not be null: getCount reads its size.
     */
    private final ArrayList<AppInfo> mList;

    public GameBoosterAdapter(Context context, ArrayList<AppInfo> list) {
        mContext = context;
        mList = list;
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
        // A new row caches its icon and title views in its tag; a recycled row reuses them.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.game_booster_grid_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfo app = mList.get(position);
        // Requested by package name on every bind, so a recycled icon view is pointed at the
        // current app.
        AppIconLoader.getInstance(mContext).displayImage(app.getPackageName(), holder.icon);
        holder.title.setText(app.getAppName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
