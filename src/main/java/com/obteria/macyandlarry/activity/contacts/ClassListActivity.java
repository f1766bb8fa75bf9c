/*
 * Lets the user pick one class from a list loaded through the session manager, and returns it to
 * the caller as the activity result. The list starts empty and fills when the asynchronous load
 * answers. Load failures go to the base error listener.
 */
package com.obteria.macyandlarry.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.ClassListAdapter;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.entity.SSOClassInfo;

import java.util.List;

/**
 * 选择老师任教的班级, 结果 extra "class"(SSOClassInfo)
 */
public class ClassListActivity extends BaseActivity {

    private ClassListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contacts_list);
        setTitle(R.string.contacts_my_classes);
        // Created with no classes; setClasses fills it when the load returns.
        adapter = new ClassListAdapter(this, null);
        ListView listView = (ListView) findViewById(R.id.lv_contacts_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Casts the adapter item at the tapped position to SSOClassInfo and returns it
                // under the "class" extra with RESULT_OK. The caller reads it in onActivityResult.
                setResult(RESULT_OK, new Intent().putExtra("class", (SSOClassInfo) adapter.getItem(position)));
                finish();
            }
        });
        // Started last, after the list and its click handler exist. The response replaces the
        // adapter's classes.
        new UserSessionManager(this).loadSchoolClasses(new Response.Listener<List<SSOClassInfo>>() {
            @Override
            public void onResponse(List<SSOClassInfo> classes) {
                adapter.setClasses(classes);
            }
        }, getErrorListener());
    }
}
