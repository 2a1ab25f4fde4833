/*
 * Shows a game's discussion threads in one list and, after a thread is tapped, that thread's
 * replies in a second list with a header row, keeping exactly one of five panels visible at a
 * time. List and detail requests both report back to this fragment's onResponseSuccess and
 * onResponseFailure, which tell them apart by the type of the tag object. The forum id taken from
 * the list response enables the new-post and more-discussion buttons. The tapped thread's id and
 * list position drive the reply action and the detail header. Posting, replying and browsing more
 * open WebViewActivity with a session id appended to the URL.
 */
package com.brivovia.gamecenter.fragment.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.BaseFragment;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.sdk.SDKDisscuzDetail;
import com.brivovia.gamecenter.model.sdk.SDKDisscuzItem;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.requests.GetDiscussDetailRequest;
import com.brivovia.gamecenter.requests.GetDiscussListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.FloatViewAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatDiscussFragment extends BaseFragment implements ResponseCallbackListener<JSONObject>{
	
	public static FloatDiscussFragment newInstance(){
		FloatDiscussFragment fragment = new FloatDiscussFragment();
		return fragment;
	}
	
	/**
	 * Read from the "gameid" argument in onCreateView and sent only with the list request; a
	 * missing argument key yields 0.
	 */
	private int gameId = 0;
	/**
	 * Sent unchanged with both request kinds; the retry on the list path resets pageIndex to 0 and
	 * pageSize to 10 before resending.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	
	private ListView listView;
	private DisscuzAdapter adapter;
	private ArrayList<SDKDisscuzItem> data = new ArrayList<SDKDisscuzItem>();
	
	private ListView replylistView;
	private DisscuzDetailAdapter detailDdapter;
	private ArrayList<SDKDisscuzDetail> disscuzDetails = new ArrayList<SDKDisscuzDetail>();
	
	private View noConnecttion;
	private TextView floatDesscussBackTitle;

	/**
	 * Forum id from the most recent list response. It stays 0 until one arrives, which keeps the
	 * new-post and more buttons inert.
	 */
	private int fid = 0;
	private TextView newPost;
	private TextView reply;
	/**
	 * Set when a thread row is tapped; used for the detail retry and for replies.
	 */
	private long postId;
	/**
	 * Index into data used by the detail header, so the header shows whatever sits at this index
	 * in data when it is drawn.
	 */
	private int selectPosition;
	/**
	 * Taken from the detail response's totalcount, including zero.
	 */
	private int replyCount = 0;
	/**
	 * Records which request kind was sent last so the no-connection panel can resend the same
	 * kind.
	 */
	private boolean isList = true;
	
	/**
	 * Detail adapter row types: row 0 is always the thread header, and every later row is a reply.
	 */
	public static final int TYPE_DETAIL_HEADER = 0;
    public static final int TYPE_DETAIL = 1;
	
	/**
	 * Preference keys holding the "don't remind again" choice for the new-post and reply dialogs.
	 */
	public String DISSCUZ_NEW_PREF = "float_view_disscuz_new_pref";
	public String DISSCUZ_REPLY_PREF = "float_view_disscuz_reply_pref";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    mRootView = inflater.inflate(R.layout.fragment_list_layout,null);
		// getArguments() must be non-null here, or this line throws.
		gameId = getArguments().getInt("gameid");
		noConnecttion = mRootView.findViewById(R.id.float_disscuz_page_no_connection);
		noConnecttion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry resends the list from the first page, or resends the detail request
				// for the last tapped thread.
				if(isList){
					pageIndex = 0;
					pageSize = 10;
					sendDiscussListRequest();
				}else{
					sendDiscussDetailRequest(postId);
				}
				
			}
		});
		newPost = (TextView) mRootView.findViewById(R.id.floatDiscussNewPost);
		newPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fid stays 0 until a list response sets it, so taps before then do nothing.
				if(fid > 0){
					disscuzNewOperator();
				}
				
			}
		});
		
		floatDesscussBackTitle = (TextView) mRootView.findViewById(R.id.floatViewDiscussDetailTitle);
		mRootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectShowView(R.id.floatViewDiscussListLayout);
			}
		});
		
		reply = (TextView) mRootView.findViewById(R.id.floatDiscussReply);
		reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disscuzreplyOperator();
			}
		});
		
		mRootView.findViewById(R.id.float_discuss_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fid>0){
					lunchMoreDiscuss();
				}
				
			}
		});
		
		listView = (ListView) mRootView.findViewById(R.id.listView);
		adapter = new DisscuzAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The thread id, title and position are stored before the request, so the header,
				// retry and reply all refer to this thread.
				postId = data.get(position).threadid;
				floatDesscussBackTitle.setText(data.get(position).title);
				selectPosition = position;
				sendDiscussDetailRequest(data.get(position).threadid);
			}
		});
		
		replylistView = (ListView) mRootView.findViewById(R.id.replylistView);
		detailDdapter = new DisscuzDetailAdapter();
		replylistView.setAdapter(detailDdapter);
		
		initData();
		
		return mRootView;
	}
	
	/**
	 * Shows the panel whose id is passed and hides the other four. An id matching none of them
	 * hides all five.
	 */
	private void selectShowView(int id){
		mRootView.findViewById(R.id.floatViewDiscussListLayout).setVisibility(id == R.id.floatViewDiscussListLayout ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.floatViewDiscussDetailLayout).setVisibility(id == R.id.floatViewDiscussDetailLayout ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.loading_view).setVisibility(id == R.id.loading_view ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.float_disscuz_page_no_connection).setVisibility(id == R.id.float_disscuz_page_no_connection ? View.VISIBLE : View.GONE);
		mRootView.findViewById(R.id.float_disscuz_page_empty_data).setVisibility(id == R.id.float_disscuz_page_empty_data ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Finishes the host activity right after starting the web view, so the user does not come back
	 * to this screen.
	 */
	private void lunchNewPsot(){
		String url = Util.format(ConnectionConstants.URL_FORUM_NEW_POST, fid);
		LaunchWebView(url);
		getActivity().finish();
	}
	
	private void postReply(long postid){
		String url = Util.format(ConnectionConstants.URL_FORUM_REPLY_DISCUSS, postid);
		LaunchWebView(url);
	}
	
	/**
	 * An empty url falls back to the hot-forum URL. The target is URL-encoded and appended to the
	 * main forum URL, then "&__SESSIONID=" (0 when there is no account) and "&timeMillis=" with
	 * the current time are added. For example, with no account the URL ends
	 * "&__SESSIONID=0&timeMillis=…".
	 */
	private void LaunchWebView(String url){
		if(TextUtils.isEmpty(url)){
			url = ConnectionConstants.URL_FORUM_HOT;
		}
		try {
			url = ConnectionConstants.URL_FORUM_MAIN + URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		Bundle breadcrumb = new Bundle();
		if(AccountManager.getInstance().getAccount() == null){
			url += "&__SESSIONID=" + "0";
		}else{
			url += "&__SESSIONID=" + AccountManager.getInstance().getAccount().getSessionId();
		}
		url += "&" + "timeMillis=" + System.currentTimeMillis();
		 intent.putExtra("url", url);
         intent.putExtra("allow_refresh", true);
         intent.putExtra("auto_load", true);
         intent.putExtra("load_in_place", true);
         breadcrumb.putString("url", ConnectionConstants.URL_FORUM_MAIN + ConnectionConstants.URL_FORUM_HOT);
         intent.putExtra("breadcrumb", breadcrumb);
		startActivity(intent);
	}
	
	/**
	 * Unlike LaunchWebView, no encoding or main-URL prefix is applied here. The session parameter
	 * is appended before Util.format inserts fid, and the breadcrumb gets the same final URL.
	 */
	private void lunchMoreDiscuss(){
		Intent i = new Intent(getActivity(), WebViewActivity.class);
		Bundle b = new Bundle();
		String url = ConnectionConstants.URL_FORUM_MORE_DISCUSS;
		if(AccountManager.getInstance().getAccount() == null){
			url += "&__SESSIONID=" + "0";
		}else{
			url += "&__SESSIONID="+ AccountManager.getInstance().getAccount().getSessionId();
		}
		url = Util.format(url, "" + fid);
        i.putExtra("url", url);
        i.putExtra("allow_refresh", true);
        i.putExtra("auto_load", true);
        i.putExtra("load_in_place", true);
        b.putString("url", url);
        i.putExtra("breadcrumb", b);
        getActivity().startActivity(i);
	}

	private void initData(){
		sendDiscussListRequest();
	}
	
	/**
	 * Marks list mode and shows the loading panel. The result comes back asynchronously through
	 * this fragment's callbacks because this is passed as the listener.
	 */
	private void sendDiscussListRequest(){
		isList = true;
		selectShowView(R.id.loading_view);
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("gameid", gameId);
		reqParams.put("pageindex", pageIndex);
		reqParams.put("pagesize", pageSize);
		GetDiscussListRequest request = GetDiscussListRequest.createRequest(getActivity(), reqParams, this);
		request.sendRequest();
	}
	private void sendDiscussDetailRequest(long threadid){
		isList = false;
		selectShowView(R.id.loading_view);
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("threadid", threadid);
		reqParams.put("pageindex", pageIndex);
		reqParams.put("pagesize", pageSize);
		GetDiscussDetailRequest request = GetDiscussDetailRequest.createRequest(getActivity(), reqParams, this);
		request.sendRequest();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void refreshData() {
	
	}

	@Override
	public void onResponseSuccess(JSONObject response, Object tag,boolean cache) {
		// fid is updated even when totalcount is 0. data is replaced only when the parsed list is
		// non-empty; otherwise the previous rows stay and the list panel is still shown.
		if(tag instanceof GetDiscussListRequest){
			int totalcount = response.optInt("totalcount");
			fid = response.optInt("forumid");
			if(totalcount > 0){
				JSONArray arr = response.optJSONArray("threads");
				if(arr!=null){
					ArrayList<SDKDisscuzItem> list = GetDiscussListRequest.formJsonArrToObjectList(arr);
					if(list.size()> 0){
						data.clear();
						data.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
				selectShowView(R.id.floatViewDiscussListLayout);
			}else{
				selectShowView(R.id.float_disscuz_page_empty_data);
			}
		}	
		// disscuzDetails is replaced by the parsed comments, or emptied when there are none. The
		// detail panel is shown for any count, because its header row always exists.
		if(tag instanceof GetDiscussDetailRequest){
			int totalcount = response.optInt("totalcount");
			disscuzDetails.clear();
			if(totalcount > 0){
				JSONArray arr = response.optJSONArray("comments");
				if(arr != null){
					ArrayList<SDKDisscuzDetail> list = GetDiscussDetailRequest.formJsonArrToObjectList(arr);
					if(list.size() > 0){
						disscuzDetails.addAll(list);
					}
				}
				
			}
			// Stored before the list is redrawn, so the header shows this thread with this reply
			// count.
			replyCount = totalcount;
			detailDdapter.notifyDataSetChanged();
			selectShowView(R.id.floatViewDiscussDetailLayout);
		}
	}

	/**
	 * Any failure, from either request kind, shows the no-connection panel; tapping it retries
	 * according to isList.
	 */
	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		selectShowView(R.id.float_disscuz_page_no_connection);
	}

	
	/**
	 * Renders data rows, reusing each row's DisscuzHolder from the convertView tag so findViewById
	 * runs only when a row is inflated.
	 */
	class DisscuzAdapter extends BaseAdapter{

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
			DisscuzHolder holder;
			if (convertView == null) {
				holder = new DisscuzHolder();
				convertView = LayoutInflater.from(FloatDiscussFragment.this.getActivity()).inflate(R.layout.disscuz_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.disscuz_title);
				holder.author = (TextView) convertView.findViewById(R.id.disscuz_author);
				holder.time = (TextView) convertView.findViewById(R.id.disscuz_time);
				holder.hotImg = convertView.findViewById(R.id.float_view_discuss_hot_img);
				convertView.setTag(holder);
			} else {
				holder = (DisscuzHolder) convertView.getTag();
			}
			
			holder.title.setText(data.get(position).title);
			holder.author.setText(getResources().getString(R.string.ByUser) + data.get(position).author);
			holder.time.setText(Util.timestamp2Date(data.get(position).createtime, "h:mm a d-M-yyyy"));
			// A status of 2 shows the hot marker; any other value hides it, which matters because
			// recycled rows keep their earlier visibility.
			if(data.get(position).status == 2){
				holder.hotImg.setVisibility(View.VISIBLE);
			}else{
				holder.hotImg.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	
	/**
	 * Row 0 is the thread header and rows 1..n are replies, so every row index is shifted by one.
	 * For example, with 3 replies getCount is 4, and row 1 shows reply 0.
	 */
	class DisscuzDetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return disscuzDetails.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return disscuzDetails.get(position -1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_DETAIL_HEADER : TYPE_DETAIL;
		}

		@Override
		public int getViewTypeCount() {
			// Two types keep recycling from handing a reply view to the header row, or the
			// reverse.
			return 2;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
            final int type = getItemViewType(position);
            switch (type) {
                case TYPE_DETAIL_HEADER:
                    view = getDetailHeaderItem(position, convertView, parent);
                    break;
                default:
                	// Converts the adapter row to a reply index, e.g. row 2 → disscuzDetails[1].
                	view = getDetailItem(position -1, convertView, parent);
                    break;
            }
            return view;
		}
	}
	
	/**
	 * The header reads the tapped thread from data at selectPosition, not from disscuzDetails, so
	 * it depends on data still holding that thread.
	 */
	private View getDetailHeaderItem(int position, View convertView, ViewGroup parent){
		DisscuzDetailHeaderHolder holder;
		if (convertView == null) {
			holder = new DisscuzDetailHeaderHolder();
			convertView = LayoutInflater.from(FloatDiscussFragment.this.getActivity()).inflate(R.layout.disscuss_detail_header, null);
			holder.byUser = (TextView) convertView.findViewById(R.id.detail_by_user);
			holder.byTime = (TextView) convertView.findViewById(R.id.detail_by_time);
			holder.byContent = (TextView) convertView.findViewById(R.id.detail_by_title);
			holder.byCount = (TextView) convertView.findViewById(R.id.detail_by_replycount);
			convertView.setTag(holder);
		} else {
			holder = (DisscuzDetailHeaderHolder) convertView.getTag();
		}
		holder.byUser.setText(getResources().getString(R.string.ByUser) + data.get(selectPosition).author);
		holder.byTime.setText(Util.timestamp2Date(data.get(selectPosition).createtime, "h:mm a d-M-yyyy"));
		holder.byContent.setText(data.get(selectPosition).title);
		// replyCount 5 gives "5" followed by the replies string.
		holder.byCount.setText(replyCount + getResources().getString(R.string.replies));
		return convertView;
	}
	
	private View getDetailItem(int position, View convertView, ViewGroup parent){
		DisscuzDetailHolder holder;
		if (convertView == null) {
			holder = new DisscuzDetailHolder();
			convertView = LayoutInflater.from(FloatDiscussFragment.this.getActivity()).inflate(R.layout.disscuz_detail_item, null);
			holder.floor = (TextView) convertView.findViewById(R.id.disscuz_detail_floor);
			holder.author = (TextView) convertView.findViewById(R.id.disscuz_detail_author);
			holder.time = (TextView) convertView.findViewById(R.id.disscuz_detai_time);
			holder.content = (TextView) convertView.findViewById(R.id.disscuz_detail_content);
			convertView.setTag(holder);
		} else {
			holder = (DisscuzDetailHolder) convertView.getTag();
		}
		// Floors are 1-based: reply index 0 is shown as "1F ".
		holder.floor.setText(position+1 + "F ");
		holder.author.setText(getResources().getString(R.string.ByUser) + disscuzDetails.get(position).author);
		holder.time.setText(Util.timestamp2Date(disscuzDetails.get(position).createtime, "h:mm a d-M-yyyy"));
		holder.content.setText(disscuzDetails.get(position).content);
		return convertView;
	}
	
	/**
	 * When the stored flag is true, the dialog is skipped. Otherwise, ticking "no remind" stores
	 * true whichever button is pressed, and only the OPEN button launches the new post.
	 */
	private void disscuzNewOperator(){
		if(Prefs.getSharedPreferences().getBoolean(DISSCUZ_NEW_PREF, false)){
			lunchNewPsot();
		}else{
			DialogUtil.showFloatDialog(getActivity(), new FloatViewAlertDialog.ItemClickListener() { 
				
				@Override
				public void onItemClick(View view, boolean noRemindAgain) {
					if(noRemindAgain){
						Prefs.putObj(DISSCUZ_NEW_PREF, noRemindAgain);
					}
					if(view.getId() == FloatViewAlertDialog.OPEN){
						lunchNewPsot();
					}
				}
			}, getResources().getString(R.string.float_dialog_disscuz_new_tips));
		}
	}
	
	/**
	 * Same flow as disscuzNewOperator but with its own preference key, replying to the thread last
	 * tapped in postId.
	 */
	private void disscuzreplyOperator(){
		if(Prefs.getSharedPreferences().getBoolean(DISSCUZ_REPLY_PREF, false)){
			postReply(postId);
		}else{
			DialogUtil.showFloatDialog(getActivity(), new FloatViewAlertDialog.ItemClickListener() { 
				
				@Override
				public void onItemClick(View view, boolean noRemindAgain) {
					if(noRemindAgain){
						Prefs.putObj(DISSCUZ_REPLY_PREF, noRemindAgain);
					}
					if(view.getId() == FloatViewAlertDialog.OPEN){
						postReply(postId);
					}
					
				}
			}, getResources().getString(R.string.float_dialog_disscuz_comments_tips));
		}
	}
	
	/**
	 * View holders cached in each row's tag, one per row layout.
	 */
	class DisscuzHolder{
		TextView title;
		TextView author;
		TextView time;
		View hotImg;
	}
	
	class DisscuzDetailHeaderHolder{
		private TextView byUser;
		private TextView byTime;
		private TextView byContent;
		private TextView byCount;
	}
	class DisscuzDetailHolder{
		TextView floor;
		TextView author;
		TextView time;
		TextView content;
		
	}
}
