/*
 * Lists installed apps for the booster, each row showing the app's name, its icon and an add
 * button. Tapping add marks the app with status 1, redraws the rows, hands the app to the
 * application's booster helper and records a stat. Rows already at status 1 show the added image
 * and take no clicks.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.AppIconLoader;
import com.brivovia.gamecenter.model.GameBoosterAPP;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class GameBoosterManagerAdapter extends BaseAdapter {

    /**
     * Holds the adapter's own list, but the app objects in it are the caller's. Status changes
     * made here therefore show in the caller's objects too.
     */
    private List<GameBoosterAPP> mList = new ArrayList<GameBoosterAPP>();

    private LayoutInflater mInflater;

    private Context mContext;

    public GameBoosterManagerAdapter(List<GameBoosterAPP> appList, Context context) {
        setAppList(appList);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged, so after later calls the caller
     * refreshes the view itself.
     */
    public void setAppList(List<GameBoosterAPP> appList) {
        mList.clear();
        mList.addAll(appList);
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.game_booster_manager_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.appAdd = (ImageButton) convertView.findViewById(R.id.add_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GameBoosterAPP gameBoosterAPP = mList.get(position);
        holder.title.setText(gameBoosterAPP.getAppName());
        AppIconLoader.getInstance(mContext).displayImage(gameBoosterAPP.getPackageName(), holder.icon);
        if (gameBoosterAPP.getStatus() == 1) {
            holder.appAdd.setImageResource(R.drawable.btn_added);
            // Clearing the listener matters because a recycled row may still carry the add
            // listener of the app it showed before.
            holder.appAdd.setOnClickListener(null);
        } else {
            holder.appAdd.setImageResource(R.drawable.btn_add_selector);
            holder.appAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Status is set before the redraw so the row repaints with the added image
                    // straight away.
                    gameBoosterAPP.setStatus(1);
                    notifyDataSetChanged();
                    BrivoViaApplication.getInstance().getGameBoosterHelper().addGameBoosterApp(gameBoosterAPP);
                    BrivoViaApplication.getInstance().addStat("btn_boost_add", gameBoosterAPP.getAppName(), "", "");
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {

        TextView title;

        RoundedImageView icon;

        ImageButton appAdd;
    }
}
