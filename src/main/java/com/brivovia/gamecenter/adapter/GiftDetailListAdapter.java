/*
 * Adapts one gift's detail data into a ListView, where each row's itemType picks one of five
 * layouts: the gift header with its claim and copy buttons, the gift info text, up to three more
 * gifts of the same game, up to three guides, and up to three gifts of other games. Rows come from
 * the GiftDetailEntity given to the constructor or from setData. A claim runs getGift, which
 * either sends a GiftGetRequest with this adapter as listener or starts a login and waits for an
 * account message from the application's message pump. Request results come back through
 * onResponseSuccess, which posts the gift to the GiftDetailFragment handler, or through
 * onResponseFailure, which picks a re-login, an expired dialog or a fail dialog from the error
 * message. giftDetail, the fragment singleton and the isPageSrartLogin flag are shared by the row
 * builders, the click handlers and these callbacks.
 */
package com.brivovia.gamecenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.fragment.GiftDetailFragment;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.gift.GiftDetailEntity;
import com.brivovia.gamecenter.model.gift.GiftDetailItemEntity;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.requests.GiftGetRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.GiftExpiredDialog;
import com.brivovia.gamecenter.widget.GiftGetFailDialog;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 礼包详情adapter
 */
public class GiftDetailListAdapter extends BaseAdapter implements View.OnClickListener, ResponseCallbackListener, MessageCallback {

    /**
     * getView compares each row's itemType with these values. The values must stay in the range 0
     * to 4, because getViewTypeCount returns 5 and ListView only accepts view types below that
     * count.
     */
    public static final int TYPE_HEADER = 0;

    public static final int TYPE_INFO = 1;

    public static final int TYPE_MORE = 2;

    public static final int TYPE_RAIDER = 3;

    public static final int TYPE_OTHER = 4;

    /**
     * Kept as an Activity rather than a plain Context because openAppDetailTab and the more button
     * of the other-games row call finish() on it.
     */
    private Activity mContext;

    /**
     * Emptied by recycle().
     */
    private HashMap<String, View> mViewMap = new HashMap<String, View>();

    /**
     * Reused for every Util.openAppDetails call; its "primary" key is set to "giftdetail" right
     * before each call.
     */
    private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();

    /**
     * Rows that back the list. The constructor replaces this with giftDetail.list when that list
     * is non-null, and setData replaces it as well; getCount and getItem both accept a null list.
     */
    private ArrayList<GiftDetailItemEntity> mItemList = new ArrayList<GiftDetailItemEntity>();

    /**
     * The loading view found under the root passed to the constructor. It stays null when that
     * root is null, and setLoadingViewVisible then does nothing.
     */
    private View loading;

    /**
     * Taken from the fragment singleton when the adapter is built. onResponseSuccess posts the
     * claimed gift to it.
     */
    private Handler handler;

    /**
     * Supplies gameId, giftId and fromSDK for the claim and for the stats. getBtnClickListener
     * reads the header of the first row of its list.
     */
    private GiftDetailEntity giftDetail;

    /**
     * Takes the row list from giftDetail, so giftDetail must not be null.
     * GiftDetailFragment.getInstance() must also return an instance here, or reading its handler
     * throws.
     */
    public GiftDetailListAdapter(Activity context, View root, GiftDetailEntity giftDetail) {
        mContext = context;
        if (root != null) {
            loading = root.findViewById(R.id.loading_view);
        }
        handler = GiftDetailFragment.getInstance().giftGetSuccessHandler;
        this.giftDetail = giftDetail;
        // With a null list, mItemList keeps its empty default and the list shows no rows.
        if (giftDetail.list != null) {
            mItemList = giftDetail.list;
        }
    }

    @Override
    public int getCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position at or past the end. generateType reads itemType straight
        // from this result, so it relies on ListView passing positions below getCount().
        return mItemList != null && position < mItemList.size() ? mItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                view = this.getHeaderView(position, convertView);
                break;
            case TYPE_INFO:
                view = this.getInfoView(position, convertView);
                break;
            case TYPE_MORE:
                view = this.getMoreView(position, convertView);
                break;
            case TYPE_RAIDER:
                view = this.getRaidersView(position, convertView);
                break;
            case TYPE_OTHER:
                view = this.getOtherView(position, convertView);
                break;
            // An itemType outside the five constants is drawn with the header layout.
            default:
                view = this.getHeaderView(position, convertView);
                break;
        }

        return view;
    }

    /**
     * Shared by every header row. It checks the status of the first row's header in giftDetail,
     * not the tapped row. getHeaderView attaches it for any status other than 1, 3 or 4, but a
     * claim starts only at status 0. The stat source is "giftget" when the fragment was opened
     * from the SDK and "giftdetail" otherwise.
     */
    View.OnClickListener getBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (giftDetail.list.get(0).header.isReceived == 0) {
                if (GiftDetailFragment.getInstance().fromSDK) {
                    BrivoViaApplication.getInstance().addStat("btn_gift_get", "giftget", giftDetail.gameId + "", giftDetail.giftId + "");
                } else {
                    BrivoViaApplication.getInstance().addStat("btn_gift_get", "giftdetail", giftDetail.gameId + "", giftDetail.giftId + "");
                }
                getGift();
            }
        }
    };

    /**
     * 头部布局
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View getHeaderView(int position, View convertView) {
        HeaderViewHolder viewHolder;
        // The layout is inflated and its views are looked up only once per recycled view; later
        // binds take the HeaderViewHolder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_detail_header, null);
            viewHolder = new HeaderViewHolder();
            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.imGiftIcon);
            viewHolder.giftAppName = (TextView) convertView.findViewById(R.id.tvGiftAppName);
            viewHolder.giftName = (TextView) convertView.findViewById(R.id.tvGiftName);
            viewHolder.giftGetBtn = (TextView) convertView.findViewById(R.id.tvGiftGetBtn);
            viewHolder.giftCode = (TextView) convertView.findViewById(R.id.tvGiftCode);
            viewHolder.giftCopyBtn = (TextView) convertView.findViewById(R.id.tvGiftCopyBtn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        final GiftDetailItemEntity entity = mItemList.get(position);
        // Each text is set only when its value is non-empty. A recycled view therefore keeps the
        // text of the row it showed before when the new value is empty.
        if (!TextUtils.isEmpty((entity.header.iconUrl))) {
            VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(viewHolder.icon, entity.header.iconUrl, R.drawable.app_icon_default);
        }
        if (!TextUtils.isEmpty(entity.header.appName)) {
            viewHolder.giftAppName.setText(entity.header.appName);
        }
        if (!TextUtils.isEmpty(entity.header.giftName)) {
            viewHolder.giftName.setText(entity.header.giftName);
        }

        if (!TextUtils.isEmpty(entity.header.giftCode)) {
            viewHolder.giftCode.setText(mContext.getString(R.string.gift_code_tips) + entity.header.giftCode);
        }

        // Status mapping: 1 shows received, 3 shows expired, 4 shows run out with the same expired
        // icon, and any other value shows the get button. Only the last case attaches the claim
        // listener. The other cases do not remove it, so the listener checks the status itself
        // before claiming.
        if (entity.header.isReceived == 1) {
            viewHolder.giftGetBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gift_received_icon, 0, 0);
            viewHolder.giftGetBtn.setText(R.string.gift_btn_status_received);
        } else if (entity.header.isReceived == 3) {
            viewHolder.giftGetBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.expired_icon, 0, 0);
            viewHolder.giftGetBtn.setText(R.string.gift_btn_status_expired);
        } else if (entity.header.isReceived == 4) {
            viewHolder.giftGetBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.expired_icon, 0, 0);
            viewHolder.giftGetBtn.setText(R.string.gift_btn_status_runout);
        } else {
            viewHolder.giftGetBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gift_icon, 0, 0);
            viewHolder.giftGetBtn.setText(R.string.gift_btn_status_get);
            viewHolder.giftGetBtn.setOnClickListener(getBtnClickListener);
        }

        // The code block is hidden when the gift is claimed inside the game, or when there is no
        // code to show. For example, getInsideGame false with a null giftCode still hides it.
        if (entity.header.getInsideGame || TextUtils.isEmpty(entity.header.giftCode)) {
            convertView.findViewById(R.id.llGiftCodeLayout).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.llGiftCodeLayout).setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind so that it holds this row's entity. It copies the
        // code through the clipboard service and shows a toast, and it does nothing when the code
        // is empty.
        viewHolder.giftCopyBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(entity.header.giftCode)) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(entity.header.giftCode);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.gift_code_copy_success), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    /**
     * The one entry point for a claim, used by the get button, by both retry dialogs and by the
     * account-change message.
     */
    private void getGift() {
        AccountManager am = AccountManager.getInstance();
        // 判断用户是否已经登录，已登录，则直接发领取请求，未登录，则弹登录框
        if (!am.isLogined()) {
            // A user who is not logged in gets the login prompt with the gift tip text instead of
            // a request. The claim resumes from onReceiveMessage.
            login(false, true);
        } else {
            // The loading view is shown before sending; both response callbacks hide it again.
            setLoadingViewVisible(View.VISIBLE);
            sendGetGiftRequest(giftDetail.giftId);
        }
    }

    /**
     * reLogin is true only from the INVALID_AUTHFAIL failure path. The listeners are registered
     * before the login starts so that its result message reaches this adapter. The flag is set so
     * that a later ACCOUNT_UNLOGIN shows the fail dialog.
     */
    private void login(boolean reLogin, boolean isGetGift) {
        // 调用登录，注册账号变化消息以便登录后继续领取
        registMsg();
        isPageSrartLogin = true;
        if (isGetGift) {
            // 弹出登录窗口
            Util.shouldStartLogin(mContext, reLogin, "gift", mContext.getResources().getString(R.string.gift_login_dialog_tips));
        } else {
            Util.shouldStartLogin(mContext, reLogin, "gift");
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // 账号已更改，重新发获取礼包请求
        if (msg.type.equals(Message.Type.ACCOUNT_CHANGE)) {
            isPageSrartLogin = false;
            getGift();
        }
        if (msg.type.equals(Message.Type.ACCOUNT_UNLOGIN)) {
            if (isPageSrartLogin)
                showGiftGetFailDialg();
            isPageSrartLogin = false;
        }
        // Runs last for every message received, including in the account-change branch after
        // getGift has run.
        unRegistMsg();
    }

    /**
     * Listens for both the success type and the logged-out type, because either one ends a login
     * attempt. unRegistMsg removes the same two registrations.
     */
    private void registMsg() {
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_CHANGE, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_UNLOGIN, this);
    }

    private void unRegistMsg() {
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_CHANGE, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_UNLOGIN, this);
    }

    /**
     * Does nothing when the adapter was built without a loading view.
     */
    private void setLoadingViewVisible(int visiblable) {
        if (loading != null) {
            loading.setVisibility(visiblable);
        }
    }

    /**
     * The request is built with this adapter as its listener, so its result arrives in
     * onResponseSuccess or onResponseFailure.
     */
    private void sendGetGiftRequest(long kaid) {
        GiftGetRequest request = GiftGetRequest.createRequest(mContext, kaid, this);
        request.sendRequest();
    }

    /**
     * 礼包信息
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View getInfoView(int position, View convertView) {
        InfoViewHolder viewHolder;
        // Uses the same holder reuse as the header row. Each of the three info texts is only
        // written when non-empty, so a recycled view keeps its old value otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_detail_info, null);
            viewHolder = new InfoViewHolder();
            viewHolder.giftInfo = (TextView) convertView.findViewById(R.id.tvGiftDetailInfoMsg);
            viewHolder.validityTime = (TextView) convertView.findViewById(R.id.tvGiftDetailValidTime);
            viewHolder.instruction = (TextView) convertView.findViewById(R.id.tvGiftInstruction);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InfoViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(mItemList.get(position).info.giftInfo)) {
            viewHolder.giftInfo.setText(mItemList.get(position).info.giftInfo);
        }
        if (!TextUtils.isEmpty(mItemList.get(position).info.validityTime)) {
            viewHolder.validityTime.setText(mItemList.get(position).info.validityTime);
        }
        if (!TextUtils.isEmpty(mItemList.get(position).info.useMethod)) {
            viewHolder.instruction.setText(mItemList.get(position).info.useMethod);
        }
        return convertView;
    }

    /**
     * 查看更多layout
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View getMoreView(int position, View convertView) {
        MoreViewHolder viewHolder;
        if (convertView == null) {
            // The panel title and the more-click listener do not depend on the position, so they
            // are set only when the view is inflated. More opens the current game's detail on the
            // gift tab and finishes the activity.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_detail_more, null);
            viewHolder = new MoreViewHolder();
            viewHolder.header = (PanelHeaderView) convertView.findViewById(R.id.gift_detail_more_header);
            viewHolder.header.setTitle(mContext.getResources().getString(R.string.gift_more_title));
            viewHolder.header.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

                @Override
                public void onMoreClick(View v) {
                    openAppDetailTab(R.id.tabBtnGift);
                }
            });
            viewHolder.layout1 = convertView.findViewById(R.id.llGiftDetailMoreLayout1);
            viewHolder.layout2 = convertView.findViewById(R.id.llGiftDetailMoreLayout2);
            viewHolder.layout3 = convertView.findViewById(R.id.llGiftDetailMoreLayout3);
            viewHolder.title1 = (TextView) convertView.findViewById(R.id.tvGiftMoreTitle1);
            viewHolder.title2 = (TextView) convertView.findViewById(R.id.tvGiftMoreTitle2);
            viewHolder.title3 = (TextView) convertView.findViewById(R.id.tvGiftMoreTitle3);
            viewHolder.content1 = (TextView) convertView.findViewById(R.id.tvGiftMoreDetailContent1);
            viewHolder.content2 = (TextView) convertView.findViewById(R.id.tvGiftMoreDetailContent2);
            viewHolder.content3 = (TextView) convertView.findViewById(R.id.tvGiftMoreDetailContent3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MoreViewHolder) convertView.getTag();
        }

        // The row is filled only when moreGifts holds exactly three entries. With any other size,
        // or with null, the three slots keep whatever the view showed before, or the inflated
        // defaults.
        final ArrayList<GiftDetailItemEntity.MoreEntity> list = mItemList.get(position).moreGifts;

        // Slot n shows list entry n-1. Tapping it asks the fragment to switch to the gift at that
        // index (0, 1 or 2) and logs a stat with source "sdkgiftdetail" or "giftdetail" and that
        // entry's giftId.
        if (list != null && list.size() == 3) {
            GiftDetailItemEntity.MoreEntity entity = list.get(0);
            // A slot whose layoutVisible is false is set to GONE and keeps its old listener, which
            // can't be tapped while hidden.
            if (entity.layoutVisible) {
                viewHolder.layout1.setVisibility(View.VISIBLE);
                viewHolder.title1.setText(entity.giftName);
                viewHolder.content1.setText(entity.giftInfo);
                viewHolder.layout1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        GiftDetailFragment.getInstance().changeToOtherGift(0);
                        if (GiftDetailFragment.getInstance().fromSDK) {
                            BrivoViaApplication.getInstance().addStat("btn_gift", "sdkgiftdetail", giftDetail.gameId + "", list.get(0).giftId + "");
                        } else {
                            BrivoViaApplication.getInstance().addStat("btn_gift", "giftdetail", giftDetail.gameId + "", list.get(0).giftId + "");
                        }
                    }
                });
            } else {
                viewHolder.layout1.setVisibility(View.GONE);
            }

            GiftDetailItemEntity.MoreEntity entity2 = list.get(1);
            if (entity2.layoutVisible) {
                viewHolder.layout2.setVisibility(View.VISIBLE);
                viewHolder.title2.setText(entity2.giftName);
                viewHolder.content2.setText(entity2.giftInfo);
                viewHolder.layout2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        GiftDetailFragment.getInstance().changeToOtherGift(1);
                        if (GiftDetailFragment.getInstance().fromSDK) {
                            BrivoViaApplication.getInstance().addStat("btn_gift", "sdkgiftdetail", giftDetail.gameId + "", list.get(1).giftId + "");
                        } else {
                            BrivoViaApplication.getInstance().addStat("btn_gift", "giftdetail", giftDetail.gameId + "", list.get(1).giftId + "");
                        }
                    }
                });
            } else {
                viewHolder.layout2.setVisibility(View.GONE);
            }

            GiftDetailItemEntity.MoreEntity entity3 = list.get(2);
            if (entity3.layoutVisible) {
                viewHolder.layout3.setVisibility(View.VISIBLE);
                viewHolder.title3.setText(entity3.giftName);
                viewHolder.content3.setText(entity3.giftInfo);
                viewHolder.layout3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        GiftDetailFragment.getInstance().changeToOtherGift(2);
                        if (GiftDetailFragment.getInstance().fromSDK) {
                            BrivoViaApplication.getInstance().addStat("btn_gift", "sdkgiftdetail", giftDetail.gameId + "", list.get(2).giftId + "");
                        } else {
                            BrivoViaApplication.getInstance().addStat("btn_gift", "giftdetail", giftDetail.gameId + "", list.get(2).giftId + "");
                        }
                    }
                });
            } else {
                viewHolder.layout3.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 攻略
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View getRaidersView(int position, View convertView) {
        GuidesViewHolder viewHolder;
        // Same structure as the more-gifts row, but the title is the guides string and the more
        // button opens the game's guide tab.
        if (convertView == null) {
            viewHolder = new GuidesViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_detail_raiders, null);
            viewHolder.panelHeaderView = (PanelHeaderView) convertView.findViewById(R.id.gift_detail_raiders_header);
            viewHolder.panelHeaderView.setTitle(mContext.getResources().getString(R.string.guides));
            viewHolder.panelHeaderView.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

                @Override
                public void onMoreClick(View v) {
                    openAppDetailTab(R.id.tabGuide);
                }
            });
            viewHolder.layout1 = convertView.findViewById(R.id.gift_detail_raiders_layout1);
            viewHolder.layout2 = convertView.findViewById(R.id.gift_detail_raiders_layout2);
            viewHolder.layout3 = convertView.findViewById(R.id.gift_detail_raiders_layout3);
            viewHolder.guide1 = (TextView) convertView.findViewById(R.id.gift_raiders1);
            viewHolder.guide2 = (TextView) convertView.findViewById(R.id.gift_raiders2);
            viewHolder.guide3 = (TextView) convertView.findViewById(R.id.gift_raiders3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuidesViewHolder) convertView.getTag();
        }

        // Filled only when guides holds exactly three entries. Each visible slot opens the guide
        // whose id it holds, through gotoGuide.
        final ArrayList<GiftDetailItemEntity.GuideEntity> list = mItemList.get(position).guides;

        if (list != null && list.size() == 3) {
            GiftDetailItemEntity.GuideEntity entity = list.get(0);
            if (entity.layoutVisible) {
                viewHolder.layout1.setVisibility(View.VISIBLE);
                viewHolder.guide1.setText(entity.guideInfo);
                viewHolder.layout1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        gotoGuide(mContext, list.get(0).guideId);
                    }
                });
            } else {
                viewHolder.layout1.setVisibility(View.GONE);
            }

            GiftDetailItemEntity.GuideEntity entity2 = list.get(1);
            if (entity2.layoutVisible) {
                viewHolder.layout2.setVisibility(View.VISIBLE);
                viewHolder.guide2.setText(entity2.guideInfo);
                viewHolder.layout2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoGuide(mContext, list.get(1).guideId);
                    }
                });
            } else {
                viewHolder.layout2.setVisibility(View.GONE);
            }

            GiftDetailItemEntity.GuideEntity entity3 = list.get(2);
            if (entity3.layoutVisible) {
                viewHolder.layout3.setVisibility(View.VISIBLE);
                viewHolder.guide3.setText(entity3.guideInfo);
                viewHolder.layout3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoGuide(mContext, list.get(2).guideId);
                    }
                });
            } else {
                viewHolder.layout3.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Opens the guide detail page with the id stored under the "guideid" key, then logs a stat.
     * Unlike openAppDetailTab, it leaves the current activity running.
     */
    private void gotoGuide(Context context, long guideId) {
        // 跳转到攻略详情页
        Bundle bundle = new Bundle();
        bundle.putLong("guideid", guideId);
        PageSwitcher.switchToSubPage(context, FragmentFactory.FRAGMENT_TYPE_GUIDE_DETAIL, bundle);
        if (GiftDetailFragment.getInstance().fromSDK) {
            BrivoViaApplication.getInstance().addStat("btn_guide", "sdkgiftdetail", giftDetail.gameId + "", String.valueOf(guideId));
        } else {
            BrivoViaApplication.getInstance().addStat("btn_guide", "giftdetail", giftDetail.gameId + "", String.valueOf(guideId));
        }

    }

    /**
     * 其他游戏礼包
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View getOtherView(int position, View convertView) {
        OtherViewHolder viewHolder;
        // More switches to the gift center host with the gift center tab preselected through
        // "openTabId", then finishes this activity.
        if (convertView == null) {
            viewHolder = new OtherViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_detail_other, null);
            viewHolder.panelHeaderView = (PanelHeaderView) convertView.findViewById(R.id.gift_detail_other_header);
            viewHolder.panelHeaderView.setTitle(mContext.getResources().getString(R.string.gift_other_title));
            viewHolder.panelHeaderView.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

                @Override
                public void onMoreClick(View v) {
                    Bundle intentGiftCenter = new Bundle();
                    intentGiftCenter.putInt("openTabId", R.id.giftCenterBtn);
                    PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_GIFT_CENTER_HOST, false, intentGiftCenter);
                    mContext.finish();
                }
            });
            viewHolder.layout0 = convertView.findViewById(R.id.gift_detail_other_layout0);
            viewHolder.layout1 = convertView.findViewById(R.id.gift_detail_other_layout1);
            viewHolder.layout2 = convertView.findViewById(R.id.gift_detail_other_layout2);
            viewHolder.icon0 = (RoundedImageView) convertView.findViewById(R.id.gift_icon0);
            viewHolder.icon1 = (RoundedImageView) convertView.findViewById(R.id.gift_icon1);
            viewHolder.icon2 = (RoundedImageView) convertView.findViewById(R.id.gift_icon2);
            viewHolder.appname0 = (TextView) convertView.findViewById(R.id.gift_app_name0);
            viewHolder.appname1 = (TextView) convertView.findViewById(R.id.gift_app_name1);
            viewHolder.appname2 = (TextView) convertView.findViewById(R.id.gift_app_name2);
            viewHolder.giftname0 = (TextView) convertView.findViewById(R.id.gift_name0);
            viewHolder.giftname1 = (TextView) convertView.findViewById(R.id.gift_name1);
            viewHolder.giftname2 = (TextView) convertView.findViewById(R.id.gift_name2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OtherViewHolder) convertView.getTag();
        }

        // Filled only when others holds exactly three entries. Slots are numbered 0 to 2, matching
        // the list indices.
        final ArrayList<GiftDetailItemEntity.OtherEntify> list = mItemList.get(position).others;

        if (list != null && list.size() == 3) {
            GiftDetailItemEntity.OtherEntify entity = list.get(0);
            if (entity.layoutVisible) {
                viewHolder.layout0.setVisibility(View.VISIBLE);
                viewHolder.appname0.setText(entity.appName);
                viewHolder.giftname0.setText(entity.giftName);
                // An icon is loaded only when a URL is present, with app_icon_default as the
                // placeholder. Otherwise the recycled image view keeps its previous bitmap.
                if (!TextUtils.isEmpty(entity.iconUrl)) {
                    VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(viewHolder.icon0, entity.iconUrl, R.drawable.app_icon_default);
                }
                // Opens the other game's detail on its gift tab and keeps this activity open.
                viewHolder.layout0.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openAppDetailWithGiftTab(list.get(0).gameId);
                    }
                });
            } else {
                viewHolder.layout0.setVisibility(View.GONE);
            }

            GiftDetailItemEntity.OtherEntify entity2 = list.get(1);
            if (entity2.layoutVisible) {
                viewHolder.layout1.setVisibility(View.VISIBLE);
                viewHolder.appname1.setText(entity2.appName);
                viewHolder.giftname1.setText(entity2.giftName);
                if (!TextUtils.isEmpty(entity2.iconUrl)) {
                    VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(viewHolder.icon1, entity2.iconUrl, R.drawable.app_icon_default);
                }
                viewHolder.layout1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openAppDetailWithGiftTab(list.get(1).gameId);
                    }
                });
            } else {
                viewHolder.layout1.setVisibility(View.GONE);
            }

            GiftDetailItemEntity.OtherEntify entity3 = list.get(2);
            if (entity3.layoutVisible) {
                viewHolder.layout2.setVisibility(View.VISIBLE);
                viewHolder.appname2.setText(entity3.appName);
                viewHolder.giftname2.setText(entity3.giftName);
                if (!TextUtils.isEmpty(entity3.iconUrl)) {
                    VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(viewHolder.icon2, entity3.iconUrl, R.drawable.app_icon_default);
                }
                viewHolder.layout2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openAppDetailWithGiftTab(list.get(2).gameId);
                    }
                });
            } else {
                viewHolder.layout2.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * 打开游戏详情
     * 
     * @param gameId
     */
    private void openAppDetailWithGiftTab(int gameId) {
        mStatisticsMap.put("primary", "giftdetail");
        Util.openAppDetails(mContext, gameId, mStatisticsMap, "", R.id.tabBtnGift);
    }

    /**
     * Always opens the current gift's game rather than another game, selects the requested tab,
     * and finishes the activity. Both the more-gifts and guides panels end here.
     */
    private void openAppDetailTab(int tabId) {
        mStatisticsMap.put("primary", "giftdetail");
        Util.openAppDetails(mContext, (int) giftDetail.gameId, mStatisticsMap, "", tabId);
        mContext.finish();
    }

    /**
     * Only replaces the backing list. The caller must call notifyDataSetChanged afterwards. A null
     * list gives zero rows.
     */
    public void setData(ArrayList<GiftDetailItemEntity> data) {
        mItemList = data;
    }

    @Override
    public int getItemViewType(int position) {
        int type = generateType(position);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * 获取ViewType
     * 
     * @param position
     * @return
     */
    private int generateType(int position) {
        // Throws if the position has no row, because getItem then returns null.
        GiftDetailItemEntity itemObj = (GiftDetailItemEntity) getItem(position);
        return itemObj.itemType;
    }

    public void recycle() {
        // Only empties mViewMap; the rows and the message registrations are left untouched.
        if (mViewMap != null) {
            mViewMap.clear();
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            default:
                break;
        }

    }

    @Override
    public void onResponseSuccess(Object response, Object tag, boolean isCache) {
        setLoadingViewVisible(View.GONE);
        if (giftDetail.fromSDK)
            showGiftGetSuccessToast(mContext);
        if (GiftDetailFragment.getInstance().fromSDK) {
            BrivoViaApplication.getInstance().addStat("btn_gift_success", "giftget", giftDetail.gameId + "", giftDetail.giftId + "");
        } else {
            BrivoViaApplication.getInstance().addStat("btn_gift_success", "giftdetail", giftDetail.gameId + "", giftDetail.giftId + "");
        }
        android.os.Message msg = android.os.Message.obtain();
        Bundle data = new Bundle();
        msg.setData(data);
        // The response must be a GiftEntity; any other type throws ClassCastException here.
        GiftEntity giftEntity = (GiftEntity) response;
        data.putSerializable("GiftEntity", giftEntity);
        // arg1 identifies the message as a successful claim, and the fragment's handler reads the
        // gift from the "GiftEntity" key.
        msg.arg1 = GiftDetailFragment.FLAG_GIFT_GET_SUCCESS;
        handler.sendMessage(msg);
    }

    /**
     * str is passed on to DialogUtil as the dialog's message. onReceiveMessage calls this with no
     * arguments, and onResponseFailure passes the resolved failure text. Only the retry button is
     * handled; it logs a retry stat and runs getGift again.
     */
    private void showGiftGetFailDialg(final String... str) {
        if (mContext != null) {
            DialogUtil.showFailDialog(mContext, new GiftGetFailDialog.ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    switch (view.getId()) {
                        case R.id.gift_fail_dialog_try_btn:
                            if (GiftDetailFragment.getInstance().fromSDK) {
                                // The stat names differ by source: "btn_gift_fail" with "sdkretry"
                                // for the SDK, and "btn_gift_get" with "giftdetailretry"
                                // otherwise.
                                BrivoViaApplication.getInstance().addStat("btn_gift_fail", "sdkretry", giftDetail.gameId + "", giftDetail.giftId + "");
                            } else {
                                BrivoViaApplication.getInstance().addStat("btn_gift_get", "giftdetailretry", giftDetail.gameId + "", giftDetail.giftId + "");
                            }
                            getGift();
                            break;
                    }
                }
            }, str);
        }
    }

    /**
     * Shown when the gift has run out of stock. Its retry button logs the same stats as the fail
     * dialog's retry and then runs getGift again.
     */
    private void showGiftGetExpiredDialg() {
        if (mContext != null) {
            DialogUtil.showExpiredDialog(mContext, new GiftExpiredDialog.ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    switch (view.getId()) {
                        case R.id.gift_expired_dialog_try_btn:
                            if (GiftDetailFragment.getInstance().fromSDK) {
                                BrivoViaApplication.getInstance().addStat("btn_gift_fail", "sdkretry", giftDetail.gameId + "", giftDetail.giftId + "");
                            } else {
                                BrivoViaApplication.getInstance().addStat("btn_gift_get", "giftdetailretry", giftDetail.gameId + "", giftDetail.giftId + "");
                            }
                            getGift();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds a toast from the success layout, placed at the top centre and 20 pixels down from it.
     */
    private void showGiftGetSuccessToast(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.gift_get_success_toast, null);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    @Override
    public void onResponseFailure(VolleyError error, Object tag) {
        setLoadingViewVisible(View.GONE);
        if (tag instanceof GiftGetRequest) {
            if (error != null && error.getMessage() != null && error.getMessage().equalsIgnoreCase("INVALID_AUTHFAIL")) {
                // token过期
                login(true, true);
            } else if (error != null && error.getMessage() != null && error.getMessage().equalsIgnoreCase("KASCENE_STOCKLACK")) {
                // 礼包已领完
                showGiftGetExpiredDialg();
                if (GiftDetailFragment.getInstance().fromSDK) {
                    BrivoViaApplication.getInstance().addStat("btn_gift_fail", "giftget", giftDetail.gameId + "", giftDetail.giftId + "");
                } else {
                    BrivoViaApplication.getInstance().addStat("btn_gift_fail", "giftdetail", giftDetail.gameId + "", giftDetail.giftId + "");
                }
            } else {
                if (GiftDetailFragment.getInstance().fromSDK) {
                    BrivoViaApplication.getInstance().addStat("btn_gift_fail", "giftget", giftDetail.gameId + "", giftDetail.giftId + "");
                } else {
                    BrivoViaApplication.getInstance().addStat("btn_gift_fail", "giftdetail", giftDetail.gameId + "", giftDetail.giftId + "");
                }

                // failMsg stays empty unless a string resource is named exactly after the error
                // message. For example, the message "FOO" resolves to R.string.FOO if that
                // resource exists. Otherwise getIdentifier returns 0 and getString throws, and the
                // empty catch keeps failMsg empty.
                String failMsg = "";
                try {
                    String msgCode = "";
                    if (error != null && error.getMessage() != null)
                        msgCode = error.getMessage();

                    if (!TextUtils.isEmpty(msgCode))
                        failMsg = mContext.getResources().getString(mContext.getResources().getIdentifier(msgCode, "string", mContext.getPackageName()));
                } catch (Exception e) {
                }

                if (giftDetail.fromSDK) {
                    showGiftGetFailDialg(failMsg);
                } else {
                    showGiftGetFailDialg(failMsg);
                }
            }
        }

    }

    /**
     * Views of one inflated more-gifts row, kept in its tag. Slots 1 to 3 show moreGifts entries 0
     * to 2.
     */
    class MoreViewHolder {
        PanelHeaderView header;

        View layout1;

        View layout2;

        View layout3;

        TextView title1;

        TextView title2;

        TextView title3;

        TextView content1;

        TextView content2;

        TextView content3;
    }

    /**
     * Views of one inflated header row, kept in its tag so they are looked up only once per view.
     */
    class HeaderViewHolder {
        RoundedImageView icon;

        TextView giftAppName;

        TextView giftName;

        TextView giftGetBtn;

        TextView giftCode;

        TextView giftCopyBtn;
    }

    /**
     * The three text views of one info row.
     */
    class InfoViewHolder {
        TextView giftInfo;

        TextView validityTime;

        TextView instruction;
    }

    /**
     * Views of one other-games row. Unlike the other holders, its slots are numbered 0 to 2.
     */
    class OtherViewHolder {
        PanelHeaderView panelHeaderView;

        View layout0;

        View layout1;

        View layout2;

        RoundedImageView icon0;

        RoundedImageView icon1;

        RoundedImageView icon2;

        TextView appname0;

        TextView appname1;

        TextView appname2;

        TextView giftname0;

        TextView giftname1;

        TextView giftname2;
    }

    /**
     * Starts true and is set again by every login() call. Both account messages clear it, and
     * ACCOUNT_UNLOGIN shows the fail dialog only while it is still set.
     */
    private boolean isPageSrartLogin = true;

    /**
     * Views of one guides row. Slots 1 to 3 show guides entries 0 to 2.
     */
    private class GuidesViewHolder {
        PanelHeaderView panelHeaderView;

        View layout1;

        View layout2;

        View layout3;

        TextView guide1;

        TextView guide2;

        TextView guide3;
    }

}
