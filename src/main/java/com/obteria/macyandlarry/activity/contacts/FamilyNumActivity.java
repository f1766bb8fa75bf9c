/*
 * Lists the family phone numbers tied to one student card, and lets the user edit one or add one
 * through a two-field dialog. The student account and card number come from the launching intent.
 * Every save sends the whole list back. saveNumbers rebuilds all entries from the adapter, swaps
 * in or appends the edited one, and on success reloads from the server so the list shows what was
 * stored.
 */
package com.obteria.macyandlarry.activity.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FamilyNumAdapter;
import com.obteria.macyandlarry.api2.FamilyApi;
import com.obteria.macyandlarry.entity.FamilyCodeAllResult;
import com.obteria.macyandlarry.entity.FamilyNumAllEntity;
import com.obteria.macyandlarry.entity.FamilyNumEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生卡的亲情号码(extra student_account, card_no): 点击修改, 按钮添加
 */
public class FamilyNumActivity extends BaseActivity {

    private String           studentAccount;
    private String           cardNo;
    private FamilyNumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contacts_list);
        setTitle(R.string.contacts_family_num);
        // Both extras are kept for the whole screen. The account is used by both the query and the
        // update; the card number is used only by the update.
        studentAccount = getIntent().getStringExtra("student_account");
        cardNo = getIntent().getStringExtra("card_no");
        adapter = new FamilyNumAdapter(this);
        ListView listView = (ListView) findViewById(R.id.lv_contacts_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped row is edited in place; the add button below passes -1 instead.
                showEditDialog(position);
            }
        });
        Button add = (Button) findViewById(R.id.btn_contacts_list);
        add.setText(R.string.contacts_family_add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(-1);
            }
        });
        // The list stays empty until the first query returns.
        loadNumbers();
    }

    private void loadNumbers() {
        // The response's data replaces all adapter entries. Errors go to the shared error listener
        // and leave the list untouched.
        FamilyApi.queryFamilyCodes(this, studentAccount, new Response.Listener<FamilyCodeAllResult>() {
            @Override
            public void onResponse(FamilyCodeAllResult result) {
                adapter.setEntries(result.data);
            }
        }, getErrorListener());
    }

    /** position 为 -1 时添加 */
    private void showEditDialog(final int position) {
        // A negative position means a new number, so the fields start blank; otherwise they are
        // prefilled with the entry's remark and mobile.
        FamilyNumAllEntity entry = position >= 0 ? (FamilyNumAllEntity) adapter.getItem(position) : null;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText remarkInput = new EditText(this);
        remarkInput.setHint(R.string.contacts_family_remark);
        final EditText mobileInput = new EditText(this);
        mobileInput.setHint(R.string.contacts_family_mobile);
        if (entry != null) {
            remarkInput.setText(entry.getRemark());
            mobileInput.setText(entry.getParent_mobile());
        }
        layout.addView(remarkInput);
        layout.addView(mobileInput);
        new AlertDialog.Builder(this).setTitle(R.string.contacts_family_num).setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FamilyNumEntity changed = new FamilyNumEntity();
                        changed.remark = remarkInput.getText().toString().trim();
                        changed.parent_mobile = mobileInput.getText().toString().trim();
                        // Both fields are trimmed and passed on without further checks. position
                        // is final so this listener can carry it into saveNumbers.
                        saveNumbers(position, changed);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** 提交全部号码, 其中 position 处换成(或末尾加上)修改的号码 */
    private void saveNumbers(int position, FamilyNumEntity changed) {
        List<FamilyNumEntity> parents = new ArrayList<FamilyNumEntity>();
        // Each current entry is copied into a plain FamilyNumEntity, because the update takes that
        // type rather than the adapter's FamilyNumAllEntity.
        for (int i = 0; i < adapter.getCount(); i++) {
            FamilyNumAllEntity entry = (FamilyNumAllEntity) adapter.getItem(i);
            FamilyNumEntity parent = new FamilyNumEntity();
            parent.remark = entry.getRemark();
            parent.parent_mobile = entry.getParent_mobile();
            // Example: with three entries and position 1, the result is [e0, changed, e2].
            // Position -1 matches no index, so the result is [e0, e1, e2] and changed is appended
            // below.
            parents.add(i == position ? changed : parent);
        }
        if (position < 0) {
            parents.add(changed);
        }
        FamilyApi.updateStudentParents(this, studentAccount, cardNo, parents, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reloads instead of patching the adapter, so the screen reflects the list the
                // server stored.
                loadNumbers();
            }
        }, getErrorListener());
    }
}
