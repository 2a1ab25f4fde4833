/*
 * Keeps the chosen UI language in shared preferences, limited to English or Arabic. Changes are
 * reported to a single registered notifier. checkLanguage fills the preference from the device
 * locale when it is empty. setLanguage writes the requested value and reports old and new values
 * with type code 1.
 */
package com.brivovia.gamecenter.manager;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.gamecenter.config.Prefs;

import java.util.Locale;

public class LanguageManager {

    /**
     * Only one listener is kept; setChangedNotifier replaces it, and null turns notification off.
     */
    private static IConfigInformationChangeNotifier notifier = null;
    
    /**
     * Evaluates to "en".
     */
    public static final String LANG_EN = Locale.ENGLISH.getLanguage();
    public static final String LANG_ARABIC = "ar";
    
    /**
     * 检查是否设置过本地之语言缓存，如果没有设置过，则进行设置
     * @return 语言名
     */
    public static String checkLanguage( Context ctx  ) {
        
        String currntLanguage  = Prefs.getSharedPreferences().getString("pref_key_select_language", null);
        // Missing or empty stored value: the language is derived from the device locale and then
        // saved.
        if ( TextUtils.isEmpty( currntLanguage ) ) {
            currntLanguage = ctx.getResources().getConfiguration().locale.getLanguage();
            if ( TextUtils.isEmpty( currntLanguage ) ) {
                Prefs.putObj("pref_key_select_language", LANG_EN );
                currntLanguage = LANG_EN;
            } else {
                // Any locale language other than Arabic falls back to English; for example, "fr"
                // is stored as "en".
                if ( currntLanguage.equalsIgnoreCase(LANG_ARABIC )) {
                    Prefs.putObj("pref_key_select_language", LANG_ARABIC );
                    currntLanguage = LANG_ARABIC;
                } else {
                    Prefs.putObj("pref_key_select_language", LANG_EN );
                    currntLanguage = LANG_EN;
                }
            }
        }
        
        return currntLanguage;
        
    }
    
    /**
     * 设置语言配置
     * @return 改变之后的语言
     */
    public static String setLanguage( String lang ) {
        
        String currntLanguage  = Prefs.getSharedPreferences().getString("pref_key_select_language", null);
        
        if ( TextUtils.isEmpty( currntLanguage ) ) {
            if ( lang.equalsIgnoreCase(LANG_ARABIC )) {
                Prefs.putObj("pref_key_select_language", LANG_ARABIC );
                currntLanguage = LANG_ARABIC;
            } else {
                Prefs.putObj("pref_key_select_language", LANG_EN );
                currntLanguage = LANG_EN;
            }
            
            // On the first write the old value is reported as the string "null".
            if ( notifier != null )
                notifier.onConfigInformationChanged( 1, "null", currntLanguage );
            
            return currntLanguage;
        }
        
        // Case-insensitive match against the stored value: "AR" with "ar" stored returns without
        // writing or notifying.
        if ( lang.equalsIgnoreCase(currntLanguage)) {
            return currntLanguage;
        }
        
        String newValue;
        // Example: "fr" with "en" stored is not equal, so "en" is written again and the notifier
        // receives ("en", "en").
        if ( lang.equalsIgnoreCase(LANG_ARABIC )) {
            Prefs.putObj("pref_key_select_language", LANG_ARABIC );
            newValue = LANG_ARABIC;
        } else {
            Prefs.putObj("pref_key_select_language", LANG_EN );
            newValue = LANG_EN;
        }
        
        if ( notifier != null )
            notifier.onConfigInformationChanged( 1, currntLanguage, newValue );
        
        return newValue;
        
    }
    
    public static void setChangedNotifier( IConfigInformationChangeNotifier notifition ) {
        notifier = notifition;
    }
    
}
