/*
 * Shows the photo-sharing screen on the teaching-machine layout. It sets the title, reports
 * whether the UPnP manager holds a connection to the machine, and hides the file grid.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.util.UPNPManagerUtil;

/**
 * 照片共享: 把手机照片投到教学机上(需已连上教学机)
 */
public class PhotoSharedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_teaching_machine);
        ((TextView) findViewById(R.id.tv_machine_title)).setText("照片共享");
        ((TextView) findViewById(R.id.tv_machine_state)).setText(UPNPManagerUtil.getIntance().isConnected() ? "已连接教学机" : "未连接教学机, 请先开启教学机并配对");
        // The shared layout's file grid has no use here, so it is hidden.
        findViewById(R.id.gv_files).setVisibility(View.GONE);
    }
}
