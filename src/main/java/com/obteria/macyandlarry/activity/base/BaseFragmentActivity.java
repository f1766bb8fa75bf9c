/*
 * Adds three more names for BaseActivity's progress-dialog and tip-dialog helpers and keeps no
 * state of its own.
 */
package com.obteria.macyandlarry.activity.base;

import android.content.DialogInterface;

/**
 * 承载 BaseLazyFragment 的界面
 */
public class BaseFragmentActivity extends BaseActivity {

    public void showProgress(int resId) {
        showLoading(resId);
    }

    public void hideProgressDialog() {
        dismissProgress();
    }

    public void showAlert(int titleRes, String msg, DialogInterface.OnClickListener listener) {
        showTipDialog(titleRes, msg, listener);
    }
}
