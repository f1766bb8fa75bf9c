/*
 * Holds a dialog together with its three option TextViews, so one return value can carry all four;
 * the fields are final and are set once in the constructor.
 */
package com.obteria.macyandlarry.business;

import android.app.Dialog;
import android.widget.TextView;

/**
 * DialogUtil.shareNoticeInfo 弹出的对话框及其三个选项
 */
public class DialogHolder {

    private final Dialog dialog;
    private final TextView firstText, secondText, thirdText;

    public DialogHolder(Dialog dialog, TextView firstText, TextView secondText, TextView thirdText) {
        this.dialog = dialog;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public TextView getFirstText() {
        return firstText;
    }

    public TextView getSecondText() {
        return secondText;
    }

    public TextView getThirdText() {
        return thirdText;
    }
}
