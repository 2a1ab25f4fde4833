/*
 * Holds one app's download entry: package, names, version, URLs, local paths, signature, byte
 * counters and obb records. It also defines the integer codes 0 to 4 stored in the public state
 * field. The long constructor restores every counter and the state, while the short one delegates
 * to it for a fresh entry. downloadNpk, isChecked and obbRecordlist are set by no constructor, so
 * they start as 0, false and null until their setters run. Most text fields are public and read
 * directly, whereas the counters are private behind getters and setters.
 */
package com.brivovia.gamecenter.pojo;

import com.brivovia.gamecenter.model.ObbRecord;

import java.util.List;

/**
 * 下载信息，包括正在下载的和已下载的App信息
 * 
 *
 */
public class DownloadRecord {
	
	/**
	 * Only stored, read back and printed in toString; no constructor assigns it, so it stays 0
	 * unless setDownloadNpk is called.
	 */
	private int downloadNpk;
	private long downloadedBytes;
	private long fileLength;
	
	/**
	 * A second pair of counters beside fileLength/downloadedBytes, supplied separately through the
	 * constructors and never derived from the obb list or the pair above.
	 */
	private long totalFileLength;
	private long totalDownloadedBytes;
	private boolean downloadObbOnly;
	
	private boolean isChecked;
	
	/**
	 * obb信息
	 */
	private List<ObbRecord> obbRecordlist;

	/**
	 * A string key "state" with the same text as the public state field's name.
	 */
	public static final String DOWNLOAD_STATE = "state";

	/**
	 * 0表示等待
	 */
	public static final int STATE_PREPARE = 0;
	/**
	 * 1表示开始
	 */
	public static final int STATE_DOWNLOADING = 1;
	/**
	 * 2表示暂停
	 */
	public static final int STATE_STOP = 2;
	/**
	 * 3表示完成
	 */
	public static final int STATE_COMPLETE = 3;
	/**
	 * 4表示下载过程中出现错误
	 */
	public static final int STATE_ERROR = 4;
	
	public int getDownloadNpk() {
		return downloadNpk;
	}

	public void setDownloadNpk(int downloadNpk) {
		this.downloadNpk = downloadNpk;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getTotalFileLength() {
		return totalFileLength;
	}

	public void setTotalFileLength(long totalFileLength) {
		this.totalFileLength = totalFileLength;
	}

	public long getTotalDownloadedBytes() {
		return totalDownloadedBytes;
	}

	public void setTotalDownloadedBytes(long totalDownloadedBytes) {
		this.totalDownloadedBytes = totalDownloadedBytes;
	}

	/**
	 * Accessor names drop "download" from the field; both read and write downloadObbOnly.
	 */
	public boolean isObbOnly() {
		return downloadObbOnly;
	}

	public void setObbOnly(boolean obbOnly) {
		this.downloadObbOnly = obbOnly;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public List<ObbRecord> getObbRecordlist() {
		return obbRecordlist;
	}

	public void setObbRecordlist(List<ObbRecord> obbRecordlist) {
		this.obbRecordlist = obbRecordlist;
	}

	/**
	 * app包名
	 */
	public String pkgName;

	/**
	 * app名字
	 */
	public String appName;

	/**
	 * app下载地址
	 */
	public String appUrl;

	/**
	 * app下载到本地的地址
	 */
	public String appDestPath;

	/**
	 * app的版本号名称
	 */
	public String versionName;

	/**
	 * app的版本号
	 */
	public int versionCode;

	/**
	 * icon地址
	 */
	public String appIconUrl;

	/**
	 * icon下载到的绝对路径
	 */
	public String appIconDestPath;

	/**
	 * 状态
	 */
	public int state;

	public String signature;
	
	public int gameId;

	/**
	 * Parameters come in a different order from the assignments, so positional callers must follow
	 * this signature: downloadedBytes before fileLength, state before gameId, totalDownloadedBytes
	 * before totalFileLength. No range check ties state to the STATE_ constants.
	 */
	public DownloadRecord(String pkgName, String appName, String versionName, int versionCode, String appUrl, String appDestPath,
			String appIconUrl, String appIconDestPath, String signature, long downloadedBytes, long fileLength,
			int state, int gameId, long totalDownloadedBytes, long totalFileLength, boolean donwloadObbOnly) {
		this.pkgName = pkgName;
		this.appName = appName;
		this.appUrl = appUrl;
		this.gameId = gameId;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.appDestPath = appDestPath;
		this.appIconUrl = appIconUrl;
		this.appIconDestPath = appIconDestPath;
		this.signature = signature;
		this.downloadedBytes = downloadedBytes;
		this.fileLength = fileLength;
		this.state = state;
		this.totalDownloadedBytes = totalDownloadedBytes;
		this.totalFileLength = totalFileLength;
		this.downloadObbOnly = donwloadObbOnly;
	}
	
	/**
	 * Builds a new entry: downloadedBytes is forced to 0L and state to STATE_PREPARE, while
	 * totalDownloadedBytes is still taken from the caller. Here gameId comes before fileLength,
	 * unlike the long form; e.g. (…, sig, 7, 5000L, 0L, 9000L, false) gives gameId 7, fileLength
	 * 5000, total 9000, state 0.
	 */
	public DownloadRecord(String pkgName, String appName, String versionName, int versionCode, String appUrl, String appDestPath,
			String appIconUrl, String appIconDestPath, String signature, int gameId, long fileLength, 
			long totalDownloadedBytes, long totalFileLength, boolean donwloadObbOnly) {
		this(pkgName, appName, versionName, versionCode, appUrl, appDestPath, appIconUrl, appIconDestPath, signature, 
				0L, fileLength, STATE_PREPARE, gameId, totalDownloadedBytes, totalFileLength, donwloadObbOnly);
	}
	
	/**
	 * Includes every field; obbRecordlist prints as null or through the list's own toString of
	 * each ObbRecord.
	 */
	@Override
	public String toString() {
		return "DownloadRecord [pkgName=" + pkgName + ", appName=" + appName + ", versionName=" + versionName
				+ ", versionCode=" + versionCode + ", appUrl=" + appUrl + ", appDestPath=" + appDestPath
				+ ", appIconUrl=" + appIconUrl + ", appIconDestPath=" + appIconDestPath + ", signature=" + signature
				+ ", gameId=" + gameId + ", downloadedBytes=" + downloadedBytes + ", fileLength=" + fileLength
				+ ", totalFileLength=" + totalFileLength + ", totalDownloadedBytes=" + totalDownloadedBytes 
				+ ", downloadObbOnly=" + downloadObbOnly + ", downloadNpk=" + downloadNpk + ", state=" + state
				+ ", isChecked=" + isChecked + ", obbRecordlist=" + obbRecordlist + "]";
	}

}
