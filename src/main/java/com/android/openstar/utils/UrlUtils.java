/*
 * Wraps each web address that Android's WEB_URL pattern finds in a URLSpan over the same text
 * range, so a TextView with a link movement method can open it.
 */
package com.android.openstar.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * 文字中的网址变为可点击的链接
 */
public class UrlUtils {

    public static CharSequence formatUrlString(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        Matcher matcher = Patterns.WEB_URL.matcher(content);
        while (matcher.find()) {
            String url = matcher.group();
            // A bare match such as "example.com" gets an http scheme so the span opens a full
            // address.
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            builder.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
