/*
 * Defers a fragment's data loading until its view exists and it is visible to the user, and by
 * default loads only once. onActivityCreated and setUserVisibleHint each set one of the two flags
 * and then try to load, so loading happens on whichever of the two calls comes second.
 * lazyLoad(true) reloads even after data is loaded, but it still needs both flags.
 */
package com.obteria.macyandlarry.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 解决viewPager中 预加载机制
 */
public abstract class BaseLazyFragment extends Fragment {
    /**
     * 视图是否加载完毕
     */
    protected boolean isViewCreated;
    /**
     * 视图是否可见
     */
    protected boolean isVisibleToUser;
    public BaseFragmentActivity activity;
    /**
     * 数据是否已经加载
     */
    protected boolean isDataLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;

        //加载数据
        lazyLoadIfNeeded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseFragmentActivity, or this cast throws ClassCastException
        // when the fragment is created.
        activity = (BaseFragmentActivity) getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        setFragmentVisible(isVisibleToUser);

        lazyLoadIfNeeded();
    }

    /**
     * 设置fragment从view pager切换过来是否可见.
     *
     * @param isVisibleToUser
     */
    public abstract void setFragmentVisible(boolean isVisibleToUser);

    /**
     * 延迟加载数据
     *
     * @return true 表明 加载数据
     */
    public boolean lazyLoadIfNeeded() {
        return lazyLoad(false);
    }

    public boolean lazyLoad(boolean isForce) {
        // All three conditions must hold. For example, visible=true, viewCreated=true, loaded=true
        // and force=false gives false, and the same with force=true reloads. The loaded flag is
        // set only after loadData returns.
        boolean canLoad = isVisibleToUser && isViewCreated && (!isDataLoaded || isForce);
        if (canLoad) {
            loadData();
            isDataLoaded = true;
            return true;
        }

        return false;
    }

    /**
     * 加载数据 需要考虑是否已经加载
     */
    public abstract void loadData();

    /**
     * 数据准备完毕
     */
    public abstract void onDataReady();
}
