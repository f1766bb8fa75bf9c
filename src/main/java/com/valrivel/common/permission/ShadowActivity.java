/*
 * Invisible step of RxPermissions: asks the system for the permissions in its intent extra,
 * forwards the result to the singleton and closes.
 */
package com.valrivel.common.permission;

import android.app.Activity;
import android.os.Bundle;

/**
 * 无界面的 Activity，替 RxPermissions 发起系统权限申请并转交结果
 */
public class ShadowActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when recreated from saved state, so a rotation does not ask twice.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 42);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RxPermissions.getInstance(this).onRequestPermissionsResult(permissions, grantResults);
        finish();
    }
}
