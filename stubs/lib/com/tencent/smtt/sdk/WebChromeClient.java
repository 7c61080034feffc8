// Stand-in for Tencent's X5 web core SDK (com.tencent.smtt.sdk): the real one loads and downloads its X5 core
// from its servers at start; here the system WebView is used. Only the members this app calls.
package com.tencent.smtt.sdk;

/** Told about page loading of a WebView; the app overrides what it needs. */
public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
