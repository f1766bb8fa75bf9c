package com.obteria.macyandlarry.webview.widget;

import com.obteria.macyandlarry.webview.entity.WidgetEvent;

/**
 * 录音控件(RecordPopupUtil)的事件, 由网页桥转给网页
 */
public interface WidgetEventListener {

    /** @param obj 事件的参数: 录音开始/结束(1/2), 控件高度(px), 上传后的文件地址 */
    void onWidgetEvent(WidgetEvent event, Object obj);
}
