/*
 * Wraps one private SharedPreferences file, opened through the application instance, with a cached
 * accessor, a writer that dispatches on value type, and editor getters. It also persists arbitrary
 * objects as serialized app-private files named by a key. Search history is kept as one joined
 * string: getSearchHistory splits it into a list, and putSearchHistory reorders that list, joins
 * it back and saves it through putObj. The many constants are stored key names, and their values,
 * not their Java names, identify saved data, so changing a value leaves earlier data under the old
 * key unreachable.
 */
package com.brivovia.gamecenter.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.brivovia.gamecenter.BrivoViaApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Prefs {
    public final static String SHARED_PREFERENCE_NAME = "BrivoViaClient";

    /**
     * Filled on the first call to getSharedPreferences() and reused afterwards.
     */
    private static SharedPreferences mPrefs = null;

    /**
     * Creates the cached instance in MODE_PRIVATE on first use; the mode-taking overload is never
     * cached and looks the file up again on every call.
     */
    public static SharedPreferences getSharedPreferences() {
        if (mPrefs == null) {
            mPrefs = getSharedPreferences(Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    /**
     * Resolves through BrivoViaApplication.getInstance(), so it depends on that instance existing
     * when it is called.
     */
    private static SharedPreferences getSharedPreferences(int mode) {
        return BrivoViaApplication.getInstance().getSharedPreferences(SHARED_PREFERENCE_NAME, mode);
    }

    /**
     * Picks the typed put method by the runtime class of obj. Any other value, including null,
     * falls to the last branch and is cast to Set<String>, so a non-Set object such as a Double
     * throws ClassCastException before anything is saved.
     */
    public static void putObj(int mode, final String key, Object obj) {
        final Editor mEditor = getSharedPreferences(mode).edit();
        if (obj instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Integer) {
            mEditor.putInt(key, (Integer) obj);
        } else if (obj instanceof Long) {
            mEditor.putLong(key, (Long) obj);
        } else if (obj instanceof String) {
            mEditor.putString(key, (String) obj);
        } else if (obj instanceof Float) {
            mEditor.putFloat(key, (Float) obj);
        } else {
            putStringSet(mEditor, key, (Set<String>) obj);
        }

        // apply() exists from API level 9; it updates the in-memory values at once and writes the
        // file in the background without reporting failure.
        if (Build.VERSION.SDK_INT >= 9) {
            mEditor.apply();
        } else {
            new Thread() {
                public void run() {
                    mEditor.commit();
                };
            }.run();
        }
    }


    /**
     * Editor.putStringSet exists only from API level 11, so this must not be reached on older
     * devices. It only stages the value and returns the same editor, which the caller still has to
     * apply or commit.
     */
    @TargetApi(11)
    public static Editor putStringSet(Editor mEditor, String key, Set<String> value) {
        mEditor.putStringSet(key, value);
        return mEditor;
    }
    public static void putObj(final String key, Object obj) {
        putObj(Context.MODE_PRIVATE, key, obj);
    }

    /**
     * Nothing written through the returned editor is saved until the caller applies or commits it.
     */
    public static Editor getEditor(int mode) {
        return getSharedPreferences(mode).edit();
    }

    public static Editor getEditor() {
        return getSharedPreferences().edit();
    }

	/*-********************Preference key********************************************/	
	
	public static final String PRE_KEY_UX_AGREE="pre_key_ux_agree";

    /**
     * storeObject and getObject treat their key as a file name, not a preference name, so the same
     * string used there and here refers to unrelated data.
     */
    public static final String PRE_BOOSTER_INIT = "pre_booster_init";

    public static final String PRE_KEY_SAVE_MODE_GUILD = "saveModeGuild";

    public static final String PRE_KEY_CLEAN_GUILD = "cleanGuild";

    /**
     * The stored key text is spelled differently from the constant's name, and lookups use the
     * text exactly as written.
     */
    public static final String PRE_KEY_HAS_REAL_ASSIGNED_CHANNEL = "pref_key_has_reassigned_chaanel";



	/**
	 * Writes obj by Java serialization into an app-private file named key, replacing any previous
	 * content, so obj and everything it references must be Serializable. Any failure, including a
	 * key containing a path separator, is only printed, and the caller cannot tell whether the
	 * write happened. The class-level lock stops two concurrent stores from interleaving their
	 * writes.
	 */
	public static synchronized void storeObject(Context ctx, String key, Object obj) {
		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {
			fileOut = ctx.openFileOutput(key,
					Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(obj);
			// Forces the written bytes to storage before close, so the object is on disk once this
			// method returns normally.
			fileOut.getFD().sync();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (Exception e) {
					// do nothing
				}
			} else if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Reads back what storeObject wrote under the same key. It returns null when no file exists
	 * yet, when reading or deserializing fails, or when null was stored, so callers cannot tell
	 * these cases apart and must cast the result themselves.
	 */
	public static Object getObject(Context context, String key) {
		Object readObject = null;
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		try {
			fileIn = context.getApplicationContext()
					.openFileInput(key);
			objectIn = new ObjectInputStream(fileIn);
			readObject = objectIn.readObject();
		} catch (FileNotFoundException e) {
			// do nothing, init the key value
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (Exception e) {
					// do nothing
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}
		return readObject;
	}

	public static List<String> getSearchHistory(Context context) {
        String content = getSharedPreferences().getString(PRE_KEY_SEARCH_HISTORY, "");
        List<String> result = new ArrayList<String>();
        if (content.length() > 0) {
            String[] temp = content.split("@&@");
            if (temp.length > 0) {
                for (String item : temp) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Moves newHistory to the newest position and keeps at most ten entries. Example: with [a..j]
     * stored, adding k drops a and gives [b..k]; adding c instead removes it and appends it,
     * giving [a, b, d..j, c]. A null newHistory throws NullPointerException at the equals call.
     */
    public static void putSearchHistory(Context context, String newHistory) {
        List<String> histories = getSearchHistory(context);
        if (histories == null) {
            histories = new ArrayList<String>();
        }
        int position = -1;
        for (int i = 0; i < histories.size(); i++) {
            String data = histories.get(i);
            if (newHistory.equals(data)) {
                // 发现重复添加的，则修正
                position = i;
                break;
            }
        }

        // Only one slot is freed per call, so the ten-entry cap holds only while every write goes
        // through this method.
        if (position >= 0 && position < histories.size()) {
            histories.remove(position);
        } else if (histories.size() >= 10) {
            // position无效，这时已经有10个项了，则删除位置0的
            histories.remove(0);
        }
        // 放到最新的位置
        histories.add(newHistory);

        // Each entry is followed by the separator, so an entry that itself contains "@&@" comes
        // back as several entries on the next read.
        String splits = "@&@";
        String newContent = "";
        for (String all : histories) {
            newContent += all + splits;
        }
        // Saved as a String through putObj, in MODE_PRIVATE.
        putObj(PRE_KEY_SEARCH_HISTORY, newContent);
    }

    public final static String PREFS_KEY_EFFICIENT_MODE = "efficient_mode";

    public final static String PREFS_KEY_SHORTCUT_APP = "prefs_key_shortcut";

    public final static String PREF_KEY_CLIENT_VERSION = "pref_key_client_version";

    public final static String PREF_KEY_NPK_DOWNLOAD_WIFI = "pref_key_npk_download_wifi";
    public final static String PRE_KEY_SELECT_LANGUAGE = "pref_key_select_language";

    public static final String PREF_KEY_ALERT_ON_DOWNLOAD_IN_NONE_WIFI_ENVIRONMENT = "none_wifi_alert";

    public final static String PREF_KEY_AUTO_CHECK_NEW_VERSION = "auto_check_new_version";
    public final static String PREFS_KEY_RECEIVE_NOTIFICATIONS = "pref_receive_notifications";

    public static final String PREF_CREATE_SHORTCUT = "pref_create_shortcut";
    public final static String PREF_KEY_USER_GUIDE = "pref_key_user_guide";
    public static final String PREF_OPEN_CLENT_FIRST = "pref_open_clent_first";
    public static final String PREF_KEY_CLIENT_FROM_GP = "pref_isclient_down_from_gp";

    public final static String PRE_NOTIFICATION_APP_LIST_UPLOAD_TIME = "pre_notification_app_list_upload_time";
    public final static String PRE_NOTIFICATION_APP_LIST_CHANGE = "pre_notification_app_list_change";
    public static final String PRE_NOTIFICATION_APP_LIST_STR = "pre_notification_app_list_str";

    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000, well within int range.
     */
    public final static int GAMEINFO_UPDATE_INTERVAL = 2 * 60 * 60 * 1000;

    public final static String SETTING_NOTIFICATIONS_TIME = "setting_notifications_time";
    public final static String SETTING_STATE_TIME = "setting_state_time";

    public static final String PREF_KEY_PKGINFO_LAST_UPDATE_TIME = "pref_pkginfo_last_update_time";
    public static final String PREF_KEY_GAME_INFO_LAST_UPDATE_TIME = "pref_game_info_last_update_time";
    public static final String PREF_KEY_CLIENT_START_UP_LAST_TIME = "pre_key_client_start_up_last_time";

    public static final String PREF_KEY_PKGS_DATABASE_EFFECTIVE_TIME = "pref_key_pkgs_database_effective_time";
    public static final String PREF_KEY_CURRENT_UNZIPPED_PKGS_DATABASE_VERSION = "pref_key_cur_pkgs_db";

    public static final String PREFS_KEY_BUILD_SERIES_NUMBER = "prefs_key_build_series_number";
    public final static String PREFS_KEY_SHORTCUT_GAMEBOOSTER = "prefs_key_shortcut_gamebooster";

    public static final String PREF_KEY_APPLIST = "pref_applist";
    public static final String PREF_KEY_GAMELIST = "pref_gamelist";
    public static final String PREF_KEY_GAME_INFO_COLLECTION = "pref_game_id_info";
    public static final String PREF_KEY_INIT_TIME = "pref_init_time";
    public static final String PREF_KEY_POSTED_DEVICE_SPECS = "pref_posted_device_specs";

    public static final String PREF_BOOSTER_LOAD_TIMESTAMP = "pref_booster_load_timestamp";
    public static final String PREF_KEY_LAST_REJECT_UPGRADE_TIMESTAMP = "pref_last_reject_upgrade_timestamp";
    /**
     * This is not the key the search-history methods use; they read and write
     * PRE_KEY_SEARCH_HISTORY.
     */
    public static final String PREFS_KEY_SEARCH_HISTORY = "search_history";

    public static final String PREF_KEY_GOOGLEPLAY_REFERRER = "pref_key_googleplay_referrer";

    public static final String PREF_KEY_INIT_TIME_VALIDA = "pref_init_time_valida";
    public static final String PREF_KEY_INIT_VERSION_NAME = "pref_init_version_name";

	public static final String PRE_MYGAME_UPDATE_FLAG = "updateMyGame";
	public static final String PRE_MYGAME_PREVIOUS_DATA = "MyGamePreviousData";

 	public static final String PREF_KEY_HAS_GCM = "pref_key_has_gcm";
    public static final String PREF_KEY_GCM_INVAILD_SEND_ID = "pref_key_gcm_invaild_send_id";
    public static final String PREF_KEY_GCM_ID = "pref_key_gcm_id";
    public static final String PREF_KEY_GCM_SEND_ID = "pref_key_gcm_send_id";
    public static final String PREF_KEY_REFRESH_DATA_TIMESTAMP = "pref_key_pull_refresh_data_timestamp";

	public static final String PRE_KEY_FIRST_LAUNCH_TIME = "pref_key_first_launch_time";
	public static final String PRE_KEY_REMIND_LOGIN_TIME = "pref_key_remind_login_time";
	public static final String PRE_KEY_KEYWORDS_TIME = "search_keywords_time";
	public static final String PRE_KEY_SEARCH_HISTORY = "pre_key_search_history";
	public static final String PRE_KEY_SINGUP_TIP_TIMESTAMP = "pre_key_singup_tip_timestamp";
	public static final String PRE_KEY_SEARCH_HOTKEYS = "pre_key_search_hotkeys";
	
	public static final String PRE_KEY_ACCOUNT = "pref_key_account";
	public static final String PRE_KEY_ACCOUNT_NAME = "pref_key_account_name";
	public static final String PRE_KEY_ACCOUNT_PASSWORD = "pref_key_account_password";
	public static final String PRE_KEY_ACCOUNT_GET_DETAIL = "pref_key_account_get_detail";	
	
	public static final String PREF_KEY_HOME_NEWUSER = "pref_key_home_newuser";
	public static final String PREF_KEY_HOME_INDEX_NEWUSER = "pref_key_home_index_newuser";
	
	public static final String PREF_KEY_GAME_INFO = "pref_game_info";
	
	public static final String PRE_KEY_FIRST_START_TIMESTAMP = "tmp_first_start_ts";
	
	public static final String PRE_KEY_GCM_REGISTER_TIMESTAMP = "pre_key_gcm_register_timestamp";	
	public static final String PREF_KEY_LAST_GCM_REGISTER_TIMESTAMP = "pref_last_gcm_register_timestamp";

	public final static String PREF_KEY_BOOSTER_GUIDE = "pref_key_booster_guide";
	public static final String PREF_KEY_UUID = "pref_uuid";
	public static final String PRE_KEY_HOME_EXT_DATA_CHANGE = "pre_key_home_ext_data_change";
	
	public static final String PREF_KEY_CHANNEL_ID = "pref_channel_id";
	
	public static final String PREF_KEY_HOME_INDEX_VER = "pref_key_home_index_ver";
	public static final String PREF_KEY_HOME_INDEX_DATA = "pref_key_home_index_data";
	
	public static final String PRE_KEY_SAVE_MODE = "saveMode";
	
	public static final String PRE_KEY_FIRST_TIME_FOR_MSG = "pre_key_first_time_for_msg";
	
	/**
	 * A different entry from PREF_KEY_INIT_TIME, whose stored key is "pref_init_time".
	 */
	public static final String PRE_KEY_INIT_TIME = "pre_key_init_time";
	public static final String PRE_KEY_FIRST_RUN = "pref_key_fisrst_run";
	
	/**
	 * The stored key text has no relation to the constant's name, so search for the value, not the
	 * name, to find where this entry is used.
	 */
	public static final String PRE_KEY_FASTDOWNLOAD = "pre_key_max_category";

}
