package com.obteria.macyandlarry.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 标记一段正文内容的Span，保留原始内容，文字按普通正文显示（无下划线、不改颜色）
 */
public class ContentSpan extends ClickableSpan {
    private final String content;

    public ContentSpan(String content) {
        this.content = content;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
