/*
 * Shows the homework screen as a pager of four swipeable pages, one per homework type, and opens
 * on the page whose type matches the "message_type" extra. TYPES and TITLES are parallel arrays:
 * index i gives both the type code handed to that page's fragment and its tab title. The adapter,
 * the page titles and the initial-page loop all index the two arrays together. A "title" extra,
 * when present, replaces the default screen heading.
 */
package com.obteria.macyandlarry.activity.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;

/**
 * 作业：离线作业(9)、网上作业(18)、预习作业(16)、微课(21) 四页。extras: message_type 选中的页，title 标题
 */
public class HomeworkActivity extends BaseFragmentActivity {

    /**
     * Array order is page order, and this array must stay the same length as TITLES because
     * getItem and getPageTitle index both with one position.
     */
    private static final int[] TYPES = {9, 18, 16, 21};
    private static final int[] TITLES = {R.string.lixian_zuoye, R.string.wangshangzuoye, R.string.yuxi_zuoye, R.string.weike_zuoye};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_homework);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_hw_title)).setText(title != null ? title : getString(R.string.homework_title));

        ViewPager pager = (ViewPager) findViewById(R.id.vp_homework);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String pageTitle = getString(TITLES[position]);
                // Types 9, 18 and 16 each get their own fragment class; any other value, which
                // from this array can only be 21, falls to the default branch.
                switch (TYPES[position]) {
                    case 9:
                        return HomeworkHistoryFragment.newInstance(9, pageTitle, false);
                    case 18:
                        return OnlineHomeworkFragment.newInstance(18, pageTitle, false);
                    case 16:
                        return PreviewHomeworkFragment.newInstance(16, pageTitle, false);
                    default:
                        return HomeworkHistoryFragment2.newInstance(21, pageTitle);
                }
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        // The default of 9 selects index 0, and an extra of 16 selects page 2. A value not in
        // TYPES matches nothing, so the pager stays on page 0.
        int type = getIntent().getIntExtra("message_type", 9);
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                pager.setCurrentItem(i);
            }
        }
    }
}
