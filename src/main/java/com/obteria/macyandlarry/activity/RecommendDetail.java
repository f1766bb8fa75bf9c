/*
 * Opens a recommended web resource in a full-screen WebView with JavaScript enabled. The
 * forward_msg extra must hold a Message whose detail supplies both the screen title and the URL
 * that is loaded.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.Message;

/**
 * 推荐的网页资源: extra forward_msg(带 detail 的 Message), 标题为 detail 的标题, 打开 detail 的 content_url
 */
public class RecommendDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Message.Detail detail = ((Message) getIntent().getSerializableExtra("forward_msg")).getDetail();
        setTitle(detail.getTitle());
        webView.loadUrl(detail.getContent_url());
    }
}
