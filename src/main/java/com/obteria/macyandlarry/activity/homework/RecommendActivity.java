/*
 * Hosts a single recommend-list fragment for the message type given in the extras (11 when
 * missing), under a heading taken from the "title" extra or a default string.
 */
package com.obteria.macyandlarry.activity.homework;

import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;

/**
 * 老师推荐（消息类型 5、11）列表。extras: message_type, title
 */
public class RecommendActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fragment_host);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_hw_title)).setText(title != null ? title : getString(R.string.title_hw_expand));
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one already added, so adding again would put a second copy in the
        // container.
        if (savedInstanceState == null) {
            RecommendListFragment fragment = RecommendListFragment.newInstance(getIntent().getIntExtra("message_type", 11), title);
            // 不在 ViewPager 里，直接设为可见，才会懒加载
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment, fragment).commit();
        }
    }
}
