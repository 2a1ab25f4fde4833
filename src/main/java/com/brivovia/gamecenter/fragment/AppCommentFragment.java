/*
 * Shows a game's user comments in a paged list and lets the user rate the game, post a comment and
 * open its forum page. Page requests go through mApi. Its callback, mAppCommentListCallback,
 * appends each page, advances currentPage and removes the "load more" footer once the adapter
 * holds totalCount items. The game id is read from the fragment arguments in onCreate, which must
 * run before onCreateView issues the first request. The forum id mFid comes either from the parent
 * AppDetailsFragment's details or later from a FRAGMENT_DISCUSS_SHOW message, and either source
 * reveals the forum button.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.adapter.AppCommentAdapter;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.AppDetailsScore;
import com.brivovia.gamecenter.model.Comment;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.util.Date;
import java.util.List;

public class AppCommentFragment extends BaseFragment implements View.OnClickListener, MessageCallback{
	private Api mApi;
	
	private  ListView mListView;
	private AppCommentAdapter mAppCommentAdapter;

	/**
	 * Next page to request. It starts at 1 and the list callback sets it to page + 1, so each
	 * footer tap fetches the following page.
	 */
	private int currentPage = 1;
	private int pageSize = 5;
	private View footer;

	/**
	 * Set only after the server accepts a score; after that the rate button just shows a toast.
	 */
	private boolean hasSubimtScore;
	private int gameId;
	private String mFid;
	/**
	 * Rating count taken from the first page's score data; a successful score submit displays it
	 * plus one.
	 */
	private int mRates;
	private View rootView;

	private EditText commentEdit;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregister so list responses arriving after destruction no longer reach this fragment's
		// callback, then drop mApi.
		if(mApi != null){
			mApi.unregisterOnGetAppCommentListCallback(mAppCommentListCallback);
			mApi.setNullable(null);
			mApi = null;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
		mApi.registerOnGetAppCommentListCallback(mAppCommentListCallback);
		// Read here because onCreateView uses it straight away for the first page request.
		gameId = getArguments().getInt("gameid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.app_comment_fragment, container, false);

		mListView = (ListView) rootView.findViewById(R.id.app_comment_list);
		initFooter();

		mAppCommentAdapter = new AppCommentAdapter(getActivity());
		mListView.setAdapter(mAppCommentAdapter);

		rootView.findViewById(R.id.btnComment).setOnClickListener(this);
		rootView.findViewById(R.id.rate_btn).setOnClickListener(this);

		commentEdit = (EditText) rootView.findViewById(R.id.comment_edit);

		// Fetches page 1 with five items. The parent's loading view is shown until the callback
		// hides it.
		getCommentList(currentPage, pageSize, String.valueOf(gameId));
		if(getParentFragment() instanceof AppDetailsFragment){
			((AppDetailsFragment)getParentFragment()).setLoadingViewVisible(View.VISIBLE);
		}
		
		// If the parent already has app details with a non-empty forum id, the forum button is
		// enabled now; otherwise it waits for FRAGMENT_DISCUSS_SHOW.
		if(((AppDetailsFragment)getParentFragment()).getAppDetails() != null){
			mFid = ((AppDetailsFragment)getParentFragment()).getAppDetails().fid;

			if (!TextUtils.isEmpty(mFid)) {
				rootView.findViewById(R.id.btnForum).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btnForum).setOnClickListener(this);
			}
		}


		return rootView;
	}

	private void initFooter(){
		// The footer switches between its add_more_layout button and loading_layout while a page
		// is in flight. The callback restores the button and removes the whole footer once
		// everything is loaded.
		footer = getActivity().getLayoutInflater().inflate(R.layout.list_footer_load_more, null);
		footer.findViewById(R.id.add_more_layout).setOnClickListener(this);
		mListView.addFooterView(footer);
	}

	private void getCommentList(int page, int pageSize, String gameId) {
		mApi.getAppCommentList(getActivity(), page, pageSize,
				gameId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnForum:
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				Bundle breadcrumb = new Bundle();

				final String url;
				url = ConnectionConstants.URL_FORUM_MORE_DISCUSS;

				String realUrl = url;
				// A logged-out user is sent with session id 0; otherwise the account's session id
				// is appended. mFid is then applied with Util.format when present.
				if(AccountManager.getInstance().getAccount() == null){
					realUrl += "&__SESSIONID=0";
				}else{
					realUrl += "&__SESSIONID="
							+ AccountManager.getInstance().getAccount().getSessionId();
				}

				if (!TextUtils.isEmpty(mFid)) {
					realUrl = Util.format(realUrl, mFid);
				}

				intent.putExtra("url", realUrl);
				intent.putExtra("allow_refresh", true);
				intent.putExtra("auto_load", true);
				intent.putExtra("load_in_place", true);
				breadcrumb.putString("url", realUrl);
				intent.putExtra("breadcrumb", breadcrumb);
				getActivity().startActivity(intent);
				BrivoViaApplication.getInstance().addStat("btn_discuss", "gamedetail", "", "");

				break;
			case R.id.rate_btn:
				submitScore();
				break;
			case R.id.btnComment:
				/**
				 * 评论
				 */
				clickPostComment();
				break;

			case R.id.add_more_layout:
				// Switch to the loading state before requesting currentPage, so the hidden button
				// cannot be tapped again until the callback restores it.
				footer.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
				footer.findViewById(R.id.add_more_layout).setVisibility(View.GONE);
				getCommentList(currentPage, pageSize, String.valueOf(gameId));
				break;
		}

	}


	private void submitScore(){
		if(!hasSubimtScore){
			// The Handler is created on the calling UI thread, so the result can be posted back
			// there from the TaskExecutor thread.
			final Handler handler = new Handler();
			final RatingBar rateBar = (RatingBar) rootView.findViewById(R.id.editor_choice_item_ratingbar);
			TaskExecutor.executeTask(new Runnable() {
				
				@Override
				public void run() {
					// The network submit runs off the UI thread. On failure nothing is shown and
					// hasSubimtScore stays false, so the user can try again.
					boolean flag = NetService.submitScore(gameId, rateBar.getRating());
					
					if(flag){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The fragment may have been detached while the request ran; UI
								// work is skipped then. The rates text is bumped locally without
								// re-fetching, for example mRates 12 shows 13.
								if(getActivity() != null && isAdded()){
									Util.showToast(getActivity(), R.string.app_score_submitted);
									
									hasSubimtScore = true;

									BrivoViaApplication.getInstance().addStat("btn_score","",String.valueOf(gameId),rateBar.getRating()+"");
									
									((TextView)rootView.findViewById(R.id.rates_text)).setText(getString(R.string.rates)+(mRates+1));
								}
							}
						});
					}
				}
			});
		}else{
			Util.showToast(getActivity(), R.string.app_ratting_submitted);
		}
		
	}


	private void clickPostComment(){
		// Empty text is rejected with a toast. Otherwise the comment is added to the adapter at
		// once with the current time, the box is cleared and submitComment is sent; its result is
		// not checked here.
		String commentStr = commentEdit.getText().toString();

		if(TextUtils.isEmpty(commentStr)){
			Toast.makeText(getActivity(), "please write comment!", Toast.LENGTH_SHORT).show();;
			return;
		}

		Comment comment = new Comment();
		comment.setMessage(commentStr);

		comment.setName("9Game User");

		comment.setTime(Util.formatTimeNormal(new Date()));


		commentEdit.setText("");

		mAppCommentAdapter.addComment(comment);
		// Recompute the list height after the row is added, as every list change in this fragment
		// does.
		Util.setListViewHeightBasedOnChildren(mListView);

		Toast.makeText(getActivity(), "Thanks for your comment", Toast.LENGTH_SHORT).show();
		/** 提交评论 **/
		mApi.submitComment(String.valueOf(gameId), commentStr);

		BrivoViaApplication.getInstance().addStat("btn_comment","",String.valueOf(gameId),commentStr);
	}

	/**
	 * Handles each comment page. Only a response with code 0 and a non-null list is applied.
	 */
	private Api.OnGetAppCommentListCallback mAppCommentListCallback = new Api.OnGetAppCommentListCallback(){

		@Override
		public void onGetAppCommentList(int code, int page, int totalCount,
				List<Comment> list, AppDetailsScore appDetailsScore) {

			if (getActivity() == null) {
				return;
			}

			// Restore the footer button for every response, including failed ones, so the user can
			// retry the page.
			footer.findViewById(R.id.loading_layout).setVisibility(View.GONE);
			footer.findViewById(R.id.add_more_layout).setVisibility(View.VISIBLE);

			if(getParentFragment() instanceof AppDetailsFragment){
				((AppDetailsFragment)getParentFragment()).setLoadingViewVisible(View.GONE);
			}

			if (code != 1 && code == 0) {
				if(list != null){
					// The score summary is taken only from the first page.
					if (page == 1) {
						if(appDetailsScore != null){
							mRates = appDetailsScore.getRates();
							
							((TextView)rootView.findViewById(R.id.average_text)).setText(getString(R.string.average)+appDetailsScore.getAverage());
							((TextView)rootView.findViewById(R.id.rates_text)).setText(getString(R.string.rates)+mRates);
						}
					}
					
					if(getParentFragment() instanceof AppDetailsFragment){
						((AppDetailsFragment)getParentFragment()).setLoadingViewVisible(View.GONE);
					}
					
					mAppCommentAdapter.addCommentList(list);
					
					// For example, a response for page 2 sets currentPage to 3 for the next footer
					// tap.
					currentPage = page + 1;
					
					// With totalCount 12 and pageSize 5, the footer stays after pages 1 and 2 (10
					// items) and is removed once page 3 brings the adapter to 12.
					if(mAppCommentAdapter.getCount() >= totalCount){
						mListView.removeFooterView(footer);
					}

					Util.setListViewHeightBasedOnChildren(mListView);
				}
			}
		}
	};

	@Override
	public void refreshData() {
		
	}

	@Override
	public void onReceiveMessage(Message message) {
		switch (message.type) {
			// The message data is the forum id; it replaces mFid and reveals the forum button.
			case FRAGMENT_DISCUSS_SHOW:
				LogUtils.d("show discuss");
				mFid = (String) message.data;

				rootView.findViewById(R.id.btnForum).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btnForum).setOnClickListener(this);
				break;
		}
	}
}
