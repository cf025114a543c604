package com.rallevel.yzy;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's ShadowWebView keeps no record of loadUrl: this one keeps every URL a WebView is sent
 * (the runner prints them), and a page (not a javascript: URL) goes into the history as in a real
 * WebView, so canGoBack() turns true from the second page; a javascript: URL leaves getUrl() at the page; it keeps the
 * web contents debugging switch. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    public final List<String> loaded = new ArrayList<>();
    /** Whether the app last left its pages open to remote inspection (web contents debugging). */
    public static boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        String page = getUrl();
        super.loadUrl(url, headers);
        loaded.add(url);
        if (!url.startsWith("javascript:")) pushEntryToHistory(url);
        else ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", page); // a script run leaves the page's url
    }
}
