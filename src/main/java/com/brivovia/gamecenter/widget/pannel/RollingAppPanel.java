/*
 * Shows a horizontally looping strip of apps others are playing, one app per page, which flips by
 * itself. onPreload fills the header and builds one ViewItem per data entry on the UI thread,
 * sizes the pager from the first item and starts the timer. The timer Handler advances the pager,
 * and the visibility callbacks start and stop it, with startTimer keeping only one chain of
 * delayed messages alive. Images load lazily when the adapter puts a page on screen.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.HotAndOthersPlayingGamesActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataRollingTypeItem;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.LoopViewPager;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.widget.common.ViewPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 大家都在玩板块带滚屏
 * 
 * 
 */
public class RollingAppPanel extends ViewPanel {
	private LoopViewPager view;
	public RollingAppPanel(Context context) {
		super(context);
		mInflater.inflate(R.layout.other_playing_rolling_view, this);
		init();
	}

	private void init() {
		view = (LoopViewPager) findViewById(R.id.other_playing_rolling_view);
	}

	/**
	 * Set by bindData. Both onPreload and the timer read its list, so it must be bound first.
	 */
	PortalDataItem item;

	public void bindData(PortalDataItem data) {
		item = data;
	}

	@Override
	public void onPreload(int num) {
		setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);

		addLoadingState("rolling");

		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				PanelHeaderView peader = (PanelHeaderView) findViewById(R.id.head_layout);
				if (peader != null) {
					// An empty title leaves the header's own title in place, while the brief is
					// always set. The more link records a stat and opens the full list activity.
					if (!TextUtils.isEmpty(item.title)) {
						peader.setTitle(item.title);
					}
					peader.setDescription(item.brief);
					peader.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {
						@Override
						public void onMoreClick(View v) {
							/* 数据统计 */
							BrivoViaApplication.getInstance().addStat("btn_collection", "home", "", "rolling");
							getContext().startActivity(new Intent(getContext(), HotAndOthersPlayingGamesActivity.class));
						}
					});
				}
				boolean isMesused = false;
				int height = 0;
				ArrayList<RollingAppPanel.ViewItem> views = new ArrayList<RollingAppPanel.ViewItem>();
				for (int i = 0; i < item.datas.size(); i++) {
					ViewItem item2 = new ViewItem(getContext());
					item2.bindData((PortalDataRollingTypeItem) item.datas.get(i));
					// Only the first item is measured, with unspecified size specs, and its height
					// stands for all pages. The pager gets 20 px more, so a 120 px item gives a
					// 140 px pager. If the list is empty, height stays 0 and the layout size is
					// kept.
					if (!isMesused) {
						item2.measure(0, 0);
						height = item2.getMeasuredHeight();
						isMesused = true;
					}
					views.add(item2);
				}
				if (height != 0) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (height + 20));
					view.setLayoutParams(params);
				}
				RollingViewAdapter adapter = new RollingViewAdapter(views);
				view.setAdapter(adapter);
				if (!startTimer) {
					timer.sendEmptyMessageDelayed(0, 3000);
					startTimer = true;
				}
			}
		});
	}

	@Override
	public void onStopPreload(int num) {

	}

	@Override
	public void onInit() {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onDestroy() {
		timer.removeMessages(0);
		startTimer = false;
	}

	int position = 0;
	/**
	 * True while a timer message chain is pending. It guards against posting a second chain, which
	 * would flip pages twice as fast.
	 */
	boolean startTimer = false;
	/* 自动翻页：翻过最后一项后很快再翻一次，否则每3秒翻一页 */
	Handler timer = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Reads the pager's current item, moves one forward with animation and reposts itself.
			// With 5 items, moving from 4 to 5 reaches the size, so the next flip comes after 10
			// ms instead of 3000.
			int position = view.getCurrentItem();
			position++;
			view.setCurrentItem(position, true);
			if (position >= item.datas.size()) {
				timer.sendEmptyMessageDelayed(0, 10);
			} else {
				timer.sendEmptyMessageDelayed(0, 3000);
			}
		}
	};

	private class RollingViewAdapter extends PagerAdapter {
		private List<ViewItem> mListViews;

		public RollingViewAdapter(List<ViewItem> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewItem item2 = mListViews.get(position);
			if (item2.getParent() == null) {
				container.addView(item2, 0);
			}
			item2.loadImage();
			return item2;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	public void onPanelVisible(int scrollHeight) {
		if (!startTimer) {
			timer.sendEmptyMessageDelayed(0, 3000);
			startTimer = true;
		}
	}

	/**
	 * Drops any pending flip and clears the flag, so the next visible call starts a new chain.
	 */
	@Override
	public void onPanelInvisible(int scrollHeight) {
		timer.removeMessages(0);
		startTimer = false;
	}

	public class ViewItem extends LinearLayout implements android.view.View.OnClickListener {
		public PortalDataRollingTypeItem data;
		public TextView appName;
		public ImageView downLoadImg;
		public TextView time;
		public RoundedImageView appIcon;

		public ViewItem(Context context) {
			super(context);
			mInflater.inflate(R.layout.main_page_other_playing_item, this);
			appIcon = (RoundedImageView) findViewById(R.id.otherPlayingIcon);
			appName = (TextView) findViewById(R.id.otherPlayingAppName);
			downLoadImg = (ImageView) findViewById(R.id.otherPlayingDownImage);
			time = (TextView) findViewById(R.id.otherPlayingTime);
		}

		/**
		 * The time label is random: nextInt(4) gives 0 to 3, and the +1 is added before the string
		 * is joined, so a draw of 2 shows "3's ago".
		 */
		public void bindData(PortalDataRollingTypeItem item) {
			data = item;
			appName.setText("" + item.appName);
			Random r = new Random();
			time.setText(r.nextInt(4) + 1 + "'s ago");
			/* 设置点击事件 */
			setOnClickListener(this);
		}

		public void loadImage() {
			VolleyImageLoaderUtil.getInstance().load(appIcon, data.iconurl);
		}

		/**
		 * Stores the game id and "rolling" in the shared statistics map, records the click and
		 * opens the app details with that map.
		 */
		@Override
		public void onClick(View v) {
			/* 数据统计 */
			mStatisticsMap.put("value", String.valueOf(data.gameId));
			mStatisticsMap.put("secondary", "rolling");
			BrivoViaApplication.getInstance().addStat("btn_click", mStatisticsMap);
			Util.openAppDetails(getContext(), data.gameId, mStatisticsMap,"");
		}
	}
}
