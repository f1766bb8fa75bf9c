/*
 * Plays an animated image by loading a small HTML page into a WebView that shows the first
 * resource path of the cached "resourses" description. If nothing usable is cached, the WebView
 * stays blank and the title is left unchanged.
 */
package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;
import android.webkit.WebView;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.ResDescription;

/**
 * 动图资源: 取缓存中的资源描述(resourses), 在网页视图里播放它的第一个文件
 */
public class GifActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        ResDescription desc = (ResDescription) ((UxinApplication) getApplication()).getCache().get("resourses");
        if (desc != null && desc.hasContent()) {
            setTitle(desc.RTitle);
            // The body's zero margin and the image's 100% width make the image span the full view
            // width with no page padding.
            webView.loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><img src=\"" + desc.res_list.get(0).path
                    + "\" width=\"100%\"/></body></html>", "text/html", "UTF-8", null);
        }
    }
}
