package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 登录界面: 用户名, 密码, 登录按钮
 */
public class LoginActivity extends BaseActivity {

    protected EditText userNameInput;
    protected EditText passwordInput;
    protected Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        userNameInput = (EditText) findViewById(R.id.et_login_name);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
    }
}
