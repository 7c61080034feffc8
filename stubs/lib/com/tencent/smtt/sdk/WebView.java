// Stand-in for Tencent's X5 web core SDK (com.tencent.smtt.sdk): the real one loads and downloads its X5 core
// from its servers at start; here the system WebView is used. Only the members this app calls.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A web view usable from layouts: a FrameLayout holding a system WebView that does the work.
 * Links and redirects load inside the view.
 */
public class WebView extends FrameLayout {

    /** Settings only the X5 core has. */
    public interface SettingsExtension {
        void setDisplayCutoutEnable(boolean enable);
    }

    private final android.webkit.WebView webView;
    private final WebSettings settings;
    private WebChromeClient webChromeClient;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new android.webkit.WebView(context);
        webView.setWebViewClient(new android.webkit.WebViewClient());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(webView.getSettings());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public WebSettings getSettings() {
        return settings;
    }

    /** Null: there is no X5 core, the system WebView is used. */
    public SettingsExtension getSettingsExtension() {
        return null;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void setWebChromeClient(final WebChromeClient client) {
        webChromeClient = client;
        if (client == null) {
            webView.setWebChromeClient(null);
            return;
        }
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        });
    }
}
