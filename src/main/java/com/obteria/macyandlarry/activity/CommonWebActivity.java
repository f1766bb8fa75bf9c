/*
 * Web page with its own title bar. It supplies its layout and web view to BaseWebActivity through
 * the two overrides. onCreate then sets the title from the extra, makes the back button close the
 * screen, and loads the url extra.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.valrivel.common.widget.webview.PBWebView;

/**
 * 带标题栏的普通网页(隐私条款, 学校号消息详情). extras: url, title
 */
public class CommonWebActivity extends BaseWebActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_web;
    }

    @Override
    protected PBWebView createWebView() {
        // The view is found in the layout named by getLayoutId, so it exists only after that
        // layout has been set.
        return (PBWebView) findViewById(R.id.web_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the page blank and reports no error.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }
}
