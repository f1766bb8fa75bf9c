/*
 * Displays a scan result passed as the "result" extra, choosing one of three paths in onCreate. If
 * RcodeParser yields an entity with a non-empty rcode, ResourceOpener opens that resource;
 * otherwise a string that StringUtil.isCommonUrl accepts is loaded into this page's web view;
 * anything else is shown as plain text. BaseWebActivity obtains the layout and web view through
 * getLayoutId and createWebView.
 */
package com.obteria.macyandlarry.activity.qrcode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.business.ResourceOpener;
import com.obteria.macyandlarry.entity.RcodeReqEntity;
import com.obteria.macyandlarry.parser.RcodeParser;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.widget.webview.PBWebView;

/**
 * 扫一扫的结果(extra "result"): 资源码 {"rcode":..., "rsType":...} 打开对应资源, 网址在本页打开, 其他显示文字
 */
public class QrFinderResultActivity extends BaseWebActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_web;
    }

    @Override
    protected PBWebView createWebView() {
        return (PBWebView) findViewById(R.id.web_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.web_title)).setText("扫描结果");
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String result = getIntent().getStringExtra("result");
        RcodeReqEntity rcode = new RcodeParser().parse(result);
        // The resource-code check runs first, so a result that parses as a resource code is never
        // treated as a URL.
        if (rcode != null && !TextUtils.isEmpty(rcode.rcode)) {
            new ResourceOpener().openResource(this, rcode);
        } else if (StringUtil.isCommonUrl(result)) {
            loadUrl(result);
        } else {
            // htmlEncode makes any markup in the scanned text display literally; String.valueOf
            // turns a missing result into the text "null" instead of failing.
            webView.loadDataWithBaseURL(null, TextUtils.htmlEncode(String.valueOf(result)), "text/html", "utf-8", null);
        }
    }
}
