package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根据自身高度变化判断软键盘状态：-1 初次布局，-3 键盘弹出（高度变小），-2 键盘收起（高度恢复）
 */
public class KeyboardLayout extends LinearLayout {
    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface OnKbdStateListener {
        void onKbdStateChanged(int state);
    }

    private OnKbdStateListener listener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(OnKbdStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null) {
            return;
        }
        if (oldh == 0) {
            listener.onKbdStateChanged(KEYBOARD_STATE_INIT);
        } else if (h < oldh) {
            listener.onKbdStateChanged(KEYBOARD_STATE_SHOW);
        } else if (h > oldh) {
            listener.onKbdStateChanged(KEYBOARD_STATE_HIDE);
        }
    }
}
