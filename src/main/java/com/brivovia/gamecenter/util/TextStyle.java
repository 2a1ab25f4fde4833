/*
 * Builds one SpannableStringBuilder by appending each StyleParams piece in turn and spanning that
 * piece's styles over only the characters it added. The static getters each return a new span
 * object for callers to put into characterStyles.
 */
package com.brivovia.gamecenter.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Builds one styled text from pieces, each with its own character styles.
 */
public class TextStyle {

    /** One piece of text and the styles applied to it. */
    public static class StyleParams {
        public CharacterStyle[] characterStyles;
        public String text;
    }

    public static CharacterStyle getTextColorStyle(int color) {
        return new ForegroundColorSpan(color);
    }

    public static CharacterStyle getTextSizeStyle(int px) {
        return new AbsoluteSizeSpan(px);
    }

    public static CharacterStyle getBoldStyle() {
        return new StyleSpan(Typeface.BOLD);
    }

    public static CharacterStyle getUnderLineStyle() {
        return new UnderlineSpan();
    }

    public static SpannableStringBuilder getTextWithStyle(StyleParams... params) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (StyleParams param : params) {
            // Start offset of this piece; together with builder.length() after the append it
            // bounds the spans to this piece, e.g. pieces "ab" and "cd" get ranges 0–2 and 2–4.
            int start = builder.length();
            builder.append(param.text);
            if (param.characterStyles != null) {
                for (CharacterStyle style : param.characterStyles) {
                    // EXCLUSIVE_EXCLUSIVE keeps the span from growing onto text later inserted at
                    // either edge.
                    builder.setSpan(style, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }
}
