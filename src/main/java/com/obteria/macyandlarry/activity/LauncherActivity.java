/*
 * Routes app start: PrivacyManager first gates on privacy consent, and only its onAgree callback
 * picks the next screen, which is login when ProcessUtil holds no saved user and the main screen
 * otherwise.
 */
package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obteria.macyandlarry.business.privacy.PrivacyManager;
import com.obteria.macyandlarry.util.ProcessUtil;

/**
 * 启动页: 隐私条款同意后, 未登录打开登录界面, 已登录打开主界面
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先要同意隐私条款(PrivaceApplyActivity), 同意后回到这里
        PrivacyManager.getInstance().checkPrivacyThen(this, new PrivacyManager.AgreeCallback() {
            @Override
            public void onAgree() {
                Class<?> next = ProcessUtil.getUser(LauncherActivity.this) == null ? LoginActivity.class : MainActivity.class;
                startActivity(new Intent(LauncherActivity.this, next));
            }
        });
        // The launcher finishes right after handing over the callback, so it never stays on the
        // back stack whether or not consent is still pending.
        finish();
    }
}
