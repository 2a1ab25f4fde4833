/*
 * Renders one child row of a grouped app list in one of two modes: upgrade, bound from an
 * UpgradableAppInfo, or installed, bound from an AppInfo. Each setAppData overload fills name,
 * icon, version and size, and shows either the update or the launch button. It also records the
 * mode in mOperationStatus, which showOperationPad later reads to pick the matching button pad.
 * Update, detail, new and ignore clicks go to the OnItemButtonClickListener with the row's group
 * and child positions. Launch and uninstall are handled here from the bound AppInfo.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.AppIconLoader;
import com.brivovia.gamecenter.listener.OnItemButtonClickListener;
import com.brivovia.gamecenter.model.AppInfo;
import com.brivovia.gamecenter.model.UpgradableAppInfo;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.util.Util;

import java.io.File;

public class FileManagerListItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * Mode values kept in mOperationStatus; it stays 0, matching neither, until a setAppData
	 * overload runs.
	 */
	private static final int OPERATE_STATUS_UPGRADE = 1;
	private static final int OPERATE_STATUS_INSTALL = 2;
	private int mOperationStatus;
	/**
	 * Row coordinates supplied by the adapter; they are only passed through to the click listener,
	 * so they must be updated whenever the view is reused for another row.
	 */
	private int mChildPosition;
	private int mGroupPosition;
	
	public void setChildPosition(int mChildPosition) {
		this.mChildPosition = mChildPosition;
	}

	public void setGroupPosition(int mGroupPosition) {
		this.mGroupPosition = mGroupPosition;
	}
	
	public void setmOnItemButtonClickListener(OnItemButtonClickListener mOnItemButtonClickListener) {
		this.mOnItemButtonClickListener = mOnItemButtonClickListener;
	}

	private OnItemButtonClickListener mOnItemButtonClickListener; 
	
	private LinearLayout mOperationPadGroup;
	private LinearLayout mOperationPad1;
	private LinearLayout mOperationPad2;
	
	private Button btnLaunch;
	private Button btnUpdate;
	private ImageView appIcon;
	private TextView appName;
	private TextView appVersion;
	private TextView appSize;
	private ImageView expandButton;

	private DownloadService mDownloadService;

	private AppInfo mAppInfo;

	public FileManagerListItemView(Context context) {
		this(context, null);
	}

	public FileManagerListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.file_manager_list_item_view, this, true);
		appIcon = (ImageView) findViewById(R.id.ivAppIcon);
		appName = (TextView) findViewById(R.id.tvAppName);
		appVersion = (TextView) findViewById(R.id.app_version);
		appSize = (TextView) findViewById(R.id.tvAppSize);
		expandButton = (ImageView) findViewById(R.id.expand);
		findViewById(R.id.more_detail).setOnClickListener(this);
		findViewById(R.id.more_uninstall).setOnClickListener(this);
		btnUpdate = (Button) findViewById(R.id.update_btn);
		btnLaunch = (Button) findViewById(R.id.launch_btn);
		btnUpdate.setOnClickListener(this);
		btnLaunch.setOnClickListener(this);
		
		mOperationPadGroup = (LinearLayout) findViewById(R.id.download_operate_pad);
		mOperationPad1 = (LinearLayout) findViewById(R.id.download_operate_layout1);
		findViewById(R.id.more_new).setOnClickListener(this);
		findViewById(R.id.more_ignore).setOnClickListener(this);
		
		mOperationPad2 = (LinearLayout) findViewById(R.id.download_operate_layout2);

		
		// The service is fetched once per view and used only to look up missing download records
		// in upgrade mode.
		mDownloadService = BrivoViaApplication.getInstance().getBoundDownloadService();
	}

    /**
     * 页面上有2种状态：OPERATE_STATUS_INSTALL，OPERATE_STATUS_UPGRADE
     * @param info
     */
	public void setAppData(UpgradableAppInfo info) {
		if (info == null) {
			return;
		}
		
		// A missing download record is looked up by package and version code and stored back on
		// the info object, so later binds of the same object skip the lookup.
		if (info.download_record == null) {
			info.download_record = mDownloadService.getDownloadRecord(info.pkg, info.version_code);
		}

		appName.setText(info.label);
		appIcon.setImageDrawable(info.icon);
		
		// Builds "v<old> | v<new>" with only the new part coloured dark red; e.g. old 1.2 and new
		// 1.3 give "v1.2 | v1.3" with the span over the last four characters.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append("v").append(info.old_version_name).append(" | ");
		String text = "v"+info.version_name;
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_red)),0,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(ss);
		appVersion.setText(sb);
		appSize.setText(Util.getFileSizeStr(info.size));
		mOperationStatus = OPERATE_STATUS_UPGRADE;
		btnLaunch.setVisibility(View.GONE);
		btnUpdate.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Installed mode; appInfo must be non-null. It is kept in mAppInfo, the only source that
	 * launch and uninstall clicks read.
	 */
	public void setAppData(AppInfo appInfo) {
		mAppInfo = appInfo;
		appName.setText(appInfo.getAppName());
		AppIconLoader.getInstance(getContext())
			.displayImage(appInfo.getPackageName(), appIcon);

		appVersion.setText("V"+appInfo.getVersionName());
		appSize.setText(getAppSize(appInfo.getAppPath()));
		
		btnLaunch.setVisibility(View.VISIBLE);
		btnUpdate.setVisibility(View.GONE);
		mOperationStatus = OPERATE_STATUS_INSTALL;
	}

	/**
	 * Size is the length of the file at appPath, formatted by Util.getFileSizeStr; File.length
	 * reports 0 for a missing file.
	 */
	public String getAppSize(String appPath) {
		File app = new File(appPath);
		return Util.getFileSizeStr(app.length());
	}

	private void openApp() {
		String packageName = mAppInfo.getPackageName();
		
		// Records a backtick-separated stat event with the package and app name before starting
		// the app.
		BrivoViaApplication.getInstance().addStat("btn_open`fm`" + packageName + "`" + mAppInfo.getAppName());
		
		Util.startApp(getContext(), packageName);
	}

	
	@Override
	public void onClick(View v) {
		// Four buttons only forward the clicked view and the positions, leaving the action to the
		// listener, which tells them apart by view id; these clicks are dropped when no listener
		// is set.
		switch (v.getId()) {
		case R.id.update_btn:
			if(mOnItemButtonClickListener!=null){
				mOnItemButtonClickListener.OnItemButtonClick(v,mGroupPosition,mChildPosition);
			}
			break;
		case R.id.launch_btn:
			openApp();
			break;
		case R.id.more_new:
			if(mOnItemButtonClickListener!=null){
				mOnItemButtonClickListener.OnItemButtonClick(v,mGroupPosition,mChildPosition);
			}
			break;
		case R.id.more_ignore:
			if(mOnItemButtonClickListener!=null){
				mOnItemButtonClickListener.OnItemButtonClick(v,mGroupPosition,mChildPosition);
			}
			break;
		case R.id.more_detail:
			if(mOnItemButtonClickListener!=null){
				mOnItemButtonClickListener.OnItemButtonClick(v,mGroupPosition,mChildPosition);
			}
			break;
		case R.id.more_uninstall:
			// Uninstall logs its stat first and then starts uninstall for the bound package.
			BrivoViaApplication.getInstance().addStat("btn_uninstall`" + mAppInfo.getAppName() + "``");
			Util.startUninstall(getContext(), mAppInfo.getPackageName());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Expanding shows the pad group and swaps the arrow icon. Upgrade mode shows pad 1 and
	 * installed mode shows pad 2, while an unset mode leaves both pads as they were.
	 */
	public void showOperationPad(boolean isShow){
		if(isShow){
			mOperationPadGroup.setVisibility(View.VISIBLE);
			expandButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.expand_off_red));
			switch (mOperationStatus) {
			case OPERATE_STATUS_UPGRADE:
				mOperationPad1.setVisibility(View.VISIBLE);
				mOperationPad2.setVisibility(View.GONE);
				break;
			case OPERATE_STATUS_INSTALL:
				mOperationPad1.setVisibility(View.GONE);
				mOperationPad2.setVisibility(View.VISIBLE);
				break;			
			default:
				break;
			}
		}else{
			mOperationPadGroup.setVisibility(View.GONE);
			expandButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.expand_on_red));
		}
	}
}
