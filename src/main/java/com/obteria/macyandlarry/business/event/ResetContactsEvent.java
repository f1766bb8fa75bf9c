package com.obteria.macyandlarry.business.event;

/**
 * 网页要求重新加载通讯录
 */
public class ResetContactsEvent {
}
