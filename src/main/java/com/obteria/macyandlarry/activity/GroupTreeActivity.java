/*
 * Receiver picker that shows every group from GroupDao as a multiple-choice row. On OK it collects
 * the user ids of the members of each checked group into a SelectInfo, without duplicates, and
 * joins the group names with commas. It stores the result in the application's shared map under
 * "select_info" and returns RESULT_OK, echoing message_type. The caller reads the selection from
 * that map; the result intent carries only message_type.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.Init;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收人: 勾选通讯录里的群组, 接收人是群里的家长(教师组为本校老师)。
 * 结果 SelectInfo 放进 UxinApplication 的 data map "select_info", 返回 RESULT_OK
 */
public class GroupTreeActivity extends BaseActivity {

    /**
     * Kept in the same order as the list rows, so row i is groups.get(i).
     */
    private List<FriendGroup> groups;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_list);
        initTitleBar(getString(R.string.select_contacts));
        Button ok = (Button) findViewById(R.id.btn_right);
        ok.setText(R.string.ok);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        groups = new GroupDao().getAllGroups(this);
        List<String> names = new ArrayList<String>();
        for (FriendGroup group : groups) {
            names.add(group.getGroupName());
        }
        listView = (ListView) findViewById(R.id.lv_notice);
        // Multiple-choice mode makes the ListView track checked rows, which finishWithSelection
        // reads back through getCheckedItemPositions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.tv_notice_empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void finishWithSelection() {
        SelectInfo info = new SelectInfo();
        StringBuilder names = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        FriendDao friendDao = new FriendDao();
        for (int i = 0; i < groups.size(); i++) {
            // SparseBooleanArray.get returns false for rows never touched, so they are skipped the
            // same way as unchecked rows.
            if (!checked.get(i)) {
                continue;
            }
            FriendGroup group = groups.get(i);
            // Builds a comma-separated name list, such as "A,B" for two checked groups.
            names.append(names.length() > 0 ? "," : "").append(group.getGroupName());
            // Members are queried with the group id, the group's user type and the parent role
            // value from Init.
            for (Friend friend : friendDao.getGroupMembers(this, group.getGroupId(), group.getUserType(), Init.getInstance().getRoleParent())) {
                // The contains check removes duplicates across groups. A person in two checked
                // groups is added once.
                if (!info.userIds.contains(friend.getUserId())) {
                    info.userIds.add(friend.getUserId());
                }
            }
        }
        // When isNoSelected reports nothing chosen, a toast is shown, nothing is stored, and the
        // screen stays open.
        if (info.isNoSelected()) {
            showToast("请选择联系人");
            return;
        }
        info.selectedName = names.toString();
        ((UxinApplication) getApplication()).getDataMap().put("select_info", info);
        // Echoes message_type from the launching intent, or 0 if it was absent.
        setResult(RESULT_OK, new Intent().putExtra("message_type", getIntent().getIntExtra("message_type", 0)));
        finish();
    }
}
