/*
 * Shows a game's gift packs inside a floating window: a paged list with a trailing "more" row, a
 * detail panel, and loading, coming-soon, empty and no-connection panels, of which selectShowView
 * keeps one visible. onCreateView builds the view once, registers for account and coming-soon
 * messages, reads the game id and sends the first list request. Replies arrive through
 * onResponseSuccess and onResponseFailure: successes are parsed into entities and the adapter is
 * refreshed, while an auth failure either retries the list anonymously or asks the user to log in.
 * Claiming an unclaimed gift may pass through a confirm dialog before a sub-page opens. The
 * gift-state-change listener is registered just before that switch, and the updated entity it
 * receives is swapped back into the list.
 */
package com.brivovia.gamecenter.fragment.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.BaseFragment;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.requests.GiftGetRequest;
import com.brivovia.gamecenter.requests.GiftListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.FloatViewAlertDialog;
import com.brivovia.gamecenter.widget.GiftGetSuccessDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatGiftFragment extends BaseFragment implements View.OnClickListener,ResponseCallbackListener,MessageCallback {

	/**
	 * View type values for the adapter; ListView needs them to lie between 0 and
	 * getViewTypeCount() minus 1, so with two types they must stay 0 and 1.
	 */
	public final static int TYPE_GIFT = 0;
	public final static int TYPE_MORE = 1;
	/**
	 * Reused on every app-detail jump; its "primary" entry is overwritten each time rather than
	 * accumulated.
	 */
	private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
	private ListView giftList;
	/**
	 * One-based page number sent with each list request; it only advances after a response whose
	 * totalcount is non-zero. The retry panel resets it to 1 and pageSize to 3.
	 */
	private int pageIndex = 1;
	private int pageSize = 3;
	/**
	 * Taken from the latest list response; zero switches the page to the empty-data panel.
	 */
	private int totalcount;
	private int gameId;
	private LinearLayout giftFragmentTipsLayout;
	private ImageView giftFragmentCloseTips;
	/**
	 * Holds the request whose last failure was an auth rejection, so the account messages can tell
	 * whether the gift list must be resent.
	 */
	private Object currentRequestTag = null;
	private View noConnecttion;
	/**
	 * Id of the gift whose claim button was last tapped.
	 */
	private long kaid;
	/**
	 * Set to true when a gift-get auth failure starts the login prompt, and cleared on any account
	 * change.
	 */
	private boolean isPageSrartLogin = false;
	private View loading_view;
	private boolean isGettingGift = false;
	private TextView loadingGiftTips, giftInfo, validityTime, instruction,floatViewGiftDetailTitle;
	private String pkgName = "";
	/**
	 * Backing list for the adapter, which always shows one row more than this holds.
	 */
	ArrayList<GiftEntity> entities = new ArrayList<GiftEntity>();
	private GiftTabAdapter adapter;
	private int selectPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflation and setup run only the first time; later calls return the cached root with its
		// existing state.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.float_gift_page, container,false);
			registMsg();
			// The arguments bundle must be present; a missing "gameid" key yields 0, and every
			// path that opens the app detail page requires gameId > 0.
			gameId = getArguments().getInt("gameid");
			initView();
			initData();

		}
		return mRootView;
	}
	private void initView() {
		noConnecttion = mRootView.findViewById(R.id.float_gift_page_no_connection);
		// The retry tap starts paging over from page 1, size 3, and shows the loading panel before
		// re-requesting with the session.
		noConnecttion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex = 1;//Reset parameter
				pageSize = 3;//Reset parameter
				selectShowView(R.id.gift_fragment_loading_view);
				sendGiftListRequest(true);
			}
		});

		giftFragmentCloseTips = (ImageView) mRootView.findViewById(R.id.giftFragmentCloseTips);
		giftFragmentTipsLayout = (LinearLayout) mRootView.findViewById(R.id.giftFragmentTipsLayout);
		giftList = (ListView) mRootView.findViewById(R.id.giftFragmentList);
		giftList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingGiftTips = (TextView) mRootView.findViewById(R.id.loading_gift_list_tips);
		String loadingTipsStr = this.getResources().getString(R.string.gift_fragment_tab_tips0);
		loadingGiftTips.setText(loadingTipsStr);
		loading_view = mRootView.findViewById(R.id.loading_view);
		giftInfo = (TextView) mRootView.findViewById(R.id.tvGiftDetailInfoMsg);
		validityTime = (TextView) mRootView.findViewById(R.id.tvGiftDetailValidTime);
		instruction = (TextView) mRootView.findViewById(R.id.tvGiftInstruction);
		floatViewGiftDetailTitle = (TextView) mRootView.findViewById(R.id.floatViewGiftDetailTitle);
		mRootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectShowView(R.id.listLayout);
			}
		});
		// Stays on the loading panel until a list response or failure chooses another one.
		selectShowView(R.id.gift_fragment_loading_view);
		// The tip bar shows until the user closes it, which stores 1 under this key; the default 0
		// means it was never closed.
		int isShow = Prefs.getSharedPreferences().getInt("floatgiftTips", 0);
		if (isShow == 0) {
			giftFragmentTipsLayout.setVisibility(View.VISIBLE);
		}
		giftFragmentCloseTips.setOnClickListener(this);
		// Created here but attached to the list in initData.
		adapter = new GiftTabAdapter();
	}
	/**
	 * With no gifts the only row is the "more" row, so a tap opens the game's gift tab instead;
	 * otherwise the tapped gift fills the detail panel, which replaces the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (entities.size() == 0) {
				if (gameId > 0) {
					openAppDetailWithGiftTab(gameId);
				}
			} else if (position < entities.size()) {
				setGiftDetail(position);
				selectShowView(R.id.floatViewGiftDetail);
			}
		}
	}; 
	/**
	 * Fills the detail panel from the gift at position. A field whose value is empty is not
	 * written, so it keeps the text from the previously shown gift.
	 */
	private void setGiftDetail(int position){

		floatViewGiftDetailTitle.setText(entities.get(position).getGiftName());
		if(!TextUtils.isEmpty(entities.get(position).getSummary())){
			giftInfo.setText(entities.get(position).getSummary());
		}
		String timeStr = "";
		// Builds "begin - end", each formatted as yyyy-MM-dd HH:mm; if either conversion throws,
		// timeStr stays empty and the validity text is left unchanged.
		try {
			timeStr = Util.timestamp2Date(entities.get(position).getValidTimeBegin(),"yyyy-MM-dd HH:mm") + " - " + Util.timestamp2Date(entities.get(position).getValidTimeEnd(),"yyyy-MM-dd HH:mm");
		} catch (Exception e) {
		}
		if(!TextUtils.isEmpty(timeStr)){
			validityTime.setText(timeStr);
		}
		if(!TextUtils.isEmpty(entities.get(position).getInstruction())){
			instruction.setText(entities.get(position).getInstruction());
		}
	}

	/**
	 * Shows the panel with the given id and hides the other five; an id outside these six hides
	 * all of them.
	 */
	private void selectShowView(int id) {
		mRootView.findViewById(R.id.gift_fragment_loading_view).setVisibility(id == R.id.gift_fragment_loading_view ? View.VISIBLE: View.GONE);
		mRootView.findViewById(R.id.listLayout).setVisibility(id == R.id.listLayout ? View.VISIBLE: View.GONE);
		mRootView.findViewById(R.id.loading_tips_layout).setVisibility(id == R.id.loading_tips_layout ? View.VISIBLE: View.GONE);
		mRootView.findViewById(R.id.floatViewGiftDetail).setVisibility(id == R.id.floatViewGiftDetail ? View.VISIBLE: View.GONE);
		mRootView.findViewById(R.id.float_gift_page_no_connection).setVisibility(id == R.id.float_gift_page_no_connection ? View.VISIBLE: View.GONE);
		mRootView.findViewById(R.id.float_gift_page_empty_data).setVisibility(id == R.id.float_gift_page_empty_data ? View.VISIBLE: View.GONE);
	}

	/**
	 * The adapter and click listener are attached before the first request so that the response's
	 * notifyDataSetChanged reaches the list.
	 */
	private void initData() {
		giftList.setAdapter(adapter);
		giftList.setOnItemClickListener(itemClickListener);
		//Load data
		sendGiftListRequest(true);

	}
	//Refresh data
	@Override
	public void refreshData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.giftFragmentCloseTips://Close tips
			giftFragmentTipsLayout.setVisibility(View.GONE);
			// Persisting 1 keeps the tip hidden on later creations, since initView shows it only
			// for 0.
			Prefs.putObj("floatgiftTips", 1);
			break;
		case R.id.add_more_layout://Have more
			// Requests the current pageIndex, which the last non-empty response already advanced.
			sendGiftListRequest(true);
			break;
		default:
			break;
		}
	}

	/**
	 * When needLogin is false or nobody is logged in, the request goes out anonymously with an
	 * empty session id and uid 0. The reply comes back to this fragment's callbacks, tagged with
	 * the GiftListRequest object.
	 */
	private void sendGiftListRequest(boolean needLogin) {
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("gameid", gameId);
		if (AccountManager.getInstance().isLogined() && needLogin) {
			reqParams.put("sessionid",AccountManager.getInstance().getAccount().getSessionId());
			reqParams.put("uid", AccountManager.getInstance().getAccount().getUID());
		} else {
			reqParams.put("sessionid", "");
			reqParams.put("uid", 0);
		}
		reqParams.put("pageindex", pageIndex);
		reqParams.put("pagesize", pageSize);
		GiftListRequest request = GiftListRequest.createRequest(getActivity(),reqParams, this);
		request.sendRequest();
	}

	//Get gift success pop-up window
	private void showGiftGetSuccessDialog(boolean insideGame,String giftCode) {
		// The dialog's second flag is the inverse of insideGame; its "use" button launches the app
		// named by pkgName.
		DialogUtil.showSuccessDialog(getActivity(),insideGame?false:true,true,giftCode,new GiftGetSuccessDialog.ItemClickListener() {

			@Override
			public void onItemClick(View arg0,int arg1) {
				switch (arg0.getId()) {
				case R.id.gift_success_dialog_use_btn:
					Util.startApp(getActivity(), pkgName);
					break;
				}
			}
		});
	}
	@Override
	public void onResponseSuccess(Object result, Object request, boolean cache) {
		try {
			if (request instanceof GiftListRequest) {//Gift list request
				selectShowView(R.id.listLayout);
				JSONObject response = (JSONObject) result;
				formData(response);
				adapter.notifyDataSetChanged();
				loading_view.setVisibility(View.GONE);
				if (totalcount == 0) {//No gift data response
					selectShowView(R.id.float_gift_page_empty_data);
				} else {
					// For example, after the first non-empty page pageIndex goes from 1 to 2, so
					// the next request fetches page 2.
					pageIndex++;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponseFailure(VolleyError error, Object request) {
		try {
			// An INVALID_AUTHFAIL message means the session was rejected. A gift claim then
			// prompts for login, while any other request retries the list without a session. A
			// failure with any other message shows the no-connection panel only for list requests.
			if (error != null && error.getMessage() != null&& error.getMessage().equalsIgnoreCase("INVALID_AUTHFAIL")) {
				// Remembered so that a later ACCOUNT_CHANGE or ACCOUNT_UNLOGIN message can resend
				// the gift list.
				currentRequestTag = request;
				if (request instanceof GiftGetRequest) {
					isPageSrartLogin = true;
					Util.shouldStartLogin(getActivity(), true, "gift",getResources().getString(R.string.gift_login_dialog_tips));
				} else {
					isPageSrartLogin = false;
					sendGiftListRequest(false);
				}
			} else if(request instanceof GiftListRequest){
				selectShowView(R.id.float_gift_page_no_connection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the response's gifts to entities without clearing, so successive pages accumulate.
	 * Absent fields become 0 or "" through the opt getters.
	 */
	private void formData(JSONObject datas) {
		if (entities == null) {
			entities = new ArrayList<GiftEntity>();
		}
		// optInt returns 0 when "totalcount" is absent, which the caller treats as no data.
		totalcount = datas.optInt("totalcount");
		JSONArray gifts = datas.optJSONArray("gifts");
		if (gifts != null) {
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject object = gifts.optJSONObject(i);
				GiftEntity entity = new GiftEntity();
				// The server's "kaid" becomes the entity id that GIFT_STATE_CHANGE later matches
				// on, and "state" becomes the pickup type that drives the button.
				entity.setId(object.optLong("kaid"));
				entity.setValidTimeBegin(object.optLong("exchangeStarttime"));
				entity.setValidTimeEnd(object.optLong("exchangeEndtime"));
				entity.setTitle(object.optString("gamename"));
				entity.setPickupType(object.optInt("state"));
				entity.setSummary(object.optString("content"));
				entity.setGiftName(object.optString("name"));
				entity.setInstruction(object.optString("instruction"));
				entity.setGiftCode(object.optString("instancecode"));
				entity.setGameId(object.optInt("gameid"));
				entity.setIconUrl(object.optString("gamelogourl"));
				entities.add(entity);
			}
		}
	}

	/**
	 * Binds the trailing "more" row. The click listener is re-set on every bind, and it does
	 * nothing unless gameId > 0.
	 */
	private View getGiftMoreView(final int position, View convertView,ViewGroup parent) {
		MoreHolder holder = null;
		if (convertView == null) {
			holder = new MoreHolder();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.float_view_item_more, null);
			holder.more = (TextView) convertView.findViewById(R.id.item_more_btn);
			convertView.setTag(holder);
		} else {
			holder = (MoreHolder) convertView.getTag();
		}
		holder.more.setText(R.string.gift_more_title);
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gameId > 0) {
					giftMoreOperator();
				}
			}
		});
		return convertView;
	}
	class MoreHolder {
		TextView more;
	}

	class ViewHolder {
		TextView giftName;
		TextView giftContent;
		Button getBtn;
	}

	class GiftTabAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra row is the "more" entry, so an empty gift list still shows one row.
			return entities.size() + 1; // plus a  "more data"  item
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the last position, equal to entities.size(), is the "more" row; for example,
			// with 3 gifts, position 3 is TYPE_MORE.
			return entities.size() == position ? TYPE_MORE: TYPE_GIFT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View tempView = null;
			switch (type) {
			case TYPE_GIFT:
				tempView = getGiftItemView(position, convertView, parent);
				break;
			case TYPE_MORE:
				tempView = getGiftMoreView(position, convertView, parent);
				break;
			default:
				tempView = getGiftMoreView(position, convertView, parent);
				break;
			}
			return tempView;
		}

	}

	/**
	 * Opens the game's detail page on its gift tab, tagged with source "FloatViewDialog", then
	 * finishes the hosting activity.
	 */
	private void openAppDetailWithGiftTab(int gameId) {
		mStatisticsMap.put("primary", "FloatViewDialog");
		Util.openAppDetails(getActivity(), gameId, mStatisticsMap, "",R.id.tabBtnGift);
		getActivity().finish();
	}
	/**
	 * Binds a gift row through a recycled ViewHolder; the button's label and background follow the
	 * pickup-state codes described below.
	 */
	private View getGiftItemView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.float_view_gift_tab_item, null);
			holder = new ViewHolder();
			holder.giftName = (TextView) convertView.findViewById(R.id.giftName);
			holder.giftContent = (TextView) convertView.findViewById(R.id.giftContent);
			holder.getBtn = (Button) convertView.findViewById(R.id.giftFragmentTabGetBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 Gift receiving status
		0: not claimed
		1: Claimed
		3: Expired
		4: Empty (all used)
		 */
		if (entities.get(position).getPickupType() == 1) {
			holder.getBtn.setText(R.string.gift_btn_status_received);
			holder.getBtn.setBackgroundResource(R.drawable.float_view_btn_gray);
		} else if (entities.get(position).getPickupType() == 3) {//Expired
			holder.getBtn.setText(R.string.gift_btn_status_expired);
			holder.getBtn.setBackgroundResource(R.drawable.float_view_btn_gray);
		} else if (entities.get(position).getPickupType() == 4) {//Gift card empty
			holder.getBtn.setText(R.string.gift_btn_status_runout);
			holder.getBtn.setBackgroundResource(R.drawable.float_view_btn_gray);
		} else {
			holder.getBtn.setText(R.string.gift_btn_status_get);
			holder.getBtn.setBackgroundResource(R.drawable.float_view_btn);
		}
		holder.getBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only state 0 (not claimed) starts a claim; taps on claimed, expired or empty
				// gifts do nothing. The gift id and row are recorded and a statistic is logged
				// first.
				if (entities.get(position).getPickupType() == 0) {
					kaid = entities.get(position).getId();
					selectPosition = position;
					BrivoViaApplication.getInstance().addStat("btn_gift_get","gamedetail","" + gameId,""+kaid); // statistics
					giftGetOperator(position);
				}
			}
		});
		holder.giftName.setText(entities.get(position).getGiftName());
		holder.giftContent.setText(entities.get(position).getSummary());
		return convertView;
	}

	@Override
	public void onReceiveMessage(Message msg) {
		// The message data is parsed from its string form; a value of 1 switches to the
		// coming-soon tips panel, and non-numeric data is ignored.
		if (msg.type.equals(Message.Type.FRAGMENT_GIFT_COMMING_SOON)) {
			try {
				if (Integer.valueOf("" + msg.data).intValue() == 1) {
					selectShowView(R.id.loading_tips_layout);
				}
			} catch (Exception e) {
			}
		}
		// After a login, the list is resent with the session only if the last auth-rejected
		// request was a list request.
		if (msg.type.equals(Message.Type.ACCOUNT_CHANGE)) {
			if (currentRequestTag instanceof GiftListRequest) {
				currentRequestTag = null;
				pageIndex = 1;
				entities.clear();
				adapter.notifyDataSetChanged();
				sendGiftListRequest(true);
			}
			isPageSrartLogin = false;// login success.
		}
		if (msg.type.equals(Message.Type.ACCOUNT_UNLOGIN)) {
			try {
				if (currentRequestTag instanceof GiftListRequest) {// Not logged in yet, check gift list
					sendGiftListRequest(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Replaces the entity with the same id at its existing index, so row order is kept, then
		// unregisters because openGiftDetail registers again for each sub-page visit.
		if(msg.type.equals(Message.Type.GIFT_STATE_CHANGE)){
			Bundle bundle = (Bundle) msg.data;
			if(bundle != null && bundle.containsKey("giftItem")){
				GiftEntity entity = (GiftEntity) bundle.getSerializable("giftItem");
				if(entity != null){
					for (int i = 0; i < entities.size(); i++) {
						if(entity.getId() == entities.get(i).getId()){
							entities.remove(i);
							entities.add(i, entity);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}

			}
			unRegistGiftStatChangeMsg();
		}
	}

	private void registGiftStatChangeMsg() {
		// Registered only from openGiftDetail and removed after the first state-change message
		// arrives.
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.GIFT_STATE_CHANGE,this);
	}

	private void unRegistGiftStatChangeMsg() {
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.GIFT_STATE_CHANGE, this);
	}

	private void registMsg() {
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_UNLOGIN, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.FRAGMENT_GIFT_COMMING_SOON, this);

	}

	private void unRegistMsg() {
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_UNLOGIN, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.FRAGMENT_GIFT_COMMING_SOON, this);

	}
	@Override
	public void onDestroyView() {
		// Removes the three listeners added in registMsg, and the gift-state listener if it is
		// still registered.
		super.onDestroyView();
		unRegistMsg();
		unRegistGiftStatChangeMsg();
	}

	/**
	 * Creates the fragment without arguments; a bundle with "gameid" must be set before
	 * onCreateView reads it.
	 */
	public static Fragment newInstance() {
		return new FloatGiftFragment();
	}
	/**
	 * Preference keys; once either holds true, its confirm dialog is skipped for good.
	 */
	private String GIFT_GET_REMIND_PREF = "gift_get_dontremind_pref";
	private String GIFT_MORE_PREF = "gift_more_dontremind_pref";

	/**
	 * Goes straight to the gift sub-page if the user opted out of the reminder; otherwise shows
	 * the confirm dialog. A ticked "don't remind" is stored even if the user declines, and only
	 * the OPEN button proceeds.
	 */
	private void giftGetOperator(final int position) {
		if (Prefs.getSharedPreferences().getBoolean(GIFT_GET_REMIND_PREF, false)) {
			openGiftDetail(position);
			return;
		} else {
			DialogUtil.showFloatDialog(getActivity(),new FloatViewAlertDialog.ItemClickListener() {

				@Override
				public void onItemClick(View itemId, boolean dontRemind) {
					if (dontRemind) {
						Prefs.putObj(GIFT_GET_REMIND_PREF, dontRemind);
					}
					if (itemId.getId() == FloatViewAlertDialog.OPEN) {
						openGiftDetail(position);
					}
				}
			},getResources().getString(R.string.float_dialog_gift_alert_tips));
		}

	}
	/**
	 * Same confirm-or-skip flow as giftGetOperator, but it leads to the app detail gift tab.
	 */
	private void giftMoreOperator() {
		if (Prefs.getSharedPreferences().getBoolean(GIFT_MORE_PREF, false)) {
			openAppDetailWithGiftTab(gameId);
		} else {
			DialogUtil.showFloatDialog(getActivity(),new FloatViewAlertDialog.ItemClickListener() {

				@Override
				public void onItemClick(View itemId, boolean dontRemind) {
					if (dontRemind) {
						Prefs.putObj(GIFT_MORE_PREF, dontRemind);
					}
					if (itemId.getId() == FloatViewAlertDialog.OPEN) {
						openAppDetailWithGiftTab(gameId);
					}
				}
			},getResources().getString(R.string.float_dialog_gift_alert_more_tips));
		}

	}
	/**
	 * Passes the chosen gift, a copy of all the others, and the source "client" to the sub-page.
	 * The state-change listener is registered before switching so that an update made there is
	 * received.
	 */
	private void openGiftDetail(int position){

		Bundle bundle = new Bundle();
		bundle.putSerializable("giftItem", entities.get(position));
		ArrayList<GiftEntity> others = new ArrayList<GiftEntity>();
		others.addAll(entities);
		// position is an int, so this calls remove by index, dropping the chosen gift from the
		// copy without touching entities.
		others.remove(position);
		bundle.putSerializable("otherItems", others);
		bundle.putString("from", "client");
		registGiftStatChangeMsg();
		PageSwitcher.switchToSubPage(getActivity(),FragmentFactory.FRAGMENT_TYPE_GIFT_DETAIL, false, bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
