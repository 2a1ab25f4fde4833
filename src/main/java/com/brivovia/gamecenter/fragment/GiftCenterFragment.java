/*
 * Shows the full gift list as a paged grid. On creation it registers with the host pager and the
 * app message pump, shows the loading view, and requests page 1 unless the network is unavailable.
 * Scrolling to the last grid position requests the next page. Each success response turns its
 * gifts array into GiftEntity items for the adapter and uses totalcount to decide whether more
 * pages remain. isLoading keeps one request in flight, and netErr records the last failure so
 * onFragmentChange, called by the host when this tab is selected, can pick which of the five
 * exclusive views to show.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.GiftCenterAdapter;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.requests.GiftCenterListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TextStyle;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCenterFragment extends BaseFragment implements
		View.OnClickListener, ResponseCallbackListener<JSONObject>,
		MessageCallback, GiftCenterHostFragment.FragmentChangeListener {
	private GiftCenterAdapter adapter;
	private CustomGridView grid;
	private TextView loginTips;
	/** 正在加载更多数据 */
	private boolean isLoading = false;
	/**
	 * Set once the adapter count equals totalcount; only then does the scroll listener stop
	 * requesting pages and the footer get hidden.
	 */
	private boolean isAllDataFinish = false;
	private View footerView;
	/**
	 * Total number of gifts reported by the last successful response, compared with the adapter
	 * count to detect the end of the list.
	 */
	private int totalCount;
	/**
	 * Page number sent with each request, starting at 1; the scroll listener increments it before
	 * asking for the next page of pagesize items.
	 */
	private int pageindex = 1;
	private int pagesize = 20;
	/**
	 * True after a failed request or when no network was found at load time; cleared at the start
	 * of every sendRequest call.
	 */
	private boolean netErr = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.e("============GiftCenterFragment===========onCreateView");
		mRootView = inflater
				.inflate(R.layout.gift_center_fragment, container, false);

        // Registers under this class name so the host's onPageSelected can notify this instance
        // when its tab becomes current; a later instance under the same name replaces an earlier
        // one.
        GiftCenterHostFragment.bindListener(GiftCenterFragment.class.getName(), this);

		// Registration is paired with unRegistMsg in onDestroyView.
		registMsg();
		initNoNetworkView(mRootView);
		// Loading is shown first; initData may at once replace it with the no-network view.
		selectShowView(R.id.loading_view);
		initView();
		initData();
		return mRootView;
	}

	/**
	 * Makes exactly the one layout whose id is passed visible and hides the other four; an id
	 * matching none of them hides all five.
	 */
	private void selectShowView(int id) {
		mRootView.findViewById(R.id.loading_view).setVisibility(
				id == R.id.loading_view ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.no_network_layout).setVisibility(
				id == R.id.no_network_layout ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.gift_center_login_tips_layout)
				.setVisibility(
						id == R.id.gift_center_login_tips_layout ? View.VISIBLE
								: View.GONE);
		mRootView.findViewById(R.id.gift_center_grid_layout).setVisibility(
				id == R.id.gift_center_grid_layout ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.gift_center_invalid_layout).setVisibility(
				id == R.id.gift_center_invalid_layout ? View.VISIBLE : View.GONE);
	}

	private void initView() {
		loginTips = (TextView) mRootView.findViewById(R.id.gift_login_tips);
		loginTips.setText(getLoginTipsText());
		loginTips.setOnClickListener(this);
		grid = (CustomGridView) mRootView.findViewById(R.id.gift_center_grid);
		// Footer with a loading indicator sits below the grid and is hidden once all data has
		// arrived.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_loading_view_horizontal, null);
		grid.addFooterView(footerView);

		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on any scroll state change (start, fling or stop) while the last grid
				// position is visible.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!isAllDataFinish && !isLoading) {
						footerView.setVisibility(View.VISIBLE);
						// pageindex advances only when no request is in flight, so each step
						// sends one request.
						pageindex++;
						sendRequest();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the clicked game's detail page with its gift tab selected.
				GiftEntity entity = (GiftEntity) adapter.getItem(position);
				openAppDetailWithGiftTab(entity.getGameId());
				
			}
		});
	}
	
	private void openAppDetailWithGiftTab(int gameId)
	{
		// Statistics map tags the detail visit as coming from the gift center; it is passed with
		// the game id and the gift tab id to Util.openAppDetails.
		HashMap<String, String> mStatisticsMap = new HashMap<String, String>();		
    	mStatisticsMap.put("primary", "giftcenter");

		Util.openAppDetails(getActivity(), gameId,
				mStatisticsMap, "", R.id.tabBtnGift);
	}

	/**
	 * Creates a new adapter on every call, so a refresh starts from an empty grid; with no network
	 * it shows the no-network view and sets netErr instead of sending a request.
	 */
	private void initData() {
		adapter = new GiftCenterAdapter(getActivity());
		grid.setAdapter(adapter);
		if (NetworkUtil.getNetworkState(getActivity()) == NetworkState.UNAVAILABLE) {
			selectShowView(R.id.no_network_layout);
			netErr = true;
		} else {
			sendRequest();
		}
	}

	@Override
	public void onResponseSuccess(JSONObject response, Object tag,
			boolean cache) {
		// Each element of gifts is mapped field by field onto a GiftEntity (gameid, giftscount,
		// gamelogourl, gamename); a missing gifts array yields an empty page.
		try {
			LogUtils.e("============GiftCenterFragment===========onResponseSuccess");
			selectShowView(R.id.gift_center_grid_layout);
			totalCount = response.optInt("totalcount");
			JSONArray gifts = response.optJSONArray("gifts");
			ArrayList<GiftEntity> entities = new ArrayList<GiftEntity>();
			if (gifts != null) {
				for (int i = 0; i < gifts.length(); i++) {
					JSONObject object = gifts.optJSONObject(i);
					GiftEntity entity = new GiftEntity();
					entity.setGameId(object.optInt("gameid"));
					entity.setGiftCount(object.optInt("giftscount"));
					entity.setIconUrl(object.optString("gamelogourl"));
					entity.setTitle(object.optString("gamename"));
					entities.add(entity);
				}
			}
			// Items are bound only while the adapter holds fewer than totalcount; once the count
			// equals totalcount the list is marked finished and the footer hidden.
			if (totalCount > adapter.getCount()) {
				adapter.bindData(entities);
				adapter.notifyDataSetChanged();
			}
			if (totalCount == adapter.getCount()) {
				isAllDataFinish = true;
			}
			if (isAllDataFinish) {
				footerView.setVisibility(View.GONE);
			}
			// A total of zero swaps the grid for the invalid layout, which serves as the empty
			// state.
			if (totalCount == 0) {
				selectShowView(R.id.gift_center_invalid_layout);
			}
			// Cleared so the scroll listener's next sendRequest can go through.
			isLoading = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		try {
			LogUtils.e("============GiftCenterFragment===========onResponseFailure");
			// The grid stays visible when earlier pages are already shown; only an empty adapter
			// switches to the no-network layout.
			selectShowView(R.id.gift_center_grid_layout);
			if (adapter != null && adapter.getCount() == 0) {
				selectShowView(R.id.no_network_layout);
			}
			netErr = true;
			if (pageindex > 1) {
				pageindex--;
			}
			isLoading = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one page request from the current pageindex and pagesize with gameid 0; a logged-out
	 * user sends an empty session id and uid 0 instead of account values.
	 */
	private void sendRequest() {
		netErr = false;
		// Guard keeps a single request in flight; either response callback clears isLoading.
		if (!isLoading) {
			LogUtils.e("============GiftCenterFragment===========sendRequest");
			isLoading = true;
			Map<String, Object> reqParams = new HashMap<String, Object>();
			reqParams.put("gameid", 0);
			if (!AccountManager.getInstance().isLogined()) {
				reqParams.put("sessionid", "");
				reqParams.put("uid", 0);
			} else {
				reqParams.put("sessionid", AccountManager.getInstance()
						.getAccount().getSessionId());
				reqParams.put("uid", AccountManager.getInstance().getAccount()
						.getUID());
			}

			reqParams.put("pageindex", pageindex);
			reqParams.put("pagesize", pagesize);
			GiftCenterListRequest request = GiftCenterListRequest
					.createRequest(getActivity(), reqParams, this);
			request.sendRequest();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the login tip is handled; it starts the login flow with "gift" as its source.
		switch (v.getId()) {
		case R.id.gift_login_tips:
			LogUtils.e("============GiftCenterFragment===========shouldStartLogin");
			Util.shouldStartLogin(getActivity(), false, "gift");
			break;
		}
	}

	@Override
	public void refreshData() {

		// Shows the loading view and reruns initData, which replaces the adapter before loading.
		pageindex = 1;
		isAllDataFinish = false;
		selectShowView(R.id.loading_view);
		initData();
	}

	/**
	 * Joins three string resources into one styled text: a larger, bold, underlined, differently
	 * coloured middle part between two light-grey parts, with spaces separating them.
	 */
	private SpannableStringBuilder getLoginTipsText() {
		TextStyle.StyleParams param0 = new TextStyle.StyleParams();
		param0.characterStyles = new CharacterStyle[] {
				TextStyle.getTextColorStyle(getActivity().getResources()
						.getColor(R.color.gift_tips_light_gray)),
				TextStyle.getTextSizeStyle(getResources().getDimensionPixelSize(R.dimen.text_size_large)) };
		param0.text = getResources().getString(R.string.gift_login_tips0) + " ";
		TextStyle.StyleParams param1 = new TextStyle.StyleParams();
		param1.characterStyles = new CharacterStyle[] {
				TextStyle.getTextColorStyle(getActivity().getResources()
						.getColor(R.color.text_color_2)),
				TextStyle.getTextSizeStyle(getResources().getDimensionPixelSize(R.dimen.text_size_larger)), TextStyle.getBoldStyle(), TextStyle.getUnderLineStyle() };
		param1.text = getResources().getString(R.string.gift_login_tips1);
		TextStyle.StyleParams param2 = new TextStyle.StyleParams();
		param2.characterStyles = new CharacterStyle[] {
				TextStyle.getTextColorStyle(getActivity().getResources()
						.getColor(R.color.gift_tips_light_gray)),
				TextStyle.getTextSizeStyle(getResources().getDimensionPixelSize(R.dimen.text_size_large)) };
		param2.text = " "
				+ getResources().getString(R.string.gift_login_tips2);
		return TextStyle.getTextWithStyle(param0, param1, param2);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes both message types registered in onCreateView so the pump stops calling this
		// fragment.
		unRegistMsg();
	}

	@Override
	public void onReceiveMessage(Message message) {
		LogUtils.e("============GiftCenterFragment===========onReceiveMessage");
		// An account change reloads the list from page 1 with the new account's session and
		// uid; the unlogin branch below only logs.
		if (message.type.equals(Message.Type.ACCOUNT_CHANGE)) {
			LogUtils.e("============GiftCenterFragment===========ACCOUNT_CHANGE");
			refreshData();
		}
		
		if (message.type.equals(Message.Type.ACCOUNT_UNLOGIN)) {
			LogUtils.e("============GiftCenterFragment===========ACCOUNT_UNLOGIN");
		}
	}

	private void registMsg() {
		LogUtils.e("============GiftCenterFragment===========registMsg");
		BrivoViaApplication.getInstance().getMessagePump()
				.register(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump()
				.register(Message.Type.ACCOUNT_UNLOGIN, this);
	}
	
	private void unRegistMsg() {
		LogUtils.e("============GiftCenterFragment===========unRegistMsg");
		BrivoViaApplication.getInstance().getMessagePump()
				.unregister(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump()
				.unregister(Message.Type.ACCOUNT_UNLOGIN, this);
	}

	@Override
	public void onFragmentChange(int fragmentId) {
        // Logged out, the current view is kept. Logged in with an empty adapter, the view follows
        // state: loading while a request is in flight, otherwise no-network after a failure,
        // otherwise the invalid layout. Any loaded items show the grid.
        if(AccountManager.getInstance().isLogined()){
            if(adapter.getCount() == 0){
                if (isLoading){
                    selectShowView(R.id.loading_view);
                }
                else if(netErr){
                    selectShowView(R.id.no_network_layout);
                }
                else {
                    selectShowView(R.id.gift_center_invalid_layout);
                }
            }
            else{
                selectShowView(R.id.gift_center_grid_layout);
            }
        }
	}
}
