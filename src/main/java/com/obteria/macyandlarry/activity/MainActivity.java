package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;

/**
 * 主界面: 底部标签(消息, 通讯录, 应用, 我)
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private static final int[] TABS = {R.id.main_tab_chat, R.id.main_tab_contacts, R.id.main_tab_apps, R.id.main_tab_me};
    private static final int[] PAGES = {R.id.page_chat, R.id.page_contacts, R.id.page_apps, R.id.page_me};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        User user = ProcessUtil.getUser(this);
        ((TextView) findViewById(R.id.tv_me_name)).setText(user.getRealName());
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.getInstance().logout(MainActivity.this);
            }
        });
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        tabs.check(R.id.main_tab_chat);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TABS.length; i++) {
            findViewById(PAGES[i]).setVisibility(TABS[i] == checkedId ? View.VISIBLE : View.GONE);
        }
    }
}
