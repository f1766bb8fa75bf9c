/*
 * Contacts tab built from the tree that ContactTreeLoader reads from the local database; the
 * root's children are the groups. Teachers get TeacherFriendsTreeAdapter and a spinner that
 * selects one group. Everyone else gets BasicFriendsTreeAdapter with every group listed and
 * headers that fold their members. showNodes computes the flat node list from the search text, the
 * spinner and the groups field; it reruns on search edits, spinner changes, resume and class
 * selection. EventBus events trigger a sync through AddressBookApi, after which the tree is
 * reloaded.
 */
package com.obteria.macyandlarry.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.contacts.ClassListActivity;
import com.obteria.macyandlarry.activity.contacts.LinkedStudentsActivity;
import com.obteria.macyandlarry.activity.contacts.MyGroupsActivity;
import com.obteria.macyandlarry.adapter.BasicFriendsTreeAdapter;
import com.obteria.macyandlarry.adapter.FriendsTreeAdapter;
import com.obteria.macyandlarry.adapter.TeacherFriendsTreeAdapter;
import com.obteria.macyandlarry.addressbook.AddressBookApi;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.business.event.ContactsUpdateEvent;
import com.obteria.macyandlarry.business.event.ResetContactsEvent;
import com.obteria.macyandlarry.database.ContactTreeLoader;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 通讯录标签页: 老师按分组查看(分组头隐藏), 家长按分组展开收起; 可搜索
 */
public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Request code for ClassListActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CLASS = 1;

    /**
     * Set each time the view is created, from the current user; every role branch below reads this
     * field.
     */
    private boolean            teacher;
    private FriendsTreeAdapter adapter;
    private Spinner            groupSpinner;
    private EditText           searchInput;
    private List<Node>         groups = new ArrayList<Node>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        teacher = ProcessUtil.getUser(getActivity()).isTeacher();
        adapter = teacher ? new TeacherFriendsTreeAdapter(getActivity()) : new BasicFriendsTreeAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.lv_contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchInput = (EditText) view.findViewById(R.id.et_contacts_search);
        searchInput.addTextChangedListener(this);
        groupSpinner = (Spinner) view.findViewById(R.id.sp_contacts_groups);
        // Only teachers see the group spinner and the class link; only non-teachers see the
        // linked-students link.
        groupSpinner.setVisibility(teacher ? View.VISIBLE : View.GONE);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                showNodes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.tv_contacts_groups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyGroupsActivity.class));
            }
        });
        View students = view.findViewById(R.id.tv_contacts_students);
        students.setVisibility(teacher ? View.GONE : View.VISIBLE);
        students.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LinkedStudentsActivity.class));
            }
        });
        View classes = view.findViewById(R.id.tv_contacts_classes);
        classes.setVisibility(teacher ? View.VISIBLE : View.GONE);
        classes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ClassListActivity.class), REQUEST_CLASS);
            }
        });
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists; the two onEventMainThread methods are the handlers.
        EventBus.getDefault().register(this);
        return view;
    }

    /** 每次回到界面都从数据库重建(群组界面的修改已存入本地) */
    @Override
    public void onResume() {
        super.onResume();
        loadTree();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** 从数据库重建通讯录树 */
    private void loadTree() {
        Node root = ContactTreeLoader.getInstance().loadTree(getActivity());
        // A null root leaves an empty group list, so the spinner is empty and showNodes draws
        // nothing.
        groups = root != null ? root.getChildren() : new ArrayList<Node>();
        if (teacher) {
            List<String> names = new ArrayList<String>();
            for (Node group : groups) {
                names.add(group.getText());
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, names);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The old position is read before setAdapter replaces the spinner's data, and is
            // restored only if it still fits. For example, position 3 is not restored after a
            // reload that yields two groups.
            int selected = groupSpinner.getSelectedItemPosition();
            groupSpinner.setAdapter(spinnerAdapter);
            if (selected >= 0 && selected < names.size()) {
                groupSpinner.setSelection(selected);
            }
        }
        showNodes();
    }

    /** 搜索结果, 或老师选中的分组(全部展开), 或家长的全部分组 */
    private void showNodes() {
        List<Node> nodes = new ArrayList<Node>();
        // Non-empty trimmed search text takes precedence over both the teacher spinner and the
        // non-teacher grouping.
        String key = searchInput.getText().toString().trim();
        if (key.length() > 0) {
            // Search results are forced visible, so members hidden under a folded group still
            // appear.
            for (Node node : ContactTreeLoader.getInstance().searchContacts(getActivity(), key, "").getChildren()) {
                node.setHidden(false);
                nodes.add(node);
            }
        } else if (teacher) {
            // Teacher view shows the selected group's header followed by all its children, each
            // unhidden. An out-of-range position, such as -1 when there are no groups, gives an
            // empty list.
            int selected = groupSpinner.getSelectedItemPosition();
            if (selected >= 0 && selected < groups.size()) {
                Node group = groups.get(selected);
                nodes.add(group);
                for (Node child : group.getChildren()) {
                    child.setHidden(false);
                    nodes.add(child);
                }
            }
        } else {
            // Non-teacher view keeps each node's current hidden flag, which onItemClick toggles.
            for (Node group : groups) {
                nodes.add(group);
                nodes.addAll(group.getChildren());
            }
        }
        adapter.setNodes(nodes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Node node = adapter.getNodes().get(position);
        // 家长点击分组头展开或收起
        if (!teacher && node.getFriendsZhuLiuItem().type == 1) {
            // The header's own flag decides the new state, which is copied to every child. A shown
            // header (hidden false) gives hide true for it and all its members, and a second click
            // reverses this.
            boolean hide = !node.isHidden();
            node.setHidden(hide);
            for (Node child : node.getChildren()) {
                child.setHidden(hide);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and missing data are ignored.
        if (requestCode != REQUEST_CLASS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // 选中班级后显示该班的分组
        SSOClassInfo classInfo = (SSOClassInfo) data.getSerializableExtra("class");
        // Looks for the group whose data is a FriendGroup with the returned class id, then selects
        // it by index. The index matches the spinner because both were built from groups in the
        // same order. If no group matches, the view is unchanged.
        for (int i = 0; i < groups.size(); i++) {
            Object group = groups.get(i).getData();
            // equals is called on classInfo.classId, so that id must be non-null here.
            if (group instanceof FriendGroup && classInfo.classId.equals(((FriendGroup) group).getClass_id())) {
                groupSpinner.setSelection(i);
                showNodes();
                return;
            }
        }
    }

    /** 服务器通讯录有更新 */
    public void onEventMainThread(ContactsUpdateEvent event) {
        // A failed update event triggers nothing.
        if (event.success) {
            syncContacts(true);
        }
    }

    /** 要求重新加载通讯录 */
    public void onEventMainThread(ResetContactsEvent event) {
        syncContacts(false);
    }

    /**
     * clearFlag is true only for update events, so that after a successful group sync the updating
     * flag is cleared through AddressBookApi. Reset events sync without clearing it.
     */
    private void syncContacts(final boolean clearFlag) {
        final Context context = getActivity().getApplicationContext();
        AddressBookApi.syncGroups(context, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (clearFlag) {
                    AddressBookApi.clearUpdatingFlag(context, null, null);
                }
                // The callback may run after the fragment is detached, so the tree and the toast
                // are only touched while isAdded is true.
                if (isAdded()) {
                    loadTree();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), new ErrorMessageParser().getVolleyErrorMessage(getActivity(), error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit reruns showNodes, so the list filters as the user types; clearing the text
        // returns to the group view.
        showNodes();
    }
}
