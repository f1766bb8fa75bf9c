/*
 * A web container. onCreate reads url and title from the extras, lets a parsed params_json
 * override both and add a right-hand button, then either builds a tab strip (mType 4132) or loads
 * the URL directly. In tab mode each tab title pairs by index with an entry of tabArray, and
 * selecting a tab stores its address in initialUrl and loads it. EventBus delivers title resets
 * for this instance and String events that may select a tab, and registration lasts until
 * onDestroy. Back steps through web history before leaving.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.adapter.SyncLearnTabAdapter;
import com.obteria.macyandlarry.business.event.WebTitleEvent;
import com.obteria.macyandlarry.entity.SyncLearnTabEntity;
import com.obteria.macyandlarry.entity.WebTitleParamsEntity;
import com.obteria.macyandlarry.parser.WebTitleParamsParser;
import com.valrivel.common.widget.webview.PBWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 网页容器. extras: url, title, mType(4121 普通页, 4104 单点登录页, 4132 多标签页 ...), webTitle(显示标题栏),
 * params_json(标题栏参数), pageTitles/tabArray/title(4132 的标签名, 标签地址, 选中的标签), rightItemJson(标题栏右侧按钮)
 */
public class UXinPublicWebActivity extends BaseWebActivity {

    protected TextView titleView;
    private final List<SyncLearnTabEntity> tabs = new ArrayList<SyncLearnTabEntity>();
    private final List<String> tabUrls = new ArrayList<String>();
    private SyncLearnTabAdapter tabAdapter;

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
        Intent intent = getIntent();
        // 4121 is used when no mType extra is given; the mType field belongs to BaseWebActivity.
        mType = intent.getIntExtra("mType", 4121);
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        titleView = (TextView) findViewById(R.id.web_title);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When params are parsed, their url and title replace the extras even if they are empty.
        WebTitleParamsEntity params = new WebTitleParamsParser().parseWebTitleParams(intent.getStringExtra("params_json"));
        if (params != null) {
            url = params.url;
            title = params.title;
            if (params.getRightItem() != null) {
                showRightItem(params.getRightItem().ItemTitle, params.getRightItem().ItemUrl);
            }
        }
        // Without a webTitle extra, the bar is shown only when a title is present.
        boolean showTitle = intent.getBooleanExtra("webTitle", !TextUtils.isEmpty(title));
        findViewById(R.id.web_title_bar).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        EventBus.getDefault().register(this);
        if (mType == 4132) {
            try {
                // A missing or malformed rightItemJson throws here and leaves the right button
                // hidden.
                JSONObject rightItem = new JSONObject(intent.getStringExtra("rightItemJson"));
                showRightItem(rightItem.optString("ItemTitle"), rightItem.optString("ItemUrl"));
            } catch (Exception e) {
                // 没有右侧按钮
            }
            List<String> urls = new ArrayList<String>();
            try {
                JSONArray array = new JSONArray(intent.getStringExtra("tabArray"));
                for (int i = 0; i < array.length(); i++) {
                    Object tab = array.get(i);
                    // Entries may be objects with a url field or plain values; for example,
                    // [{"url":"a"},"b"] gives the urls a and b.
                    urls.add(tab instanceof JSONObject ? ((JSONObject) tab).optString("url") : String.valueOf(tab));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int index = 0;
            try {
                // In tab mode the title extra carries the index of the tab to select, so "2"
                // selects the third tab; a non-numeric title leaves index 0.
                index = Integer.parseInt(title);
            } catch (NumberFormatException e) {
                // 默认第一个标签
            }
            // The title text is cleared because it held an index, not a label.
            titleView.setText("");
            showTabs(intent.getStringArrayExtra("pageTitles"), urls, index);
        } else if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /** 标签栏: 点击标签在本窗口打开对应地址 */
    protected void showTabs(String[] titles, List<String> urls, int index) {
        if (titles == null || titles.length == 0) {
            return;
        }
        for (int i = 0; i < titles.length; i++) {
            SyncLearnTabEntity tab = new SyncLearnTabEntity();
            tab.setTitle(titles[i]);
            tabs.add(tab);
            // A title without a matching URL gets an empty address, so both lists stay the same
            // length and selectTab can index them by position.
            tabUrls.add(i < urls.size() ? urls.get(i) : "");
        }
        GridView tabView = (GridView) findViewById(R.id.web_tabs);
        // One column per tab puts all tabs in a single row.
        tabView.setNumColumns(titles.length);
        tabView.setVisibility(View.VISIBLE);
        tabAdapter = new SyncLearnTabAdapter(this, tabs);
        tabAdapter.setOnTabSelectListener(new SyncLearnTabAdapter.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                selectTab(position);
            }
        });
        tabView.setAdapter(tabAdapter);
        // An index at or beyond the tab count falls back to the first tab.
        selectTab(index < tabs.size() ? index : 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        tabAdapter.notifyDataSetChanged();
        // The tab's address is stored in the BaseWebActivity field initialUrl before it is loaded.
        initialUrl = tabUrls.get(position);
        loadUrl(initialUrl);
    }

    private void showRightItem(String itemTitle, final String itemUrl) {
        // Both a label and an address are required; otherwise the button stays hidden.
        if (TextUtils.isEmpty(itemTitle) || TextUtils.isEmpty(itemUrl)) {
            return;
        }
        TextView right = (TextView) findViewById(R.id.web_right);
        right.setText(itemTitle);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens its address in a new plain 4121 container, not in this one.
                Intent intent = new Intent(UXinPublicWebActivity.this, UXinPublicWebActivity.class);
                intent.putExtra("url", itemUrl);
                intent.putExtra("mType", 4121);
                startActivity(intent);
            }
        });
    }

    /** 本窗口的网页重设标题(WebJsBridge.resetWebTitle) */
    public void onEventMainThread(WebTitleEvent event) {
        // Every open web container receives the event; matching the context limits the title
        // change to the page that asked for it.
        if (event.context == this) {
            titleView.setText(event.title);
        }
    }

    /** 网页要求回到第几个标签(WebJsBridge.popToIndexController) */
    public void onEventMainThread(String index) {
        // Any String posted on the bus arrives here, and only integers within the tab range switch
        // tabs, so when there are no tabs every value is ignored.
        try {
            int position = Integer.parseInt(index);
            if (position >= 0 && position < tabs.size()) {
                selectTab(position);
            }
        } catch (NumberFormatException e) {
            // 其他字符串事件(如网页包刷新), 不是标签序号
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; only when there is none does the activity handle the
        // key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
