package com.obteria.macyandlarry.webview.entity;

/**
 * 录音控件发给网页的事件
 */
public enum WidgetEvent {
    WDGE_BEISONG(1),
    WDGE_LANGDU(2),
    WDGE_GET_DIALOGSIZE(3),
    WDGE_UPLOAD_OK(4),
    WDGE_PAIHANGBANG(5);

    private final int eventId;

    WidgetEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public static WidgetEvent fromEventId(int eventId) {
        for (WidgetEvent event : values()) {
            if (event.eventId == eventId) {
                return event;
            }
        }
        return null;
    }
}
