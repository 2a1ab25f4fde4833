/*
 * Backs a list of guide entries, each row showing a bold title and a summary drawn from one
 * GuideModel. Callers either replace the whole list or feed it page by page, where page 1 starts
 * over and later pages are appended after dropping entries whose id is already shown. Rows are
 * recycled through a tag-stored holder, so every bind rewrites both text views.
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

public class AppDetailGuideListAdapter extends BaseAdapter{

	private Context mContext;
	
	private List<GuideModel> mGuideList = new ArrayList<GuideModel>();
	
	public AppDetailGuideListAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Replaces the contents without calling notifyDataSetChanged, so the caller must trigger a
	 * refresh.
	 */
	public void setData(List<GuideModel> list){
		mGuideList.clear();
		mGuideList.addAll(list);
	}
	
	public void setData(List<GuideModel> list, int page) {
		if (page == 1) {
			mGuideList.clear();
		}
		// Deduplication only runs when rows already exist; for existing ids 1,2 and incoming 2,3
		// only id 3 is appended, and the caller's list loses id 2.
		if (mGuideList.size() > 0 && page > 1) {
			if (list == null || list.size() == 0)
				return;
			List<GuideModel> temp = new ArrayList<GuideModel>();
			for (GuideModel gm : mGuideList) {
				for (GuideModel dm : list) {
					if (dm.getId() == gm.getId())
						temp.add(dm);
				}
			}
			if (temp.size() > 0)
				list.removeAll(temp);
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
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.app_guide_item, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mSummary = (TextView) convertView.findViewById(R.id.summary);

            // Set once at inflation, so recycled rows keep the bold title.
            holder.mTitle.getPaint().setFakeBoldText(true);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

		if (holder != null) {
			GuideModel item = getItem(position);
			if (item != null) {
				//标题
				if(!TextUtils.isEmpty(item.getTitle())){
					holder.mTitle.setText(item.getTitle());
				}else{
					// Clears text left over from the row this view was recycled from.
					holder.mTitle.setText("");
				}
				//内容
				if(!TextUtils.isEmpty(item.getSummary())){
					holder.mSummary.setText(item.getSummary());
				}else{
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
