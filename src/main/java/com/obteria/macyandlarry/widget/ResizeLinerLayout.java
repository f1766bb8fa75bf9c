package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 高度变化（如软键盘弹出）时通知 ResizeListener：当前高度和变化量（缩小为负）
 */
public class ResizeLinerLayout extends LinearLayout {

    public interface ResizeListener {
        void onResize(int currentHeight, int changedHeight);
    }

    private ResizeListener resizeListener;

    public ResizeLinerLayout(Context context) {
        super(context);
    }

    public ResizeLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(ResizeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null && oldh != 0) {
            resizeListener.onResize(h, h - oldh);
        }
    }
}
