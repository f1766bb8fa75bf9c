/*
 * Shows a short toast through the application context, so callers need no Context of their own.
 */
package com.valrivel.utils;

import android.widget.Toast;

import com.obteria.macyandlarry.UxinApplication;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(UxinApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
