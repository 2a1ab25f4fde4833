/*
 * Shows the user's game-booster list and adds gift, guide, discuss and game-id data from a server
 * to each entry. onCreateView registers a broadcast receiver and wires the views. initData then
 * copies the local list into data, picks the empty or list layout, and chooses between a new
 * MYGameAPPRequest and the last saved JSON response. Both paths end in formData, which merges
 * server entries into data by package name and refreshes GameListAdapter. Three values decide when
 * the saved response may be reused: a hash of the sorted package names, a date/language flag and
 * listChange, the first two kept in Prefs.
 */
package com.brivovia.gamecenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.GameBoosterManagerActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.imageload.AppIconLoader;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.AppInfo;
import com.brivovia.gamecenter.model.GameBoosterAPP;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.requests.MYGameAPPRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.EncryptUtils;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.HyperlinkTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGameFragment extends BaseFragment implements OnClickListener, ResponseCallbackListener {

	/**
	 * Backing list for GameListAdapter; it is refilled from the game booster helper on every
	 * initData call and its items are mutated in place by formData.
	 */
	private ArrayList<GameBoosterAPP> data = new ArrayList<GameBoosterAPP>();
	private ListView gameList;
	private HyperlinkTextView noAppText;
	private GameListAdapter adapter;
	/**
	 * Time-and-language string built in initData; formData stores it under "updateMyGame" so a
	 * later initData can tell whether the saved response is still current.
	 */
	private String currentFlag;
	private MyReceiver mReceiver = new MyReceiver();
	/**
	 * Set by the broadcast receiver so the next initData skips the saved response and requests
	 * again, even when the stored flag matches.
	 */
	private boolean listChange = false;
	/**
	 * Used as the Prefs key under which the package-name hash from formPkgMD5Str is stored.
	 */
	private String MD5_STR = "MD5_STR";
	
	/**
	 * initView must run before initData, because initData sets the adapter on gameList, which
	 * initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.mygame_fragment, container, false);
		registerMyReceiver();
		initView();
		initData();
		return mRootView;
	}
	
	/**
	 * Shows only the view whose id is passed and hides the other; any other id would hide both.
	 */
	private void selectShowView(int id) {
		mRootView.findViewById(R.id.my_game_empty_layout).setVisibility(
				(id == R.id.my_game_empty_layout) ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.my_game_list).setVisibility(
				(id == R.id.my_game_list) ? View.VISIBLE : View.GONE);
	}

	private void initView() {
		gameList = (ListView) mRootView.findViewById(R.id.my_game_list);
		noAppText = (HyperlinkTextView) mRootView.findViewById(R.id.mygame_nogame_text);
		// The hyperlink span runs from the first occurrence of the divider string to the end of
		// the text, so only the tail of the empty-list message is clickable.
		String text = noAppText.getText().toString();
		noAppText.setHyperlinkText(text, 
				text.indexOf(getResources().getString(R.string.no_game_devider_str)), 
				text.length())
			.setColor(getResources().getColor(R.color.dark_red))
			.showUnderline(false);
		// Tapping the link records a stat and opens the booster manager, where the user can add
		// games.
		noAppText.setOnHyperlinkClickListener(new HyperlinkTextView.OnHyperlinkClickListener() {
			@Override
			public void OnHyperlinkClick() {
				BrivoViaApplication.getInstance().addStat("btn_gb_add",
						"", "", "tab");
				Intent i = new Intent(getActivity(), GameBoosterManagerActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
	}

	/**
	 * Not called once per fragment only: the receiver calls it again after clearing data, and a
	 * new adapter is created each time.
	 */
	private void initData() {
		data.addAll(BrivoViaApplication.getInstance().getGameBoosterHelper().getGameBoosterAppList());
		adapter = new GameListAdapter();
		// With no games, no request is sent and no adapter is set, so formData is only reached
		// when data has entries.
		if (data.size() == 0) {
			selectShowView(R.id.my_game_empty_layout);
		} else {
			selectShowView(R.id.my_game_list);
			gameList.setAdapter(adapter);
			// The stored hash is compared with one built from the current packages; a different
			// hash means the game set changed since the last request.
			String md5 = Prefs.getSharedPreferences().getString(MD5_STR, "");
			String md5Store = formPkgMD5Str();
			// For example, the same formatted time string plus "_" plus the same language gives an
			// equal flag, and the saved response is reused while it stays equal.
			currentFlag = Util.formatTimeNormal(new Date());
			currentFlag += "_" + Util.getLanguage();
			// check MD5
			if (!md5.equalsIgnoreCase(md5Store)) {
				Prefs.putObj(MD5_STR, md5Store);
				Prefs.putObj("updateMyGame", "");
				sentMyGameRequest();
			} else {
				String flag = Prefs.getSharedPreferences().getString("updateMyGame", "");
				// The saved JSON is parsed only when the flag matches and no change broadcast
				// arrived; any parse failure is silently ignored, leaving the rows without server
				// data.
				if (currentFlag.equalsIgnoreCase(flag) && !listChange) {
					try {
						String jsonData = Prefs.getSharedPreferences().getString("MyGamePreviousData", "");
						formData(new JSONObject(jsonData));
					} catch (Exception e) {}
				} else {
					listChange = false;
					sentMyGameRequest();
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void refreshData() {
		
	}
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public TextView appName;
		public ImageView appIcon;
		public TextView openApp;
		public LinearLayout btnListLayout;
		public LinearLayout itemLayout;
		public TextView giftBtn;
		public TextView discussBtn;
		public TextView guideBtn;
		public TextView infoBtn;
	}
	
	/**
	 * Reads data directly, so changes made by formData show after notifyDataSetChanged.
	 */
	class GameListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing for a position past the end of the list.
			return position < data.size() ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every listener and visibility is set again on each call because a recycled row may carry
		 * values from another position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.my_game_list_item, null);
				holder.appName = (TextView) convertView.findViewById(R.id.my_game_app_name);
				holder.appIcon = (ImageView)convertView.findViewById(R.id.my_game_gift_icon);
				holder.openApp = (TextView)convertView.findViewById(R.id.my_game_open);
				holder.btnListLayout = (LinearLayout)convertView.findViewById(R.id.my_game_btn_list_layout);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.my_game_item_layout);
				holder.giftBtn = (TextView)convertView.findViewById(R.id.my_game_gift_btn);
				holder.discussBtn = (TextView)convertView.findViewById(R.id.my_game_discuss_btn);
				holder.guideBtn = (TextView)convertView.findViewById(R.id.my_game_guide_btn);
				holder.infoBtn = (TextView)convertView.findViewById(R.id.my_game_info_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			final AppInfo info = (AppInfo)data.get(position);
			AppIconLoader iconLoader=AppIconLoader.getInstance(getActivity());
			iconLoader.displayImage(info.getPackageName(), holder.appIcon);
			holder.appName.setText(data.get(position).getAppName());
			// The checked state of the AppInfo, not the row, decides whether the button row is
			// expanded, so expansion follows the item across recycling.
			if (info.isChecked()) {
				holder.btnListLayout.setVisibility(View.VISIBLE);
			} else {
				holder.btnListLayout.setVisibility(View.GONE);
			}
			holder.openApp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Util.startApp(getActivity(),
							data.get(position).getPackageName());
				}
			});
			final ViewHolder finalHolder = holder;
			// Flips the button row and the checked flag together so the view and the model stay in
			// step when the row is rebound.
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (info.isChecked()) {
						finalHolder.btnListLayout.setVisibility(View.GONE);
					} else {
						finalHolder.btnListLayout.setVisibility(View.VISIBLE);
					}
					info.setChecked((!info.isChecked()));
				}
			});
			// The gift, guide and discuss buttons show only when the server flag equals 1;
			// formData resets these flags to 0 for packages it gets no entry for.
			if (info.getHasGift() == 1) {
				holder.giftBtn.setVisibility(View.VISIBLE);
			} else {
				holder.giftBtn.setVisibility(View.GONE);
			}
			holder.giftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openAppDetailWithTabId(info.getPackageName(), info.getGameId(), R.id.tabBtnGift);
				}
			});
			if (info.getHasGuide() == 1) {
				holder.guideBtn.setVisibility(View.VISIBLE);
			} else {
				holder.guideBtn.setVisibility(View.GONE);
			}
			holder.guideBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openAppDetailWithTabId(info.getPackageName(), info.getGameId(), R.id.tabGuide);
				}
			});
			if (info.getHasDiscuss() == 1) {
				holder.discussBtn.setVisibility(View.VISIBLE);
			} else {
				holder.discussBtn.setVisibility(View.GONE);
			}
			holder.discussBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the forum page only when the server sent a non-empty fid, but the stat
					// is recorded on every tap.
					String fid = info.getFid();
					if (!TextUtils.isEmpty(fid)) {
						String url = Util.format(ConnectionConstants.URL_FORUM_MORE_DISCUSS, fid);
						LaunchWebView(url);
					}
					BrivoViaApplication.getInstance().addStat("btn_discuss", "mygame", "", "");
				}
			});
			// The info button's visibility is never changed here, so it stays as the layout sets
			// it.
			holder.infoBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openAppDetailWithTabId(info.getPackageName(), info.getGameId(), R.id.intro);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Builds the final web address: the target address is URL-encoded and appended to the forum
	 * main address, then a session id (0 when signed out) and the current time are added as query
	 * parameters.
	 */
	private void LaunchWebView(String url) {
        // An empty address falls back to the hot-forum address.
        if (TextUtils.isEmpty(url)){
        	url = ConnectionConstants.URL_FORUM_HOT;
        }
        try {
			url = ConnectionConstants.URL_FORUM_MAIN + URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        Bundle breadcrumb = new Bundle();
        if(AccountManager.getInstance().getAccount() == null){
        	url += "&__SESSIONID=0";
		} else {
			url += "&__SESSIONID=" + AccountManager.getInstance().getAccount().getSessionId();
		}
		url += "&timeMillis=" + System.currentTimeMillis();
        intent.putExtra("url", url);
        intent.putExtra("allow_refresh", true);
        intent.putExtra("auto_load", true);
        intent.putExtra("load_in_place", true);
        // The breadcrumb always points to main plus hot, whatever page was opened.
        breadcrumb.putString("url", ConnectionConstants.URL_FORUM_MAIN + ConnectionConstants.URL_FORUM_HOT);
        intent.putExtra("breadcrumb", breadcrumb);
        startActivity(intent);
	}
	
	/**
	 * Falls back to the system's installed-app details when gameId or tabId is 0, which happens
	 * for packages the server sent no gameId for; failures there are only printed.
	 */
	private void openAppDetailWithTabId(String pkgName, int gameId, int tabId) {
		if (gameId != 0 && tabId != 0) {
			HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
			mStatisticsMap.put("primary", "mygame");
			Util.openAppDetails(getActivity(), gameId, mStatisticsMap, "", tabId);
		} else {
			try {
				Util.showInstalledAppDetails(getActivity(), pkgName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends an empty parameter map; the result comes back through onResponseSuccess or
	 * onResponseFailure on this fragment.
	 */
	private void sentMyGameRequest() {
		Map<String, String> reqParams = new HashMap<String, String>();
		MYGameAPPRequest request = MYGameAPPRequest.createRequest(getActivity(), reqParams, this);
		request.sendRequest();
	}

	/**
	 * Cached and network responses are handled alike; tag and cache are ignored.
	 */
	@Override
	public void onResponseSuccess(Object response, Object tag, boolean cache) {
		formData(response);
	}

	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
	}

	/**
	 * Expects a JSONObject; nothing changes unless status is 200 and a "data" array is present.
	 */
	private void formData(Object response) {
		JSONObject json = (JSONObject)response;
		if (json.optInt("status") == 200) {
			JSONArray jsonArr = json.optJSONArray("data");
			if (jsonArr != null) {
				// The flag and raw response are saved before merging, then every item's server
				// fields are cleared, so packages missing from this response lose their earlier
				// values.
				Prefs.putObj("updateMyGame", currentFlag);
				Prefs.putObj("MyGamePreviousData", response.toString());
				//Flush
				for (int i = 0; i < data.size(); i++) {
					data.get(i).setHasGift(0);
					data.get(i).setHasGuide(0);
					data.get(i).setHasDiscuss(0);
					data.get(i).setHasGiftCommingsoon(0);
					data.get(i).setGameId(0);
					data.get(i).setFid("");
				}
				
				// For each server entry, the first item whose package name matches ignoring case
				// gets its fields, and the search stops there. Example: with items a and b and one
				// entry {pkgName:"B",hasGift:1}, b gets hasGift 1 and a keeps all zeros.
				for (int i = 0; i < jsonArr.length(); i++) {
					for (int j = 0; j < data.size(); j++) {
						try {
							JSONObject obj = jsonArr.getJSONObject(i);
							if (data.get(j).getPackageName().equalsIgnoreCase(obj.getString("pkgName"))) {
								data.get(j).setHasGift(obj.optInt("hasGift"));
								data.get(j).setHasGuide(obj.optInt("hasGuide"));
								data.get(j).setHasDiscuss(obj.optInt("hasDiscuss"));
								data.get(j).setHasGiftCommingsoon(obj.optInt("hasGiftCommingsoon"));
								data.get(j).setGameId(obj.optInt("gameId"));
								data.get(j).setFid(obj.optString("fid"));
								break;
							}
						} catch (JSONException e) {
							// A JSONException from a malformed entry ends the inner search, so
							// that entry is skipped and the next one is tried.
							e.printStackTrace();
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// One refresh after all entries are merged redraws the list once.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Broadcast action sent when the booster game list changes; the receiver listens only for it.
	 */
	private String ACTION = "gamebooster_changed";
	/**
	 * Registered on the hosting activity in onCreateView and unregistered in onDestroyView, so it
	 * follows the view's lifetime.
	 */
	private void registerMyReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Exceptions are swallowed, so unregistering when not registered does no harm.
	 */
	private void unRegisterMyReceiver(){
		try {
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterMyReceiver();
	}
	
	/**
	 * On the change broadcast it clears data and reruns initData, with listChange set so the saved
	 * response is not reused.
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION)){
				listChange = true;
				data.clear();
				initData();
			}
		}
	}
	
	/**
	 * Joins the package names in sorted order with a trailing "|" and hashes the result with
	 * EncryptUtils.encryptMD5. For example, packages b and a give "a|b|", so the same set in any
	 * order gives the same hash.
	 */
	private String formPkgMD5Str() {
		String result = "";
		ArrayList<String> listStr = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			listStr.add(data.get(i).getPackageName());
		}
		Collections.sort(listStr);
		for (int i = 0; i < listStr.size(); i++) {
			result += (listStr.get(i) + "|");
		}
		result = EncryptUtils.encryptMD5(result);
		return result;
	}
	
	String testData = "{\"status\":200,\"data\":[{\"pkgName\":\"com.example.bannerdemo\",\"gameId\":506673,\"hasGift\":1,\"hasGuide\":0,\"hasDiscuss\":0},{\"pkgName\":\"com.sega.twbshogun\",\"gameId\":511803,\"hasGift\":0,\"hasGuide\":1,\"hasDiscuss\":0},{\"pkgName\":\"com.glu.gunbros2\",\"gameId\":503027,\"hasGift\":1,\"hasGuide\":1,\"hasDiscuss\":0}]}";
}
