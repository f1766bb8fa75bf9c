/*
 * Shows a grid of images taken from the resource description cached under "resourses", and opens
 * the image viewer at the tapped position. Each resource's path becomes one grid URL in list
 * order, so a grid position is also an index into res_list when it is passed to the viewer. With
 * no cached description, or one without content, the grid is empty and the title is left
 * unchanged.
 */
package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.GalleryAdapter;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.VcomResourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片资源: 缓存中的资源描述(resourses)的图片缩略图, 点图片进入大图浏览
 */
public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);
        final ResDescription desc = (ResDescription) ((UxinApplication) getApplication()).getCache().get("resourses");
        List<String> urls = new ArrayList<String>();
        if (desc != null && desc.hasContent()) {
            setTitle(desc.RTitle);
            // List order is kept, so grid position n shows res_list entry n, and the click handler
            // passes that same n to the viewer.
            for (VcomResourse res : desc.res_list) {
                urls.add(res.path);
            }
        }
        GridView gridView = (GridView) findViewById(R.id.gv_gallery);
        gridView.setAdapter(new GalleryAdapter(this, urls));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileOpenUtils.openImageViewer(GalleryActivity.this, 1, desc.res_list, position);
            }
        });
    }
}
