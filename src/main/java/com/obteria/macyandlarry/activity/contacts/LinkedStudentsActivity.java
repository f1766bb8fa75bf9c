/*
 * Shows the students linked to the signed-in parent; their accounts are stored as a
 * comma-separated field on the user. Each account is fetched separately. As each answer arrives,
 * it becomes a Friend appended to the list shared with the adapter, and its card number goes into
 * a map keyed by account. Tapping a student opens its family numbers with the account and card
 * number. The button below opens the teaching page through the session manager.
 */
package com.obteria.macyandlarry.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FriendAdapter3;
import com.obteria.macyandlarry.api2.FamilyApi;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长关联的学生: 打电话, 发消息, 点击进入亲情号码; 查看位置(按学生卡类型)
 */
public class LinkedStudentsActivity extends BaseActivity {

    private FriendAdapter3             adapter;
    /**
     * Shared by reference with the adapter, so appending here and notifying is enough to show new
     * rows.
     */
    private List<Friend>               students = new ArrayList<Friend>();
    /**
     * Maps student account to card number; filled from the same responses and read when a row is
     * tapped.
     */
    private ArrayMap<String, String>   cardNos  = new ArrayMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contacts_list);
        setTitle(R.string.contacts_linked_students);
        adapter = new FriendAdapter3(this);
        adapter.setFriends(students);
        ListView listView = (ListView) findViewById(R.id.lv_contacts_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows follow the order in which responses arrived, not the order of the accounts.
                Friend student = students.get(position);
                Intent intent = new Intent(LinkedStudentsActivity.this, FamilyNumActivity.class);
                intent.putExtra("student_account", student.getRegisterName());
                intent.putExtra("card_no", cardNos.get(student.getRegisterName()));
                startActivity(intent);
            }
        });
        Button location = (Button) findViewById(R.id.btn_contacts_list);
        location.setText(R.string.contacts_location);
        location.setVisibility(View.VISIBLE);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UserSessionManager(getContext()).openTeachingPage();
            }
        });
        // Example: "s1, s2" is split at the comma and trimmed, giving two lookups for s1 and s2.
        // An empty or null field starts none.
        String accounts = ProcessUtil.getUser(this).getRelation_account();
        if (!TextUtils.isEmpty(accounts)) {
            for (String account : accounts.split(",")) {
                loadStudent(account.trim());
            }
        }
    }

    private void loadStudent(String account) {
        FamilyApi.getStudentFamily(this, account, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The answer is a JSON string whose student object must carry student_account.
                    // The other fields fall back to empty strings through optString.
                    JSONObject json = new JSONObject(response).getJSONObject("student");
                    Friend student = new Friend();
                    student.setUserId(json.getString("student_account"));
                    // The account serves as both user id and register name; the register name is
                    // the key for the card map.
                    student.setRegisterName(json.getString("student_account"));
                    student.setRealName(json.optString("student_name"));
                    student.setMobile(json.optString("concatNumber"));
                    cardNos.put(student.getRegisterName(), json.optString("card_no"));
                    students.add(student);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A malformed answer is only logged, so that student is simply missing from
                    // the list.
                    e.printStackTrace();
                }
            }
        }, getErrorListener());
    }
}
