/*
 * Root of the app's fragment-hosting activities; a plain support FragmentActivity.
 */
package com.brivovia.gamecenter.activity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
