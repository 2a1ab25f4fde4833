/*
 * Shows a home-page panel of up to five guide entries, each giving a title and game name. The
 * constructor inflates the layout and sets the fixed header title and "more" link. bindData stores
 * the list, and onPreload posts initView to the UI thread to fill the rows. A click reads the row
 * index stored in the view's tag and opens that guide's detail page with its id.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.model.BaseParcelableObject;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.brivovia.gamecenter.widget.common.ViewPanel;

import java.util.List;

/**
 * 攻略的Panel
 * 
 *
 */
public class GameGuidePanel extends ViewPanel implements View.OnClickListener {
    
    private Context mContext;
    /**
     * These parallel arrays map row i to its container, title and game-name views.
     */
    private int[] mItemLayout = new int[] {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};
    private int[] mTitle = new int[] {R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5};
    private int[] mGameName = new int[] {R.id.name_1, R.id.name_2, R.id.name_3, R.id.name_4, R.id.name_5};
    /**
     * Shared by initView and onClick; a click reads the current list, not the one used when the
     * rows were filled.
     */
    List<BaseParcelableObject> data;
    private PanelHeaderView header;

    public GameGuidePanel(Context paramContext) {
        super(paramContext);
        mContext = paramContext;
        setupViews();
    }

    /**
     * 初始化视图
     */
    private void setupViews() {
        mInflater.inflate(R.layout.panel_game_guide_view, this);
        header = (PanelHeaderView) findViewById(R.id.head_layout);
        header.setTitle(getResources().getString(R.string.guide));
        header.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

            @Override
            public void onMoreClick(View v) {
                // Opens the guide group sub page with no arguments.
                PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_GUIDE_GROUP);
            }
        });

    }

    @Override
    public void onInit() {

    }

    @Override
    public void onDestroy() {

    }
    
    @Override
    public void onPreload(int scrollY) {
        setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);
        addLoadingState("guide");
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                initView();
                
            }
        });
    }

    /**
     * 打开攻略详情
     */
    private void openGuideDetail(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("guideid", id);
        // The id travels under the "guideid" key to the guide detail sub page.
        PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_GUIDE_DETAIL, bundle);
    }

    /**
     * 填充view的内容
     */
    private void initView() {
        // With no data, every row keeps the visibility it has in the layout.
        if( data == null || data.size() == 0)
            return ;

        // Stops at whichever limit comes first. Example: 8 guides fill rows 0–4; 2 guides fill
        // rows 0–1.
        for (int i = 0; i < data.size() && i < 5; i++) {
            GuideModel temp = (GuideModel) data.get(i);
            findViewById(mItemLayout[i]).setOnClickListener(this);
            // The tag holds the list index that onClick reads back.
            findViewById(mItemLayout[i]).setTag(i);
            findViewById(mItemLayout[i]).setVisibility(View.VISIBLE);
            ((TextView) findViewById(mTitle[i])).setText(temp.getTitle());
            ((TextView) findViewById(mGameName[i])).setText(temp.getGameName());
            ((TextView) findViewById(mGameName[i])).getPaint().setFakeBoldText(true) ;
        }
    }

    @Override
    public void onStopPreload(int scrollY) {

    }

    @Override
    public void onShow() {
        
    }

    public void bindData(PortalDataItem item) {
        // The item itself must not be null; only its datas list is kept.
        data = item.datas ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_1:
            case R.id.item_2:
            case R.id.item_3:
            case R.id.item_4:
            case R.id.item_5:
               // The tag was stored as an int and comes back as an Integer. It must still be a
               // valid index into data.
               GuideModel item = (GuideModel) data.get((Integer)v.getTag());
               openGuideDetail(item.getId());

                break;

            default:
                break;
        }
    }
}
