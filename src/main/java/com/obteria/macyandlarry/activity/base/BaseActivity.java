/*
 * Base class that gives every screen shared helpers. onCreate registers the screen with
 * ActivityStackManager and onDestroy unregisters it, so subclasses must call both supers. One
 * lazily created ProgressDialog sits behind the many show and dismiss aliases. Broadcast receivers
 * added through reloadOn are remembered so that onDestroy can unregister them. The other helpers
 * wrap Toast, AlertDialog, starting activities, a tap-to-reload tip view, and a Volley error
 * listener that closes the progress dialog and shows the parsed server message.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.util.BroadCastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的父类: 提示, 进度框, 对话框, 打开界面; 在 ActivityStackManager 中登记
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * One dialog is reused by every showLoading call. It stays null until the first call, which is
     * why dismissProgress checks for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Receivers added through reloadOn; this activity owns them until onDestroy.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets ActivityStackManager.finishAll close this screen at logout.
        ActivityStackManager.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here because each receiver's callback holds a reference to this activity.
        for (BroadcastReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
        // Dismissed so the dialog is not left showing on a destroyed window.
        dismissProgress();
        ActivityStackManager.getInstance().remove(this);
        super.onDestroy();
    }

    /** 收到本应用的这个广播时执行 reload, 界面关闭时注销 */
    protected void reloadOn(String action, final Runnable reload) {
        // The receiver ignores the intent's contents: any broadcast that matches the action runs
        // reload.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload.run();
            }
        };
        // Recorded before registering, so onDestroy will always unregister it.
        receivers.add(receiver);
        BroadCastUtil.registerBroadCast(this, receiver, new IntentFilter(action));
    }

    /** 标题栏(布局中的 title 和 image_btn_left): 显示标题, 返回键关闭本界面 */
    protected void initTitleBar(CharSequence title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        // Made visible explicitly, so the back arrow appears even when the layout hides it by
        // default.
        View back = findViewById(R.id.image_btn_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns this activity, as getActivityContext does; getErrorListener uses the latter.
     */
    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    /**
     * Posts to the UI thread, so it can be called from background callbacks; showToast itself must
     * run on a looper thread.
     */
    public void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /** 进度框: 以下各名称都是同一个对话框 */
    public void showLoading(String msg) {
        // Does nothing once the activity is finishing, so no dialog is opened on a window that is
        // closing.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable: back does not close it, so only a dismiss call removes it.
            progressDialog.setCancelable(false);
        }
        // A second call while the dialog is already showing only replaces its text.
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void showLoading(int resId) {
        showLoading(getString(resId));
    }

    public void showLoadingDialog(String msg) {
        showLoading(msg);
    }

    public void showProgressDialog(int resId) {
        showLoading(resId);
    }

    public void dismissLoading() {
        dismissProgress();
    }

    public void hideLoading() {
        dismissProgress();
    }

    public void dismissLoadingDialog() {
        dismissProgress();
    }

    public void hideLoadingDialog() {
        dismissProgress();
    }

    public void dismissProgressDialog() {
        dismissProgress();
    }

    /**
     * The checks make a call before any showLoading, or a repeated call, do nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The cancel button has no listener and only closes the dialog.
     */
    public void showConfirmDialog(int titleRes, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Any listener may be null; that button then only closes the dialog.
     */
    public void showConfirmDialog(String title, String msg, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setOnCancelListener(cancelListener).show();
    }

    public void showTipDialog(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void showTipDialog(int titleRes, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        // With null extras the intent carries no extras.
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** 加载失败提示(布局中 id 为 base_tip 的视图), 点击后重新加载 */
    public void setTipVisibility(int visibility) {
        // Layouts without base_tip are skipped silently.
        View tip = findViewById(R.id.base_tip);
        if (tip != null) {
            tip.setVisibility(visibility);
            // The listener is set again on every call, including when hiding. A tap always goes to
            // onReloadRequested.
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReloadRequested();
                }
            });
        }
    }

    /**
     * The default only hides the tip. A subclass that overrides it to reload keeps the hiding only
     * if it calls super.
     */
    protected void onReloadRequested() {
        setTipVisibility(View.GONE);
    }

    /** 通用的请求失败处理: 关闭进度框, 提示服务器的错误信息 */
    public Response.ErrorListener getErrorListener() {
        // A new listener is created on each call; it keeps a reference to this activity.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                // The message goes through showMessage, which posts the toast to the UI thread.
                showMessage(new ErrorMessageParser().getVolleyErrorMessage(getActivityContext(), error));
            }
        };
    }
}
