/*
 * Shows one game as a card: bindData stores the portal item, onPreload fills the icon, name, size,
 * intro, download count, rating and flag from its first element, and onShow reloads the icon. The
 * same first element is read both as a PortalDataSingleGameTypeItem and as an App, so bindData
 * must run before onPreload, onShow or a click. One statistics map is shared by the download
 * button and the card click. Tapping the card opens the game's details page and records a click
 * stat.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataSingleGameTypeItem;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.DownloadButton2;
import com.brivovia.gamecenter.widget.SmallRatingBar;
import com.brivovia.gamecenter.widget.common.ViewPanel;

/**
 * 单个app视图
 * 
 */
public class SingleGamePanel1 extends ViewPanel implements View.OnClickListener {

	private ImageView appIcon;
	private TextView appName;
	private TextView description;
	private TextView downloadCount;
	private SmallRatingBar appLevel;
	private DownloadButton2 mDownloadButton;
	private TextView appSize;
	private ImageView has9pk;
	/**
	 * Set only by bindData; every later callback dereferences it and reads datas.get(0).
	 */
	private PortalDataItem mPortalDataItem;

	public SingleGamePanel1(Context context) {
		// Delegates to the two-argument constructor so both paths inflate the layout through init.
		this(context, null);
	}

	public SingleGamePanel1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void bindData(PortalDataItem portalDataItem) {
		mPortalDataItem = portalDataItem;
		// Tags the shared statistics map; onPreload later adds the game id under "value", and the
		// download button and card click report with this same map.
		mStatisticsMap.put("secondary", "singlegame");
	}

	private void init() {
		// Inflates into this panel as root, so the findViewById calls below search the inflated
		// children.
		mInflater.inflate(R.layout.panel_single_app_view, this);
		appIcon = (ImageView) findViewById(R.id.ivAppIcon);
		appName = (TextView) findViewById(R.id.tvAppName);
		description = (TextView) findViewById(R.id.tvSmmary);
		downloadCount = (TextView) findViewById(R.id.tvDownloadCount);
		appLevel = (SmallRatingBar) findViewById(R.id.srAppRating);
		mDownloadButton = (DownloadButton2) findViewById(R.id.btnDownload);
		appSize = (TextView) findViewById(R.id.tvAppSize);
		has9pk = (ImageView) findViewById(R.id.riNpkFlag);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPreload(int sid) {
		final PortalDataSingleGameTypeItem portalDataItem = (PortalDataSingleGameTypeItem) mPortalDataItem.datas
				.get(0);
		// Only a null first element counts as no data (state 5); otherwise the state is 2 (loaded)
		// and the views are filled.
		if (portalDataItem == null) {
			// 5: no data
			setDataLoadState(PRELOAD_STATE_LOAD_FAILED, true);
		} else {
			// 2: loaded
			setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);
			// The loading-state key joins the fixed prefix with the app name, e.g.
			// "singlegame.Foo".
			addLoadingState("singlegame." + portalDataItem.mAppName);
			// The card listener is attached only when data exists, so onClick never runs for an
			// empty panel.
			findViewById(R.id.rlContent).setOnClickListener(this);
			mStatisticsMap.put("value", String
					.valueOf(((App) mPortalDataItem.datas.get(0)).mGameId));
			mDownloadButton
					.setApp((App) mPortalDataItem.datas.get(0));
			mDownloadButton.setStatisticsMap(mStatisticsMap);
			// View updates are posted through TaskExecutor to the UI thread; the final local is
			// captured so the runnable needs no field lookups.
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				@Override
				public void run() {
					BrivoViaApplication
							.getInstance()
							.getHomeIndexDataHelper()
							.displayImage(appIcon, portalDataItem.mIconUrl,
									200, 200, R.drawable.app_icon_default);
					appName.setText(portalDataItem.mAppName);
					appSize.setText(Util.getFileSizeStr(portalDataItem.mPackageSize));
					description.setText(portalDataItem.mIntro);
					downloadCount.setText(Util
							.getDownloadCountStr(portalDataItem.mDownloadCount));
					appLevel.setRating(portalDataItem.mLevel);
					// A value of 1 shows the flag; any other value, e.g. 0, uses GONE so the flag
					// takes no layout space.
					if (portalDataItem.hasNpk == 1)
						has9pk.setVisibility(View.VISIBLE);
					else
						has9pk.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onStopPreload(int sid) {
	}

	@Override
	public void onShow() {
		// Runs on every show and requests the icon again at 200x200, with the default drawable as
		// fallback.
		PortalDataSingleGameTypeItem portalDataItem = (PortalDataSingleGameTypeItem) mPortalDataItem.datas.get(0);
		if (portalDataItem != null) {
			BrivoViaApplication
					.getInstance()
					.getHomeIndexDataHelper()
					.displayImage(appIcon, portalDataItem.mIconUrl, 200, 200,
							R.drawable.app_icon_default);
		}
	}

	@Override
	public void onInit() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the card id is handled; the game id is read again from the first element, not from
		// a cached field.
		case R.id.rlContent:
			int gameId = ((App) mPortalDataItem.datas
					.get(0)).mGameId;
			Util.openAppDetails(getContext(), gameId, mStatisticsMap, "");
			BrivoViaApplication.getInstance().addStat("btn_click",
					mStatisticsMap);
			break;
		}
	}
}
