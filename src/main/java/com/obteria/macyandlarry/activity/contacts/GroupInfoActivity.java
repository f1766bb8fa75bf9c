/*
 * Shows one group, fetched by the id passed in, as a grid of members, with actions that depend on
 * ownership. The creator gets two extra grid cells (add, and a delete-mode toggle) plus a dissolve
 * button; everyone else gets a quit button. Membership and name changes go to the server through
 * GroupApi. On success the group is fetched again and saved locally through GroupDao. Quitting or
 * dissolving deletes the local copy and closes the screen. The group field holds the last fetched
 * group and is read by the add and rename dialogs.
 */
package com.obteria.macyandlarry.activity.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FriendAdapter2;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.group.GroupApi;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息(extra group_id): 成员网格, 群主添加/删除成员和解散, 其他成员退出, 修改群名称
 */
public class GroupInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String         groupId;
    /**
     * The signed-in user, compared with the creator id to decide ownership and excluded from add
     * candidates.
     */
    private User           user;
    /**
     * Null until the first fetch answers. showAddDialog reads its friends without a check, which
     * works because the add cell only exists after showGroup has set this field.
     */
    private FriendGroup    group;
    private FriendAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_info);
        groupId = getIntent().getStringExtra("group_id");
        user = ProcessUtil.getUser(this);
        adapter = new FriendAdapter2(this);
        GridView gridView = (GridView) findViewById(R.id.gv_group_members);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.btn_group_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        findViewById(R.id.btn_group_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting and dissolving both remove the user from the group entirely, so they
                // share removedListener.
                GroupApi.quitGroup(getContext(), groupId, removedListener(), getErrorListener());
            }
        });
        findViewById(R.id.btn_group_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupApi.deleteGroup(getContext(), groupId, removedListener(), getErrorListener());
            }
        });
        loadGroup();
    }

    private void loadGroup() {
        // The LocalProcessor stores the fetched group with its members in the local database; the
        // listener then redraws the screen from the same object.
        GroupApi.getGroup(this, groupId, new Response.Listener<FriendGroup>() {
            @Override
            public void onResponse(FriendGroup response) {
                showGroup(response);
            }
        }, getErrorListener(), new LocalProcessor<FriendGroup>() {
            @Override
            public void save2Local(Context context, FriendGroup friendGroup) throws DBError {
                new GroupDao().saveGroupWithFriends(context, friendGroup);
            }
        });
    }

    private void showGroup(FriendGroup friendGroup) {
        group = friendGroup;
        ((TextView) findViewById(R.id.tv_group_name)).setText(group.getGroupName());
        // The user is the owner when their id equals the group's creator id.
        boolean owner = user.getUserId().equals(group.getCreatorId());
        Group<Friend> items = new Group<Friend>();
        // A group with no member list still renders, showing only the owner's operation cells, if
        // any.
        if (group.getFriends() != null) {
            items.addAll(group.getFriends());
        }
        if (owner) {
            // Placeholder friends whose user id is the literal "add" or "del". onItemClick
            // recognizes them by that id, and they always sit after the real members.
            items.add(operation("add"));
            items.add(operation("del"));
        }
        adapter.setItems(items);
        findViewById(R.id.btn_group_quit).setVisibility(owner ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_group_delete).setVisibility(owner ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a grid cell that carries only a marker id and no member data.
     */
    private static Friend operation(String id) {
        Friend friend = new Friend();
        friend.setUserId(id);
        return friend;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend friend = (Friend) adapter.getItem(position);
        // The marker cells are checked first, so they never open a profile or get deleted.
        if ("add".equals(friend.getUserId())) {
            showAddDialog();
        } else if ("del".equals(friend.getUserId())) {
            // Toggles delete mode on the adapter and redraws so the cells reflect the new state.
            adapter.setEditable(!adapter.isEditable());
            adapter.notifyDataSetChanged();
        } else if (adapter.isEditable() && position != 0) {
            GroupApi.deleteMember(this, groupId, friend.getUserId(), changedListener(), getErrorListener());
        } else {
            Intent intent = new Intent(this, FriendProfileActivity.class);
            intent.putExtra("person_id", friend.getUserId());
            startActivity(intent);
        }
    }

    /** 可添加的联系人: 本地通讯录中不在群里的人 */
    private void showAddDialog() {
        List<String> memberIds = new ArrayList<String>();
        // Collects current member ids so people already in the group are filtered out of the local
        // friend list.
        for (Friend member : group.getFriends()) {
            memberIds.add(member.getUserId());
        }
        final List<Friend> candidates = new ArrayList<Friend>();
        List<String> names = new ArrayList<String>();
        for (Friend friend : new FriendDao().getAllFriends(this)) {
            // The user is skipped as well. names is built in step with candidates, so the dialog's
            // index picks the matching friend.
            if (!memberIds.contains(friend.getUserId()) && !user.getUserId().equals(friend.getUserId())) {
                candidates.add(friend);
                names.add(friend.getRealName());
            }
        }
        // When no one is left to add, only a toast is shown and no dialog opens.
        if (candidates.isEmpty()) {
            showToast(R.string.group_no_one_to_add);
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.group_add_member)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds the chosen friend by user id; success triggers a full refetch.
                        GroupApi.joinGroup(getContext(), groupId, candidates.get(which).getUserId(), changedListener(),
                                getErrorListener());
                    }
                }).show();
    }

    private void showRenameDialog() {
        final EditText input = new EditText(this);
        // Prefilled with the current name, or empty if no group has been fetched yet.
        input.setText(group != null ? group.getGroupName() : "");
        new AlertDialog.Builder(this).setTitle(R.string.group_rename).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = input.getText().toString().trim();
                        GroupApi.renameGroup(getContext(), groupId, name, new Response.Listener<CodeMessage>() {
                            @Override
                            public void onResponse(CodeMessage response) {
                                // The local name is updated only after the server accepts the
                                // rename, and the group is then refetched anyway.
                                new GroupDao().updateGroupName(getContext(), groupId, name);
                                changedListener().onResponse(response);
                            }
                        }, getErrorListener());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** 成员或名称改变后重新读取群组(同时存入本地) */
    private Response.Listener<CodeMessage> changedListener() {
        return new Response.Listener<CodeMessage>() {
            @Override
            public void onResponse(CodeMessage response) {
                loadGroup();
            }
        };
    }

    /** 退出或解散后删除本地群组 */
    private Response.Listener<CodeMessage> removedListener() {
        return new Response.Listener<CodeMessage>() {
            @Override
            public void onResponse(CodeMessage response) {
                // The local group is removed before finishing, so screens reading the local table
                // no longer list it.
                new GroupDao().deleteGroup(getContext(), groupId);
                finish();
            }
        };
    }
}
