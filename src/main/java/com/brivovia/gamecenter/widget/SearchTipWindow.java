/*
 * Shows search suggestions for a typed keyword: an optional highlighted app row on top and a list
 * of tip strings, both taken from one SearchSmarttips object. setData swaps in new suggestions,
 * toggles each part's visibility, fills the statistics map and records show statistics. Tapping a
 * tip forwards it to the same KeywordViewClickListener type that SearchKeywordView uses, while
 * tapping the app row opens its detail page. One statistics map is shared between the app row's
 * download button and the detail-page click.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.SearchSmarttips;
import com.brivovia.gamecenter.util.Util;

import java.util.HashMap;
import java.util.List;

public class SearchTipWindow extends LinearLayout {
	
	private TipsAdapter mAdapter;
	private ListView listView;
	private SimpleAppListItemView appView;
	private SearchSmarttips data;
	private Context mContext;
	private SearchKeywordView.KeywordViewClickListener listener;
	
	/**
	 * Reused across every setData call and click, so each key keeps its last written value.
	 */
	protected HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
	public SearchTipWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public void setListener(SearchKeywordView.KeywordViewClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The footer spacer of the app row is hidden here, and the adapter is attached once; later
	 * calls only replace its data.
	 */
	private void initView(){
		LayoutInflater vi  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.search_tip_window, this,true);
		appView = (SimpleAppListItemView) findViewById(R.id.search_tip_app);
		appView.setFootSpaceVisible(false);
		listView = (ListView) findViewById(R.id.search_tip_list);
		
		mAdapter = new TipsAdapter(mContext);
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the current data at tap time, so positions index the tip list from the
				// latest setData.
				if (data != null && data.getTipsList() != null) {
					listener.keywordClick(data.getTipsList().get(position));
					BrivoViaApplication.getInstance().addStat("btn_click_search_hotkey```"+data.getKeyword());
				}
			}
			
		});
		
		appView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null && data.getApp() != null) {
					App app = data.getApp();
					int gameId = app.getGameId();			
	            	// Writes into the same map already handed to the app row's button, so that
	            	// button also sees the "value" key afterwards.
	            	mStatisticsMap.put("value",String.valueOf(gameId));
	        		Util.openAppDetails(mContext, gameId, mStatisticsMap,"");
	        		BrivoViaApplication.getInstance().addStat("btn_click_search_item`"+app.getGameId()+"``"+data.getKeyword());
				}
			}
		});
	}
	
	/**
	 * A null argument is ignored, keeping the previous suggestions and visibility.
	 */
	public void setData(SearchSmarttips tips) {		
		if (tips != null) {
			data = tips;			
			if (tips.getApp() != null) {
				appView.setVisibility(View.VISIBLE);
				appView.setApp(data.getApp());
				// The map reference goes to the app row, so later puts into mStatisticsMap are
				// visible there without calling setStatisticsMap again.
				mStatisticsMap.put("btn_down_search_item", String.valueOf(tips.getApp().getGameId()));
				mStatisticsMap.put("keyword", tips.getKeyword());
	            appView.setStatisticsMap(mStatisticsMap);
	            BrivoViaApplication.getInstance().addStat("00_search_show_item`"+data.getApp().getGameId()+"``"+tips.getKeyword());
			} else {
				appView.setVisibility(View.GONE);
			}	
			if (tips.getTipsList() != null) {
				listView.setVisibility(View.VISIBLE);
				// Invalidating rather than just notifying makes the list rebuild its rows for the
				// new list.
				mAdapter.setmData(data.getTipsList());
				mAdapter.notifyDataSetInvalidated();
				BrivoViaApplication.getInstance().addStat("00_search_show_hotkey```"+tips.getKeyword());
			} else {
				listView.setVisibility(View.GONE);
			}	
		}		
	}
	
	/**
	 * Holds the tip list by reference, same pattern as the adapters in SearchKeywordView.
	 */
	private class TipsAdapter extends BaseAdapter {
		Context mContext;

		private List<String> mData = null;

		public TipsAdapter(Context context) {
			mContext = context.getApplicationContext();
		}

		public void recycle() {
			if (mData != null) {
				mData.clear();
			}

		}

		public void setmData(List<String> datas) {
			mData = datas;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return (mData != null && mData.size() > 0) ? mData.get(position)
					: "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_tip_list_item, null);
				vHolder.keyTv = (TextView) convertView.findViewById(R.id.search_tips_item_tv);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}		
			vHolder.keyTv.setText(mData.get(position));
			return convertView;
		}

	}
	
	/**
	 * Caches the row's TextView in its tag so reused rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView keyTv;
		int position;  
	}
}
