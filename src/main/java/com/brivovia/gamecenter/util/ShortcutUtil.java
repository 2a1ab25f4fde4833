package com.brivovia.gamecenter.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.brivovia.community.R;
import com.brivovia.gamecenter.AppManagerActivity;
import com.brivovia.gamecenter.UserGuideActivity;

/**
 * Home-screen shortcuts: the app's own and the "my games" (game booster) one.
 */
public class ShortcutUtil {
    /** Launcher favourites tables that older launchers let apps read (READ_SETTINGS). */
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher.settings", "com.android.launcher2.settings", "com.android.launcher3.settings"};

    /** Number of home-screen shortcuts of this app with the given title (0 = none). */
    public static int checkShortcutIsExist(Context context, String title) {
        int count = 0;
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                    if (info.getShortLabel() != null && title.equals(info.getShortLabel().toString())) {
                        count++;
                    }
                }
            }
            return count;
        }
        for (String authority : LAUNCHER_AUTHORITIES) {
            Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            try {
                Cursor cursor = context.getContentResolver().query(uri, new String[] {"title"}, "title=?",
                        new String[] {title}, null);
                if (cursor != null) {
                    count += cursor.getCount();
                    cursor.close();
                }
            } catch (SecurityException e) {
                // this launcher does not share its favourites
            }
        }
        return count;
    }

    /** Adds the "my games" shortcut, which opens the game booster tab of the app manager. */
    public static void createGameBoosterShortcut(Context context) {
        Intent intent = new Intent(context, AppManagerActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("tabx", 1);
        intent.putExtra("game_booster", true);
        install(context, "game_booster", context.getString(R.string.game_short_cut), R.drawable.account_game_icon, intent);
    }

    /** Adds the app's launcher shortcut unless it is already on the home screen. */
    public static void createShortcut(Context context) {
        String title = context.getString(R.string.app_name);
        if (checkShortcutIsExist(context, title) > 0) {
            return;
        }
        Intent intent = new Intent(context, UserGuideActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        install(context, "app", title, R.drawable.icon, intent);
    }

    private static void install(Context context, String id, String title, int iconRes, Intent intent) {
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        }
    }
}
