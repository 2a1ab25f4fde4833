/*
 * Shows a ranking list whose first page comes from the bound PortalDataItem and whose later pages
 * come from the Api when the footer's "add more" view is tapped. onPreload filters the bound items
 * into mAppList, builds the adapter and decides from the page size whether the footer is shown.
 * Each load-more request sends currentPage, pageSize and the last version string. The answer
 * arrives in mCallback, which is registered only while the view is attached, appends the parsed
 * page and advances currentPage. Item clicks index into mAppList, so that list must stay in step
 * with the rows shown.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.SimpleAppListAdapter;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.parcel.index.PortalData;
import com.brivovia.gamecenter.model.parcel.index.PortalDataGameTypeItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.brivovia.gamecenter.widget.common.ViewPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>功能：</b>排行榜视图块<br/>
 */
public class TopGamePanel extends ViewPanel implements View.OnClickListener {

	private ListView mListView;
	private SimpleAppListAdapter mAdapter;
	private Api mApi;
	/**
	 * Holds the last non-empty "ver" from a response and is sent back with the next request; an
	 * empty value keeps the old one.
	 */
	private String mVer;
	private LinearLayout llLoadView;
	/**
	 * Starts at 2 because the bound data is page 1; it advances only when a fetched page yields at
	 * least one kept item.
	 */
	private int currentPage = 2;
	private View mFooterView;
	/**
	 * Collects every kept item in display order so an item click position maps to a game id; it is
	 * recreated in bindData.
	 */
	private List<App> mAppList;
	private PortalDataItem mPortalDataItem;

	private Api.OnGetMainTopGamesListDataCallback mCallback = new Api.OnGetMainTopGamesListDataCallback() {
		@Override
		public void onGetMainTopGamesListData(JSONObject data, int resultCode) {
			// Whatever the result, the footer switches back from the loading view to the "add
			// more" view.
			if (mFooterView != null) {
				mFooterView.findViewById(R.id.loading_layout).setVisibility(
						GONE);
				mFooterView.findViewById(R.id.add_more_layout).setVisibility(
						VISIBLE);
			}
			// A null response hides the footer, which stops any further paging.
			if (data == null) {
				if (mFooterView != null) {
					mFooterView.setVisibility(GONE);
				}
				return;
			}
			JSONArray datasJsonArray = data.optJSONArray("data");
			String ver = data.optString("ver");
			if (!TextUtils.isEmpty(ver)) {
				mVer = ver;
			}
			final ArrayList<App> datas = new ArrayList<App>();
			int spanNum = 0;
			if (datasJsonArray != null && datasJsonArray.length() > 0) {
				spanNum = datasJsonArray.length();
				for (int i = 0; i < spanNum; i++) {
					PortalDataGameTypeItem item = PortalDataGameTypeItem.parse(datasJsonArray.optJSONObject(i));
					if (item != null && (!item.getDownloadUrl().startsWith("market://") || item.mAddressPlayValidity != 0)) {
						item.setType(1);
						// Each kept item carries a map with its hot and uploadTime values, built
						// the same way as in onPreload.
						HashMap<String, Object> appMap = new HashMap<String, Object>();
						appMap.put("hot", item.hot);
						appMap.put("uploadTime", item.uploadTime);
						item.setMap(appMap);
						datas.add(item);
					}
				}
			}
			// A page with no kept items hides the footer and leaves currentPage unchanged.
			if (datas.size() == 0 && mFooterView != null) {
				mFooterView.setVisibility(GONE);
			} else {
				mAdapter.setAppList(datas);
				mAppList.addAll(datas);
				currentPage++;
				Util.setListViewHeightBasedOnChildren(mListView);
				// spanNum counts the raw JSON entries before filtering. With pageSize 10, a full
				// page of 10 entries keeps the footer even if 3 were dropped, while 7 entries
				// marks the last page and hides it.
				if (spanNum < mPortalDataItem.pageSize) {
					if (mFooterView != null) {
						mFooterView.setVisibility(GONE);
					}
				}
			}
		}
	};

	public TopGamePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public TopGamePanel(Context context) {
		super(context);
		setupViews();
	}

	private void setupViews() {
		mInflater.inflate(R.layout.panel_top_games_view, this);
		mListView = (ListView) findViewById(R.id.lvDownloadedForHomePage);
		// mAppList is null until bindData runs, so clicks before then are ignored.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAppList != null) {
					int gameId = mAppList.get(position).mGameId;
					mStatisticsMap.put("value", String.valueOf(gameId));
					Util.openAppDetails(getContext(), gameId, mStatisticsMap,
							"");
					BrivoViaApplication.getInstance().addStat("btn_click",
							mStatisticsMap);
				}
			}
		});
		llLoadView = (LinearLayout) findViewById(R.id.llLoadView);
		// The Api is created once per panel with the application's custom user agent;
		// onAttachedToWindow and onDetachedFromWindow manage its callback.
		mApi = new Api(getContext(), BrivoViaApplication.getInstance()
				.getCustomUA());
	}

	public void bindData(PortalDataItem portalDataItem) {
		// Rebinding discards previously accumulated items.
		mAppList = new ArrayList<App>();
		mPortalDataItem = portalDataItem;
		mStatisticsMap.put("secondary", "applist");
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPreload(int sid) {
		// load states: 5 = no data, 2 = loaded
		if (mPortalDataItem == null) {
			// State 5 means no data: a null item, a null datas list or an empty datas list all
			// lead here; otherwise the state is 2.
			setDataLoadState(PRELOAD_STATE_LOAD_FAILED, true);
		} else if (mPortalDataItem.datas == null
				|| mPortalDataItem.datas.size() <= 0) {
			setDataLoadState(PRELOAD_STATE_LOAD_FAILED, true);
		} else {
			addLoadingState("applist");
			setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);
			// Clearing before the refill stops a repeated preload from duplicating rows.
			if (mAppList != null) {
				mAppList.clear();
			}
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				@Override
				public void run() {
					llLoadView.setVisibility(GONE);
					if (mPortalDataItem != null
							&& mPortalDataItem.title != null) {
						// The header is set only for a non-empty title; the list itself is built
						// for any non-null title.
						if (!TextUtils.isEmpty(mPortalDataItem.title)) {
							PanelHeaderView panelHeaderView = (PanelHeaderView) findViewById(R.id.head_layout);
							panelHeaderView.setTitle(mPortalDataItem.title);
							panelHeaderView.setDescription(mPortalDataItem.brief);
						}
						// Counts every bound item before filtering, so the footer decision below
						// uses the raw size.
						int spanNum = mPortalDataItem.datas.size();
						for (int i = 0; i < mPortalDataItem.datas.size(); i++) {
							// Assumes every bound element is a PortalDataGameTypeItem.
							PortalDataGameTypeItem item = (PortalDataGameTypeItem) mPortalDataItem.datas
									.get(i);
							if (!item.getDownloadUrl().startsWith(
									"market://")
									|| item.mAddressPlayValidity != 0) {
								item.setType(1);
								HashMap<String, Object> appMap = new HashMap<String, Object>();
								appMap.put("hot", item.hot);
								appMap.put("uploadTime", item.uploadTime);
								item.setMap(appMap);
								mAppList.add(item);
							}
						}
						mAdapter = new SimpleAppListAdapter(
								getContext());
						mAdapter.setStatisticsMap(mStatisticsMap);
						// The footer is inflated only when the first page was full. A ViewStub
						// inflates once and then leaves the view tree, so a later lookup returns
						// null and the null check skips it.
						if (spanNum >= mPortalDataItem.pageSize) {
							ViewStub footView = (ViewStub) findViewById(R.id.footer_load_layout);
							if (footView != null) {
								mFooterView = footView.inflate();
								if (mFooterView != null)
									mFooterView.findViewById(
											R.id.add_more_layout)
											.setOnClickListener(
													TopGamePanel.this);
							}
						}
						// The adapter receives the static span and labeltype values from
						// PortalData.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("span", PortalData.span);
						map.put("labeltype", PortalData.labeltype);
						mAdapter.setMap(map);
						mListView.setAdapter(mAdapter);
						mAdapter.setAppList(mAppList);
						Util.setListViewHeightBasedOnChildren(mListView);
					}
				}
			});
		}
	}

	@Override
	public void onStopPreload(int sid) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering here and unregistering on detach means load-more results are delivered only
		// while the panel is in a window.
		if (mApi != null) {
			mApi.registerOnGetMainTopGamesListDataCallback(mCallback);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mApi != null) {
			mApi.unregisterOnGetMainTopGamesListDataCallback(mCallback);
			mApi.setNullable(getContext());
		}
	}

	@Override
	public void onShow() {
		// Only refreshes once onPreload has created the adapter and set it on the list.
		if (mListView.getAdapter() != null && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onInit() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_more_layout:
			BrivoViaApplication.getInstance()
					.addStatOnlyAction("btn_loadmore");
			String columnid = mPortalDataItem.columnid;
			if (mFooterView != null) {
				// The footer shows the loading view until mCallback restores the "add more" view.
				mFooterView.findViewById(R.id.loading_layout).setVisibility(
						VISIBLE);
				mFooterView.findViewById(R.id.add_more_layout).setVisibility(
						GONE);
			}
			// Requests the next page for this column, using the same pageSize that mCallback
			// compares against.
			mApi.getMainTopGamesList(getContext(), columnid, currentPage,
					mPortalDataItem.pageSize, mVer);
			break;
		}
	}
}
