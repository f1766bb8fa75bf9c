/*
 * Shows common dialogs: a one-button alert, and an option dialog docked at the bottom of the
 * screen that is returned wrapped in a DialogHolder. The shared instance also holds a progress
 * dialog reference, which dismissProgressDialog closes and clears.
 */
package com.obteria.macyandlarry.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.business.DialogHolder;

/**
 * 常用对话框
 */
public class DialogUtil {

    private static final DialogUtil instance = new DialogUtil();

    private ProgressDialog progressDialog;

    public static DialogUtil getInstance() {
        return instance;
    }

    /** 只有一个"确定"按钮的提示框 */
    public static void showDialog(Context context, String message) {
        // A null listener on the button means a tap simply closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared even when the dialog is not showing, so a later call has
        // nothing left to dismiss.
        progressDialog = null;
    }

    /**
     * 底部弹出 layoutId 的选项框并显示. 布局中三个选项的 id 为 tv_dialog_first, tv_dialog_second,
     * tv_dialog_third; text 不为空时显示在第一个选项上
     *
     * @param anchor 触发弹框的 View
     */
    public DialogHolder shareNoticeInfo(Context context, View anchor, int layoutId, String text) {
        // Inflating with a null parent drops the root's own layout params, so the window size set
        // below decides the width.
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width with wrap-content height, together with bottom gravity, makes the dialog
            // sit along the bottom edge of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // All three ids must exist in layoutId. A missing id gives a null TextView in the holder,
        // and the first one is used just below when text is set.
        DialogHolder holder = new DialogHolder(dialog, (TextView) content.findViewById(R.id.tv_dialog_first),
                (TextView) content.findViewById(R.id.tv_dialog_second), (TextView) content.findViewById(R.id.tv_dialog_third));
        if (!StringUtil.isEmpty(text)) {
            holder.getFirstText().setText(text);
        }
        // The dialog is already showing when the holder is returned, so callers only need to
        // attach listeners to its text views.
        dialog.show();
        return holder;
    }
}
