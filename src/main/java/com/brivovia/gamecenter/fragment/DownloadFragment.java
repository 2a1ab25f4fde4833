/*
 * Shows the user's downloads, finished downloads, upgradable apps and installed apps as four
 * groups of one floating-header expandable list, backed by a single DownloadAdapter. Download
 * records come from a loader and are split into the first two groups, upgradable apps are fetched
 * from the network on a worker thread and posted back through a Handler, and the installed list
 * comes from the application's game helper. Message-pump download events, an install-change
 * broadcast and Api callbacks trigger reloads, group expansion and tab badge updates.
 * Registrations made in onCreate are undone in onDestroy, and onCreateView must have built the
 * adapter and list before any load result or callback touches them.
 */
package com.brivovia.gamecenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.brivovia.community.R;
import com.brivovia.gamecenter.AppManagerActivity;
import com.brivovia.gamecenter.DownloadAppLoader;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.DownloadAdapter;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.imageload.AppIconLoader;
import com.brivovia.gamecenter.listener.OnItemButtonClickListener;
import com.brivovia.gamecenter.manager.PackageManagement;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.AppInfo;
import com.brivovia.gamecenter.model.UpgradableAppInfo;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.service.CheckPendingDownloadTaskService;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载fragment
 * 
 */
public class DownloadFragment extends Fragment implements 
		LoaderManager.LoaderCallbacks<List<DownloadRecord>>, OnItemButtonClickListener,
		CheckPendingDownloadTaskService.AddWebTaskCallback,Api.OnGetFeatureDeatialsCallback,MessageCallback{

	/**推荐游戏下载专区**/
	private static final String BUTTOM_COLMID = "featured-games.filemanager.morehotgames";
	/**推荐游戏下载中专区**/
	public static final String DOWNLOADING_COLMID = "featured-games.downloading";
	
	/**
	 * True until the first load that actually expands a group; while true, onLoadFinished skips
	 * new-task detection and instead chooses the initial group.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Group opened most recently, -1 before any; the expand listener collapses it when a different
	 * group opens.
	 */
	private int mLastExpandPosition = -1;
	private DownloadAdapter mAdapter;
    private FloatingGroupExpandableListView mListView;
    /**
     * Group to reopen after each load; read from the activity in onCreateView and updated by
     * expandGroup and the expand listener, while a negative value lets the first load pick a group
     * itself.
     */
    private int mExpandPosition; // -1表示默认展开
    /**大嘴推荐游戏标题**/
    private String buttomFeaturedTitle;
    /**下载中大嘴推荐游戏标题**/
    private String downloadingFeaturedTitle;
    private BrivoViaDAO mDao;
    private DownloadAppLoader mLoader;
    private Api mApi;
    private Handler mHandler = new Handler();
    /**
     * Whether the next onLoadFinished may expand groups; reloadContent sets it true, while the
     * PREPARE and CANCEL messages set it false so those reloads refresh data without moving the
     * open group.
     */
    private boolean isExpand = true; //是否展开
    /**
     * Downloading plus downloaded record count from the previous load, used to notice that a new
     * task was added.
     */
    private int currentTaskCount; //当前任务数

    /**
     * Group titles in list order: downloading, downloaded, update, installed; these indices 0 to 3
     * are the group positions addStat, getAppName and resetUpdateAppList rely on.
     */
    private String mGroups[] = new String[4];
    private MyReceiver mReceiver = new MyReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created once and handed back by onCreateLoader, so reloadContent and the message
        // handlers can trigger reloads on this same instance.
        mLoader = new DownloadAppLoader(getActivity());

        mDao = BrivoViaApplication.getInstance().getBrivoViaDAO();
        
        // Lets the service call onAddWebTask, which reloads the list when a web task is added.
        CheckPendingDownloadTaskService.registerDownloadStateChangeCallback(this);
        mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
        mApi.registerOnGetFeatureDeatialsCallback(this);
        mApi.registerOnGetAppDetailCallback(mOnGetAppDetailCallback);
        registMessage();
        registerMyReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each registration made in onCreate is undone here; the receiver was registered on the
        // activity, so it is unregistered from it.
        CheckPendingDownloadTaskService.unRegisterDownloadStateChangeCallback(this);
        unregistMessage();
        getActivity().unregisterReceiver(mReceiver);
        mHandler.removeMessages(0);
        if(mApi!=null){
        	mApi.unregisterOnGetAppDetailCallback(mOnGetAppDetailCallback);
        	mApi.unregisterOnGetFeatureDeatialsCallback(this);
        	mApi.setNullable(null);
        	mApi = null;
        }
    }

    /**
     * Subscribes to eight download event types; onReceiveMessage acts on prepare, resume,
     * complete, cancel and error and ignores the rest.
     */
    private void registMessage(){
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
    	BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
    }
    
    private void unregistMessage(){
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
    	BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// Read before the loader starts because onLoadFinished uses it to decide which group to
    	// open.
    	mExpandPosition = ((AppManagerActivity)getActivity()).getExpandGroupPosition();
        
        View rootView = inflater.inflate(R.layout.download_fragment_view, container, false);
        String downloadingStr = getActivity().getResources().getString(R.string.downloading);
        String downloadedStr = getActivity().getResources().getString(R.string.downloaded);
        String updateStr = getActivity().getResources().getString(R.string.update);
        String installedStr = getActivity().getResources().getString(R.string.installed);
        
        mListView = (FloatingGroupExpandableListView) rootView.findViewById(R.id.download_list);
        // Slot order must match the group positions used elsewhere in this class.
        mGroups[0] = downloadingStr;
    	mGroups[1] = downloadedStr;
    	mGroups[2] = updateStr;
    	mGroups[3] = installedStr;
    	
        mAdapter = new DownloadAdapter(getActivity(), mGroups, this, BrivoViaApplication.getInstance().getBoundDownloadService());
        WrapperExpandableListAdapter wrapperExpandableListAdapter =  new WrapperExpandableListAdapter(mAdapter);
        mListView.setAdapter(wrapperExpandableListAdapter);

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            	// Returning true consumes the click so the list does no default child handling;
            	// the adapter only records the selection.
            	mAdapter.setChildSelectedItem(groupPosition, childPosition);
                return true;
            }
        });

        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Opening a group collapses the previously opened one, so at most one group stays
                // open through this listener.
                mExpandPosition = groupPosition;
                if (mLastExpandPosition >= 0 && mLastExpandPosition != groupPosition) {
                    mListView.collapseGroup(mLastExpandPosition);
                }
                mLastExpandPosition = groupPosition;
            }
        });
        
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				addStat(groupPosition);
				// Returning false keeps the list's normal expand and collapse after the statistic
				// is logged.
				return false;
			}
		});

        rootView.findViewById(R.id.bottom_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The title stays null until onGetFeatureDeatials answers for BUTTOM_COLMID.
				BrivoViaApplication.getInstance().addStat("btn_collection", "more_hot", buttomFeaturedTitle, "");
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("primary", buttomFeaturedTitle);
				
				Util.openFeaturedDetail(DownloadFragment.this.getActivity(), BUTTOM_COLMID, map);
			}
        });

        // Loader id 0; onCreateLoader returns mLoader and each result arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        mAdapter.setInstalledAppLists(BrivoViaApplication.getInstance().getGameBoosterHelper().getInstalledAppList());
        // Fills the update group later from a worker thread, so that group starts out empty.
        getUpdateAppList();
        getFeaturedTitle();
        // The title may still be null here; onGetFeatureDeatials pushes it to the adapter again
        // when the answer arrives.
        mAdapter.setDownloadingFeatureTitle(downloadingFeaturedTitle);
        
        return rootView;
    }

    /**
     * Maps a group position to the label logged with "btn_fm_folding"; positions outside 0 to 3
     * fall back to "Downloading".
     */
    private void addStat(int position){
    	String statisticsString = "Downloading";
    	
    	switch (position) {
		case 0:
			statisticsString = "Downloading";
			break;
		case 1:
			statisticsString = "Downloaded";
			break;
		case 2:
			statisticsString = "Update";
			break;
		case 3:
			statisticsString = "Installed";
			break;
		default:
			statisticsString = "Downloading";
			break;
		}
    	
    	BrivoViaApplication.getInstance().addStat("btn_fm_folding", statisticsString, "", "");
    }
    
    @Override
    public Loader<List<DownloadRecord>> onCreateLoader(int i, Bundle bundle) {
    	// Ignores the id and bundle and returns the loader built in onCreate.
    	return mLoader;
    }


    @Override
    public void onLoadFinished(Loader<List<DownloadRecord>> listLoader, List<DownloadRecord> records) {
    	// Splits records into the first two groups: downloading and downloaded.
    	ArrayList<DownloadRecord> downloadingList = new ArrayList<DownloadRecord>();
    	ArrayList<DownloadRecord> downloadedList = new ArrayList<DownloadRecord>();
    	for (DownloadRecord item : records) {
			int state = item.state;
			// States 0, 1 and 2 count as downloading; every other state lands in the downloaded
			// group.
			if (state==1 || state==2 
					|| state==0) {
				downloadingList.add(item);
			} else {
				downloadedList.add(item);
			}
		}
    	
    	//发现新增的下载项，则展开第一组
    	List<List<DownloadRecord>> downloadRecordList = new ArrayList<List<DownloadRecord>>();
    	downloadRecordList.add(downloadingList);
    	downloadRecordList.add(downloadedList);
    	
    	mAdapter.setDownloadRecordList(downloadRecordList);
    	
    	// After the first load, a larger total means a task was added: going from 3 to 4 records
    	// marks the tab and opens group 0 if expansion is allowed, while a drop from deleting
    	// records does nothing.
    	if (!isFirstLoad) {
	        int taskCount = downloadingList.size() + downloadedList.size();
	    	if (taskCount>currentTaskCount) {
	    		((AppManagerActivity)getActivity()).updateTab(true);
	            if (isExpand) {
	        		expandGroup(false, 0);
	            }
	    	}
    	}
    	// Saved on every load, the first included, so the next load has a baseline to compare
    	// against.
    	currentTaskCount = downloadingList.size() + downloadedList.size();
    	
    	boolean hasDownloadedButNotInstalled = false;
        // Only the first load sets the tab mark, from whether any finished download is still not
        // installed.
        if (isFirstLoad) {
        	hasDownloadedButNotInstalled = hasNoinstallDownloadRecord(downloadedList);
        	((AppManagerActivity)getActivity()).updateTab(hasDownloadedButNotInstalled);
        }
        
        if (isExpand) {
            // An explicit position wins, and expandGroup above may already have set it to 0;
            // isFirstLoad is cleared only once a group is actually expanded.
            if (mExpandPosition >= 0) {
                expandGroup(false, mExpandPosition);
                isFirstLoad = false;
            } else if (isFirstLoad) {
            	//判断是否有下载完成未安装的应用
            	int group = hasDownloadedButNotInstalled?1:0;
            	// With no position given, one finished but not installed download opens group 1 on
            	// first load; otherwise group 0 opens.
            	expandGroup(false, group);
            	isFirstLoad = false;
            }
        }
    }

    /**
     * Stops at the first record Util reports as not installed; an empty list gives false.
     */
    private boolean hasNoinstallDownloadRecord(ArrayList<DownloadRecord> downloadedList) {
    	boolean hasNoinstalledRecord = false;
    	for (DownloadRecord item : downloadedList) {
			if (Util.isDownloadRecordNotInstall(getActivity(), item)) {
				hasNoinstalledRecord = true;
				break;
			}
		}
    	return  hasNoinstalledRecord;
	}

	private void getFeaturedTitle(){
    	// Two feature requests whose answers both come back through onGetFeatureDeatials, told
    	// apart by colmid.
    	mApi.getFeatureDetails(getActivity(), 0, 0, BUTTOM_COLMID, "");
    	mApi.getFeatureDetails(getActivity(), 0, 0, DOWNLOADING_COLMID, "");
    }

    @Override
    public void onLoaderReset(Loader<List<DownloadRecord>> listLoader) {
        // Clears the first two groups when the loader's data goes away.
        mAdapter.setDownloadRecordList(null);
    }

    @Override
    public void OnItemButtonClick(View v, int groupPosition, int childPosition) {
    	// Shared by the branches below to carry statistic fields.
    	HashMap<String, String> map = new HashMap<String, String>();
    	switch (v.getId() ) {
		case R.id.down_btn:
			((AppManagerActivity)getActivity()).updateTab(false);
			break;
		case R.id.more_delete:
			// Positions outside the current lists return without deleting anything.
			if (groupPosition > mAdapter.getDownloadRecords().size()-1 
					|| childPosition > mAdapter.getDownloadRecords().get(groupPosition).size()-1) {
				return ; 
			}
			DownloadRecord downloadRecord = mAdapter.getDownloadRecords().get(groupPosition).get(childPosition);
			if(groupPosition==0){
				// The statistic key embeds the game id between backticks and tells group 0
				// deletions apart from the others.
				BrivoViaApplication.getInstance().addStat("btn_delete`xz_zxz`" + Integer.toString(downloadRecord.gameId) + "`");
			}else{
				BrivoViaApplication.getInstance().addStat("btn_delete`xz_yxz`" + Integer.toString(downloadRecord.gameId) + "`");
			}
			mAdapter.removeItem(groupPosition, childPosition);
			// Once both download groups are empty the tab mark is cleared; this expects the two
			// lists set by onLoadFinished.
			int downloadingSize = mAdapter.getDownloadRecords().get(0).size();
			int downloadedSize = mAdapter.getDownloadRecords().get(1).size();
			if (downloadingSize+downloadedSize==0) {
				((AppManagerActivity)getActivity()).updateTab(false);
			}
			break;
		case R.id.update_btn:
			map.put("primary", getAppName(groupPosition,childPosition));
			map.put("value", String.valueOf(mAdapter.getUpgradableAppLists().get(childPosition).game_id));
			BrivoViaApplication.getInstance().addStat("btn_updateapp", map);
			// The adapter starts the upgrade for the chosen upgradable entry.
			mAdapter.upgradeApp(mAdapter.getUpgradableAppLists().get(childPosition));
			break;
		case R.id.more_new:
			map.put("primary", getAppName(groupPosition, childPosition));
			int gameId = mAdapter.getUpgradableAppLists().get(childPosition).game_id;
			map.put("value", String.valueOf(gameId));
			Util.openAppDetails(getActivity(), gameId, map, "");
			BrivoViaApplication.getInstance().addStat("btn_whatsnew", map);
			break;
		case R.id.more_ignore:
			if (childPosition > mAdapter.getUpgradableAppLists().size()-1) {
				return ; 
			}
			map.put("primary", getAppName(groupPosition, childPosition));
			map.put("value", String.valueOf(mAdapter.getUpgradableAppLists().get(childPosition).game_id));
			BrivoViaApplication.getInstance().addStat("btn_ignore", map);
			UpgradableAppInfo info = mAdapter.getUpgradableAppLists().get(childPosition);
			// Stores the ignored version code under the package name, the same key
			// getUpdateAppList reads back to hide that version.
			Prefs.putObj(info.pkg, info.version_code);
			mAdapter.removeItem(groupPosition, childPosition);
			break;
		case R.id.more_detail:
			// Asynchronous: the answer arrives in mOnGetAppDetailCallback.
			getAppDetailUrl(groupPosition, childPosition);
			break;
		default:
			break;
		}
    }

    /**
     * With isContentChanged a reload is requested first, which also sets isExpand; the group opens
     * at once on the current data and is stored in mExpandPosition so onLoadFinished opens it
     * again on the new data. A negative group is only stored.
     */
    private void expandGroup(boolean isContentChanged, int group){
    	if (isContentChanged) {
			reloadContent();
		}
        if (group >=0) {
			mListView.expandGroup(group);
		}
        mExpandPosition = group;
    }

    @Override
    public void onAddWebTask() {
    	// Called by CheckPendingDownloadTaskService when a web task is added.
    	reloadContent();
    }
    
    public void reloadContent(){
    	// Skipped when the fragment is detached; setting isExpand lets the coming load expand
    	// groups.
    	if (isAdded() && mLoader!=null) {
    		isExpand = true;
    		mLoader.onContentChanged();
		}
    }

    /**
     * 传递进来的目的是用来记录默认展开位置
     * @param expandPosition
     */
    public void setExpandPosition(int expandPosition) {
        // Takes effect on the next load or view creation, since onLoadFinished reads
        // mExpandPosition.
        this.mExpandPosition = expandPosition;
    }

    private void getUpdateAppList(){
    	// Runs on a worker thread because it lists packages and makes a network call.
    	TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				final List<UpgradableAppInfo> upgradableApps = new ArrayList<UpgradableAppInfo>();
		        final List<PackageInfo> apps = PackageManagement.getInstalledPackageInfoList(BrivoViaApplication.getInstance());
		        // A detached fragment ends the task without touching the adapter.
		        if(DownloadFragment.this.getActivity() == null){
		        	return;
		        }
		        PackageManager mPm = BrivoViaApplication.getInstance().getPackageManager();
		        if (apps != null) {
		        	try{
		        		// 构造参数格式
		        		JSONArray jsonArray = new JSONArray(); 
		        		String pkgStr = null;
		        		for (PackageInfo pi : apps) {  
		        			pkgStr = pi.packageName;
		        			JSONObject obj = new JSONObject();  
		        			obj.put("pkgName", pkgStr);  
		        			obj.put("versionCode", pi.versionCode);  
		        			jsonArray.put(obj); 
		        		}
		        		JSONObject json = NetService.getUpgradableApps(Util.getVersionName(BrivoViaApplication
		        				.getInstance()), Util.getAppUUID(BrivoViaApplication.getInstance()), 
		        				BusinessUtil.getChannelId(BrivoViaApplication.getInstance()), 
		        				jsonArray, BrivoViaApplication.getInstance());
		        		// A detached fragment or null reply returns without posting, so the update
		        		// group keeps its previous list.
		        		if(DownloadFragment.this.getActivity() == null || json == null){
		    	        	return;
		    	        }
		        		Util.addMsgNotification(getActivity(),json);
		                // The reply is keyed by package name, each value holding the upgrade
		                // details read below.
		                Iterator<?> keys = json.keys();
         		        while(keys.hasNext()){
 							String key = (String) keys.next();
							JSONObject body = json.getJSONObject(key);
		
							UpgradableAppInfo upgradableAppinfo = new UpgradableAppInfo();
		 							upgradableAppinfo.pkg = key;
 									upgradableAppinfo.category_type = body.getString("category");
 			        				upgradableAppinfo.category_id = body.getString("categoryId");
 			        				upgradableAppinfo.game_type = body.getString("gameType");
 			        				upgradableAppinfo.game_id = body.getInt("gameId");
 			        				upgradableAppinfo.description = body.getString("description");
 			        				upgradableAppinfo.size = body.getInt("size");
 			        				upgradableAppinfo.version_name = body.getString("versionName");
 			        				upgradableAppinfo.version_code = body.getInt("versionCode");
 			        				upgradableAppinfo.signature = body.getString("sig");
 			        				upgradableAppinfo.app_url = body.getString("appUrl");
 			        				upgradableAppinfo.icon_url = body.getString("iconUrl");
		        				 	// Returns the installed package only when its version differs
		        				 	// from the server's, so a package already at the offered
		        				 	// version is skipped.
		        				 	PackageInfo pkgInfo= findPackageInfo(upgradableAppinfo.pkg,upgradableAppinfo.version_code,apps);
		        		            //pkgInfo不为null，upgradableAppinfo.version_code与本地包版本号不相等,才添加此项
		        	 		        if(pkgInfo != null){
		 			        			upgradableAppinfo.old_version_name = pkgInfo.versionName;
		 			        			upgradableAppinfo.old_version_code = pkgInfo.versionCode;
		 		                        upgradableAppinfo.label = pkgInfo.applicationInfo.loadLabel(mPm).toString();
		 		                        try{
				        				// An OutOfMemoryError while loading the icon leaves the
				        				// icon unset but keeps the entry.
				        				upgradableAppinfo.icon = pkgInfo.applicationInfo.loadIcon(mPm);
				        				}catch(OutOfMemoryError e){
				        					e.printStackTrace();
				        				}
		 		                        // Reads the version the user ignored for this package, 0
		 		                        // if none; an ignored 6 hides an offer of 6 but not one of
		 		                        // 7.
		 		                        int version_code = Prefs.getSharedPreferences().getInt(upgradableAppinfo.pkg, 0);
		 		                        //获取本地标记索引与拿到的version_code不相等,才添加此项
		 		                        if(version_code != upgradableAppinfo.version_code){
		 		                        	upgradableApps.add(upgradableAppinfo);
		 		                        }
		 			        			
		 			        		}
		        	        }
		         		    //已添加中的应用不显示在可升级列表参数
		 		            List<DownloadRecord> recordList = mDao.loadDownloadRecordListByState(-1);
		         		        if(recordList != null){
		         		        	for (DownloadRecord record : recordList) {
		         		        		// Matches are collected first and removed after the inner
		         		        		// loop, since removing while iterating upgradableApps
		         		        		// would throw.
		         		        		List<UpgradableAppInfo> toRemove = new ArrayList<UpgradableAppInfo>();
		         		        		for(UpgradableAppInfo upgradableAppinfo: upgradableApps){
		         		        			if(record.pkgName.equals(upgradableAppinfo.pkg) && record.versionCode == upgradableAppinfo.version_code
		         		        					//状态不是安装完成的记录，才加入到toRemove向量里去
		         		        					&& record.state != DownloadRecord.STATE_COMPLETE){
		         		        				toRemove.add(upgradableAppinfo);
		         		        			}
		         		        		}
		         		        		if(toRemove.size() > 0){
		         		        			upgradableApps.removeAll(toRemove);
		         		                 }
		         		        	}
		         		       }
		        		    }catch (Exception e) {
		        			e.printStackTrace();
		        		 }
		        		
		        		// Posted through the Handler created with the fragment so the adapter is
		        		// updated on that thread rather than the worker.
		        		mHandler.post(new Runnable() {
							@Override
							public void run() {
								mAdapter.setUpgradableAppLists(upgradableApps);
							}
						});
				   }
			}

		});
      }
      /**
       * Returns the first installed package with this name whose version code differs: installed 5
       * with server 6 returns it, installed 5 with server 5 returns null.
       */
      private PackageInfo findPackageInfo(String pkgName,int version_code,List<PackageInfo> apps){
    	  
    	  for (PackageInfo info : apps) {
				if( info.packageName.equals(pkgName) &&
			        version_code  != info.versionCode){
					return info;
				}
		}
			return null;
    	
      }
      
    //刷新pkg包的已下载列表
      private void resetDownloadList(String packageName){
    	  // Reloads only when the downloaded group holds a record for this package; this expects
    	  // that group at index 1.
    	  List<List<DownloadRecord>> records = mAdapter.getDownloadRecords();
		  if(records != null && 
				  records.get(1).size() > 0){
			  for(DownloadRecord item : records.get(1)){
					if(item.pkgName.equals(packageName)){
						reloadContent();
						break;
					}
				}
			}
      }
      //刷新可升级列表
      private void resetUpdateAppList(String packageName){
    	  // Removes the first upgradable entry for the package from group 2, using its index as
    	  // the child position.
    	  List<UpgradableAppInfo> list = mAdapter.getUpgradableAppLists();
			if(list != null){
				for (int i = 0; i < list.size(); i++) {
					UpgradableAppInfo item = list.get(i);
					if(item.pkg.equals(packageName)){
						mAdapter.removeItem(2, i);
						break;
					}
				}
			}
      }
      //刷新已安装列表参数
      private void resetInstalledAppList(){
    	  // Clears the helper's checked state before reading a fresh installed list into the
    	  // adapter.
    	  BrivoViaApplication.getInstance().getGameBoosterHelper().resetCheckedApp();
    	  mAdapter.setInstalledAppLists(BrivoViaApplication.getInstance().getGameBoosterHelper().getInstalledAppList());
      }
      
      private void getAppDetailUrl(int groupPosition, int childPosition){
    	  // Requests the app's detail URL; the reply is handled by mOnGetAppDetailCallback.
    	  String packName = getAppPackageName(groupPosition, childPosition);
    	  mApi.getAppDetail(getActivity(), packName, getAppName(groupPosition, childPosition));
      }
      
      private Api.OnGetAppDetailCallback mOnGetAppDetailCallback = new Api.OnGetAppDetailCallback() {
		@Override
			public void onGetAppDetail(int code, String appDetailUrl, String packageName, String appName) {
				// A non-empty URL opens the details; an empty one falls back to gotoHomePage.
				if (!TextUtils.isEmpty(appDetailUrl)) {
					intentAppDetail(appDetailUrl, packageName, appName);
				}else {
					gotoHomePage(appName);
				}
			}
	};
	
	/**
	 * Group 2 reads the upgradable list and group 3 the installed list; any other group gives
	 * null.
	 */
	private String getAppName(int groupPosition, int childPosition){
		String appName = null;
		if(groupPosition == 2){
			appName = mAdapter.getUpgradableAppLists().get(childPosition).label;
		}else if(groupPosition == 3){
			appName = mAdapter.getInstalledAppLists().get(childPosition).getAppName();
		}
		return appName;
	}
	
	/**
	 * Group 2 reads the upgradable list and every other group the installed list. A null or empty
	 * name becomes "".
	 */
	private String getAppPackageName(int groupPosition, int childPosition){
		String packagename;
		if(groupPosition == 2){
			packagename = mAdapter.getUpgradableAppLists().get(childPosition).pkg;
		}else {
			packagename = mAdapter.getInstalledAppLists().get(childPosition).getPackageName();
		}
		if (TextUtils.isEmpty(packagename)) {
			packagename = "";
		}
		return packagename;
	}
	
	private void intentAppDetail(String appDetailUrl, String packagename, String appName){
		// Store links ignore the given URL and are rebuilt from the package name; with no package
		// name gotoHomePage runs instead.
		if (appDetailUrl.startsWith("market://")) {
			if (TextUtils.isEmpty(packagename)) {
				gotoHomePage(appName);
			} else {
				String url = "market://details?id=" + packagename;
				Util.openMarketUrl(getActivity(), url, null);
			}
		} else {
			// The game id is the text between the last slash and ".html?": a last segment of
			// 123.html?x=1 yields 123, which is then parsed as an int.
			appDetailUrl = appDetailUrl.replace("http://","");
			String gameId=appDetailUrl.substring(appDetailUrl.lastIndexOf("/")+1,appDetailUrl.indexOf(".html?"));
			
			HashMap<String, String> detailMap = new HashMap<String, String>();
			detailMap.put("primary",appName);
			detailMap.put("value",gameId);
			BrivoViaApplication.getInstance().addStat("btn_detail", detailMap);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("primary", "btn_updateapp");
			Util.openAppDetails(getActivity(), Integer.parseInt(gameId), map, "");
			}
	}
		
	/**
	 * Logs the detail statistic, then asks the activity to send its back broadcast.
	 */
	private void gotoHomePage(String appName){
		HashMap<String, String> detailMap = new HashMap<String, String>();
		detailMap.put("primary",appName);
		BrivoViaApplication.getInstance().addStat("btn_detail", detailMap);
		((AppManagerActivity)getActivity()).sendBackBroadcast(true);
	}
	
	@Override
	public void onGetFeatureDeatials(int code, List<App> list, int page,
			int totalCount, String ver, String imageUrl, String description, String title,
			String colmid) {
		// Routes the title by column id: the bottom title is kept for the bottom button, the
		// downloading title goes to the adapter.
		if (colmid.equals(BUTTOM_COLMID)) {
			buttomFeaturedTitle = title;
		} else if (colmid.equals(DOWNLOADING_COLMID)) {
			// The adapter is null if the answer arrives before onCreateView has run.
			if (mAdapter!=null) {
				downloadingFeaturedTitle = title;
				mAdapter.setDownloadingFeatureTitle(downloadingFeaturedTitle);
			}
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Type 0 refreshes installed apps; type 1 also refreshes the downloaded group; type 2
			// additionally drops the package from the update group and evicts its cached icon.
			if (intent.getAction().equals("installed_changed")) {
				int actionType = intent.getIntExtra("type" , 0);
				String pkg = intent.getStringExtra("pkg");
				
				if (actionType == 0) {
					resetInstalledAppList();
				} else if (actionType == 1) {
					resetInstalledAppList();
					resetDownloadList(pkg);
				} else if (actionType == 2) {
					resetDownloadList(pkg);
					resetUpdateAppList(pkg);
					resetInstalledAppList();
					if(getActivity() != null){
		    			AppIconLoader.getInstance(getActivity()).remove(pkg);
					}
				}
			} else if (intent.getAction().equals("only_download_obb_success")){
				// The toast appends its text directly to the name, then the list is reloaded.
				String name = intent.getStringExtra("name");
				Toast.makeText(BrivoViaApplication.getInstance(),name + "files download completed",Toast.LENGTH_LONG).show();
				reloadContent();
			}
		}

	}
	/**
	 * Registered on the activity in onCreate and removed in onDestroy.
	 */
	private void registerMyReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("installed_changed");
		filter.addAction("only_download_obb_success");
		getActivity().registerReceiver(mReceiver,filter);

	}

	@Override
	public void onReceiveMessage(Message message) {
    	// Missing keys fall back to null or 0; of these only versionCode is used below.
    	Bundle data = (Bundle)message.data;
    	String pkg = 	data.containsKey("pkg")?data.getString("pkg"):null;
    	int versionCode = 	data.containsKey("versioncode")?data.getInt("versioncode"):0;
    	long fileLength = 	data.containsKey("filelength")?data.getLong("filelength"):0;
    	long downloadLength =data.containsKey("downloadlength")?data.getLong("downloadlength"):0;
		switch (message.type) {
		case PACKAGE_DOWNLOAD_PREPARE:
			// Reloads through the loader directly and clears isExpand, so a newly prepared task
			// refreshes the list without forcing a group open.
			if(isAdded() && mLoader != null){
				mLoader.onContentChanged();
				isExpand = false;
			}
			break;
		case PACKAGE_DOWNLOAD_PAUSE:
			break;
		case PACKAGE_DOWNLOAD_RESUME:
			// 下载停止后，如果是重新开始下载，则默认展开
			expandGroup(true, 0);
			break;
		case PACKAGE_DOWNLOAD_COMPLETE:
			// 下载完成后出现待安装状态，需要将该tab后面加上亮点
			expandGroup(true,1);
			if(isAdded()){
				((AppManagerActivity)getActivity()).updateTab(true);
			}
			break;
		case PACKAGE_DOWNLOAD_CANCEL:
			// Only a cancel with versionCode -1 reloads, again without allowing expansion.
			if(versionCode == -1 && isAdded() && mLoader != null){
				mLoader.onContentChanged();
				isExpand = false;
			}
			break;
		case PACKAGE_DOWNLOAD_ERROR:
			// Handled the same way as a completed download.
			expandGroup(true,1);
			if(isAdded()){
				((AppManagerActivity)getActivity()).updateTab(true);
			}
			break;
		case PACKAGE_DOWNLOAD_PROGRESS_UPDATE:
			break;
		case PACKAGE_DOWNLOAD_RECV_LENGTH:
			break;
		default:
			break;
		}
		
	}
}
