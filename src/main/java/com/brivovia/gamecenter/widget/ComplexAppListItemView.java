/*
 * A list-row view for one download record shows the app name, icon, progress or result text, and
 * one function button whose label and action follow the record's numeric state. setAppData binds a
 * record and redraws it through updateViewForDownloadState, which also stores mButtonState.
 * onClick later reads mButtonState to pause, resume, open or install through the download service
 * fetched from the application. While attached to a window, the view listens for download
 * messages. onReceiveMessage drops any message not for the bound package and version, updates the
 * record's state and lengths, and redraws.
 */
package com.brivovia.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivovia.community.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.listener.OnItemButtonClickListener;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.CheckAndInstall;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.common.ViewCompat;

public class ComplexAppListItemView extends LinearLayout implements View.OnClickListener, MessageCallback{
	
	/**
	 * Values for mButtonState that onClick switches on. A record state that
	 * updateViewForDownloadState does not recognise leaves the previous value in place.
	 */
	protected static final int BUTTON_STATE_STOP = 1;
	protected static final int BUTTON_STATE_RESUME = 2;
	protected static final int BUTTON_STATE_OPEN = 3;
	protected static final int BUTTON_STATE_INSTALL = 4;
	private TextView mAppNameView;
	private RoundedImageView mAppIconView;
	private Button mFunctionButton;

	private ProgressBar mProgressBar;
	private View mStatusTextGroup;
	private TextView mStatusTextView1;
	private TextView mStatusTextView2;
	private TextView mStatusSucceeded;
	private TextView mStatusFailured;
	private LinearLayout mOperationPadGroup;
	/**
	 * This is the record passed to setAppData, not a copy. The message handlers write state and
	 * lengths into it, so the caller's object changes too.
	 */
	private DownloadRecord mDownloadRecord;
	/**
	 * Fetched once in init from the application object. When it is null, onClick returns at once,
	 * so neither button acts and the item listener is not called.
	 */
	private DownloadService mDownloadService;
	/**
	 * Dialog from the resume path on a network that is neither Wi-Fi nor unavailable. It is kept
	 * so that a later resume or detaching from the window can dismiss it.
	 */
	private Dialog mConfirmDialog = null;
	private int mButtonState;
	private OnItemButtonClickListener mOnItemButtonClickListener;
	private FragmentActivity mActivity;
	/**
	 * mChildPosition and mGroupPosition are used only to report the clicked row to
	 * mOnItemButtonClickListener in onClick.
	 */
	private int mChildPosition;
	private int mGroupPosition;
	
	public void setActivity(FragmentActivity context){
		mActivity = context;
	}
	
	public void setChildPosition(int position){
		mChildPosition = position;
	}
	public void setGroupPosition(int position){
		mGroupPosition = position;
	}
	
	
	public void setmOnItemButtonClickListener(
			OnItemButtonClickListener mOnItemButtonClickListener) {
		this.mOnItemButtonClickListener = mOnItemButtonClickListener;
	}

	public ComplexAppListItemView(Context context) {
        this(context, null);
    }

    public ComplexAppListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors reach this method. It inflates the layout into this view, caches the
     * children, and routes the function button and the delete button to the same onClick.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.complex_app_list_item_view, this, true);
        mFunctionButton = (Button) findViewById(R.id.down_btn);
    	mFunctionButton.setOnClickListener(this);
        mAppIconView = (RoundedImageView) findViewById(R.id.ivAppIcon);
        mAppNameView = (TextView) findViewById(R.id.tvAppName);
        mStatusTextGroup = findViewById(R.id.status_text_group);
        mStatusTextView1 = (TextView) findViewById(R.id.status_text1);
        mStatusTextView2 = (TextView) findViewById(R.id.status_text2);
        mStatusSucceeded = (TextView) findViewById(R.id.status_succeeded);
        mStatusFailured = (TextView) findViewById(R.id.status_failured);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mOperationPadGroup = (LinearLayout) findViewById(R.id.download_operate_pad);
    	findViewById(R.id.more_delete).setOnClickListener(this);
        mDownloadService = BrivoViaApplication.getInstance().getBoundDownloadService();
    }
    /**
     * The operation pad and divider1 are always shown one at a time: showing the pad hides the
     * divider, and hiding the pad shows it.
     */
    public void showOperationPad(boolean isShow){
    	if(isShow){
    		mOperationPadGroup.setVisibility(View.VISIBLE);
    		findViewById(R.id.divder1).setVisibility(View.GONE);
    	}else{
    		mOperationPadGroup.setVisibility(View.GONE);
    		findViewById(R.id.divder1).setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * data must be non-null because its fields are read at once. The text and button state are
     * redrawn before the icon load is started.
     */
    public void setAppData(DownloadRecord data){
    	mDownloadRecord = data;
    	mAppNameView.setText(data.appName);
    	updateViewForDownloadState(data);
    	VolleyImageLoaderUtil.getInstance().load(mAppIconView, data.appIconUrl);
    }
    
	/**
	 * The inline comments map the numeric states: 3 complete, 1 downloading, 4 error, 0 waiting, 2
	 * paused. Any other value matches no branch and leaves the views and mButtonState unchanged.
	 * For a completed download, the installed package's versionCode is compared with the record's.
	 * A match shows "installed", hides the button and sets OPEN. A different version, or a failed
	 * package lookup, shows the install prompt instead.
	 */
	private void updateViewForDownloadState(DownloadRecord data) {
		int state = data.state;
		if(state == 3){// download complete
			showStatusText2();
			if (Util.isAppInstalled(getContext(), data.pkgName)) {
				try {
					int verion = getContext().getPackageManager()
							.getPackageInfo(data.pkgName, 0).versionCode;
					if (verion == data.versionCode) {// 与当前版本一致
						// 曾经安装过
						// 已安装
						mStatusSucceeded.setText(R.string.installed);
						setBackGroundDrawable(2);
						mFunctionButton.setVisibility(View.GONE);
						mButtonState = BUTTON_STATE_OPEN;
					} else {
						showDownloadSuccess();
					}

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					showDownloadSuccess();
				}
			} else {
				showDownloadSuccess();
			}
		}else if((state == 1 )){// downloading
			showStatusText1();
			showProgressStatus(data);        		
			mFunctionButton.setVisibility(View.VISIBLE);
			mFunctionButton.setText(R.string.pause);
			setBackGroundDrawable(3);
			mButtonState = BUTTON_STATE_STOP;
		}else if((state == 4 )){// error
			showStatusText3();
			mFunctionButton.setVisibility(View.VISIBLE);
			mFunctionButton.setText(R.string.retry);
			setBackGroundDrawable(1);
			mButtonState = BUTTON_STATE_RESUME;
		}else if((state == 0)){// waiting
			showStatusText1();
			showProgressStatus(data);
			mStatusTextView2
			.setText(R.string.waitting);
			mFunctionButton.setVisibility(View.VISIBLE);
			mFunctionButton.setText(R.string.waitting);
			setBackGroundDrawable(3);
			mButtonState = BUTTON_STATE_STOP;
		}else if((state == 2)){// paused
			showStatusText1();
			showProgressStatus(data);
			mFunctionButton.setVisibility(View.VISIBLE);
			mFunctionButton.setText(R.string.resume);
			setBackGroundDrawable(3);
			mButtonState = BUTTON_STATE_RESUME;
		}
	}

	/**
	 * Shared fallback for a completed download that is not installed at the record's version. The
	 * button becomes an install button.
	 */
	private void showDownloadSuccess() {
		mStatusSucceeded.setText(R.string.download_success);
		mFunctionButton.setVisibility(View.VISIBLE);
		mFunctionButton.setText(R.string.install);
		setBackGroundDrawable(2);
		mButtonState = BUTTON_STATE_INSTALL;
	}
	
	/**
	 * The percentage is downloaded×100/total, cast to int. For example, 512 of 2048 bytes gives
	 * 25, shown as "25%" with the bar at 25. A total of zero or less skips the division and shows
	 * 0%. The size line is always written as downloaded/total.
	 */
	private void showProgressStatus(DownloadRecord data) {
		if(data.getTotalFileLength()>0){
			double p = ((data
					.getTotalDownloadedBytes() * 100) / data
					.getTotalFileLength());
			mProgressBar.setProgress((int)p);
			mStatusTextView2
			.setText((int)p + "%");
		}else{
			mProgressBar.setProgress(0);
			mStatusTextView2
			.setText("0%");
		}
		
		mStatusTextView1.setText(Util.getFileSizeStr(data
				.getTotalDownloadedBytes())
				+ "/" + Util.getFileSizeStr(data.getTotalFileLength()));
	}
	
	/**
	 * The three showStatusText methods pick exactly one of three areas: the progress text group,
	 * the success text, or the failure text.
	 */
	private void showStatusText1(){
		mStatusTextGroup.setVisibility(View.VISIBLE);
		mStatusFailured.setVisibility(View.GONE);
		mStatusSucceeded.setVisibility(View.GONE);
	}

	private void showStatusText2(){
		mStatusTextGroup.setVisibility(View.GONE);
		mStatusFailured.setVisibility(View.GONE);
		mStatusSucceeded.setVisibility(View.VISIBLE);
	}
	
	private void showStatusText3(){
		mStatusTextGroup.setVisibility(View.GONE);
		mStatusFailured.setVisibility(View.VISIBLE);
		mStatusSucceeded.setVisibility(View.GONE);
	}

	/**
	 * Each onXxxUI handler repeats the package and version check that onReceiveMessage already
	 * made, so it also works when called alone. This one sets the downloading state and both
	 * lengths before redrawing. The redraw only takes the progress branch if STATE_DOWNLOADING
	 * equals one of the numbers updateViewForDownloadState checks.
	 */
	private void onProgressUpdateUI(String pkg, int versionCode,
			long downloadLength, long fileLength) {
		if (mDownloadRecord == null) {
			return;
		}
		if (!mDownloadRecord.pkgName.equals(pkg)) {
			return;
		}
		if (mDownloadRecord.versionCode != versionCode) {
			return;
		}
		mDownloadRecord.state = DownloadRecord.STATE_DOWNLOADING;
		mDownloadRecord.setTotalFileLength(fileLength);
		mDownloadRecord.setTotalDownloadedBytes(downloadLength);
		updateViewForDownloadState(mDownloadRecord);
	}

	/**
	 * Sets the record to STATE_STOP and redraws. The view changes only if that constant matches a
	 * checked state number.
	 */
	private void onStopUI(String pkg, int versionCode) {
		if (mDownloadRecord == null) {
			return;
		}
		if (!mDownloadRecord.pkgName.equals(pkg)) {
			return;
		}
		if (mDownloadRecord.versionCode != versionCode) {
			return;
		}
		mDownloadRecord.state = DownloadRecord.STATE_STOP;
		updateViewForDownloadState(mDownloadRecord);
	}

	private void onResumeUI(String pkg, int versionCode) {
		if (mDownloadRecord == null) {
			return;
		}
		if (!mDownloadRecord.pkgName.equals(pkg)) {
			return;
		}
		if (mDownloadRecord.versionCode != versionCode) {
			return;
		}
		mDownloadRecord.state = DownloadRecord.STATE_DOWNLOADING;
		updateViewForDownloadState(mDownloadRecord);
	}
	
	/**
	 * Unlike the other handlers, completion also starts installApp straight away, right after the
	 * view switches to its completed layout.
	 */
	private void onCompleteUI(String pkg, int versionCode) {
		if (mDownloadRecord == null) {
			return;
		}
		if (!mDownloadRecord.pkgName.equals(pkg)) {
			return;
		}
		if (mDownloadRecord.versionCode != versionCode) {
			return;
		}
		mDownloadRecord.state = DownloadRecord.STATE_COMPLETE;
		updateViewForDownloadState(mDownloadRecord);
		installApp(mDownloadRecord);
	}
	
	private void onErrorUI(String pkg, int versionCode) {
		if (mDownloadRecord == null) {
			return;
		}
		if (!mDownloadRecord.pkgName.equals(pkg)) {
			return;
		}
		if (mDownloadRecord.versionCode != versionCode) {
			return;
		}
		mDownloadRecord.state = DownloadRecord.STATE_ERROR;
		updateViewForDownloadState(mDownloadRecord);
	}
	
	
	/**
	 * The delete button cancels the record's task. The function button runs the action stored in
	 * mButtonState and first logs a backtick-delimited stat string that includes gameId. After
	 * either one, the item listener is told which view was clicked and the row's group and child
	 * positions.
	 */
	@Override
	public void onClick(View v) {
		if(mDownloadService == null || mDownloadRecord == null){
			return;
		}
		int id = v.getId();
		if (id == R.id.more_delete){
			mDownloadService.cancelDownloadTask(mDownloadRecord.pkgName, mDownloadRecord.versionCode);
		}else if(id == R.id.down_btn){
			switch (mButtonState) {
			case BUTTON_STATE_STOP:
				BrivoViaApplication.getInstance().addStat("btn_pause`xz`"+String.valueOf(mDownloadRecord.gameId)+"`");
				pauseTask(mDownloadRecord);
				break;
			case BUTTON_STATE_RESUME:
				BrivoViaApplication.getInstance().addStat("btn_resume`xz`"+String.valueOf(mDownloadRecord.gameId)+"`");
				resumeTask(mDownloadRecord);
				break;
			case BUTTON_STATE_OPEN:
				BrivoViaApplication.getInstance().addStat("btn_open`app`"+String.valueOf(mDownloadRecord.gameId)+"`");
				openApp(mDownloadRecord);
				break;
			case BUTTON_STATE_INSTALL:
				BrivoViaApplication.getInstance().addStat("btn_install`xz_yxz`"+String.valueOf(mDownloadRecord.gameId)+"`");
				installApp(mDownloadRecord);
				break;
			}
		}
		
		if(mOnItemButtonClickListener != null){
			mOnItemButtonClickListener.OnItemButtonClick(v, mGroupPosition, mChildPosition);
		}
	}
	
	/**
	 * Only asks the service to pause. The view changes later, when a PACKAGE_DOWNLOAD_PAUSE
	 * message arrives.
	 */
	private void pauseTask(DownloadRecord job) {
		if(mDownloadService != null){
			mDownloadService.pauseDownloadTask(job.pkgName,job.versionCode);
		}
	}
	
	/**
	 * The button background switches to style 1 before the network check, whatever the outcome.
	 * With no network, only a toast appears. On Wi-Fi, the task resumes directly. Otherwise any
	 * open confirmation dialog is dismissed and a new one is shown with the service and the bound
	 * record's package and version, so the resume is left to that dialog.
	 */
	private void resumeTask(DownloadRecord job) {
		NetworkState state = BrivoViaApplication.getInstance().getNetworkState();
		setBackGroundDrawable(1);

		if (state == NetworkState.UNAVAILABLE) {
			Util.showToast(getContext(),
					R.string.toast_msg_no_network_tip);
		} else if (state == NetworkState.WIFI) {
			if(mDownloadService != null){
				mDownloadService.resumeDownloadTask(job.pkgName,job.versionCode);
			}
		} else {
			if (mDownloadRecord != null && mConfirmDialog != null && mConfirmDialog.isShowing()) {
				mConfirmDialog.dismiss();
			}
			mConfirmDialog = DialogUtil.showConfirmContinueDlg(
					getContext(), mDownloadService, mDownloadRecord.pkgName,
					mDownloadRecord.versionCode);
		}
	}
	
	/**
	 * Launches the package named by the record through Util.startApp.
	 */
	private void openApp(DownloadRecord item) {
		Util.startApp(getContext(), item.pkgName);
	}

	/**
	 * Does nothing for a null record or for a record whose package is this app's own. The install
	 * check receives mActivity as set by setActivity, not the view's context.
	 */
	private void installApp(DownloadRecord item) {
		if(item != null&& !item.pkgName.equals(getContext().getPackageName())){
			// 如果下载完成，安装游戏
			CheckAndInstall.checkAndInstall(mActivity, item.pkgName,
					item.appDestPath);
		}
	}
	
	
	
	/**
	 * Codes 1, 2 and 3 pick the three button backgrounds. Any other code leaves the current
	 * background.
	 */
	private void setBackGroundDrawable(int state) {
		switch (state) {
		case 1:
			ViewCompat.setBackground(mFunctionButton, getResources().getDrawable(R.drawable.btn_download_bg1));
			break;
		case 2:
			ViewCompat.setBackground(mFunctionButton, getResources().getDrawable(R.drawable.btn_download_bg2));
			break;
		case 3:
			ViewCompat.setBackground(mFunctionButton, getResources().getDrawable(R.drawable.btn_download_bg3));
			break;
		}
	}  
	
	/**
	 * Messages are only received while the row is attached, so a detached or recycled row stops
	 * reacting until it is attached again.
	 */
	@Override
	protected void onAttachedToWindow (){
		super.onAttachedToWindow();
		registMessage();
	}
	
	/**
	 * The confirmation dialog is closed before unregistering so that it does not stay on screen
	 * after its row is gone.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if(mConfirmDialog != null && mConfirmDialog.isShowing()){
			mConfirmDialog.dismiss();
		}
		unregistMessage();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Registers this view for eight message types. unregistMessage removes the same eight, so the
	 * two lists must be kept in step.
	 */
	private void registMessage(){
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_CANCEL,this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_COMPLETE,this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_ERROR,this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PAUSE,this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PREPARE,this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RESUME,this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE,this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH,this);
	}
	
	private void unregistMessage(){
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_CANCEL,this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_COMPLETE,this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_ERROR,this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PAUSE,this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PREPARE,this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RESUME,this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE,this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH,this);
	}

	/**
	 * message.data is cast to a Bundle and must be non-null. A missing "pkg" or "versioncode"
	 * falls back to "" and 0, so such a message is dropped unless the record has those values.
	 * Lengths are read only after the filter. PACKAGE_DOWNLOAD_CANCEL is registered but has no
	 * case, so it changes nothing here.
	 */
	@Override
	public void onReceiveMessage(Message message) {
		Bundle data = (Bundle)message.data;
		String pkgName = "";
		int versionCode = 0;
		long fileLength = 0;
		long downloadLength = 0;
		if(data.containsKey("pkg")){
			pkgName = data.getString("pkg");
		}
		if(data.containsKey("versioncode")){
			versionCode = data.getInt("versioncode");
		}
		if(mDownloadRecord==null||!(mDownloadRecord.pkgName.equals(pkgName)&&mDownloadRecord.versionCode == versionCode)){
			return;
		}
		if(data.containsKey("filelength")){
			fileLength = data.getLong("filelength");
		}
		if(data.containsKey("downloadlength")){
			downloadLength = data.getLong("downloadlength");
		}
		switch (message.type) {
		case PACKAGE_DOWNLOAD_PAUSE:
			onStopUI(pkgName,versionCode);
			break;
		case PACKAGE_DOWNLOAD_RESUME:
			onResumeUI(pkgName,versionCode);
			break;
		case PACKAGE_DOWNLOAD_PROGRESS_UPDATE:
			onProgressUpdateUI(pkgName,versionCode,downloadLength,fileLength);
			break;
		// Handled inline with no second guard. It stores only the total length and keeps the
		// downloaded byte count already in the record.
		case PACKAGE_DOWNLOAD_RECV_LENGTH:
			mDownloadRecord.state = DownloadRecord.STATE_DOWNLOADING;
			mDownloadRecord.setTotalFileLength(fileLength);
			updateViewForDownloadState(mDownloadRecord);
			break;
			case PACKAGE_DOWNLOAD_COMPLETE:// 下载完成
				onCompleteUI(pkgName,versionCode);
				break;
			case PACKAGE_DOWNLOAD_ERROR:
				onErrorUI(pkgName,versionCode);
				break;
			// The redraw changes the view only if STATE_PREPARE's value is one of the numbers
			// updateViewForDownloadState tests.
			case PACKAGE_DOWNLOAD_PREPARE:
				mDownloadRecord.state = DownloadRecord.STATE_PREPARE;
				updateViewForDownloadState(mDownloadRecord);
				break;
		}
	}
	
	
}
