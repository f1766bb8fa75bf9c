package com.obteria.macyandlarry.webview;

import com.obteria.macyandlarry.activity.base.BaseWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的网页窗口, 供网页一次关闭全部窗口
 */
public class WebWindowManager {

    private static final WebWindowManager instance = new WebWindowManager();

    private final List<BaseWebActivity> windows = new ArrayList<BaseWebActivity>();

    public static WebWindowManager getInstance() {
        return instance;
    }

    public void register(BaseWebActivity window) {
        windows.add(window);
    }

    public void unregister(BaseWebActivity window) {
        windows.remove(window);
    }

    public void closeAll() {
        for (BaseWebActivity window : new ArrayList<BaseWebActivity>(windows)) {
            window.finish();
        }
    }
}
