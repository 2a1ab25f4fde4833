/*
 * Shows a column of rows, each with an app's "N's ago" label, name, icon and download button, and
 * keeps them changing by flipping one row at a time to the next app. A list fetched through Api
 * fills data, and the rows are built from it once. Later fetches go to tempCacheData and are
 * swapped into data when the read position reaches the end of the pages. timerHandler starts a
 * two-step rotation on the row at animIndex: the first step's end writes the app at currentItem
 * into that row, and the second step's end ages the other rows' labels and schedules the next
 * flip. isStop gates both handlers and is cleared in onCreateView.
 */
package com.brivovia.gamecenter.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.util.VRotateAnimationOne;
import com.brivovia.gamecenter.util.VRotateAnimationTwo;
import com.brivovia.gamecenter.widget.DownloadButton2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class OtherPlayingFragment extends BaseFragment{
	
	private LinearLayout root;
	private View refreshView;
	
	/**
	 * Index into data of the next app to rotate into a row; set to itemCount once the initial rows
	 * show the first itemCount apps.
	 */
	private int currentItem = 0;
	/**
	 * Index of the next row to flip; timerHandler increments it before the animation runs, so
	 * while a row rotates that row is animIndex - 1.
	 */
	private int animIndex;
	private RelativeLayout currentRoateLayout;

	/**
	 * Pages shown since creation, sent with each btn_boost_recom_next stat; a page ends when every
	 * row has flipped once.
	 */
	private int pageChangeTimes = 1;
	
	/**
	 * Delay between flips within a page; zero makes rows flip one after another.
	 */
	private final long itemRoateTime = 0;
	/**
	 * Pause after the last row of a page flips, before the first row flips again.
	 */
	private  final long pageRefreshTime = 3*1000;
	
	private int swidth,sheight;
	//基准屏幕的高度　以及基准平均像素密度
	private int itemCount = 6;
	/**
	 * Reference height and density: an 800 px screen at density 1.5 gets the base 6 rows.
	 */
	private   int defaultScreenHeight = 800;
	private float   defaultDPI = 1.5f;
	private float DPI = 1.5f;
	/**
	 * Row height in pixels, computed in onCreateView from the space left below the bars, divided
	 * by itemCount.
	 */
	private float itemHeight;
	
	/**
	 * Local reshuffles since the last fetch; once above dataWashLimit, reshuffling stops and
	 * freshOtherItemValue asks for a new list.
	 */
	private int dataWashTimes = 0;
	private int dataWashLimit = 3;
	
	//每个页面展示时间是三秒钟
	//一轮数据的总时长，用于计算 dataWashLimit
	private double seconds = 54;
	/**
	 * Pages of itemCount apps per round; freshOtherItemValue may lower it to 2 when fewer apps
	 * arrive.
	 */
	private  int pages = 3;
	
	protected Api mApi;
	/**
	 * Apps being shown and rotated in; filled on the first load and later replaced in place by the
	 * swap in getOrAddItem.
	 */
	private ArrayList<AppInfo> data = new ArrayList<AppInfo>();
	/**
	 * Next round's apps, padded and with business apps placed per page, waiting for the swap in
	 * getOrAddItem.
	 */
	private ArrayList<AppInfo> tempCacheData = new ArrayList<AppInfo>();
	/**
	 * Shared by itemClick and addState; once a click sets value, addState sends the map without
	 * refilling it.
	 */
	private HashMap<String,String> mStatisticsMap = new HashMap<String, String>();
	/**
	 * True until onCreateView starts the first load, and again from onDestroy; both handlers drop
	 * their messages while it is set.
	 */
	private boolean isStop = true;
	/**
	 * Keeps the loading view shown on each load attempt until the first list has produced rows.
	 */
	private boolean firstTimeLoading = true;
	
	/**
	 * Only the first successful list, arriving while data is empty, builds the rows; later lists
	 * go to tempCacheData so the rows in view are not rebuilt mid-round.
	 */
	Api.OnGetOtherPlayingCallback callback = new Api.OnGetOtherPlayingCallback() {
		@Override
		public void OnGetOtherPlayingList(int stateCode, List<App> appList,
				int pageSize, int structureTreeId, String id) {
			refreshView.setVisibility(View.GONE);
			
			// The fragment may be detached by the time the reply arrives, and the code below needs
			// the activity and resources.
			if (getActivity() == null || !isAdded()) {
				return;
			}
			// Shows the no-network view without returning, so the stateCode checks still run.
			if(BrivoViaApplication.getInstance().getNetworkState()== NetworkState.UNAVAILABLE){
				setNoNetworkVisible(View.VISIBLE);
			}
			// stateCode 1 ends here with nothing changed and no retry scheduled.
			if (stateCode == 1) {
				return;
			}
			if (stateCode == 0 && appList != null) {
				if(data.size() == 0){//中途不加载，只在刚开始加载
					// Fills data with the list in server order and puts a shuffled, padded copy in
					// tempCacheData.
					getOrAddItem(1, 0, appList);
					int timerWidth = 0;
					for (int i = 0; i < itemCount; i++) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)itemHeight);
						if(data.size() <= 0)
							break;
						// Fewer apps than rows are repeated from the start to fill every row.
						final AppInfo appInfo = getOrAddItem(0, i % data.size(), null);
						RelativeLayout newRLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
								R.layout.others_playing_item_layout, null);
						newRLayout.setLayoutParams(params);
						newRLayout.setTag(appInfo);
						newRLayout.setOnClickListener(itemClick);
						TextView tv = (TextView) newRLayout.findViewById(R.id.time);
						tv.setText((i + 1) + "'s "+getActivity().getString(R.string.ago));//3's ago
						// Every row's label is given 1.5 times the measured width of the first
						// row's "1's ago", so labels keep one width as their numbers grow.
						tv.measure(0, 0);
						if(i == 0)
							timerWidth = tv.getMeasuredWidth();
						tv.setWidth((int)(timerWidth*1.5));
						tv = (TextView) newRLayout.findViewById(R.id.name);
						tv.setText(appInfo.getAppName());
						tv.setTag(appInfo.getAppId());
						tv.setWidth(swidth/3);
						RoundedImageView icon = (RoundedImageView) newRLayout.findViewById(R.id.icon);
						// Square icon whose side is itemHeight less the other_playing_8dp
						// dimension.
						int width = (int) (itemHeight - getResources().getDimension(R.dimen.other_playing_8dp));
						LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(width, width);
						icon.setLayoutParams(iconParam);
						VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(
								icon, appInfo.getIconUrl(),R.drawable.app_icon_default);
						
						DownloadButton2 btn=	(DownloadButton2)newRLayout.findViewById(R.id.btn);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("primary","boostrecom_op");
						btn.setStatisticsMap(map);
						btn.setApp(appInfo);
						
						btn.setTag(appInfo);
						root.addView(newRLayout);
					}			
					if(data.size() > 0)
						firstTimeLoading = false;
					// The first itemCount apps are already on screen, so rotation continues from
					// the next one.
					currentItem = itemCount;
					// The first flip starts two seconds after the rows appear.
					timerHandler.sendEmptyMessageDelayed(0, 2*1000);
				}else{ //调用getOrAddItem获得是中断随机后的排列
					if(appList != null && appList.size()>0){
						getOrAddItem(1, 0, appList);
					}
				}
				
			}else if(appList == null && data.size() == 0){//加载失败且没有数据时，稍后重试
				// Retries only while nothing is shown; a failed fetch after the rows exist leaves
				// the current data cycling.
				loadDataTask.sendEmptyMessageDelayed(0, 5 * 1000);
			}
		}
	};
	
	/**
	 * Runs one list request per message; while isStop is set, a pending message does nothing.
	 */
	private Handler loadDataTask = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				if(firstTimeLoading)
					refreshView.setVisibility(View.VISIBLE);
				if(isStop)
					removeMessages(msg.what);
				else
					getOtherPlayingList();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Starts the first half of a row flip; after the last row it wraps animIndex to 0, so rows
	 * flip top to bottom in turn.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isStop) {
				timerHandler.removeMessages(msg.what);
				return;
			}
			if(root.getChildCount() == 0)
				return;
			if (animIndex == root.getChildCount()) {
				animIndex = 0;
			}
			currentRoateLayout = (RelativeLayout)root.getChildAt(animIndex++);
			// The rotation pivots on the row's centre.
			float cx = (currentRoateLayout.getWidth()) / 2.0f;
			float cy = (currentRoateLayout.getHeight()) / 2.0f;

			VRotateAnimationOne rotateAnimOne = new VRotateAnimationOne(cx, cy);
			if (rotateAnimOne != null) {
				rotateAnimOne.setFillAfter(true);
				currentRoateLayout.startAnimation(rotateAnimOne);
				rotateAnimOne.setAnimationListener(stepOneListener);
			}
		}
	};
	
	/**
	 * Runs once the row has turned away: writes the next app into it, then turns it back with the
	 * second animation.
	 */
	Animation.AnimationListener stepOneListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Wraps to the start of data once every app has been used; getOrAddItem may also
			// return index 0 earlier, at the end of the pages.
			if (currentItem >= data.size()){
				currentItem = 0;
			}
			setCurrentRoateItemValue();
			float cx = (currentRoateLayout.getWidth()) / 2.0f;
			float cy = (currentRoateLayout.getHeight()) / 2.0f;

			VRotateAnimationTwo rotateAnimTwo = new VRotateAnimationTwo(cx, cy);

			rotateAnimTwo.setFillAfter(true);
			currentRoateLayout.startAnimation(rotateAnimTwo);
			rotateAnimTwo.setAnimationListener(stepTwoListener);
		}
	};
	
	/**
	 * After the row has turned back, updates the other rows and schedules the next flip.
	 */
	Animation.AnimationListener stepTwoListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			freshOtherItemValue();
		}
	};
	
	/**
	 * Opens the detail page of the game in the row's tag and records a btn_click stat with its
	 * game id.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppInfo app=(AppInfo)v.getTag();
			mStatisticsMap.put("value", String.valueOf(app.getGameId()));
			mStatisticsMap.put("secondary", "applist");
			Util.openAppDetails(getActivity(), app.getGameId(), mStatisticsMap, "hotgames");
			BrivoViaApplication.getInstance().addStat("btn_click","boostrecom_op", String.valueOf(app.getGameId()), "");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		start = System.currentTimeMillis();
		swidth = getResources().getDisplayMetrics().widthPixels;
		sheight = getResources().getDisplayMetrics().heightPixels;  
		
		DPI = getResources().getDisplayMetrics().density;
		if(DPI != 0)
			itemCount = (int) Math.ceil(itemCount*1.0f*sheight *defaultDPI/defaultScreenHeight/DPI);
		else
			itemCount = (int) Math.ceil(itemCount*1.0f*sheight /defaultScreenHeight);

		double times = seconds / (itemCount * pages); //这个数据是做比例用的 所以搞成小数
		// With 8 rows and 3 pages, 54 / 24 = 2.25 rounds up to 3; with 6 rows, 54 / 18 = 3.
		dataWashLimit = (int) Math.ceil(times);
		dataWashTimes = 0;

		mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
		mApi.registerOnOtherPlayingCallback(callback);
		pageChangeTimes = 1;
		// Records the first page as shown.
		BrivoViaApplication.getInstance().addStat("btn_boost_recom_next", itemCount + "", "", pageChangeTimes + "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The rows are built once, in the first load's callback, so a rebuilt view keeps the root
		// that holds them.
		if (mRootView != null) {
			return mRootView;
		}
		mRootView = inflater.inflate(R.layout.others_playing_layout, container, false);
		initNoNetworkView(mRootView);
		refreshView = mRootView.findViewById(R.id.loading_view);
		root = (LinearLayout) mRootView.findViewById(R.id.layout);
		
		//根据windowManager.getDefaultDisplay().getHeight()-statusBarHeight-actionBarHeight-menuHeight 
		//计算每个条目的高度
		root.measure(0, 0);
		root.getMeasuredHeight();
		
		int statusBarHeight = 0;
		// Status bar height is taken as the top of the visible window frame; Util.getBarHeight
		// fills in when that is 0 or the lookup threw.
		try {
			Rect rectgle= new Rect();
			Window window= getActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			statusBarHeight= rectgle.top;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(statusBarHeight == 0)
			statusBarHeight = Util.getBarHeight(getActivity());
		
		// The display height, less the action bar, menu and status bar, plus one item padding and
		// one pixel, is split evenly across itemCount rows.
		itemHeight = ((getActivity().getWindowManager().getDefaultDisplay().getHeight() - getResources().getDimension(R.dimen.actionbar_height)-getResources().getDimension(R.dimen.otherPlaying_hotGame_menu_height) - statusBarHeight  + getResources().getDimension(R.dimen.otherPlaying_item_padding) + 1.0f)/ itemCount);
		// Posts the first load only while stopped, so a repeated view creation does not post
		// another.
		if(isStop){
			isStop = false;
			loadDataTask.sendEmptyMessage(0);
		}
		return mRootView;
	}

	/**
	 * Passes itemCount * pages, the size handleListBusinessApp pads each list to; the reply
	 * arrives through callback.
	 */
	private void getOtherPlayingList() {
		mApi.getOtherPlayingList(getActivity(), false, 100, itemCount
				* pages, "");
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Operation 0 returns the app at postion in data, first swapping in tempCacheData when postion
	 * has reached itemCount * pages - 1. Operation 1 stores a fetched list: into data and
	 * tempCacheData on the first load, into tempCacheData alone afterwards.
	 */
	private synchronized AppInfo getOrAddItem(int operation, int postion,
			List<App> applist) {
		// 0 get 1 add
		AppInfo appInfo = null;
		if (operation == 0) {
			// With 6 rows and 3 pages, any position of 17 or more reads index 0 after the swap.
			if (postion >= itemCount * pages - 1) {
				postion = 0;
				if (tempCacheData.size() > 0) {
					ArrayList<AppInfo> saveTemp = new ArrayList<AppInfo>();
					// Old data is kept so apps that appear again keep their existing AppInfo
					// objects, matched by id through getDataItem.
					saveTemp.addAll(data);// 将原先的data数据进行保存

					data.clear();
					for (int i = 0; i < tempCacheData.size(); i++) {
						AppInfo appInfoTemp = getDataItem(saveTemp,
								tempCacheData.get(i).getAppId());
						if (appInfoTemp == null)
							data.add(tempCacheData.get(i));
						else
							data.add(appInfoTemp);
					}
					saveTemp.clear();
					// Each swap reshuffles the queued list until dataWashTimes passes
					// dataWashLimit; from then on the same order repeats until a fetch resets the
					// count.
					if (dataWashTimes <= dataWashLimit){
						shuffle(true, tempCacheData); //自交替次数超过限制后不再继续
						dataWashTimes++;
					}
				}
			} 

			if (data.size() <= 0) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			appInfo = data.get(postion);
		} else if (operation == 1) {
			if (data.size() == 0) {
				for (int i = 0; i < applist.size(); i++) {
					App app = applist.get(i);
					AppInfo info = convertAppToAppInfo(app, 0);
					VolleyImageLoaderUtil.getInstance().load(null, info.getIconUrl());
					data.add(info);
				}
				// data keeps server order; only the copy queued in tempCacheData is shuffled and
				// padded.
				ArrayList<AppInfo> temp = new ArrayList<AppInfo>();
				temp.addAll(data);
				// 随机数据
				shuffle(true, temp);
				// 保存
				tempCacheData.addAll(temp);
				dataWashTimes++;
			} else {
				// A fresh list resets the reshuffle count and replaces the queued round; it keeps
				// server order and is only padded and given business apps per page.
				dataWashTimes = 0;
				tempCacheData.clear();
				for (int i = 0; i < applist.size(); i++) {
					App app = applist.get(i);
					AppInfo info = convertAppToAppInfo(app, 0);
					VolleyImageLoaderUtil.getInstance().load(null,
							info.getIconUrl());
					tempCacheData.add(info);
				}
				shuffle(false, tempCacheData);
			}

		}
		return appInfo;
	}
	
	long start,end;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set first so a message already being handled does not reschedule.
		isStop = true;
		timerHandler.removeMessages(0);
		loadDataTask.removeMessages(0);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mStatisticsMap.clear();
		refreshView = null;
		int childCount = root.getChildCount();
		for(int i=0; i< childCount; i++){
			View view = root.getChildAt(i);
			view.clearAnimation();
			if(view instanceof RoundedImageView)//执行view去引用
				Util.releaseImageDrawable((RoundedImageView)view);
		}
		
		root.removeAllViews();
		root = null;
		for(AppInfo info : tempCacheData){
		}
		tempCacheData.clear();
		for(AppInfo info : data){
		}
		data.clear();
		loadDataTask = null;
		timerHandler = null;
		stepOneListener = null;
		stepTwoListener = null;
		if (mApi != null) {
			mApi.unregisterOtherPlayingCallbacks(callback);
			mApi.setNullable(null);
			mApi = null;
		}
	}

	@Override
	public void refreshData() {
	}

	/**
	 * Copies the App fields into a new AppInfo with appStatus set to status; if getRate throws,
	 * the rate is left unset.
	 */
	private AppInfo convertAppToAppInfo(App app, int status) {
		AppInfo info = new AppInfo();
		info.setAppId(app.getAppId());
		info.setHasNpk(app.getHasNpk());
		info.setMap(app.getMap());
		info.setAppName(app.getAppName());
		info.setDetailUrl(app.getDetailUrl());
		info.setDownloadCount(app.getDownloadCount());
		info.setDownloadUrl(app.getDownloadUrl());
		info.setGameId(app.getGameId());
		info.setIconUrl(app.getIconUrl());
		info.setPackageSize(app.getPackageSize());
		info.setNpkdataSize(app.npkdataSize);
		try {
			info.setRate(app.getRate());
		} catch (Exception e) {
		}
		info.setSignature(app.getSignature());
		info.setVersionCode(app.getVersionCode());
		info.setVersionName(app.getVersionName());
		info.setType((app.getType()));
		info.appStatus = status;
		return info;
	}

	/**
	 * Adds one to the label of every row except the one just flipped, refreshes their download
	 * buttons from data, may request a new list, and schedules the next flip.
	 */
	private void freshOtherItemValue() {
		int datas = data.size();
		// With 3 pages and 6 rows, 14 apps give 14 / 6 = 2, so pages becomes 2; a quotient of 0 or
		// 1 leaves pages unchanged.
		if (datas > 0 && datas/itemCount < pages && datas/itemCount > 1) { // data fills fewer pages than expected: shrink pages
			pages = (int) Math.floor(datas / itemCount);
		}
		// With 6 rows and 3 pages this fires when currentItem is 13, and only once reshuffles have
		// passed the limit.
		if(currentItem == itemCount*(pages-1)+1 && dataWashTimes > dataWashLimit){
			//播放到最后一页且本地自交替次数已超过限制时，重新请求网络数据
			dataWashTimes = 0;
			loadDataTask.sendEmptyMessage(0);
		}
		currentItem++;
		
		for (int i = 0; i < itemCount; i++) {
			if(i == animIndex-1) //如果要出动画的 条目，如果出动画了恰好数据刷新 在开始的position，单个条目改变会出bug，会出动画的bug，所以要跳过。
				continue;
			RelativeLayout rowLayout = (RelativeLayout) root.getChildAt(i);
			// The row's app is looked up in data by id, so after a swap the button gets data's
			// object; a row whose app is not found keeps its button.
			AppInfo tempData = getDataItem(data,((AppInfo)rowLayout.getTag()).getAppId());
			String time = ((TextView)rowLayout.findViewById(R.id.time)).getText().toString();
			// The label must start with a number followed by 's, as written when rows are built or
			// flipped.
			String preTime = time.substring(0, time.indexOf("'s"));
			String nowTime = ""+(Integer.parseInt(preTime.trim())+1);
			((TextView)rowLayout.findViewById(R.id.time)).setText(nowTime+"'s ago");
			if(tempData != null){
				DownloadButton2 btn=	(DownloadButton2)rowLayout.findViewById(R.id.btn);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("primary","boostrecom_op");
				btn.setStatisticsMap(map);
				btn.setApp(tempData);
				btn.setTag(tempData);
			}
		}
		// A full pass over the rows ends a page: wait pageRefreshTime and count the page;
		// otherwise flip the next row at once.
		if(isStop)
			timerHandler.removeMessages(0);
		else if (animIndex == root.getChildCount()) {
			timerHandler.sendEmptyMessageDelayed(0, pageRefreshTime);
			pageChangeTimes++;
			BrivoViaApplication.getInstance().addStat("btn_boost_recom_next", itemCount + "", "", pageChangeTimes + "");
		} else
			timerHandler.sendEmptyMessageDelayed(0, itemRoateTime);
	}
	
	private void setCurrentRoateItemValue(){
		// Writes the app at currentItem into the flipping row (animIndex - 1) and resets its label
		// to 1's ago.
		AppInfo info = getOrAddItem(0, currentItem,null);
		RelativeLayout rowLayout = (RelativeLayout) root.getChildAt(animIndex - 1);
		rowLayout.setTag(info);
		((TextView)rowLayout.findViewById(R.id.name)).setText(
				info.getAppName());
		rowLayout.findViewById(R.id.name).setTag(info.getAppId());
		((TextView)rowLayout.findViewById(R.id.time)).setText(
				"1"+"'s ago");
		
		RoundedImageView icon = (RoundedImageView) rowLayout.findViewById(R.id.icon);
		VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(
				icon, info.getIconUrl(),R.drawable.app_icon_default);
		
		int width = (int) (itemHeight - getResources().getDimension(R.dimen.other_playing_8dp));
		LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(width, width);
		icon.setLayoutParams(iconParam);
		
		rowLayout.findViewById(R.id.name).setTag(info.getAppId());
		DownloadButton2 btn=	(DownloadButton2)rowLayout.findViewById(R.id.btn);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("primary","boostrecom_op");
		btn.setStatisticsMap(map);
		btn.setApp(info);
		
		btn.setTag(info);
	}

	/**
	 * Linear search by case-insensitive app id; returns the first match, or null.
	 */
	private AppInfo getDataItem(ArrayList<AppInfo> items, String id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getAppId().equalsIgnoreCase(id)){
				return items.get(i);
			}
		}
		return null;
	}

	public void addState(AppInfo mApp, String action) {
		// Fills primary, value and secondary from mApp only while value is empty, then sends the
		// map as a stat under action.
		if(TextUtils.isEmpty(mStatisticsMap.get("value"))){
			mStatisticsMap.put("primary", mApp.getAppName());
			mStatisticsMap.put("value", String.valueOf(mApp.getGameId()));
			mStatisticsMap.put("secondary", "boostrecom");
		}
		BrivoViaApplication.getInstance().addStat(action, mStatisticsMap);
	}

	/**
	 * 
	 * @param shuffle 是否shuffle 如果否 则表示只进行业务优化
	 */
	private void shuffle(boolean shuffle, ArrayList<AppInfo> dataList) {
		// Random order is optional, but the business pass always runs and pads the list to
		// itemCount * pages.
		if(shuffle)
			Collections.shuffle(dataList);
		/**
		 * 业务优化 调用。。。
		 */
		handleListBusinessApp(dataList);
	}
	/**
	 * App with a status field, set by convertAppToAppInfo.
	 */
	private class AppInfo extends App{
		public int appStatus = 0;
	}
	
	
	//*********************周榜数据随机部分业务优化代码*********************************************/
	private void handleListBusinessApp(List<AppInfo> appList) {
		// Pads appList with random duplicates up to itemCount * pages, then, if any app's map has
		// isBusiness equal to 1, puts at least one such app on each page of itemCount by
		// overwriting a random slot. In that case the list is rebuilt from the pages alone, so
		// entries past itemCount * pages are dropped.
		if(appList == null)
			return;
		try {
			if(appList.size() < itemCount*pages){
				// With 6 rows, 3 pages and 14 apps, 4 random duplicates are appended.
				int c = itemCount*pages - appList.size();
				for(int i = 0 ; i < c ; i++){
					int position = new Random().nextInt(appList.size());
					appList.add(appList.get(position));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<AppInfo> tempBusinessList = new ArrayList<AppInfo>();
		List<AppInfo> tempList = new ArrayList<AppInfo>();
		for(AppInfo app:appList){
			// Expects an Integer under isBusiness in every app's map.
			if((Integer)app.getMap().get("isBusiness") == 1 ){
				tempBusinessList.add(app);
			}
		}
		if(tempBusinessList.size() == 0)
			return;
		for(int i=0; i<pages; i++){  
			// subList is a view, so the replacement below writes into appList itself.
			List<AppInfo> pageList = appList.subList(itemCount*i, itemCount*(i+1));
			boolean haveBusinessApp = false;
			for(AppInfo app:pageList){
				if((Integer)app.getMap().get("isBusiness") == 1){
					haveBusinessApp = true;
					break;
				}
			}
			if(!haveBusinessApp){
				Random random = new Random();
				int randomBusinessAppIndex = random.nextInt(tempBusinessList.size());
				AppInfo businessGame = tempBusinessList.get(randomBusinessAppIndex);
				int dimionIndex = random.nextInt(pageList.size());
				// Remove and add at the same index keep the page at itemCount entries.
				pageList.remove(dimionIndex);
				pageList.add(dimionIndex, businessGame);
			}
			tempList.addAll(pageList);
		}
		appList.clear();
		appList.addAll(tempList);
	}
}
