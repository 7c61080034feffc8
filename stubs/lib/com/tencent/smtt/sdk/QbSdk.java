// Stand-in for Tencent's X5 web core SDK (com.tencent.smtt.sdk): the real one loads and downloads its X5 core
// from its servers at start; here the system WebView is used. Only the members this app calls.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

/** Start-up and cache control of the web core: always the system WebView. */
public class QbSdk {

    /** Told when the web core is ready; onViewInitFinished(false) means the system WebView. */
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private static final Map<String, Object> settings = new HashMap<>();

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback == null) return;
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }

    public static void initTbsSettings(Map<String, Object> map) {
        settings.putAll(map);
    }

    /** Clears the WebView cache and form data, and the cookies when clearCookie is true. */
    public static void clearAllWebViewCache(Context context, boolean clearCookie) {
        android.webkit.WebView webView = new android.webkit.WebView(context);
        webView.clearCache(true);
        webView.clearFormData();
        webView.destroy();
        if (clearCookie) CookieManager.getInstance().removeAllCookies(null);
    }
}
