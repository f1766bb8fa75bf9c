/*
 * Shows the stored SnSendmessagelog entries for one school id, newest createTime first. onCreate
 * marks that school's messages read through SendMessageLogDao before the first load, and load runs
 * again on each ACTION_CHATLIST broadcast. load queries through DatabaseHelper, hands the result
 * to SchoolNoMessageAdapter and redraws.
 */
package com.obteria.macyandlarry.activity.school;

import android.os.Bundle;
import android.widget.ListView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.SchoolNoMessageAdapter;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.SendMessageLogDao;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.fragment.ChatListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个学校号的消息(extras school_id, school_name), 新的在前; 进入即标为已读, 长按删除后刷新
 */
public class SchoolNoMessageActivity extends BaseActivity {

    private String schoolId;
    private SchoolNoMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_school_no_message);
        schoolId = getIntent().getStringExtra("school_id");
        setTitle(getIntent().getStringExtra("school_name"));
        adapter = new SchoolNoMessageAdapter(this);
        ((ListView) findViewById(R.id.lv_school_message)).setAdapter(adapter);
        // Marking read happens once on entry; later reloads from the broadcast do not mark again.
        new SendMessageLogDao().markSchoolRead(this, schoolId);
        reloadOn(ChatListFragment.ACTION_CHATLIST, new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        load();
    }

    private void load() {
        List<SnSendmessagelog> logs = null;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(this);
            QueryBuilder<SnSendmessagelog, Integer> builder = helper.getQueryBuilder(SnSendmessagelog.class);
            builder.where().eq("schoolId", schoolId);
            // false sorts descending, so the most recent createTime comes first.
            builder.orderBy("createTime", false);
            logs = helper.queryList(SnSendmessagelog.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setMessages(logs != null ? logs : new ArrayList<SnSendmessagelog>());
        adapter.notifyDataSetChanged();
    }
}
