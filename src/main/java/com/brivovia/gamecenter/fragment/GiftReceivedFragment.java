/*
 * Shows the signed-in user's received gift codes in a pull-to-refresh list, loading them from the
 * server in pages of 30. initData chooses one of five panels through selectShowView: no network,
 * login prompt, loading, list or no-gift notice. When the user is signed in, it also sends a
 * GiftReceivedRequest, whose JSON reply comes back to this same object through onResponseSuccess
 * or onResponseFailure. Each reply becomes GiftEntity rows in data, which MyGiftAdapter renders
 * directly, so data, pageIndex and isRefreshing together hold the paging state. Account messages
 * and host tab switches (onReceiveMessage, onFragmentChange) either rerun initData or pick a panel
 * from the flags isLoading, notAGiftYet and needLogin.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.requests.GiftReceivedRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TextStyle;
import com.brivovia.gamecenter.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftReceivedFragment extends PullToRefreshListviewFragment implements View.OnClickListener, ResponseCallbackListener<JSONObject>, MessageCallback,  GiftCenterHostFragment.FragmentChangeListener {
    /**
     * Rows rendered by MyGiftAdapter. Each page is appended, and the list is cleared when a
     * refresh reply brings a non-empty history or the account changes.
     */
    private ArrayList<GiftEntity> data = new ArrayList<GiftEntity>();
    private MyGiftAdapter adapter;
    /**
     * The next page to request, counting from 1. getListData resets it to 1, as do an account
     * change and onFragmentChange when needRefreshPage is set, and onResponseSuccess advances it
     * after each non-empty page.
     */
    private int pageIndex = 1;
    private int pageSize = 30;
    /**
     * True while a request is in flight. onFragmentChange then keeps the loading panel up instead
     * of an empty-state panel.
     */
    private boolean isLoading = false;
    private TextView loginTips;
    /**
     * Set once a reply reports totalcount 0, so later tab switches show the no-gift panel rather
     * than the no-network panel.
     */
    private boolean notAGiftYet = false;
    /**
     * Guards the one-time setup in onCreateView and the first automatic load in onFragmentChange,
     * and only onFragmentChange clears it.
     */
    private boolean isFirstLoad = true;
    /**
     * Marks that the login flow was started from this fragment, so an ACCOUNT_UNLOGIN message is
     * acted on only for logins begun here.
     */
    private boolean isLoginStart = false;
    /**
     * Tells onResponseSuccess to drop the old rows before appending the first page of a refresh.
     */
    private boolean isRefreshing = false;
    /** 是否需要登陆状态还是无网络状态 */
    private boolean needLogin = false;
    /**
     * Static, so every instance shares it; when it is true, onFragmentChange restarts loading from
     * page 1.
     */
    public static boolean needRefreshPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is assigned before super.onCreateView, which returns mRootView; every id
        // that initView and selectShowView look up must exist in that layout.
        if(isFirstLoad){
            mLayoutId = R.layout.gift_received_fragment;
        }
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // One-time setup: binds this fragment to the host's tab-change notices, subscribes to
        // account messages and attaches the adapter to the list.
        if (isFirstLoad) {
            GiftCenterHostFragment.bindListener(GiftReceivedFragment.class.getName(), this);
            registMsg();
            initNoNetworkView(mRootView);
            initView();
            adapter = new MyGiftAdapter();
            mListView.setAdapter(adapter);
            // Loads at once only when the fragment is already visible; otherwise the first load
            // waits for onFragmentChange.
            if(getUserVisibleHint()){
                initData(true);
            }
        }
        return mRootView;
    }

    private void initView() {
        loginTips = (TextView) mRootView.findViewById(R.id.gift_reveive_login_tips);
        loginTips.setText(getLoginTipsText());
        loginTips.setOnClickListener(this);
    }

    /**
     * The checks run in order, so no network takes priority over being signed out, and only a
     * signed-in user triggers a request. Passing false lets paging and pull-to-refresh load
     * quietly behind the current list.
     */
    private void initData(boolean needShowLoadingPage) {
        if (NetworkUtil.getNetworkState(getActivity()) == NetworkState.UNAVAILABLE) {
            selectShowView(R.id.no_network_layout);
        } else if (!AccountManager.getInstance().isLogined()) { // 未登陆
            selectShowView(R.id.gift_history_login_tips_layout);
        } else {// 已登陆
            if(needShowLoadingPage){
                selectShowView(R.id.loading_view);
            }
            sendGiftHistoryRequest();
        }
    }

    /**
     * Builds the tappable login prompt from three styled pieces joined by spaces: grey lead text
     * in the large size, a larger bold underlined middle part, and grey trailing text.
     */
    private SpannableStringBuilder getLoginTipsText() {
        TextStyle.StyleParams param1 = new TextStyle.StyleParams();
        param1.characterStyles = new CharacterStyle[] { TextStyle.getTextColorStyle(getActivity().getResources().getColor(R.color.gift_tips_light_gray)),
                TextStyle.getTextSizeStyle(getResources().getDimensionPixelSize(R.dimen.text_size_large)) };
        param1.text = getResources().getString(R.string.gift_login_tips0) + " ";

        TextStyle.StyleParams param2 = new TextStyle.StyleParams();
        param2.characterStyles = new CharacterStyle[] { TextStyle.getTextColorStyle(getActivity().getResources().getColor(R.color.text_color_2)),
                TextStyle.getTextSizeStyle(getResources().getDimensionPixelSize(R.dimen.text_size_larger)), TextStyle.getBoldStyle(),
                TextStyle.getUnderLineStyle() };
        param2.text = getResources().getString(R.string.gift_login_tips1);

        TextStyle.StyleParams param3 = new TextStyle.StyleParams();
        param3.characterStyles = new CharacterStyle[] { TextStyle.getTextColorStyle(getActivity().getResources().getColor(R.color.gift_tips_light_gray)),
                TextStyle.getTextSizeStyle(getResources().getDimensionPixelSize(R.dimen.text_size_large)) };
        param3.text = " " + getResources().getString(R.string.gift_login_tips2);

        return TextStyle.getTextWithStyle(param1, param2, param3);
    }

    /**
     * Exactly one of the five panels ends up visible; an id outside these five hides all of them.
     */
    private void selectShowView(int viewId) {
        mRootView.findViewById(R.id.loading_view).setVisibility(viewId == R.id.loading_view ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.no_network_layout).setVisibility(viewId == R.id.no_network_layout ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.gift_history_login_tips_layout).setVisibility(viewId == R.id.gift_history_login_tips_layout ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.pull_listview).setVisibility(viewId == R.id.pull_listview ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.gift_receive_invalid_layout).setVisibility(viewId == R.id.gift_receive_invalid_layout ? View.VISIBLE : View.GONE);
    }

    /**
     * isLoading is set before the request goes out and is cleared in the response callbacks. kaid
     * is always 0. The signed-out branch sends an empty session id and uid 0, although initData
     * only calls this method when the user is signed in.
     */
    private void sendGiftHistoryRequest() {
        isLoading = true;
        Map<String, Object> reqParams = new HashMap<String, Object>();
        reqParams.put("kaid", 0);
        if (!AccountManager.getInstance().isLogined()) {// 未登录状态
            reqParams.put("sessionid", "");
            reqParams.put("uid", 0);
        } else {// 登录状态
            reqParams.put("sessionid", AccountManager.getInstance().getAccount().getSessionId());
            reqParams.put("uid", AccountManager.getInstance().getAccount().getUID());
        }
        reqParams.put("pageindex", pageIndex);
        reqParams.put("pagesize", pageSize);
        GiftReceivedRequest request = GiftReceivedRequest.createRequest(getActivity(), reqParams, this);
        request.sendRequest();
    }

    /**
     * Loads the page at the current pageIndex without showing the loading panel;
     * onListViewLastItemVisible also reaches it.
     */
    @Override
    public void refreshData() {
        initData(false);
    }

    /**
     * Subscribes to account-change and sign-out messages; unRegistMsg in onDestroyView undoes
     * this.
     */
    private void registMsg() {
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_CHANGE, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_UNLOGIN, this);
    }

    private void unRegistMsg() {
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_CHANGE, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_UNLOGIN, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // isLoginStart lets the ACCOUNT_UNLOGIN message that may follow be attributed to this tap.
        // needLogin is true only after such a message arrived for a login started here.
        case R.id.gift_reveive_login_tips:
            isLoginStart = true;
            Util.shouldStartLogin(getActivity(), needLogin, "gift");
            break;
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        // An account change resets both login flags and reloads with the loading panel shown.
        if (message.type.equals(Message.Type.ACCOUNT_CHANGE)) {
            isLoginStart = false;
            needLogin = false;
            data.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 1;
            selectShowView(R.id.loading_view);
            initData(true);
        }
        // The two message checks are independent ifs. A sign-out is handled only when this
        // fragment started the login, and the getActivity() check skips it while the fragment is
        // detached.
        if (message.type.equals(Message.Type.ACCOUNT_UNLOGIN)&&getActivity()!=null) {
            if (isLoginStart) {
                selectShowView(R.id.gift_history_login_tips_layout);
                isLoading = false;
                isLoginStart = false;
                needLogin = true;
            }
        }
    }

    /** 如库存为0 ，显示 一个 没有礼包的Tips */
    @Override
    public void onResponseSuccess(JSONObject response, Object tag, boolean cache) {
        try {
            isLoading = false;
            LogUtils.e("============GiftCenterFragment===========onResponseSuccess");
            selectShowView(R.id.pull_listview);
            // Paging example with pageSize 30 and totalcount 45. The first reply brings 30 rows;
            // data then holds 30, which is less than 45, so onLoadSuccess(30) runs and pageIndex
            // becomes 2. The second reply brings 15; data holds 45, so onLoadSuccess(0) runs and
            // pageIndex becomes 3.
            int totalcount = response.optInt("totalcount");
            JSONArray history = response.optJSONArray("history");
            // A refresh clears the old rows only when the new history is non-empty. An empty
            // refresh reply keeps the old rows and leaves isRefreshing set.
            if (history != null && history.length() > 0 && isRefreshing) {
                data.clear();
                isRefreshing = false;
            }
            if (history != null) {
                for (int i = 0; i < history.length(); i++) {
                    // Keys missing from an entry fall back to the opt accessors' defaults of 0 or
                    // an empty string.
                    JSONObject object = history.optJSONObject(i);
                    GiftEntity entity = new GiftEntity();
                    entity.setPickupType(object.optInt("state"));
                    entity.setGiftCode(object.optString("instancecode"));
                    entity.setGameId(object.optInt("gameid"));
                    entity.setIconUrl(object.optString("gamelogourl"));
                    entity.setTitle(object.optString("gamename"));
                    entity.setSummary(object.optString("name"));
                    entity.setId(object.optLong("kaid"));
                    entity.setDistributeType(object.optInt("distributeType"));
                    entity.setValidTimeBegin(object.optLong("exchangeStarttime"));
                    entity.setValidTimeEnd(object.optLong("exchangeEndtime"));
                    data.add(entity);
                }
            }
            if (totalcount <= data.size()) {
                onLoadSuccess(0);
            } else {
                onLoadSuccess(history == null ? 0 : history.length());
            }
            // adapter.getCount() is data.size(), so the page advances whenever rows arrived and
            // the server total is not below the number of rows held.
            if (totalcount >= adapter.getCount() && history != null && history.length() > 0) {
                pageIndex++;
            }
            adapter.notifyDataSetChanged();
            // An empty account replaces the list panel chosen above with the no-gift panel.
            if (totalcount == 0) {
                selectShowView(R.id.gift_receive_invalid_layout);
                notAGiftYet = true;
            }
        } catch (Exception e) {
            // Parse and view errors are only printed, so the panel stays at whatever was chosen
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object tag) {
        try {
            // Only failures whose tag is a GiftReceivedRequest are handled; other tags are
            // ignored.
            if (tag instanceof GiftReceivedRequest) {
                onLoadSuccess(0);
                // The message INVALID_AUTHFAIL starts the login flow with needLogin forced to
                // true. isLoading stays set in this branch until the ACCOUNT_UNLOGIN handling
                // clears it.
                if (error != null && error.getMessage() != null && error.getMessage().equalsIgnoreCase("INVALID_AUTHFAIL")) {
                    isLoginStart = true;
                    Util.shouldStartLogin(getActivity(), true, "gift");
                } else {
                    LogUtils.e("============GiftCenterFragment===========onResponseFailure");
                    // Other failures keep any existing rows on screen, but when there are no rows
                    // the no-network panel replaces the list.
                    selectShowView(R.id.pull_listview);
                    if (adapter != null && adapter.getCount() == 0) {
                        selectShowView(R.id.no_network_layout);
                    }
                    isLoading = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the account message subscriptions together with the view, matching registMsg in
        // the first onCreateView.
        unRegistMsg();
    }

    /**
     * The host calls this on tab switches. A signed-out user always gets the login prompt. A
     * signed-in user with rows and no forced refresh gets the list. Otherwise, in priority order:
     * a forced refresh from page 1, the first automatic load, the loading panel while a request is
     * pending, then the empty state remembered from earlier results (no gifts, then login needed,
     * else no network).
     */
    @Override
    public void onFragmentChange(int fragmentID) {
        if (AccountManager.getInstance().isLogined()) {
            if ((adapter.getCount() == 0)||needRefreshPage) {
                if(needRefreshPage){
                    // Restarting at page 1 with isRefreshing set makes the next non-empty reply
                    // replace the list instead of adding to it.
                    pageIndex = 1;
                    isRefreshing = true;
                    needRefreshPage = false;
                    initData(true);
                }else if (isFirstLoad) {// 如数据为空，且不是刚创建就不自动重新请求
                    initData(true);
                    isFirstLoad = false;
                    needRefreshPage = false;
                } else if (isLoading) {// 如果处于等待数据状态，则需要显示loading页面
                    selectShowView(R.id.loading_view);
                } else {
                    if (notAGiftYet) {
                        selectShowView(R.id.gift_receive_invalid_layout);
                    }else if (needLogin) {// 如果在 登陆页面 和无网络页面间切换
                        selectShowView(R.id.gift_history_login_tips_layout);
                    } else {
                        selectShowView(R.id.no_network_layout);
                    }
                }
            } else {// 如 其他的loginState状态转换而来的
                selectShowView(R.id.pull_listview);
            }
        } else {
            selectShowView(R.id.gift_history_login_tips_layout);
        }

    }

    /**
     * Holds one row's child views and is stored on the row with setTag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        RoundedImageView giftIcon;
        TextView giftTitle;
        TextView giftValidityTime;
        TextView giftCode;
        View giftCodeLayout;
        TextView giftCopyBtn;
    }

    class MyGiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gift_received_fragment_llist_item, null);
                holder = new ViewHolder();
                holder.giftIcon = (RoundedImageView) convertView.findViewById(R.id.my_gift_item_icon);
                holder.giftTitle = (TextView) convertView.findViewById(R.id.my_gift_item_title);
                holder.giftValidityTime = (TextView) convertView.findViewById(R.id.my_gift_item_validity);
                holder.giftCode = (TextView) convertView.findViewById(R.id.my_gift_item_code);
                holder.giftCopyBtn = (TextView) convertView.findViewById(R.id.my_gift_item_copy_btn);
                holder.giftCodeLayout = convertView.findViewById(R.id.llGiftCodeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GiftEntity entity = data.get(position);

            // The listener is rebound on every call, so the copy button copies the code of the
            // entity now shown in this recycled row.
            holder.giftCopyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(entity.getGiftCode());
                    Toast.makeText(getActivity(), getResources().getString(R.string.gift_code_copy_success), Toast.LENGTH_SHORT).show();

                }
            });

            try {
                // Image-loading errors are caught so that one bad icon does not stop the row from
                // rendering; the default app icon is the placeholder.
                VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(holder.giftIcon, entity.getIconUrl(), R.drawable.app_icon_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.giftTitle.setText(entity.getTitle() + "\n" + entity.getSummary());
            // The validity line is the label followed by the begin and end timestamps, both
            // formatted with the pattern yyyy.M.d.
            String tips = getResources().getString(R.string.gift_validity_tips)
                    + Util.timestamp2Date(entity.getValidTimeBegin(), "yyyy.M.d")
                    + " - " + Util.timestamp2Date(entity.getValidTimeEnd(), "yyyy.M.d");
            holder.giftValidityTime.setText(tips);

            // Only distributeType 0 shows the code line with its label; every other type hides
            // that layout.
            if (entity.getDistributeType() == 0) {
                holder.giftCodeLayout.setVisibility(View.VISIBLE);
                String codeTips = getResources().getString(R.string.gift_code_tips) + entity.getGiftCode();
                holder.giftCode.setText(codeTips);
            } else {
                holder.giftCodeLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public void onListViewLastItemVisible() {
        refreshData();
    }

    @Override
    public void onRefresh() {
        refreshPage(false);
    }
    @Override
    public void getListData() {
        super.getListData();
        pageIndex = 1;
        isRefreshing = true;
        initData(false);
    }
}
