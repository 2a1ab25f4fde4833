/*
 * Shows the apps chosen for the booster in a window, followed by a trailing entry whose package
 * name is "add" and which draws the add button. In edit mode every real app row shows a delete
 * button. Pressing it drops the app from the booster helper and from this list, redraws the rows
 * and records a stat. Edit mode is switched by setAppEdit, which also redraws every row.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.AppIconLoader;
import com.brivovia.gamecenter.model.GameBoosterAPP;

import java.util.ArrayList;
import java.util.List;

public class GameBoosterWindowAdapter extends BaseAdapter {

    private List<GameBoosterAPP> mList = new ArrayList<GameBoosterAPP>();

    private LayoutInflater mInflater;

    private Context mContext;

    private boolean isEdit;

    public GameBoosterWindowAdapter(List<GameBoosterAPP> appList, Context context) {
        setAppList(appList);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Both branches append the marker at the end, so after this call the count is one more than
     * the number of apps given. For example, apps A and B give A, B, add and a count of 3.
     */
    public void setAppList(List<GameBoosterAPP> appList) {
        mList.clear();
        mList.addAll(appList);
        //默认添加一个app标识数据，为了添加图标显示
        GameBoosterAPP gameBoosterAPP = new GameBoosterAPP();
        gameBoosterAPP.setPackageName("add");
        if (appList.size() == 0) {
            mList.add(gameBoosterAPP);
        } else {
            mList.add(mList.size(), gameBoosterAPP);
        }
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.game_booster_window_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.delete = (Button) convertView.findViewById(R.id.app_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GameBoosterAPP gameBoosterAPP = mList.get(position);
        if (gameBoosterAPP.getPackageName().equals("add")) {
            // The marker row passes the add-button drawable to the icon loader and hides both
            // delete and title, whatever the edit state.
            AppIconLoader.getInstance(mContext).displayImage(gameBoosterAPP.getPackageName(), holder.icon, mContext.getResources().getDrawable(R.drawable.btn_window_app_add_selector));
            holder.delete.setVisibility(View.GONE);
            holder.title.setText("");
        } else {
            AppIconLoader.getInstance(mContext).displayImage(gameBoosterAPP.getPackageName(), holder.icon);
            holder.title.setText(gameBoosterAPP.getAppName());
            if (isEdit) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }

        }
        // A listener is set on every row, including the marker, where the button stays hidden. It
        // uses the position captured at bind time, which still matches because each removal
        // redraws all rows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrivoViaApplication.getInstance().getGameBoosterHelper().removeGameBoosterApp(gameBoosterAPP);
                // Removing by position shifts the later apps up, and the marker stays last.
                mList.remove(position);
                notifyDataSetChanged();
                BrivoViaApplication.getInstance().addStat("btn_boost_delete", gameBoosterAPP.getAppName(), "", "");
            }
        });
        return convertView;
    }

    public void setAppEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    private class ViewHolder {

        TextView title;

        ImageView icon;

        Button delete;

    }
}
