/*
 * Feeds a horizontal list with the games of one portal section; each row is a horizontal
 * LinearLayout wrapping a single game item view. When a row is built, the item is measured and the
 * parent list's height is set to fit it, so the list sizes itself from the rows it inflates.
 * Binding passes each game to its view along with the section's style and title, then starts the
 * image load.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.brivovia.gamecenter.model.BaseParcelableObject;
import com.brivovia.gamecenter.model.parcel.index.PortalDataGameTypeItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.widget.CategoryBestGameItemView;
import com.brivovia.gamecenter.widget.horizontallistView.AbsHListView;

import java.util.ArrayList;

public class HorizontalAppAdapter extends BaseAdapter {

    private PortalDataItem data;

    /**
     * Same list object as the section's datas, so changes to the section's list show here.
     */
    private ArrayList<BaseParcelableObject> mDatas;

    private Context mContext;

    public HorizontalAppAdapter(PortalDataItem data, Context context) {
        mDatas = data.datas;
        this.data = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout parentView = null;
        // A recycled view of any other type is not reused, and a new wrapper is built instead.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
            parentView = new LinearLayout(mContext);
            AbsHListView.LayoutParams parentParams = new AbsHListView.LayoutParams(AbsHListView.LayoutParams.WRAP_CONTENT, AbsHListView.LayoutParams.WRAP_CONTENT);
            parentView.setLayoutParams(parentParams);
            parentView.setOrientation(LinearLayout.HORIZONTAL);
            CategoryBestGameItemView view = new CategoryBestGameItemView(mContext);
            float scareTimes = mContext.getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Side margins are 11dp scaled by density, while top and bottom margins are a fixed 10
            // pixels. At density 2 the sides get 22 pixels.
            params.setMargins((int) (11 * scareTimes), 10, (int) (11 * scareTimes), 10);
            view.setLayoutParams(params);
            // Measuring with zero specs, which are unspecified, gives the view's natural size, and
            // that size is fixed into the params below.
            view.measure(0, 0);
            params.width = view.getMeasuredWidth();
            params.height = view.getMeasuredHeight();
            // The added 20 covers the two 10-pixel vertical margins, so a measured height of 150
            // sets the list to 170.
            if (parent.getLayoutParams().height != params.height + 20) {
                parent.getLayoutParams().height = params.height + 20;
            }
            parentView.addView(view);
        } else {
            parentView = (LinearLayout) convertView;
        }
        CategoryBestGameItemView view = (CategoryBestGameItemView) parentView.getChildAt(0);
        // Every entry is cast to a game type item, so the section must hold only those.
        PortalDataGameTypeItem item = (PortalDataGameTypeItem) mDatas.get(position);
        view.setData(item, data.specialstyle, data.title);
        view.loadImage();
        return parentView;
    }


}
