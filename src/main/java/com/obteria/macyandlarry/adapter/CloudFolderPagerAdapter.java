/*
 * Backs a swipeable pager of cloud-folder pages: setFolders turns folder categories into local or
 * online folder fragments and appends them to a list that the pager reads by position. Page titles
 * come from the activity's static categories array at the same index, so that array and the
 * fragment list must stay in step. Fragments are only appended, so clearFragments must run before
 * a second setFolders call to avoid doubled pages.
 */
package com.obteria.macyandlarry.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obteria.macyandlarry.activity.cloudfolder.CloudFolderActivity;
import com.obteria.macyandlarry.activity.cloudfolder.LocalFolderFragment;
import com.obteria.macyandlarry.activity.cloudfolder.OnlineFolderFragment;
import com.obteria.macyandlarry.entity.CategorysCF;

import java.util.ArrayList;
import java.util.List;

public class CloudFolderPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<Fragment> fragments = new ArrayList();
    private Activity activity;

    public CloudFolderPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    /**
     * Adds nothing, so a null list or a null entry leaves the page count unchanged.
     */
    public void addPlaceholder() {
        // 占位，不添加任何页面
    }

    public void addFragment(Fragment f) {
        fragments.add(f);
    }

    public void setFolders(List<CategorysCF> lists) {
        if(lists == null){
            addPlaceholder();
            addPlaceholder();
        } else
        for (CategorysCF list : lists) {
            if (list != null && lists.size() != 0) {
                Fragment fragment = null;
                // Entries are matched with equals against the two known categories and anything
                // else is skipped; for example [LOCAL_FOLDER, other, ONLINE_FOLDER] yields two
                // pages.
                if (CategorysCF.LOCAL_FOLDER.equals(list)) {
                    fragment = new LocalFolderFragment();
                } else if (CategorysCF.ONLINE_FOLDER.equals(list)) {
                    fragment = new OnlineFolderFragment();
                } else {
                    continue;
                }
                addFragment(fragment);
            }else {
                addPlaceholder();
        }
        }
        notifyDataSetChanged();
    }

    public void clearFragments(){
        fragments.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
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
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so a refilled fragment list is shown.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the static categories array directly, so it must have at least as many entries
        // as there are fragments.
        return CloudFolderActivity.categories[position].getItem_name();
    }
}
