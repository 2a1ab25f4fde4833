/*
 * Shows the pull state of a refreshing list. The owner sets the visible height with
 * setVisiableHeight and the state with setState, and the header swaps the arrow, progress bar and
 * hint text to match. The inflated layout sits in a container whose layout height is the visible
 * height, so growing that height reveals more of the content. The arrow turns up when the ready
 * state begins and turns back down when the state goes from ready to normal.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;

/**
 * Pull-to-refresh header of XListView and PanelScrollViewEnhance: an arrow and a hint that follow
 * the pull (0 normal, 1 ready to release, 2 refreshing), shown at a height the owner sets.
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private static final int ROTATE_DURATION = 180;

    private final View mContainer;
    private final ImageView mArrowImageView;
    private final View mProgressBar;
    private final TextView mHintTextView;
    private int mState = STATE_NORMAL;

    private final Animation mRotateUpAnim;
    private final Animation mRotateDownAnim;

    public XListViewHeader(Context context) {
        super(context);
        // the header starts closed: its content is shown through a height of 0
        mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Keeps the container at the bottom edge of the header.
        setGravity(Gravity.BOTTOM);

        mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = findViewById(R.id.xlistview_header_progressbar);

        // Half a turn about the arrow's centre; fillAfter keeps the final angle after the 180 ms
        // run, so the arrow stays turned until the next change.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    public void setState(int state) {
        // A repeat of the current state, which comes on every move of a pull, does nothing, so a
        // running animation isn't restarted.
        if (state == mState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            // The rotation the arrow holds is cleared so it is upright when shown again.
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        switch (state) {
            case STATE_NORMAL:
                // Only an arrow coming from ready is turned back down; from refreshing it is just
                // reset.
                if (mState == STATE_READY) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                } else {
                    mArrowImageView.clearAnimation();
                }
                mHintTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case STATE_READY:
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(mRotateUpAnim);
                mHintTextView.setText(R.string.pull_to_refresh_release_label);
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            default:
                break;
        }
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setVisiableHeight(int height) {
        // Pulls pass negative deltas in, so the height is floored at 0.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Reads the layout parameter, so a value just set comes back at once, before any layout
        // pass.
        return mContainer.getLayoutParams().height;
    }
}
