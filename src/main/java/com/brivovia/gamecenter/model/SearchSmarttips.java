/*
 * Turns a search-suggestion response into tips plus an optional featured app. parse accepts only
 * status 200. It copies the domains, keyword, version and flags, then reads the data array. The
 * first entry of that array may describe an app, which becomes a PortalDataSingleGameTypeItem with
 * its relative icon and download paths prefixed by imgDomain and apkDomain. The key of each
 * remaining entry becomes a tip. Any JSONException makes parse return null.
 */
package com.brivovia.gamecenter.model;

import android.text.TextUtils;

import com.brivovia.gamecenter.model.parcel.index.PortalDataSingleGameTypeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSmarttips {
	private int status;
	private String mVer;
	private String imgDomain;
	private String apkDomain;
	private String keyword;
	private boolean goGP;
	private boolean disable_apk_download;
	private PortalDataSingleGameTypeItem tipApp;
	private List<String> tipsList;

	public int GetStatus() {
		return status;
	}

	public void setStatus(int status) {
	    this.status = status;
	}

	public String getVer() {
        return mVer;
    }

    public void setVer(String ver) {
        mVer = ver;
    }

	public String getImgDomain() {
		return imgDomain;
	}

	public void setImgDomain(String imgDomain) {
		this.imgDomain = imgDomain;
	}

	public String getApkDomain() {
		return apkDomain;
	}

	public void setApkDomain(String apkDomain) {
		this.apkDomain = apkDomain;
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public boolean isGoGP() {
		return goGP;
	}
	
	public void setGoGP(boolean goGP) {
		this.goGP = goGP;
	}
	
	public boolean isDisableApkDownload() {
		return disable_apk_download;
	}
	
	public void setDisableApkDownload(boolean disable_apk_download) {
		this.disable_apk_download = disable_apk_download;
	}

	public List<String> getTipsList() {
		return tipsList;
	}

	public void setTipsList(List<String> tipsList) {
		this.tipsList = tipsList;
	}

	public PortalDataSingleGameTypeItem getApp() {
		return tipApp;
	}

	public void setApp(PortalDataSingleGameTypeItem app) {
		this.tipApp = app;
	}

	public static SearchSmarttips parse(JSONObject data) {
		if (data == null) {
			return null;
		}

		try {
			// getInt throws when status is missing, which makes the whole parse return null.
			int status = data.getInt("status");
			if (status != 200) {
				return null;
			}
			SearchSmarttips searchSmartTips = new SearchSmarttips();
			searchSmartTips.setStatus(status);
			searchSmartTips.setImgDomain(data.optString("imgdomain"));
			searchSmartTips.setApkDomain(data.optString("apkdomain"));
			// Anything other than the exact string "false" counts as true, so a missing goGp key
			// (an empty string) enables it.
			searchSmartTips.setGoGP(!data.optString("goGp").equals("false"));
			searchSmartTips.setKeyword(data.optString("keyword"));
			searchSmartTips.setVer(data.optString("ver"));
			searchSmartTips.setDisableApkDownload(data.optBoolean("disable_apk_download"));
			// A missing data array throws, so the response is dropped. An empty array keeps the
			// object but leaves tipsList null.
			JSONArray dataArr = data.getJSONArray("data");
			if (dataArr.length() > 0) {
				int i = 0;
				// the first entry may carry an app; the remaining entries are tip keys
				JSONObject app = dataArr.getJSONObject(i);
				// isNull is true both for a missing key and for JSON null. In that case i stays 0
				// and the first entry is read as a tip key.
				if (!app.isNull("value")) {
				    JSONObject appValue = app.getJSONObject("value");
				    PortalDataSingleGameTypeItem item = new PortalDataSingleGameTypeItem();
                    item.mAppId = appValue.optString("appid");
                    item.mAppName = appValue.optString("name");
                    item.mIconUrl = appValue.optString("iconurl");
                    // A path such as "/icon.png" becomes imgDomain + "/icon.png". Values that do
                    // not start with "/" are kept as they are.
                    if(item.mIconUrl.startsWith("/")) {
                    	item.mIconUrl = searchSmartTips.getImgDomain() + item.mIconUrl;
                    }
                    item.mCategory = appValue.optString("category");
                    item.mVersionName = appValue.optString("versionName");

                    item.mDownloadUrl = appValue.optString("downloadUrl");
                    // Only non-empty values starting with neither "http" nor "market" get
                    // apkDomain prepended. For example, "a/b.apk" becomes apkDomain + "a/b.apk".
                    if(!TextUtils.isEmpty(item.mDownloadUrl) && !item.mDownloadUrl.startsWith("http")
                    		&& !item.mDownloadUrl.startsWith("market")) {
                    	item.mDownloadUrl = searchSmartTips.getApkDomain() + item.mDownloadUrl;
                    }
                    item.mSignature = appValue.optString("signature");
                    item.mIntro = appValue.optString("brief");
                    item.mGameId = appValue.optInt("gameId");
                    item.mPackageSize = appValue.optInt("packagesize");
                    item.mVersionCode = appValue.optInt("versionCode");

                    item.hasNpk = appValue.optInt("hasdpk");
                    item.npkdataSize = appValue.optLong("dpksize");
                    item.mDownloadCount = appValue.optInt("downloadcnt");
                    item.mLevel = appValue.optDouble("level");
                    item.mRate = appValue.optDouble("level");
                    
					searchSmartTips.setApp(item);
					// Advances past the app entry, so the tips start at index 1.
					i++;
				}
				List<String> tipsList = new ArrayList<String>();
				for (; i < dataArr.length(); i++) {
					// getString throws if an entry has no key, which discards the whole result.
					tipsList.add(dataArr.getJSONObject(i).getString("key"));
				}
				searchSmartTips.setTipsList(tipsList);
			}
			return searchSmartTips;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
