/*
 * Shows recommended search keywords in a grid and past searches in a list, forwarding each tapped
 * entry to a KeywordViewClickListener and recording a click statistic. initKeyword supplies the
 * keyword list and attaches both adapters; setHistoryList reloads history from Prefs and hides the
 * whole history section when it is empty. The history list is displayed in reverse of its stored
 * order, so the click handler and HistoryAdapter must use the same size-position-1 mapping. The
 * item handlers call the listener without a check, so setViewClickListener must be called before
 * the user can tap an entry.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import java.util.List;

public class SearchKeywordView extends LinearLayout {
	
	private KeywordAdapter gvAdapter;
	private HistoryAdapter lvAdapter;
	private GridView search_keyword_gv;
	private ListView search_history_lv;
	private LinearLayout search_history_delete_view;
	private LinearLayout search_history_view;
	private List<String> keywordList;
	private List<String> historyList;
	private Context mContext;
	private KeywordViewClickListener listener;
	/**
	 * Grid cell backgrounds, picked by cell position when a cell is first inflated; indices 0 to
	 * 8.
	 */
	private int[] drawables = new int[] {R.drawable.search_keyword_bg1,R.drawable.search_keyword_bg2,R.drawable.search_keyword_bg3,R.drawable.search_keyword_bg4,
			R.drawable.search_keyword_bg5,R.drawable.search_keyword_bg6,R.drawable.search_keyword_bg7,R.drawable.search_keyword_bg8,R.drawable.search_keyword_bg9};
	
	public SearchKeywordView(Context context,AttributeSet attrs) {
		super(context,attrs);	
		mContext = context;
		initView();
	}

	/**
	 * Creates the adapters but does not attach them; initKeyword sets them on the grid and list.
	 */
	private void initView() {
		LayoutInflater vi  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.search_keyword_view, this,true);
		search_keyword_gv = (GridView) findViewById(R.id.search_keyword_gv);
		search_history_lv = (ListView) findViewById(R.id.search_history_lv);
		search_history_delete_view = (LinearLayout) findViewById(R.id.search_history_delete_view);
		search_history_view = (LinearLayout) findViewById(R.id.search_history_view);
		
		gvAdapter = new KeywordAdapter(mContext);	
		lvAdapter = new HistoryAdapter(mContext);
		
		search_keyword_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid shows keywordList in stored order, so position indexes it directly.
				listener.keywordClick(keywordList.get(position));
				BrivoViaApplication.getInstance().addStat("btn_click_search_key`2``"+keywordList.get(position));
			}
		
		});
		search_history_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are reversed: with three stored entries, row 0 maps to index 3-0-1 = 2, the
				// last stored search.
				listener.keywordClick(historyList.get(historyList.size()-position-1));
				BrivoViaApplication.getInstance().addStat("btn_click_search_key`3``"+historyList.get(historyList.size()-position-1));
			}
		});
		search_history_delete_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the in-memory list, stores an empty value, then reloads from Prefs, so
				// the view shows what is persisted and the history section hides once the reload
				// comes back empty.
				historyList.clear();
				Prefs.putObj("pre_key_search_history", "");
				setHistoryList();
			}
		});
	}
	
	public interface KeywordViewClickListener{
		void keywordClick(String keyword);
	}
	
	public void setViewClickListener(KeywordViewClickListener listener){
		this.listener = listener;
	}
	
	/**
     * 搜索推荐词
     */
    public void setKeywordList(List<String> keywordList) {
    	
    }
	
	/**
	 * The list is held by reference, not copied. The history adapter is attached here but has no
	 * data until setHistoryList runs.
	 */
	public void initKeyword(List<String> list){  	
    	keywordList = list;		
		gvAdapter.setmData(keywordList);		
    	search_keyword_gv.setAdapter(gvAdapter);
    	search_history_lv.setAdapter(lvAdapter);	
	}
    
    /**
     * Re-read on every call. When empty, the section is hidden but the adapter keeps its previous
     * data; otherwise the new list is set and the adapter invalidated so rows are rebuilt.
     */
    public void setHistoryList(){
    	historyList = Prefs.getSearchHistory(mContext);
    	if (historyList.size() == 0) {
			search_history_view.setVisibility(View.GONE);
		} else {
			search_history_view.setVisibility(View.VISIBLE);
			lvAdapter.setmData(historyList);
			lvAdapter.notifyDataSetInvalidated();
		}
    }
    
    
	/**
	 * Holds the caller's list by reference, so recycle clears that same list.
	 */
	private class KeywordAdapter extends BaseAdapter {
		Context mContext;

		private List<String> mData = null;

		public KeywordAdapter(Context context) {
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
			// Returns an empty string instead of failing when there is no data.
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_keyword_item, null);
				vHolder.keyTv = (TextView) convertView.findViewById(R.id.grid_item);
				// The background is chosen only when a cell is first inflated; a recycled
				// convertView keeps the background of the position it was created for.
				vHolder.keyTv.setBackgroundResource(drawables[position]);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}		
			vHolder.keyTv.setText(mData.get(position));
			return convertView;
		}

	}
	
	private class HistoryAdapter extends BaseAdapter {
		Context mContext;

		private List<String> mData = null;

		public HistoryAdapter(Context context) {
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
				vHolder.keyTv = (TextView) convertView.findViewById(R.id.history_item);
				if(Util.isRTL()){
					vHolder.keyTv.setGravity(android.view.Gravity.CENTER_VERTICAL
							| android.view.Gravity.RIGHT);
				}
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}		
			// Same reversed mapping as the list's click handler, so the text shown and the keyword
			// sent match.
			vHolder.keyTv.setText(mData.get(mData.size()-position-1));
			return convertView;
		}

	}
	
	/**
	 * Cached in each row's tag so reused rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView keyTv;
		int position;  
	}

}
