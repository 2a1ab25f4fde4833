/*
 * Shows the logged-in account's avatar, security email and user name, and lets the user change the
 * photo, change or bind the email, change the password, or log out. Every network request reports
 * back to onResponseSuccess or onResponseFailure, which tell requests apart by the request object
 * passed as user_data. Email and password changes first fetch a service ticket with
 * UserGetStRequest and then open a sub-page with a URL and that ticket; the isChangeEmail flag,
 * set before the ticket request, decides which URL. A new photo goes from the chooser dialog,
 * through the activity result and cropping, to onPhotoCropped, is encoded off the UI thread and is
 * uploaded from the UI thread. The shown fields are redrawn from AccountManager when the message
 * pump reports account changes; the subscription is made in onCreate and dropped in onDestroy.
 */
package com.brivovia.gamecenter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.requests.GetUserInfoRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.requests.UserGetStRequest;
import com.brivovia.gamecenter.requests.UserLogoutRequest;
import com.brivovia.gamecenter.requests.UserUploadPhotoRequest;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.util.photocrop.CropHandler;
import com.brivovia.gamecenter.util.photocrop.CropHelper;
import com.brivovia.gamecenter.util.photocrop.CropParams;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AccountDetailFragment extends BaseFragment implements CropHandler, ResponseCallbackListener, MessageCallback, View.OnClickListener  {
	
	private CircleImageView userPhoto;
	private CropParams mCropParams;
	private ProgressBar mProgressBar;
	
	/**
	 * Set by a tap on the email row and read when the ticket arrives, to choose an email page over
	 * the password page; onResume clears it and fetches user info again, so the new email shows
	 * when the user comes back.
	 */
	private boolean isChangeEmail = false;
	/**
	 * Set only when an ACCOUNT_CHANGE_PWD message arrives; a later successful logout then clears
	 * the stored password preference.
	 */
	private boolean isChangePass = false;
	/**
	 * Set by handlGetSTEmpty so that, once the forced logout succeeds, the login screen opens with
	 * the login-again message.
	 */
	private boolean shouldLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerMessage();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Util.releaseImageDrawable(userPhoto);
		mCropParams = null;
		unregisterMessage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root view is kept across view recreation, so views, listeners and crop params are
		// set up only once, while user info is requested on every call.
		if(mRootView == null) {
			mRootView = inflater.inflate(R.layout.account_detail_layout, container, false);
			initActionbar();
			userPhoto = (CircleImageView) mRootView.findViewById(R.id.user_photo);
			// Its uri is the camera capture target and the cached file cleared after an upload
			// succeeds or fails.
			mCropParams = new CropParams(BrivoViaApplication.getInstance().getApplicationContext());
			mRootView.findViewById(R.id.account_photo_layout).setOnClickListener(this);
			mRootView.findViewById(R.id.account_email_layout).setOnClickListener(this);
			mRootView.findViewById(R.id.account_password_layout).setOnClickListener(this);
			mRootView.findViewById(R.id.account_username_logout).setOnClickListener(this);
			mProgressBar = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		}
		requestUserInfo();
		return mRootView;
	}
	
	private void initActionbar() {
		ActionBarController actionBarController = new ActionBarController(mRootView, R.id.actionbar, this);
		actionBarController.setActivity(getActivity());
		actionBarController.setBaseTitle(R.string.account);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 在裁切之后要调用此方法在对应的Activity和Fragment中处理裁切结果
		 */
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onPhotoCropped(Uri uri) {
		uploadPhoto(uri);
	}

	/**
	 * A cancelled or failed crop leaves the avatar as it is and shows no message.
	 */
	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void refreshData() {
	}

	@Override
	public Activity getContext() {
		return getActivity();
	}

	@Override
	public Fragment getFragmentContext() {
		return this;
	}

	private void registerMessage() {
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_INFO_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_CHANGE_EMAIL, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.ACCOUNT_CHANGE_PWD, this);
	}

	private void unregisterMessage() {
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_INFO_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_CHANGE_EMAIL, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.ACCOUNT_CHANGE_PWD, this);
	}
	
	/**
	 * Each field is written only when the stored account has a non-empty value, so an empty value
	 * keeps what the view already shows instead of blanking it.
	 */
	private void refreshUserInfo() {
		AccountModel accountModel = AccountManager.getInstance().getAccount();
		if(accountModel!=null){
			if(!TextUtils.isEmpty(accountModel.getAvatarurl())){
				VolleyImageLoaderUtil.getInstance().load(userPhoto, accountModel.getAvatarurl(), R.drawable.user_icon_default);
			}
			if(!TextUtils.isEmpty(accountModel.getSecurityemail())){
				TextView emailView = (TextView) mRootView.findViewById(R.id.email_text);
				emailView.setText(accountModel.getSecurityemail());
			}
			if(!TextUtils.isEmpty(accountModel.getUserName())){
				TextView userNameView = (TextView) mRootView.findViewById(R.id.username_text);
				userNameView.setText(accountModel.getUserName());
			}
		}
	}
	
	/**
	 * Without a stored account no request is sent, so no callback fires and nothing changes on
	 * screen.
	 */
	private void getUserServiceTicket() {
		AccountModel accountModel = AccountManager.getInstance().getAccount();
		if(accountModel!=null){
			UserGetStRequest mUserGetStRequest = UserGetStRequest.createRequest(accountModel.getSessionId(), this);
			mUserGetStRequest.sendRequest();
		}
	}

	/**
	 * The dialog closes on back but not on a touch outside. Both options dismiss it right after
	 * launching their activity, and both results come back through onActivityResult to
	 * CropHelper.handleResult.
	 */
	private Dialog createDialog(Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.account_change_photo_dialog, null);
		root.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
				startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
				dialog.dismiss();
			}
		});
		root.findViewById(R.id.choose_from_library).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams), CropHelper.REQUEST_CROP);
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		return dialog;
	}
	
	private void requestLogout() {
		AccountModel accountModel = AccountManager.getInstance().getAccount();
		if(accountModel == null) {
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		// The progress bar shown here is hidden by either response callback.
		UserLogoutRequest userLogoutRequest = UserLogoutRequest.createRequest(getActivity(),accountModel.getSessionId(), this);
		userLogoutRequest.sendRequest();
	}
	
	/**
	 * A null uri only shows a toast. Otherwise the progress bar is shown before the account check,
	 * so with no stored account it stays visible and nothing is uploaded.
	 */
	private void uploadPhoto(final Uri photoUri) {
		if(photoUri == null) {
			Util.showToast(getActivity(), R.string.invalid_photo);
		} else {
			LogUtils.i("photo path " + photoUri.toString());
			mProgressBar.setVisibility(View.VISIBLE);
			final AccountModel accountModel = AccountManager.getInstance().getAccount();
			if(accountModel != null) {
				TaskExecutor.executeTask(new Runnable() {
					@Override
					public void run() {
						// Reading and Base64 encoding run on a background task; the request is
						// then built and sent back on the UI thread.
						final String imageString = encodePhoto2String(photoUri);
						TaskExecutor.runTaskOnUiThread(new Runnable() {
							@Override
							public void run() {
								// isEmpty covers both the null returned on a read error and the
								// empty string returned when no stream could be opened.
								if(TextUtils.isEmpty(imageString)) {
									mProgressBar.setVisibility(View.GONE);
									Util.showToast(getActivity(), R.string.invalid_photo);
								} else {
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put("sessionid", accountModel.getSessionId());
									params.put("photo", imageString);
									UserUploadPhotoRequest uploadPhotoRequest = UserUploadPhotoRequest.createRequest(params, AccountDetailFragment.this);
									uploadPhotoRequest.sendRequest();
								}
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Reads the whole image into memory in 8192-byte chunks, then Base64-encodes it with NO_WRAP
	 * so the string has no line breaks; for example a 3000-byte image becomes 4000 characters.
	 * Returns an empty string if the resolver gives no stream and null if opening or reading
	 * fails.
	 */
	private String encodePhoto2String(Uri photoUri) {
		String photoString = null;
		try {
            InputStream inputStream = getActivity().getApplicationContext().getContentResolver().openInputStream(photoUri);
            if (null == inputStream) {
            	photoString = "";
            } else {
            	byte[] buffer = new byte[8192];
                int count = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    while ((count = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, count);
                    }
                    byte[] b = bos.toByteArray();
                    photoString = Base64.encodeToString(b, 0, b.length, Base64.NO_WRAP);
                } catch (Exception e) {
                	e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        }
		return photoString;
	}
	
	/**
	 * The progress bar is shown even when there is no account, in which case no request is sent to
	 * hide it.
	 */
	private void requestUserInfo() {
		mProgressBar.setVisibility(View.VISIBLE);
		AccountModel accountModel = AccountManager.getInstance().getAccount();
		if(accountModel != null) {
			GetUserInfoRequest getUserInfoRequest = GetUserInfoRequest.createRequest(getActivity(), accountModel.getSessionId(), this);
			getUserInfoRequest.sendRequest();
		}
	}
	
	@Override
	public void onResponseSuccess(Object data, Object user_data, boolean is_from_cache) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// Logout success clears the stored password only after a password change, logs out
		// locally, and closes the activity when still attached.
		if(user_data instanceof UserLogoutRequest) {
			if(isChangePass)
				Prefs.putObj("pref_key_account_password", ""); // clear password after change success
			AccountManager.getInstance().accountLogout();
			if(getActivity() != null) {
				getActivity().finish();
				// The login screen is started from the same activity right after finish, and only
				// when the logout was forced by a missing ticket.
				if(shouldLogin) {
					Util.shouldStartLogin(getActivity(), false, "", getString(R.string.login_again));
				}
			}
		} else if(user_data instanceof UserUploadPhotoRequest) {
			// The upload response data is cast to AccountModel and stored with both setAccount and
			// updateAccount before the new avatar URL is loaded.
			AccountModel accountModel = (AccountModel) data;
			AccountManager.getInstance().setAccount(accountModel);
			VolleyImageLoaderUtil.getInstance().load(userPhoto, accountModel.getAvatarurl(), R.drawable.user_icon_default);
			AccountManager.getInstance().updateAccount(accountModel);
			if(mCropParams != null)
				CropHelper.clearCachedCropFile(mCropParams.uri);
			LogUtils.i("photo url " + accountModel.getAvatarurl());
		} else if (user_data instanceof UserGetStRequest) {
			String serviceTicket = (String) data;
			AccountModel accountModel = AccountManager.getInstance().getAccount();
			// An empty ticket or a missing account is handled like a failed ticket request: forced
			// logout followed by a login prompt.
			if(TextUtils.isEmpty(serviceTicket) || accountModel == null) {
				handlGetSTEmpty();
			} else {
				try {
					Bundle bundle = new Bundle();
					// The password page URL carries a URL-encoded redirect target plus the
					// language; the email page is the change page when an email is on record and
					// the bind page when it is empty.
					if(!isChangeEmail) {
						String target_redirect_uri = URLEncoder.encode(ConnectionConstants.URL_CHANGE_PASSWORD_TARGET_REDIRECT, "UTF-8");
						String url = ConnectionConstants.URL_CHANGE_PASSWORD + "&target_redirect_uri=" + target_redirect_uri + "&la=" + GlobalVars.currentLanguage;
						bundle.putString("url", url);
						bundle.putInt("title", R.string.change_password);
					} else {
						if(!TextUtils.isEmpty(accountModel.getSecurityemail())) {
							bundle.putString("url", ConnectionConstants.URL_SECURITY_EMAIL_CHANGE + "&la=" + GlobalVars.currentLanguage);
							bundle.putInt("title", R.string.change_email);
						} else {
							bundle.putString("url", ConnectionConstants.URL_SECURITY_EMAIL_BIND + "&la=" + GlobalVars.currentLanguage);
							bundle.putInt("title", R.string.bind_email);
						}
					}
					bundle.putString("st", serviceTicket);
					PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_WEBVIEW_POST, bundle);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if(user_data instanceof GetUserInfoRequest) {
			// Null data leaves the stored account untouched.
			if(data != null) {
				AccountModel accountModel = (AccountModel) data;
				AccountManager.getInstance().updateAccount(accountModel);
			}
		}
	}
	
	@Override
	public void onResponseFailure(VolleyError volleyError, Object user_data) {
		// Nothing is done once the fragment is detached, not even hiding the progress bar.
		if (getActivity() != null) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}

			if (user_data instanceof UserUploadPhotoRequest) {
				Util.showToast(getActivity(), R.string.photo_upload_error);
				if (mCropParams != null) {
					CropHelper.clearCachedCropFile(mCropParams.uri);
				}
			} else if (user_data instanceof UserGetStRequest) {
				// With a network present, a ticket failure is treated like an empty ticket and
				// forces a new login; with no network only a toast is shown.
				NetworkState networkState = NetworkUtil.getNetworkState(getActivity());
				if (networkState != NetworkState.UNAVAILABLE) {
					handlGetSTEmpty();
				} else {
					Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
				}
			} else if (user_data instanceof UserLogoutRequest) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			} else if (user_data instanceof GetUserInfoRequest) {
				Util.shouldStartLogin(getActivity(), true, null);
			}
		}
	}

	private void handlGetSTEmpty() {
		// log out and ask the user to log in again
		shouldLogin = true;
		// shouldLogin must be set before the logout request is sent, because its success handler
		// reads the flag.
		requestLogout();
	}
	
	@Override
	public void onReceiveMessage(Message message) {
		switch(message.type) {
		case ACCOUNT_INFO_CHANGE:
			refreshUserInfo();
			break;
		case ACCOUNT_CHANGE_EMAIL:
			refreshUserInfo();
			break;
		case ACCOUNT_CHANGE_PWD:
			isChangePass = true;
			// Simulating the logout tap routes through onClick to requestLogout; isChangePass is
			// set first so the success handler clears the stored password.
			mRootView.findViewById(R.id.account_username_logout).performClick();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.account_photo_layout:
			createDialog(getActivity()).show();
			break;
		case R.id.account_email_layout:
			// The flag must be set before the ticket request because the response reads it; the
			// password row clears it.
			isChangeEmail = true;
			getUserServiceTicket();
			break;
		case R.id.account_password_layout:
			isChangeEmail = false;
			getUserServiceTicket();
			break;
		case R.id.account_username_logout:
			requestLogout();
			break;
		case R.id.action_bar_left:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public boolean goBack() {
		// When the main activity has not been started, it is opened before the normal back
		// handling runs.
		if(!BrivoViaApplication.getInstance().isMainActivityStart)
			Util.openMainActivity(getActivity(),"");
		return super.goBack();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isChangeEmail) {
			isChangeEmail = false;
			requestUserInfo();
		}
	}
}
