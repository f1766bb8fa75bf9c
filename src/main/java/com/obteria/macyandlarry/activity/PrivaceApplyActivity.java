/*
 * Shows the current privacy terms from PrivacyManager, with the topic as title and the description
 * rendered from HTML, above a list of permission-guide rows built from two parallel string arrays.
 * Each row's action opens the system settings page for this app. The enter button asks
 * PrivacyManager for the permission dialog, and only its agree callback restarts LauncherActivity
 * and closes this screen, so the launcher checks consent again.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.PermissionGuideAdapter;
import com.obteria.macyandlarry.business.privacy.PrivacyManager;
import com.obteria.macyandlarry.entity.PermissionGuideEntity;
import com.obteria.macyandlarry.entity.UserPrivacyEntity;

import java.util.ArrayList;

/**
 * 隐私条款申请: 首次启动(或条款更新后)显示条款和要用的权限, 弹出同意框(不同意则退出应用);
 * 点"进入"再确认授权后回到启动页
 */
public class PrivaceApplyActivity extends BaseActivity implements PermissionGuideAdapter.OnPermissionActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privace_apply);
        UserPrivacyEntity privacy = PrivacyManager.getInstance().getPrivacyEntity();
        ((TextView) findViewById(R.id.tv_privacy_title)).setText(privacy.getTopic());
        ((TextView) findViewById(R.id.tv_privacy_content)).setText(Html.fromHtml(privacy.getDescription()));
        // Titles and contents are paired by index and the loop runs over titles, so contents needs
        // at least as many entries as titles.
        String[] titles = getResources().getStringArray(R.array.permission_guide_titles);
        String[] contents = getResources().getStringArray(R.array.permission_guide_contents);
        ArrayList<PermissionGuideEntity> entities = new ArrayList<PermissionGuideEntity>();
        for (int i = 0; i < titles.length; i++) {
            PermissionGuideEntity entity = new PermissionGuideEntity();
            entity.setTitle(titles[i]);
            entity.setContent(contents[i]);
            // Every row shares the same action label.
            entity.setAction(getString(R.string.permission_guide_action));
            entities.add(entity);
        }
        PermissionGuideAdapter adapter = new PermissionGuideAdapter(this, entities);
        adapter.setActionListener(this);
        ((ListView) findViewById(R.id.lv_permission)).setAdapter(adapter);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyManager.getInstance().showPermissionDialog(PrivaceApplyActivity.this, new PrivacyManager.AgreeCallback() {
                    @Override
                    public void onAgree() {
                        startActivity(new Intent(PrivaceApplyActivity.this, LauncherActivity.class));
                        finish();
                    }
                });
            }
        });
        // Called last, after the page is filled, so the privacy dialog opens over the complete
        // page.
        PrivacyManager.getInstance().showPrivacyIfNeeded(this);
    }

    /** 去系统设置中本应用的权限页 */
    @Override
    public void onActionClick(PermissionGuideEntity entity) {
        // The package URI points the settings screen at this app's own detail page.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }
}
