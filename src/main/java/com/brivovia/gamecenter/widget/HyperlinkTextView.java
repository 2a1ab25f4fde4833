/*
 * TextView whose text can hold a clickable span drawn in a chosen color, with an optional
 * underline, that reports clicks to a single listener. Setters return this so calls chain; color
 * and underline are read when the span is drawn rather than when text is set, and
 * LinkMovementMethod is installed with each text so touches reach the spans.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class HyperlinkTextView extends TextView {
    public HyperlinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HyperlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HyperlinkTextView(Context context) {
        super(context);
    }

    /**
     * Zero means unset; the span replaces it with black on its first draw.
     */
    private int color;
    private OnHyperlinkClickListener mListener;
    private boolean showUnderline = true;

    /**
     * 设置文字颜色
     * 
     * @param color
     */
    public HyperlinkTextView setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * 设置监听器
     * 
     * @param listener
     */
    public HyperlinkTextView setOnHyperlinkClickListener(OnHyperlinkClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 设置超链接
     * 
     * @param text
     *            文本
     * @param start
     *            超链接的起始位置
     * @param end
     *            超链接的结束位置
     */
    public HyperlinkTextView setHyperlinkText(String text, int start, int end) {
        // start and end must lie within text with start not after end, or setSpan throws; the
        // exclusive flags keep the span from growing when text is inserted at its edges.
        SpannableString ss = new SpannableString(text);
        MyClickSpan myClickSpan = new MyClickSpan();
        ss.setSpan(myClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 超连接形式
        setMovementMethod(LinkMovementMethod.getInstance());// 必须这么设置，否则不能响应点击事件。
        setText(ss);
        return this;
    }

    /**
     * Caller-built spans keep their own drawing and click handling; this only installs
     * LinkMovementMethod so they receive touches.
     */
    public HyperlinkTextView setHyperlinkText(SpannableString text) {
        
        setMovementMethod(LinkMovementMethod.getInstance());// 必须这么设置，否则不能响应点击事件。
        setText(text);
        return this;
    }
    public HyperlinkTextView setHyperlinkText(SpannableStringBuilder text) {
        
        setMovementMethod(LinkMovementMethod.getInstance());// 必须这么设置，否则不能响应点击事件。
        setText(text);
        return this;
    }

    /**
     * 设置是否显示下划线，默认显示。
     */
    public HyperlinkTextView showUnderline(boolean flag) {
        showUnderline = flag;
        return this;
    }

    /**
     * 处理点击事件，
     */
    private class MyClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Black is written back to the field, so later draws skip the resource lookup.
            if (color == 0) {
                color = getResources().getColor(android.R.color.black);
            }
            ds.setColor(color);
            ds.setUnderlineText(showUnderline);
        }

        @Override
        public void onClick(View widget) {
            // Clicks with no listener set are ignored.
            if (mListener != null) {
                mListener.OnHyperlinkClick();
            }
        }
    }

    public interface OnHyperlinkClickListener {
        public void OnHyperlinkClick();
    }
}
