/*
 * List of apps, one SimpleAppListItemView row per App; pages are appended, and page 1 replaces the
 * list. The display map (keyword, span, labeltype) and the statistics map go to every row.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.widget.SimpleAppListItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAppListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<App> mAppList = new ArrayList<App>();
    private Map<String, Object> mMap;
    private HashMap<String, String> mStatisticsMap;

    public SimpleAppListAdapter(Context context) {
        mContext = context;
    }

    /** Appends a page of apps. */
    public void setAppList(List<App> list) {
        if (list != null) {
            mAppList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Page 1 replaces the list, later pages are appended. */
    public void setAppList(List<App> list, int page) {
        if (page <= 1) {
            mAppList.clear();
        }
        setAppList(list);
    }

    public void setMap(Map<String, Object> map) {
        mMap = map;
    }

    public void setStatisticsMap(HashMap<String, String> statisticsMap) {
        mStatisticsMap = statisticsMap;
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public App getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is reused only for the app it already shows: SimpleAppListItemView inflates a ViewStub
     * when it binds an app, so it can be bound once.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        App app = getItem(position);
        if (convertView instanceof SimpleAppListItemView && convertView.getTag() == app) {
            return convertView;
        }
        SimpleAppListItemView row = new SimpleAppListItemView(mContext);
        row.setMap(mMap);
        row.setStatisticsMap(mStatisticsMap);
        row.setApp(app);
        row.setTag(app);
        return row;
    }
}
