/*
 * Shows a game's gift packs in a paged list, lets the signed-in user claim one, and reacts to
 * login changes. onCreateView inflates once, registers for message-pump events and reads the game
 * id; initView then shows either a coming-soon panel or calls initData, which wires the list and
 * sends the first GiftListRequest. Both request types answer through onResponseSuccess and
 * onResponseFailure, told apart by the tag's class: list replies append entries through formData
 * and advance pageIndex, while claim replies update the entry at selectPosition. An auth failure
 * stores the request in currentRequestTag so a later ACCOUNT_CHANGE or ACCOUNT_UNLOGIN message can
 * replay it or fall back to an anonymous request.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.requests.GiftGetRequest;
import com.brivovia.gamecenter.requests.GiftListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.GiftExpiredDialog;
import com.brivovia.gamecenter.widget.GiftGetFailDialog;
import com.brivovia.gamecenter.widget.GiftGetSuccessDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包Tab
 * 
 */
public class GiftFragment extends BaseFragment implements View.OnClickListener,
		ResponseCallbackListener, MessageCallback {

	private GiftTabAdapter adapter;
	private ListView giftList;
	private TextView loadingGiftTips;
	private ImageView giftFragmentCloseTips;
	private LinearLayout giftFragmentTipsLayout;
	/**
	 * Read once from the fragment arguments and sent with every list request and statistics call.
	 */
	private int gameId;
	/**
	 * Id of the gift being claimed, set when a row's claim button is pressed and reused by retries
	 * and by the replay after a login change.
	 */
	private long kaid;
	/** 加载更多的footerview */
	private View mFooterView;
	/** 总的礼包条数 */
	private int totalcount;
	/** 礼包列表页码 */
	private int pageIndex = 1;
	/** 礼包列表每页大小 */
	private int pageSize = 10;

	/**
	 * Overlay shown while a claim or a further page is loading, and hidden again by both response
	 * handlers.
	 */
	private View loading_view;
	/**
	 * Taken from the tag of the activity's tvAppName view; it stays null when that view or tag is
	 * absent.
	 */
	private AppDetailsBaseInfo info = null;
	/** request请求的tag值 */
	private Object currentRequestTag = null;
	/** 是否显示敬请期待 */
	private boolean commingSoonTips = false;
	/** 是否是由本页面引导登录 */
	private boolean isPageSrartLogin = false;
	/** 是否已经调用了领取礼包接口 */
	private boolean isGettingGift = false;
	/** 当前选中position */
	private int selectPosition ;

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates, registers for messages and reads the arguments; later
		// calls return the cached root view unchanged.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.app_gift_fragment, container, false);
			registMsg();

			// Bundle.getInt returns 0 when the "gameid" key is absent.
			this.gameId = getArguments().getInt("gameid");
			initView();
		}
		return mRootView;
	};

	private void initView() {

		giftFragmentCloseTips = (ImageView) mRootView
				.findViewById(R.id.giftFragmentCloseTips);
		giftFragmentTipsLayout = (LinearLayout) mRootView
				.findViewById(R.id.giftFragmentTipsLayout);
		giftList = (ListView) mRootView.findViewById(R.id.giftFragmentList);
		loadingGiftTips = (TextView) mRootView
				.findViewById(R.id.loading_gift_list_tips);
		adapter = new GiftTabAdapter();

		String loadingTipsStr = getResources().getString(
				R.string.gift_fragment_tab_tips0);
		loadingGiftTips.setText(loadingTipsStr);

		loading_view = mRootView.findViewById(R.id.loading_view);
		// 先显示加载中的view
		selectShowView(R.id.gift_fragment_loading_view);

		// 如果tips没消失
		int isShow = Prefs.getSharedPreferences().getInt("giftTips", 0);
		// The "giftTips" preference stays 0 until the close button writes 1 in onClick, so the
		// tips banner keeps appearing until it is dismissed once.
		if (isShow == 0) {
			giftFragmentTipsLayout.setVisibility(View.VISIBLE);
		}

		giftFragmentCloseTips.setOnClickListener(this);
		// Passing true means the first page is requested whenever the app is not flagged as coming
		// soon.
		showCommingSoon(true);
	};

	/**
	 * Decides between three panels: coming-soon tips when the app info flags it, otherwise a fresh
	 * data load when needRequestData is true, otherwise the empty-data panel. Any failure reading
	 * the app info leaves the flag false.
	 */
	public void showCommingSoon(boolean needRequestData) {
		commingSoonTips = false;
		try {
			info = (AppDetailsBaseInfo) getActivity().findViewById(
					R.id.tvAppName).getTag();
			if (info != null) {
				commingSoonTips = info.getHasGiftComingSoon() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (commingSoonTips) {
			// 敬请期待的tips
			String loadingTipsStr = getResources().getString(
					R.string.gift_fragment_tab_tips0);
			loadingGiftTips.setText(loadingTipsStr);
			selectShowView(R.id.loading_tips_layout);
		} else if (needRequestData) {
			initData();
		}else{
			selectShowView(R.id.float_gift_page_empty_data);
		}
	}

	/**
	 * 控制只显示一个view
	 * 
	 * @param id
	 */
	private void selectShowView(int id) {
		// Exactly the panel whose id matches becomes visible and the other three are hidden; an id
		// outside these four hides all of them.
		mRootView.findViewById(R.id.gift_fragment_loading_view).setVisibility(
				id == R.id.gift_fragment_loading_view ? View.VISIBLE
						: View.GONE);
		mRootView.findViewById(R.id.listLayout).setVisibility(
				id == R.id.listLayout ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.loading_tips_layout).setVisibility(
				id == R.id.loading_tips_layout ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.float_gift_page_empty_data).setVisibility(
				id == R.id.float_gift_page_empty_data ? View.VISIBLE : View.GONE);
	}

	private void initData() {
		giftList.setAdapter(adapter);

		// 加载数据时给List底部加载一个View
		initFooter();

		giftList.setOnItemClickListener(itemClickListener);

		// 根据子项重新计算列表高度
		Util.setListViewHeightBasedOnChildren(giftList);

		// Passing true attaches the session and uid when the account is logged in.
		sendGiftListRequest(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.giftFragmentCloseTips:
			giftFragmentTipsLayout.setVisibility(View.GONE);
			// 记录tips已关闭
			Prefs.putObj("giftTips", 1);
			break;
		case R.id.add_more_layout:
			sendGiftListRequest(true);
			break;
		}

	}

	@Override
	public void refreshData() {
		
	}

	/**
	 * 未登录时引导登录，已登录时发送领取请求
	 */
	private void getGift() {

		AccountManager manager = AccountManager.getInstance();
		// When logged out no request is sent; isPageSrartLogin lets a later ACCOUNT_UNLOGIN
		// message show the failure dialog.
		if (!manager.isLogined()) {
			isPageSrartLogin = true;
			Util.shouldStartLogin(getActivity(), false, "gift", getResources()
					.getString(R.string.gift_login_dialog_tips));
		} else {
			loading_view.setVisibility(View.VISIBLE);
			sendGetGiftRequest(kaid);
		}
	}

	/**
	 * 发送Gift领取请求
	 * 
	 * @param kaid
	 */
	private void sendGetGiftRequest(long kaid) {
		// Set before sending so an ACCOUNT_CHANGE message that arrives before the response replays
		// the claim with the same kaid.
		isGettingGift = true;
		GiftGetRequest request = GiftGetRequest.createRequest(getActivity(),
				kaid, this);
		request.sendRequest();
	}

	/**
	 * 发送请求获取礼包列表
	 */
	private void sendGiftListRequest(boolean needLogin) {
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("gameid", gameId);
		// With needLogin false, or when logged out, the list is requested anonymously with an
		// empty session id and uid 0; this path is used after an auth failure.
		if (AccountManager.getInstance().isLogined() && needLogin) {
			reqParams.put("sessionid", AccountManager.getInstance()
					.getAccount().getSessionId());
			reqParams.put("uid", AccountManager.getInstance().getAccount()
					.getUID());
		} else {
			reqParams.put("sessionid", "");
			reqParams.put("uid", 0);
		}
		// pageIndex starts at 1 and grows by one per successful list reply. With totalcount 25 and
		// pageSize 10, pages 1, 2 and 3 load 10, 20 and 25 entries, and the footer hides after the
		// third.
		reqParams.put("pageindex", pageIndex);
		reqParams.put("pagesize", pageSize);
		GiftListRequest request = GiftListRequest.createRequest(getActivity(),
				reqParams, this);
		request.sendRequest();
	}

	private boolean isAppInstall(String packageName) {
		// Returns false while the fragment has no activity.
		return getActivity() != null
				&& Util.isAppInstalled(getActivity(), packageName);
	}

	/**
	 * 礼包领取成功后显示dialog
	 * 
	 * @param giftCode
	 */
	private void showGiftGetSuccessDialog(boolean insideGame, String giftCode) {
		// If the lookup fails or the tag is null, isDownloaded keeps its previous value, which
		// starts as true.
		try {
			info = (AppDetailsBaseInfo) getActivity().findViewById(
					R.id.tvAppName).getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info != null) {
			isDownloaded = isAppInstall(info.getAppId());
		}
		// The flag is negated here, so a distribute type of 1 passes false to the dialog.
		DialogUtil.showSuccessDialog(getActivity(), !insideGame, isDownloaded,
				giftCode, itemClick);
	}

	@Override
	public void onResponseSuccess(Object response, Object tag, boolean cache) {
		try {
			if (tag instanceof GiftGetRequest) {
				isGettingGift = false;
				// Only a pending claim tag is cleared; a pending list tag is left for the
				// account-change handler.
				if (currentRequestTag instanceof GiftGetRequest) {
					currentRequestTag = null;
				}
				loading_view.setVisibility(View.GONE);
				// 领取成功
				GiftEntity entity = (GiftEntity) response;
				// selectPosition is the row whose button started this claim; copying code, pickup
				// type and distribute type lets the row redraw with its new status after the
				// notify below.
				entities.get(selectPosition).setGiftCode(
						entity.getGiftCode());
				entities.get(selectPosition).setPickupType(
						entity.getPickupType());
				entities.get(selectPosition).setDistributeType(
						entity.getDistributeType());
				adapter.notifyDataSetChanged();
				
				BrivoViaApplication.getInstance().addStat("btn_gift_success","gamedetail",gameId+"",kaid+"");
				
				showGiftGetSuccessDialog(entity.getDistributeType() == 1,
						entity.getGiftCode());
				// Static flag that tells the received-gifts page to reload its data.
				GiftReceivedFragment.needRefreshPage = true;
			}
			if (tag instanceof GiftListRequest) {
				// Advanced before the entries are appended so the next footer click asks for the
				// following page.
				pageIndex++;
				selectShowView(R.id.listLayout);
				formData((JSONObject) response);
				adapter.notifyDataSetChanged();
				// With no entries even after appending, showCommingSoon(false) replaces the list
				// panel just selected with the coming-soon or empty-data panel.
				if (adapter.getCount() == 0) {
					// 没有礼包时
					showCommingSoon(false);
				}
				// 根据子项重新计算列表高度
				Util.setListViewHeightBasedOnChildren(giftList);

				// 如果已加载条数不足总条数，显示加载更多
				if (totalcount > adapter.getCount()) {
					// Compares the server's total from the latest reply with the number of entries
					// loaded so far.
					mFooterView.setVisibility(View.VISIBLE);
				} else {
					mFooterView.setVisibility(View.GONE);
				}
				loading_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载更多时添加一个footerview
	 */
	private void initFooter() {
		// The footer starts hidden and is shown only after a list reply reports more entries than
		// are loaded.
		mFooterView = mRootView.findViewById(R.id.inGiftFragmentFooterView);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loading_view.setVisibility(View.VISIBLE);
				sendGiftListRequest(true);
			}
		});
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		try {
			//非登陆态处理的登陆时先显示的界面，当点击领取时，要求登录
			if (error != null && error.getMessage()!=null && error.getMessage().equalsIgnoreCase("INVALID_AUTHFAIL")) {
				currentRequestTag = tag;
				if (tag instanceof GiftGetRequest) {
					isPageSrartLogin = true;
					Util.shouldStartLogin(getActivity(), true, "gift",
							getResources().getString(
									R.string.gift_login_dialog_tips));
				} else {
					isPageSrartLogin = false;
					// 鉴权失败时按非登录态重新请求礼包列表
					sendGiftListRequest(false);
				}
			} else {
				if (tag instanceof GiftGetRequest) {
					isGettingGift = false;
					if (currentRequestTag instanceof GiftGetRequest) {
						currentRequestTag = null;
					}
					BrivoViaApplication.getInstance().addStat(
							"btn_gift_fail",
							"gamedetail", gameId + "",
							kaid + "");
					loading_view.setVisibility(View.GONE);
					// The KASCENE_STOCKLACK message leads to the run-out dialog, whose button
					// retries the claim.
					if (error != null && error.getMessage() != null
							&& error.getMessage().equalsIgnoreCase("KASCENE_STOCKLACK")) {
						// 已领完
						showGiftGetExpiredDialg();
					} else {
						String failMsg = "";
						try {
							String msgCode = "";
							if (error != null && error.getMessage() != null) {
								msgCode = error.getMessage();
							}
							// The error message is used as a string resource name. getIdentifier
							// returns 0 when no such resource exists, getString(0) then throws,
							// the catch swallows it, and the dialog receives an empty message.
							if (!TextUtils.isEmpty(msgCode)) {
								failMsg = getResources()
										.getString(
												getResources()
														.getIdentifier(
																msgCode,
																"string",
																getActivity()
																		.getPackageName()));
							}
						} catch (Exception e) {
						}
						showGiftGetFailDialg(failMsg);
					}
				}
				if (tag instanceof GiftListRequest) {
					// If a later page fails, the pages already loaded stay visible; the empty
					// panel appears only when nothing has loaded.
					if(adapter.getCount()>0){
						selectShowView(R.id.listLayout);
						adapter.notifyDataSetChanged();
						// 根据子项重新计算列表高度
						Util.setListViewHeightBasedOnChildren(giftList);
					}else{
						selectShowView(R.id.float_gift_page_empty_data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the success dialog's use button. If the app is installed it is launched by its app
	 * id, which also serves as the package name in isAppInstall. Otherwise message 0 goes to the
	 * Handler stored as the tag of the activity's download button. A null info shows a short toast
	 * instead.
	 */
	GiftGetSuccessDialog.ItemClickListener itemClick = new GiftGetSuccessDialog.ItemClickListener() {
		@Override
		public void onItemClick(View v, int index) {
			switch (v.getId()) {
			case R.id.gift_success_dialog_use_btn:
				if(isDownloaded){
					if(info==null){
						// The literal 0 is Toast.LENGTH_SHORT.
						Toast.makeText(
								GiftFragment.this.getActivity(),
								R.string.gift_app_no_install, 0).show();
					}else{
						Util.startApp(getActivity(), info.getAppId());
					}
				} else {
					View viewObj = getActivity().findViewById(
							R.id.app_download_btn);
					if (viewObj != null && viewObj.getTag() != null) {
						try {
							((Handler) viewObj.getTag())
									.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 显示已经领完的dialog
	 */
	private void showGiftGetExpiredDialg() {
		// Nothing is shown while the fragment has no activity; the retry button logs a statistic
		// and calls getGift again with the current kaid.
		if (getActivity() != null) {
			DialogUtil.showExpiredDialog(getActivity(),
					new GiftExpiredDialog.ItemClickListener() {
						@Override
						public void onItemClick(View v, int resId) {
							switch (v.getId()) {
							case R.id.gift_expired_dialog_try_btn:
								BrivoViaApplication.getInstance().addStat(
										"btn_gift_get",
										"gamedetailretry", gameId + "",
										"" + kaid);
								getGift();
								break;
							}
						}
					});
		}
	}

	/**
	 * 显示领取失败的dialog
	 * 
	 * @param failMsg
	 */
	private void showGiftGetFailDialg(String... failMsg) {
		// Called with no arguments from the ACCOUNT_UNLOGIN handler, which passes an empty array
		// to the dialog.
		if (getActivity() != null) {
			DialogUtil.showFailDialog(getActivity(), new GiftGetFailDialog.ItemClickListener() {
				@Override
				public void onItemClick(View v, int resId) {
					switch (v.getId()) {
					case R.id.gift_fail_dialog_try_btn:
						BrivoViaApplication.getInstance().addStat(
								"btn_gift_get",
								"gamedetailretry",
								gameId + "", "" + kaid);
						getGift();
						break;
					}
				}
			}, failMsg);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Opens the detail page with the tapped gift and a copy of every other entry. Because
			// position is an int, remove drops by index, not by object.
			Bundle bundle = new Bundle();
			bundle.putSerializable("giftItem", entities.get(position));
			ArrayList<GiftEntity> others = new ArrayList<GiftEntity>();
			others.addAll(entities);
			others.remove(position);
			bundle.putSerializable("otherItems", others);
			bundle.putString("from", "client");
			
			try {
				info = (AppDetailsBaseInfo) getActivity().findViewById(R.id.tvAppName).getTag();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bundle.putParcelable("appBaseInfo", info);
			// Registered just before switching pages so that the detail page's GIFT_STATE_CHANGE
			// message reaches onReceiveMessage, which unregisters after one message.
			registGiftStatChangeMsg();
			PageSwitcher.switchToSubPage(getActivity(),
					FragmentFactory.FRAGMENT_TYPE_GIFT_DETAIL, false, bundle,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			//统计礼包点击
			BrivoViaApplication.getInstance().addStat("btn_gift","gamedetail",
					gameId+"",entities.get(position).getId()+"");
		}
	};
	
	/**
	 * Appends one entity per element of "gifts" and never clears the list, so pages accumulate.
	 * totalcount is replaced on every reply, and fields missing from the JSON become 0 or an empty
	 * string through the opt getters.
	 */
	private void formData(JSONObject datas) {		
		if (entities==null) {
			entities = new ArrayList<GiftEntity>();
		} 
		totalcount = datas.optInt("totalcount");
		JSONArray gifts = datas.optJSONArray("gifts");
		if (gifts != null) {
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject object = gifts.optJSONObject(i);
				GiftEntity entity = new GiftEntity();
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
	 * Shared by the adapter, the click handlers and the message handler; it is cleared only when a
	 * list request is replayed after an account change.
	 */
	ArrayList<GiftEntity> entities = new ArrayList<GiftEntity>();

	class GiftTabAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			// Inflates the row and caches its three views in a ViewHolder on the first bind;
			// recycled rows reuse the cached holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.gift_fragment_tab_item, null);
				holder = new ViewHolder();
				holder.giftName = (TextView) convertView
						.findViewById(R.id.giftName);
				holder.giftContent = (TextView) convertView
						.findViewById(R.id.giftContent);
				holder.getBtn = (Button) convertView
						.findViewById(R.id.giftFragmentTabGetBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Pickup types 1, 3 and 4 get their own label and a grey background; any other value
			// shows the claim label.
			if (entities.get(position).getPickupType() == 1) {
				holder.getBtn.setText(R.string.gift_btn_status_received);
				holder.getBtn
						.setBackgroundResource(R.drawable.darker_gray_round_conner_bg);
			} else if (entities.get(position).getPickupType() == 3) {
				holder.getBtn.setText(R.string.gift_btn_status_expired);
				holder.getBtn
						.setBackgroundResource(R.drawable.darker_gray_round_conner_bg);
			} else if (entities.get(position).getPickupType() == 4) {
				holder.getBtn.setText(R.string.gift_btn_status_runout);
				holder.getBtn
						.setBackgroundResource(R.drawable.darker_gray_round_conner_bg);
			} else {
				holder.getBtn.setText(R.string.gift_btn_status_get);
			}

			// A new listener is set on each bind so that it captures this row's final position.
			holder.getBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only pickup type 0 starts a claim; taps on rows of any other type do
					// nothing.
					if (entities.get(position).getPickupType() == 0) {						
						// These fields are shared, so the most recently pressed button decides
						// which row the claim reply updates.
						kaid = entities.get(position).getId();
						selectPosition = position ;
						BrivoViaApplication.getInstance().addStat("btn_gift_get","gamedetail",gameId+"",kaid+"");
						getGift();						
					}
				}
			});
			holder.giftName.setText(entities.get(position).getGiftName());
			holder.giftContent.setText(entities.get(position).getSummary());
			return convertView;
		}
	}

	class ViewHolder {
		/** 礼包的标题 */
		TextView giftName;
		/** 礼包的说明 */
		TextView giftContent;
		/** 领取按钮 */
		Button getBtn;
	}

	/** 是否下载安装 */
	private boolean isDownloaded = true;

	@Override
	public void onReceiveMessage(Message msg) {
		if (msg.type.equals(Message.Type.FRAGMENT_GIFT_COMMING_SOON)) {
			try {
				// The payload is converted through its string form, and a value that is not an
				// integer is ignored by the empty catch.
				int comingSoon = Integer.valueOf(""+msg.data);
				if (comingSoon == 1) {
					selectShowView(R.id.loading_tips_layout);
				}
			} catch (Exception e) {
			}
		}
		if (msg.type.equals(Message.Type.ACCOUNT_CHANGE)) {//登录态变化，
			// A claim that is pending, or still in flight, is sent again with the stored kaid
			// under the new account. The list check below is a separate if, so both replays can
			// run on one message.
			if(currentRequestTag instanceof GiftGetRequest || isGettingGift){
				try {
					sendGetGiftRequest(kaid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isGettingGift = false;
			} if (currentRequestTag instanceof GiftListRequest) {
				// The list restarts at page 1 with an empty entry list so that every page is
				// fetched again with the new session.
				currentRequestTag = null;
				pageIndex = 1;
				entities.clear();
				adapter.notifyDataSetChanged();
				sendGiftListRequest(true);
			} 
			isPageSrartLogin = false ;
		}
		
		if (msg.type.equals(Message.Type.ACCOUNT_UNLOGIN)) {
			try {
				// Shows the failure dialog only when this page itself started the login that was
				// abandoned.
				if(currentRequestTag instanceof GiftGetRequest){
					// 由本页面引导登录但未登录时，提示领取失败
					if(isPageSrartLogin){
						showGiftGetFailDialg();
						loading_view.setVisibility(View.GONE);
					}
					isPageSrartLogin = false;
				} 
				// A list request that needed a session falls back to the anonymous version.
				if (currentRequestTag instanceof GiftListRequest) {
					// 登录态下处理gift List接口，如果请求失败去掉登录态，按非登录态处理
					sendGiftListRequest(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Replaces the entry with the same id in place, keeping list order, then unregisters so
		// each detail visit delivers at most one update.
		if(msg.type.equals(Message.Type.GIFT_STATE_CHANGE)){
			Bundle bundle = (Bundle) msg.data;
			if (bundle != null && bundle.containsKey("giftItem")) {
				GiftEntity entity = (GiftEntity) bundle
						.getSerializable("giftItem");
				if (entity != null) {
					for (int i = 0; i < entities.size(); i++) {
						if(entity.getId() == entities.get(i).getId()){
							entities.remove(i);
							entities.add(i, entity) ;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
			unRegistGiftStatChangeMsg();
		}
	}
	
	private void registGiftStatChangeMsg(){
		BrivoViaApplication.getInstance().getMessagePump()
		.register(Message.Type.GIFT_STATE_CHANGE, this);
	}
	
	private void unRegistGiftStatChangeMsg(){
		BrivoViaApplication.getInstance().getMessagePump()
		.unregister(Message.Type.GIFT_STATE_CHANGE, this);
	}

	/**
	 * These three types stay registered from the first view creation until onDestroyView.
	 */
	private void registMsg() {
		BrivoViaApplication.getInstance().getMessagePump()
				.register(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump()
				.register(Message.Type.ACCOUNT_UNLOGIN, this);
		BrivoViaApplication.getInstance().getMessagePump()
				.register(Message.Type.FRAGMENT_GIFT_COMMING_SOON, this);
	}

	private void unRegistMsg() {
		BrivoViaApplication.getInstance().getMessagePump()
				.unregister(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump()
				.unregister(Message.Type.ACCOUNT_UNLOGIN, this);
		BrivoViaApplication.getInstance().getMessagePump()
				.unregister(Message.Type.FRAGMENT_GIFT_COMMING_SOON, this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// This unregisters the three types registered in registMsg, and the gift-state listener if
		// it is still registered.
		unRegistMsg();
		unRegistGiftStatChangeMsg();
	}
}
