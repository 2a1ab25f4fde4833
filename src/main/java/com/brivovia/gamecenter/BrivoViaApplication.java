/*
 * Serves as the process-wide application object: it sets up shared state on start and hands out
 * lazily created singletons to the rest of the app. onCreate records the instance and language,
 * starts background work (device registration, upgrade detection, a delayed task that starts
 * download services and prepares the package database), and starts listening for network changes.
 * The other members read that shared state: the statistics line builders, two static LRU session
 * caches, the Volley request queue, the bound DownloadService and the package DAO. A Handler
 * heartbeat then polls whether a launched game is still in front and restores saved radio settings
 * once it is not.
 */
package com.brivovia.gamecenter;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.brivovia.community.R;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.db.BrivoViaDBHelper;
import com.brivovia.gamecenter.db.BrivoViaPkgsDAO;
import com.brivovia.gamecenter.db.BrivoViaPkgsDBHelper;
import com.brivovia.gamecenter.fastdownload.HttpServerService;
import com.brivovia.gamecenter.gcm.RegistrationTask;
import com.brivovia.gamecenter.imageload.ImageCache;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.message.MessagePump;
import com.brivovia.gamecenter.network.HttpClientWrapper;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkStateManager;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.receiver.AlarmReceiver;
import com.brivovia.gamecenter.service.CheckPendingDownloadTaskService;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.service.StatService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.ErrorReporter;
import com.brivovia.gamecenter.util.GameBoosterAppLoaderHelper;
import com.brivovia.gamecenter.util.GameBoosterUIController2;
import com.brivovia.gamecenter.util.HomeIndexDataHelper;
import com.brivovia.gamecenter.util.InstalledGamesHelper;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class BrivoViaApplication extends Application {
	private String mUserAgent;
	private SharedPreferences mPrefs;
	private BrivoViaDAO mDao;
	/**
	 * Set once in onCreate through setApplication; getInstance returns null before that.
	 */
	private static volatile BrivoViaApplication mApp;
	private BrivoViaPkgsDAO mPkgsDao;
	private ErrorReporter mErrorReporter;
	private String mApiHost;
	private ServiceConnection mServiceConnection;
	/**
	 * Class-wide lock so two threads cannot write the unzipped package database file at the same
	 * time.
	 */
	private static final Object SYNC_UNZIPPING_PKGS_DB = new Object();
	private DownloadService mDownloadService;
	private static volatile RequestQueue mRequestQueue;
	private NetworkState mNetworkState;
	private StatService mStatService;
	private static final String TAG = "BrivoViaApplication";
	public static final String IMAGE_DIR = "image";
	public static final String REFRESH_DATA_TYPE = "com.brivovia.gamecenter.refresh.data";
	public static final String REFRESH_DATA_BASE_FRAGMENT_TYPE = "com.brivovia.gamecenter.refresh.basefragment.data";
    public static final String EXIT_TYPE = "com.brivovia.gamecenter.exit";
	public boolean isClientUpgrade;
	public boolean isMainActivityStart;

	/**
	 * Built on first getMessagePump call rather than in onCreate.
	 */
	private MessagePump mMessagePump = null;

	public MessagePump getMessagePump() {
		if (mMessagePump == null) {
			mMessagePump = new MessagePump();
		}
		return mMessagePump;
	}

	/**
	 * Size budget is 1024*200 = 204,800 units, and each entry costs twice its character count, so
	 * a 1,000-character value uses 2,000 and roughly 102,400 characters fit before the least
	 * recently used entries are evicted.
	 */
	private static LruCache<String, String> sSessionCacheMap = new LruCache<String, String>( 1024 * 200 ) {
		protected int sizeOf (String key, String value) {
			return value.length() * 2;
		}
	};

	/**
	 * No sizeOf override, so LruCache counts each entry as 1 and up to 204,800 objects fit.
	 */
	private static LruCache<String, Object> sSessionCacheObjectMap = new LruCache<String, Object>( 1024 * 200 ) {};

	public static void setSession(String key, String value) {
		sSessionCacheMap.put(key, value);
	}

	public static void setSessionObject(String key, Object value) {
		sSessionCacheObjectMap.put(key, value);
	}

	/**
	 * Returns defValue both for keys never set and for keys already evicted from the cache.
	 */
	public static String getSession(String key, String defValue) {
		String result = sSessionCacheMap.get(key);
		return (result != null) ? result : defValue;
	}

	public static Object getSessionObject(String key, Object defValue) {
		Object result = sSessionCacheObjectMap.get(key);
		return (result != null) ? result : defValue;
	}

	public static void removeSession(String key) {
		sSessionCacheMap.remove(key);
	}

	public BrivoViaApplication() {}

	private static synchronized void setApplication(BrivoViaApplication app) {
		mApp = app;
	}

    public static final String APPENTRANCE_INIT = "none";

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so later steps that read mApp or getInstance (the UUID task,
		// isClientUpgrade, the package database code) see this instance.
		setApplication(this);
		GlobalVars.context = this;
		mPrefs = Prefs.getSharedPreferences();

		GlobalVars.currentLanguage = LanguageManager.checkLanguage(this);
		GlobalVars.currentVersion = 17;

		reassignChannelIfNeeded();

		genUUIDAndPostDeviceSpecs(mPrefs);

		ErrorReporter errorReporter = new ErrorReporter(this);
		mErrorReporter = errorReporter;
		Thread.currentThread().setContextClassLoader(errorReporter.getClass().getClassLoader());
		// Must run after ErrorReporter exists, because isClientUpgrade calls addStat, which logs
		// through the statistics service.
		isClientUpgrade = isClientUpgrade();

		long lastInitTime = Prefs.getSharedPreferences().getLong("pre_key_init_time", 0);
		// The stored init time is written on the very first launch (stored value 0) and rewritten
		// after each detected upgrade; otherwise it is left as is.
		if(lastInitTime == 0) {
			Prefs.putObj("pre_key_init_time", System.currentTimeMillis());
		} else if(isClientUpgrade) {
			Prefs.putObj("pre_key_init_time", System.currentTimeMillis());
		}

		AppStateManager.init(this);
		mNetworkState = NetworkUtil.getNetworkState(this);
		// Deferred by 2,000 ms and run off the caller so heavy setup does not hold up onCreate.
		TaskExecutor.scheduleTask(2000, new Runnable() {
			@Override
			public void run() {
				String downloadServiceName = DownloadService.class.getCanonicalName();
				// Download records are marked stopped only when no DownloadService is alive, so a
				// running service's active downloads are not reset.
				if(!Util.isServiceRunning(BrivoViaApplication.this, downloadServiceName)){
					mDao = new BrivoViaDAO(BrivoViaDBHelper.getInstance(BrivoViaApplication.this));
					mDao.updateDownloadRecordStatesToStopped();
					startService(new Intent(BrivoViaApplication.this, DownloadService.class));
				}
				// Passing true makes the call unzip and open the package database now, ahead of
				// later callers.
				getBrivoViaPkgsDAO(true);
				mInstalledGamesHelper = new InstalledGamesHelper();
				gameBoosterAppLoaderHelper = getGameBoosterHelper();

				mInstalledGamesHelper.initInstalledGameInfoListAndMap();
				mInstalledGamesHelper.runRepeatableTasksIfNeeded();

				CheckPendingDownloadTaskService.start(BrivoViaApplication.this, null, false);

				HttpServerService.start(BrivoViaApplication.this);
				postErrorLogs(mErrorReporter);
				Intent alarmIntent =new Intent(BrivoViaApplication.this,AlarmReceiver.class);
				alarmIntent.setAction("ACTION_INITIAL");
				sendBroadcast(alarmIntent);
			}
		});

		monitorNetworkState();
		// Read after the receiver is registered, so refreshNetwork compares later broadcasts with
		// the state seen at start.
		mLastNetworkState = NetworkStateManager.getNetworkState();

		// Binding is asynchronous; getBoundDownloadService returns null until onServiceConnected
		// has run.
		bindDownloadService();
		AccountManager.getInstance();
	}

	public void setImageCache(ImageCache mImageCache) {
		this.imageCache = mImageCache;

	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	private ImageCache imageCache = null;

	public ErrorReporter getErrorReporter() {
		return mErrorReporter;
	}


	public boolean fromAppShortCutIcon = false;

	/**
	 * The base agent is built once and cached in mUserAgent, but "; " and the extra fields from
	 * Util.getUserAgentExtra are appended again on every call.
	 */
	public String getCustomUA() {
		String ua = mUserAgent;
		if (TextUtils.isEmpty(ua)) {
			ua = Util.gennerateUserAgent(BrivoViaApplication.getInstance());
			mUserAgent = ua;
		}

		StringBuilder sb = new StringBuilder(ua).append("; ");
		Util.getUserAgentExtra(this, sb);

		return sb.toString();
	}


	/**
	 * On a background thread, makes sure a UUID exists and posts device details once. The boolean
	 * result of the post is saved, so a failed post (false) is retried on the next launch.
	 */
	private void genUUIDAndPostDeviceSpecs(final SharedPreferences prefs) {
		TaskExecutor.executeTask(new Runnable(){
			@Override
			public void run() {
				String uuid = prefs.getString("pref_uuid", null);
				// A fresh install creates the UUID and posts right away; an existing UUID posts
				// only if no earlier post succeeded.
				if (uuid == null) {
					uuid = ensureUUIDIsExisting(prefs);
					Prefs.putObj("pref_posted_device_specs", postDeviceSpecs(uuid));
				} else {
					if (!prefs.getBoolean("pref_posted_device_specs", false)) {
						Prefs.putObj("pref_posted_device_specs", postDeviceSpecs(uuid));
					}
				}
			}

			private boolean postDeviceSpecs( String uuid ) {
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
				String clientVersion = Util.getVersionName(BrivoViaApplication.this);
				String channel = BusinessUtil.getChannelId( BrivoViaApplication.this );
				String deviceId = telephonyManager.getDeviceId();
				String subscriberId = telephonyManager.getSubscriberId();
				String deviceModel = Build.MODEL;
				String macAddress = Util.getWifiMacAddress(mApp);
				return NetService.postDeviceSpecs(clientVersion, uuid, channel, deviceId, subscriberId, deviceModel, macAddress);
			}
		});
	}

	/**
	 * Creates the statistics service on first use; the synchronized callers below make this a
	 * single creation.
	 */
	private synchronized void ensureStatService() {
		if (mStatService == null) {
			mStatService = new StatService(this);
		}
	}

	public synchronized void addStat(String stat) {
		ensureStatService();
		if (mStatService != null) {
			LogUtils.v(stat);
			mStatService.addStat(stat);
		}
	}

	public synchronized void addStat(String stat, boolean uploadImmediately) {
		ensureStatService();
		if (mStatService != null) {
			mStatService.addStat(stat, uploadImmediately);
		}
	}

	/**
	 * Builds a backtick-separated line in the order key, primary, value, secondary, with absent
	 * keys left empty. For example key "open" with only primary "a" gives "open`a``". A null map
	 * gives all three fields empty.
	 */
	public void addStat(String key, HashMap<String, String> map) {
		if (map == null) {
			map = new HashMap<String, String>();
		}

		String[] keys = {"primary", "value", "secondary"};
		String[] vals = new String[keys.length];
		StringBuilder stat = Util.getThreadSafeStringBuilder();
		stat.append(key);
		for (int i = 0; i < keys.length; i++) {
			vals[i] = map.containsKey(keys[i]) ? map.get(keys[i]) : "";
			stat.append("`").append(vals[i]);
		}

		addStat(stat.toString());
	}

	/**
	 * Needs exactly three values, which keeps the same four-field shape as the map overload; any
	 * other count throws IllegalStateException.
	 */
	public void addStat(String key, String... keyVals) {
		if (keyVals.length != 3) {
			throw new IllegalStateException("参数长度不正确");
		}

		StringBuilder stat = new StringBuilder();
		stat.append(key);
		for (String v : keyVals) {
			stat.append("`").append(v);
		}
		addStat(stat.toString());
	}

	public void addStatOnlyAction(String action) {
		// Three backticks give the same four-field line with all three value fields empty.
		addStat(action + "```");
	}

	/**
	 * Synchronized so concurrent callers cannot each create a different UUID. The "activate" stat
	 * is logged only when a new UUID is made, with density in the last field.
	 */
	public synchronized String ensureUUIDIsExisting(SharedPreferences prefs) {
		String uuid = prefs.getString("pref_uuid", null);
		if (uuid == null) {
			String density = Util.getDensity(BrivoViaApplication.this);
			addStat("activate```" + density);

			uuid = UUID.randomUUID().toString();
			Prefs.putObj("pref_uuid", uuid);
		}
		return uuid;
	}

	public static BrivoViaApplication getInstance() {
		return mApp;
	}

	public BrivoViaDAO getBrivoViaDAO() {
		if (mDao == null) {
			mDao = new BrivoViaDAO(BrivoViaDBHelper.getInstance(this));
		}
		return mDao;
	}

	public String getUserAgent() {
		String ua = mUserAgent;
		if (TextUtils.isEmpty(ua)) {
			ua = Util.gennerateUserAgent(BrivoViaApplication.getInstance());
			mUserAgent = ua;
		}

		return ua;
	}

	/**
	 * The host is read from string resources on first call and cached in mApiHost afterwards.
	 */
	public final String getApiHost() {
		if (mApiHost == null) {
			loadApiHost();
		}

		return mApiHost;
	}

	private void loadApiHost() {
		mApiHost = getResources().getString(R.string.api_host);
	}

	public void bindDownloadService() {
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				try {
					// The instanceof check makes a binder of any other type leave mDownloadService
					// unchanged instead of failing on the cast.
					if (service instanceof DownloadService.Binder) {
						DownloadService.Binder dsBinder = (DownloadService.Binder) service;
						mDownloadService = dsBinder.getDownloadService();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mDownloadService = null;
			}
		};

		Intent bindDownloadService = new Intent(BrivoViaApplication.this, DownloadService.class);
		bindService(bindDownloadService, mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Binds only if no binding was ever attempted, and returns the current reference, which may
	 * still be null while the connection is pending.
	 */
	public DownloadService getBoundDownloadService() {
		if (mServiceConnection == null) {
			bindDownloadService();
		}
		return mDownloadService;
	}

	private void setNetworkState(NetworkState state) {
		mNetworkState = state;
		// Only the 2G WAP state turns the HTTP proxy on; every other state, including unavailable,
		// turns it off.
		if (state == NetworkState.NET_2G_WAP) {
			HttpClientWrapper.setUseProxy(true);
		} else {
			HttpClientWrapper.setUseProxy(false);
		}
	}

	public NetworkState getNetworkState() {
		if (mNetworkState == null) {
			mNetworkState = NetworkUtil.getNetworkState(this);
		}
		return mNetworkState;
	}

	/**
	 * True when an update check is due. The last rejection must be absent or older than
	 * 1000*3600*24 = 86,400,000 ms. Channels starting with "wm" (any case) must also have a saved
	 * first-start time older than that same span. Any exception, for example a null channel id,
	 * yields false.
	 */
	public boolean needCheckNewVersion(Context context, SharedPreferences mPref) {
		boolean should = false;
		try {
			boolean shouldCheck = true;
			String channel = BusinessUtil.getChannelId(context);
			if (channel.toLowerCase().startsWith("wm")) {
				shouldCheck = false;
			}

			long one_week = 1000L * 3600 * 24;
			long lastRejectTs = mPref.getLong("pref_last_reject_upgrade_timestamp", 0);
			if (lastRejectTs == 0 || lastRejectTs + one_week < System.currentTimeMillis()) {
				// "wm" channels only check once the installed apk is old enough
				if (!shouldCheck) {
					String packageName = getPackageName();
					ApplicationInfo ainfo = getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
					File applicationFile = null;
					applicationFile = new File(ainfo.sourceDir);

					long firstTs = mPref.getLong("tmp_first_start_ts", 0);
					// The saved first-start time restarts when it is missing or older than the
					// installed APK file, so reinstalling or updating restarts the wait. Example:
					// an APK modified after the saved time resets it to now, and the check stays
					// off for another 86,400,000 ms.
					if (firstTs == 0 || firstTs < applicationFile.lastModified()) {
						firstTs = System.currentTimeMillis();
						Prefs.putObj("tmp_first_start_ts", firstTs);
					}

					if (firstTs + one_week < System.currentTimeMillis()) {
						shouldCheck = true;
					} else {
						shouldCheck = false;
					}
				}

				if (shouldCheck) {
					should = true;
				}
			}
		} catch (Exception e) {
			should = false;
		}

		return should;
	}

	/**
	 * Returns null if the DAO was never built and init is false. With init true it first makes
	 * sure pkgs.db holds the package list bundled as the gzip asset "pkgs", then creates the DAO.
	 */
	public BrivoViaPkgsDAO getBrivoViaPkgsDAO(boolean init) {
		if(mPkgsDao == null && init) {
			// do compatible for pkgs.db
			final String tmpPkgsDbName = "pkgs.db.tmp";
			final File tmpPkgsDbFile = getDatabasePath(tmpPkgsDbName);

			final String mainPkgsDbName = "pkgs.db";
			String mainPkgsDbPath = mApp.getDatabasePath(mainPkgsDbName).getAbsolutePath();
			String unzipPath = mainPkgsDbPath;

			synchronized (SYNC_UNZIPPING_PKGS_DB) {
				int appVersion;
				try {
					appVersion = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// Falls back to version 1 when the package lookup fails.
					appVersion = 1;
				}

				boolean mainPkgsDbultExists = new File(mainPkgsDbPath).exists();
				int pkgsDbAppVersionBase = mPrefs.getInt("pref_key_cur_pkgs_db", 0);
				// Unzips when pkgs.db is missing or the app's versionCode exceeds the version
				// recorded at the last unzip.
				if(mainPkgsDbultExists == false || appVersion > pkgsDbAppVersionBase) {
					// Decompress pkgs file.
					InputStream pkgs = null;
					OutputStream out = null;
					try {
						pkgs = new GZIPInputStream(mApp.getAssets().open("pkgs"));
						// When a database from a recorded version above 8 already exists, the
						// asset goes to the .tmp file so existing rows survive and are merged
						// later. Example: recorded 12 with versionCode 17 unzips to pkgs.db.tmp;
						// recorded 5 overwrites pkgs.db directly.
						if(mainPkgsDbultExists && pkgsDbAppVersionBase > 8) {
							unzipPath = tmpPkgsDbFile.getAbsolutePath();
						}
						File unzipDbFile = new File(unzipPath);
						LogUtils.e(unzipDbFile.getAbsolutePath() + "---" + unzipDbFile.exists());

						out = new FileOutputStream(unzipDbFile);
						byte[] buf = new byte[4096];
						int len = 0;
						while ((len = pkgs.read(buf)) != -1) {
							out.write(buf, 0, len);
						}

						// Recorded only after the whole stream is copied, so a failed unzip is
						// attempted again on the next call.
						Prefs.putObj("pref_key_cur_pkgs_db", appVersion);
					} catch (final Exception e) {
						e.printStackTrace();
					} finally {
						Util.closeCloseable(pkgs);
						Util.closeCloseable(out);
					}
				}
			}

			BrivoViaPkgsDBHelper dbHelper = new BrivoViaPkgsDBHelper(this);
			mPkgsDao = new BrivoViaPkgsDAO(dbHelper);

			// A leftover .tmp file means a fresh bundled list still has to be folded into the main
			// database.
			if(tmpPkgsDbFile.exists()) {
				mergePkgsDatabases(tmpPkgsDbName, tmpPkgsDbFile, dbHelper);
			}
		}
		return mPkgsDao;
	}

	/**
	 * Copies every pkg_name from the temporary database into the main one inside a single
	 * transaction, then deletes the temporary file.
	 */
	private void mergePkgsDatabases(final String tmpPkgsDbName, final File tmpPkgsDbFile, BrivoViaPkgsDBHelper dbHelper) {
		// Version 1 with empty callbacks only opens the already unzipped file; no schema is
		// created or changed.
		SQLiteOpenHelper tmpDbHelper = new SQLiteOpenHelper(BrivoViaApplication.this, tmpPkgsDbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};

		SQLiteDatabase mainDb = null, tmpDb = null;
		Cursor cursor = null;
		boolean transactionBeganFlag = false;
		try {
			mainDb= dbHelper.getWritableDatabase();
			tmpDb = tmpDbHelper.getReadableDatabase();
			mainDb.beginTransaction();
			transactionBeganFlag = true;

			// INSERT OR IGNORE skips rows that would break a constraint in the main table instead
			// of aborting the whole merge.
			SQLiteStatement statement = mainDb.compileStatement("INSERT OR IGNORE INTO pkgs (pkg_name) VALUES (?)");
			cursor = tmpDb.rawQuery("SELECT pkg_name FROM pkgs", null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String pkgName = cursor.getString(0);
					statement.bindString(1, pkgName);
					statement.executeInsert();
					cursor.moveToNext();
				}
			}

			// Only reached when every row was copied; if an exception skips it, endTransaction
			// rolls the inserts back.
			mainDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (transactionBeganFlag) {
				mainDb.endTransaction();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (tmpDb != null) {
				tmpDb.close();
			}
			// The temporary file is deleted even when the merge fails, so that copy is not merged
			// again on a later call.
			if (tmpPkgsDbFile.exists()) {
				tmpPkgsDbFile.delete();
			}
		}
	}

	/**
	 * Holds APPENTRANCE_INIT until setAppEntranceIfNone records the first entry point.
	 */
	private String appEntrance = APPENTRANCE_INIT;

	/**
	 * Previous network state, used by refreshNetwork to detect a change from unavailable to
	 * connected.
	 */
	private NetworkState mLastNetworkState = NetworkState.UNAVAILABLE;


	public boolean isGCMSupport = true;
	private InstalledGamesHelper mInstalledGamesHelper;
	public int gcmRegisterCount ;
	public final int gcmRegisterMaxCount = 3;
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops the heartbeat messages so the polling loop ends with the application.
		gameBoosterAppLoaderHelper.unregisterReceiver();
		if(null != globalHeartBeatHandler){
			globalHeartBeatHandler.removeMessages(0);
		}
	}

	private void postErrorLogs(ErrorReporter errorReporter) {
		errorReporter.checkAndPostCrashLog();
	}

	private void monitorNetworkState() {
		// 添加网络监听，如果网络由无连接状态到有连接状态时，注册推送
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Every connectivity broadcast refreshes the cached state and proxy setting, then checks
		// whether the connection has just come back.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BrivoViaApplication.this.setNetworkState(NetworkUtil.getNetworkState(BrivoViaApplication.mApp));
				refreshNetwork();
			}
		}, intentFilter);
	}

	private void refreshNetwork() {
		NetworkState nowNetworkState = NetworkStateManager.getNetworkState();
		// Acts only on a change from unavailable to any connected state: it registers for push,
		// tells listeners to reload data and requests the home index.
		if (mLastNetworkState == NetworkState.UNAVAILABLE
				&& nowNetworkState != NetworkState.UNAVAILABLE) {
			RegistrationTask task = new RegistrationTask(this);
			task.execute();
			
			Intent intent = new Intent();
			intent.setAction(REFRESH_DATA_TYPE);
			sendBroadcast(intent);

			getHomeIndexDataHelper().requestIfNetworkAvailable();
		}
		// Updated on every broadcast, so the reload above runs once per reconnection and not on
		// each change between connected types.
		mLastNetworkState = NetworkStateManager.getNetworkState();

	}
	public boolean isHomeJSONDecodStart  = false;

	private HashMap<String, Object> mDataCache = new HashMap<String, Object>();


	/**
	 * Compares the installed versionCode with the one stored last time. A first run stores it and
	 * returns false. A higher code logs an "upgrade" stat with the channel and the hour (format
	 * yyyy-MM-dd HH), stores the new code and returns true. An equal or lower code returns false
	 * and leaves the stored value as it is.
	 */
	private boolean isClientUpgrade() {
		boolean isUpgrade = false;
		int currentVersion = Util.getVersionCode(this);
		int lastVersion = Prefs.getSharedPreferences().getInt("pref_key_client_version", 0);
		if(lastVersion == 0) {
			Prefs.putObj("pref_key_client_version", currentVersion);
		} else {
			if(currentVersion > lastVersion) {

				Date now = new Date();
				SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH");
				addStat(
						"upgrade" +
						"`" +
						BusinessUtil.getChannelId(mApp) +
						"`" +
						dateFormat.format(now) +
						"`"
				);
				isUpgrade = true;
				Prefs.putObj("pref_key_client_version", currentVersion);
			}
		}
		return isUpgrade;
	}

	private void reassignChannelIfNeeded() {
	}
	private GameBoosterAppLoaderHelper gameBoosterAppLoaderHelper ;

	/**
	 * Lazily created, and also pulled in by the delayed startup task.
	 */
	public GameBoosterAppLoaderHelper getGameBoosterHelper() {
		if(null == gameBoosterAppLoaderHelper) {
			gameBoosterAppLoaderHelper = new GameBoosterAppLoaderHelper(this);
		}
		return gameBoosterAppLoaderHelper;
	}



	private boolean checkMainProcess() {
		ActivityManager mActivityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos =  mActivityManager.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo appProcess : infos){
			if(appProcess.processName.equals(getPackageName())){
				if(appProcess.pid == android.os.Process.myPid()){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
    }

	/**
	 * Double-checked locking on the volatile static field, so at most one Volley queue is created
	 * even when callers race.
	 */
	public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            synchronized (BrivoViaApplication.class) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(getApplicationContext());
                }
            }
        }
        return mRequestQueue;
    }

    /**
     * An empty or null tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
     * requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, since the queue is created only on demand.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


	public String getAppEntrance() {
		return appEntrance;
	}

	/**
	 * Only the first entry point sticks; later calls are ignored until resetAppEntrance puts the
	 * placeholder back.
	 */
	public void setAppEntranceIfNone(String appEntrance) {
        if(this.appEntrance.equals(APPENTRANCE_INIT)) {
            this.appEntrance = appEntrance;
        }
		LogUtils.w("appEntrance--->" + this.appEntrance);
	}

    public void resetAppEntrance() {
        this.appEntrance = APPENTRANCE_INIT;
        LogUtils.w("appEntrance--->" + this.appEntrance);
    }

	private HomeIndexDataHelper mHomeIndexDataHelper;
	public HomeIndexDataHelper getHomeIndexDataHelper() {
		if( null == mHomeIndexDataHelper ){
			mHomeIndexDataHelper = new HomeIndexDataHelper(this);
		}
		return mHomeIndexDataHelper;
	}

	/**
	 * Created with the no-argument Handler, so it runs on the thread that constructs the
	 * application. Each message reposts itself after 5,000 ms while the launched game or this app
	 * is still in front; once neither is, it restores the saved radios and stops reposting.
	 */
	public Handler globalHeartBeatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isTheGameStartFromClient()) {
				sendEmptyMessageDelayed(0, 5*1000);
			} else {
				resetSavingMode();
			}
		}
	};

	/**
	 * Turns GPS, mobile data, Wi-Fi and Bluetooth back on when their saved flag says they were on.
	 * Each flag is cleared only after its toggle succeeds, and each failure is swallowed so the
	 * remaining radios are still tried.
	 */
	private void resetSavingMode() {
		// restore gps
		boolean isGPSEnable = Prefs.getSharedPreferences().getBoolean(GameBoosterUIController2.GPS_LAST_STATE, false);
		if (isGPSEnable) {
			try {
				Util.toggleGPSModule(this, true);
				Prefs.putObj(GameBoosterUIController2.GPS_LAST_STATE, false);
			} catch (Exception e) {
			}
		}
		// restore 2G/3G
		boolean isGPRSEnable = Prefs.getSharedPreferences().getBoolean(GameBoosterUIController2.GPRS_LAST_STATE, false);
		if (isGPRSEnable) {
			try {
				Util.toggleGPRS(this, true);
				Prefs.putObj(GameBoosterUIController2.GPRS_LAST_STATE, false);
			} catch (Exception e) {
			}
		}
		// restore wifi
		boolean isWifiEnable = Prefs.getSharedPreferences().getBoolean(GameBoosterUIController2.WIFI_LAST_STATE, false);
		if (isWifiEnable) {
			try {
				Util.toggleWifi(this, true);
				Prefs.putObj(GameBoosterUIController2.WIFI_LAST_STATE, false);
			} catch (Exception e) {
			}
		}
		// restore BlueTooth
		boolean isBTEnable = Prefs.getSharedPreferences().getBoolean(GameBoosterUIController2.BT_LAST_STATE, false);
		if (isBTEnable) {
			try {
				Util.toggleBlueTooth(this, true);
				Prefs.putObj(GameBoosterUIController2.BT_LAST_STATE, false);
			} catch (Exception e) {
			}
		}
		int brightness = Prefs.getSharedPreferences().getInt(GameBoosterUIController2.BRIGHTNESS_LAST_STATE, 0);
		if(brightness != 0) {
		}


	}
	/**
	 * Returns true when the first running process name starts with the saved game package, or when
	 * the top task's base activity belongs to that package or to this app.
	 */
	private boolean isTheGameStartFromClient() {
		boolean isGameStartFromClient  = false;

		ActivityManager activityManager  = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		if (runningAppProcesses!= null && runningAppProcesses.size()>0){
			ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcesses.get(0);
			String mPackageName = Prefs.getSharedPreferences().getString(GameBoosterUIController2.OPEN_APP_ID,"");
			String runningProcessName = runningAppProcessInfo.processName ;
			if (runningProcessName.startsWith(mPackageName)){
				return true;
			}
		}

		List<ActivityManager.RunningTaskInfo> runningTaskInfos= activityManager.getRunningTasks(1);
		if (runningAppProcesses !=  null && runningTaskInfos.size()>0){
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
			String mPackageName = Prefs.getSharedPreferences().getString(GameBoosterUIController2.OPEN_APP_ID,"");
			String runningTopActivityName = runningTaskInfo.baseActivity.getPackageName();
			if (runningTopActivityName.equalsIgnoreCase(mPackageName) || runningTopActivityName.equalsIgnoreCase(this.getPackageName())){
				return true;
			}

		}

		return isGameStartFromClient;

	}

	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	public WindowManager.LayoutParams getWindowParams(){
		return windowParams;
	}

	/**
	 * The map is recreated if it is null, so put and get never see a null map; values stay until
	 * overwritten.
	 */
	public void putDataCache(String key, Object value){
		if(mDataCache == null){
			mDataCache = new HashMap<String, Object>();
		}
		mDataCache.put(key, value);
	}

	public Object getDataCache(String key){
		if(mDataCache == null){
			mDataCache = new HashMap<String, Object>();
		}
		return mDataCache.get(key);
	}
}
