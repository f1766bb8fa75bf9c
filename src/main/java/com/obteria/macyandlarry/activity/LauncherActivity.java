package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obteria.macyandlarry.util.ProcessUtil;

/**
 * 启动页: 未登录打开登录界面, 已登录打开主界面
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = ProcessUtil.getUser(this) == null ? LoginActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
