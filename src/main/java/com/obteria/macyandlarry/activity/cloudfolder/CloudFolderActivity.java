/*
 * Shows the cloud disk as a ViewPager whose pages come from the categories array. They are handed
 * to CloudFolderPagerAdapter in array order, so the first entry is the first page.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.adapter.CloudFolderPagerAdapter;
import com.obteria.macyandlarry.entity.CategorysCF;

import java.util.Arrays;

/**
 * 教学云盘(应用 teachingDiskAppId): 本地文件和云盘文件两页, 不需要参数
 */
public class CloudFolderActivity extends BaseFragmentActivity {

    /** 页面顺序, 也是页面标题的来源 */
    public static CategorysCF[] categories = {CategorysCF.LOCAL_FOLDER, CategorysCF.ONLINE_FOLDER};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cloud_folder);
        setTitle(R.string.cloud_disk_title);
        CloudFolderPagerAdapter adapter = new CloudFolderPagerAdapter(this);
        adapter.setFolders(Arrays.asList(categories));
        ((ViewPager) findViewById(R.id.vp_folders)).setAdapter(adapter);
    }
}
