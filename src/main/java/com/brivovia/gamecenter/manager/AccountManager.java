/*
 * Lazily created singleton that holds the current account in memory and mirrors its session id
 * into GlobalVars. On first run it loads the first stored database row; on later runs it restores
 * the account object saved in preferences. Setting or updating an account broadcasts a message
 * through the application's message pump at once. A background task then upserts the account by
 * UID into the database and saves it in preferences. Logout clears the memory copy and session id,
 * broadcasts, and then stores the account key again.
 */
package com.brivovia.gamecenter.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.usercenter.sdk.UCAccountDBDao;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.requests.RefreshSessionIdRequest;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TaskExecutor;

import java.util.List;

public class AccountManager {

    /**
     * Created on the first getInstance call.
     */
    private static AccountManager instance;

    private UCAccountDBDao mAccountDao;

    /**
     * Selects which message type notifyAccountChanged broadcasts.
     */
    private final int STATUS_ACCOUNT_LOGIN = 1;
    private final int STATUS_ACCOUNT_INFO_UPDATE = 2;

    private Context mContext;

    /**
     * Volatile because background tasks read it after other threads change it; null means no
     * account is held.
     */
    private volatile AccountModel mAccount;

    public AccountManager() {
        mContext = BrivoViaApplication.getInstance().getApplicationContext();
        init();
    }

    public static AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();
        return instance;
    }

    private void init() {
        mAccountDao = new UCAccountDBDao();

        // Reads false until the first init has run. So the first run loads from the database, and
        // later runs load from the preferences object.
        boolean isFirstRun = Prefs.getSharedPreferences().getBoolean("pref_key_fisrst_run", false);
        if (!isFirstRun) {
            initAccount();
            // Set as soon as the database load is scheduled, not when it finishes.
            Prefs.putObj("pref_key_fisrst_run", true);
        } else {
            mAccount = (AccountModel) Prefs.getObject(mContext, "pref_key_account");
            if (mAccount != null) {
                GlobalVars.currentSessionId = mAccount.getSessionId();
            }
        }
    }

    /**
     * STATUS_ACCOUNT_LOGIN broadcasts ACCOUNT_CHANGE and any other value broadcasts
     * ACCOUNT_INFO_CHANGE. Both carry the account under the key "account".
     */
    private void notifyAccountChanged(AccountModel model, int STATUS) {
        Bundle data = new Bundle();
        data.putParcelable("account", model);
        if (STATUS == STATUS_ACCOUNT_LOGIN) {
            BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.ACCOUNT_CHANGE, data);
        } else {
            BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.ACCOUNT_INFO_CHANGE, data);
        }
    }

    /**
     * 通知账号没有登录
     */
    public void notifyAccountUnLogin() {
        BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.ACCOUNT_UNLOGIN, new Bundle());
    }

    /**
     * 通知账号登出
     */
    public void notifyAccountLogout() {
        // Listeners get a null bundle here, unlike the empty bundle sent for ACCOUNT_UNLOGIN.
        BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.ACCOUNT_LOGOUT, null);
    }

    public AccountModel getAccount() {
        return mAccount;
    }

    public void setAccount(AccountModel account) {
        // A null account is ignored and leaves the current one in place.
        if (account == null)
            return;

        mAccount = account;
        GlobalVars.currentSessionId = account.getSessionId();

        // Listeners are told before the database and preference writes below have happened.
        notifyAccountChanged(mAccount, STATUS_ACCOUNT_LOGIN);

        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                // The task stores the account held when it runs; a logout before then leaves
                // nothing to store.
                AccountModel current = mAccount;
                if (current == null)
                    return;
                // Upsert by UID: an existing row is updated, otherwise a new row is added.
                AccountModel model = mAccountDao.getAccountModelByUid(current.getUID());
                if (model != null) {
                    LogUtils.e("db uid:" + current.getUID());
                    mAccountDao.updateAccount(current);
                } else {
                    LogUtils.e("db uid:" + current.getUID());
                    mAccountDao.addAccount(current);
                }

                Prefs.storeObject(mContext, "pref_key_account", current);
            }
        });
    }

    /**
     * Same flow as setAccount, but it broadcasts ACCOUNT_INFO_CHANGE and marks the account details
     * as fetched.
     */
    public void updateAccount(AccountModel account) {
        if (account == null)
            return;
        mAccount = account;

        notifyAccountChanged(mAccount, STATUS_ACCOUNT_INFO_UPDATE);
        GlobalVars.currentSessionId = mAccount.getSessionId();
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                AccountModel current = mAccount;
                if (current == null)
                    return;
                AccountModel model = mAccountDao.getAccountModelByUid(current.getUID());

                if (model != null) {
                    mAccountDao.updateAccount(current);
                } else {
                    mAccountDao.addAccount(current);
                }

                Prefs.storeObject(mContext, "pref_key_account", current);
                // The flag read by isAccountDetailGot.
                Prefs.getEditor().putBoolean("pref_key_account_get_detail", true).commit();
            }
        });
    }

    public void accountLogout() {
        // Does nothing when no account is held, so no logout message is sent.
        if (mAccount == null)
            return;

        mAccount.getUID();
        mAccount = null;
        GlobalVars.currentSessionId = "";
        notifyAccountLogout();
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                // Reads mAccount when the task runs. That is null unless an account was set in the
                // meantime, so the stored account entry is overwritten with that value.
                Prefs.storeObject(mContext, "pref_key_account", mAccount);
            }
        });
    }

    // 判断账号状态，是否已经登录
    public boolean isLogined() {
        // An account with status 3 counts as not logged in even though it is held.
        return mAccount != null && mAccount.getStatus() != 3;
    }

    public boolean isAccountDetailGot() {
        SharedPreferences store = Prefs.getSharedPreferences();
        // Defaults to false when the flag has never been written.
        boolean isAccountDetailGot = store.getBoolean("pref_key_account_get_detail", false);
        return isAccountDetailGot;

    }

    public void refreshSessionId() {
        LogUtils.i("refresh session id??");
        // Only sends the request while logged in; the last argument passed is null.
        if (isLogined()) {
            RefreshSessionIdRequest request = RefreshSessionIdRequest.createRequest(BrivoViaApplication.getInstance()
                    .getApplicationContext(), getAccount().getUID(), null);
            request.sendRequest();
        }
    }

    /**
     * Runs on a task, so the account may still be null right after init returns.
     */
    private void initAccount()
    {
        TaskExecutor.executeTask(new Runnable() {
                    
                    @Override
                    public void run() {
                      
                        
                        List<AccountModel> accountList = mAccountDao.getAccountModelList();

                        // A missing or empty DB list leaves no account. Only the first row is
                        // considered, and it is skipped if its status is 3 or an account is already
                        // held.
                        if (accountList == null || accountList.size() < 1)
                            return;
                        AccountModel account = accountList.get(0);

                        if(account.getStatus()!=3 && mAccount == null)
                        {
                            mAccount = account;
                            GlobalVars.currentSessionId = account.getSessionId();
                            notifyAccountChanged(mAccount, STATUS_ACCOUNT_LOGIN);
                            Prefs.storeObject(mContext, "pref_key_account", account);
                            Prefs.getEditor().putBoolean("pref_key_account_get_detail", false);                      
                        }

                    }
                });
    }
}
