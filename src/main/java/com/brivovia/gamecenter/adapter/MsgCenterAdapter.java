/*
 * Lists notification messages with a title, the content, the formatted show time and a marker for
 * unread ones. The adapter keeps the caller's list object, so adding to that list and calling
 * notifyDataSetChanged is enough to show new entries. Rows are reused through a holder kept in the
 * view's tag.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.Util;

import java.util.ArrayList;

public class MsgCenterAdapter extends BaseAdapter {

    private ArrayList<NotificationsInfo> list;

    private Context context;

    public MsgCenterAdapter(Context context, ArrayList<NotificationsInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public NotificationsInfo getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_center_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvMsgTitle);
            holder.time = (TextView) convertView.findViewById(R.id.tvMsgTime);
            holder.content = (TextView) convertView.findViewById(R.id.tvMsgContent);
            holder.newTip = (TextView) convertView.findViewById(R.id.tvMsgNew);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotificationsInfo info = getItem(position);
        holder.title.setText(info.title);
        holder.content.setText(info.content);
        holder.time.setText(Util.timestamp2Date(info.show_time));
        // A click value of 1 hides the marker with INVISIBLE, which keeps its space so the row
        // layout does not shift. Both branches are needed because rows are recycled.
        if (info.getClick() == 1) {
            holder.newTip.setVisibility(View.INVISIBLE);
        } else {
            holder.newTip.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {

        TextView title;

        TextView content;

        TextView time;

        TextView newTip;
    }
}
