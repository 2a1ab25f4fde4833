/*
 * Tile for one game, sized from the screen width so that about three and a half tiles fit across
 * the display. init lays out the icon, name, size line, rating bar and download button once.
 * setData then fills them from a PortalDataGameTypeItem, chooses from a style string what the line
 * under the name shows, and fixes the tile's width and measured height. loadImage must come after
 * setData because it reads the stored item. A tap on the download button goes to that button; a
 * tap on any other listened child opens the game's detail page and logs a click with the same
 * statistics map the button receives.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.parcel.index.PortalData;
import com.brivovia.gamecenter.model.parcel.index.PortalDataGameTypeItem;
import com.brivovia.gamecenter.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;

public class CategoryBestGameItemView extends RelativeLayout implements View.OnClickListener {

    private RoundedImageView image;
    private TextView appName;
    private DeleLineTextView appSizeTxt;
    private SmallRatingBar ratebar;
    private RelativeLayout layout;
    private PortalDataGameTypeItem data;
    private DownloadButton2 downLoadBtn;
    private ImageView iconNewMask;

    private String style;

    /**
     * Tile width in pixels: screen width / 3.5 minus 22 dp. For example, 1080 px at density 3
     * gives 308 - 66 = 242.
     */
    private int itemLayoutWidth;

    private static String TYPE_SIZE_STYLE = "size";
    private static String TYPE_PRICE_STYLE = "price";
    @SuppressWarnings("unused")
    private static String TYPE_9PK_STYLE = "9pk";
    private static String TYPE_STAR_STYLE = "star";

    private Context mContext;

    /**
     * One map object shared with the download button and the detail-page call; setData overwrites
     * its three keys on each call.
     */
    private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();

    public CategoryBestGameItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        itemLayoutWidth = (int) (width / 3.5f);// 屏幕宽度的(1/3.5)倍数
        float spaceScareTimes = getResources().getDisplayMetrics().density;
        // Takes off 11 dp on each side; the compound assignment truncates the float result back to
        // int.
        itemLayoutWidth -= 11 * 2 * spaceScareTimes;
        LayoutInflater.from(context).inflate(R.layout.category_best_game_app_item, this);

        layout = (RelativeLayout) findViewById(R.id.app_list_item_layout);

        image = (RoundedImageView) findViewById(R.id.app_list_item_icon);
        image.setOnClickListener(this);
        ratebar = (SmallRatingBar) findViewById(R.id.app_list_item_ratingbar);
        ratebar.setOnClickListener(this);
        ratebar.setVisibility(View.GONE);
        appName = (TextView) findViewById(R.id.app_list_item_tv);
        appName.setOnClickListener(this);
        appSizeTxt = (DeleLineTextView) findViewById(R.id.tvAppSize);
        appSizeTxt.setOnClickListener(this);

        downLoadBtn = (DownloadButton2) findViewById(R.id.app_list_item_btn_download);

        // The icon is a square of 85% of the tile width, for example 242 → 205 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (itemLayoutWidth * 0.85), (int) (itemLayoutWidth * 0.85));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        image.setLayoutParams(params);

        // 设置星星控件自适应，参数值3经验值
        ratebar.measure(0, 0);
        int ratebarWidth = ratebar.getMeasuredWidth();
        // The scale makes the bar's width match the tile width minus 3 px; a 100 px bar in a 242
        // px tile gets 239 / 100 = 2.39.
        float s = Float.valueOf("" + ((itemLayoutWidth - 3) * 1.0f / ratebarWidth));
        ratebar.setScale(s);
        ratebar.measure(0, 0);
        ratebar.getMeasuredWidth();

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemLayoutWidth - 5,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        appName.setLayoutParams(params1);
        params1.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        appSizeTxt.setVisibility(VISIBLE);
        appSizeTxt.setGravity(Gravity.CENTER);
        params2.gravity = Gravity.CENTER;
        appSizeTxt.setLayoutParams(params2);

        // Reuses the button's inflated LinearLayout params and only widens them to the full tile
        // width; the cast requires its parent to be a LinearLayout.
        downLoadBtn.measure(0, 0);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) downLoadBtn.getLayoutParams();
        params3.width = itemLayoutWidth;
        downLoadBtn.setLayoutParams(params3);
        downLoadBtn.setOnClickListener(this);
    }

    /**
     * type must be non-null because equalsIgnoreCase is called on it. panelName only feeds the
     * "secondary" statistics key.
     */
    public void setData(PortalDataGameTypeItem data, String type, String panelName) {
        mStatisticsMap.put("primary", "home");
        mStatisticsMap.put("value", String.valueOf(data.getGameId()));
        mStatisticsMap.put("secondary", "games." + panelName);

        this.data = data;
        ratebar.setRating(data.mRate);

        appName.setText(data.mAppName);
        style = type;
        // Size style converts bytes to MB, rounded half-up to two places, for example 5,767,168
        // bytes → 5.5 MB. A zero size shows a fixed ">1" label instead. An extra icon marks
        // packages that Util.isNpkApp accepts.
        if (style.equalsIgnoreCase(TYPE_SIZE_STYLE)) {
            if (this.data.mPackageSize != 0) {
                float tempSize = 1.0f * data.mPackageSize / 1024 / 1024;
                float size = new BigDecimal(tempSize).setScale(2, BigDecimal.ROUND_HALF_UP)
                        .floatValue();

                if (Util.isNpkApp(data)) {
                    appSizeTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.app_has_9pk, 0);
                } else {
                    appSizeTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                appSizeTxt.setText(size + " " + mContext.getString(R.string.mega));
            } else {
                appSizeTxt.setText(">1" + mContext.getString(R.string.mega));
            }
        } else if (style.equalsIgnoreCase(TYPE_STAR_STYLE)) {
            appSizeTxt.setVisibility(View.GONE);
            ratebar.setVisibility(View.VISIBLE);
        } else if (style.equalsIgnoreCase(TYPE_PRICE_STYLE)) {
            if (data.officialPrice == 0) {
                data.officialPrice = 0.00;
            }
            appSizeTxt.setText(data.officialPriceUnit + " " + data.officialPrice + " ");
            appSizeTxt.showLine(true);
        } else {
            String text = Util.getDownloadCountStr(data.getDownloadCount());
            appSizeTxt.setText(text);
            appSizeTxt.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.main_page_download_gray_icon, 0, 0, 0);
        }

        if (downLoadBtn != null) {
            downLoadBtn.setApp(data);
            // The button gets the same map object, so later setData calls also change what it
            // sees.
            downLoadBtn.setStatisticsMap(mStatisticsMap);
        }

        showNewIcon();

        // Measuring with unspecified specs gives the content's natural height; the inner layout is
        // then pinned to the tile width and that height.
        layout.measure(0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemLayoutWidth,
                layout.getMeasuredHeight());
        layout.setLayoutParams(params);
    }

    /**
     * An item counts as new when uploadTime and PortalData.span are both positive and the upload
     * is at most span hours old; span 24 allows 86,400,000 ms. The ViewStub is inflated only for
     * the first new item, and after that the mask view is reused.
     */
    private boolean showNewIcon() {
        long uploadTime = data.uploadTime;
        int span = PortalData.span;
        boolean isNew = (uploadTime > 0 && span > 0
                && (System.currentTimeMillis() - uploadTime) <= span * 3600 * 1000);
        if (isNew) {
            if (iconNewMask == null) {
                LinearLayout vLayout = (LinearLayout) ((ViewStub) findViewById(R.id.vbIcon))
                        .inflate();
                iconNewMask = (ImageView) vLayout.findViewById(R.id.app_icon_mask);
            }
            iconNewMask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_new));
        }
        return isNew;
    }

    /**
     * Requests the icon at 200×200 with a default placeholder; it reads data, so setData must have
     * run first.
     */
    public void loadImage() {
        String url = data.mIconUrl;
        BrivoViaApplication.getInstance().getHomeIndexDataHelper()
                .displayImage(image, url, 200, 200, R.drawable.app_icon_default);
    }

    @Override
    public void onClick(View v) {
        // init set this view as the download button's click listener, which replaces the button's
        // own, so the click is forwarded to it by hand.
        if (v.getId() == R.id.app_list_item_btn_download) {
            downLoadBtn.onClick(v);
        } else {
            // 打开详情页
            Util.openAppDetails(getContext(), data.getGameId(), mStatisticsMap, "");
            BrivoViaApplication.getInstance().addStat("btn_click", mStatisticsMap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public ImageView getImage() {
        return image;
    }
}
