/*
 * Lists the groups stored in the local t_group table. The table is reread on every resume, so
 * changes made in the group info screen, such as quitting, show on return. Each row is a column
 * map; tapping one opens the group info screen with that row's g_id.
 */
package com.obteria.macyandlarry.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.GroupAdapter;
import com.obteria.macyandlarry.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组: t_group 中的群组及成员数, 点击进入群组信息
 */
public class MyGroupsActivity extends BaseActivity {

    private GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contacts_list);
        setTitle(R.string.contacts_my_groups);
        adapter = new GroupAdapter(this);
        ListView listView = (ListView) findViewById(R.id.lv_contacts_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyGroupsActivity.this, GroupInfoActivity.class);
                // The tapped row's g_id column becomes the group_id extra that GroupInfoActivity
                // loads.
                intent.putExtra("group_id", adapter.getGroups().get(position).get("g_id"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<ArrayMap<String, String>> groups = new ArrayList<ArrayMap<String, String>>();
        // Rows come back raw-typed and are copied, ordered by _id, into a typed list for the
        // adapter.
        for (ArrayMap row : DatabaseHelper.getInstance(this).sqlQueryObjectList("select * from t_group order by _id")) {
            groups.add(row);
        }
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
    }
}
