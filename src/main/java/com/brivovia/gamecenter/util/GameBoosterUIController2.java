package com.brivovia.gamecenter.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;

/**
 * Game booster's fast start: a rocket rises over the screen, then the game starts. On low
 * battery, Bluetooth and GPS are switched off first; their former states are kept under the keys
 * below, and the application turns them back on when the game has ended.
 */
public class GameBoosterUIController2 {
    public static final String GPS_LAST_STATE = "pref_key_booster_gps_last_state";
    public static final String GPRS_LAST_STATE = "pref_key_booster_gprs_last_state";
    public static final String WIFI_LAST_STATE = "pref_key_booster_wifi_last_state";
    public static final String BT_LAST_STATE = "pref_key_booster_bt_last_state";
    public static final String BRIGHTNESS_LAST_STATE = "pref_key_booster_brightness_last_state";
    public static final String OPEN_APP_ID = "pref_key_booster_open_app_id";

    /** Battery level (percent) at or below which the boost saves power. */
    private static final int LOW_BATTERY_LEVEL = 20;
    private static final long ANIMATION_DURATION = 800;
    /** How often the application checks whether the game still runs. */
    private static final long HEART_BEAT_DELAY = 5 * 1000;

    /** Told when the boost animation starts and ends. */
    public interface OnAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private Activity mActivity;
    private OnAnimationListener mListener;
    private int mPowerLevel;
    private boolean mBack;
    private ImageView mRocket;

    public GameBoosterUIController2(Activity activity) {
        mActivity = activity;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        mListener = listener;
    }

    public void setPowerLevel(int level) {
        mPowerLevel = level;
    }

    /** Marks that the screen is being left: a running boost stops and starts no game. */
    public void setBack(boolean back) {
        mBack = back;
        if (back) {
            removeRocket();
        }
    }

    /** Plays the boost animation, then starts the game with the given package. */
    public void showFastStartAnimation(final String pkg) {
        if (mActivity == null || mRocket != null) {
            return;
        }
        mBack = false;
        ViewGroup root = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mRocket = new ImageView(mActivity);
        mRocket.setImageResource(R.drawable.accelerate_start);
        root.addView(mRocket, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // from below the screen to above it
        Animation rise = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, -1f);
        rise.setDuration(ANIMATION_DURATION);
        rise.setInterpolator(new AccelerateInterpolator());
        rise.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null) {
                    mListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeRocket();
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
                if (!mBack) {
                    startGame(pkg);
                }
            }
        });
        mRocket.startAnimation(rise);
    }

    private void startGame(String pkg) {
        if (mPowerLevel > 0 && mPowerLevel <= LOW_BATTERY_LEVEL) {
            savePower();
        }
        Prefs.putObj(OPEN_APP_ID, pkg);
        Util.startApp(mActivity, pkg);
        BrivoViaApplication application = BrivoViaApplication.getInstance();
        application.globalHeartBeatHandler.removeMessages(0);
        application.globalHeartBeatHandler.sendEmptyMessageDelayed(0, HEART_BEAT_DELAY);
    }

    /** Switches Bluetooth and GPS off, remembering which were on. */
    private void savePower() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth != null && bluetooth.isEnabled()) {
            try {
                Util.toggleBlueTooth(mActivity, false);
                Prefs.putObj(BT_LAST_STATE, true);
            } catch (Exception e) {
                // left on
            }
        }
        LocationManager location = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                Util.toggleGPSModule(mActivity, false);
                Prefs.putObj(GPS_LAST_STATE, true);
            } catch (Exception e) {
                // left on
            }
        }
    }

    private void removeRocket() {
        if (mRocket != null) {
            final ImageView rocket = mRocket;
            mRocket = null;
            rocket.clearAnimation();
            final ViewGroup parent = (ViewGroup) rocket.getParent();
            if (parent != null) {
                // not during the draw pass that ended the animation
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(rocket);
                    }
                });
            }
        }
    }

    /** Stops the animation and lets go of the activity. */
    public void release() {
        mBack = true;
        removeRocket();
        mActivity = null;
    }
}
