/*
 * Shows the account panel of a floating window: a title, an avatar, a user name and two buttons
 * whose meaning depends on whether AccountManager holds an account. The view is inflated once and
 * reused. initData repaints it from the account state each time the view is created and whenever
 * an account-change or logout message arrives. The fragment subscribes to those messages in
 * onCreate and drops them in onDestroy. With an account, the buttons open profile editing or send
 * a logout request whose success callback clears the account; without one, they start login or
 * registration and close the hosting activity.
 */
package com.brivovia.gamecenter.fragment.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.BaseFragment;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.requests.UserLogoutRequest;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import de.hdodenhof.circleimageview.CircleImageView;
import com.brivovia.gamecenter.widget.FloatViewAlertDialog;

public class FloatAccountFragment extends BaseFragment implements ResponseCallbackListener,MessageCallback, View.OnClickListener{
	
	private CircleImageView ivUserPhoto;
	
	private TextView tvTitle;
	
	private TextView tvUserName;
	
	private Button btnOne,btnTwo;
	
	/**
	 * Set by initData and read by onClick to choose each button's action, so it reflects the
	 * account only as of the last repaint.
	 */
	private boolean isLogined;
	
	private ProgressBar mProgressBar;
	
	
    public static FloatAccountFragment newInstance() {
        return new FloatAccountFragment();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerMessage();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Util.releaseImageDrawable(ivUserPhoto);
		unregisterMessage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and listener wiring run only on the first call; later calls reuse the cached
		// root and its child views, but initData still runs so the texts match the current
		// account.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.float_account_page, container, false);
			ivUserPhoto = (CircleImageView)mRootView.findViewById(R.id.ivUserPhoto);
			tvTitle = (TextView)mRootView.findViewById(R.id.tvTitle);
			
			tvUserName = (TextView)mRootView.findViewById(R.id.tvUserName);
			btnOne = (Button)mRootView.findViewById(R.id.btn_one);
			btnTwo = (Button)mRootView.findViewById(R.id.btn_two);
			
			mProgressBar=((ProgressBar)mRootView.findViewById(R.id.pbLoading));
			
			btnOne.setOnClickListener(this);
			btnTwo.setOnClickListener(this);
		}
		initData();
		return mRootView;
	}
	
	private void initData(){
		// 设置标题
		tvTitle.setText(getResources().getString(R.string.account));
		tvTitle.getPaint().setFakeBoldText(true);
		
		// This tests only that an account object exists. The name check below also requires
		// AccountManager.isLogined(), so an account without that flag, or with an empty name, is
		// labelled as a tourist but still gets the edit and logout buttons.
		isLogined = AccountManager.getInstance().getAccount() != null;
		if (isLogined) {
			btnOne.setText(R.string.btn_edit_info);
			btnTwo.setText(R.string.log_out);
			
			AccountModel accountModel = AccountManager.getInstance().getAccount();
			if(accountModel != null){
				if (!TextUtils.isEmpty(accountModel.getAvatarurl())) {
					VolleyImageLoaderUtil.getInstance().load(ivUserPhoto,accountModel.getAvatarurl(),R.drawable.icon_account_default);
				}else {
					ivUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_account_default));
				}
				
				if (AccountManager.getInstance().isLogined() && !TextUtils.isEmpty(accountModel.getUserName())) {
					tvUserName.setText(accountModel.getUserName());
				} else {
					tvUserName.setText(getActivity().getResources().getString(R.string.account_tourist));
				}
			}
		}else{
			btnOne.setText(R.string.btn_login);
			btnTwo.setText(R.string.btn_signup);
			
			ivUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_account_default));
			tvUserName.setText(getActivity().getResources().getString(R.string.account_tourist));
		}
	}

	
	@Override
	public void refreshData() {
	}

	private void registerMessage() {
		// onReceiveMessage repaints only for the first two types, so ACCOUNT_INFO_CHANGE messages
		// reach its default branch and change nothing.
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_LOGOUT, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_INFO_CHANGE, this);
	}
	
	private void unregisterMessage() {
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_LOGOUT, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_INFO_CHANGE, this);
	}
	
	private void requestLogout(){
		mProgressBar.setVisibility(View.VISIBLE);
		
		// Dereferences the current account without a null check; onClick calls this only while
		// isLogined is true.
		UserLogoutRequest request = UserLogoutRequest.createRequest(getActivity(), AccountManager.getInstance().getAccount().getSessionId(), this);
		request.sendRequest();
	}
	
	@Override
	public void onResponseSuccess(Object response, Object tag, boolean cacheData) {
		if (tag instanceof UserLogoutRequest) {
			// The spinner is hidden only after the account has been cleared.
			AccountManager.getInstance().accountLogout();
			
			mProgressBar.setVisibility(View.GONE);
		}		
	}
	
	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		// A failed logout only hides the spinner; the account and the button labels stay as they
		// were.
		if (tag instanceof UserLogoutRequest) {
			
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onReceiveMessage(Message message) {
		switch (message.type) {
		case ACCOUNT_CHANGE:
		case ACCOUNT_LOGOUT:
			initData();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_one:
			// The same button edits the profile when an account is present and starts login
			// otherwise; the login path closes the hosting activity right after starting it.
			if (isLogined) {
				accountOperator();// 编辑用户信息
			} else {
				Util.shouldStartLogin(getActivity(), true, "float");
				getActivity().finish();
			}
			break;
		case R.id.btn_two:
			if (isLogined) {
				requestLogout();// 登出
			} else {
				
				Bundle param = new Bundle();
				param.putString("from", "float");
				PageSwitcher.switchToDialogRegistActivity(getActivity(), param);
				getActivity().finish();
			}
			break;

		default:
			break;
		}
		
	}
	
	private void accountOperator(){
		// Once the user has ticked the dialog's checkbox, this flag is true, and editing opens
		// the account detail page directly without the dialog.
		boolean is = Prefs.getSharedPreferences().getBoolean(ACCOUNT_EDIT_PREF, false);
		if (is) {
			PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_ACCOUNT_DETAIL); 
			getActivity().finish();
		} else {
			DialogUtil.showFloatDialog(getActivity(), new FloatViewAlertDialog.ItemClickListener() {
				
				@Override
				public void onItemClick(View v, boolean isChecked) {
					// Only true is ever stored, and unticking never resets it, so after one ticked
					// confirmation the dialog is skipped for good.
					if (isChecked) {
						Prefs.putObj(ACCOUNT_EDIT_PREF, isChecked);
					}
					
					// Only the OPEN item navigates and closes the activity; any other item at most
					// records the preference.
					if (v.getId() == FloatViewAlertDialog.OPEN) {
						PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_ACCOUNT_DETAIL); 
						getActivity().finish();
					}
				}
			}, getResources().getString(R.string.float_dialog_account_edit_tips));
		}
	}
	
	/**
	 * The preference key read and written by accountOperator; it is a public instance field, not a
	 * constant.
	 */
	public String ACCOUNT_EDIT_PREF = "float_view_account_edit_pref";
}
