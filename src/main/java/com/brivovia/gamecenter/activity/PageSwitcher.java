/*
 * Starts the app's pages: sub pages (SubActivity hosting a FragmentFactory fragment), the picture
 * gallery, the main page and the account dialogs.
 */
package com.brivovia.gamecenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.gamecenter.AccountDispatcherActivity;
import com.brivovia.gamecenter.AccountRegistActivity;
import com.brivovia.gamecenter.LargerPictureGalleryActivity;
import com.brivovia.gamecenter.MainActivity;

/**
 * Static helpers only; every method builds an explicit intent and passes it through start.
 */
public final class PageSwitcher {

    private PageSwitcher() {
    }

    public static void switchToSubPage(Context context, int fragmentType) {
        // Defaults for the shorter overloads: no cache, no args, no extra flags.
        switchToSubPage(context, fragmentType, false, null, 0);
    }

    public static void switchToSubPage(Context context, int fragmentType, Bundle args) {
        switchToSubPage(context, fragmentType, false, args, 0);
    }

    public static void switchToSubPage(Context context, int fragmentType, int intentFlags) {
        switchToSubPage(context, fragmentType, false, null, intentFlags);
    }

    public static void switchToSubPage(Context context, int fragmentType, boolean useCache, Bundle args) {
        switchToSubPage(context, fragmentType, useCache, args, 0);
    }

    /**
     * Every switchToSubPage overload ends here. The fragment type and cache flag are always put as
     * extras, but args only when non-null, so a missing bundle reads back as null on the receiving
     * side.
     */
    public static void switchToSubPage(Context context, int fragmentType, boolean useCache, Bundle args,
            int intentFlags) {
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_TYPE, fragmentType);
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_USE_CACHE, useCache);
        if (args != null) {
            intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS, args);
        }
        // addFlags ORs the caller's flags into the intent, so 0 leaves it unchanged and the
        // NEW_TASK flag that start may add later is kept alongside them.
        intent.addFlags(intentFlags);
        start(context, intent);
    }

    public static void switchToSlideImageActivity(Context context, int fragmentType, Bundle args) {
        Intent intent = new Intent(context, LargerPictureGalleryActivity.class);
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_TYPE, fragmentType);
        // Unlike switchToSubPage, the args extra is put here even when args is null.
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS, args);
        start(context, intent);
    }

    public static void switchToMainPage(Context context, Bundle args) {
        Intent intent = new Intent(context, MainActivity.class);
        // Marks the intent as a request to go to the main page; the bundle travels in its own
        // extra, not in the fragment args extra.
        intent.putExtra(MainActivity.INTENT_REQUEST, MainActivity.INTENT_REQUEST_TO_MAIN);
        intent.putExtra(MainActivity.INTENT_TO_MAIN_EXTRA_ARGS, args);
        start(context, intent);
    }

    public static void switchToDialogAccountActivity(Context context) {
        // Same as passing null args; the extra is then put with a null value.
        switchToDialogAccountActivity(context, null);
    }

    public static void switchToDialogAccountActivity(Context context, Bundle args) {
        Intent intent = new Intent(context, AccountDispatcherActivity.class);
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS, args);
        start(context, intent);
    }

    public static void switchToDialogRegistActivity(Context context, Bundle args) {
        Intent intent = new Intent(context, AccountRegistActivity.class);
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS, args);
        start(context, intent);
    }

    /**
     * Starting an activity from a context that is not an Activity, such as the application or a
     * service, needs FLAG_ACTIVITY_NEW_TASK, so start adds it only in that case.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
