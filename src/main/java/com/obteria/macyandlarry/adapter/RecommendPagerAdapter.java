/*
 * Supplies the pages of a view pager from a fragment list that callers fill in.
 * addCategoryFragments builds the pages from a category-to-messages map, using a placeholder page
 * for any category with no messages. Page titles are read from ExpertRecommend.categories at the
 * same position, separately from the fragment list. Because getItemPosition always returns
 * POSITION_NONE, every notifyDataSetChanged makes the pager rebuild its pages from the list.
 */
package com.obteria.macyandlarry.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.fragment.CategoryMessageFragment;
import com.obteria.macyandlarry.fragment.EmptyMessageFragment;
import com.obteria.macyandlarry.fragment.NewestMessageFragment;
import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专家推荐
 */
public class RecommendPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The list is public and mutable; getCount and getItem read it directly.
     */
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public RecommendPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    public void addEmptyFragment() {
        EmptyMessageFragment emptyFragment = new EmptyMessageFragment("暂无消息");
        addFragment(emptyFragment);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public void addCategoryFragments(Map<Categorys, List<Message>> categoryMap) {
        // The index starts at 1 and grows only for non-empty, non-NEWEST categories; NEWEST always
        // gets 0. For example, entries NEWEST (messages), A (empty), B (messages) give a newest
        // page with 0, an empty page, then B with 1. The page order follows the map's iteration
        // order.
        int i = 1;
        for (Map.Entry<Categorys, List<Message>> entry : categoryMap.entrySet()) {
            Categorys mCategory = entry.getKey();
            List<Message> mCategoryMessages = entry.getValue();
            if (mCategoryMessages == null || mCategoryMessages.size() == 0) {
                addEmptyFragment();
                continue;
            }
            if (Categorys.NEWEST.equals(mCategory)) {
                addFragment(new NewestMessageFragment(mCategory, mCategoryMessages, 0));
            } else {
                CategoryMessageFragment cmfs = new CategoryMessageFragment(mCategory, mCategoryMessages, i);
                addFragment(cmfs);
                i++;
            }
        }
        // One notification follows all the additions. addFragment and clearFragments do not notify
        // on their own.
        notifyDataSetChanged();
    }

    public void clearFragments() {
        fragments.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException from the superclass is logged and swallowed, so the pager
            // update continues.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            LogUtil.e("Catch the RecommendPageAdapter in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must lie within ExpertRecommend.categories, or the array index fails.
        return ExpertRecommend.categories[position].getItem_name();
    }

}
