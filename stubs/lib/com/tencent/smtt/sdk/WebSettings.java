// Stand-in for Tencent's X5 web core SDK (com.tencent.smtt.sdk): the real one loads and downloads its X5 core
// from its servers at start; here the system WebView is used. Only the members this app calls.
package com.tencent.smtt.sdk;

/** Settings of a WebView, passed to the system WebView's settings. */
public class WebSettings {

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }
}
