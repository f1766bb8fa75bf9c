/*
 * Supplies pager pages by building a SubjectFragments instance for each Integer position, passing
 * the constructor's flag and name along unchanged so every page shares them. Everything else about
 * paging is inherited from BasePagerAdapter.
 */
package com.obteria.macyandlarry.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obteria.macyandlarry.adapter.base.BasePagerAdapter;
import com.obteria.macyandlarry.fragment.SubjectFragments;

public class PagerFragmentAdapter extends BasePagerAdapter<Integer> {

    private boolean flag;
    private String name;

    public PagerFragmentAdapter(FragmentActivity activity, boolean flag,
                                String name) {
        super(activity);
        this.flag = flag;
        this.name = name;
    }

    @Override
    protected Fragment createFragment(Integer position) {

        return SubjectFragments.newInstance(position, flag, name);
    }

}
