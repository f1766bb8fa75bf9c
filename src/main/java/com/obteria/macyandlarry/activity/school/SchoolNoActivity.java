/*
 * Lists the SnSchool rows stored locally and filters them by name as the user types. load reads
 * every school into schoolAdapter on each resume and on each ACTION_CHATLIST broadcast, then
 * reruns afterTextChanged so an active search is rebuilt against the fresh data. The ListView is
 * switched between schoolAdapter for an empty query and searchAdapter for the matches. Tapping a
 * row from either adapter opens SchoolNoMessageActivity with that school's id and name.
 */
package com.obteria.macyandlarry.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.SchoolAdapter;
import com.obteria.macyandlarry.adapter.SchoolSearchAdapter;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.fragment.ChatListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校号: 关注的学校(未读数和最新一条), 按名称搜索; 点开看该校的消息
 */
public class SchoolNoActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private ListView listView;
    private EditText searchInput;
    private SchoolAdapter schoolAdapter;
    /**
     * Holds only the current matches; schoolAdapter stays the full source list that every search
     * filters.
     */
    private SchoolSearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_school_no);
        setTitle(R.string.xuexiaohao);
        schoolAdapter = new SchoolAdapter(this);
        searchAdapter = new SchoolSearchAdapter(this);
        listView = (ListView) findViewById(R.id.lv_school);
        listView.setOnItemClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_school_search);
        searchInput.addTextChangedListener(this);
        reloadOn(ChatListFragment.ACTION_CHATLIST, new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        List<SnSchool> schools = helper.queryList(SnSchool.class, helper.getQueryBuilder(SnSchool.class));
        // A null query result becomes an empty list so the later getSchools loop has something to
        // iterate.
        schoolAdapter.setSchools(schools != null ? schools : new ArrayList<SnSchool>());
        // Reapplies the current search text so the visible list reflects the newly loaded schools.
        afterTextChanged(searchInput.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so a query of only spaces counts as empty and brings back the full list.
        String key = s.toString().trim();
        if (key.length() == 0) {
            listView.setAdapter(schoolAdapter);
            return;
        }
        List<SnSchool> found = new ArrayList<SnSchool>();
        for (SnSchool school : schoolAdapter.getSchools()) {
            // Plain case-sensitive substring match: key "No.2" matches "City No.2 School"; schools
            // with a null name never match.
            if (school.getSchoolName() != null && school.getSchoolName().contains(key)) {
                found.add(school);
            }
        }
        searchAdapter.setSchools(found);
        listView.setAdapter(searchAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through parent's current adapter, so position indexes whichever list is
        // showing, full or filtered.
        SnSchool school = (SnSchool) parent.getAdapter().getItem(position);
        startActivity(new Intent(this, SchoolNoMessageActivity.class)
                .putExtra("school_id", school.getSchoolId()).putExtra("school_name", school.getSchoolName()));
    }
}
