/*
 * Routes each launch of this activity to one of four outcomes: the registration dialog, the main
 * page, a login form, or an account-switch confirmation. It can also validate an SDK-supplied
 * session and then open the page the SDK asked for. onCreate reads the managed account and calls
 * handleIntent, which fills mFrom, mType, mBundle, mAccount and shouldChangeAccount. It then picks
 * a path from those values. Network replies come back to onResponseSuccess and onResponseFailure,
 * keyed by the request object passed as tag. A login reply chains a user-info request, and a
 * user-info reply updates AccountManager, opens the SDK destination and finishes with a result.
 * The isLogined flag decides, inside finish, whether AccountManager is told that no login
 * happened.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.usercenter.sdk.UCAccountDBDao;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.imageload.ImageCache;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.requests.GetUserInfoRequest;
import com.brivovia.gamecenter.requests.RefreshCaptchaRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.requests.UserLoginRequest;
import com.brivovia.gamecenter.requests.UserLogoutRequest;
import com.brivovia.gamecenter.util.EncryptUtils;
import com.brivovia.gamecenter.util.GetNetworkKey;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆、转换接入号、SDK账号空间请求转换入口
 */
public class AccountDispatcherActivity extends Activity implements
		View.OnClickListener, ResponseCallbackListener {

	/**
	 * Login-page views are bound only by initNormalView; initChangeView binds just the title,
	 * close, change, cancel and loading views, so the rest stay null in switch mode.
	 */
	private LinearLayout mEmailLayout, mPasswordLayout;
	private TextView mTitleView, mErrorTipView, mRegistView, mForgetView;
	private EditText mUserInput, mPasswordInput;
	private Button mSubmitBtn, mChangeBtn, mCancelBtn;
	private ImageView mCloseView, mShowView;
	private LinearLayout loadingView;
	
	/**
	 * Set to this in onCreate; both response callbacks return early while it is null.
	 */
	private Context mContext;
	/**
	 * Tracks which of the two input types the show toggle in onClick last applied.
	 */
	private boolean isShowPassword = false;
	/**
	 * Set by login validation and cleared by the matching text watcher on the next edit, which
	 * also hides the tip and resets the field background.
	 */
	private boolean isEmailError = false;
	private boolean isPasswordError = false;

	/**
	 * Working account. It starts as the result of clone() on the managed account, or an empty
	 * model. handleIntent replaces it with the stored record for an SDK uid.
	 */
	private AccountModel mAccount;
	/**
	 * Holds the "args" extra first, then the "data" extra once an SDK type is known; it is reused
	 * as the extras for registration and for every SDK destination.
	 */
	private Bundle mBundle;
	/**
	 * mType names the SDK destination matched in startNewActivity; mFrom is the "from" value of
	 * the args bundle.
	 */
	private String mType, mFrom;
	/**
	 * Set in handleIntent when a user is logged in and the SDK uid differs from the current
	 * account's uid; it selects the switch confirmation view.
	 */
	private boolean shouldChangeAccount = false;
	
	/**
	 * 记录是否登录成功，结束页面时未登录则通知未登录
	 */
	private boolean isLogined = false;

	/**
	 * The order of steps matters. The account must be read before handleIntent, because
	 * handleIntent compares mAccount's uid with the SDK uid to decide shouldChangeAccount.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		try {
			// Any exception from clone is printed and leaves mAccount null, which the next step
			// replaces with an empty model.
			if (AccountManager.getInstance().getAccount() != null) {
				mAccount = (AccountModel) AccountManager.getInstance()
						.getAccount().clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mAccount == null) {
			mAccount = new AccountModel();
		}

		Intent intent = getIntent();
		if (intent != null) {
			handleIntent(intent);
		}
		
		// With a "from" value, an existing but unlogged account, and a bundle that is not already
		// a registration hand-off (no "regist" key), the user is sent to registration with from
		// copied along. Because finish runs with isLogined false, AccountManager is also notified
		// of the unlogged state.
		if (!TextUtils.isEmpty(mFrom)
				&& AccountManager.getInstance().getAccount() != null
				&& !AccountManager.getInstance().isLogined()
				&& (mBundle == null || !mBundle.containsKey("regist"))) { 
			if (mBundle == null) {
				mBundle = new Bundle();
			}
			mBundle.putString("from", mFrom);
			PageSwitcher.switchToDialogRegistActivity(this, mBundle);
			finish();
			return;
		}
		
		// Only for SDK requests. The visit stat is recorded only when no entrance was set yet,
		// then the entrance becomes "sdk". A per-version guide flag is stored; for example,
		// version code 42 writes "pref_key_user_guide_42" = true.
		if (!TextUtils.isEmpty(mType)) {
			if (BrivoViaApplication.getInstance().getAppEntrance()
					.equals("none")) {
				BrivoViaApplication.getInstance().addStat(
						"btn_visit", "sdk", "", "");
			}
			BrivoViaApplication.getInstance().setAppEntranceIfNone("sdk");
			int appVersionCode = Util.getVersionCode(getApplicationContext());
			String keyVersion = "pref_key_user_guide_" + appVersionCode;
			Prefs.putObj(keyVersion, true);
		}

		// Splash 启动 ,登录， 转换接入号，判断条件   Bundle参数不为空
		if (GlobalVars.currentVersion == 16 || (TextUtils.isEmpty(mFrom) && mBundle == null)) {
			BrivoViaApplication.getInstance().isMainActivityStart = true;

			// 启动传递参数  Key, Value
			Bundle bundle = new Bundle();
			bundle.putString("launchPageType", "main");
			PageSwitcher.switchToMainPage(this, bundle);
			finish();
			return;
		}

		// An SDK request with a logged-in account updates it and opens the destination at once. An
		// SDK request without a login stores mAccount and validates its session id, and the
		// response callbacks finish the job. No type shows the login form, and a uid mismatch
		// shows the switch confirmation.
		if (!shouldChangeAccount) {
			if (!TextUtils.isEmpty(mType)) {
				if (AccountManager.getInstance().isLogined()) {
					AccountManager.getInstance().updateAccount(mAccount);
					startNewActivity();
					// Set before finish so finish does not report an unlogged state.
					isLogined = true;
					finish();
				} else {
					AccountManager.getInstance().setAccount(mAccount);
					requestUserInfo(mAccount.getSessionId());
				}
			} else {
				initNormalView();
			}
		} else {
			initChangeView();
		}
	}

	/**
	 * Binds the login layout, routes clicks to onClick, attaches watchers that clear error state
	 * when the user edits, then fills the starting values through initViewData.
	 */
	private void initNormalView() {
		setContentView(R.layout.account_login_page);
		mTitleView = (TextView) findViewById(R.id.title);
		mCloseView = (ImageView) findViewById(R.id.close);
		mErrorTipView = (TextView) findViewById(R.id.error_tip);
		mEmailLayout = (LinearLayout) findViewById(R.id.email_layout);
		mPasswordLayout = (LinearLayout) findViewById(R.id.password_layout);
		mUserInput = (EditText) findViewById(R.id.email_input);
		mPasswordInput = (EditText) findViewById(R.id.password_input);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mRegistView = (TextView) findViewById(R.id.create_account);
		mForgetView = (TextView) findViewById(R.id.retrieve);
		mShowView = (ImageView) findViewById(R.id.show);
		loadingView = (LinearLayout) findViewById(R.id.loadingView);
		rlCaptcha = (RelativeLayout) findViewById(R.id.rlCaptcha);
		etCaptcha = (EditText) findViewById(R.id.etCaptcha);
		ivCaptcha = (ImageView) findViewById(R.id.ivCaptcha);
		pbLoading = (ProgressBar) findViewById(R.id.pbCaptcha);

		// Underlines the forgot-password text.
		mForgetView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mCloseView.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mRegistView.setOnClickListener(this);
		mForgetView.setOnClickListener(this);
		mShowView.setOnClickListener(this);
		ivCaptcha.setOnClickListener(this);

		// Each watcher acts only in onTextChanged and only while its error flag is set, so the tip
		// disappears on the first keystroke after a failed validation.
		mUserInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isEmailError) {
					mErrorTipView.setVisibility(View.GONE);
					mEmailLayout.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					isEmailError = false;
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

		// Caps the password at 20 characters; login rejects fewer than 6, so accepted lengths are
		// 6 to 20.
		mPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		mPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isPasswordError) {
					mErrorTipView.setVisibility(View.GONE);
					mPasswordLayout.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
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
		
		// The captcha watcher hides the tip but has no field background to reset.
		etCaptcha.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isCaptchaError) {
					mErrorTipView.setVisibility(View.GONE);
					isCaptchaError = false;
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
		mRegistView.getPaint().setFakeBoldText(true);
		// The starting input type, which the show toggle in onClick switches back to.
		mPasswordInput.setInputType(129);
		initViewData();
	}

	/**
	 * Prefill order, where later steps overwrite earlier ones: the first stored account (unless
	 * its status is 3), then either the SDK user name when a type is present, or the saved name
	 * and decrypted saved password. For example, stored name "a" and saved pref "b" with no type
	 * shows "b".
	 */
	private void initViewData() {
		UCAccountDBDao mAccountDao = new UCAccountDBDao();
		List<AccountModel> accounts = mAccountDao.getAccountModelList();
		if (accounts != null && accounts.size() > 0) {
			AccountModel account = accounts.get(0);
			if (account.getStatus() != 3) {
				if (!TextUtils.isEmpty(account.getUserName())) {
					mUserInput.setText(account.getUserName());
				}
				mUserInput.setSelection(mUserInput.getText().toString()
						.length());
			}
		}
		if (!TextUtils.isEmpty(mType)) {
			mUserInput.setText(mAccount.getUserName());
			mUserInput.setSelection(mUserInput.getText().toString().length());
		} else {
			String name = Prefs.getSharedPreferences().getString("pref_key_account_name", "");
			if (!TextUtils.isEmpty(name)) {
				mUserInput.setText(name);
				mUserInput.setSelection(mUserInput.getText().toString().length());
			}
			String password = Prefs.getSharedPreferences().getString("pref_key_account_password", "");
			if (!TextUtils.isEmpty(password)) {
				// A decryption failure is printed and the password field stays empty.
				try {
					mPasswordInput.setText(EncryptUtils.decryptAES(GetNetworkKey.getServerAESKey(), password));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// mTips comes from the args bundle's "tips" key and is shown as the opening message.
		if (!TextUtils.isEmpty(mTips)) {
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(mTips);
		}
	}

	/**
	 * Confirmation layout for switching to mAccount. It shows mAccount's name, or the tourist
	 * label when the name is empty; OK runs changeAccount, while cancel and close just finish.
	 */
	private void initChangeView() {
		setContentView(R.layout.account_login_change_page);
		mTitleView = (TextView) findViewById(R.id.title);
		mCloseView = (ImageView) findViewById(R.id.close);
		mChangeBtn = (Button) findViewById(R.id.btn_ok);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		loadingView = (LinearLayout) findViewById(R.id.loadingView);

		mCloseView.setOnClickListener(this);
		mChangeBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mTitleView.getPaint().setFakeBoldText(true);
		if (!TextUtils.isEmpty(mAccount.getUserName())) {
			((TextView) findViewById(R.id.account_name)).setText(mAccount
					.getUserName());
		} else {
			((TextView) findViewById(R.id.account_name))
					.setText(getResources().getString(R.string.account_tourist));
		}
	}

	/**
	 * Only views given this listener in initNormalView or initChangeView can reach this switch, so
	 * ids from the layout not in use never arrive.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.btn_ok:
			changeAccount();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.show:
			// Swaps the icon and input type together, then puts the cursor back at the end of the
			// text after the type change.
			if (!isShowPassword) {
				mShowView.setImageResource(R.drawable.pwd_show);
				mPasswordInput.setInputType(145);
				mPasswordInput.setSelection(mPasswordInput.getText().toString()
						.length());
				isShowPassword = true;
			} else {
				mShowView.setImageResource(R.drawable.pwd_hide);
				mPasswordInput.setInputType(129);
				mPasswordInput.setSelection(mPasswordInput.getText().toString()
						.length());
				isShowPassword = false;
			}
			break;
		case R.id.ivCaptcha:
			refreshCaptcha();
			break;

		case R.id.retrieve:
			retrieve();
			break;

		case R.id.btn_submit:
			login();
			break;

		// SDK requests pass from "sdk" and the type so registration can carry them on; other
		// requests pass mFrom, creating the bundle if needed. Finishing afterwards, without a
		// login, reports the unlogged state.
		case R.id.create_account:
			if (!TextUtils.isEmpty(mType)) {
				mBundle.putString("from", "sdk");
				mBundle.putString("type", mType);
				PageSwitcher.switchToDialogRegistActivity(this, mBundle);
			} else {

				if (mBundle == null) {
					mBundle = new Bundle();
				}
				mBundle.putString("from", mFrom);
				PageSwitcher.switchToDialogRegistActivity(this, mBundle);
			}

			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Validates in a fixed order and shows only the first failure: empty name, empty password,
	 * short password, missing captcha, no network. Only then is the password encrypted with the
	 * server AES key and a UserLoginRequest sent with this activity as listener.
	 */
	private void login() {
		String email = mUserInput.getText().toString();
		String password = mPasswordInput.getText().toString();
		mCaptchaCode = etCaptcha.getText().toString();
		if (TextUtils.isEmpty(email)) {
			mEmailLayout.setBackgroundResource(R.drawable.input_error_up);
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.name_invalid));
			isEmailError = true;
		} else if (TextUtils.isEmpty(password)) {
			mPasswordLayout.setBackgroundResource(R.drawable.input_error_down);
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.password_null));
			isPasswordError = true;
		} else if (password.length() < 6) {
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(
					R.string.password_invalid));
			isPasswordError = true;
		} else if (!TextUtils.isEmpty(mCaptchaId) && TextUtils.isEmpty(mCaptchaCode)){
			mErrorTipView.setVisibility(View.VISIBLE);
			mErrorTipView.setText(getResources().getString(R.string.captchar_null));
		} else if (BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
		    Toast.makeText(this, getResources().getString(R.string.network_unavailable_toast), Toast.LENGTH_SHORT).show();
		} else {
			mErrorTipView.setVisibility(View.GONE);
			AccountModel account = new AccountModel();
			account.setUserName(email);
			try {
				// If encryption or request creation throws, nothing is sent, the loading view
				// stays hidden and the name is not saved.
				account.setPassword(EncryptUtils.encryptAES(GetNetworkKey.getServerAESKey(), password));
				UserLoginRequest request ;
				if (!TextUtils.isEmpty(mCaptchaId)) {
					request = UserLoginRequest.createRequest(this, account, mCaptchaId, mCaptchaCode, this);
				} else {
					request = UserLoginRequest.createRequest(this, account, "", "", this);
				}
				request.sendRequest();
				loadingView.setVisibility(View.VISIBLE);
				// Saved before the server answers; initViewData reads this pref back on the next
				// visit.
				Prefs.putObj("pref_key_account_name", email);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs out the session of the account AccountManager holds, then installs mAccount and
	 * validates its session id. requestLogout reads the managed account, so calling setAccount
	 * first would log out the new session instead of the old one.
	 */
	private void changeAccount() {
		requestLogout();
		AccountManager.getInstance().setAccount(mAccount);
		requestUserInfo(mAccount.getSessionId());
		loadingView.setVisibility(View.VISIBLE);
		Prefs.putObj("pref_key_account_name", mAccount.getUserName());

		BrivoViaApplication.getInstance().addStat("btn_account_switch", "", "", "");
	}

	/**
	 * Re-parses the new intent into the same fields, but the routing in onCreate does not run
	 * again, so the current layout and flow stay as they are.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.i("AccountDispatcherActivity#onNewIntent");
		handleIntent(intent);
	}

    /**
     * Accepts two entry forms: an args bundle whose "from" is "sdk" and which carries the type, or
     * an intent with the dispatcher action and a "type" extra. In both forms the SDK parameters
     * come from the "data" bundle, which replaces mBundle.
     */
    private void handleIntent(Intent intent) {
    	if (intent != null) {
    		// 从最近任务列表启动时不处理
            int flags = intent.getFlags();
            // Relaunches from the recent-tasks list are ignored so old extras are not replayed; on
            // a fresh instance this leaves mFrom and mBundle null, so onCreate takes the main-page
            // path.
            if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)!=0){
               return;
            }
    		mBundle = intent.getBundleExtra("args");
			if (mBundle != null && mBundle.containsKey("from")) {
				mFrom = mBundle.getString("from");
			}
			if (mBundle != null && mBundle.containsKey("tips")) {
				mTips = mBundle.getString("tips");
			}

			if (!TextUtils.isEmpty(mFrom) && mFrom.equals("sdk")) {
				mType = mBundle.getString("type");
			} else {
				// for SDK login
				String action = intent.getAction();
				// Without from "sdk", only the exact dispatcher action goes on; any other action
				// returns with mType unset.
				if (TextUtils.isEmpty(action) || !action.equals("com.brivovia.gamecenter.sdk.dispatcher")) {
					return;
				}

				mType = intent.getStringExtra("type");
			}
			if (!TextUtils.isEmpty(mType)) {
				mBundle = intent.getBundleExtra("data");
				
				if (mBundle != null) {
					String activateKey = "activateKey";
					
					// The import stat is sent once. The activateKey pref defaults to true and
					// becomes false after the first bundle holding both gameid and uid. "ch"
					// overrides the default channel "SDK", and exceptions here are dropped so the
					// remaining parsing still runs.
					if (Prefs.getSharedPreferences().getBoolean(activateKey, true)) {
						try {
							if ( mBundle.containsKey("gameid") && mBundle.containsKey("uid")) {
								long gameId = mBundle.getLong("gameid");
								long uid = mBundle.getLong("uid");
								String cpChannel = "SDK";
								if (mBundle.containsKey("ch")) {
									cpChannel = mBundle.getString("ch");
								} 
								
								BrivoViaApplication.getInstance().addStat("import", gameId+"", uid+"", cpChannel+"");
								Prefs.putObj(activateKey, false);
							}
						} catch (Exception e) {
						}
					}
					
					LogUtils.d("Data from sdk:");
					LogUtils.d("type:" + mType);
					LogUtils.d("data:" + mBundle.toString());
					// A language from the SDK is applied before any layout is inflated in
					// onCreate.
					if (mBundle.containsKey("lang")) {
						String lang = mBundle.getString("lang");
						if (!TextUtils.isEmpty(lang)) {
							handleLanguage(lang);
						}
					}
					// The uid comparison uses mAccount before it is replaced, which is why the
					// replacement comes second. The stored record for the uid, or a new model
					// carrying only the uid, then takes the place of the account read in onCreate.
					if (mBundle.containsKey("uid")) {
						long uid = mBundle.getLong("uid");
						LogUtils.d("SDK uid:" + uid);
						if (AccountManager.getInstance().isLogined()
								&& mAccount.getUID() != uid) {
							LogUtils.d("account uid:" + mAccount.getUID());
							shouldChangeAccount = true;
						}
						UCAccountDBDao dao = new UCAccountDBDao();
						mAccount = dao.getAccountModelByUid(uid);
						if (mAccount == null) {
							mAccount = new AccountModel();
							mAccount.setUID(uid);
						}
					}
					// sid and uname from the SDK override whatever the stored record held.
					if (mBundle.containsKey("sid")) {
						String sid = mBundle.getString("sid");
						mAccount.setSessionId(sid);

					}
					if (mBundle.containsKey("uname")) {
						String userName = mBundle.getString("uname");
						mAccount.setUserName(userName);
					}
				}
			}
		}

	}

	/**
	 * Sets the default locale, updates the base context's resources, records the language in
	 * GlobalVars through LanguageManager, and broadcasts CHANGE_LANGUAGE so other listeners can
	 * refresh.
	 */
	private void handleLanguage(String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;// 设置语言
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());// 更新配置
		GlobalVars.currentLanguage = LanguageManager.setLanguage(lang);
		BrivoViaApplication
				.getInstance()
				.getMessagePump()
				.broadcastMessage(
						Message.Type.CHANGE_LANGUAGE,
						null); // 广播语言切换的消息
	}

	/**
	 * Opens the password-recovery page in the in-app web view.
	 */
	private void retrieve() {
		String url = "http://api.open.example/cas/forgotpassword?client_id=YOUR_CLIENT_ID&redirect_uri=http%3A%2F%2Faccount.example%2FucUserOnLogin&loginName=&chk=2&la=en";
		Util.openWebViewActivity(this, url, null);
	}

	/**
	 * 登录成功后，请求用户信息
	 * 
	 * @param sid
	 */
	private void requestUserInfo(String sid) {
		// The reply reaches onResponseSuccess or onResponseFailure with this request as the tag.
		GetUserInfoRequest request = GetUserInfoRequest.createRequest(
				mContext, sid, this);
		request.sendRequest();
	}

	/**
	 * 转换接入号，登出旧的接入号
	 */
	private void requestLogout() {
		// Uses the session id of the account AccountManager holds at call time; the reply lands in
		// the last branch of the response callbacks.
		UserLogoutRequest request = UserLogoutRequest.createRequest(this,
				AccountManager.getInstance().getAccount().getSessionId(), this);
		request.sendRequest();
	}

	/**
	 * Branches on the type of the tag. A login reply with the success code stores the account and
	 * chains requestUserInfo; the activity finishes only after the user-info reply.
	 */
	@Override
	public void onResponseSuccess(Object result, Object tag, boolean isCache) {
		if (mContext == null)
			return;
		if (tag instanceof UserLoginRequest) {
			UserLoginRequest request = (UserLoginRequest) tag;
			if (request.getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
				AccountModel account = (AccountModel) result;
				AccountManager.getInstance().setAccount(account);
				requestUserInfo(account.getSessionId());
				// Set here already so that any finish before user info arrives does not report an
				// unlogged state.
				isLogined = true;
			}
		} else if (tag instanceof GetUserInfoRequest) {
			// loadingView is null when onCreate went straight to requestUserInfo without inflating
			// a layout.
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			AccountModel account = (AccountModel) result;
			if (account != null) {
				// In switch mode the returned account is installed first, then updated with the
				// server details.
				if (shouldChangeAccount) {
					AccountManager.getInstance().setAccount(account);
				}
				AccountManager.getInstance().updateAccount(account);
				// The SDK destination opens only when both the bundle and the type exist.
				// setFinishResult always returns code 0 with the account and ends the activity.
				if (mBundle != null && !TextUtils.isEmpty(mType)) {
					startNewActivity();
				}
				isLogined = true;
				setFinishResult(account, 0);
			}
		} else if (tag instanceof RefreshCaptchaRequest) {
			ivCaptcha.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
			JSONObject obj = (JSONObject)result;
			mCaptchaId = obj.optString("captchaid");
			String s = obj.optString("image");

			try {
				byte[] data = Base64.decode(s, Base64.DEFAULT);
				Bitmap bitmap = doParse(data);
				
				// 显示验证码
				if (bitmap != null) {
					ivCaptcha.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ivCaptcha.setImageBitmap(bitmap);
				} else {
					ivCaptcha.setScaleType(ImageView.ScaleType.CENTER);
					ivCaptcha.setImageResource(R.drawable.icon_refresh);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Any other tag, such as the logout reply from requestLogout, hides the captcha row
			// when it is bound.
			if (rlCaptcha != null) {
				rlCaptcha.setVisibility(View.GONE);
			}
		}
	}

    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888. decodeByteArray returns
     * null for bytes it cannot decode, which the caller turns into the refresh icon.
     */
    private Bitmap doParse(byte[] data) {

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                decodeOptions);
        return bitmap;
    }
	
	/**
	 * Hides the loading view first, looking it up if it is not bound yet; any exception there, for
	 * example with no layout, is dropped.
	 */
	@Override
	public void onResponseFailure(VolleyError e, Object tag) {
		if (mContext == null)
			return;
		try {
			if (loadingView == null) {
				loadingView = (LinearLayout)findViewById(R.id.loadingView);
			}
			loadingView.setVisibility(View.GONE);
		} catch (Exception ex) {}

		// Cleared on every failure, so a captcha is required again only if this failure supplies a
		// new id.
		mCaptchaId = "";
		if (tag instanceof UserLoginRequest) {
			UserLoginRequest request = (UserLoginRequest) tag;
			mErrorTipView.setVisibility(View.VISIBLE);
			// Code 50001 shows the password error text. 51001 and 50058 read a captcha id from the
			// JSON in the error cause's message, show and clear the captcha field, show the server
			// message, and load the image. If parsing fails, the error is printed and mCaptchaId
			// stays empty.
			if (request.getResponseCode() == 50001) {
				mErrorTipView.setText(getResources().getString(
						R.string.password_error));
			} else if (request.getResponseCode() == 51001 || request.getResponseCode() == 50058) {
				try {
					isCaptchaError = true;
					mCaptchaId = new JSONObject(e.getCause().getMessage()).optString("captchaid");
					LogUtils.d("captcha id:" + mCaptchaId);
					rlCaptcha.setVisibility(View.VISIBLE);
					etCaptcha.requestFocus();
					etCaptcha.setText("");
					mErrorTipView.setText(e.getMessage());
					if (!TextUtils.isEmpty(mCaptchaId)) {
						requestCaptcha();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if(e!=null&&e.getMessage()!=null) {
				mErrorTipView.setText(e.getMessage());
			}
		} else if (tag instanceof GetUserInfoRequest) {
			// For SDK requests the destination still opens and the activity ends, even though user
			// info failed; other flows show the error in a toast.
			if (mBundle != null && !TextUtils.isEmpty(mType)) {
				startNewActivity();
				finish();
			} else {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (tag instanceof RefreshCaptchaRequest) {
			// Shows the refresh icon so the user can tap it to try again.
			ivCaptcha.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
			ivCaptcha.setScaleType(ImageView.ScaleType.CENTER);
			ivCaptcha.setImageResource(R.drawable.icon_refresh);
		} else {
			if (rlCaptcha != null) {
				rlCaptcha.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Captcha state: an empty or null mCaptchaId means no captcha is required; mCaptchaCode is
	 * read from the field on each login.
	 */
	private EditText etCaptcha;
	private ImageView ivCaptcha;
	private ProgressBar pbLoading;
	private RelativeLayout rlCaptcha;
	private String mCaptchaId, mCaptchaCode;
	/**
	 * Startup message taken from the args bundle.
	 */
	private String mTips;
	/**
	 * Set when the server demands a captcha; cleared by the next edit of the captcha field.
	 */
	private boolean isCaptchaError = false;
	
	/**
	 * Does nothing while a load is running (spinner visible). The ImageView is tagged with the URL
	 * so that a late reply for an older id fails the tag check and is ignored.
	 */
	private void requestCaptcha() {
		if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
			return;
		}
		final String imageUrl = ConnectionConstants.URL_MIDEAST_CAPTCHA + mCaptchaId;
		ivCaptcha.setTag(imageUrl);

		// Evicts the entry for this URL at size 0x0, for example "#W0#H0" + url, so a fresh image
		// is fetched for the same id.
		String key = getCacheKey(imageUrl, 0, 0);
		ImageCache.getInstance().removeBitmap(key);

		ivCaptcha.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
		VolleyImageLoaderUtil.getInstance().loadImageForCallback(
				imageUrl, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					    ivCaptcha.setVisibility(View.VISIBLE);
                        pbLoading.setVisibility(View.GONE);
						if (ivCaptcha.getTag() != null
								&& ivCaptcha.getTag().equals(imageUrl)) {
						    // 清除原图片
                            Drawable d = ivCaptcha.getDrawable();
                            // Detaches the old drawable before replacing it with the refresh icon.
                            if (d != null) {
                                d.setCallback(null);
                            }
                            ivCaptcha.setImageDrawable(null);
                            ivCaptcha.setBackgroundDrawable(null);
                            ivCaptcha.setScaleType(ImageView.ScaleType.CENTER);
							ivCaptcha
									.setImageResource(R.drawable.icon_refresh);
						}
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// Volley calls onResponse at once with isImmediate true, often with no
						// bitmap yet; only the later delivery updates the view.
						if (!isImmediate) {
						    // 图片一下载下来直接显示
                            ivCaptcha.setVisibility(View.VISIBLE);
                            pbLoading.setVisibility(View.GONE);
                            // A null bitmap on a later reply leaves the image untouched apart from
                            // the visibility swap.
                            if (response.getBitmap() != null) {
                                if (ivCaptcha.getTag() != null
                                        && ivCaptcha.getTag().equals(imageUrl)) {
                                    // 清除原图片
                                    Drawable d = ivCaptcha.getDrawable();
                                    if (d != null) {
                                        d.setCallback(null);
                                    }
                                    ivCaptcha.setImageDrawable(null);
                                    ivCaptcha.setBackgroundDrawable(null);
                                    
                                    ivCaptcha.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    ivCaptcha.setImageBitmap(response.getBitmap());
                                } else {
                                    ivCaptcha.setScaleType(ImageView.ScaleType.CENTER);
                                    ivCaptcha
                                            .setImageResource(R.drawable.icon_refresh);
                                }
                            }
						}
					}
				});
	}
	
	/**
	 * Asks the server for a new captcha, ignoring taps while one is loading; the reply is handled
	 * in the RefreshCaptchaRequest branch of the callbacks.
	 */
	private void refreshCaptcha() {
		if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
			return;
		}
		ivCaptcha.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
		RefreshCaptchaRequest request = RefreshCaptchaRequest.createRequest(mContext, this);
		request.sendRequest();
	}
	
	/**
	 * Every exit goes through here, including setFinishResult, so any path that never set
	 * isLogined notifies AccountManager that no login happened.
	 */
	@Override
	public void finish() {
		super.finish();
		if (!isLogined) {
			AccountManager.getInstance().notifyAccountUnLogin();
		}
	}
	
	/**
	 * Resets the app entrance unless this flow started the main activity, either through the
	 * main-page path in onCreate or through backToHome.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!BrivoViaApplication.getInstance().isMainActivityStart) {
			BrivoViaApplication.getInstance().resetAppEntrance();
		}
	}
	/**
	 * Requires mBundle and mType. Records the stat with the gameid (0 when absent, as
	 * Bundle.getLong defaults to 0), then dispatches on the type, compared case-insensitively.
	 * Unknown types open the main page.
	 */
	private void startNewActivity() {
		long gameId = mBundle.getLong("gameid");
		BrivoViaApplication.getInstance().addStat(
				"btn_sdk", mType, String.valueOf(gameId), "");
		
		Intent mNewIntent = new Intent();
		mNewIntent.putExtra("data", mBundle);
		//相关功能
		if (mType.equalsIgnoreCase("claimgift")) {
			claimGift(mNewIntent);
		} else if (mType.equalsIgnoreCase("moregift")) {
			moreGift();
		} else if (mType.equalsIgnoreCase("newpost")) {
			newPost(mNewIntent);
			
			BrivoViaApplication.getInstance().addStat("btn_discuss", "sdk", "", "");
		} else if (mType.equalsIgnoreCase("postreply")) {
			postReply(mNewIntent);
			BrivoViaApplication.getInstance().addStat("btn_discuss", "sdk", "", "");
		} else if (mType.equalsIgnoreCase("morepost")) {
			morePost(mNewIntent);
			BrivoViaApplication.getInstance().addStat("btn_discuss", "sdk", "", "");
		} else if (mType.equalsIgnoreCase("moreguide")) {
			moreGuide();
		} else if (mType.equalsIgnoreCase("modifyinfo")) {
			modifyInfo(mNewIntent);
		} else if (mType.equalsIgnoreCase("morereply")) {
			moreReply(mNewIntent);
			BrivoViaApplication.getInstance().addStat("btn_discuss", "sdk", "", "");
		} else if (mType.equalsIgnoreCase("home")) {
			backToHome(mNewIntent);
		} else if (mType.equalsIgnoreCase("gamedetail")) {
			backToGameDetailPage(mNewIntent);
		} else {
			PageSwitcher.switchToMainPage(this, new Bundle());
		}
	}
	
	/**
	 * A null data bundle does nothing. A non-empty sid becomes the global session id, and only
	 * "en" or "ar" switch the language. The long gameid is cast to int, for example 5L to 5.
	 * Without a gameid the main page opens instead.
	 */
	private void backToGameDetailPage(Intent intent) {
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			if (bundle.containsKey("sid")) {
				String sid = bundle.getString("sid");
				if (!TextUtils.isEmpty(sid)) { 
					GlobalVars.currentSessionId = sid;
				}
			}
			if (bundle.containsKey("cpid")) {
			}
			Long gameid = null;
			if (bundle.containsKey("gameid")) {
				gameid = bundle.getLong("gameid");
			}
			if (bundle.containsKey("uid")) {
			}
			if (bundle.containsKey("uname")) {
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
			// The "primary" = "sdk" entry tags the detail page's statistics with the SDK source.
			HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
			mStatisticsMap.put("primary", "sdk");

			if (gameid != null) {
				Bundle detailBundle = new Bundle();
				detailBundle
						.putSerializable("statistics",
								mStatisticsMap);
				detailBundle.putInt("gameid", (int) gameid.longValue());
				PageSwitcher.switchToSubPage(this,
						FragmentFactory.FRAGMENT_TYPE_DETAIL, detailBundle);
			} else {
				PageSwitcher.switchToMainPage(this, new Bundle());
			}
		}
	}
	
	/**
	 * Applies the sid and language the same way as backToGameDetailPage, then opens the main page.
	 */
	private void backToHome(Intent intent) {
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			if (bundle.containsKey("sid")) {
				String sid = bundle.getString("sid");
				if (!TextUtils.isEmpty(sid)) {
					GlobalVars.currentSessionId = sid;
				}
			}
			if (bundle.containsKey("cpid")) {
				bundle.getString("cpid");
			}
			if (bundle.containsKey("gameid")) {
			}
			if (bundle.containsKey("uid")) {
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
			
			// Keeps onDestroy from resetting the entrance.
			BrivoViaApplication.getInstance().isMainActivityStart = true;
			PageSwitcher.switchToMainPage(this, new Bundle());
		}
	}

	// 领取礼包页面
	private void claimGift(Intent intent) {
		// Opens gift detail with mBundle as arguments and CLEAR_TOP, then records gameid and
		// giftid, each 0 when absent.
		PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_GIFT_DETAIL,
				false, mBundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		long gameid = mBundle.getLong("gameid");
		long giftid = mBundle.getLong("giftid");
		BrivoViaApplication.getInstance().addStat(
				"btn_gift", "sdk", String.valueOf(gameid), String.valueOf(giftid));
	}

	// 更多礼包
	private void moreGift() {
		// The gameid is cast to int and the app-details page opens on the gift tab.
		int gameId = (int) mBundle.getLong("gameid");
		HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
		mStatisticsMap.put("primary", "sdk");
		Util.openAppDetails(this, gameId, mStatisticsMap, "", R.id.tabBtnGift);
	}

	/**
	 * 新发帖子页面(可传入版块ID fid)
	 */
    private void newPost(Intent intent) {

    	// A non-empty fid is formatted into the new-post template; without it the url stays null
    	// and LaunchWebView falls back to the hot list.
    	Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			String url = null;
			if (bundle.containsKey("sid")) {
				String sid = bundle.getString("sid");
				if (!TextUtils.isEmpty(sid)) {
					GlobalVars.currentSessionId = sid;
				}
			}
			if (bundle.containsKey("cpid")) {
				bundle.getString("cpid");
			}
			if (bundle.containsKey("gameid")) {
			}
			if (bundle.containsKey("uid")) {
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
			LogUtils.e("SDK:" + url);
			LaunchWebView(url);
		}
	}

	/**
	 * 回复帖子页面(可传入帖子ID postid)
	 */
	private void postReply(Intent intent) {
		// A non-empty postid is formatted into the reply template; otherwise LaunchWebView falls
		// back to the hot list.
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			String url = null;
			if (bundle.containsKey("sid")) {
				String sid = bundle.getString("sid");
				if (!TextUtils.isEmpty(sid)) {
					GlobalVars.currentSessionId = sid;
				}
			}
			if (bundle.containsKey("postid")){
				String postid = bundle.getString("postid");
				if (!TextUtils.isEmpty(postid)) {
					url = Util.format(ConnectionConstants.URL_FORUM_REPLY_DISCUSS, postid);
				}
			}
			if (bundle.containsKey("cpid")) {
				bundle.getString("cpid");
			}
			if (bundle.containsKey("gameid")) {
			}
			if (bundle.containsKey("uid")) {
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
	/**
	 * An empty path falls back to the hot list. The path is URL-encoded and appended to the forum
	 * base, then the session id (0 without an account) and the current time are added. The
	 * timestamp makes each launch URL differ, and the breadcrumb always points at the hot list.
	 */
	private void LaunchWebView(String url2) {
		if (TextUtils.isEmpty(url2)) {
			url2 = ConnectionConstants.URL_FORUM_HOT;;
		}
		try {
			url2 = ConnectionConstants.URL_FORUM_MAIN + URLEncoder.encode(url2, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(this, WebViewActivity.class);
        Bundle breadcrumb = new Bundle();
        String url = url2;
        if (AccountManager.getInstance().getAccount() == null) {
            url += "&__SESSIONID=" + 0;
        } else {
            url += "&__SESSIONID=" + AccountManager.getInstance().getAccount().getSessionId();
        }
        url += "&timeMillis=" + System.currentTimeMillis();
        intent.putExtra("url", url);
        intent.putExtra("allow_refresh", true);
        intent.putExtra("auto_load", true);
        intent.putExtra("load_in_place", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        breadcrumb.putString("url", ConnectionConstants.URL_FORUM_MAIN + ConnectionConstants.URL_FORUM_HOT);
        
        intent.putExtra("breadcrumb", breadcrumb);
        startActivity(intent);
	}
	
	/**
	 * 更多帖子页面(可传入版块ID fid)
	 */
	private void morePost(Intent intent) {
		// Builds the forum list URL from fid. Unlike newPost and postReply, the sid is read here
		// but not stored in GlobalVars.
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle != null) {
			String url = null;
			if (bundle.containsKey("sid")) {
				bundle.getString("sid");
			}
			if (bundle.containsKey("cpid")) {
				bundle.getString("cpid");
			}
			if (bundle.containsKey("gameid")) {
			}
			if (bundle.containsKey("uid")) {
			}
			if (bundle.containsKey("uname")) {
				bundle.getString("uname");
			}
			if (bundle.containsKey("fid")){
				String fid = bundle.getString("fid");
				if (!TextUtils.isEmpty(fid)) {
					url = Util.format(ConnectionConstants.URL_FORUM_MORE_DISCUSS, fid);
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

	// 攻略列表页面
	private void moreGuide() {
		// The gameid is cast to int and the app-details page opens on the guide tab.
		int gameId = (int) mBundle.getLong("gameid");
		HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
		mStatisticsMap.put("primary", "sdk");
		Util.openAppDetails(this, gameId, mStatisticsMap, "", R.id.tabGuide);
	}

	// 修改用户资料页面
	private void modifyInfo(Intent intent) {
		// Opens the account detail page with CLEAR_TOP and BROUGHT_TO_FRONT; the intent argument
		// is not read.
		PageSwitcher.switchToSubPage(this, FragmentFactory.FRAGMENT_TYPE_ACCOUNT_DETAIL,
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	}

	/**
	 * 设置返回结果并结束页面
	 * 
	 * @param accountModel
	 *            AccountModel
	 */
	private void setFinishResult(AccountModel accountModel, int responseCode) {
		// Callers set isLogined before this, so the finish here does not report an unlogged state.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("key_response_code", responseCode);
		bundle.putParcelable("key_account", accountModel);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
    /**
     * Key format is "#W" + width + "#H" + height + url; the url.length() + 12 capacity is only a
     * starting size, since StringBuilder grows as needed.
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append(url).toString();
    }
}
