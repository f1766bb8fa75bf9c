/*
 * Builds one pager page per Categorys value from received recommendation messages of the extra's
 * type (5 when missing). Up to 100 messages are read from the database starting at offset 0. All
 * of them go to the NEWEST category, and every other category gets an empty list. The
 * insertion-ordered map keeps the pages in enum order when it is handed to the pager adapter.
 */
package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.adapter.RecommendPagerAdapter;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 专家推荐（每日推荐）：收到的推荐消息按分类分页。extra: message_type（5）
 */
public class ExpertRecommend extends BaseFragmentActivity {

    /** 分页标题，按页的顺序 */
    public static Categorys[] categories = Categorys.values();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_expert_recommend);
        List<Message> messages = new MessageDao().listReceivedByType(getIntent().getIntExtra("message_type", 5), 0, 100);
        // LinkedHashMap preserves the order in which categories are put, which is the enum's
        // declaration order.
        Map<Categorys, List<Message>> categoryMap = new LinkedHashMap<Categorys, List<Message>>();
        for (Categorys category : categories) {
            // A null DAO result also gives NEWEST an empty list, so no page receives null.
            categoryMap.put(category, category == Categorys.NEWEST && messages != null ? messages : new ArrayList<Message>());
        }
        RecommendPagerAdapter adapter = new RecommendPagerAdapter(this);
        ((ViewPager) findViewById(R.id.vp_recommend)).setAdapter(adapter);
        adapter.addCategoryFragments(categoryMap);
    }
}
