/*
 * Sets up process-wide state when the app process starts: a static application Context reachable
 * from any class, the default image loader configuration, and one in-memory map shared by the
 * whole process. All three map getters return the same instance, so a value put through one is
 * read back through the others. The map lives only in memory and is gone when the process ends.
 */
package com.obteria.macyandlarry;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口: 全局Context, 进程内的数据缓存, 图片加载器
 */
public class UxinApplication extends Application {

    /**
     * Assigned in onCreate, so it is null until the Application object has been created.
     */
    private static Context context;

    /** 进程内缓存(通讯录树, 选择结果, 资源描述...), getCacheMap/getDataMap/getCache 是同一个 */
    private final Map<String, Object> cacheMap = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Initializing only when not yet initialized keeps init from running a second time in the
        // same process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public static Context getContext() {
        return context;
    }

    public Map<String, Object> getCacheMap() {
        return cacheMap;
    }

    public Map<String, Object> getDataMap() {
        return cacheMap;
    }

    public Map<String, Object> getCache() {
        return cacheMap;
    }
}
