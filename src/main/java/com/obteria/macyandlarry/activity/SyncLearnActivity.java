/*
 * Builds one tab per subject in the JSON array passed as data, plus one ViewPager page per subject
 * index, and keeps the tab highlight and the current page in step in both directions. The same raw
 * data string goes to PagerFragmentAdapter, which builds each page. A static open counter backs
 * Init's hasCreatedSyncLearn flag, and a SyncLearnEvent closes a panel that is already open.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.adapter.PagerFragmentAdapter;
import com.obteria.macyandlarry.adapter.SyncLearnTabAdapter;
import com.obteria.macyandlarry.business.event.SyncLearnEvent;
import com.obteria.macyandlarry.entity.SyncLearnTabEntity;
import com.obteria.macyandlarry.util.Init;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 同步学习面板: 网页传来的 data 为科目数组 [{"title":..., "url":..., "chapters":[{"id":..., "name":...}]}],
 * 标签栏选科目, 每个科目一页课本目录(SubjectFragments), 点目录打开该科目网页的对应章节; 同时只开一个
 */
public class SyncLearnActivity extends BaseFragmentActivity implements SyncLearnTabAdapter.TabSelectListener {

    /** 旧面板在新面板打开后才销毁, 所以按打开的个数记 */
    private static int openCount;

    private final List<SyncLearnTabEntity> tabs = new ArrayList<SyncLearnTabEntity>();
    private SyncLearnTabAdapter tabAdapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sync_learn);
        setTitle(R.string.sync_learn_title);
        // Counted at creation; onDestroy decrements the count and clears the flag only when it
        // reaches zero.
        openCount++;
        Init.getInstance().hasCreatedSyncLearn = true;
        EventBus.getDefault().register(this);
        String data = getIntent().getStringExtra("data");
        // Page items are simply the indices 0 to n-1 into the subject array.
        List<Integer> pages = new ArrayList<Integer>();
        try {
            JSONArray subjects = new JSONArray(data);
            for (int i = 0; i < subjects.length(); i++) {
                SyncLearnTabEntity tab = new SyncLearnTabEntity();
                tab.setTitle(subjects.getJSONObject(i).optString("title"));
                tabs.add(tab);
                pages.add(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GridView tabView = (GridView) findViewById(R.id.gv_tabs);
        // At least one column, so an empty subject list still gives the grid a valid column count.
        tabView.setNumColumns(Math.max(tabs.size(), 1));
        tabAdapter = new SyncLearnTabAdapter(this, tabs);
        tabAdapter.setOnTabSelectListener(this);
        tabView.setAdapter(tabAdapter);

        PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter(this, true, data);
        pager = (ViewPager) findViewById(R.id.vp_subjects);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.setItems(pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        // The first subject starts highlighted; with no subjects nothing is marked.
        if (!tabs.isEmpty()) {
            markSelected(0);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // When the page actually changes, setCurrentItem also fires onPageSelected, so
        // markSelected can run twice with the same result.
        pager.setCurrentItem(position);
        markSelected(position);
    }

    /**
     * Sets only the given position as selected and clears the rest, then redraws the grid.
     */
    private void markSelected(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        tabAdapter.notifyDataSetChanged();
    }

    /** 网页再次打开同步学习面板前, 关闭已打开的 */
    public void onEventMainThread(SyncLearnEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        openCount--;
        // With panels A and B open the count is 2; when A is destroyed it drops to 1, so the flag
        // stays true until B goes too.
        Init.getInstance().hasCreatedSyncLearn = openCount > 0;
        super.onDestroy();
    }
}
