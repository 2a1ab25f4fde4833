/*
 * Backs a list of guide entries, each row showing a bold title and a summary. Data arrives in one
 * of two ways. It can replace the backing list outright. It can also come page by page: page 1
 * starts over, and later pages are appended after any entry whose id is already shown is dropped.
 * Rows are inflated once and then reused through a holder kept in the view's tag.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.model.GuideModel;

import java.util.ArrayList;
import java.util.List;

public class FloatGuideListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts as an empty list. After setData(List) it is the caller's own list, so later paged
     * loads clear and append to that same object.
     */
    private List<GuideModel> mGuideList;

    public FloatGuideListAdapter(Context context) {
        mGuideList = new ArrayList<GuideModel>();
        mContext = context;
    }

    /**
     * Swaps the reference only and does not call notifyDataSetChanged, so the caller must refresh
     * the view itself.
     */
    public void setData(List<GuideModel> list) {
        mGuideList = list;
    }
    
    /**
     * Example: ids 1, 2 and 3 are shown and page 2 brings 3 and 4. Id 3 is dropped from the
     * incoming list, so 1, 2, 3 and 4 end up shown.
     */
    public void setData(List<GuideModel> list, int page) {
        if (page == 1) {
            mGuideList.clear();
        }
        
        //保证添加进来的数据是全新的
        if (mGuideList.size() > 0 && page > 1) {
            // An empty later page returns before notifyDataSetChanged and leaves the shown rows
            // untouched.
            if (list == null || list.size() == 0) {
                return;
            }
            List<GuideModel> temp = new ArrayList<GuideModel>();
            for (GuideModel mGuide : mGuideList) {
                for (GuideModel guide : list) {
                    if (guide.getId() == mGuide.getId()) {
                        temp.add(guide);
                    }
                }
            }
            
            if (temp.size() > 0) {
                // Removes these entries from the passed-in list itself, so the caller sees the
                // trimmed list afterwards.
                list.removeAll(temp);
                
            }
        }
        
        mGuideList.addAll(list);
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGuideList.size();
    }

    @Override
    public GuideModel getItem(int position) {
        return mGuideList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an entry when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Bold is set only here, when the row is inflated; recycled rows keep the paint flag
            // from when they were created.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.float_guide_item, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.mTitle.getPaint().setFakeBoldText(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (null != holder) {
            GuideModel data = getItem(position);
            if (null != data) {
                // An empty title or summary clears the text this recycled row showed before.
                if (!TextUtils.isEmpty(data.getTitle())) {
                    holder.mTitle.setText(data.getTitle());
                } else {
                    holder.mTitle.setText("");
                }
                if (!TextUtils.isEmpty(data.getSummary())) {
                    holder.mSummary.setText(data.getSummary());
                } else {
                    holder.mSummary.setText("");
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView mTitle;

        public TextView mSummary;

    }
}
