/*
 * Builds one tile of the editor-recommended list. It inflates editor_choice_item into itself and
 * sizes the tile and icon from the screen width. setApp binds an App by filling the name, loading
 * the icon with a default placeholder and handing the App to the download button. Clicks on the
 * icon go to the registered OnClickCallback with the bound App.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.App;

import java.util.HashMap;

/**
 * 
 * 编辑推荐的listview item 自定义view
 * 
 */
public class EditorItemView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	
	private TextView mappName;

	private App mApp;

	private OnClickCallback mCallback;

	private RoundedImageView image;
	/**
	 * 下载按钮
	 */
	private DownloadButton2 mDownloadButton;

	public interface OnClickCallback {
		void onClick(App app);
	}

	public EditorItemView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.editor_choice_item,
				this);

		image = (RoundedImageView) findViewById(R.id.editor_choice_item_image);
		mappName = (TextView) findViewById(R.id.editor_choice_item_tv);
		mDownloadButton = (DownloadButton2) findViewById(R.id.editor_choice_download);
		

		// set params
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float params1Width;
		// Tile width is a quarter of the screen on screens at least 720 px wide, otherwise
		// width/3.5; e.g. 1080 gives 270 px and 480 gives about 137 px after the int cast.
		if(width >=720){
			params1Width = width / 4.0f;
		}else {
			params1Width = width / 3.5f;
		}
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				(int) params1Width, LayoutParams.WRAP_CONTENT);
		findViewById(R.id.editor_choice_item_layout).setLayoutParams(params1);
		// The icon is a square one sixth of the screen width, e.g. 180 px on a 1080 px screen.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				(int) (width / 6.0f), (int) (width / 6.0f));
		findViewById(R.id.editor_choice_item_image).setLayoutParams(params2);

		// 响应点击事件
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The root view also routes its clicks here, but only the icon's id passes this check, and
		// nothing is sent until a callback exists.
		if (v.getId() == R.id.editor_choice_item_image && mCallback != null) {
			mCallback.onClick(mApp);
		}
	}
	
	public ImageView getImage(){
		return image;
	}

	public void setApp(final App app) {
		if (app == null) {
			return;
		}
		// 添加点击事件
		image.setOnClickListener(this);
		mApp = app;
		mappName.setText(app.getAppName());

		// 加载icon图片
		VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(image,
				app.getIconUrl(), R.drawable.app_icon_default);

		mDownloadButton.setApp(mApp);
	}

	/**
	 * 设置统计链接
	 * 
	 * @param statisticsMap
	 */
	public void setStatisticsMap(HashMap<String, String> statisticsMap) {
		mDownloadButton.setStatisticsMap(statisticsMap);
	}

	public void setClickCallback(OnClickCallback callback) {
		mCallback = callback;
	}

}
