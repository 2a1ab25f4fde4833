/*
 * Draws a fixed row of five stars for a rating from 0 to 5, choosing a full, half or empty star
 * for each one. init loads the three drawables and sets the star size from the full star's
 * intrinsic size times scale, plus a 2 dp gap. onMeasure and both draw methods share these sizes.
 * onDraw picks left-to-right order or mirrored order by Util.isRTL, and setRating stores the value
 * and invalidates the view so it redraws.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brivovia.community.R;
import com.brivovia.gamecenter.util.Util;

/**
 * @Description: 评价星级
 *
 */

public class SmallRatingBar extends View {

    private static final int MAX_RATE = 5;

    //星星间隔
    private static final int STAR_MARGIN = 2;
    // 星星缩放比例
    private float scale = 1;
    /**
     * Star size in pixels, set by init and setScale from the full star drawable; all three
     * drawables are drawn into a box of this size.
     */
    private int mStarWidth;
    private int mStarHeight;
    /**
     * Gap in pixels between stars: STAR_MARGIN dp times density, truncated, so a density of 3
     * gives 6 px.
     */
    private int mMargin;

    private double mRate; // 具体评分 范围 0.0 - 5.0

    private Drawable mEmptyStar;
    private Drawable mFullStar;
    private Drawable mHalfStar;


    public SmallRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SmallRatingBar(Context context) {
        this(context, null);
    }

    public SmallRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Example: an intrinsic width of 25 at scale 0.5 gives 12 after truncation. Only the size
        // fields change; the next measure and draw use them.
        mStarWidth = (int) (mFullStar.getIntrinsicWidth() * scale);
        mStarHeight = (int) (mFullStar.getIntrinsicHeight() * scale);
    }

    private void init() {
        mFullStar = getResources().getDrawable(R.drawable.main_page_full_star);
        mEmptyStar = getResources().getDrawable(R.drawable.main_page_empty_star);
        if (Util.isRTL()) {
            mHalfStar = getResources().getDrawable(R.drawable.main_page_half_star_ar);
        } else {
            mHalfStar = getResources().getDrawable(R.drawable.main_page_half_star);
        }
        mStarWidth = (int) (mFullStar.getIntrinsicWidth() * scale);
        mStarHeight = (int) (mFullStar.getIntrinsicHeight() * scale);

        float d = getResources().getDisplayMetrics().density;
        mMargin = (int) (d * STAR_MARGIN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // measure 计算该view的大小
        setMeasuredDimension((mStarWidth + mMargin) * MAX_RATE - mMargin,
                mStarHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (Util.isRTL()) {
            drawAraStart(canvas);
        } else {

            drawNormalStart(canvas);

        }
    }

    /**
     * 相关星级显示
     * @param canvas
     */
    private void drawNormalStart(Canvas canvas) {
        // 画具体的星星，并根据分数填充状态不同（实星，半星，空星）。
        int left;
        int top = 0;
        int right;
        int bottom = mStarHeight;
        double result;

        // Star i stands for the rating range from i − 1 to i. It is full when i is below the
        // rating and empty when the rating is at most i − 1; otherwise the fractional part
        // decides. Example for 3.7: stars 1 to 3 are full, star 4 gets a result of 0.7 and is
        // half, and star 5 is empty because 5 − 3.7 = 1.3.
        for (int i = 1; i <= MAX_RATE; i++) {
            left = (i - 1) * (mStarWidth + mMargin);
            right = left + mStarWidth;
            if (i < mRate) {
                // 实心星
                mFullStar.setBounds(left, top, right, bottom);
                mFullStar.draw(canvas);
            } else {
                // 当前rate基数减小数点位数
                if (i - mRate >= 1) {
                    // 空心星星
                    mEmptyStar.setBounds(left, top, right, bottom);
                    mEmptyStar.draw(canvas);
                } else {
                    // 显示取小数部分
                    result = mRate - (i - 1);
                    // A fraction up to 0.5 shows empty, above 0.5 and below 0.9 shows half, and
                    // 0.9 or more shows full. So 3.5 shows three stars and 3.95 shows four. An
                    // exact 4.0 reaches this branch for star 4 with a result of 1.0 and shows it
                    // full.
                    if (result >= 0 && result <= 0.5) {
                        mEmptyStar.setBounds(left, top, right, bottom);
                        mEmptyStar.draw(canvas);
                    } else if (result > 0.5 && result < 0.9) {
                        mHalfStar.setBounds(left, top, right, bottom);
                        mHalfStar.draw(canvas);
                    } else {
                        mFullStar.setBounds(left, top, right, bottom);
                        mFullStar.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * 阿拉伯语环境下，显示相关星级
     * @param canvas
     */
    private void drawAraStart(Canvas canvas) {
        // 画具体的星星，并根据分数填充状态不同（实星，半星，空星）。
        int left;
        int top = 0;
        int right;
        int bottom = mStarHeight;
        double result;

        // Uses the same rule as drawNormalStart, but star 5 is drawn leftmost and star 1 rightmost
        // (left = (5 − i) × step), so the filled stars sit on the right. init loads the mirrored
        // half-star drawable for this case.
        for (int i = 5; i >= 1; i--) {
            left = (5 - i) * (mStarWidth + mMargin);
            right = left + mStarWidth;
            if (i < mRate) {
                // 实心星
                mFullStar.setBounds(left, top, right, bottom);
                mFullStar.draw(canvas);
            } else {
                // 当前rate基数减小数点位数
                if (i - mRate >= 1) {
                    // 空心星星
                    mEmptyStar.setBounds(left, top, right, bottom);
                    mEmptyStar.draw(canvas);
                } else {
                    // 显示取小数部分
                    result = mRate - (i - 1);
                    if (result >= 0 && result <= 0.5) {
                        mEmptyStar.setBounds(left, top, right, bottom);
                        mEmptyStar.draw(canvas);
                    } else if (result > 0.5 && result < 0.9) {
                        mHalfStar.setBounds(left, top, right, bottom);
                        mHalfStar.draw(canvas);
                    } else {
                        mFullStar.setBounds(left, top, right, bottom);
                        mFullStar.draw(canvas);
                    }
                }
            }
        }
    }


    /**
     * 设置具体的显示星的个数，Value为double类型
     *
     * @param mRate
     */
    public void setRating(double mRate) {
        // Not clamped: a value above 5 draws all stars full, and a negative value draws all stars
        // empty.
        this.mRate = mRate;
        invalidate();
    }

    public double getRating() {
        return mRate;
    }
}
