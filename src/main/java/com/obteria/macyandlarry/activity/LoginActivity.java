/*
 * Signs the user in. A button click shows a progress indicator and makes sure a region domain is
 * stored, fetching the server's list and keeping its first entry when none is saved. It then calls
 * UserApi.login. On success the user, stamped with the stored domain and the typed password, is
 * saved through the LocalProcessor, contact groups are synced, and the main screen opens whether
 * that sync succeeds or fails. Each error listener passed here dismisses the progress indicator
 * and shows a toast.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.addressbook.AddressBookApi;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.register.manager.DomainManager;

import java.util.List;

/**
 * 登录界面: 取地区服务地址, 登录, 保存用户, 同步通讯录, 打开主界面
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
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(R.string.login_progress);
                // Login needs a stored domain, so a missing one is fetched first; the loading
                // indicator stays up across both requests.
                if (DomainManager.getInstance().getDomain(getContext()) == null) {
                    loadDomainThenLogin();
                } else {
                    login();
                }
            }
        });
    }

    /** 还没有保存地区服务地址时, 先从地区配置取第一个 */
    private void loadDomainThenLogin() {
        UserApi.getDomains(getContext(), new Response.Listener<List<Domain>>() {
            @Override
            public void onResponse(List<Domain> domains) {
                // A null or empty domain list ends the flow here with a server-down toast, because
                // no domain can be saved for the login request.
                if (domains == null || domains.isEmpty()) {
                    dismissLoading();
                    showToast(R.string.server_down);
                    return;
                }
                // Only the first entry is kept; for example, a list of three regions stores entry
                // 0.
                DomainManager.getInstance().saveDomain(getContext(), domains.get(0));
                login();
            }
        }, getLoginErrorListener());
    }

    private void login() {
        // Captured as final so the LocalProcessor below can store it; unlike the user name it is
        // not trimmed, so leading or trailing spaces stay part of the password.
        final String password = passwordInput.getText().toString();
        UserApi.login(getContext(), userNameInput.getText().toString().trim(), password,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        // Group sync runs after the user has been saved, and both its listener and
                        // its error listener open the main screen, so a failed sync never blocks
                        // login.
                        AddressBookApi.syncGroups(getContext(), new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                openMain();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                openMain();
                            }
                        });
                    }
                }, getLoginErrorListener(), new LocalProcessor<User>() {
                    @Override
                    public void save2Local(Context context, User user) {
                        // The domain stored before login is copied onto the user, so it is saved
                        // together with the account.
                        user.setDomain(DomainManager.getInstance().getDomain(context));
                        // 之后每个请求的签名都用到密码
                        user.setPassword(password);
                        ProcessUtil.updateUser(context, user);
                    }
                });
    }

    /**
     * Returns a new listener on each call; it is used by both the domain fetch and the login call,
     * clearing the loading indicator and showing the message ErrorMessageParser derives from the
     * Volley error.
     */
    private Response.ErrorListener getLoginErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showToast(new ErrorMessageParser().getVolleyErrorMessage(getContext(), error));
            }
        };
    }

    /**
     * Starts the push service before opening the main screen, then finishes so that back does not
     * return to the login form.
     */
    private void openMain() {
        dismissLoading();
        startService(new Intent(this, MsgPushService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
