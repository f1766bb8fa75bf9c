/*
 * Builds one fragment page per stored item through the subclass's createFragment. setItems
 * replaces the whole item list and notifies the pager; getCount is the list size.
 */
package com.obteria.macyandlarry.adapter.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按数据项生成页面的分页适配器, 每一项的页面由子类的 createFragment 给出
 */
public abstract class BasePagerAdapter<T> extends FragmentStatePagerAdapter {

    /**
     * Private copy, so later changes to the caller's list do not alter the pages until setItems is
     * called again.
     */
    private final List<T> items = new ArrayList<T>();

    public BasePagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    protected abstract Fragment createFragment(T item);

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this whenever it needs a page for a position that has no
        // saved fragment.
        return createFragment(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
