/* Stand-in for a part of the host: Robolectric's WebView has no Chromium behind it, so it never takes the frame its parent lays out, its scale is 0 and its page has no height; registered for every run in robolectric.properties. */
package com.android.openstar;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * WebView 像有浏览器内核时那样占据布局给它的位置，网页没有缩放（比例为屏幕密度）、正好占满 WebView，其余同 Robolectric 的 ShadowWebView
 */
@Implements(WebView.class)
public class ShadowLaidOutWebView extends ShadowWebView {

    @RealObject
    private WebView mRealWebView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, mRealWebView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected float getScale() {
        return mRealWebView.getResources().getDisplayMetrics().density;
    }

    @Implementation
    protected int getContentHeight() {
        // Unlike a real WebView, this ignores the loaded page: 600 px high at density 2.0 gives
        // 300.
        return (int) (mRealWebView.getHeight() / getScale());
    }

    @ForType(View.class)
    interface ViewReflector {

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
