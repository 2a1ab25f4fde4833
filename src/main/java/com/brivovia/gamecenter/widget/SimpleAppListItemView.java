/*
 * Displays one app as a list row: icon, name, rating, size, download count, a download button, an
 * optional npk flag and an optional corner label. setApp binds an App, while the map from setMap
 * supplies display options: "keyword" for highlighting names of type 3 apps, and "labeltype" plus
 * "span" for hot/new labels on type 1 apps. The label image lives in a ViewStub that is inflated
 * only the first time a label may be needed. setMap must come before setApp for those options to
 * take effect.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SimpleAppListItemView extends RelativeLayout{
    private RoundedImageView mAppIcon;
    private TextView mAppName;
    private TextView mAppSize;
    private TextView mDownloadCount;
    private SmallRatingBar mAppRating;
    private DownloadButton2 mButton;
    private ImageView mAppIconMask;
    private ImageView mHas9pk;
    private Map<String,Object> mMap = new HashMap<String, Object>();
    private RelativeLayout item_view_foot;
    private View rateSizeLine;

    /**
     * The other constructors chain here, so init runs exactly once per instance.
     */
    public SimpleAppListItemView(Context context, AttributeSet attrs,
    		int defStyle) {
    	super(context, attrs, defStyle);
    	init();
    }

    public SimpleAppListItemView(Context context) {
        this(context,null);
    }

    public SimpleAppListItemView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * Releases the images held by the label, npk flag and icon views through Util.
     */
    public void cleanBitmap(){
    	Util.releaseImageDrawable(mAppIconMask);
    	Util.releaseImageDrawable(mHas9pk);
    	Util.releaseImageDrawable(mAppIcon);
    }

    /**
     * The label image view is not looked up here because it sits inside a ViewStub; initMaskView
     * creates it on demand.
     */
    private void init(){
        LayoutInflater vi  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.app_list_item_view, this,true);
        mAppIcon = (RoundedImageView)findViewById(R.id.ivAppIcon);
        mAppName=(TextView)findViewById(R.id.tvAppName);
        mAppRating=(SmallRatingBar)findViewById(R.id.srAppRating);
        mAppSize=(TextView)findViewById(R.id.tvAppSize);
        rateSizeLine = findViewById(R.id.rate_size_line);
        mDownloadCount=(TextView)findViewById(R.id.tvDownloadCount);
        mButton = (DownloadButton2)findViewById(R.id.fuction_button);
        mHas9pk=(ImageView)findViewById(R.id.riNpkFlag);
        item_view_foot = (RelativeLayout)findViewById(R.id.item_view_foot);
    }
    
    public void  setMap(Map<String,Object> map){
    	mMap = map;
    }

    public void setApp(App app){
    	bindData(app);
    }

    private void bindData(App app){
        mButton.setApp(app);
        // With an empty icon URL no load is started and the default icon is shown instead.
        if(!TextUtils.isEmpty(app.getIconUrl())){
           VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(mAppIcon, app.getIconUrl(), R.drawable.app_icon_default);
        }else{
           mAppIcon.setImageResource(R.drawable.app_icon_default);
        }

        if(Util.isNpkApp(app)){
            mHas9pk.setVisibility(VISIBLE);
        }else{
            mHas9pk.setVisibility(GONE);
        }

        // Matching is done on lowercased copies and the index found is applied to the original
        // name: "Clash Royale" with keyword "roy" gives start 6 and a colored span over 6 to 9,
        // covering "Roy".
        String appName = app.getAppName();
        String tempName = appName.toLowerCase();
        if(app.getType() == 3){
        	//高亮显示
        	String keyword = (String)mMap.get("keyword");
        	if (!TextUtils.isEmpty(keyword) && (tempName.contains(keyword.toLowerCase()))) {
        		SpannableString ss = new SpannableString(appName); 
        		int start = tempName.indexOf(keyword.toLowerCase());
        		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_red)), start ,keyword.length()+start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		mAppName.setText(ss);
        	} else {
        		mAppName.setText(appName);
        	}
        } else {
        	mAppName.setText(appName);
        }
        

        mDownloadCount.setText(Util.getDownloadCountStr(app.getDownloadCount()));

        mAppRating.setRating(app.getRate());

        // A size of 0 hides both the size text and the separator line beside it.
        if(app.getPackageSize() == 0){
    		mAppSize.setVisibility(View.GONE);
    		rateSizeLine.setVisibility(View.GONE);
    	}else{    		
    		mAppSize.setText(Util.getFileSizeStr(app.getPackageSize()));
    		mAppSize.setVisibility(View.VISIBLE);
    		rateSizeLine.setVisibility(View.VISIBLE);
    	}

        // labeltype 1 tries hot then new, 2 tries new then hot, anything else shows none; when
        // nothing applies the label is cleared so a reused row drops its old label.
        if(app.getType() == 1 && mMap != null){
            initMaskView();
            int priority = (Integer)mMap.get("labeltype");
            Map<String,Object> appMap = app.getMap();
            if(priority == 1){
                if(!showHotIcon(appMap)){
                    if(!showNewIcon(appMap)){
                        mAppIconMask.setImageDrawable(null);
                    }
                }
            }else if(priority == 2){
                if(!showNewIcon(appMap)){
                    if(!showHotIcon(appMap)){
                        mAppIconMask.setImageDrawable(null);
                    }
                }
            }else{
                mAppIconMask.setImageDrawable(null);
            }
        }
    }

    private boolean showHotIcon(Map<String,Object> appMap){
        boolean isHot = ((Integer)appMap.get("hot")) == 1 ? true : false;
        if(isHot){
            mAppIconMask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_hot));
        }
        return isHot;
    }

    private boolean showNewIcon(Map<String,Object> appMap){
        boolean isNew;
        long uploadTime = (Long)appMap.get("uploadTime");
        int span = (Integer)mMap.get("span");

        if(uploadTime > 0 && span > 0){
            // New means uploaded within span hours: span 24 gives 3600 * 24 * 1000 = 86,400,000
            // ms. The 3600L literal keeps the product in long arithmetic.
            isNew = ((System.currentTimeMillis() - uploadTime) <= 3600L * span * 1000) ? true : false;
        }else{
            isNew = false;
        }
        if(isNew){
            mAppIconMask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_new));
        }

        return isNew;
    }

    /**
     * A ViewStub can inflate only once and is then replaced in the hierarchy, so the null check
     * ensures it is inflated a single time.
     */
    private void initMaskView(){
        if(mAppIconMask == null){
            LinearLayout layout = (LinearLayout)((ViewStub)findViewById(R.id.vbIcon)).inflate();
            mAppIconMask = (ImageView)layout.findViewById(R.id.app_icon_mask);
        }
    }

    /**
     * Passed straight to the download button, which keeps it for its own statistics.
     */
    public void setStatisticsMap(HashMap<String,String> statisticsMap){
        mButton.setStatisticsMap(statisticsMap);
    }
    
    public void  setFootSpaceVisible(boolean bVisible){
    	if(bVisible){
    		item_view_foot.setVisibility(View.VISIBLE);
    	}else{
    		item_view_foot.setVisibility(View.GONE);
    	}
    }
}
