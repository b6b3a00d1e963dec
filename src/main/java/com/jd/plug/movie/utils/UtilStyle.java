package com.jd.plug.movie.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Texts styled as a whole, for setText or append.
 */
public class UtilStyle {

    public static SpannableString setTextColor(String text, int color) {
        return span(text, new ForegroundColorSpan(color));
    }

    /**
     * @param colorText e.g. "#f9bf50"
     */
    public static SpannableString setTextColor(String text, String colorText) {
        return setTextColor(text, Color.parseColor(colorText));
    }

    /**
     * @param proportion the size relative to the view's text size, e.g. 0.8f
     */
    public static SpannableString setTextSize(String text, float proportion) {
        return span(text, new RelativeSizeSpan(proportion));
    }

    private static SpannableString span(String text, Object what) {
        SpannableString s = new SpannableString(text);
        s.setSpan(what, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
