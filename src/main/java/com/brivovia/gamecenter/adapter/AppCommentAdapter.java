/*
 * Comment rows of an app's comment tab: name, time and message; pages are appended and the
 * user's own new comment goes on top.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps comments in one list in display order: addComment inserts at the top, addCommentList
 * appends a page at the end, and both notify the list view. Rows are recycled through a ViewHolder
 * in the view's tag.
 */
public class AppCommentAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Final and filled only through the two add methods; nothing here removes entries.
     */
    private final List<Comment> mComments = new ArrayList<Comment>();

    public AppCommentAdapter(Context context) {
        mContext = context;
    }

    public void addComment(Comment comment) {
        // Inserting at index 0 moves every earlier comment down one row; because ids are
        // positions, they shift too.
        mComments.add(0, comment);
        notifyDataSetChanged();
    }

    public void addCommentList(List<Comment> list) {
        // A null page adds nothing, but the list is still notified.
        if (list != null) {
            mComments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever a comment is inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its three TextViews in the tag; a recycled row only gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.message = (TextView) convertView.findViewById(R.id.comment_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = mComments.get(position);
        holder.name.setText(comment.getName());
        holder.time.setText(comment.getTime());
        holder.message.setText(comment.getMessage());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView time;
        TextView message;
    }
}
