package com.rallevel.yzy.web;

import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.rallevel.yzy.HostRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** Steps the web tests share: open a page as JS does, call the page bridge as its script does. */
final class Page {
    static final String URL = "https://example.com/page.html";

    static HostRunner open() throws Exception {
        // each test gets new app directories, but FileProvider keeps the roots it found in a static cache
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        HostRunner host = new HostRunner().boot();
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"" + URL + "\"}]");
        return host;
    }

    /** `android.method [args]` with the arguments written as JSON. */
    static void call(HostRunner host, String method, Object... args) throws Exception {
        host.step("android." + method + " " + new Gson().toJson(args));
    }

    static void has(HostRunner host, String line) {
        assertTrue(line + " not in " + host.out, host.out.contains(line));
    }

    static String startingWith(HostRunner host, String prefix) {
        for (String line : host.out) if (line.startsWith(prefix)) return line;
        throw new AssertionError(prefix + " not in " + host.out);
    }

    static WebView web(HostRunner host) {
        return host.top().findViewById(com.rallevel.yzy.R.id.main_webview);
    }
}
