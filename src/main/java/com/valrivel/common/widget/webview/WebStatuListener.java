/*
 * Callback contract for a web view's page loading: start, finish, resource loads, errors, URL
 * override decisions, progress and title changes; shouldOverrideUrlLoading is the one that returns
 * a value.
 */
package com.valrivel.common.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * PBWebView 的页面加载状态回调
 */
public interface WebStatuListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onLoadResource(WebView view, String url);

    void onRecevieError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onProgressChanged(int newProgress);

    void onReceivedTitle(String title);
}
