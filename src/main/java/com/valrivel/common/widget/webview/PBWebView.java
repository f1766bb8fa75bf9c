/*
 * WebView with JavaScript and DOM storage enabled. It forwards page, resource, error, navigation,
 * progress and title events to one optional WebStatuListener. When the showProgressBar attribute
 * is set, it adds a thin horizontal ProgressBar pinned at the top, driven by load progress and
 * hidden at 100. Both clients are installed in the constructor. The listener can be set at any
 * time, because every callback checks it for null when it fires.
 */
package com.valrivel.common.widget.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.obteria.macyandlarry.R;

/**
 * 开启 JavaScript 的 WebView, 页面加载事件转给 WebStatuListener; showProgressBar 时顶部显示加载进度条
 */
public class PBWebView extends WebView {

    private WebStatuListener statusListener;
    private ProgressBar progressBar;
    private boolean showProgressBar;

    public PBWebView(Context context) {
        this(context, null);
    }

    public PBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads showProgressBar (default false) and the optional pb_background drawable; recycle
        // releases the TypedArray once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PBWebView);
        showProgressBar = a.getBoolean(R.styleable.PBWebView_showProgressBar, false);
        Drawable progressDrawable = a.getDrawable(R.styleable.PBWebView_pb_background);
        a.recycle();
        if (showProgressBar) {
            // Created only when requested, so otherwise progressBar stays null and the progress
            // callback skips it.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            if (progressDrawable != null) {
                progressBar.setProgressDrawable(progressDrawable);
            }
            // 3 dp converted to pixels; at density 2.0 the bar is 6 px tall.
            int height = (int) (3 * context.getResources().getDisplayMetrics().density);
            // AbsoluteLayout params at x 0, y 0 place the bar at the top-left of the WebView.
            addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (statusListener != null) {
                    statusListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (statusListener != null) {
                    statusListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (statusListener != null) {
                    statusListener.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (statusListener != null) {
                    statusListener.onRecevieError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener this returns false, so the WebView loads the URL itself.
                return statusListener != null && statusListener.shouldOverrideUrlLoading(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // Progress below 100 shows the bar and 100 hides it; at 40 the bar is visible
                    // and 40 percent full.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
                if (statusListener != null) {
                    statusListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (statusListener != null) {
                    statusListener.onReceivedTitle(title);
                }
            }
        });
    }

    public void setStatusListener(WebStatuListener statusListener) {
        this.statusListener = statusListener;
    }

    public boolean isShowProgressBar() {
        // Reflects the XML attribute read at construction; no setter changes it.
        return showProgressBar;
    }
}
