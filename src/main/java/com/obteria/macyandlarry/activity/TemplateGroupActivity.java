/*
 * Reuses the notice-list layout to pick a template. Category buttons fill the tab strip, and the
 * list below shows the chosen category's templates. Categories load once from MessageApi and are
 * cached in TemplateDao with empty content lists; on error the cached categories are shown
 * instead. Each category click fetches that category's templates, replacing its cached rows on
 * success and falling back to the cache on error. loadSeq tags every template request so that only
 * the latest one updates the list.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.TemplateAdapter;
import com.obteria.macyandlarry.api.upload.MessageApi;
import com.obteria.macyandlarry.database.TemplateDao;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择通知模板: 上方是模板分类, 下方是分类的模板(TemplateAdapter)。分类和模板从服务器取来后存入
 * TemplateDao, 取不到时用本地的。点一条模板返回 extra "template_content"
 */
public class TemplateGroupActivity extends BaseActivity {

    /**
     * Backs the adapter; showTemplates replaces its contents in place, so the adapter keeps
     * pointing at the same list.
     */
    private final List<TemplateContent> templates = new ArrayList<TemplateContent>();
    private TemplateAdapter adapter;
    private TemplateDao templateDao;
    private LinearLayout tabs;
    /**
     * Incremented for each template request; a response whose tag no longer matches is not
     * displayed.
     */
    private int loadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_list);
        initTitleBar(getString(R.string.select_template));
        templateDao = new TemplateDao(this);
        tabs = (LinearLayout) findViewById(R.id.ll_notice_tabs);
        tabs.setVisibility(View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.lv_notice);
        adapter = new TemplateAdapter(this, templates);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries only the template's content text.
                setResult(RESULT_OK, new Intent().putExtra("template_content", templates.get(position).content));
                finish();
            }
        });
        showLoading(R.string.waiting);
        MessageApi.getTemplateTypes(this, new Response.Listener<List<TemplateGroup>>() {
            @Override
            public void onResponse(List<TemplateGroup> groups) {
                dismissLoading();
                // Content lists are reset before saving, so the stored categories hold no
                // templates; templates are fetched per category.
                for (TemplateGroup group : groups) {
                    // 模板内容按分类另取, 分类先以空列表存入
                    group.content_list = new ArrayList<TemplateContent>();
                }
                templateDao.saveGroups(groups);
                showGroups(groups);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                List<TemplateGroup> groups = templateDao.queryAllGroups();
                // With no cache, the empty list clears the tab strip and loads nothing.
                showGroups(groups != null ? groups : new ArrayList<TemplateGroup>());
            }
        });
    }

    /**
     * Rebuilds the strip from scratch, then loads the first category's templates automatically.
     */
    private void showGroups(List<TemplateGroup> groups) {
        tabs.removeAllViews();
        for (final TemplateGroup group : groups) {
            Button tab = new Button(this);
            tab.setText(group.name);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTemplates(group.id);
                }
            });
            tabs.addView(tab);
        }
        if (!groups.isEmpty()) {
            loadTemplates(groups.get(0).id);
        }
    }

    private void loadTemplates(final String typeId) {
        // For example, tapping category A and then B gives tags 1 and 2; if A's reply arrives last
        // it is still cached but not shown, because 1 is not equal to loadSeq 2.
        final int seq = ++loadSeq;
        MessageApi.getTemplatesById(this, typeId, new Response.Listener<List<TemplateContent>>() {
            @Override
            public void onResponse(List<TemplateContent> list) {
                // The cache is refreshed even for stale responses, so each category keeps its
                // newest data whichever tab is showing.
                templateDao.deleteContentsByTypeId(typeId);
                templateDao.saveContents(list);
                if (seq != loadSeq) {
                    return;
                }
                showTemplates(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (seq != loadSeq) {
                    return;
                }
                // If the cache query throws, an empty list is shown so the empty-state hint still
                // appears.
                try {
                    showTemplates(templateDao.queryContentsByTypeId(typeId));
                } catch (Exception e) {
                    showTemplates(new ArrayList<TemplateContent>());
                }
            }
        });
    }

    private void showTemplates(List<TemplateContent> list) {
        templates.clear();
        templates.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty hint is visible exactly when the list holds no templates.
        findViewById(R.id.tv_notice_empty).setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
