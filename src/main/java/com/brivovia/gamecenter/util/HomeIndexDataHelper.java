/*
 * Keeps a cached copy of the home page JSON and its images on local storage, and shows those
 * images in views. A fetch runs once on demand or hourly from a main-thread Handler, trying the
 * network up to three times. When the returned ver differs from the stored one,
 * decodeJsonWithNetwork evicts cached images the new page no longer references, prefetches up to
 * 35 images and writes the JSON to a per-channel file. The resources directory is held in a static
 * field, unpacked from a bundled zip by runSyncInitializations, and holds that JSON, a version
 * file and the disk image cache. A language-change message moves the directory and cache to a
 * per-language path, and JSON file reads and writes share one lock.
 */
package com.brivovia.gamecenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.imageload.DiskCacheHelper;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.network.NetService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeIndexDataHelper implements MessageCallback {

	private Context mContext;

	private DiskCacheHelper mDiskCacheHelper;

	/**
	 * Static, so initialization in every instance is serialized on the same monitor; the
	 * zero-length array serves only as a lock.
	 */
	private static final byte[] INITIALIZATION_LOCK = new byte[0];

	/**
	 * Static lock shared by readDiskJson and writeJson2Disk across all instances.
	 */
	private static final byte[] JSON_IO_LOCK = new byte[0];

	private final int WHAT_TASK = 1;

	/**
	 * Network attempts per requestOnce run; retryCount is reset to 0 at the start of each run.
	 */
	private final int maxRetryCount = 3;
	private int retryCount;

	private final String DEFAULT_INDEX_ZIP_FILE = "index.zip";

	/**
	 * Static and filled lazily by getResourcesDir, so every instance shares one directory; an
	 * empty value means not yet computed, and resetResourcesDir overwrites it after a language
	 * change.
	 */
	public static String mRresourcesDir = "";

	private static final String VERSION_FILE = "ver.txt";

	/**
	 * Cap on images prefetched for a new page: only the first 35 decoded URLs are downloaded.
	 */
	private static final int maxImageCount = 35;

	private Handler mHandler;

	/**
	 * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), the delay between scheduled fetches.
	 */
	private static final int SCHEDULE_TIME = 60 * 60 * 1000;

	/**
	 * True while the hourly schedule is active; the handler re-posts its message only while this
	 * stays true.
	 */
	private boolean isTaskStart;

	/**
	 * Both language fields start equal; a language change updates only the current one, and
	 * decodeJsonWithNetwork uses the mismatch to drop one response and make them equal again.
	 */
	private String mCurrentLangauge;
	private String mLastLangauge;
	
	/**
	 * 首页json获取状态，0：未获取；1：已获取
	 */
	private int hasData;

	public HomeIndexDataHelper(Context c) {
		// Bound to the main looper, so requestOnce is started on the UI thread and its network
		// work moves to a background task; after each run the message is re-posted an hour later
		// while the schedule is active, forming a repeating timer.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == WHAT_TASK) {
					requestOnce();
					if (isTaskStart) {
						mHandler.sendEmptyMessageDelayed(WHAT_TASK,
								SCHEDULE_TIME);
					}
				}
			}
		};
		mContext = c;
		// The resources directory must be computed before the disk cache is built inside it.
		String dirPath = getResourcesDir();
		mDiskCacheHelper = new DiskCacheHelper(
				new DiskCacheHelper.ImageCacheParams(dirPath), c);
		mLastLangauge = GlobalVars.currentLanguage;
		mCurrentLangauge = GlobalVars.currentLanguage;
		// Routes language switches to onReceiveMessage.
		BrivoViaApplication.getInstance().getMessagePump()
				.register(com.brivovia.gamecenter.message.Message.Type.CHANGE_LANGUAGE, this);

	}

	/**
	 * Recursively collects image URLs, each prefixed with imgDomain. Example:
	 * {"data":[{"iconurl":"/a.png"}]} with domain "D" recurses into the element and returns
	 * ["D/a.png"]. A null object yields an empty list, and a JSONException ends the walk while
	 * keeping the URLs found so far.
	 */
	private List<String> decodeChildJSONObject(JSONObject json, String imgDomain) {

		List<String> imgUrls = new ArrayList<String>();

		if (json == null) {
			return imgUrls;
		}

		try {
			// Under "ext" then "data", every key maps to an array of objects; from each object the
			// first image key met in iteration order supplies one URL, and non-object entries are
			// skipped.
			if (json.has("ext")) {
				JSONObject extJson = json.getJSONObject("ext");
				if (extJson != null) {
					
					JSONObject extData = extJson.optJSONObject("data");
					if (extData != null) {

						Iterator<String> keyIterator = extData.keys();

						while (keyIterator.hasNext()) {

							String key = keyIterator.next();

							JSONArray jsonArray = extData.optJSONArray(key);

							if (jsonArray != null) {

								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject item = jsonArray
											.optJSONObject(i);

									if (item != null) {

										Iterator<String> innerKeyIterator = item
												.keys();

										while (innerKeyIterator.hasNext()) {

											String key1 = innerKeyIterator
													.next();
											if ("iconurl".equals(key1)
													|| "imageurl".equals(key1)
													|| "imageUrl".equals(key1)) {

												String url = item
														.optString(key1);

												if (!TextUtils.isEmpty(url)) {
													imgUrls.add(imgDomain + url);

												}
												// Only one URL per object is taken, even if it
												// carries several image keys.
												break;
											}

										}

									}

								}

							}

						}
					}
					
				}
			}
			

			// A node without "data" is a leaf: it contributes at most one URL, from its first
			// image key.
			if (!json.has("data")) {

				Iterator<String> keyIterator = json.keys();

				while (keyIterator.hasNext()) {

					String key = keyIterator.next();

					if ("iconurl".equals(key) || "imageurl".equals(key)
							|| "imageUrl".equals(key)) {

						String url = json.optString(key);

						if (!TextUtils.isEmpty(url)) {
							imgUrls.add(imgDomain + url);

						}
						break;
					}

				}

			} else {
				// A non-empty "data" array is walked element by element; getJSONObject throws on a
				// non-object element, which stops the whole walk.
				JSONArray jsonArray = json.optJSONArray("data");

				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject childJsonObject = jsonArray
								.getJSONObject(i);

						List<String> subimgs = decodeChildJSONObject(
								childJsonObject, imgDomain);

						if (subimgs != null && subimgs.size() > 0) {
							imgUrls.addAll(subimgs);

						}

					}
				} else {
					// An empty array or a "data" object lands here; for an array optJSONObject
					// returns null and the recursion adds nothing.
					JSONObject childJsonObject = json.optJSONObject("data");

					List<String> subimgs = decodeChildJSONObject(
							childJsonObject, imgDomain);

					if (subimgs != null && subimgs.size() > 0) {
						imgUrls.addAll(subimgs);

					}
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return imgUrls;
	}

	/**
	 * Downloads one image into the disk cache unless it is already there. The load is started on
	 * the UI thread and the write to disk runs on a background task; failed loads are ignored and
	 * a null bitmap is skipped.
	 */
	private void saveBitmapToDisk(final String url) {
		if (!TextUtils.isEmpty(url)) {
			Bitmap diskBitmap = mDiskCacheHelper.getBitmapFromDiskCache(url);

			if (diskBitmap == null) {

				TaskExecutor.runTaskOnUiThread(new Runnable() {

					@Override
					public void run() {

						VolleyImageLoaderUtil.getInstance()
								.loadImageForCallback(url,
										new ImageLoader.ImageListener() {

											@Override
											public void onResponse(
													ImageLoader.ImageContainer imageContainer,
													boolean isImmediate) {
												final Bitmap bitmap = imageContainer
														.getBitmap();

												if (bitmap != null) {
													TaskExecutor
															.executeTask(new Runnable() {

																@Override
																public void run() {
																	mDiskCacheHelper
																			.addBitmapToCache(
																					url,
																					bitmap);

																}
															});
												}

											}

											@Override
											public void onErrorResponse(
													VolleyError error) {

											}
										});
					}

				});

			}

		}
	}

	/**
	 * Overload without size hints; passes 0 for width and height to the sampling calls.
	 */
	public void displayImage(final ImageView imageView, final String url,
			final int defualtRes) {
		displayImage(imageView, url, 0, 0, defualtRes);
	}

	/**
	 * Shows an image from the disk cache, else from the network loader, else from a file in the
	 * resources directory. The view is tagged with url, so a callback arriving after the view was
	 * bound to another URL sees a different tag and does not set this bitmap.
	 */
	public void displayImage(final ImageView imageView, final String url,
			final int reqWidth, final int reqHeight, final int defualtRes) {
		imageView.setTag(null);
		imageView.setTag(url);

		// A positive resource id shows a placeholder at once; 0 or a negative id leaves the
		// current drawable in place.
		if (defualtRes > 0) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(
					defualtRes));

		}
		// The disk lookup runs on the calling thread, sampled to reqWidth by reqHeight.
		Bitmap bitmap = mDiskCacheHelper.getBitmapFromDiskCache(url, reqWidth,
				reqHeight);

		if (bitmap == null) {
			VolleyImageLoaderUtil.getInstance().loadImageForCallback(url,
					new ImageLoader.ImageListener() {

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer,
								boolean isImmediate) {
							if (imageView.getTag() != null
									&& imageView.getTag().equals(url)) {
								if (imageContainer.getBitmap() != null) {
									imageView.setImageBitmap(imageContainer.getBitmap());
								} else {
									// With no bitmap in the response, a background task looks in
									// the resources directory for the file named by the hashed URL
									// plus ".0", decodes it sampled, and sets it on the view from
									// the UI thread.
									TaskExecutor.executeTask(new Runnable() {

										@Override
										public void run() {
											String tempUrl = Util
													.hashKeyForDisk(url);

											String filePath = getResourcesDir()
													+ File.separator + tempUrl
													+ "." + "0";
											File file = new File(
													filePath);
											if (file.exists()) {
												final Bitmap bitmap = BitmapUtil
														.decodeSampledBitmapFromFileName(
																filePath,
																reqWidth,
																reqHeight);
												if (bitmap != null) {
													TaskExecutor
															.runTaskOnUiThread(new Runnable() {

																@Override
																public void run() {
																	if (imageView != null) {
																		imageView
																				.setImageBitmap(bitmap);
																	}
																}
															});

												}
											}
										}

									});
								}
							} else {
								// The tag no longer matches url, so the view shows the
								// placeholder, or nothing when there is none.
								if (defualtRes > 0) {
									imageView.setImageDrawable(mContext
											.getResources().getDrawable(
													defualtRes));
								} else {
									imageView.setImageDrawable(null);
								}
							}

						}

						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors reset the view only while it is still tagged with this url.
							if (imageView.getTag() != null
									&& imageView.getTag().equals(url)) {
								if (defualtRes > 0) {
									imageView.setImageDrawable(mContext
											.getResources().getDrawable(
													defualtRes));
								} else {
									imageView.setImageDrawable(null);
								}
							}

						}
					}, reqWidth, reqHeight);
		} else {
			imageView.setImageBitmap(bitmap);

		}

	}

	/**
	 * Same flow as displayImage, but callback.onCall runs after the outcome: after a disk hit,
	 * after each response and after each error. callback is called without a null check, so it
	 * must not be null.
	 */
	public void displayImageWithCallback(final ImageView imageView,
			final String url, final int reqWidth, final int reqHeight,
			final int defualtRes, final ICall callback) {

		imageView.setTag(null);
		imageView.setTag(url);

		if (defualtRes > 0) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(
					defualtRes));

		}
		Bitmap bitmap = mDiskCacheHelper.getBitmapFromDiskCache(url, reqWidth,
				reqHeight);

		if (bitmap == null) {
			VolleyImageLoaderUtil.getInstance().loadImageForCallback(url,
					new ImageLoader.ImageListener() {

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer,
								boolean isImmediate) {
							if (imageView.getTag() != null
									&& imageView.getTag().equals(url)) {
								if (imageContainer.getBitmap() != null) {
									imageView.setImageBitmap(imageContainer.getBitmap());
								} else {
									TaskExecutor.executeTask(new Runnable() {

										@Override
										public void run() {
											String tempUrl = Util
													.hashKeyForDisk(url);

											String filePath = getResourcesDir()
													+ File.separator + tempUrl
													+ "." + "0";
											File file = new File(
													filePath);
											if (file.exists()) {
												final Bitmap bitmap = BitmapUtil
														.decodeSampledBitmapFromFileName(
																filePath,
																reqWidth,
																reqHeight);
												if (bitmap != null) {
													TaskExecutor
															.runTaskOnUiThread(new Runnable() {

																@Override
																public void run() {
																	if (imageView != null) {
																		imageView
																				.setImageBitmap(bitmap);
																	}
																}
															});

												}
											}
										}

									});
								}
							} else {
								if (defualtRes > 0) {
									imageView.setImageDrawable(mContext
											.getResources().getDrawable(
													defualtRes));
								} else {
									imageView.setImageDrawable(null);
								}
							}
							// Runs before the file-fallback task started above has set its bitmap.
							callback.onCall();

						}

						@Override
						public void onErrorResponse(VolleyError error) {
							if (imageView.getTag() != null
									&& imageView.getTag().equals(url)) {
								if (defualtRes > 0) {
									imageView.setImageDrawable(mContext
											.getResources().getDrawable(
													defualtRes));
								} else {
									imageView.setImageDrawable(null);
								}
							}
							callback.onCall();

						}
					}, reqWidth, reqHeight);
		} else {
			imageView.setImageBitmap(bitmap);

			callback.onCall();
		}

	}

	/**
	 * Entry point for a freshly fetched page. The synchronized guard covers only these checks and
	 * the task submission; the version comparison, eviction, prefetch and write run later on a
	 * background thread.
	 */
	public synchronized void decodeJsonWithNetwork(
			final JSONObject jsonObject) {
		// After a language change the two fields differ, so the first response to arrive is
		// dropped and they are made equal again; the next response is processed.
		if (!mCurrentLangauge.equals(mLastLangauge)) {
			mLastLangauge = mCurrentLangauge;
			return;
		}

		// Application-wide flag set while a decode task runs, so a page arriving meanwhile is
		// dropped rather than queued.
		if (BrivoViaApplication.getInstance().isHomeJSONDecodStart) {
			return;
		}


		TaskExecutor.executeTask(new Runnable() {

			@Override
			public void run() {
			
				if (jsonObject != null) {
					BrivoViaApplication.getInstance().isHomeJSONDecodStart = true;
					int status = jsonObject.optInt("status");

					String ver = jsonObject.optString("ver");

					// The preference key depends on the language, so each language compares
					// against its own saved ver.
					String localVer = Prefs.getSharedPreferences().getString(
							getCurrentIndexVerPref(), "");

					boolean extChange = Prefs.getSharedPreferences()
							.getBoolean(
									"pre_key_home_ext_data_change",
									false);

					// Work happens when status is 200 and ver is non-empty and differs from the
					// stored one, or when the ext-change flag is set; the flag is cleared first so
					// it triggers only once.
					if ((status == 200 && !TextUtils.isEmpty(ver) && !ver
							.equals(localVer)) || extChange) {

						Prefs.putObj("pre_key_home_ext_data_change",
								false);

						List<String> currntImageUrlList = decodeImageUrlFromJson(jsonObject);
						if (currntImageUrlList != null
								&& currntImageUrlList.size() > 0) {

							LogUtils.v("current image list-->"
									+ currntImageUrlList.size());
							// Old URLs come from the JSON currently on disk; without that file
							// nothing is evicted.
							JSONObject localJson = readDiskJson();
							if (localJson != null) {
								List<String> localImageUrlList = decodeImageUrlFromJson(localJson);
								if (localImageUrlList == null) {
									localImageUrlList = new ArrayList<String>();
								}
								if (localImageUrlList.size() > 0) {

									LogUtils.v("local image list-->"
											+ currntImageUrlList.size());

									// The local URLs absent from the new page, so only images the
									// new page no longer uses are evicted.
									List<String> staleImageUrls = difference(
											localImageUrlList,
											currntImageUrlList);

									LogUtils.d("union image list-->"
											+ staleImageUrls.size());

									// Each stale URL is removed from the disk cache, and flush is
									// called once after all removals, before the prefetch below
									// adds entries.
									for (int i = 0; i < staleImageUrls.size(); i++) {
										String url = staleImageUrls.get(i);
										boolean flag = mDiskCacheHelper
												.remove(url);

										LogUtils.v("remove-->" + url + "---"
												+ flag);
									}

									mDiskCacheHelper.flush();

								}
							}

							// Keeps at most the first 35 URLs. With 50 URLs, 50 − 35 = 15 > 0
							// gives subList(0, 35); with 20, 20 − 35 < 0 gives subList(0, 20);
							// with exactly 35, both branches give 35.
							List<String> subList = currntImageUrlList
									.subList(
											0,
											currntImageUrlList.size()
													- maxImageCount > 0 ? maxImageCount
													: currntImageUrlList.size());

							for (String url : subList) {
								saveBitmapToDisk(url);

							}
						}

						// The JSON is written even when it yielded no image URLs, which also
						// stores the new ver.
						writeJson2Disk(jsonObject);

					}

					// Cleared after the write so the next fetched page can be decoded.
					BrivoViaApplication.getInstance().isHomeJSONDecodStart = false;
				}
			}
		});

	}

	/**
	 * Returns an empty list when imgdomain is missing or empty, since URLs are only collected with
	 * a domain prefix.
	 */
	private List<String> decodeImageUrlFromJson(JSONObject jsonObject) {

		List<String> urls = new ArrayList<String>();
		if (jsonObject != null) {
			String domain = jsonObject.optString("imgdomain");
			if (!TextUtils.isEmpty(domain)) {

				urls.addAll(decodeChildJSONObject(jsonObject, domain));

			}
		}

		return urls;
	}

	/**
	 * Writes the page JSON to the channel file under JSON_IO_LOCK. When a file already exists, the
	 * text goes to a "_temp" file first and replaces the old file only after a successful write,
	 * so a failed write leaves the previous JSON in place. Returns whether the write succeeded.
	 */
	private boolean writeJson2Disk(JSONObject jsonObject) {

		boolean flag = false;

		synchronized (JSON_IO_LOCK) {
			if (jsonObject != null) {

				String jsonPath = getDiskJsonPath();
				LogUtils.i("jsonPath:" + jsonPath);
				File jsonFile = new File(jsonPath);
				if (jsonFile.exists()) {
					String tempPath = jsonPath + "_temp";
					boolean success = FileUtil.writeTextToSdCard(
							jsonObject.toString(), tempPath);

					File tempJsonFile = new File(tempPath);
					if (success) {
						jsonFile.delete();
						tempJsonFile.renameTo(new File(jsonPath));
					} else {
						if (tempJsonFile.exists()) {
							tempJsonFile.delete();
						}
					}
					flag = success;

				} else {
					flag = FileUtil.writeTextToSdCard(jsonObject.toString(),
							getDiskJsonPath());

				}

				// A successful write records the new ver, marks home data as present with 1, logs
				// a save stat carrying the new-user flag (1 until first cleared), and then clears
				// that flag to 0.
				if (flag) {
					Prefs.putObj(getCurrentIndexVerPref(),
							jsonObject.opt("ver"));
					Prefs.putObj("pref_key_home_index_data", 1);
					LogUtils.v("write json success");
					LogUtils.i(jsonObject.toString());
					int newUserFlag = Prefs.getSharedPreferences().getInt(
							"pref_key_home_index_newuser", 1);
					BrivoViaApplication
							.getInstance()
							.addStat("00_home_pre_save",
									BrivoViaApplication.getInstance()
											.getNetworkState().getName(), "",
									String.valueOf(newUserFlag));

					Prefs.putObj("pref_key_home_index_newuser", 0);
				}
			}

		}

		return flag;
	}

	/**
	 * Returns the elements of list1 that are not contained in list2.
	 */
	private List difference(List list1, List list2) {
		// Collections.copy needs a destination at least as long as the source, so the list is
		// pre-filled with list1.size() nulls and then overwritten. removeAll drops every element
		// equal to one in list2, duplicates included. Example: [a, b, c] minus [b, d] gives [a,
		// c].
		List list = new ArrayList(Arrays.asList(new Object[list1.size()]));
		Collections.copy(list, list1);
		list.removeAll(list2);

		return list;
	}

	/**
	 * Builds <resources dir>/<channel>.json. A non-empty channel id is lowercased, and any id
	 * other than "kd_25" becomes "kd_27", so non-empty ids map to at most two files.
	 */
	private String getDiskJsonPath() {
		String channelId = Util.getChannelId(mContext);

		if (!TextUtils.isEmpty(channelId)) {
			channelId = channelId.toLowerCase();
			if (!channelId.equals("kd_25")) {
				channelId = "kd_27";
			}

		}

		return getResourcesDir() + File.separator + channelId + ".json";

	}

	/**
	 * Returns "resource" under the app files directory, creating it if needed, or
	 * "resource_ar/<language>" when GlobalVars.currentVersion is 17, so that version keeps one
	 * directory per language.
	 */
	private String createResourcesDir() {
		StringBuilder b = new StringBuilder();
		b.append("resource");
		if (GlobalVars.currentVersion == 17) {

			b.append("_").append("ar").append(File.separator)
					.append(GlobalVars.currentLanguage);
		}

		File file = new File(mContext.getFilesDir(), b.toString());
		file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * Computes the directory once and caches it in the static field; later calls return the cached
	 * path even after a language change, until resetResourcesDir runs.
	 */
	public String getResourcesDir() {
		if (TextUtils.isEmpty(mRresourcesDir)) {
			mRresourcesDir = createResourcesDir();
		}
		return mRresourcesDir;
	}

	private void resetResourcesDir() {
		mRresourcesDir = createResourcesDir();
	}

	/**
	 * Preference key for the stored page ver; in version 17 it gains "_ar_<language>" so each
	 * language keeps its own ver.
	 */
	public String getCurrentIndexVerPref() {

		StringBuilder b = new StringBuilder();
		b.append("pref_key_home_index_ver");
		if (GlobalVars.currentVersion == 17) {

			b.append("_").append("ar").append("_")
					.append(GlobalVars.currentLanguage);
		}

		return b.toString();
	}

	/**
	 * Asset name of the bundled resource archive: "index.zip", or "index_ar_<language>.zip" in
	 * version 17. runSyncInitializations falls back to index.zip when opening or unpacking the
	 * named one fails.
	 */
	private String getIndexZipFileName() {
		StringBuilder b = new StringBuilder();
		b.append("index");

		String extensionName = ".zip";

		if (GlobalVars.currentVersion == 17) {

			b.append("_").append("ar").append("_")
					.append(GlobalVars.currentLanguage);
		}
		b.append(extensionName);
		return b.toString();
	}

	public DiskCacheHelper getDiskCacheHelper() {
		return this.mDiskCacheHelper;
	}

	/**
	 * Returns the channel JSON from disk, or null when the read gives empty text or invalid JSON;
	 * shares JSON_IO_LOCK with writeJson2Disk so a read does not overlap a write from that method.
	 */
	public JSONObject readDiskJson() {
		synchronized (JSON_IO_LOCK) {
			JSONObject jsonObject = null;
			String readJson = FileUtil.readTextFile(getDiskJsonPath());
			if (!TextUtils.isEmpty(readJson)) {
				try {
					jsonObject = new JSONObject(readJson);
					LogUtils.i("readPath:" + getDiskJsonPath());
					LogUtils.i("readJson:" + readJson);
				} catch (JSONException e) {

				}
			}
			return jsonObject;
		}
	}

	/**
	 * Makes the resources directory match the installed app version. ver.txt holds the app version
	 * code that last unpacked the directory; when that code is lower than the current one, or when
	 * ver.txt is missing, the bundled archive is unpacked and ver.txt is rewritten.
	 */
	public void runSyncInitializations() {
		final String resourcesDir = getResourcesDir();
		synchronized (INITIALIZATION_LOCK) {

			try {

				final int versionCode = Util.getVersionCode(mContext);
				String verFileName = resourcesDir + File.separator
						+ VERSION_FILE;

				File verFile = new File(verFileName);

				if (verFile.exists()) {

					FileInputStream fstream = new FileInputStream(verFile);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(fstream));
					String strLine = "";
					int savedVersionCode = 0;
					// Only the first line is read; a non-numeric line throws
					// NumberFormatException, which is caught below and skips the upgrade.
					while ((strLine = br.readLine()) != null) {
						savedVersionCode = Integer.parseInt(strLine);
						break;
					}
					br.close();
					if (savedVersionCode < versionCode) {
						// The old directory is renamed to a sibling ".to_be_deleted" and deleted
						// recursively, leaving the original path free for the unpack.
						File defaultResourcesDir = new File(resourcesDir);
						File toBeDeleteFile = new File(defaultResourcesDir
								.getParentFile().getAbsolutePath()
								+ File.separator + ".to_be_deleted");
						defaultResourcesDir.renameTo(toBeDeleteFile);
						FileUtil.deleteFilesRecursively(toBeDeleteFile, true);
						try {
							FileUtil.unarchiveFile(mContext.getAssets().open(
									getIndexZipFileName()),
									defaultResourcesDir);

						} catch (Exception e) {
							e.printStackTrace();
							FileUtil.unarchiveFile(mContext.getAssets().open(
									DEFAULT_INDEX_ZIP_FILE), defaultResourcesDir);
						}
						// Deleting first means the appending FileWriter produces a file holding
						// only the new code.
						verFile.delete();
						FileWriter fstreamWriter = new FileWriter(
								verFile.getAbsoluteFile(), true);
						BufferedWriter out = new BufferedWriter(fstreamWriter);
						out.write(Integer.toString(versionCode) + "\n");
						out.close();
					}

				} else {
					// No ver.txt, so the archive is unpacked into the directory without deleting
					// what it already holds.
					try {
						FileUtil.unarchiveFile(mContext.getAssets().open(
								getIndexZipFileName()), new File(resourcesDir));
					} catch (Exception e) {
						e.printStackTrace();
						FileUtil.unarchiveFile(mContext.getAssets().open(
								DEFAULT_INDEX_ZIP_FILE), new File(resourcesDir));

					}

					FileWriter fstreamWriter = new FileWriter(
							verFile.getAbsoluteFile(), true);
					BufferedWriter out = new BufferedWriter(fstreamWriter);
					out.write(Integer.toString(versionCode) + "\n");
					out.close();
				}

			} catch (IOException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the page JSON to show before any fetch. If no channel file exists, the image cache
	 * is cleared, the bundled resources are unpacked, the saved-data flag is set to 0 and a new
	 * DiskCacheHelper is built on the current directory. The channel file is then read if it now
	 * exists, otherwise the raw "index" resource, and its ver is stored so the next fetch compares
	 * against it.
	 */
	public synchronized JSONObject readDefaultJson() throws Exception {
		String diskJsonPath = getDiskJsonPath();
		File diskJsonFile = new File(diskJsonPath);
		InputStream inputStream = null;
		if (!diskJsonFile.exists()) {

			mDiskCacheHelper.clearCache();

			runSyncInitializations();

			Prefs.putObj("pref_key_home_index_data", 0);

			mDiskCacheHelper = new DiskCacheHelper(
					new DiskCacheHelper.ImageCacheParams(getResourcesDir()),
					mContext);

		}

		File diskJsonFile2 = new File(diskJsonPath);

		if (diskJsonFile2.exists()) {
			inputStream = new FileInputStream(diskJsonPath);
		} else {
			inputStream = mContext.getResources().openRawResource(R.raw.index);
		}
		// The whole stream is read with one call into a buffer sized by available() and decoded as
		// UTF-8.
		int length = inputStream.available();
		byte[] buffer = new byte[length];
		inputStream.read(buffer);
		String readJson = EncodingUtils.getString(buffer, "UTF-8");
		inputStream.close();
		JSONObject jsonObject = null;

		if (!TextUtils.isEmpty(readJson)) {
			jsonObject = new JSONObject(readJson);

			if (jsonObject != null) {
				Prefs.putObj(getCurrentIndexVerPref(), jsonObject.opt("ver"));
			}
		}

		return jsonObject;

	}

	/**
	 * Schedules the first fetch one hour from now; calls while the schedule is active do nothing.
	 */
	public void startTimerTask() {
		if (!isTaskStart) {
			isTaskStart = true;
			mHandler.sendEmptyMessageDelayed(WHAT_TASK, SCHEDULE_TIME);
		}
	}

	/**
	 * Removes pending fetch messages and stops the handler from rescheduling.
	 */
	public void stopTimerTask() {
		mHandler.removeMessages(WHAT_TASK);
		isTaskStart = false;
	}

	public synchronized int getDiskBitmapCount() {
		int count = 0;
		File file = new File(getResourcesDir());
		// listFiles counts subdirectories as well as files; the count is logged and returned.
		if (file.exists()) {
			File[] files = file.listFiles();
			count = files.length - 2;
		}

		LogUtils.d("bitmap count--->" + count);
		return count;
	}

	public void requestIfNetworkAvailable() {
		// hasData is 0 until a fetch succeeds, and requestOnce sets it back to 0 when it starts,
		// so this also starts a request while another is still running.
		if (hasData == 0) {
			requestOnce();
		}
	}
	/**
	 * Fetches the page on a background task with up to three attempts, logging a request stat
	 * before each. The new-user flag is cleared after the attempts whether or not one succeeded;
	 * on success hasData becomes 1 and the page goes to decodeJsonWithNetwork.
	 */
	public void requestOnce() {
		hasData = 0;
		TaskExecutor.executeTask(new Runnable() {

			@Override
			public void run() {
				// retryCount is a field, reset here at the start of each run.
				retryCount = 0;
				JSONObject tempJsonObject = null;
				while (retryCount < maxRetryCount) {
					retryCount++;
					BrivoViaApplication application = BrivoViaApplication
							.getInstance();
					int newUserFlag = Prefs.getSharedPreferences().getInt(
							"pref_key_home_index_newuser", 1);
					application.addStat("00_home_pre_request",
							BrivoViaApplication.getInstance()
									.getNetworkState().getName(), "",
							String.valueOf(newUserFlag));

					tempJsonObject = NetService.getMainPageJson(mContext, "");
					if (tempJsonObject != null) {
						break;
					}
				}

				final JSONObject jsonObject = tempJsonObject;

				Prefs.putObj("pref_key_home_index_newuser", 0);

				if (jsonObject != null) {
					hasData = 1;
					decodeJsonWithNetwork(jsonObject);

				}
			}
		});

	}
	
	/**
	 * On a language change, records the new language so the next fetched page is dropped,
	 * recomputes the static resources directory, and points the existing cache's params at it
	 * before calling resetCacheDir; the cache object is reused rather than rebuilt.
	 */
	@Override
	public void onReceiveMessage(com.brivovia.gamecenter.message.Message message) {
		switch (message.type) {
		case CHANGE_LANGUAGE:

			mCurrentLangauge = GlobalVars.currentLanguage;

			resetResourcesDir();

			DiskCacheHelper.ImageCacheParams cacheParams = mDiskCacheHelper.getCacheParams();
			cacheParams.diskCacheDir = getResourcesDir();
			mDiskCacheHelper.resetCacheDir();
			break;
		default:
			break;
		}

	}

}
