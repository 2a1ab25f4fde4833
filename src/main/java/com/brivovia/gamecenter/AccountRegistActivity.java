/*
 * Collects a user name and a password typed twice, checks them on the device, then sends either a
 * bind or a register request. On success it fetches the user's profile and returns the account to
 * the caller as the activity result. The launching intent must carry a Bundle under "args": its
 * "from" value tags statistics, and an optional "type" value marks an SDK launch that routes to a
 * follow-up page, such as gift claiming or a forum web view, once login completes. Network replies
 * arrive through onResponseSuccess and onResponseFailure, which tell requests apart by the class
 * of the tag object. The isLogined flag, set only after a successful register or bind, decides in
 * finish() whether the account manager is told the login was cancelled.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.requests.GetUserInfoRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.requests.UserBindRequest;
import com.brivovia.gamecenter.requests.UserRegistRequest;
import com.brivovia.gamecenter.util.EncryptUtils;
import com.brivovia.gamecenter.util.GetNetworkKey;
import com.brivovia.gamecenter.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * @Description: 用户注册页面
 */
public class AccountRegistActivity extends Activity implements
		View.OnClickListener, ResponseCallbackListener {
	private Context mContext;
	private TextView mTitleView;
	private ImageView mCloseView;
	private TextView mErrorTipView;
	private EditText mUserInput;
	private EditText mPasswordInput;
	private EditText mPasswordConfirmInput;
	private Button mSubmitBtn;
	private TextView mLoginView;
	private ImageView mShowView;
	private ImageView mConfirmShowView;

	/**
	 * Whether each password field currently shows plain text; the eye icons in onClick flip these
	 * flags.
	 */
	private boolean isShowPassword = false;
	private boolean isShowPasswordConfirm = false;
	/**
	 * Each error flag records which field caused the tip now on screen, so typing in that field
	 * hides the tip; regist sets them and the text watchers clear them.
	 */
	private boolean isUserError = false;
	private boolean isPasswordError = false;
	private boolean isPasswordConfirmError = false;
	/**
	 * Set true only when register or bind succeeds; finish() reads it to decide whether to notify
	 * that login was cancelled.
	 */
	private boolean isLogined = false;

	private LinearLayout loadingView;

	/**
	 * mFrom is the statistics source; mType is the SDK action and stays null for an ordinary
	 * launch, which skips startNewActivity.
	 */
	private String mFrom;
	private String mType;
	private Bundle mBundle;

	/**
	 * Holds the account from the register or bind reply, then the profile reply; setFinishResult
	 * returns it even when the profile fetch fails.
	 */
	private AccountModel mRspAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.account_regist_layout);
		// initView must follow setContentView because it looks up views in that layout; initData
		// fills mBundle, which the login link and startNewActivity use.
		initView();
		initData();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		mTitleView = (TextView) this.findViewById(R.id.title);
		mCloseView = (ImageView) this.findViewById(R.id.close);
		mErrorTipView = (TextView) this.findViewById(R.id.error_tip);
		mUserInput = (EditText) this.findViewById(R.id.user_input);
		mPasswordInput = (EditText) this.findViewById(R.id.password_input);
		mPasswordConfirmInput = (EditText) this
				.findViewById(R.id.password_confirm_input);
		mSubmitBtn = (Button) this.findViewById(R.id.btn_submit);
		mLoginView = (TextView) this.findViewById(R.id.login);
		mShowView = (ImageView) this.findViewById(R.id.show);
		mConfirmShowView = (ImageView) this.findViewById(R.id.confirm_show);
		loadingView = (LinearLayout) this.findViewById(R.id.loadingView);

		mCloseView.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mLoginView.setOnClickListener(this);
		mShowView.setOnClickListener(this);
		mConfirmShowView.setOnClickListener(this);
		// Caps the name at 16 characters and passwords at 20; regist adds minimums of 4 and 6, so
		// accepted names are 4–16 long and passwords 6–20.
		mUserInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		mPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		mPasswordConfirmInput
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		mUserInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the field that owns the current error hides the tip, so typing a password
				// does not clear a name error.
				if (isUserError) {
					mErrorTipView.setVisibility(View.INVISIBLE);
					isUserError = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isPasswordError) {
					mErrorTipView.setVisibility(View.INVISIBLE);
					isPasswordError = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPasswordConfirmInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isPasswordConfirmError) {
					mErrorTipView.setVisibility(View.INVISIBLE);
					isPasswordConfirmError = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mTitleView.getPaint().setFakeBoldText(true);
		mLoginView.getPaint().setFakeBoldText(true);
		// Both password fields start masked, matching the initial false values of the show flags.
		mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPasswordConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The launcher must supply an "args" bundle, because mBundle is read right away.
		mBundle = getIntent().getBundleExtra("args");
		mFrom = mBundle.getString("from");
		if (mBundle.containsKey("type")) {
			mType = mBundle.getString("type");
		}
		// Records that the signup popup was shown, tagged with its source.
		BrivoViaApplication.getInstance().addStat(
				"btn_account_popup_signup", mFrom, "", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.show:
			if (!isShowPassword) {
				mShowView.setImageResource(R.drawable.pwd_show);
				mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isShowPassword = true;
				// Puts the cursor back at the end of the text after the input type changes.
				mPasswordInput.setSelection(mPasswordInput.getText().toString()
						.length());
			} else {
				mShowView.setImageResource(R.drawable.pwd_hide);
				mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				isShowPassword = false;
				mPasswordInput.setSelection(mPasswordInput.getText().toString()
						.length());
			}
			break;
		case R.id.btn_submit:
			regist();
			break;
		case R.id.confirm_show:
			if (!isShowPasswordConfirm) {
				mConfirmShowView.setImageResource(R.drawable.pwd_show);
				mPasswordConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isShowPasswordConfirm = true;
				mPasswordConfirmInput.setSelection(mPasswordConfirmInput
						.getText().toString().length());
			} else {
				mConfirmShowView.setImageResource(R.drawable.pwd_hide);
				mPasswordConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				isShowPasswordConfirm = false;
				mPasswordConfirmInput.setSelection(mPasswordConfirmInput
						.getText().toString().length());
			}
			break;
		case R.id.login:
			// With an SDK type the bundle is relabelled with "from" set to SDK before it goes to
			// the login dialog; otherwise the original source is kept.
			if (!TextUtils.isEmpty(mType)) {// SDK
				mBundle.putString("from", "SDK");
				mBundle.putString("regist", "SDK");
				mBundle.putString("type", mType);
				PageSwitcher.switchToDialogAccountActivity(this, mBundle);
			} else {
				if (null == mBundle) {
					mBundle = new Bundle();
				}
				mBundle.putString("from", mFrom);
				mBundle.putString("regist", "SDK");
				PageSwitcher.switchToDialogAccountActivity(this, mBundle);
			}

			// isLogined is still false here, so finish() notifies the account manager that no
			// login happened.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户注册
	 */
	private void regist() {
		String user = mUserInput.getText().toString();
		String password = mPasswordInput.getText().toString();
		String passwordConfirm = mPasswordConfirmInput.getText().toString();
		// Checks stop at the first failure, so only one tip and one error flag are set; for
		// example, the name "abc" (3 characters) shows name_invalid even when the passwords also
		// differ.
		if (TextUtils.isEmpty(user) || user.length() < 4) {
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.name_invalid));
			isUserError = true;
		} else if (TextUtils.isEmpty(password)) {
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.password_null));
			isPasswordError = true;
		} else if (password.length() < 6) {
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.password_invalid));
			isPasswordError = true;
		} else if (TextUtils.isEmpty(passwordConfirm)) {
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.password_null));
			isPasswordConfirmError = true;
		} else if (!password.equals(passwordConfirm)) {
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.password_differ));
			isPasswordConfirmError = true;
		} else {
			if (BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
				// With no network a toast appears and nothing is sent, so the loading view stays
				// hidden.
				Toast.makeText(this,
						getResources().getString(R.string.network_unavailable_toast),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					AccountModel account = null;
					// Clones the current account so its UID and status decide bind versus
					// register, and so setting name and password here does not alter the manager's
					// own object.
					if (AccountManager.getInstance().getAccount() != null) {
						account = (AccountModel) AccountManager.getInstance()
								.getAccount().clone();
					} else {
						account = new AccountModel();
					}
					account.setUserName(user);
					try {
						// The password is AES-encrypted with the server key before sending; if
						// encryption throws, no request is sent and the loading view is not shown.
						account.setPassword(EncryptUtils.encryptAES(
								GetNetworkKey.getServerAESKey(), password));
						// An existing account with a positive UID and status 3 is bound to the new
						// name and password; any other account, including a fresh AccountModel, is
						// registered.
						if (account.getUID() > 0
								&& account.getStatus() == 3) {// 绑定账号
							UserBindRequest request = UserBindRequest
									.createRequest(this, account, this);
							request.sendRequest();
						} else {// 注册账号
							UserRegistRequest request = UserRegistRequest
									.createRequest(this, account, this);
							request.sendRequest();
						}
						// The loading view stays until a response handler hides it, and the name
						// is saved to preferences before any reply arrives.
						loadingView.setVisibility(View.VISIBLE);
						Prefs.putObj("pref_key_account_name", user);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param sessionId
	 */
	private void requestUserInfo(String sessionId) {
		// Second step after register or bind; its reply is handled in the GetUserInfoRequest
		// branch of onResponseSuccess.
		GetUserInfoRequest request = GetUserInfoRequest.createRequest(mContext,
				sessionId, this);
		request.sendRequest();
	}

	@Override
	public void onResponseSuccess(Object response, Object tag, boolean isCache) {
		// mContext is set in onCreate, so replies that arrive without it are dropped.
		if (mContext == null) {
			return;
		}
		// Register and bind successes are handled the same way: store the account, mark the login,
		// and fetch the profile with the new session id. A response code other than 0 does nothing
		// here, so the loading view remains.
		if (tag instanceof UserRegistRequest) {
			UserRegistRequest request = (UserRegistRequest) tag;
			if (request.getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
				isLogined = true;
				mRspAccount = (AccountModel) response;
				AccountManager.getInstance().setAccount(mRspAccount);
				requestUserInfo(mRspAccount.getSessionId());
				BrivoViaApplication.getInstance().addStat("btn_account_signup", mFrom, "", "");
			}
		} else if (tag instanceof UserBindRequest) {
			UserBindRequest request = (UserBindRequest) tag;
			if (request.getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {// 绑定成功
				isLogined = true;
				mRspAccount = (AccountModel) response;
				AccountManager.getInstance().setAccount(mRspAccount);
				requestUserInfo(mRspAccount.getSessionId());
				BrivoViaApplication.getInstance().addStat(
						"btn_account_signup", mFrom, "", "");
			}
		} else if (tag instanceof GetUserInfoRequest) {
			// The profile reply ends the flow: it updates the stored account, returns code 0 and
			// finishes. For SDK launches startNewActivity still runs after finish, opening the
			// follow-up page.
			loadingView.setVisibility(View.GONE);
			mRspAccount = (AccountModel) response;
			AccountManager.getInstance().updateAccount(mRspAccount);
			setFinishResult(mRspAccount, 0);
			if (!TextUtils.isEmpty(mType)) {
				startNewActivity();
			}
		}
	}

	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		if (mContext == null) {
			return;
		}
		// Every failure hides the loading view; for register and bind, code 51006 shows
		// name_exists and other failures show the message of the error's cause.
		loadingView.setVisibility(View.GONE);
		if (tag instanceof UserRegistRequest) {
			mErrorTipView.setVisibility(View.VISIBLE);
			UserRegistRequest request = (UserRegistRequest) tag;
			if (request.getResponseCode() == 51006) {
				mErrorTipView.setText(getResources().getString(R.string.name_exists));
			} else if (error != null && error.getCause() != null) {
				mErrorTipView.setText(error.getCause().getMessage());
			}
		} else if (tag instanceof UserBindRequest) {
			mErrorTipView.setVisibility(View.VISIBLE);
			UserBindRequest request = (UserBindRequest) tag;
			if (request.getResponseCode() == 51006) {
				mErrorTipView.setText(getResources().getString(R.string.name_exists));
			} else if (error != null && error.getCause() != null) {
				mErrorTipView.setText(error.getCause().getMessage());
			}
		} else if (tag instanceof GetUserInfoRequest) {
			// A failed profile fetch still returns the register or bind account with code 0,
			// because the account already exists on the server by then.
			setFinishResult(mRspAccount, 0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including close and the login link, so any exit before a
		// successful register or bind reports the unlogged state.
		if (!isLogined) {// 没有登陆成功，通知取消登陆状态
			AccountManager.getInstance().notifyAccountUnLogin();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// startNewActivity sets isMainActivityStart; when no main page was opened, the app
		// entrance is reset.
		if (!BrivoViaApplication.getInstance().isMainActivityStart) {
			BrivoViaApplication.getInstance().resetAppEntrance();
		}
	}

	/**
	 * 设置返回结果
	 * 
	 * @param account
	 * @param statusCode
	 */
	private void setFinishResult(AccountModel account, int statusCode) {
		// The result is always RESULT_OK; the status code travels in the extras under
		// key_response_code and the account as a Parcelable under key_account.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("key_response_code", statusCode);
		bundle.putParcelable("key_account", account);
		intent.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 跳转到新的界面
	 */
	private void startNewActivity() {
		// A missing "gameid" reads as 0, which is then logged as "0".
		long gameId = mBundle.getLong("gameid");
		BrivoViaApplication.getInstance().addStat("btn_sdk", mType,
				String.valueOf(gameId), "");
		BrivoViaApplication.getInstance().isMainActivityStart = true;
		Intent mNewIntent = new Intent();
		mNewIntent.putExtra("data", mBundle);
		// Unknown types open nothing; the activity has already finished by this point.
		if (mType.equals("claimgift")) {// 领取礼包
			claimGift(mNewIntent);
		} else if (mType.equals("moregift")) {// 跳转到礼包高级无线界面
			moreGift();
		} else if (mType.equals("newpost")) {// 发帖
			newPost(mNewIntent);
		} else if (mType.equals("postreply")) {// 跟帖
			postReply(mNewIntent);
		} else if (mType.equals("morepost")) {// 跳转到发帖高级无线界面
			morePost(mNewIntent);
		} else if (mType.equals("moreguide")) {// 跳转到攻略高级无线界面
			moreGuide();
		} else if (mType.equals("modifyinfo")) {// 修改资料
			modifyInfo(mNewIntent);
		} else if (mType.equals("morereply")) {
			moreReply(mNewIntent);
		}
	}

	/**
	 * 领取礼包
	 */
	private void claimGift(Intent intent) {

		// Opens the gift detail sub page with the args bundle and clears the activities above it,
		// then logs the game and gift ids read from the same bundle.
		PageSwitcher.switchToSubPage(mContext,
				FragmentFactory.FRAGMENT_TYPE_GIFT_DETAIL, false, mBundle,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		long gameid = mBundle.getLong("gameid");

		long giftid = mBundle.getLong("giftid");

		BrivoViaApplication.getInstance().addStat("btn_gift",
				"sdk", String.valueOf(gameid),
				String.valueOf(giftid));
	}

	/**
	 * 跳转到礼包高级无线界面
	 */
	private void moreGift() {
		// The long id is narrowed to int, so an id above Integer.MAX_VALUE wraps to a different
		// number.
		int gameId = (int) mBundle.getLong("gameid");
		HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
		mStatisticsMap.put("primary", "sdk");

		Util.openAppDetails(this, gameId, mStatisticsMap, "", R.id.tabBtnGift);
	}

	/**
	 * 发帖
	 */
	private void newPost(Intent intent) {
		// Builds the new-post URL from "fid"; a missing or empty fid leaves url null, so
		// LaunchWebView falls back to the hot forum page. A "lang" of en or ar, in any case,
		// switches the locale before the page opens.
		String url = null;
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			if (bundle.containsKey("sid")) {
				bundle.getString("sid");
			}

			if (bundle.containsKey("cpid")) {
				bundle.getString("cpid");
			}

			if (bundle.containsKey("gameid")) {
				bundle.getString("gameid");
			}

			if (bundle.containsKey("uid")) {
				bundle.getString("uid");
			}

			if (bundle.containsKey("uname")) {
				bundle.getString("uname");
			}

			if (bundle.containsKey("fid")) {
				String fid = bundle.getString("fid");
				if (!TextUtils.isEmpty(fid)) {
					url = Util.format(ConnectionConstants.URL_FORUM_NEW_POST,
							fid);
				}
			}
			if (bundle.containsKey("lang")) {
				String lang = bundle.getString("lang");
				if (!TextUtils.isEmpty(lang)) {
					if (lang.equalsIgnoreCase("en")) {
						handleLanguage(LanguageManager.LANG_EN);
					} else if (lang.equalsIgnoreCase("ar")) {
						handleLanguage("ar");
					}
				}
			}

			LaunchWebView(url);

		}

	}

	/**
	 * 回帖
	 */
	private void postReply(Intent intent) {
		// Same flow as newPost but keyed on "postid" and the reply template.
		String url = null;
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			if (bundle.containsKey("sid")) {
				bundle.getString("sid");
			}
			if (bundle.containsKey("postid")) {
				String postid = bundle.getString("postid");
				if (!TextUtils.isEmpty(postid)) {
					url = Util.format(
							ConnectionConstants.URL_FORUM_REPLY_DISCUSS,
							postid);
				}
			}
			if (bundle.containsKey("cpid")) {
				bundle.getString("cpid");
			}

			if (bundle.containsKey("gameid")) {
				bundle.getString("gameid");
			}

			if (bundle.containsKey("uid")) {
				bundle.getString("uid");
			}

			if (bundle.containsKey("uname")) {
				bundle.getString("uname");
			}

			if (bundle.containsKey("lang")) {
				String lang = bundle.getString("lang");
				if (!TextUtils.isEmpty(lang)) {
					if (lang.equalsIgnoreCase("en")) {
						handleLanguage(LanguageManager.LANG_EN);
					} else if (lang.equalsIgnoreCase("ar")) {
						handleLanguage("ar");
					}
				}
			}

			LaunchWebView(url);

		}
	}

	private void LaunchWebView(String url) {
		// The target URL is URL-encoded and appended to the forum main URL, then the session id is
		// added (0 when logged out) along with the current time; for example, a logged-out user
		// gets a URL ending in "&__SESSIONID=0&timeMillis=" followed by the millisecond clock.
		if (TextUtils.isEmpty(url)) {
			url = ConnectionConstants.URL_FORUM_HOT;
		}
		try {
			url = ConnectionConstants.URL_FORUM_MAIN
					+ URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		Bundle breadcrumb = new Bundle();
		if (AccountManager.getInstance().getAccount() == null) {
			url += "&__SESSIONID=0";
		} else {
			url += "&__SESSIONID="
					+ AccountManager.getInstance().getAccount().getSessionId();
		}

		url += "&timeMillis=" + System.currentTimeMillis();
		intent.putExtra("url", url);
		intent.putExtra("allow_refresh", true); // 是否允许刷新
		intent.putExtra("auto_load", true);
		intent.putExtra("load_in_place", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The breadcrumb always points at the hot forum page, whatever the target URL is.
		breadcrumb.putString("url", ConnectionConstants.URL_FORUM_MAIN
				+ ConnectionConstants.URL_FORUM_HOT);
		intent.putExtra("breadcrumb", breadcrumb);
		startActivity(intent);
	}

	/**
	 * 跳转到发帖高级无线界面
	 */
	private void morePost(Intent intent) {
		// Same flow as newPost, but a non-empty fid selects the more-discussions template.
		String url = null;
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			if (bundle.containsKey("sid")) {
				bundle.getString("sid");
			}

			if (bundle.containsKey("cpid")) {
				bundle.getString("cpid");
			}

			if (bundle.containsKey("gameid")) {
				bundle.getString("gameid");
			}

			if (bundle.containsKey("uid")) {
				bundle.getString("uid");
			}

			if (bundle.containsKey("uname")) {
				bundle.getString("uname");
			}

			if (bundle.containsKey("fid")) {
				String fid = bundle.getString("fid");
				if (!TextUtils.isEmpty(fid)) {
					url = Util.format(
							ConnectionConstants.URL_FORUM_MORE_DISCUSS, fid);
				}
			}

			if (bundle.containsKey("lang")) {
				String lang = bundle.getString("lang");
				if (!TextUtils.isEmpty(lang)) {
					if (lang.equalsIgnoreCase("en")) {
						handleLanguage(LanguageManager.LANG_EN);
					} else if (lang.equalsIgnoreCase("ar")) {
						handleLanguage("ar");
					}
				}
			}

			LaunchWebView(url);
		}
	}

	private void moreReply(Intent intent) {

	}

	/**
	 * 跳转到攻略高级无线界面
	 */
	private void moreGuide() {
		// Same as moreGift, but the app details page opens on the guide tab.
		int gameId = (int) mBundle.getLong("gameid");
		HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
		mStatisticsMap.put("primary", "sdk");

		Util.openAppDetails(this, gameId, mStatisticsMap, "",
				R.id.tabGuide);
	}

	/**
	 * 修改资料
	 */
	private void modifyInfo(Intent intent) {
		// Opens the account detail sub page; the passed intent is not used.
		PageSwitcher
				.switchToSubPage(
						this,
						FragmentFactory.FRAGMENT_TYPE_ACCOUNT_DETAIL);
	}

	/**
	 * 基于开发者传过来的参数，改变语言
	 * 
	 * @param type
	 */
	private void handleLanguage(String type) {
		// Sets the default locale and updates the base context's resources before recording the
		// current language and broadcasting CHANGE_LANGUAGE, so listeners that reload text read
		// the new strings.
		Locale locale = new Locale(type);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		GlobalVars.currentLanguage = LanguageManager.setLanguage(type);
		BrivoViaApplication.getInstance().getMessagePump()
				.broadcastMessage(Message.Type.CHANGE_LANGUAGE, null);
	}

}
