/*
 * Carries only whether the contacts update check succeeded, set through the constructor.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 通讯录更新检查的结果
 */
public class ContactsUpdateEvent {
    public boolean success;

    public ContactsUpdateEvent(boolean success) {
        this.success = success;
    }
}
