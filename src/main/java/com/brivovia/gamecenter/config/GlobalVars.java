/*
 * Keeps shared state in public, non-final static fields that any code can reassign: a Context that
 * is null until set, a version number starting at 16, the current language code and a session id
 * starting at "0".
 */
package com.brivovia.gamecenter.config;

import android.content.Context;

import com.brivovia.gamecenter.manager.LanguageManager;

public class GlobalVars {

    private final static String CLASS_NAME = GlobalVars.class.getSimpleName();

    public static Context context = null;

    /**
     * 当前版本
     */
    public static int currentVersion = 16;

    /**
     * 当前语言
     */
    public static String currentLanguage = LanguageManager.LANG_EN;

    public static String currentSessionId = "0";

}
